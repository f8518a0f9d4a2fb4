/*
 * Loads the daily and per-chapter counters from two private text files when constructed, and
 * writes both back with save. Each counter supplies its own text form through toString and parse.
 */
package app.statistics;

import app.util.AppUtils;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;

public class CounterStore implements Serializable {

    /**
     * Not serialized, and save does nothing while it is null.
     */
    public transient Context context;
    public DailyCounter globalCounter;
    public ChapterCounter chaptersCounter;

    public CounterStore(Context ctx){
        context = ctx;
        try {
            FileInputStream fileIn = context.openFileInput("statistics\\globalCounter.ser");
            String data = AppUtils.readStream(fileIn);
            globalCounter = DailyCounter.parse(data);
            fileIn.close();

            fileIn = context.openFileInput("statistics\\chaptersCounter.ser");
            data = AppUtils.readStream(fileIn);
            chaptersCounter = ChapterCounter.parse(data);
            fileIn.close();

        } catch (IOException i) {
            i.printStackTrace();
           globalCounter = new DailyCounter();
           chaptersCounter = new ChapterCounter();
        } catch (Exception c) {
            c.printStackTrace();
            globalCounter = new DailyCounter();
            chaptersCounter = new ChapterCounter();
        }

    }

    public void save(){
        if(context == null) return;
        try {
            // Mode 0 replaces the file's contents. An IOException on the first file skips writing
            // the second.
            FileOutputStream fileOut = context.openFileOutput("statistics\\globalCounter.ser", 0);
            fileOut.write(globalCounter.toString().getBytes());
            fileOut.close();

            fileOut = context.openFileOutput("statistics\\chaptersCounter.ser", 0);
            fileOut.write(chaptersCounter.toString().getBytes());
            fileOut.close();

        } catch (IOException i) {
            i.printStackTrace();
        }
    }

}
