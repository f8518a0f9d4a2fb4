/*
 * Represents one wine in the cellar and converts it to and from a ';'-separated line of code,
 * region, name, producer, type index, rating, price, year, quantity and a date. Equality looks
 * only at year, type index, code and region.
 */
package app.cellar.data;

import android.util.Log;

import app.statistics.SimpleDate;

import java.io.Serializable;

public class WineRecord implements Serializable
{
    public int rating;
    public int price;
    public int year;
    public int quantity;
    public int typeIndex;
    public String name;
    public String producer;
    public String code;
    public String region;
    public String typeName;
    public SimpleDate details;

    public WineRecord()
    {
        this.rating = 0;
        this.price = 0;
        this.year = 0;
        this.quantity = 0;
        // -1 marks no type, and the remaining defaults give an empty record dated today.
        this.typeIndex = -1;
        this.name = "";
        this.producer = "";
        this.code = "";
        this.region = "";
        this.typeName = "";
        this.details = SimpleDate.today();
    }

    public static WineRecord parseWine(String strLine, String[] typeNames)
    {
        try
        {
            String[] tokens = strLine.split(";");

            // Needs at least nine tokens, else returns null. A non-numeric number field throws,
            // which is caught below and also gives null.
            if (tokens.length > 8)
            {
                WineRecord album = new WineRecord();
                album.code = tokens[0];
                album.region = tokens[1];
                album.name = tokens[2];
                album.producer = tokens[3];
                album.typeIndex = Integer.valueOf(tokens[4]);

                // typeName is filled only when names are given and the index lies within them;
                // otherwise it stays empty.
                if (typeNames != null && album.typeIndex >= 0 && typeNames.length > album.typeIndex)
                {
                    album.typeName = typeNames[album.typeIndex];
                }

                album.rating = Integer.valueOf(tokens[5]);
                album.price = Integer.valueOf(tokens[6]);
                album.year = Integer.valueOf(tokens[7]);
                album.quantity = Integer.valueOf(tokens[8]);
                // The tenth token is an optional date; when it is absent or empty, the record is
                // dated today.
                if (tokens.length >= 10 && !tokens[9].isEmpty())
                {
                    album.details = SimpleDate.parse(tokens[9]);
                }
                else
                {
                    album.details = SimpleDate.today();
                }
                // Turns back the literal "null" that toString writes for a missing name or
                // producer; for example, "A1;Tuscany;Chianti;null;0;4;15;2018;6" gives a null
                // producer dated today.
                if (album.name.equals("null")) album.name = null;
                if (album.producer.equals("null")) album.producer = null;

                return album;
            }
        }
        catch (Exception ex)
        {
            Log.d("WineRecord", "Invalid CSV Wine record.");
        }
        return null;
    }

    @Override
    public String toString()
    {
        return  code + ";" +
                region + ";" +
                name + ";" +
                producer + ";" +
                typeIndex + ";" +
                rating + ";" +
                price + ";" +
                year + ";" +
                quantity + ";" +
                details.toString();
    }

    @Override
    public boolean equals(Object obj)
    {
        // Name, producer, rating, price, quantity and date are ignored, so two records that differ
        // only in those are equal.
        if (obj instanceof  WineRecord)
        {
            WineRecord r = (WineRecord)obj;

            return r.year == this.year &&
                    r.typeIndex == typeIndex &&
                    r.code.equals(this.code) &&
                    r.region.equals(this.region);
        }
        return false;
    }
}
