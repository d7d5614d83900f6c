import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFileChooser;

/**
 * Accessory of a file chooser that shows a small preview of the selected image file.
 */
class FilePreviewer extends JComponent implements PropertyChangeListener {
    final int PREVIEW_SIZE = 90;

    ImageIcon thumbnail;

    public FilePreviewer(JFileChooser chooser) {
        // Five pixels of room on each side of the 90-pixel thumbnail, which paint centres.
        setPreferredSize(new Dimension(PREVIEW_SIZE + 10, PREVIEW_SIZE + 10));
        chooser.addPropertyChangeListener(this);
    }

    /**
     * Loads the newly selected file and scales it down to fit the preview, keeping its
     * proportions; a file that is no image shows nothing.
     */
    public void propertyChange(PropertyChangeEvent e) {
        // The chooser fires many property changes; only a new selection changes the preview.
        if (!JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.equals(e.getPropertyName()))
            return;
        File f = (File)e.getNewValue();
        // Cleared first, so a null selection, a directory or a file that is no image leaves an
        // empty preview, not the previous picture.
        thumbnail = null;
        if (f != null && f.isFile()) {
            ImageIcon icon = new ImageIcon(f.getPath());
            int w = icon.getIconWidth(), h = icon.getIconHeight();
            // Only images over 90 on either side are scaled, the longer side going to 90, e.g. 300
            // x 150 becomes 90 x 45; smaller ones show as they are.
            if (w > 0 && h > 0) {
                // -1 keeps the proportions on the shorter side
                if (w > PREVIEW_SIZE || h > PREVIEW_SIZE)
                    icon = new ImageIcon(icon.getImage().getScaledInstance(
                                w > h ? PREVIEW_SIZE : -1, w > h ? -1 : PREVIEW_SIZE,
                                Image.SCALE_DEFAULT));
                thumbnail = icon;
            }
        }
        // Also repaints when the thumbnail was cleared.
        repaint();
    }

    public void paint(Graphics g) {
        if (thumbnail != null)
            thumbnail.paintIcon(this, g,
                        (getWidth() - thumbnail.getIconWidth()) / 2,
                        (getHeight() - thumbnail.getIconHeight()) / 2);
    }
}
