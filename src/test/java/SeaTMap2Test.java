import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.BorderLayout;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JToolBar;

import org.junit.After;
import org.junit.Test;

/**
 * SeaTMap2 on its example page, joined to the host stand-in.
 */
public class SeaTMap2Test {
    AppletViewer host;

    @After
    public void close() {
        // open() may have thrown before host was set.
        if (host != null)
            host.frame.dispose();
    }

    void hover(SeaTMap2 map, int x, int y) throws Exception {
        AppletPage.mouse(map, map.map, MouseEvent.MOUSE_MOVED, x, y, 0);
    }

    @Test
    public void showsTemperatureAndPlaceUnderTheCursor() throws Exception {
        host = AppletPage.open("seatmap", new String[0]);
        SeaTMap2 map = (SeaTMap2)host.applet;
        AppletPage.settle(map);
        assertEquals(JToolBar.VERTICAL, map.controlToolBar.getOrientation());
        BorderLayout layout = (BorderLayout)map.getContentPane().getLayout();
        assertSame(map.temperatureField.getParent(), layout.getLayoutComponent(BorderLayout.SOUTH));

        // a sea pixel of the table's yellow, off the land and the grid lines
        BufferedImage sea = AppletPage.image("sea.png");
        int x = 0, y = 0;
        // i runs row by row, with x = i % 240 and y = i / 240, the order layerMap uses; if nothing
        // matches, the loop ends at (239, 159).
        for (int i = 0; i < 240 * 160; i++) {
            x = i % 240;
            y = i / 240;
            // x % 40 > 1 skips columns 0 and 1, 40 and 41 and so on; rows are skipped the same
            // way.
            if (sea.getRGB(x, y) == 0xFFFFFF00 && x % 40 > 1 && y % 40 > 1 &&
                        map.layerMap[i] == 2)
                break;
        }
        hover(map, x, y);
        assertEquals("20.0\u00b0", map.temperatureField.getText());

        // the land's colour is not in the table; the centre is where the projection is set
        hover(map, 120, 80);
        assertEquals("----", map.temperatureField.getText());
        assertEquals("43\u00b00'", map.latitudeField.getText());
        assertEquals("34\u00b00'", map.longitudeField.getText());
    }
}
