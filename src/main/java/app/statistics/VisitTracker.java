/*
 * Limits how many prompts a user sees per day, keeping the day's count in a private file and a
 * shared per-user record in the remote database. loadState reads the stored state for a date, and
 * recordDay and canShowPrompt build on it. checkPermission checks and updates the remote record,
 * and fetchServerDate finds today's date from a time service, with fallbacks. Both of those
 * methods sleep on the calling thread while polling flags that listener objects may set, and
 * Volley and the database deliver callbacks on the main thread, so a call from the main thread
 * cannot see a reply during the wait.
 */
package app.statistics;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import android.content.Context;

import com.google.firebase.database.FirebaseDatabase;

import app.chooser.DateErrorListener;
import app.chooser.DateSuccessListener;
import app.chooser.NetworkDateClock;
import app.cloud.CloudRecordStore;
import app.cloud.DocUpdateFailureListener;
import app.cloud.DocUpdateSuccessListener;
import app.cloud.ExtraPromptSaveFailureListener;
import app.cloud.LoadFlagListener;
import app.cloud.PostRecord;
import app.cloud.ExtraPromptSaveSuccessListener;
import app.cloud.SettingsSaveErrorListener;
import app.cloud.VisitDateSaveSuccessListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class VisitTracker implements Serializable {

    public SimpleDate lastDate;
    public int count;
    public transient Context context;
    /**
     * Set by canShowPrompt to the number of further prompts that fit. It is saved along with the
     * object, but loadState never reads it back.
     */
    public int remaining;

    public VisitTracker(Context context){
        this.context = context;
    }

    /**
     * Loading first makes count either continue the same day's total or restart. A new day resets
     * it to 0, so the first visit stores 1. The whole object is written except the transient
     * context.
     */
    public void recordDay(SimpleDate date) {
        loadState(date);
        count++;
        lastDate = date;
        if(context == null) return;
        try {
            FileOutputStream fileOut = context.openFileOutput("statistics\\count.ser", 0);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(this);
            out.close();
            fileOut.close();

        } catch (IOException i) {
            i.printStackTrace();
        }
    }

    /**
     * The limit is questionCount plus 10 for a lower performer, plus 5 otherwise. remaining can
     * go negative. With questionCount 0, count 3 and 5 allowed, remaining is 2 and the result is
     * true.
     */
    public boolean canShowPrompt(SimpleDate date, boolean isLowerPerformer){
        loadState(date);
        int maxPrompts = isLowerPerformer? 10: 5;
        remaining = CloudRecordStore.questionCount + maxPrompts - count;
        return count < CloudRecordStore.questionCount + maxPrompts;
    }


    /**
     * Returns whether a prompt may be shown for this record. With setValues false it only answers;
     * with true it also writes the change and returns the database result.
     */
    public boolean checkPermission(PostRecord rec, SimpleDate currentDate, boolean setValues) {
        CloudRecordStore crs = new CloudRecordStore(context);
        if(currentDate == null || rec == null) return false;
        crs.done = false;
        // On the record's own day, a free prompt needs both the remote count and the local tracker
        // to be under their limits. A level-1 point total counts as a lower performer.
        if (currentDate.equals(rec.lowerBound)) {
            VisitTracker vt = new VisitTracker(crs.context);
            PointsStore ps = new PointsStore(crs.context);
            boolean permission = rec.weight < CloudRecordStore.questionCount + 5 && vt.canShowPrompt(currentDate, ps.levelFor(-1) == 1);
            // without a free prompt, a stored extra one is needed
            if(!permission && rec.bonus <= 0) return false;
            if(!setValues) return true;
            if (!permission) {
                // Sends rec.bonus - 1 under "add".
                FirebaseDatabase.getInstance().getReference()
                    .child("/users")
                    .child(rec.title)
                    .child("add")
                    .setValue(rec.bonus - 1)
                    .addOnSuccessListener(new ExtraPromptSaveSuccessListener(crs))
                    .addOnFailureListener(new ExtraPromptSaveFailureListener(crs));
            }
            else {
                // Sends rec.weight + 1 under "count".
                FirebaseDatabase.getInstance().getReference()
                    .child("/users")
                    .child(rec.title)
                    .child("count")
                    .setValue(rec.weight + 1)
                    .addOnSuccessListener(new DocUpdateSuccessListener(crs))
                    .addOnFailureListener(new DocUpdateFailureListener(crs));
            }
        }
        else {
            // An earlier record date means a new day, so the date and a count of 1 are written
            // together. A later record date gives false.
            if(rec.lowerBound.isBefore(currentDate)){
                if(!setValues) return true;
                HashMap<String, Object> dateMap = new HashMap<>();
                dateMap.put("/date", currentDate.toString());
                dateMap.put("/count", 1);
                FirebaseDatabase.getInstance().getReference()
                        .child("/users")
                        .child(rec.title)
                        .updateChildren(dateMap)
                        .addOnSuccessListener(new VisitDateSaveSuccessListener(crs))
                        .addOnFailureListener(new SettingsSaveErrorListener(crs));
            }
            else
                return false;
        }

        // Polls every 200 ms, at most 50 times or about 10 seconds, then returns crs.success as it
        // stands. An interrupted sleep returns false.
        int pause = 0;
        try{
            do{
                Thread.sleep(200);
                pause++;
            }while(!crs.done && pause < 50);
            boolean success =  crs.success;
            return success;
        }
        catch(Exception x){
        }
        return false;
    }

    /**
     * A null date means today. The stored count is kept only on the same day. A stored day after
     * currentDate sets count 10, which reaches both limits when questionCount is 0. A later day
     * starts again at 0. A missing file starts at 0, and other errors leave the fields unchanged.
     */
    public final void loadState(SimpleDate currentDate){
        try {
            FileInputStream fileIn = context.openFileInput("statistics\\count.ser");
            ObjectInputStream in = new ObjectInputStream(fileIn);
            VisitTracker vt = (VisitTracker) in.readObject();
            in.close();
            fileIn.close();

            if(currentDate == null) currentDate = SimpleDate.today();
            if(currentDate.equals(vt.lastDate)){
                this.lastDate = vt.lastDate;
                this.count = vt.count;
            }
            else {
                if(currentDate.isBefore(vt.lastDate)){ // current date lies before the stored one
                    // For example, when the stored day is later, count becomes 10 and recordDay
                    // then stores 11 with the earlier date.
                    count = 10;
                }
                else {
                    lastDate = currentDate;
                    count = 0;

                }
            }
        } catch (IOException i) {
            i.printStackTrace();
            lastDate = currentDate;
            count = 0;
        } catch (Exception c) {
            c.printStackTrace();
        }
    }

    /**
     * Returns today's date from a time service. If that fails, it uses NetworkDateClock's local
     * reading, then the device date once the database answers, and otherwise returns null.
     */
    public SimpleDate fetchServerDate(){
        NetworkDateClock ndc = new NetworkDateClock();
        ndc.reachable = true;
        int pause = 0;
        ndc.responded = false;
        SimpleDate currentDate = null;
        ndc.response = null;
        Volley.newRequestQueue(context)
            .add(new StringRequest(0, "https://www.timeapi.io/api/Time/current/zone?timeZone=UTC", new DateSuccessListener(ndc),
                new DateErrorListener(ndc)));
        int wait = 0;
        boolean answered;
        // Checks every 100 ms, up to 50 times, for about 5 seconds.
        while(true){
            answered = ndc.responded;
            if(answered || wait >= 50) break;
            wait++;
            try {
                Thread.sleep(100);
            } catch (Exception x) {
            }
        }
        String response = ndc.response;
        // With no response text, the local reading is used when reachable is still true or no
        // answer came. An answer with reachable false leaves the date null.
        if(response == null){
            if(ndc.reachable){
                currentDate = ndc.localDate(context);
            }
            else if(!answered){
                currentDate = ndc.localDate(context);
            }
        }
        else {
            // The date is read from the text that follows the dateTime key.
            currentDate = ndc.parseDate(response, "dateTime\":\"");
        }
        if(currentDate == null){
            CloudRecordStore crs = new CloudRecordStore(context);
            crs.done = false;
            // Reads the "con" node once, then waits up to 25 times at 200 ms each, for about 5
            // seconds.
            FirebaseDatabase.getInstance().getReference()
                .child("con")
                .addListenerForSingleValueEvent(new LoadFlagListener(crs));
            // the device date is used only once the database has answered
            boolean done;
            while(true){
                done = crs.done;
                if(done || pause >= 25) break;
                try {
                    Thread.sleep(200);
                } catch (Exception x) {
                }
                pause++;
            }

            // Without an answer in time, the method returns null.
            if(done){
                currentDate = SimpleDate.today();
            }

        }
        return currentDate;
    }



}
