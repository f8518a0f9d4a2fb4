/*
 * Handles the popup menu of a selected cellar entry. Delete removes the wine's record from the
 * cellar's stored list and removes its entry from the activity's lists and layout. Edit reopens
 * the add-wine screen filled with the selected record. Both actions work on activity.selectedItem,
 * so it must be set before the menu is shown.
 */
package app.quiz.ui;

import androidx.appcompat.widget.PopupMenu;
import android.view.MenuItem;

import app.util.AppUtils;
import dcm.developer.sommelierquiz.R;
import dcm.developer.sommelierquiz.activity.CellarActivity;
import app.cellar.data.WineCellar;
import app.cellar.data.WineRecord;

public class CellarMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final CellarActivity activity;

    public CellarMenuListener(CellarActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.optionDelete:
                WineCellar cellar = activity.wineDatabase;
                WineRecord wineRecord = activity.selectedItem.getWineRecord();
                // With no context nothing on disk changes, yet the entry is still removed from the
                // on-screen lists below.
                if (cellar.context != null) {
                    // Loading first means the later remove and save never run on a null list.
                    if (cellar.wines == null)
                        cellar.loadWines();
                    // The trailing slash lets the name and producer values be appended directly as
                    // file names.
                    String folder = cellar.context.getFilesDir().getAbsolutePath() + "/";
                    // delete the image files of the wine
                    if (wineRecord.name != null && !wineRecord.name.isEmpty())
                        AppUtils.deleteFile(folder + wineRecord.name);
                    if (wineRecord.producer != null && !wineRecord.producer.isEmpty())
                        AppUtils.deleteFile(folder + wineRecord.producer);
                    cellar.wines.remove(wineRecord);
                    cellar.saveWines();
                }
                activity.allItems.remove(activity.selectedItem);
                activity.visibleItems.remove(activity.selectedItem);
                activity.cellarList.removeView(activity.selectedItem);
                break;
            case R.id.optionEdit:
                activity.openAddWine(activity.selectedItem.getWineRecord());
                break;
        }
        return false;
    }
}
