package d.f.a.c.h;

import android.content.Context;
import android.widget.LinearLayout;

/** Stand-in for Material's bottom navigation menu view (obfuscated name d.f.a.c.h.e_2): the row of item views. */
public class e_2 extends LinearLayout {

    public e_2(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }
}
