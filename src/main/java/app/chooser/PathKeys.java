package app.chooser;

import app.statistics.TimeStamp;

import java.util.Locale;

/**
 * Symbols of the share code, and the keys of new records in the cloud lists.
 */
public class PathKeys {

    // 60 symbols: digits without 0 and 1, then letters
    public static final String[] shareCodeSymbols = ("23456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz").split("");

    /**
     * The current time as year_month_day_hour_minute_second_millis, zero padded so that keys sort
     * in time order; TimeStamp.parseKey reads it back.
     */
    public static String newKey() {
        TimeStamp t = TimeStamp.now();
        return String.format(Locale.ROOT, "%04d_%02d_%02d_%02d_%02d_%02d_%03d",
                t.year, t.month, t.day, t.hours, t.minutes, t.seconds, t.millis);
    }
}
