/*
 * Holds a submitted quiz question in QuestionBase, with its four answers and author data, plus a
 * review state and a key from which the creation time is parsed. The static comparator sorts such
 * questions newest first by that parsed time.
 */
package app.cellar.data;

import app.statistics.TimeStamp;

import java.util.Comparator;

/**
 * Question backed by QuestionBase fields; key holds a timestamp that getTimestamp parses on each call.
 */
public class Certificate extends QuestionBase implements Question
{
    public String title;
    public String key;
    public QuestionState state;

    public Certificate(String key, QuestionState state, String questionText, String answer1, String answer2, String answer3, String answer4,
                       String language, String userId, boolean enabled) {
        super(questionText, answer1, answer2, answer3, answer4, language, userId, enabled);
        this.key = key;
        this.state = state;
    }

    public TimeStamp getTimestamp() {
        return TimeStamp.parseKey(key);
    }
    public String getKey() { return key; }
    public QuestionState getState() {
        return state;
    }

    /**
     * Orders newest first: when o1's time is later than o2's, it returns -1, so o1 sorts ahead.
     */
    public static Comparator<Certificate> comparator = new Comparator<Certificate>() {
        @Override
        public int compare(Certificate o1, Certificate o2) {
            return o2.getTimestamp().isBefore(o1.getTimestamp())? -1: o2.getTimestamp().equals(o1.getTimestamp()) ? 0: 1;
        }
    };
}
