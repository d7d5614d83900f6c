// Replacement for the Acme GIF encoder, which no package registry serves: it builds the picture's
// palette itself and leaves the writing of the GIF file to javax.imageio.
package Acme.JPM.Encoders;

import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.PixelGrabber;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.imageio.ImageIO;

/**
 * Encodes a picture of at most 256 colours as a GIF; alpha is dropped.
 */
public class GifEncoder extends ImageEncoder {
    public GifEncoder(ImageProducer producer, OutputStream out) {
        super(producer, out);
    }

    /**
     * Throws IOException "exceed 256 colors" when the picture needs a larger palette.
     */
    public void encode() throws IOException {
        PixelGrabber grabber = new PixelGrabber(
                    Toolkit.getDefaultToolkit().createImage(producer), 0, 0, -1, -1, true);
        try {
            if (!grabber.grabPixels())
                throw new IOException("pixels not grabbed");
        } catch (InterruptedException e) {
            throw new IOException(e.toString());
        }
        int w = grabber.getWidth(), h = grabber.getHeight();
        int[] pixels = (int[])grabber.getPixels();
        byte[] indexes = new byte[w * h];
        byte[] r = new byte[256], g = new byte[256], b = new byte[256];
        Hashtable palette = new Hashtable();
        for (int i = 0; i < pixels.length; i++) {
            Integer rgb = new Integer(pixels[i] & 0xFFFFFF);
            Integer index = (Integer)palette.get(rgb);
            if (index == null) {
                if (palette.size() == 256)
                    throw new IOException("exceed 256 colors");
                index = new Integer(palette.size());
                palette.put(rgb, index);
                r[index.intValue()] = (byte)(rgb.intValue() >> 16);
                g[index.intValue()] = (byte)(rgb.intValue() >> 8);
                b[index.intValue()] = (byte)rgb.intValue();
            }
            indexes[i] = (byte)index.intValue();
        }
        BufferedImage image = new BufferedImage(w, h,
                    BufferedImage.TYPE_BYTE_INDEXED,
                    new IndexColorModel(8, palette.size(), r, g, b));
        image.getRaster().setDataElements(0, 0, w, h, indexes);
        ImageIO.write(image, "gif", out);
    }
}
