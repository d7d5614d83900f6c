// Replacement for the Acme image encoder base class, which no package registry serves: it holds
// only what ImMixer2 uses, a producer of pixels, an output stream and encode().
package Acme.JPM.Encoders;

import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the image of a producer to a stream in one file format.
 */
public abstract class ImageEncoder {
    protected ImageProducer producer;
    protected OutputStream out;

    public ImageEncoder(ImageProducer producer, OutputStream out) {
        this.producer = producer;
        this.out = out;
    }

    public abstract void encode() throws IOException;
}
