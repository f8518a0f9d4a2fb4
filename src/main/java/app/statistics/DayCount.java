/*
 * One day's count and total, written as the date's own text form followed by ";count;total" for
 * DailyCounter to parse.
 */
package app.statistics;

import java.io.Serializable;

public class DayCount implements Serializable {

    public final SimpleDate date;
    public int total;
    public int count;

    public DayCount(SimpleDate date, int count, int total) {
        this.date = date;
        this.count = count;
        this.total = total;
    }

    /**
     * Stamps the entry with the device's current date.
     */
    public DayCount(int count, int total) {
        date = SimpleDate.today();
        this.count = count;
        this.total = total;
    }

    @Override
    public String toString() {
        return date.toString().concat(";").concat(""+count).concat(";").concat(""+total);
    }
}
