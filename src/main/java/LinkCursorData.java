import java.awt.Point;

/**
 * Cursor over a locked layer with a link: a blue arrow whose tip, at the top left, is the hot
 * spot.
 */
class LinkCursorData implements CursorData {
    int[] rgb = new int[16 * 16];

    LinkCursorData() {
        // Sets the diagonal from (0,0) to (9,9) and the first six pixels of the top row and left
        // column, the arrowhead; the other pixels stay 0.
        for (int i = 0; i < 10; i++) {
            rgb[i + 16 * i] = 0xFF0000FF;
            if (i < 6)
                rgb[i] = rgb[16 * i] = 0xFF0000FF;
        }
    }

    public int[] getRGBArray() {
        return rgb;
    }

    public Point getSize() {
        return new Point(16, 16);
    }

    public Point getHotSpot() {
        return new Point(0, 0);
    }
}
