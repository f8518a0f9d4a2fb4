package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for Volley's RequestQueue (Volley.newRequestQueue gives it): add(request) performs the
 * request's GET on a worker thread and hands the body, or the error, to the request's listeners
 * on the main thread. A host that cannot be reached (unknown host, refused or broken connection)
 * is reported as NoConnectionError; an HTTP status outside 2xx or any other failure as
 * VolleyError.
 */
public class RequestQueue {
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "http-queue");
        thread.setDaemon(true);
        return thread;
    });
    final Handler main = new Handler(Looper.getMainLooper());

    public StringRequest add(final StringRequest request) {
        worker.execute(() -> {
            try {
                final String body = get(request.url);
                main.post(() -> request.listener.onResponse(body));
            } catch (final VolleyError error) {
                main.post(() -> request.errorListener.onErrorResponse(error));
            }
        });
        return request;
    }

    static String get(String url) throws VolleyError {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(2500);
            connection.setReadTimeout(2500);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new VolleyError("HTTP status " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } catch (UnknownHostException | SocketException e) {
            throw new NoConnectionError(e);
        } catch (IOException | RuntimeException e) {
            throw new VolleyError(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
