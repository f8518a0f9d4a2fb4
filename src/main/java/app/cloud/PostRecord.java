/*
 * Holds public mutable data filled by one of two constructors. The shorter one sets only title,
 * weight, bonus, both date bounds and active. Fields that neither constructor sets keep Java
 * defaults: 0, null or false.
 */
package app.cloud;

import app.statistics.SimpleDate;

public class PostRecord {

    public PostRecord(String title, int weight, int penalty, int bonus, SimpleDate start, SimpleDate end, boolean hasExplain) {
        this.title = title;
        this.weight = weight;
        this.bonus = bonus;
        this.lowerBound = start;
        this.upperBound = end;
        this.active = hasExplain;
    }

    /**
     * Parameters map to fields with other names: nation to level, gold to through, yearBound to
     * ceiling, image to category, series to active, start to lowerBound and end to upperBound.
     */
    public PostRecord(String title, int weight, int penalty, int bonus, int nation, int score, int gold, int like, int comment, SimpleDate yearBound, SimpleDate start, SimpleDate end, String image, boolean series) {
        this.title = title;
        this.weight = weight;
        this.bonus = bonus;
        this.lowerBound = start;
        this.level = nation;
        this.upperBound = end;
        this.score = score;
        this.through = gold;
        this.like = like;
        this.comment = comment;
        this.ceiling = yearBound;
        this.category = image;
        this.active = series;
    }

    public int weight;
    public int bonus;
    public String title;
    public int level;
    public int score;
    public int through;
    public int like;
    public int comment;
    public SimpleDate ceiling;
    public SimpleDate lowerBound;
    public SimpleDate upperBound;
    public String category;
    public boolean active;
}
