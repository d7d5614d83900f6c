import java.awt.Point;

/**
 * Cursor over an unlocked layer: a black cross whose centre is the hot spot.
 */
class MoveCursorData implements CursorData {
    int[] rgb = new int[16 * 16];

    MoveCursorData() {
        // Row 7 and column 7 from 1 to 13, a cross centred on the hot spot (7,7).
        for (int i = 1; i < 14; i++) {
            rgb[i + 16 * 7] = 0xFF000000;
            rgb[7 + 16 * i] = 0xFF000000;
        }
    }

    public int[] getRGBArray() {
        return rgb;
    }

    public Point getSize() {
        return new Point(16, 16);
    }

    public Point getHotSpot() {
        return new Point(7, 7);
    }
}
