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

    public Certificate(String key, QuestionState state, String name, String category, String text, String image, String hint,
                       String language, String explanation, boolean enabled) {
        super(name, category, text, image, hint, language, explanation, enabled);
        this.key = key;
        this.state = state;
    }

    public TimeStamp getTimestamp() {
        return TimeStamp.parse2(key);
    }
    public String getKey() { return key; }
    public QuestionState getState() {
        return state;
    }

    /**
     * Orders newest first: -1 when o1's timestamp is later than o2's, 0 when equal.
     */
    public static Comparator<Certificate> comparator = new Comparator<Certificate>() {
        @Override
        public int compare(Certificate o1, Certificate o2) {
            return o2.getTimestamp().isBefore(o1.getTimestamp())? -1: o2.getTimestamp().equals(o1.getTimestamp()) ? 0: 1;
        }
    };
}
