import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Observer;

/**
 * Tracks the loading of images, like a MediaTracker, and hands each image's loading progress on
 * to the observers added for it.
 */
class MediaTrackerWProgress {
    /**
     * Component that checks and prepares the images.
     */
    Component target;

    /**
     * Entries sorted by ID, kept by MediaEntry.insert.
     */
    MediaEntry head;

    /**
     * Counts the status changes that setDone reports.
     */
    int changes;

    public MediaTrackerWProgress(Component comp) {
        target = comp;
    }

    /**
     * Adds an image to be loaded at its own size under the given ID.
     */
    public void addImage(Image image, int id) {
        head = MediaEntry.insert(head,
                    new ImageMediaEntry(this, image, id, -1, -1));
    }

    /**
     * The listener is told of the image's progress under the label, each time it grows by more
     * than the threshold.
     */
    public void addProgressListener(Observer listener,
                        Image image, String label, float threshold) {
        for (MediaEntry cur = head; cur != null; cur = cur.next) {
            // Identity, not equals: only entries holding this very image object get the listener,
            // and each of them gets it.
            if (cur.getMedia() == image)
                cur.addProgressListener(listener, label, threshold);
        }
    }

    /**
     * Starts loading every entry and waits until none is loading any more. The images are checked
     * without holding this tracker's lock, as their loaders call setDone while holding their own.
     */
    public void waitForAll() throws InterruptedException {
        while (true) {
            int seen, status = 0;
            synchronized (this) {
                // The count is read before the statuses are checked, so a setDone that comes while
                // they are checked makes the wait below return at once instead of being missed.
                seen = changes;
            }
            for (MediaEntry cur = head; cur != null; cur = cur.next)
                status |= cur.getStatus(true, true);
            // The entries' flags are ORed, so a single entry still loading keeps the loop going.
            if ((status & MediaEntry.LOADING) == 0)
                return;
            synchronized (this) {
                // Loops because wait can return without a setDone.
                while (changes == seen)
                    wait();
            }
        }
    }

    /**
     * Returns the media with that ID which failed to load, or null when none did.
     */
    public Object[] getErrorsID(int id) {
        ArrayList errors = new ArrayList();
        for (MediaEntry cur = head; cur != null; cur = cur.next) {
            if (cur.getID() == id &&
                        (cur.getStatus(false, true) & MediaEntry.ERRORED) != 0)
                errors.add(cur.getMedia());
        }
        // null, not an empty array, when nothing matched.
        if (errors.size() == 0)
            return null;
        return errors.toArray();
    }

    /**
     * Called by an entry whose status changed; wakes the threads waiting for the loads.
     */
    synchronized void setDone() {
        // Counted as well as notified, so a change before waitForAll starts waiting is not lost.
        changes++;
        notifyAll();
    }
}
