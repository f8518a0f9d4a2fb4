package d.a.c;

/** Stand-in for the HTTP queue's "no connection" error (obfuscated name d.a.c.m): the host could not be reached. */
public class m extends t {

    public m(Throwable cause) {
        super(cause);
    }
}
