package app.storage.records;

import app.cloud.Friend;

import java.util.ArrayList;

/**
 * Tracks the exam attempts of a single user, one per exam level, ordered by insertion.
 */
public class AnswerHistory {
    /**
     * The add and mark methods keep at most one entry per id. parse appends without this check, so
     * it can load duplicates.
     */
    public ArrayList<AttemptRecord> attempts = new ArrayList<AttemptRecord>();

    /**
     * Adds an entry with both flags false for friend.level. An existing entry keeps its flags.
     */
    public void addIfAbsent(Friend friend){
        AttemptRecord attempt = findById(friend.level);
        if (attempt == null) {
            attempts.add(new AttemptRecord(friend.level, false, false));
        }
    }

    /**
     * Finds the attempt record with the given identifier by a linear search.
     *
     * @param id attempt identifier used as the lookup key
     * @return matching {@link AttemptRecord}, or {@code null} if not found
     */
    public final AttemptRecord findById(int id){
        // If ids repeat, the first match wins.
        for (AttemptRecord attempt : attempts) {
            if (attempt.id == id){
                return attempt;
            }
        }
        return null;
    }

    /**
     * @return most recent recorded attempt, or {@code null} if none
     */
    public AttemptRecord last(){
        if (attempts == null || attempts.size() == 0){
            return null;
        }
        return attempts.get(attempts.size() - 1);
    }

    /**
     * @return identifier of the most recent attempt, or {@code 0} if attempts list is empty
     */
    public int lastId(){
        // 0 means "no attempts", which cannot be told apart from a last attempt whose id is 0.
        AttemptRecord attempt = last();
        if (attempt == null){
            return 0;
        }
        return attempt.id;
    }

    /**
     * Marks the question as correctly answered.
     *
     * @param friend the user's own record, whose exam level was answered correctly
     */
    public void markCorrect(Friend friend){
        // A new level is appended already correct. An existing entry keeps its wrong flag, so both
        // flags can be true.
        AttemptRecord attempt = findById(friend.level);
        if (attempt == null){
            attempts.add(new AttemptRecord(friend.level, true, false));
        } else {
            attempt.correct = true;
        }
    }

    /**
     * Marks the attempt with the given identifier as failed.
     *
     * @param id identifier related to the incorrectly answered question set
     */
    public void markWrong(int id){
        // A new id is appended already wrong. An existing entry keeps its correct flag.
        AttemptRecord attempt = findById(id);
        if (attempt == null){
            attempts.add(new AttemptRecord(id, false, true));
        } else {
            attempt.wrong = true;
        }
    }

    /**
     * @return persistent representation of the attempts list
     * (entries separated by a pipe character)
     */
    @Override
    public String toString() {
        // Every entry, the last included, ends with a pipe. An empty list gives "", and the
        // resulting "id:" line is skipped by ResultStore.parse.
        StringBuilder builder = new StringBuilder();
        for (AttemptRecord record : attempts) {
            builder.append(record.toString());
            builder.append("|");
        }
        return builder.toString();
    }
}
