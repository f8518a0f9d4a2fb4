package app.chooser;

import android.util.Log;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class DateErrorListener implements Response.ErrorListener {

    public final NetworkDateClock state;

    public DateErrorListener(NetworkDateClock state){
        this.state = state;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.d(DateErrorListener.class.getName(), "Error when try to get network date: " + error);
        // Only a NoConnectionError marks the server unreachable. Every error still sets responded
        // so the waiting loop stops.
        if(error instanceof NoConnectionError){
            this.state.reachable = false;
        }
        this.state.responded = true;
    }
}
