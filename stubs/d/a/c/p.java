package d.a.c;

/** Stand-in for the HTTP queue's response listeners (obfuscated name d.a.c.p): b_2 gets the body, a the error. */
public class p {

    public interface b_2<T> {
        void a(T response);
    }

    public interface a {
        void a(t error);
    }
}
