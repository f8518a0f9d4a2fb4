package app.cloud;

import java.util.Comparator;

public class PostEntry {
    public String key;
    public String name;
    public int score;
    public int level;
    public String photoUrl;
    public String country;
    public int rank;
    public int scoreGain;

    /**
     * Both comparators sort descending: the higher score or score gain comes first.
     */
    public static Comparator<PostEntry> byCount = new Comparator<PostEntry>() {

        public int compare(PostEntry s1, PostEntry s2) {
            return s2.score < s1.score ? -1 : (s2.score == s1.score ? 0 : 1);
        }
    };

    public static Comparator<PostEntry> byWeight = new Comparator<PostEntry>() {

        public int compare(PostEntry s1, PostEntry s2) {
            return s2.scoreGain < s1.scoreGain ? -1 : (s2.scoreGain == s1.scoreGain ? 0 : 1);
        }
    };

    /**
     * rank is not set by either constructor and stays 0.
     */
    public PostEntry(String key, String name, String photoUrl, String country, int score, int level, int scoreGain) {
        this.key = key;
        this.name = name;
        this.score = score;
        this.photoUrl = photoUrl;
        this.country = country;
        this.level = level;
        this.scoreGain = scoreGain;
    }

    /**
     * Fields are joined with ';' in a fixed order, with a trailing ';'. Null strings appear as
     * "null". The order differs from the constructor argument order.
     */
    @Override
    public String toString() {
        String flags = String.valueOf(key) +
                ";" +
                String.valueOf(name) +
                ";" +
                String.valueOf(country) +
                ";" +
                String.valueOf(score) +
                ";" +
                String.valueOf(level) +
                ";" +
                String.valueOf(this.rank) +
                ";" +
                String.valueOf(photoUrl) +
                ";" +
                String.valueOf(scoreGain) +
                ";";

        return flags;
    }

    /**
     * Each number may arrive as a Long or as a numeric String. Anything else, or a null score or
     * score gain, throws from the fallback. Only a null level is allowed, giving level 0.
     */
    public PostEntry(String key, String name, String photoUrl, String country, Object score, Object level, Object scoreGain) {
        this.key = key;
        this.name = name;
        this.photoUrl = photoUrl;
        try {
            this.score = ((Long)score).intValue();
        } catch (Exception e) {
            this.score = Long.valueOf((String)score).intValue();
        }
        this.country = country;
        try {
            this.level = ((Long)level).intValue();
        } catch (Exception e) {
            this.level = level == null ? 0 : Long.valueOf((String)level).intValue();
        }
        try {
            this.scoreGain = ((Long)scoreGain).intValue();
        } catch (Exception e) {
            this.scoreGain = Long.valueOf((String)scoreGain).intValue();
        }
    }
}
