/*
 * On the dialog's save button, adds the pending record's quantity to the equal record already in
 * the cellar. It then goes back to the cellar screen.
 */
package app.quiz.ui;

import android.content.DialogInterface;

import dcm.developer.sommelierquiz.activity.AddWineActivity;

import app.cellar.data.WineCellar;
import app.cellar.data.WineRecord;

public class AddWineSaveListener implements DialogInterface.OnClickListener {
    public final AddWineActivity activity;
    public AddWineSaveListener(AddWineActivity activity){
        this.activity = activity;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        WineCellar wineCellar = activity.wineCellar;
        WineRecord newRecord = activity.wineRecord;

        // add the quantity to the matching stored record, if there is one
        if(wineCellar.context != null) {
            // Reads the stored list first if it has not been loaded yet, since the lookup below
            // needs it.
            if(wineCellar.wines == null){
                wineCellar.loadWines();
            }
            // indexOf matches through equals, so the stored record need not be the same object; a
            // result of -1 leaves the cellar unsaved.
            int i = wineCellar.wines.indexOf(newRecord);
            if (i >= 0){
                WineRecord storedRecord = wineCellar.wines.get(i);
                storedRecord.quantity += newRecord.quantity;
                wineCellar.saveWines();
            }
        }
        // Runs whether or not a match was found, and also when the cellar has no context.
        activity.returnToCellar();
    }
}
