package d.a.c;

/** Stand-in for the HTTP queue's request error (obfuscated name d.a.c.t). */
public class t extends Exception {

    public t(String message) {
        super(message);
    }

    public t(Throwable cause) {
        super(cause);
    }
}
