package app.storage.records;

/**
 * One exam level in a user's history, stored as "id;correct;wrong". The id is the level.
 * skipped has no writer yet and stays false.
 */
public class AttemptRecord {
    public int id;
    public boolean correct;
    public boolean wrong;
    public boolean skipped;

    public AttemptRecord(int id, boolean correct, boolean wrong) {
        this.id = id;
        this.correct = correct;
        this.wrong = wrong;
    }

    @Override
    public String toString() {
        return id + ";" + correct + ";" + wrong;
    }
}
