/*
 * A calendar date with a zero-based month, as Calendar gives it. Dates travel as "day-month-year"
 * text through toString and parse, while formatDate gives a one-based, zero-padded month for
 * display. Comparisons go field by field, and arithmetic goes through GregorianCalendar.
 */
package app.statistics;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SimpleDate implements Serializable {

    public final int day, month, year;

    public SimpleDate(int days, int months, int years){
        day = days;
        month = months;
        year = years;
    }

    public static SimpleDate today(){
        Calendar c = Calendar.getInstance();
        return new SimpleDate(c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
    }

    /**
     * Any failure, such as a missing part or a non-number, gives null. Parts after the third are
     * ignored.
     */
    public static SimpleDate parse(String date){
        if(date == null || date.isEmpty()) return null;
        try {
            String[] items = date.split("-");
            int d = Integer.valueOf(items[0]);
            int m = Integer.valueOf(items[1]);
            int y = Integer.valueOf(items[2]);
            return new SimpleDate(d, m, y);
        }
        catch (Exception x){
            return null;
        }
    }

    public long toMillis(){
        // Gives midnight of this date in the default time zone.
        return new GregorianCalendar(year, month, day).getTimeInMillis();
    }


    public SimpleDate plusDays(int numberDays){
        // The calendar rolls over month and year ends: day 31, month 0 plus 1 day gives day 1,
        // month 1.
        Calendar cd = new GregorianCalendar(year, month, day);
        cd.add(Calendar.DATE, numberDays);
        return new SimpleDate(cd.get(Calendar.DATE), cd.get(Calendar.MONTH), cd.get(Calendar.YEAR));
    }

    public boolean isBefore(SimpleDate other) {
        if (year < other.year) return true;
        if (year == other.year) {
            if (month < other.month) return true;
            if (month == other.month && day < other.day) return true;
        }
        return false;
    }

    @Override
    public boolean equals(Object other) {
        // Any object that is not a SimpleDate falls back to an identity comparison.
        if (other != null && other instanceof SimpleDate) {
            SimpleDate sd = (SimpleDate) other;
            return sd.day == day && sd.month == month && sd.year == year;
        }
        return super.equals(other);
    }

    public String formatDate(){
        // Month 0 becomes "01" and month 11 becomes "12". The day is not padded.
        int mth = 1+month;
        String m = mth > 9? ""+mth: "0"+mth;
        StringBuilder sb = new StringBuilder();
        sb.append(day);
        sb.append("-");
        sb.append(m);
        sb.append("-");
        sb.append(year);
        return sb.toString();
    }

    @Override
    public String toString() {
        return ""+day + "-" + month + "-" + year;
    }
}
