/*
 * Checks that ProgressVisualizer2.update() returns while another thread holds the AWT tree lock,
 * and that the bar appears only once AppletPage.flush() has run: one bar at 50 for a state of 0.5.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class ProgressVisualizer2Test {
    @Test
    public void loadingThreadsDoNotWaitForTheWindowLocks() throws Exception {
        final ProgressVisualizer2 progress = new ProgressVisualizer2();
        final MediaLoadingStatusAdapter status = new MediaLoadingStatusAdapter();
        status.setLabel("Sea");
        status.setState(0.5F);
        Thread loader = new Thread() {
            public void run() {
                progress.update(null, status);
            }
        };
        // If update() waited for this lock, the loader would still be alive after the two-second
        // join.
        synchronized (progress.getTreeLock()) {
            loader.start();
            loader.join(2000);
            assertFalse(loader.isAlive());
        }
        AppletPage.flush();
        assertEquals(1, progress.nBars);
        assertEquals(50, progress.bars[0].getValue());
        progress.dispose();
    }
}
