/*
 * Declares the common read-only view of reviewable items and the three review states they can be
 * in.
 */
package app.cellar.data;

import app.statistics.TimeStamp;

public interface Question
{
    String getName();
    String getUserId();
    String getLanguage();
    TimeStamp getTimestamp();
    String getKey();
    QuestionState getState();

    enum QuestionState
    {
        Suspended,
        Approved,
        Rejected,
    }
}
