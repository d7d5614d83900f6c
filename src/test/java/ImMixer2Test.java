import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.junit.After;
import org.junit.Test;

/**
 * ImMixer2 on its example page, joined to the host stand-in.
 */
public class ImMixer2Test {
    AppletViewer host;
    ImMixer2 mixer;

    void open(String[] changes) throws Exception {
        host = AppletPage.open("immixer", changes);
        mixer = (ImMixer2)host.applet;
        AppletPage.settle(mixer);
    }

    @After
    public void close() {
        if (host != null)
            host.frame.dispose();
    }

    void click(final AbstractButton button) throws Exception {
        AppletPage.onEventThread(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        AppletPage.settle(mixer);
    }

    /**
     * The progress window opened since the windows before were listed.
     */
    static ProgressVisualizer2 progressWindow(List before) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            if (windows[i] instanceof ProgressVisualizer2 && !before.contains(windows[i]))
                return (ProgressVisualizer2)windows[i];
        }
        return null;
    }

    JButton button(String text) {
        for (int i = 0; i < mixer.buttons.length; i++) {
            if (mixer.buttons[i].getText().equals(text))
                return mixer.buttons[i];
        }
        return null;
    }

    @Test
    public void startsFromItsParameters() throws Exception {
        open(new String[0]);
        String[] labels = { "Grid", "Buoy", "Ship", "Land", "Sea", "Missing" };
        boolean[] checked = { true, true, false, true, true, false };
        assertEquals(labels.length, mixer.iInfo.length);
        for (int i = 0; i < labels.length; i++) {
            assertEquals(labels[i], mixer.iInfo[i].getCheckBox().getText());
            assertEquals(labels[i], checked[i], mixer.iInfo[i].getCheckBox().isSelected());
        }
        String[] buttons = { "Update", "Forecast", "Post", "Save GIF" };
        assertEquals(buttons.length, mixer.buttons.length);
        for (int i = 0; i < buttons.length; i++)
            assertEquals(buttons[i], mixer.buttons[i].getText());
        BorderLayout layout = (BorderLayout)mixer.getContentPane().getLayout();
        assertSame(mixer.controlToolBar, layout.getLayoutComponent(BorderLayout.NORTH));
        assertEquals(JToolBar.HORIZONTAL, mixer.controlToolBar.getOrientation());
        assertTrue(UIManager.getLookAndFeel() instanceof MetalLookAndFeel);
        assertEquals("336699,6699CC,99CCFF,666666,999999,DDDDDD",
                    MetalLookAndFeel.getCurrentTheme().getName());
    }

    @Test
    public void loadsAndMixesTheCheckedLayers() throws Exception {
        List before = Arrays.asList(Window.getWindows());
        open(new String[0]);
        // the loading progress of every layer reached the progress window
        ProgressVisualizer2 progress = progressWindow(before);
        assertEquals(4, progress.nBars);
        for (int i = 0; i < progress.nBars; i++)
            assertEquals(progress.labels[i], 100, progress.bars[i].getValue());
        assertEquals(240, mixer.wd);
        assertEquals(160, mixer.hi);
        assertArrayEquals(AppletPage.mix(240, 160, new Object[][] {
                    AppletPage.layer("grid.gif", 0, 0, 2),
                    AppletPage.layer("buoy.gif", 150, 40, 1),
                    AppletPage.layer("land.gif", 0, 0, 1),
                    AppletPage.layer("sea.png", 0, 0, 1) }, 0xFF404040), mixer.pixelMap);
        // the missing file leaves its layer unchecked in the error colour
        assertEquals(false, mixer.iInfo[5].getCheckBox().isSelected());
        assertEquals(0xFFCC0000, mixer.iInfo[5].getCheckBox().getForeground().getRGB());

        // tick Ship, untick Sea, press Update: the ship is loaded and the mount colour shows
        mixer.iInfo[2].getCheckBox().setSelected(true);
        mixer.iInfo[4].getCheckBox().setSelected(false);
        click(mixer.buttons[0]);
        assertArrayEquals(AppletPage.mix(240, 160, new Object[][] {
                    AppletPage.layer("grid.gif", 0, 0, 2),
                    AppletPage.layer("buoy.gif", 150, 40, 1),
                    AppletPage.layer("ship.gif", 40, 100, 1),
                    AppletPage.layer("land.gif", 0, 0, 1) }, 0xFF404040), mixer.pixelMap);
    }

    @Test
    public void updatePressedWhileACycleWorksIsKept() throws Exception {
        open(new String[0]);
        synchronized (mixer.getTreeLock()) {
            // the next cycle stops where its progress window is made, after the event is taken
            mixer.actionPerformed(null);
            long end = System.currentTimeMillis() + 10000;
            while (!Arrays.toString(mixer.LoadThread.getStackTrace()).contains("loadimages") &&
                        System.currentTimeMillis() < end)
                Thread.sleep(10);
            mixer.actionPerformed(null);
        }
        AppletPage.settle(mixer);
    }

    @Test
    public void postSendsTheMixedPictureToPostURL() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        File posted = new File("target/posted.png");
        posted.delete();
        PostServer.main(new String[] { String.valueOf(port), posted.getPath() });
        open(new String[] { "PostURL", "http://localhost:" + port + "/upload" });
        List before = Arrays.asList(Window.getWindows());
        click(button("Post"));
        assertEquals("Uploading...", progressWindow(before).labels[0]);
        BufferedImage png = ImageIO.read(posted);
        assertEquals(240, png.getWidth());
        assertEquals(160, png.getHeight());
        int[] sent = png.getRGB(0, 0, 240, 160, null, 0, 240);
        int[] shown = (int[])mixer.pixelMap.clone();
        for (int i = 0; i < shown.length; i++)
            shown[i] |= 0xFF000000;
        assertArrayEquals(shown, sent);
    }

    @Test
    public void preloadAllLoadsEveryLayerAtStart() throws Exception {
        open(new String[] { "PreloadAll", "true" });
        for (int i = 0; i < 5; i++)
            assertNotNull(mixer.iInfo[i].getLabel(), mixer.iInfo[i].getPixelSource());
        assertTrue(mixer.iInfo[2].getCheckBox().isSelected());
    }
}
