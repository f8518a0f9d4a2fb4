/*
 * Handles the app's scheduled alarm broadcasts, branching on the integer "Cod" extra. Code 2
 * starts a background thread that loads cloud data and then runs a rank sync. Between steps the
 * thread polls flags on a shared CloudRecordStore, because the listeners finish asynchronously.
 * Codes 0 and 1 pass the same code on to NotificationIntentService. Any other code, including a
 * missing extra, does nothing.
 */
package dcm.developer.sommelierquiz.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.util.Pair;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import app.util.AppUtils;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;

import app.cloud.CloudRecordStore;
import app.cloud.DocLoadListener;
import app.cloud.Friend;
import app.cloud.FriendsSnapshotListener;
import app.cloud.RankSyncListener;
import app.statistics.SimpleDate;

import java.util.ArrayList;

public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int cod=intent.getIntExtra("Cod", -1);
        Log.d("AR", "receive: "+cod);
        if(cod==2)
        {
            // The thread reads this store's done, loading, success, rankLoaded and records fields
            // to follow each listener step.
            CloudRecordStore cloudStore=new CloudRecordStore(context);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Set before the listener is registered, so the wait below starts from a known
                    // state.
                    cloudStore.done = false;
                    cloudStore.loading = false;
                    cloudStore.success = true;
                    FirebaseDatabase.getInstance().getReference().child("l").addListenerForSingleValueEvent(new DocLoadListener(cloudStore));
                    // poll until the listener reports completion, at most 50 times
                    int c = 0;
                    // Each pass sleeps 200 ms, so the wait lasts about 10 seconds at most; an
                    // interrupted sleep ends it early.
                    do {
                        try {
                            Thread.sleep(200);
                            c++;
                        } catch (Exception ignore) {
                            break;
                        }
                    } while (!cloudStore.done && (c < 50));
                    SimpleDate lastDate = cloudStore.deviceInfo;
                    // True only when a stored date exists and its month differs from today's. For
                    // example, March stored and April today gives true, while the same month of
                    // another year gives false.
                    boolean refreshDevice = lastDate != null && lastDate.month != SimpleDate.today().month;
                    Pair<Boolean, Boolean> p = new Pair<>(cloudStore.success, refreshDevice);
                    // success starts as true, so this branch also runs when the wait above timed
                    // out without it changing.
                    if (p.first) {
                        refreshDevice = p.second;
                        cloudStore.uploadSettings(true, null);
                        cloudStore.loading = false;
                        cloudStore.rankLoaded = false;
                        cloudStore.records = new ArrayList<>();
                        Task<DocumentSnapshot> ref = FirebaseFirestore.getInstance().collection("users").document("quiz").get();
                        FriendsSnapshotListener friendsSnapshotListener = new FriendsSnapshotListener(cloudStore);
                        ref.addOnCompleteListener(TaskExecutors.MAIN_THREAD, friendsSnapshotListener);

                        // keep waiting while loading is still in progress
                        int wait = 0;
                        // Stops once rankLoaded is set; otherwise it runs 50 passes of 200 ms and
                        // keeps going past that while loading stays true.
                        while (!cloudStore.rankLoaded && (wait < 50 || cloudStore.loading)) {
                            try {
                                Thread.sleep(200);
                            } catch (Exception ignore) {
                            }
                            wait++;
                        }
                        ArrayList<Friend> records = cloudStore.records;
                        // Cleared again so the next wait tracks only the rank sync listener.
                        cloudStore.done = false;
                        cloudStore.loading = false;
                        ArrayList friends = new ArrayList<>();
                        boolean queryMonth = false;
                        if (refreshDevice)
                            queryMonth = true;
                        FirebaseDatabase.getInstance().getReference().child("/users").orderByChild("p").addListenerForSingleValueEvent(new RankSyncListener(cloudStore, records, friends, queryMonth));
                        int count = 0;
                        // Same pattern with a larger bound: up to 500 passes, about 100 seconds,
                        // extended while loading stays true.
                        while (!cloudStore.done && (count < 500 || cloudStore.loading)) {
                            try {
                                Thread.sleep(200);
                            } catch (Exception ignore) {
                            }
                            count++;
                        }
                        friends.size();
                    }
                }
            }).start();
        }
        else if(cod==0 || cod==1) {
            if(cod>0)
            {
                // Only code 1 reaches here, so the stored exam notify time is reset to 0 before
                // the service starts.
                AppUtils.setExamNotifyTime(context, 0);
            }
            Intent intService = new Intent(context, NotificationIntentService.class);
            intService.putExtra("Cod", cod);
            // No service is started from API 31 on. From API 26 it is started with
            // startForegroundService, before that with startService, once either way.
            if(Build.VERSION.SDK_INT<31) {
                if(Build.VERSION.SDK_INT>=26)
                    context.startForegroundService(intService);
                else
                    context.startService(intService);
            }
        }
    }
}
