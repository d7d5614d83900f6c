import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

/**
 * Opens an example page in the host stand-in, with some of its parameters changed, waits for the
 * applet's worker thread and builds the pictures the applet should mix.
 */
class AppletPage {
    /**
     * Numbers each written page, so a page from an earlier open is never overwritten.
     */
    static int pages;

    /**
     * changes holds name, value pairs; a null value removes the parameter.
     */
    static AppletViewer open(String example, String[] changes) throws Exception {
        File dir = new File("target/pages");
        dir.mkdirs();
        // The page is written into target/pages, so the example files are copied beside it.
        File[] files = new File("examples").listFiles();
        for (int i = 0; i < files.length; i++)
            Files.copy(files[i].toPath(), new File(dir, files[i].getName()).toPath(),
                        StandardCopyOption.REPLACE_EXISTING);
        Properties page = new Properties();
        FileInputStream in = new FileInputStream(new File("examples", example + ".properties"));
        page.load(in);
        in.close();
        // changes must hold an even number of strings.
        for (int i = 0; i < changes.length; i += 2) {
            if (changes[i + 1] == null)
                page.remove(changes[i]);
            else
                page.setProperty(changes[i], changes[i + 1]);
        }
        File file = new File(dir, example + "-" + (++pages) + ".properties");
        FileOutputStream out = new FileOutputStream(file);
        page.store(out, null);
        out.close();
        return new AppletViewer(file);
    }

    /**
     * Waits until the worker thread has no event pending and waits in waitEvent for the next one.
     */
    static void settle(ImMixer2 mixer) throws Exception {
        // Gives up after 30 s.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            flush();
            // Idle alone is not enough: the thread must also be parked inside waitEvent, so no
            // cycle is still running.
            if (mixer.actionEventObject.getType() == ActionObject.ACTION_IDLE &&
                        mixer.LoadThread.getState() == Thread.State.WAITING &&
                        Arrays.toString(mixer.LoadThread.getStackTrace()).contains("waitEvent"))
                return;
            Thread.sleep(50);
        }
        throw new AssertionError("the worker thread is still busy");
    }

    static void onEventThread(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Waits until the event thread has run what was handed to it so far.
     */
    static void flush() throws Exception {
        // invokeAndWait of an empty task returns only after everything queued before it has run.
        onEventThread(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Hands a mouse event to a component of the applet and waits for the worker thread.
     */
    static void mouse(ImMixer2 mixer, final Component c, final int id, final int x, final int y,
                final int buttons) throws Exception {
        onEventThread(new Runnable() {
            public void run() {
                c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), buttons, x, y,
                            1, false));
            }
        });
        settle(mixer);
    }

    static BufferedImage image(String name) throws Exception {
        return ImageIO.read(new File("examples", name));
    }

    /**
     * Mixes layers as the page describes them: each layer is an image name, x and y offset and a
     * whole scale; the first layer whose pixel is not white shows, else the mount colour.
     */
    static int[] mix(int width, int height, Object[][] layers, int mount) throws Exception {
        int[] picture = new int[width * height];
        BufferedImage[] images = new BufferedImage[layers.length];
        for (int i = 0; i < layers.length; i++)
            images[i] = image((String)layers[i][0]);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // The mount colour stays where no layer covers the pixel.
                picture[x + width * y] = mount;
                for (int i = 0; i < layers.length; i++) {
                    int scale = ((Integer)layers[i][3]).intValue();
                    // Integer division makes scale picture pixels read one layer pixel, e.g. with
                    // scale 2 and offset 0, x = 7 reads layer pixel 3.
                    int lx = (x - ((Integer)layers[i][1]).intValue()) / scale;
                    int ly = (y - ((Integer)layers[i][2]).intValue()) / scale;
                    // The offset checks are needed because division truncates towards zero: with
                    // scale 2, x one left of the offset gives -1 / 2 = 0, a valid pixel.
                    if (x < ((Integer)layers[i][1]).intValue() || y < ((Integer)layers[i][2]).intValue() ||
                                lx >= images[i].getWidth() || ly >= images[i].getHeight() ||
                                images[i].getRGB(lx, ly) == 0xFFFFFFFF)
                        continue;
                    // Opaque white was skipped above as see-through, so this is the first other
                    // colour from the top.
                    picture[x + width * y] = images[i].getRGB(lx, ly);
                    break;
                }
            }
        }
        return picture;
    }

    static Object[] layer(String name, int x, int y, int scale) {
        return new Object[] { name, new Integer(x), new Integer(y), new Integer(scale) };
    }
}
