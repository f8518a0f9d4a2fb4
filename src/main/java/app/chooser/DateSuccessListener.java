package app.chooser;

import android.util.Log;

import d.a.c.p;

/**
 * Stores the response text on the clock and only then sets responded, which ends its wait loop.
 */
public class DateSuccessListener implements p.b_2 {

    public final NetworkDateClock state;

    public DateSuccessListener(NetworkDateClock state){
        this.state = state;
    }

    @Override
    public void a(Object o) {
        String response = (String) o;
        this.state.response = response;
        Log.d(DateSuccessListener.class.getName(), response);
        this.state.responded = true;
    }
}
