package app.quiz.ui;

import app.cloud.PostEntry;
import app.util.AppUtils;

/**
 * SyncPhotoDownloadRunnable -- handles the image of a ranking entry in its own thread
 */
public class SyncPhotoDownloadRunnable implements Runnable {
    /**
     * One uploader runs per ranking entry on its own thread.
     */
    public final PostEntry user;
    public final UserDataSyncTask task;

    public SyncPhotoDownloadRunnable(UserDataSyncTask task, PostEntry user) {
        this.task = task;
        this.user = user;
    }

    @Override
    public void run() {
        // The file name joins "users", a literal backslash, the entry key and ".bmp".
        AppUtils.downloadImage(task.context, user.photoUrl, "users\\" + user.key + ".bmp");
    }
}
