/*
 * Downloads one ranking entry's photo into a private file named from the entry key with a users
 * prefix; StartupLoadTask runs each one on its own thread.
 */
package app.quiz.ui;

import app.util.AppUtils;
import app.cloud.PostEntry;

public class PhotoDownloadRunnable implements Runnable {
    public final StartupLoadTask task;
    public final PostEntry entry;

    public PhotoDownloadRunnable(StartupLoadTask task, PostEntry entry) {
        this.task = task;
        this.entry = entry;
    }

    @Override
    public void run() {
        AppUtils.downloadImage(task.context, entry.photoUrl,
        "users\\"+ entry.key + ".bmp");
    }
}
