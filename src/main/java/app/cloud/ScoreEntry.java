/*
 * Pairs a score with a rank. scoreComparator orders ascending, so the lowest score sorts first,
 * unlike PostEntry's descending comparators.
 */
package app.cloud;

import java.util.Comparator;

public class ScoreEntry {
    public int score;
    public int rank;

    public static Comparator<ScoreEntry> scoreComparator = new Comparator<ScoreEntry>() {

        public int compare(ScoreEntry s1, ScoreEntry s2) {
            return s2.score > s1.score ? -1 : (s2.score == s1.score ? 0 : 1);
        }};

    public ScoreEntry(int score, int rank) {
        this.score = score;
        this.rank = rank;
    }
}
