/*
 * Checks that a PixelSource built from a grabbed 4x3 fragment, an offset and a 6x5 picture size
 * yields that picture pixel by pixel, with the fragment at the offset and colour T everywhere
 * else. expected() builds the reference picture directly, and read() pulls PW*PH values through
 * next(). Each offset is checked on a fresh source, again after reset(), and on one long-lived
 * source moved with setOffset().
 */
import static org.junit.Assert.assertArrayEquals;

import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import org.junit.Test;

public class PixelSourceTest {
    static final int W = 4, H = 3, PW = 6, PH = 5, T = 0xFF123456;

    // a fragment with runs and single pixels
    static final int[] FRAGMENT = {
        0xFF000001, 0xFF000001, 0xFF000001, 0xFF000002,
        0xFF000003, 0xFF000004, 0xFF000004, 0xFF000004,
        0xFF000004, 0xFF000005, 0xFF000006, 0xFF000006 };

    static PixelGrabber grab() throws Exception {
        PixelGrabber g = new PixelGrabber(Toolkit.getDefaultToolkit().createImage(
                    new MemoryImageSource(W, H, (int[])FRAGMENT.clone(), 0, W)), 0, 0, -1, -1, true);
        g.grabPixels();
        return g;
    }

    static int[] expected(int xoff, int yoff) {
        int[] p = new int[PW * PH];
        for (int y = 0; y < PH; y++)
            for (int x = 0; x < PW; x++) {
                int fx = x - xoff, fy = y - yoff;
                // With offset (-2, -1), picture pixel (0, 0) maps to fragment (2, 1), which is
                // FRAGMENT[6], while pixel (2, 0) maps to fx = 4, past the width, so it gets T.
                p[x + PW * y] = (fx >= 0 && fy >= 0 && fx < W && fy < H) ? FRAGMENT[fx + W * fy] : T;
            }
        return p;
    }

    static int[] read(PixelSource s) {
        int[] p = new int[PW * PH];
        for (int i = 0; i < p.length; i++)
            p[i] = s.next();
        return p;
    }

    @Test
    public void placesTheFragmentInsideAndPartlyOutsideThePicture() throws Exception {
        // inside; past the left and top edges; past the right and bottom edges
        int[][] offsets = { { 1, 1 }, { -2, -1 }, { -1, 2 }, { 4, 3 } };
        // Made once and only moved before each read, so the test passes only if setOffset alone
        // restarts reading at the picture's first pixel, with no reset() call.
        PixelSource moved = new PixelSource(grab(), 0, 0, PW, PH, T);
        for (int i = 0; i < offsets.length; i++) {
            int xoff = offsets[i][0], yoff = offsets[i][1];
            PixelSource s = new PixelSource(grab(), xoff, yoff, PW, PH, T);
            assertArrayEquals(expected(xoff, yoff), read(s));
            s.reset();
            assertArrayEquals(expected(xoff, yoff), read(s));
            moved.setOffset(xoff, yoff);
            assertArrayEquals(expected(xoff, yoff), read(moved));
        }
    }
}
