/*
 * Checks CConic's parsing of exactly four degree-minute values: on a 240 by 160 picture the centre
 * pixel maps to the third value as x and the first as y, while three or five values leave
 * projParam null.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class CConicTest {
    @Test
    public void takesExactlyFourDegreeMinuteValues() {
        CConic c = new CConic();
        c.init("3430,1000,4300,0500", 0, 0);
        c.init(240, 160);
        DoublePoint centre = c.translate(120, 80);
        assertEquals(43.0, centre.getX(), 1e-9);
        // 3430 read as degrees and minutes is 34 + 30/60 = 34.5.
        assertEquals(34.5, centre.getY(), 1e-9);
        // north of the centre the latitude grows, east of it the longitude
        DoublePoint ne = c.translate(200, 0);
        assertEquals(true, ne.getX() > 43.0 && ne.getY() > 34.5);

        String[] wrong = { "3400,1000,4300", "3400,1000,4300,0500,1" };
        for (int i = 0; i < wrong.length; i++) {
            CConic w = new CConic();
            w.init(wrong[i], 240, 160);
            w.init(240, 160);
            assertNull(wrong[i], w.projParam);
        }
    }
}
