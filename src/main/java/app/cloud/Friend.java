/*
 * Holds one player's leaderboard entry and converts it to and from text. Entries are built from
 * typed values, from database objects whose score and level may arrive as Long or String, or from
 * a newline record that toRecord writes and parse reads back. The two comparators order lists by
 * current or by stored base score, and scoreGain relates the two.
 */
package app.cloud;

import java.util.Comparator;

public class Friend {

    public String id;
    public String name;
    public int score;
    public String imageUrl;
    public String country;

    public String share;
    public boolean joined;

    public int level;

    public boolean blocked;
    /**
     * -1 means no stored base score; the nine-argument constructors and nine-field records leave
     * it so.
     */
    public int baseScore = -1;

    /**
     * Returns score minus baseScore, or -1 when baseScore is zero or below; score 150 with base
     * 120 gives 30.
     */
    public int scoreGain() {
        if (baseScore > 0)
            return score - baseScore;
        else
            return -1;
    }

    public Friend(String id, String name, String photoUrl, String country, String shareId,
                  int score, int level, boolean joined, boolean blocked) {
        this.id = id;
        this.name = name;
        this.score = score;
        this.imageUrl = photoUrl;
        this.share = emptyToNull(shareId);
        this.joined = joined;
        this.country = country;
        this.blocked = blocked;
        this.level = level;
    }

    public Friend(String id, String name, String photoUrl, String country, String shareId,
                  Object score, Object level, boolean joined, boolean blocked) {
        this.id = id;
        this.name = name;
        this.imageUrl = photoUrl;
        this.share = emptyToNull(shareId);
        // score may be a Long or a String: Long 120 gives 120, String "7" fails the cast and is
        // parsed to 7, and any other type throws out of the constructor; level below follows the
        // same rule.
        try {
            this.score = ((Long)score).intValue();
        } catch (Exception e) {
            this.score = Long.valueOf((String)score).intValue();
        }
        this.joined = joined;
        this.country = country;
        this.blocked = blocked;
        try {
            this.level = ((Long) level).intValue();
        } catch (Exception e) {
            this.level = Long.valueOf((String) level).intValue();
        }
    }

    public Friend(String id, String name, String photoUrl, String country, String shareId,
                  int score, int level, boolean joined, boolean blocked, int baseScore) {
        this.id = id;
        this.name = name;
        this.score = score;
        this.imageUrl = photoUrl;
        this.share = emptyToNull(shareId);
        this.joined = joined;
        this.country = country;
        this.blocked = blocked;
        this.level = level;
        this.baseScore = baseScore;
    }

    public static String emptyToNull(final String val) {
        // Only null and the literal text null become null, which turns the share field that
        // toRecord writes for a missing share back into null.
        if (val == null || val.equals("null"))
            return null;
        else
            return val;
    }


    // sorts by descending score
    public static Comparator<Friend> byScore = new Comparator() {
        @Override
        public int compare(Object o, Object p1) {
            int a = ((Friend)p1).score;
            int b = ((Friend)o).score;
            // p1 is compared against o, so o=50, p1=30 gives -1 and the higher score sorts first.
            return a < b ? -1 : a == b ? 0 : 1;
        }
    };

    // sorts by descending base score
    public static Comparator<Friend> byBaseScore = new Comparator() {
        @Override
        public int compare(Object o, Object p1) {
            int a = ((Friend)p1).baseScore;
            int b = ((Friend)o).baseScore;
            return a < b ? -1 : a == b ? 0 : 1;
        }
    };

    public void addScore(int sc) {
        score += sc;
    }

    @Override
    public String toString() {
        // Semicolon-separated, in another field order and with a fixed 0, so parse cannot read it
        // back.
        return id +";"+ name +";"+ country +";"+ score +";"+ level +";"+ 0 +";"+ joined +";"+ imageUrl +";"+ share +";"+ blocked +";"+ baseScore;
    }

    public static Friend parse(String x) {
        String[] f = x.split("\n");
        // Fields follow toRecord's order; nine fields leave baseScore at -1, and a bad number or
        // too few fields returns null instead of throwing.
        if (f.length < 9)
            return null;
        try {
            return new Friend(f[0], f[1], f[2], f[3], f[4], Integer.parseInt(f[5]), Integer.parseInt(f[6]),
                    Boolean.parseBoolean(f[7]), Boolean.parseBoolean(f[8]), (f.length == 9 ? -1 : Integer.parseInt(f[9])));
        } catch (Exception e) {
            return null;
        }
    }

    public String toRecord() {
        return id + "\n" + name + "\n" + imageUrl + "\n" + country + "\n" + share + "\n" +
                score + "\n" + level + "\n" + joined + "\n" + blocked + "\n" + baseScore;
    }

}
