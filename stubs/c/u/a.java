package c.u;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import d.a.c.m;
import d.a.c.t;
import d.a.c.v.h_2;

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
 * Stand-in for an HTTP request queue (obfuscated name c.u.a): i(Context) gives the queue, a(request)
 * performs the request's GET on a worker thread and hands the body, or the error, to the
 * request's listeners on the main thread. A host that cannot be reached (unknown host, refused or
 * broken connection) is reported as d.a.c.m; an HTTP status outside 2xx or any other failure as
 * d.a.c.t.
 */
public class a {
    static a queue;
    final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "http-queue");
        thread.setDaemon(true);
        return thread;
    });
    final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized a i(Context context) {
        if (queue == null) {
            queue = new a();
        }
        return queue;
    }

    public h_2 a(final h_2 request) {
        worker.execute(() -> {
            try {
                final String body = get(request.url);
                main.post(() -> request.listener.a(body));
            } catch (final t error) {
                main.post(() -> request.errorListener.a(error));
            }
        });
        return request;
    }

    static String get(String url) throws t {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(2500);
            connection.setReadTimeout(2500);
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new t("HTTP status " + status + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                return out.toString("UTF-8");
            }
        } catch (UnknownHostException | SocketException e) {
            throw new m(e);
        } catch (IOException | RuntimeException e) {
            throw new t(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
