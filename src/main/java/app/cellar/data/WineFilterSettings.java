/*
 * Holds the wine type and year filters, where -1 means no filter, and stores them as two text
 * lines in an app-private file that load reads back.
 */
package app.cellar.data;

import android.content.Context;

import app.util.AppUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class WineFilterSettings
{
    public int yearFilter = -1;
    public int typeFilter = -1;

    /**
     * Parses field by field, so a bad or missing second line keeps a parsed typeFilter and leaves
     * yearFilter at -1.
     */
    public static WineFilterSettings fromString(String str)
    {
        WineFilterSettings result = new WineFilterSettings();
        try
        {
            String[] tokens = str.split("\n");
            for(int i = 0; i < 2; i++)
            {
                if (i == 0)
                    result.typeFilter = Integer.valueOf(tokens[i]);
                else if (i == 1)
                    result.yearFilter = Integer.valueOf(tokens[i]);
            }
        }
        catch(Exception e)
        {
        }
        return result;
    }

    /**
     * True when either filter is set to a value of zero or more.
     */
    public boolean isActive()
    {
        return typeFilter >= 0 || yearFilter >=0;
    }

    /**
     * Any read failure, including a missing file, resets both filters to -1 so no filter applies.
     */
    public void load(Context context)
    {
        try
        {
            FileInputStream in = context.openFileInput("statistics\\wines_filter.ser");

            String str = AppUtils.readStream(in);

            // fromString catches its own parse errors, so a corrupt file still yields whichever
            // fields parsed.
            WineFilterSettings settings = WineFilterSettings.fromString(str);

            typeFilter = settings.typeFilter;
            yearFilter = settings.yearFilter;

            in.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
            typeFilter = -1;
            yearFilter = -1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            typeFilter = -1;
            yearFilter = -1;
        }
    }
    // write into the local storage
    public void save(Context context)
    {
        if (context == null)
            return;

        try
        {
            // Replaces the file with toString; for example, type 2 and year 1998 write "2\n1998",
            // which fromString reads back unchanged.
            FileOutputStream out = context.openFileOutput("statistics\\wines_filter.ser", Context.MODE_PRIVATE);

            out.write(toString().getBytes());

            out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Two lines: typeFilter, then yearFilter.
     */
    public String toString()
    {
        return  String.valueOf(typeFilter) + '\n' + yearFilter;
    }
}
