/*
 * Checks that getTemperature maps each IndexTbl colour to the temper value at the same index, and
 * that colours outside the table throw NoSuchFieldException, including one off by one from an
 * entry and zero.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class RGBtoTTest {
    @Test
    public void findsEveryColourOfTheTableAndNoOther() throws Exception {
        RGBtoT t = new RGBtoT();
        assertEquals(10f, t.getTemperature(0xFF00FFFF), 0f);
        assertEquals(20f, t.getTemperature(0xFFFFFF00), 0f);
        for (int i = 0; i < t.IndexTbl.length; i++)
            assertEquals(t.temper[i], t.getTemperature(t.IndexTbl[i]), 0f);
        int[] misses = { 0xFF000000, 0xFFFFFFFF, t.IndexTbl[1] + 1, 0 };
        for (int i = 0; i < misses.length; i++) {
            try {
                t.getTemperature(misses[i]);
                // The message names the colour that was wrongly found in the table.
                fail(Integer.toHexString(misses[i]));
            } catch (NoSuchFieldException expected) {
            }
        }
    }
}
