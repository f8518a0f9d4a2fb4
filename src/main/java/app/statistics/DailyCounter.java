/*
 * Keeps a list of per-day counts, read from and written to text with one "date;count;total" line
 * per day, and sums either column across all days.
 */
package app.statistics;

import java.io.Serializable;
import java.util.ArrayList;

public class DailyCounter implements Serializable {

    public ArrayList<DayCount> entries = new ArrayList<DayCount>();

    /**
     * Each non-empty line is "date;count;total". A line that throws while parsing, or whose date
     * does not parse, is skipped alone, and the other lines are kept.
     */
    public static DailyCounter parse(String data){
        DailyCounter result = new DailyCounter();
        try{
            String[] d1 = data.split("\n");
            for(String s: d1){
                DayCount dc = null;
                if(s != null && !s.isEmpty()){
                    try{
                        String[] items = s.split(";");
                        dc = new DayCount(SimpleDate.parse(items[0]), Integer.valueOf(items[1]), Integer.valueOf(items[2]));
                    }
                    catch (Exception x){
                    }
                }
                if(dc != null && dc.date != null) result.entries.add(dc);
            }
        }
        catch (Exception e){
        }

        return result;
    }

    /**
     * Adds up the total column over every entry, and an empty list gives 0.
     */
    public int totalAnswered(){
        int result = 0;
        for(DayCount dc: entries) result += dc.total;
        return result;
    }

    /**
     * Sums the count column, which each line stores before total.
     */
    public int totalCount() {
        int result = 0;
        for (DayCount dc : entries) result += dc.count;
        return result;
    }

    @Override
    public String toString(){
        // Each entry ends with a newline. Empty lines are skipped on the way back in.
        StringBuilder sb = new StringBuilder();
        for(DayCount dc: entries){
            sb.append(dc.toString().concat("\n"));
        }
        return sb.toString();
    }
}
