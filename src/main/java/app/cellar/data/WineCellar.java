/*
 * Keeps the user's wine list in memory and in an app-private text file, one WineRecord per line.
 * loadWines reads that file and falls back to the bundled default CSV asset on any error.
 * saveWines rewrites the whole file from the list. addWine loads the list lazily, rejects
 * duplicates and saves after each addition. The context must be set for any of this to work, and
 * it is transient, so it is not part of the serialized state.
 */
package app.cellar.data;

import android.content.Context;
import android.util.Log;

import dcm.developer.sommelierquiz.R;

import app.util.AppUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;

public class WineCellar implements Serializable
{
    public transient Context context;

    public ArrayList<WineRecord> wines;

    public WineCellar(Context context)
    {
        this.context = context;
    }

    /**
     * Defaults are parsed without type names, so each typeName stays empty. Lines that fail to
     * parse are dropped, and any other failure returns whatever was collected so far.
     */
    public final ArrayList <WineRecord> loadDefaultWines()
    {
        ArrayList <WineRecord> wines = new ArrayList<WineRecord>();
        try
        {
            InputStream inputStream = context.getAssets().open("default_wines.csv");
            String line = null;
            try
            {
                BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder sb = new StringBuilder();
                boolean firstLine = true;

                // Rejoins the asset's lines with '\n' between them and no trailing newline.
                while ((line = br.readLine()) != null)
                {
                    if (firstLine)
                    {
                        firstLine = false;
                    }
                    else
                    {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
                line = sb.toString();
            }
            catch (Exception ex)
            {
            }

            ArrayList<String> list = AppUtils.splitLines(line);

            for (String text : list)
            {
                WineRecord wineRecord = null;
                try
                {
                    wineRecord = WineRecord.parseWine(text, null);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                if (wineRecord != null)
                {
                    wines.add(wineRecord);
                }
            }
            inputStream.close();
        }
        catch(Exception e)
        {
            Log.d("CellarManager", "Default wines not loaded: " + e.toString());
        }
        return wines;
    }

    public final void loadWines()
    {
        // read from the local storage
        try
        {
            String[] categoryItems = null;
            if (context != null)
            {
                // Type names from the resource array let parseWine fill typeName from each stored
                // typeIndex.
                categoryItems = context.getResources().getStringArray(R.array.spinnerWineType);
            }

            // The list is replaced before the file is opened, so a missing file leaves it to the
            // default-wine fallback below.
            wines = new ArrayList<WineRecord>();
            FileInputStream in = context.openFileInput("cellar\\wines.ser");

            String cellar = AppUtils.readStream(in);

            ArrayList<String> list = AppUtils.splitLines(cellar);

            for (String text : list)
            {
                WineRecord wineRecord = null;
                try
                {
                    wineRecord = WineRecord.parseWine(text, categoryItems);
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                if (wineRecord != null)
                {
                    wines.add(wineRecord);
                }
            }
            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();

            wines = loadDefaultWines();
        }
        catch (Exception e)
        {
            e.printStackTrace();

            wines = loadDefaultWines();
        }
    }

    /**
     * Writes every record's toString joined by '\n', replacing the file's previous contents, in
     * the same line format parseWine reads back.
     */
    public final void saveWines()
    {
        if (context == null)
        {
            return;
        }

        // write into the local storage
        try
        {
            FileOutputStream out = context.openFileOutput("cellar\\wines.ser", Context.MODE_PRIVATE);

            boolean firstLine = true;
            StringBuilder sb = new StringBuilder();
            for(WineRecord item : wines)
            {
                if (firstLine)
                {
                    firstLine = false;
                }
                else
                {
                    sb.append("\n");
                }

                sb.append(item.toString());
            }

            out.write(sb.toString().getBytes());

            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when there is no context, or when an equal record (same year, type index, code
     * and region) is already listed. Otherwise it adds the record and saves the whole list.
     */
    public boolean addWine(WineRecord wineRecord)
    {
        if (context == null)
        {
            return false;
        }

        // Lazy first load, so a cellar created without calling loadWines still sees the stored
        // wines before the duplicate check.
        if (wines == null)
        {
            loadWines();
        }

        if (wines.contains(wineRecord))
        {
            return false;
        }

        wines.add(wineRecord);

        saveWines();

        return true;
    }
}
