package app.storage.records;

import app.util.AppUtils;
import android.content.Context;

import app.cloud.Friend;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Stores and persists the user's exam history.
 *
 * The data is stored in a simple text format where:
 * - Each line starts with a user ID.
 * - The value after the colon contains a list of attempts, separated by pipes.
 * - Each attempt is serialised as "id;correctFlag;wrongFlag".
 */
public class ResultStore {
    public Context context;

    /**
     * Map storing the answer history for each user:
     * key – user id, value – {@link AnswerHistory} instance.
     */
    public Map<String, AnswerHistory> histories = new HashMap<String, AnswerHistory>();

    /**
     * Parses a serialized result store representation into a {@link ResultStore} instance.
     *
     * @param value serialized string
     * @return parsed {@link ResultStore} instance
     */
    public static ResultStore parse(String value){
        ResultStore result = new ResultStore();
        // Each line holds one user; lines without a colon are dropped.
        String[] lines = value.split("\n");
        for (String line : lines) {
            // Only the first two parts are used, so any text after a second colon is ignored.
            String[] parts = line.split(":");
            if (parts.length >= 2){
                String id = parts[0];
                String attempts = parts[1];
                // The trailing pipe written by AnswerHistory gives no empty last element, since
                // split drops trailing empty strings: "3;true;false|5;false;true|" gives two
                // attempts.
                String[] attemptsArr = attempts.split("\\|");
                AnswerHistory history = new AnswerHistory();
                for (String attempt : attemptsArr) {
                    String[] fields = attempt.split(";");
                    AttemptRecord record = null;
                    // Attempts with fewer than three fields are skipped. A non-numeric id throws
                    // NumberFormatException out of parse. Any flag other than "true" (any case)
                    // reads as false.
                    if (fields.length >= 3){
                        record = new AttemptRecord(Integer.parseInt(fields[0]),
                                Boolean.parseBoolean(fields[1]), Boolean.parseBoolean(fields[2]));
                    }
                    if (record != null){
                        history.attempts.add(record);
                    }
                }
                // A repeated id replaces the history from an earlier line.
                result.histories.put(id, history);
            }
        }
        return result;
    }

    /**
     * @param userId id of the user to query
     * @return {@link AnswerHistory} for the given user, or {@code null} if there is no history
     */
    public AnswerHistory getHistory(String userId){
        if (histories.containsKey(userId)){
            return histories.get(userId);
        }
        return null;
    }

    /**
     * Persists current results into the internal storage.
     */
    public final void save()   {

        // A store built without a context, such as one from parse, never writes.
        if(context == null)
            return;

        FileOutputStream outputStream;

        try {
            String path = "exam\\records.ser";
            // MODE_PRIVATE replaces the whole file with the current state on every call.
            outputStream = context.openFileOutput(path, Context.MODE_PRIVATE);
            outputStream.write(toString().getBytes());
            outputStream.close();
        } catch (Exception ex) {
            // Write errors are only printed; the in-memory state is kept and callers are not told.
            ex.printStackTrace();
        }
    }

    /**
     * Adds an attempt entry for the user's exam level if there is none yet,
     * then persists the new result state.
     *
     * @param friend the user's own record (its id and exam level)
     */
    public void recordSeen(Friend friend)   {

        if(friend == null){
            return;
        }

        if(histories.containsKey(friend.id)){
            AnswerHistory history = histories.get(friend.id);
            if(history == null){
                history = new AnswerHistory();
            }
            // Attempts are keyed by friend.level, so seeing the same level again adds nothing.
            history.addIfAbsent(friend);
        } else
        {
            AnswerHistory history = new AnswerHistory();
            history.addIfAbsent(friend);
            histories.put(friend.id, history);
        }

        // Every change rewrites the whole file.
        save();
    }

    /**
     * Records a correct answer for the given user and persists the new result state.
     *
     * @param friend the user's own record (its id and exam level)
     */
    public void recordCorrect(Friend friend)   {

        if(friend == null){
            return;
        }

        if(histories.containsKey(friend.id)){
            AnswerHistory history = histories.get(friend.id);
            if(history == null){
                history = new AnswerHistory();
            }
            // markCorrect creates the attempt if this level was never seen.
            history.markCorrect(friend);
        } else
        {
            AnswerHistory history = new AnswerHistory();
            history.markCorrect(friend);
            histories.put(friend.id, history);
        }

        save();
    }

    /**
     * Converts the in-memory result store into a persistent textual representation.
     *
     * @return serialized string representation of all stored answer histories
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // HashMap order, so the order of lines in the file can change between saves.
        for (String key : histories.keySet()) {
            AnswerHistory history = histories.get(key);
            // Null histories are left out of the output entirely.
            if(history ==null){
                continue;
            }
            builder.append(key);
            builder.append(":");
            builder.append(history.toString());
            builder.append("\n");
        }
        return builder.toString();
    }

    /**
     * Empty store with no context; save() on it does nothing.
     */
    public ResultStore(){
    }

    /**
     * Primary constructor loading contents from storage.
     */
    public ResultStore(Context ctx)   {
        context = ctx;

        FileInputStream inputStream;
        // A missing or unreadable file leaves histories empty; the exception is only printed.
        try {
            String path = "exam\\records.ser";
            inputStream = ctx.openFileInput(path);
            String text = AppUtils.readStream(inputStream);
            ResultStore store = ResultStore.parse(text);
            inputStream.close();
            // histories is replaced only after parse returns, so a parse error keeps the empty
            // map.
            histories = store.histories;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
