/*
 * Extends SimpleDate with hour, minute, second and millisecond, all taken from Calendar fields, so
 * the month stays zero-based. It builds a key string for the current moment, parses keys back, and
 * gives millisecond times, minute arithmetic and a field-by-field ordering. A key that is not
 * seven underscore-separated parts is read as a plain date at midnight.
 */
package app.statistics;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class TimeStamp extends SimpleDate implements Serializable {

    public final int seconds;
    public final int hours;
    public final int minutes;
    public final int millis;

    public TimeStamp(int millisec, int sec, int min, int hr, int days, int months, int years) {
        super(days, months, years);
        millis = millisec;
        seconds = sec;
        minutes = min;
        hours = hr;
    }

    /**
     * Joins the current fields with underscores, from millis first to year last.
     */
    public static String currentKey() {
        TimeStamp today = TimeStamp.now();
        StringBuilder sb = new StringBuilder();
        sb.append(today.millis);
        sb.append("_");
        sb.append(today.seconds);
        sb.append("_");
        sb.append(today.minutes);
        sb.append("_");
        sb.append(today.hours);
        sb.append("_");
        sb.append(today.day);
        sb.append("_");
        sb.append(today.month);
        sb.append("_");
        sb.append(today.year);
        return sb.toString();
    }

    public static TimeStamp now() {
        return new TimeStamp(Calendar.getInstance());
    }

    public static TimeStamp parseKey(String time){
        // A seven-part key is read with the year first and the millis last.
        if(time == null || time.isEmpty()) return null;
        try {
            String[] items = time.split("_");
            if(items.length == 7) {
                int ms = Integer.valueOf(items[6]);
                int s = Integer.valueOf(items[5]);
                int minute = Integer.valueOf(items[4]);
                int h = Integer.valueOf(items[3]);
                int d = Integer.valueOf(items[2]);
                int m = Integer.valueOf(items[1]);
                int y = Integer.valueOf(items[0]);
                return new TimeStamp(ms, s, minute, h, d, m, y);
            }
            else {
                // Text that SimpleDate cannot read gives null here. The constructor then throws,
                // and the catch returns null.
                SimpleDate sd = SimpleDate.parse(time);
                TimeStamp ts = new TimeStamp(sd);
                return ts;
            }
        }
        catch (Exception x){
            return null;
        }
    }

    @Override
    public long toMillis(){
        // The calendar is built only to the second in the default time zone, so the millis are
        // added after the conversion.
        return new GregorianCalendar(year, month, day, hours, minutes, seconds).getTimeInMillis() + millis;
    }

    @Override
    public boolean equals(Object other) {
        // Against another TimeStamp all seven fields must match. Against a plain SimpleDate only
        // the date is compared.
        if (other instanceof TimeStamp) {
            TimeStamp sd = (TimeStamp) other;
            return sd.millis == millis && sd.seconds == seconds && sd.minutes == minutes && sd.hours == hours && sd.day == day && sd.month == month && sd.year == year;
        }
        return super.equals(other);
    }

    public TimeStamp(SimpleDate sd){
        this(0, 0, 0, 0, sd.day, sd.month, sd.year);
    }

    public TimeStamp(Calendar c){
        this(c.get(Calendar.MILLISECOND), c.get(Calendar.SECOND), c.get(Calendar.MINUTE), c.get(Calendar.HOUR_OF_DAY),  c.get(Calendar.DATE), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
    }

    public TimeStamp plusMinutes(int numberMins){
        // Millis are not carried into the calendar, so the result always has millis 0. For
        // example, 23:50 plus 15 minutes gives 00:05 on the next day.
        Calendar cd = new GregorianCalendar(year, month, day, hours, minutes, seconds);
        cd.add(Calendar.MINUTE, numberMins);
        return new TimeStamp(cd);
    }

    /**
     * This overload takes a TimeStamp. A SimpleDate argument picks the superclass version, which
     * compares dates only.
     */
    public boolean isBefore(TimeStamp other) {
        if (year < other.year) return true;
        if (year > other.year) return false;
        if (month < other.month) return true;
        if (month > other.month) return false;
        if (day < other.day) return true;
        if (day > other.day) return false;
        if (hours < other.hours) return true;
        if (hours > other.hours) return false;
        if (minutes < other.minutes) return true;
        if (minutes > other.minutes) return false;
        if (seconds < other.seconds) return true;
        if (seconds > other.seconds) return false;
        if (millis < other.millis) return true;
        return false;
    }

    @Override
    public String toString() {
        // Seven dash-separated fields, millis first.
        return ""+millis + "-" + seconds + "-" + minutes + "-" + hours + "-" + day + "-" + month + "-" + year;
    }
}
