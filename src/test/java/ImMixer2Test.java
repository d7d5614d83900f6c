/*
 * Drives ImMixer2 on its example page and checks what it shows, saves, posts and asks the host to
 * open. Every test calls open, which builds a page with changed parameters through AppletPage and
 * waits for the first load cycle. Mouse events and button clicks run on the event thread, and
 * AppletPage.settle then waits until the worker thread is idle in waitEvent, so pixelMap and the
 * widgets are stable before they are compared with pictures built by AppletPage.mix. Host requests
 * are read from captured standard output, and local server sockets act as web servers for pictures
 * and uploads.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;
import javax.swing.MenuSelectionManager;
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

    /**
     * Changes are name, value pairs as AppletPage.open takes them; settling here keeps the first
     * load cycle from overlapping any later step.
     */
    void open(String[] changes) throws Exception {
        host = AppletPage.open("immixer", changes);
        mixer = (ImMixer2)host.applet;
        AppletPage.settle(mixer);
    }

    /**
     * Kept when the test is made, so close and printed can restore it even if a test fails while
     * output is captured.
     */
    PrintStream stdout = System.out;
    ByteArrayOutputStream printed;

    @After
    public void close() {
        // Restored first so a failed test never leaves later output captured; host is still null
        // when open failed before assigning it.
        System.setOut(stdout);
        if (host != null)
            host.frame.dispose();
    }

    /**
     * Keeps what is printed from now on, so what the host is asked to show can be read.
     */
    void capture() {
        printed = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer at once.
        System.setOut(new PrintStream(printed, true));
    }

    /**
     * Must follow capture; it restores standard output before the text is read.
     */
    String printed() {
        System.setOut(stdout);
        return printed.toString();
    }

    void mouse(Component c, int id, int x, int y, int buttons) throws Exception {
        AppletPage.mouse(mixer, c, id, x, y, buttons);
    }

    /**
     * Press, one drag to the end point, then release, each settled; from (155,45) to (185,65)
     * moves the layer hit by (+30,+20).
     */
    void drag(int x0, int y0, int x1, int y1) throws Exception {
        mouse(mixer.map, MouseEvent.MOUSE_PRESSED, x0, y0, InputEvent.BUTTON1_MASK);
        mouse(mixer.map, MouseEvent.MOUSE_DRAGGED, x1, y1, InputEvent.BUTTON1_MASK);
        mouse(mixer.map, MouseEvent.MOUSE_RELEASED, x1, y1, InputEvent.BUTTON1_MASK);
    }

    /**
     * The item of the popup menu now open, or null.
     */
    JMenuItem item(String text) {
        // The open popup is the first element of the selection path, so a popup must already be
        // open.
        JPopupMenu popup = (JPopupMenu)MenuSelectionManager.defaultManager().getSelectedPath()[0];
        for (int i = 0; i < popup.getComponentCount(); i++) {
            // Components that are not menu items, such as separators, are skipped.
            if (popup.getComponent(i) instanceof JMenuItem &&
                        ((JMenuItem)popup.getComponent(i)).getText().equals(text))
                return (JMenuItem)popup.getComponent(i);
        }
        return null;
    }

    void choose(Component c, int x, int y, String text) throws Exception {
        // The right-button click opens the popup and is settled before the item is looked up.
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y, InputEvent.BUTTON3_MASK);
        click(item(text));
    }

    /**
     * Waits for a dialog whose content is of the given type, e.g. a JFileChooser.
     */
    Component dialog(Class type) throws Exception {
        // Polls 200 times, 50 ms apart, about 10 s in all.
        for (int n = 0; n < 200; n++) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                // Only showing dialogs count, and only the first component of the content pane is
                // tested.
                if (windows[i].isShowing() && windows[i] instanceof JDialog &&
                            type.isInstance(((JDialog)windows[i]).getContentPane().getComponent(0)))
                    return ((JDialog)windows[i]).getContentPane().getComponent(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    void save(final File file) throws Exception {
        // Not settled here: the chooser is awaited with dialog, and callers settle after the file
        // is approved.
        AppletPage.onEventThread(new Runnable() {
            public void run() {
                button("Save GIF").doClick();
            }
        });
        final JFileChooser chooser = (JFileChooser)dialog(JFileChooser.class);
        assertTrue(chooser.getAccessory() instanceof FilePreviewer);
        // Index 1 follows the chooser's default accept-all filter at index 0.
        assertEquals("GIF Image Files", chooser.getChoosableFileFilters()[1].getDescription());
        AppletPage.onEventThread(new Runnable() {
            public void run() {
                // Selecting and approving run on the event thread like every other Swing call in
                // these tests.
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    int[] shownPixels() {
        // The clone leaves pixelMap untouched; forcing alpha to 0xFF matches the opaque ARGB
        // values that ImageIO's getRGB returns for the saved or posted file.
        int[] shown = (int[])mixer.pixelMap.clone();
        for (int i = 0; i < shown.length; i++)
            shown[i] |= 0xFF000000;
        return shown;
    }

    void click(final AbstractButton button) throws Exception {
        AppletPage.onEventThread(new Runnable() {
            public void run() {
                button.doClick();
            }
        });
        // Settling after the click lets any work handed to the worker finish before assertions.
        AppletPage.settle(mixer);
    }

    /**
     * The progress window opened since the windows before were listed.
     */
    static ProgressVisualizer2 progressWindow(List before) {
        Window[] windows = Window.getWindows();
        for (int i = 0; i < windows.length; i++) {
            // Windows already listed in before are skipped, so an older progress window is never
            // returned.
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

    /**
     * The example page's picture, with the buoy at x, y.
     */
    static int[] pageWithBuoyAt(int x, int y) throws Exception {
        // Layers are listed top first as the page orders the checked ones; the grid's scale 2
        // makes each grid pixel cover 2 by 2 picture pixels, and 0xFF404040 shows where every
        // layer is white or absent.
        return AppletPage.mix(240, 160, new Object[][] {
                    AppletPage.layer("grid.gif", 0, 0, 2),
                    AppletPage.layer("buoy.gif", x, y, 1),
                    AppletPage.layer("land.gif", 0, 0, 1),
                    AppletPage.layer("sea.png", 0, 0, 1) }, 0xFF404040);
    }

    @Test
    public void startsFromItsParameters() throws Exception {
        open(new String[0]);
        // Ship and Missing start unchecked, the others checked, as the page sets them.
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
        // The Metal theme installed by the applet carries this name.
        assertEquals("336699,6699CC,99CCFF,666666,999999,DDDDDD",
                    MetalLookAndFeel.getCurrentTheme().getName());
    }

    @Test
    public void loadsAndMixesTheCheckedLayers() throws Exception {
        // Listed before opening so the progress window made during the first cycle can be told
        // apart.
        List before = Arrays.asList(Window.getWindows());
        open(new String[0]);
        // the loading progress of every layer reached the progress window
        ProgressVisualizer2 progress = progressWindow(before);
        // One bar for each layer checked on the page: Grid, Buoy, Land and Sea.
        assertEquals(4, progress.nBars);
        for (int i = 0; i < progress.nBars; i++)
            assertEquals(progress.labels[i], 100, progress.bars[i].getValue());
        assertEquals(240, mixer.wd);
        assertEquals(160, mixer.hi);
        // The buoy sits at (150,40), its position on the page.
        assertArrayEquals(pageWithBuoyAt(150, 40), mixer.pixelMap);
        // the missing file leaves its layer unchecked in the error colour
        assertEquals(false, mixer.iInfo[5].getCheckBox().isSelected());
        // The missing file is shown as an error in the colour 0xFFCC0000.
        assertEquals(0xFFCC0000, mixer.iInfo[5].getCheckBox().getForeground().getRGB());

        // tick Ship, untick Sea, press Update: the ship is loaded and the mount colour shows
        mixer.iInfo[2].getCheckBox().setSelected(true);
        mixer.iInfo[4].getCheckBox().setSelected(false);
        // buttons[0] is Update, as startsFromItsParameters checks.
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
        // Holding the tree lock blocks the worker when it makes its progress window, so the first
        // cycle stays inside loadimages.
        synchronized (mixer.getTreeLock()) {
            // the next cycle stops where its progress window is made, after the event is taken
            mixer.actionPerformed(null);
            workerReaches("loadimages");
            // This second Update arrives while the first cycle is held; settle afterwards needs
            // the worker to finish and wait again with no event pending.
            mixer.actionPerformed(null);
        }
        AppletPage.settle(mixer);
    }

    /**
     * Waits up to 10 s for the worker thread to be inside the named method.
     */
    void workerReaches(String method) throws Exception {
        // A timeout does not fail here; the caller's later steps report it.
        long end = System.currentTimeMillis() + 10000;
        while (!Arrays.toString(mixer.LoadThread.getStackTrace()).contains(method) &&
                    System.currentTimeMillis() < end)
            Thread.sleep(10);
    }

    /**
     * Answers one request for a picture with the example file of that name.
     */
    static void serve(ServerSocket server, String name) throws Exception {
        // accept gives up after the timeout the caller set on the socket.
        Socket client = server.accept();
        BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
        // Skips the request headers, which end with an empty line.
        while (request.readLine().length() > 0)
            ;
        byte[] gif = Files.readAllBytes(new File("examples", name).toPath());
        OutputStream out = client.getOutputStream();
        // An HTTP/1.0 answer with Content-Length; closing the socket ends the response.
        out.write(("HTTP/1.0 200 OK\r\nContent-Type: image/gif\r\nContent-Length: " + gif.length
                    + "\r\n\r\n").getBytes());
        out.write(gif);
        client.close();
    }

    @Test
    public void layersReorderedWhileOneLoadsKeepTheirOwnPictures() throws Exception {
        // Port 0 lets the system pick a free port.
        ServerSocket server = new ServerSocket(0);
        server.setSoTimeout(10000);
        // Ship's picture now comes from the local server, so its load waits until serve answers.
        open(new String[] { "Image3URL", "http://localhost:" + server.getLocalPort() + "/ship.gif" });
        mixer.iInfo[2].getCheckBox().setSelected(true);
        mixer.actionPerformed(null);
        // Ship is put on top while the worker waits for its picture
        workerReaches("waitForAll");
        AppletPage.onEventThread(new Runnable() {
            public void run() {
                // Ship moves from index 2 to the top while its picture is still loading.
                mixer.reorderLayers(2, 0);
            }
        });
        serve(server, "ship.gif");
        // its pixels are fetched once more when they are grabbed
        serve(server, "ship.gif");
        server.close();
        AppletPage.settle(mixer);
        // Ship is expected on top with its own picture and the others shifted down one place.
        assertArrayEquals(AppletPage.mix(240, 160, new Object[][] {
                    AppletPage.layer("ship.gif", 40, 100, 1),
                    AppletPage.layer("grid.gif", 0, 0, 2),
                    AppletPage.layer("buoy.gif", 150, 40, 1),
                    AppletPage.layer("land.gif", 0, 0, 1),
                    AppletPage.layer("sea.png", 0, 0, 1) }, 0xFF404040), mixer.pixelMap);
    }

    @Test
    public void postSendsTheMixedPictureToPostURL() throws Exception {
        // Opening and closing a socket finds a free port for PostServer.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        File posted = new File("target/posted.png");
        posted.delete();
        // PostServer writes the uploaded picture to posted.
        PostServer.main(new String[] { String.valueOf(port), posted.getPath() });
        open(new String[] { "PostURL", "http://localhost:" + port + "/upload" });
        List before = Arrays.asList(Window.getWindows());
        click(button("Post"));
        assertEquals("Uploading...", progressWindow(before).labels[0]);
        BufferedImage png = ImageIO.read(posted);
        assertEquals(240, png.getWidth());
        assertEquals(160, png.getHeight());
        // The upload must equal what the applet shows, alpha forced to opaque.
        assertArrayEquals(shownPixels(), png.getRGB(0, 0, 240, 160, null, 0, 240));
    }

    @Test
    public void layerPopupReordersMovesLocksAndLinks() throws Exception {
        open(new String[0]);
        Component sea = mixer.iInfo[4].getCheckBox();
        // Sea's popup offers no Goto link item.
        mouse(sea, MouseEvent.MOUSE_CLICKED, 5, 5, InputEvent.BUTTON3_MASK);
        assertNull(item("Goto link"));
        click(item("Top layer"));
        assertEquals("Sea", mixer.iInfo[0].getLabel());
        assertSame(sea, sea.getParent().getComponent(0));
        // Sea on top covers the whole picture, so the mix equals sea.png.
        assertArrayEquals(AppletPage.image("sea.png").getRGB(0, 0, 240, 160, null, 0, 240),
                    mixer.pixelMap);
        // Up one layer on the top layer leaves it there.
        choose(sea, 5, 5, "Up one layer");
        assertEquals("Sea", mixer.iInfo[0].getLabel());
        choose(sea, 5, 5, "Bottom layer");
        // Down one layer on the bottom layer leaves it last, index 5 of six.
        choose(sea, 5, 5, "Down one layer");
        assertEquals("Sea", mixer.iInfo[5].getLabel());
        assertSame(sea, sea.getParent().getComponent(5));

        // on the map over the buoy: back to (0,0), locked, and its link
        mouse(mixer.map, MouseEvent.MOUSE_MOVED, 155, 45, 0);
        choose(mixer.map, 155, 45, "Move to (0,0)");
        assertEquals(new Point(0, 0), mixer.iInfo[1].getOffset());
        assertArrayEquals(pageWithBuoyAt(0, 0), mixer.pixelMap);
        // At (0,0) the buoy now lies under (5,5), so the lock applies to it.
        mouse(mixer.map, MouseEvent.MOUSE_MOVED, 5, 5, 0);
        choose(mixer.map, 5, 5, "Lock layer");
        assertTrue(mixer.iInfo[1].getLocked());
        // The locked buoy stays put when dragged.
        drag(5, 5, 50, 50);
        assertEquals(new Point(0, 0), mixer.iInfo[1].getOffset());
        capture();
        choose(mixer.map, 5, 5, "Goto link");
        // The host prints each document request as showDocument, its URL and the target name.
        assertTrue(printed().contains("showDocument " + mixer.iInfo[1].getLinkURL() + " in link"));
    }

    @Test
    public void dragMovesUnlockedLayersAndKeepsThemOnThePicture() throws Exception {
        open(new String[0]);
        drag(155, 45, 185, 65);
        // (150,40) moved by (+30,+20) gives (180,60).
        assertEquals(new Point(180, 60), mixer.iInfo[1].getOffset());
        assertArrayEquals(pageWithBuoyAt(180, 60), mixer.pixelMap);
        // the land is locked
        drag(10, 10, 60, 60);
        assertEquals(new Point(0, 0), mixer.iInfo[3].getOffset());
        // far past the left and top edges the buoy keeps a corner on the picture
        drag(185, 65, -100, -100);
        assertEquals(new Point(-5, -5), mixer.iInfo[1].getOffset());
        assertArrayEquals(pageWithBuoyAt(-5, -5), mixer.pixelMap);
    }

    @Test
    public void hoverShowsTheLayerAndAClickFollowsItsLink() throws Exception {
        open(new String[0]);
        mouse(mixer.map, MouseEvent.MOUSE_MOVED, 155, 45, 0);
        // The hovered layer's check box is highlighted in 0xFFFFCC00, its tooltip shown and the
        // link cursor for an unlocked layer set.
        assertEquals(0xFFFFCC00, mixer.iInfo[1].getCheckBox().getBackground().getRGB());
        assertEquals("Buoy 7: click for its data", mixer.map.getToolTipText());
        assertSame(mixer.linkNUnlockCursor, mixer.getCursor());
        // the land is locked and has no link
        mouse(mixer.map, MouseEvent.MOUSE_MOVED, 10, 10, 0);
        assertEquals(mixer.sysBgColor, mixer.iInfo[1].getCheckBox().getBackground());
        assertEquals(0xFFFFCC00, mixer.iInfo[3].getCheckBox().getBackground().getRGB());
        assertEquals(Cursor.DEFAULT_CURSOR, mixer.getCursor().getType());
        // Leaving the map clears the highlight and the tooltip.
        mouse(mixer.map, MouseEvent.MOUSE_EXITED, 300, 10, 0);
        assertEquals(mixer.sysBgColor, mixer.iInfo[3].getCheckBox().getBackground());
        assertNull(mixer.map.getToolTipText());
        capture();
        // A left click over the buoy follows its link.
        mouse(mixer.map, MouseEvent.MOUSE_CLICKED, 155, 45, InputEvent.BUTTON1_MASK);
        assertTrue(printed().contains("showDocument " + mixer.iInfo[1].getLinkURL() + " in link"));
    }

    @Test
    public void linkButtonsAddTheLayerState() throws Exception {
        open(new String[0]);
        drag(155, 45, 185, 65);
        capture();
        click(button("Forecast"));
        // Decoded, the query reads order=1,2,3,4,5,6, offset=2:+30+20 for the second layer moved
        // by (+30,+20), and on=1,2,4,5 for the checked layers, counted from 1.
        assertTrue(printed().contains("forecast.html?order=1%2C2%2C3%2C4%2C5%2C6"
                    + "&offset=2%3A%2B30%2B20&on=1%2C2%2C4%2C5 in link"));
    }

    @Test
    public void saveGifWritesTheMixedPicture() throws Exception {
        open(new String[0]);
        File saved = new File("target/saved.gif");
        saved.delete();
        save(saved);
        // Settled after approving so the GIF is fully written before it is read.
        AppletPage.settle(mixer);
        assertArrayEquals(shownPixels(),
                    ImageIO.read(saved).getRGB(0, 0, 240, 160, null, 0, 240));
    }

    @Test
    public void saveGifRefusesAPictureOfMoreThan256Colours() throws Exception {
        BufferedImage many = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 240 * 160; i++)
            many.setRGB(i % 240, i / 240, i * 400);
        File file = new File("target/many.png");
        ImageIO.write(many, "png", file);
        // Sea, the fifth layer, now shows this picture, so the mix has far more than 256 colours.
        open(new String[] { "Image5URL", file.toURI().toString() });
        save(new File("target/many.gif"));
        final JOptionPane error = (JOptionPane)dialog(JOptionPane.class);
        assertEquals("GIF encode error", ((JDialog)error.getTopLevelAncestor()).getTitle());
        AppletPage.onEventThread(new Runnable() {
            public void run() {
                // Answering OK closes the error dialog so the worker can return to waiting.
                error.setValue(new Integer(JOptionPane.OK_OPTION));
            }
        });
        AppletPage.settle(mixer);
    }

    @Test
    public void toolbarLaysOutAgainWhenItsOrientationChanges() throws Exception {
        open(new String[0]);
        AppletPage.onEventThread(new Runnable() {
            public void run() {
                // Changing the orientation must lay both boxes out along the new axis.
                mixer.controlToolBar.setOrientation(JToolBar.VERTICAL);
            }
        });
        Box controls = (Box)mixer.controlToolBar.getComponent(0);
        assertEquals(BoxLayout.Y_AXIS, ((BoxLayout)controls.getLayout()).getAxis());
        Box boxes = (Box)mixer.iInfo[0].getCheckBox().getParent();
        assertEquals(BoxLayout.Y_AXIS, ((BoxLayout)boxes.getLayout()).getAxis());
    }

    @Test
    public void preloadAllLoadsEveryLayerAtStart() throws Exception {
        open(new String[] { "PreloadAll", "true" });
        // The first five layers have pixel sources after start; Missing is not checked.
        for (int i = 0; i < 5; i++)
            assertNotNull(mixer.iInfo[i].getLabel(), mixer.iInfo[i].getPixelSource());
        // Ship, unchecked on the page, is checked once preloaded.
        assertTrue(mixer.iInfo[2].getCheckBox().isSelected());
    }
}
