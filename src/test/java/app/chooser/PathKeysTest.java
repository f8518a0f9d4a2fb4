/*
 * Checks that two keys from PathKeys.newKey parse back into TimeStamps in the order they were made
 * and also sort that way as plain strings.
 */
package app.chooser;

import app.statistics.TimeStamp;

import org.junit.Test;

import static org.junit.Assert.*;

public class PathKeysTest {

    @Test
    public void keysReadBackAsTimesInTheirOrder() throws Exception {
        String first = PathKeys.newKey();
        // The pause keeps the two keys from falling in the same clock tick.
        Thread.sleep(15);
        String second = PathKeys.newKey();
        TimeStamp t1 = TimeStamp.parseKey(first);
        TimeStamp t2 = TimeStamp.parseKey(second);
        assertNotNull(t1);
        assertTrue(t1.isBefore(t2));
        // the cloud lists order keys as text
        assertTrue(first.compareTo(second) < 0);
        assertEquals(TimeStamp.now().year, t1.year);
    }
}
