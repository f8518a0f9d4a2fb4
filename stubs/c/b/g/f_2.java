package c.b.g;

import android.content.Context;
import android.view.MenuInflater;

/** Stand-in for AppCompat's menu inflater (obfuscated name c.b.g.f_2): the framework's inflate(int, Menu). */
public class f_2 extends MenuInflater {

    public f_2(Context context) {
        super(context);
    }
}
