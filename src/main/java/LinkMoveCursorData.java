/**
 * Cursor over an unlocked layer with a link: the link arrow drawn over the move cross, with the
 * arrow's tip as the hot spot.
 */
class LinkMoveCursorData extends LinkCursorData {
    LinkMoveCursorData() {
        int[] cross = new MoveCursorData().getRGBArray();
        for (int i = 0; i < rgb.length; i++) {
            // Pixels left 0 are the arrow's empty ones, and only there does the cross show
            // through.
            if (rgb[i] == 0)
                rgb[i] = cross[i];
        }
    }
}
