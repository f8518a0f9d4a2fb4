package com.android.volley;

/** Stand-in for Volley's NoConnectionError: the host could not be reached. */
public class NoConnectionError extends VolleyError {

    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
