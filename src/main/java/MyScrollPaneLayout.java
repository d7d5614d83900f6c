import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneLayout;
import javax.swing.Scrollable;
import javax.swing.border.Border;

/**
 * Layout for a JScrollPane that sizes it from the view's preferred size and counts a scrollbar
 * only when it would really be shown; marked UIResource so a look and feel may replace it.
 */
public class MyScrollPaneLayout extends ScrollPaneLayout implements javax.swing.plaf.UIResource {

    public Dimension preferredLayoutSize(Container parent) {
        /* Sync the (now obsolete) policy fields.
         */
        JScrollPane scrollPane = (JScrollPane)parent;
	// Must run first: the scrollbar tests below read these fields, not the pane.
	vsbPolicy = scrollPane.getVerticalScrollBarPolicy();
	hsbPolicy = scrollPane.getHorizontalScrollBarPolicy();
        Insets insets = parent.getInsets();
        int prefWidth = insets.left + insets.right;
        int prefHeight = insets.top + insets.bottom;

        Dimension extentSize = null;
        Dimension viewPreferredSize = null;
        Component view = null;

        /* If there's a viewport add its preferredSize.
         */
        JViewport viewport = scrollPane.getViewport();
        if (viewport != null) {
            extentSize = viewport.getExtentSize();
            // A viewport with no view yet counts as zero size.
            view = viewport.getView();
            viewPreferredSize = view == null ? null : view.getPreferredSize();
        }
        if (viewPreferredSize != null) {
            prefWidth += viewPreferredSize.width;
            prefHeight += viewPreferredSize.height;
        }

        /* If there's a JScrollPane.viewportBorder, include its insets.
         */
        Border viewportBorder = scrollPane.getViewportBorder();
        if (viewportBorder != null) {
            Insets vpbInsets = viewportBorder.getBorderInsets(parent);
            prefWidth += vpbInsets.left + vpbInsets.right;
            prefHeight += vpbInsets.top + vpbInsets.bottom;
        }

        /* If a header exists and it's visible, factor its 
         * preferred size in. 
         */
        if ((rowHead != null) && rowHead.isVisible()) {
            Dimension rowHeadPrefSize = rowHead.getPreferredSize();
            prefWidth += rowHeadPrefSize.width;
        }
        if ((colHead != null) && colHead.isVisible()) {
            Dimension colHeadPrefSize = colHead.getPreferredSize();
            prefHeight += colHeadPrefSize.height;
        }

        /* If a scrollbar is going to appear, factor its preferred size in.
         * With the AS_NEEDED policy a scrollbar is counted only when the
         * view's preferred size exceeds the viewport extent and a
         * Scrollable view doesn't track the viewport in that direction.
         */
        if ((vsb != null) && (vsbPolicy != VERTICAL_SCROLLBAR_NEVER)) {
            if (vsbPolicy == VERTICAL_SCROLLBAR_ALWAYS) {
                prefWidth += vsb.getPreferredSize().width;
            } else if ((viewPreferredSize != null) && (extentSize != null)) {
                boolean canScroll = true;
                if (view instanceof Scrollable) {
                    canScroll = !((Scrollable)view).getScrollableTracksViewportHeight();
                }
                // Example: view preferred height 500 in a 300 high extent adds the scrollbar's
                // preferred width, unless a Scrollable view tracks the viewport height.
                if (canScroll && (viewPreferredSize.height > extentSize.height)) {
                    prefWidth += vsb.getPreferredSize().width;
                }
            }
        }
        if ((hsb != null) && (hsbPolicy != HORIZONTAL_SCROLLBAR_NEVER)) {
            if (hsbPolicy == HORIZONTAL_SCROLLBAR_ALWAYS) {
                prefHeight += hsb.getPreferredSize().height;
            } else if ((viewPreferredSize != null) && (extentSize != null)) {
                boolean canScroll = true;
                if (view instanceof Scrollable) {
                    canScroll = !((Scrollable)view).getScrollableTracksViewportWidth();
                }
                // A zero extent width means the viewport has not been laid out yet, so no
                // horizontal scrollbar is counted; the vertical test has no such guard.
                if (canScroll && (viewPreferredSize.width > extentSize.width) && (extentSize.width != 0)) {
                    prefHeight += hsb.getPreferredSize().height;
                }
            }
        }
        return new Dimension(prefWidth, prefHeight);            
    }

    public Dimension minimumLayoutSize(Container parent) {
        /* Sync the (now obsolete) policy fields.
         */
        JScrollPane scrollPane = (JScrollPane)parent;
	vsbPolicy = scrollPane.getVerticalScrollBarPolicy();
	hsbPolicy = scrollPane.getHorizontalScrollBarPolicy();
         
        Insets insets = parent.getInsets();
        int minWidth = insets.left + insets.right;
        int minHeight = insets.top + insets.bottom;

	/* If there's a viewport add its minimumSize.
         */
        
        if (viewport != null) {
            Dimension size = viewport.getMinimumSize();
            minWidth += size.width;
            minHeight += size.height;
        }

        /* If there's a JScrollPane.viewportBorder, include its insets.
         */
        Border viewportBorder = scrollPane.getViewportBorder();
        if (viewportBorder != null) {
            Insets vpbInsets = viewportBorder.getBorderInsets(parent);
            minWidth += vpbInsets.left + vpbInsets.right;
            minHeight += vpbInsets.top + vpbInsets.bottom;
        }

        /* If a header exists and it's visible, factor its 
         * minimum size in. 
         */
	if ((rowHead != null) && rowHead.isVisible()) {
	    Dimension size = rowHead.getMinimumSize();
	    minWidth += size.width;
	    // Headers and scrollbars stack along one axis and overlap on the other, so one dimension
	    // adds and the other takes the maximum.
	    minHeight = Math.max(minHeight, size.height);
	}
	if ((colHead != null) && colHead.isVisible()) {
	    Dimension size = colHead.getMinimumSize();
	    minWidth = Math.max(minWidth, size.width);
	    minHeight += size.height;
	}

        /* If a scrollbar might appear, factor its minimum size in.
         */
	if ((vsb != null)  && (vsbPolicy != VERTICAL_SCROLLBAR_NEVER)) {
	    Dimension size = vsb.getMinimumSize();
	    minWidth += size.width;
	    minHeight = Math.max(minHeight, size.height);
	}
	if ((hsb != null) && (hsbPolicy != HORIZONTAL_SCROLLBAR_NEVER)) {
	    Dimension size = hsb.getMinimumSize();
	    minWidth = Math.max(minWidth, size.width);
	    minHeight += size.height;
	}

        return new Dimension(minWidth, minHeight);
    }

}
