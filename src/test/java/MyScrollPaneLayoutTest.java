import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;

import org.junit.Test;

/**
 * The layout of the toolbar's check box pane, asked for its size before the boxes are in it.
 */
public class MyScrollPaneLayoutTest {
    /**
     * The viewport has no view yet, so it must add nothing and the preferred size is only the
     * pane's insets.
     */
    @Test
    public void aViewportWithNoViewCountsAsEmpty() {
        JScrollPane checkPane = new JScrollPane();
        MyScrollPaneLayout layout = new MyScrollPaneLayout();
        layout.syncWithScrollPane(checkPane);
        checkPane.setLayout(layout);
        Insets insets = checkPane.getInsets();
        assertEquals(new Dimension(insets.left + insets.right, insets.top + insets.bottom),
                    checkPane.getPreferredSize());
    }
}
