package app.cloud;

import java.util.Comparator;

public class PostEntry {
    public String key;
    public String title;
    public int count;
    public int level;
    public String photoUrl;
    public String country;
    public int rank;
    public int weight;

    /**
     * Both comparators sort descending: the higher count or weight comes first.
     */
    public static Comparator<PostEntry> byCount = new Comparator<PostEntry>() {

        public int compare(PostEntry s1, PostEntry s2) {
            return s2.count < s1.count ? -1 : (s2.count == s1.count ? 0 : 1);
        }
    };

    public static Comparator<PostEntry> byWeight = new Comparator<PostEntry>() {

        public int compare(PostEntry s1, PostEntry s2) {
            return s2.weight < s1.weight ? -1 : (s2.weight == s1.weight ? 0 : 1);
        }
    };

    /**
     * flags is not set by either constructor and stays 0.
     */
    public PostEntry(String key, String title, String photoUrl, String country, int likes, int nation, int weight) {
        this.key = key;
        this.title = title;
        this.count = likes;
        this.photoUrl = photoUrl;
        this.country = country;
        this.level = nation;
        this.weight = weight;
    }

    /**
     * Fields are joined with ';' in a fixed order, with a trailing ';'. Null strings appear as
     * "null". The order differs from the constructor argument order.
     */
    @Override
    public String toString() {
        String flags = String.valueOf(key) +
                ";" +
                String.valueOf(title) +
                ";" +
                String.valueOf(country) +
                ";" +
                String.valueOf(count) +
                ";" +
                String.valueOf(level) +
                ";" +
                String.valueOf(this.rank) +
                ";" +
                String.valueOf(photoUrl) +
                ";" +
                String.valueOf(weight) +
                ";";

        return flags;
    }

    /**
     * Each number may arrive as a Long or as a numeric String. Anything else, or a null likes or
     * weight, throws from the fallback. Only a null nation is allowed, giving level 0.
     */
    public PostEntry(String key, String title, String photoUrl, String country, Object likes, Object nation, Object weight) {
        this.key = key;
        this.title = title;
        this.photoUrl = photoUrl;
        try {
            this.count = ((Long)likes).intValue();
        } catch (Exception e) {
            this.count = Long.valueOf((String)likes).intValue();
        }
        this.country = country;
        try {
            this.level = ((Long)nation).intValue();
        } catch (Exception e) {
            this.level = nation == null ? 0 : Long.valueOf((String)nation).intValue();
        }
        try {
            this.weight = ((Long)weight).intValue();
        } catch (Exception e) {
            this.weight = Long.valueOf((String)weight).intValue();
        }
    }
}
