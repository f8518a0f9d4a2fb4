/*
 * Stores two point totals, online and offline, each as a single serialized Integer in its own
 * private file, and maps their sum to a level. loadTotal reloads both files before adding them,
 * and reset clears the online value while replacing the offline one. The fields hold whatever was
 * last loaded or saved.
 */
package app.statistics;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class PointsStore {

    public transient Context context;

    /**
     * Exclusive upper bounds of levels 1 to 3. Anything from the last bound up is level 4.
     */
    public static final transient int[] thresholds = {2000, 5000, 50000};
    public static final transient int[] levels = {10, 20, 30, 50};

    public int offlinePoints, points;

    public PointsStore(Context context) {
        this.context = context;
    }

    /**
     * A missing or unreadable file counts as 0, so with neither file present the total is 0.
     */
    public int loadTotal(){
        loadPoints();
        try {
            FileInputStream fileIn = context.openFileInput("statistics\\pointsOffLine.ser");
            ObjectInputStream in = new ObjectInputStream(fileIn);
            this.offlinePoints = (int) in.readObject();
            in.close();
            fileIn.close();
        } catch (IOException i) {
            i.printStackTrace();
            offlinePoints = 0;
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
            offlinePoints = 0;
        }
        return this.offlinePoints + this.points;
    }

    public int levelFor(int total){
        // A negative argument means the stored total is read instead. For example, 1999 gives
        // level 1, 2000 gives 2, 5000 gives 3 and 50000 gives 4.
        if(total < 0) total = this.loadTotal();
        for(int i=0; i<thresholds.length; i++){
            if(total < thresholds[i]) return 1 + i;
        }
        return 1 + thresholds.length;
    }

    public void loadPoints(){
        try {
            FileInputStream fileIn = context.openFileInput("statistics\\points.ser");
            ObjectInputStream in = new ObjectInputStream(fileIn);
            this.points = (int) in.readObject();
            in.close();
            fileIn.close();
        } catch (IOException i) {
            i.printStackTrace();
            points = 0;
        } catch (ClassNotFoundException c) {
            c.printStackTrace();
            points = 0;
        }
    }

    /**
     * Writes the online file first, then the offline one.
     */
    public void reset(int offLinePoints){
        points = 0;
        savePoints();
        saveOfflinePoints(offLinePoints);
    }

    public void savePoints(){
        if(context == null) return;
        try {
            // Mode 0 overwrites any earlier value.
            FileOutputStream fileOut = context.openFileOutput("statistics\\points.ser", 0);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(points);
            out.close();
            fileOut.close();

        } catch (IOException i) {
            i.printStackTrace();
        }
    }

    public void saveOfflinePoints(int offLinePoints){
        // The field changes even when there is no context and nothing gets written.
        offlinePoints = offLinePoints;
        if(context == null) return;
        try {
            FileOutputStream fileOut = context.openFileOutput("statistics\\pointsOffLine.ser", 0);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(this.offlinePoints);
            out.close();
            fileOut.close();

        } catch (IOException i) {
            i.printStackTrace();
        }
    }
}
