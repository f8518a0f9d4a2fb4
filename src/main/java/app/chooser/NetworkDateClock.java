/*
 * Gets today's date from a web time service, with the device date as a fallback. fetchDate resets
 * the shared volatile fields and queues a Volley GET whose inner listeners store the body or the
 * error. It then blocks while polling responded, and parseDate extracts a year-month-day date from
 * the body.
 */
package app.chooser;

import com.android.volley.toolbox.Volley;
import android.content.Context;
import android.util.Log;

import app.statistics.SimpleDate;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

public class NetworkDateClock {

    // Volatile: the request's listeners set them on the delivery thread while fetchDate polls.
    public volatile String response;
    public volatile boolean responded;
    public volatile boolean reachable;

    /**
     * Reads the 10 characters after pattern as year-month-day split on '-', strips one leading
     * zero from day and month, and passes month minus one to SimpleDate. A missing pattern, too
     * little text or a bad number returns today instead.
     */
    public final SimpleDate parseDate(String response, String pattern){
        int index = response.indexOf(pattern);
        if(index<0){
            return SimpleDate.today();
        }
        int start = index+pattern.length();
        int end = start+10;
        try {
            String dateTime = response.substring(start, end);
            String[] elements = dateTime.split("-");
            String day = elements[2].startsWith("0") ? elements[2].substring(1) : elements[2];
            String month = elements[1].startsWith("0") ? elements[1].substring(1) : elements[1];
            return new SimpleDate(Integer.valueOf(day), Integer.valueOf(month) - 1, Integer.valueOf(elements[0]));
        } catch (Exception e) {
            return SimpleDate.today();
        }
    }

    /**
     * The device's own date, used when no server answers.
     */
    public SimpleDate localDate(Context context){
        return SimpleDate.today();
    }

    public SimpleDate fetchDate(Context context){
        // Reset before the request, so values from a previous call cannot end the wait early or be
        // parsed again.
        this.reachable = true;
        this.responded = false;
        this.response = null;
        // Method 0 is a GET in Volley, and each call builds a new request queue.
        Volley.newRequestQueue(context).add(new StringRequest(0, "http://worldclockapi.com/api/json/utc/now",
                this.new DateSuccessListener(),
                this.new DateErrorListener()));

        int sleepInMs = 100;
        int timeout = 50;
        // Polls every 100 ms at most 50 times, about 5 seconds, and stops early once a listener
        // sets responded.
        int retries = 0;
        // Wait up to timeout * sleepInMs ms for the request to finish
        while(!this.responded && retries<timeout){
            retries++;
            try {
                Thread.sleep(sleepInMs);
            } catch (Exception e) { }
        }

        // response is null when the request failed or did not finish in time. reachable is set but
        // not read here; it stays on the object to tell a lost connection from other errors.
        if(this.response==null){
            return null;
        }
        return parseDate(response, "currentDateTime\":\"");
    }

    private class DateSuccessListener implements Response.Listener {

        @Override
        public void onResponse(Object o) {
            String response = (String) o;
            NetworkDateClock.this.response = response;
            Log.d(this.getClass().getName(), response);
            NetworkDateClock.this.responded = true;
        }
    }

    private class DateErrorListener implements Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            Log.d(this.getClass().getName(), "Error when try to get network date: " + error);
            if(error instanceof NoConnectionError){
                NetworkDateClock.this.reachable = false;
            }
            NetworkDateClock.this.responded = true;
        }
    }
}
