/*
 * Checks that WineCellar.loadWines skips a line it cannot read and still loads the records around
 * it, mapping type token 1 to the name "White".
 */
package app.cellar.data;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WineCellarTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void unreadableLinesAreSkipped() throws Exception {
        // The backslash is part of the file name in the app's private files directory, the same
        // name the cellar loads from.
        FileOutputStream out = context.openFileOutput("cellar\\wines.ser", Context.MODE_PRIVATE);
        out.write("Barolo;A;null;null;0;5;140;2010;2\nbroken line\nSoave;B;null;null;1;3;120;2020;1".getBytes());
        out.close();
        WineCellar cellar = new WineCellar(context);
        cellar.loadWines();
        assertEquals(2, cellar.wines.size());
        // Index 1 is Soave because the broken middle line added nothing.
        assertEquals("White", cellar.wines.get(1).typeName);
    }
}
