/*
 * Exposes a question-feedback record from QuestionLine as a reviewable Question, with a review
 * state and a key from which its time is parsed. Its comparator sorts reports newest first.
 */
package app.cellar.data;

import app.statistics.TimeStamp;

import java.util.Comparator;

/**
 * Question built on a QuestionLine; key holds a timestamp parsed by getTimestamp on each call.
 */
public class Report extends QuestionLine implements Question
{
    public String title;
    public String key;
    public QuestionState state;

    public Report(String key, QuestionState state, int questionId, String userId, String comment,
                  String language, boolean wrongQuestion, boolean wrongAnswer, boolean wrongImage, boolean hasHint) {
        super(questionId, userId, comment, language, wrongQuestion, wrongAnswer, wrongImage, hasHint);
        this.key = key;
        this.state = state;
    }

    /**
     * Shown 1-based, so question id 0 is named "1".
     */
    public String getName() {   return String.valueOf(questionId + 1); }
    /**
     * Parses the key again on every call, so a single comparison may parse each report's key up to
     * twice.
     */
    public TimeStamp getTimestamp() {
        return TimeStamp.parseKey(key);
    }
    public String getKey() { return key; }
    public QuestionState getState() {
        return state;
    }

    /**
     * Returns -1 when o1 is later than o2, putting the later report first.
     */
    public static Comparator<Report> comparator = new Comparator<Report>() {
        @Override
        public int compare(Report o1, Report o2) {
            return o2.getTimestamp().isBefore(o1.getTimestamp())? -1: o2.getTimestamp().equals(o1.getTimestamp()) ? 0: 1;
        }
    };
}
