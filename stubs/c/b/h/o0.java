package c.b.h;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

/**
 * Stand-in for AppCompat's popup menu (obfuscated name c.b.h.o0): holds the context {@code a} and
 * the menu {@code b} that the code fills; an item chosen from that menu goes to the listener
 * {@code d}. Shown at its anchor by c.b.g.i.l.
 */
public class o0 {
    public final Context a;
    public final Menu b;
    public a d;

    public o0(Context context, View anchor) {
        a = context;
        PopupMenu holder = new PopupMenu(context, anchor);
        holder.setOnMenuItemClickListener(item -> d != null && d.onMenuItemClick(item));
        b = holder.getMenu();
    }

    public interface a {
        boolean onMenuItemClick(MenuItem item);
    }
}
