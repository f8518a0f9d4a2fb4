package d.a.c.v;

import d.a.c.p;

/** Stand-in for the HTTP queue's text request (obfuscated name d.a.c.v.h_2): a GET (method 0) of a URL whose body is a String. */
public class h_2 {
    public final String url;
    public final p.b_2<String> listener;
    public final p.a errorListener;

    public h_2(int method, String url, p.b_2<String> listener, p.a errorListener) {
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }
}
