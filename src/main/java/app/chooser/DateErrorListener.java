package app.chooser;

import android.util.Log;

import d.a.c.m;
import d.a.c.p;
import d.a.c.t;

public class DateErrorListener implements p.a {

    public final NetworkDateClock state;

    public DateErrorListener(NetworkDateClock state){
        this.state = state;
    }

    @Override
    public void a(t error) {
        Log.d(DateErrorListener.class.getName(), "Error when try to get network date: " + error);
        // Only an error of type m marks the server unreachable. Every error still sets responded
        // so the waiting loop stops.
        if(error instanceof m){
            this.state.reachable = false;
        }
        this.state.responded = true;
    }
}
