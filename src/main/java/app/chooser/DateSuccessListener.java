/*
 * Volley success callback that stores the response body in a shared NetworkDateClock and marks it
 * as answered.
 */
package app.chooser;

import android.util.Log;

import com.android.volley.Response;

public class DateSuccessListener implements Response.Listener {

    public final NetworkDateClock state;

    public DateSuccessListener(NetworkDateClock state){
        this.state = state;
    }

    @Override
    public void onResponse(Object o) {
        String response = (String) o;
        this.state.response = response;
        Log.d(DateSuccessListener.class.getName(), response);
        // This is set after response, so a poller that sees responded also sees the body.
        this.state.responded = true;
    }
}
