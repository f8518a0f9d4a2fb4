package com.android.volley;

/** Stand-in for Volley's Response listeners: Listener gets the body, ErrorListener the error. */
public class Response {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }
}
