package app.cellar.data;

import android.content.Context;

import app.statistics.SimpleDate;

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
    public void addedWineIsSavedAndReadBack() {
        WineCellar cellar = new WineCellar(context);
        assertTrue(cellar.addWine(WineRecord.parseWine("Chianti;Cellar 1;null;null;0;4;130;2015;6;3-2-2024", null)));
        // same name, cellar, type and year: already there
        assertFalse(cellar.addWine(WineRecord.parseWine("Chianti;Cellar 1;null;null;0;2;120;2015;1", null)));

        WineCellar reloaded = new WineCellar(context);
        reloaded.loadWines();
        assertEquals(cellar.wines.size(), reloaded.wines.size());
        WineRecord wine = reloaded.wines.get(reloaded.wines.size() - 1);
        assertEquals("Chianti", wine.code);
        assertEquals("Red", wine.typeName);
        assertNull(wine.name);
        assertEquals(6, wine.quantity);
        assertEquals(new SimpleDate(3, 2, 2024), wine.details);
    }

    @Test
    public void unreadableLinesAreSkipped() throws Exception {
        FileOutputStream out = context.openFileOutput("cellar\\wines.ser", Context.MODE_PRIVATE);
        out.write("Barolo;A;null;null;0;5;140;2010;2\nbroken line\nSoave;B;null;null;1;3;120;2020;1".getBytes());
        out.close();
        WineCellar cellar = new WineCellar(context);
        cellar.loadWines();
        assertEquals(2, cellar.wines.size());
        assertEquals("White", cellar.wines.get(1).typeName);
    }
}
