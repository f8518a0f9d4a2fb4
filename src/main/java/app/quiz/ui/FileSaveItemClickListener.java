/*
 * Handles taps in the file-save list. The tapped item is always stored in targetFolder; a folder
 * then moves the browser, and a file copies its name into the name field.
 */
package app.quiz.ui;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.chooser.FileItem;
import dcm.developer.sommelierquiz.activity.FileSaveActivity;

import java.io.File;

public final class FileSaveItemClickListener implements android.widget.AdapterView.OnItemClickListener {

  private final ListView listView;
  private final FileSaveActivity fileSaveActivity;

  public FileSaveItemClickListener(FileSaveActivity fileSaveActivity, ListView listView) {
    this.listView = listView;
    this.fileSaveActivity = fileSaveActivity;
  }

  @Override
  public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    fileSaveActivity.targetFolder = (FileItem) listView.getAdapter().getItem(position);

    if (fileSaveActivity.targetFolder.isFolder()) {
      String newFolder = fileSaveActivity.targetFolder.uri.getPath();
      // Tapping an expanded folder goes up to its parent, e.g. /storage/emulated/0/Pictures
      // becomes /storage/emulated/0/.
      if (fileSaveActivity.targetFolder.expanded) {
        newFolder = new File(newFolder).getParent() + "/";
      }

      // "null/" appears when getParent returns null at the top; navigation also stays under the
      // external storage root.
      if ((!newFolder.equals("null/")) &&
          (newFolder.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/")) &&
          (!newFolder.equals("\\"))) {
        fileSaveActivity.browseDirectory(newFolder);
      }
    } else {
      // Every ".png" or ".PNG" in the name is removed, not only a trailing one, while other
      // casings such as ".Png" stay.
      fileSaveActivity.nameFilter.setText(fileSaveActivity.targetFolder.displayName.
          replace(".png", "").replace(".PNG", ""));
    }
  }

}
