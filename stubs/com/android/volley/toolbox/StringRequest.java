package com.android.volley.toolbox;

import com.android.volley.Response;

/** Stand-in for Volley's StringRequest: a GET (method 0) of a URL whose body is a String. */
public class StringRequest {
    public final String url;
    public final Response.Listener<String> listener;
    public final Response.ErrorListener errorListener;

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }
}
