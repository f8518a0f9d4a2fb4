/*
 * Save button handler: on API 23 and later it saves only if write-storage permission is already
 * granted, and otherwise requests it.
 */
package app.quiz.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import dcm.developer.sommelierquiz.activity.FileSaveActivity;

public final class FileSaveStorageClickListener implements android.view.View.OnClickListener {

  private final FileSaveActivity fileSaveActivity;

  public FileSaveStorageClickListener(FileSaveActivity fileSaveActivity) {
    this.fileSaveActivity = fileSaveActivity;
  }

  @Override
  public final void onClick(View p1) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if ((fileSaveActivity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) !=
          PackageManager.PERMISSION_GRANTED) {
        // Request code 1; nothing is saved on this click, since the outcome arrives in the
        // activity's permission result callback.
        fileSaveActivity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
      } else {
        fileSaveActivity.saveFile();
      }
    } else {
      fileSaveActivity.saveFile();
    }
  }

}
