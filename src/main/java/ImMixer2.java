/*
 * Mixes several layered images into one picture inside an applet. Applet parameters describe the
 * layers and buttons, check boxes in a toolbar switch layers on and off, and a worker thread
 * loads, scales and grabs each layer's pixels, then composes them top-down into pixelMap, which
 * MapPicture shows. UI handlers never do the heavy work themselves: they write a request type into
 * the shared actionEventObject under its lock and call notifyEvent, and run() copies and clears
 * that request, dispatches update, post or save, then waits again. layerMap records which layer
 * owns each pixel, so the mouse handlers can highlight, drag, follow a link or open a menu for the
 * layer under the cursor. init must run before start, which launches the worker.
 */
import Acme.JPM.Encoders.GifEncoder;
import Acme.JPM.Encoders.ImageEncoder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.Observable;
import java.util.StringTokenizer;
import java.util.zip.GZIPOutputStream;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneLayout;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * The applet itself is the worker Runnable and the mouse and action listener for the picture and
 * the Update button, so all handlers share its fields with the worker thread.
 */
public class ImMixer2 extends JApplet implements Runnable,
                                                 MouseMotionListener,
                                                 MouseListener,
                                                 ActionListener {
    /**
     * Shown as the picture's tooltip, printed by init and used in the default status string.
     */
    final static String ImMixer_version = "v2.010610a";

    /**
     * Classpath folder prefix that createImageIcon puts before every icon name.
     */
    final static String RESOURCES_PATH = "/images/";

    /**
     * ARGB value with a full alpha byte and no colour; ORing a parsed hex RGB with it makes the
     * result opaque, so "FF00FF" becomes 0xFFFF00FF.
     */
    final int BLACK = 0xFF000000;
    /**
     * Only initial list capacities in init; the lists grow past these if there are more
     * parameters.
     */
    final int PRESUMED_MAX_IMAGES = 20;
    final int PRESUMED_MAX_BUTTONS = 5;

    /**
     * Check box background for a layer whose URL could not be built; the colour fields below are
     * defaults that parseParameters may replace.
     */
    int LAYER_BROKEN = 0x880000;
    /**
     * Global transparent colour key, used by layers that have no transparent parameter of their
     * own; replaced when TransparentColor parses.
     */
    int TRANSPARENT = 0;
    /**
     * Check box background for the layer under the mouse; init copies it into cbSelectColor.
     */
    int LAYER_HIGHLIGHT = 0x8899AA;
    /**
     * Foreground of a layer's check box once its pixels were grabbed.
     */
    int LABEL_OK = 0x00FF00;
    /**
     * Foreground of a layer's check box after a load or grab error.
     */
    int LABEL_ERROR = 0xFF0000;
    /**
     * Fill for pixels that no layer covers; parseParameters assigns it on every path, to
     * MountColor or to TRANSPARENT.
     */
    int LAYER_BACKGROUND = BLACK;

    /**
     * Text shown in the browser status line after every worker cycle.
     */
    String statusString;
    Color background;
    /**
     * Zero means the canvas size is not known yet; it is then taken from the first loaded layer,
     * and pixelMap and layerMap always hold wd*hi entries.
     */
    int wd, hi; // image width and height

    /**
     * Control buttons in toolbar order: Update first, then the ButtonN buttons, the Post button
     * and, when writing is allowed, Save GIF.
     */
    JButton[] buttons;
    /**
     * Stacking order: index 0 is the topmost layer, because imgprepare takes the first opaque
     * pixel from index 0 down. reorderLayers replaces the whole array instead of shuffling it in
     * place.
     */
    LayerInfo[] iInfo;
    /**
     * BorderLayout constraint name for the toolbar: North, South, West or East.
     */
    String selPosition;
    /**
     * Set by parseParameters: false only when PreloadAll is "true".
     */
    boolean loadOnDemand; // if false must wait until all images are loaded
                          // if true all not loaded images can be loaded on demand

    DefaultMetalTheme theme;
    /**
     * Class name of the look and feel applied at the end of init; the LookAndFeel parameter may
     * change it.
     */
    String LnF = "javax.swing.plaf.metal.MetalLookAndFeel";

    /**
     * Kept in step by mouseMoved and mouseExited; while it is 0 or more, that layer's check box
     * shows the highlight colour.
     */
    int cb_selected = -1; // layer located under cursor

    // document base of the applet
    URL docbase;

    /**
     * The listeners below are built once in init and shared by every button or menu item they
     * serve.
     */
    GotoURLAction gotoURLAction;
    GotoNPostURLAction gotoNPostURLAction;
    SaveGifAction saveGifAction;
    MenuListener MenuCommandListener;
    CheckBoxClickListener cbMenuInvoke;

    /**
     * Holds the layer check boxes and the buttons; layoutControls rebuilds its contents whenever
     * the order or orientation changes.
     */
    JToolBar controlToolBar;
    Container appletPane;
    JScrollPane mapsPane;
    MapPicture map;
    /**
     * Created in init and started by start; it runs run() for the life of the applet.
     */
    Thread LoadThread;

    /**
     * Wraps pixelMap so the map component can show the composed picture; rebuilt whenever
     * knowImageSize allocates new arrays.
     */
    MemoryImageSource finalImageSource;

    /**
     * Mouse position where the current drag started, in picture coordinates.
     */
    Point pressedAt;

    // Previous rectangle location in the pressing handler
    Point prevRect;

    /**
     * Index into iInfo of the layer being dragged, or -1 when no drag is in progress.
     */
    int selectedImage; // Selected image for move while pressing handler called

    // Cursor for unlocked images
    Cursor unlockedCursor;

    /**
     * Cursor over locked layers without a link and outside any layer.
     */
    Cursor defaultCursor;
    /**
     * Cursor shown while a layer is being dragged.
     */
    Cursor moveCursor;

    // this cursor marks links on locked layers
    Cursor linkCursor;

    // this cursor marks links on unlocked layers
    Cursor linkNUnlockCursor;

    // Type of user-initiated action -- event object
    ActionObject actionEventObject;

    /**
     * Entries are ARGB ints in row-major order, wd per row.
     */
    int[] pixelMap; // Final picture to be mounted
    /**
     * Holds -1 where no layer shows, otherwise that layer's index in iInfo cast to a byte.
     */
    byte[] layerMap; // Index of topmost layer on every pixel
    /**
     * Built in init from LAYER_HIGHLIGHT after the parameters are read.
     */
    Color cbSelectColor;
    /**
     * Background of the first layer check box, read after the look and feel is set; used to undo
     * the highlight.
     */
    Color sysBgColor;

    /**
     * Reads parameters and builds the UI, but creates the worker thread without starting it. It
     * reads iInfo[0], so it needs at least one layer from the parameters.
     */
    public void init() {
        // Reset here and then set again by parseParameters from PreloadAll.
        loadOnDemand = false;
        selectedImage = -1;
        docbase = getDocumentBase();
        theme = new DefaultMetalTheme();
        map = new MapPicture();
        map.setToolTipText(ImMixer_version);
        // Starts as ACTION_UPDATE, so the worker's first cycle loads the checked layers and mixes
        // them without waiting for a user event.
        actionEventObject = new ActionObject(ActionObject.ACTION_UPDATE);
        gotoURLAction = new GotoURLAction();
        gotoNPostURLAction = new GotoNPostURLAction();
        saveGifAction = new SaveGifAction();
        MenuCommandListener = new MenuListener();
        cbMenuInvoke = new CheckBoxClickListener(this);
        pressedAt = new Point();
        prevRect = new Point();
        // Custom cursors for unlocked layers, linked locked layers and linked unlocked layers,
        // built from their cursor data objects.
        unlockedCursor = CustomCursorCreator.makeCursor(new MoveCursorData());
        linkCursor = CustomCursorCreator.makeCursor(new LinkCursorData());
        linkNUnlockCursor =
                    CustomCursorCreator.makeCursor(new LinkMoveCursorData());
        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

        moveCursor = new Cursor(Cursor.MOVE_CURSOR);

        appletPane = getMixerPanel();
        appletPane.setLayout(new BorderLayout());
        controlToolBar = new JToolBar();

        // Rebuilds the controls when the toolbar is dragged to a new orientation or put back into
        // a container.
        ToolBarPropertyChangeListener listener =
                    new ToolBarPropertyChangeListener();

        controlToolBar.addPropertyChangeListener("orientation", listener);
        controlToolBar.addPropertyChangeListener("ancestor", listener);
        mapsPane = new JScrollPane();
        // Scroll the picture 10 pixels per arrow click.
        mapsPane.getVerticalScrollBar().setUnitIncrement(10);
        mapsPane.getHorizontalScrollBar().setUnitIncrement(10);
        System.out.println("Applet ImMixer2 version: " + ImMixer_version);
        System.out.println("Applet loaded from " + docbase);
        System.out.println("Applet code base " + getCodeBase());

        // create arrays for store images information and parametes
        ArrayList imageList =
                    new ArrayList(PRESUMED_MAX_IMAGES);
        ArrayList buttonList =
                    new ArrayList(PRESUMED_MAX_BUTTONS);

        // Added first, so Update always leads the button list; its listener is this applet's
        // actionPerformed, which posts ACTION_UPDATE.
        GotoURLButton2 updateButton =
                    new GotoURLButton2("Update", createImageIcon("update.gif")
        );

        updateButton.addActionListener(this);
        buttonList.add(updateButton);
        // Appends the ButtonN and Post buttons to buttonList and one LayerInfo per ImageN to
        // imageList.
        parseParameters(imageList, buttonList);
        try {
            // Checking if we can write to hard disk
            // We are need SecurityManager object to call its checkWrite() method. We'll pass this code at try-catch block to
            // avoid possible unnecessary debugging messages in applet viewer or browser
            System.getSecurityManager().checkWrite("a-a-a");
            JButton saveButton =
                        new JButton("Save GIF", createImageIcon("save.gif"));

            saveButton.addActionListener(saveGifAction);
            buttonList.add(saveButton);
        } catch (SecurityException se) {
            System.out.println(
                        "This applet does not allowed to save files localy");
        }
        // Copies the layers in parameter order, so Image1 starts as the top layer, and gives each
        // check box the right-click menu listener.
        iInfo = new LayerInfo[imageList.size()];
        for (int i = 0; i < iInfo.length; i++) {
            iInfo[i] = (LayerInfo)imageList.get(i);
            iInfo[i].getCheckBox().addMouseListener(cbMenuInvoke);
        }
        buttons = new JButton[buttonList.size()];
        for (int i = 0; i < buttons.length; i++)
            buttons[i] = (JButton)buttonList.get(i);
        System.out.println("Found " + iInfo.length + " images");
        System.out.println("Found " + buttons.length + " buttons");
        // Layers marked for preload start checked; a layer without a URL is unchecked, disabled
        // and coloured LAYER_BROKEN.
        for (int i = 0; i < iInfo.length; i++) {
            if (iInfo[i].getOnLoadState())
                iInfo[i].getCheckBox().setSelected(true);
            if (iInfo[i].getURL() == null) {
                iInfo[i].getCheckBox().setSelected(false);
                iInfo[i].getCheckBox().setEnabled(false);
                iInfo[i].getCheckBox().setBackground(new Color(LAYER_BROKEN));
            }
        }

        // Side positions get a vertical toolbar and North or South a horizontal one, and the
        // controls are laid out to match.
        if (selPosition.compareTo("West") == 0 ||
                    selPosition.compareTo("East") == 0) {
            controlToolBar.setOrientation(JToolBar.VERTICAL);
            layoutControls(controlToolBar, JToolBar.VERTICAL, iInfo, buttons);
        } else {
            controlToolBar.setOrientation(JToolBar.HORIZONTAL);
            layoutControls(controlToolBar, JToolBar.HORIZONTAL, iInfo,
                        buttons);
        }

        mapsPane.getViewport().add(map);
        // selPosition is the BorderLayout region name, so the toolbar sits on that edge and the
        // picture takes the centre.
        appletPane.add(selPosition, controlToolBar);
        appletPane.add("Center", mapsPane);
        appletPane.validate();

        // The theme is installed before the Metal look and feel is set so that Metal picks it up;
        // updateComponentTreeUI then restyles components already built.
        MetalLookAndFeel.setCurrentTheme(theme);
        try {
            UIManager.setLookAndFeel(LnF);
            SwingUtilities.updateComponentTreeUI(this);
        } catch (Exception e) {
            System.out.println("Failed loading L&F");
            System.out.println(e);
        }
        // Read after the look and feel update, so the colour used to undo a highlight matches the
        // current style.
        sysBgColor = iInfo[0].getCheckBox().getBackground();
        cbSelectColor = new Color(LAYER_HIGHLIGHT);
        map.addMouseMotionListener(this);
        map.addMouseListener(this);
        LoadThread = new Thread(this);
    }

    /**
     * Rebuilds the toolbar: everything is removed, the check boxes go in iInfo order into a
     * scrolling box, and the buttons follow. Callers are init, reorderLayers and the toolbar
     * listener, so the check box order always follows the current stacking order.
     */
    void layoutControls(Container parent, int orientation,
                        LayerInfo[] infoArray, JButton[] buttonArray) {
        Container controlPane = new Box(orientation);
        parent.removeAll();

        JScrollPane checkPane = new JScrollPane();

        // syncWithScrollPane is called before the layout is installed so that it takes up
        // checkPane's existing viewport and scroll bars.
        ScrollPaneLayout scrollPaneLayout = new MyScrollPaneLayout();

        scrollPaneLayout.syncWithScrollPane(checkPane);
        checkPane.setLayout(scrollPaneLayout);

        Container cb_parent_ptr = new Box(orientation);
        for (int i = 0; i < infoArray.length; i++)
            cb_parent_ptr.add(infoArray[i].getCheckBox());
        checkPane.getViewport().add(cb_parent_ptr);
        controlPane.add(checkPane);
        for (int i = 0; i < buttonArray.length; i++) {
            controlPane.add(buttonArray[i]);
        }
        parent.add(controlPane);
    }

    /**
     * Reads every applet parameter. A bad number sets a size to zero, keeps a colour's default, or
     * sets MountColor to TRANSPARENT. Buttons are read as Button1, Button2 and so on until the
     * first missing URL parameter; images stop at the first missing or unbuildable URL.
     */
    private void parseParameters(Collection imageList, Collection buttonList) {
        boolean unlockedAll = false;
        statusString = getParameter("StatusString");
        if (statusString == null)
            statusString = "Applet ImMixer2 " + ImMixer_version;
        String imParam = getParameter("ImWidth");
        if (imParam == null)
            wd = 0;
        else
            try {
                wd = Integer.parseInt(imParam);
            } catch (NumberFormatException no) {
                System.out.println("ImWidth parameter: " + imParam
                            + " must be a number");
                wd = 0;
            }
        imParam = getParameter("ImHeight");
        if (imParam == null)
            hi = 0;
        else
            try {
                hi = Integer.parseInt(imParam);
            } catch (NumberFormatException no) {
                System.out.println("ImHeight parameter: " + imParam
                            + " must be a number");
                hi = 0;
            }
        // With both sizes given the pixel arrays are allocated now; otherwise loadimages sizes
        // them from the first layer it loads.
        if (wd != 0 && hi != 0)
            knowImageSize(wd, hi);
        imParam = getParameter("TransparentColor");
        if (imParam != null)
            try {
                // Hex RGB made opaque, e.g. "00FF00" becomes 0xFF00FF00; an unparsable value keeps
                // the previous key.
                TRANSPARENT = (Integer.parseInt(imParam, 16) | BLACK);
            } catch (NumberFormatException no) {
            }

        imParam = getParameter("UnlockedAll");
        if (imParam != null && imParam.equalsIgnoreCase("true"))
            unlockedAll = true;
        imParam = getParameter("HighlightColor");
        if (imParam != null)
            try {
                LAYER_HIGHLIGHT = (Integer.parseInt(imParam, 16) | BLACK);
            } catch (NumberFormatException no) {
            }

        imParam = getParameter("OKColor");
        if (imParam != null)
            try {
                LABEL_OK = (Integer.parseInt(imParam, 16) | BLACK);
            } catch (NumberFormatException no) {
            }

        imParam = getParameter("MountColor");
        if (imParam != null)
            try {
                LAYER_BACKGROUND = (Integer.parseInt(imParam, 16) | BLACK);
            } catch (NumberFormatException no) {
                LAYER_BACKGROUND = TRANSPARENT;
            }
        else

            // Default
            LAYER_BACKGROUND = TRANSPARENT;
        imParam = getParameter("ErrorColor");
        if (imParam != null)
            try {
                LABEL_ERROR = (Integer.parseInt(imParam, 16) | BLACK);
            } catch (NumberFormatException no) {
            }
        // An unknown name leaves LnF at Metal.
        imParam = getParameter("LookAndFeel");
        if (imParam != null) {
            if (imParam.equals("Java"))
                LnF = "javax.swing.plaf.metal.MetalLookAndFeel";
            else if (imParam.equals("Motif"))
                LnF = "com.sun.java.swing.plaf.motif.MotifLookAndFeel";
            else if (imParam.equals("Mac"))
                LnF = "com.sun.java.swing.plaf.mac.MacLookAndFeel";
            else if (imParam.equals("Windows"))
                LnF = "com.sun.java.swing.plaf.windows.WindowsLookAndFeel";
        }
        imParam = getParameter("ColorTheme");
        if (imParam != null) {
            // ColorTheme is built from the raw parameter text.
            theme = new ColorTheme(imParam);
        }
        imParam = getParameter("SelectorPosition");
        if (imParam == null)
            selPosition = "North";
        else if (imParam.equalsIgnoreCase("South"))
            selPosition = "South";
        else if (imParam.equalsIgnoreCase("West"))
            selPosition = "West";
        else if (imParam.equalsIgnoreCase("East"))
            selPosition = "East";
        else
            selPosition = "North";
        // PreloadAll "true" makes run() load every layer at start and makes layers default to
        // checked.
        String preLoad = getParameter("PreloadAll");
        if (preLoad != null && preLoad.equalsIgnoreCase("true"))
            loadOnDemand = false;
        else
            loadOnDemand = true;
        String parString = "Button";
        int buttonCounter = 0;
        String buttonName;
        while (true) {
            // Parameter names are one-based: Button1URL, then Button1label and Button1icon.
            buttonName = parString + Integer.toString(buttonCounter + 1);
            imParam = getParameter(buttonName + "URL");
            if (imParam == null)
                break;
            GotoURLButton2 button = new GotoURLButton2();
            button.addActionListener(gotoURLAction);
            button.setURL(makeDocURL(imParam));
            if (button.getURL() == null) {
                System.out.println("Invalid URL for " + buttonCounter
                            + " button: " + imParam);
                button.setEnabled(false);
            }
            imParam = getParameter(buttonName + "label");
            // Without a label the button shows its parameter base name, e.g. "Button2".
            if (imParam == null)
                imParam = buttonName;
            button.setText(imParam);
            imParam = getParameter(buttonName + "icon");
            if (imParam != null)
                button.setIcon(new ImageIcon(makeDocURL(imParam)));
            buttonList.add(button);
            buttonCounter++;
        }

        // PostURL adds a Post button whose click hands the composed picture to the worker for
        // upload.
        imParam = getParameter("PostURL");
        if (imParam != null) {
            GotoURLButton2 button =
                        new GotoURLButton2("Post", createImageIcon("post.gif"));

            button.addActionListener(gotoNPostURLAction);
            button.setURL(makeDocURL(imParam));
            if (button.getURL() == null) {
                System.out.println("Invalid URL for Post button: " + imParam);
                button.setEnabled(false);
            }
            buttonList.add(button);
        }
        parString = "Image";
        int imageCounter = 0;
        String imName;
        while (true) {
            // Per-image parameters follow the same pattern: Image1URL, Image1linkURL, Image1offset
            // and so on.
            imName = parString + Integer.toString(imageCounter + 1);

            imParam = getParameter(imName + "URL");
            if (imParam == null)
                break;
            LayerInfo iInf = new LayerInfo();
            // One-based ID, sent back in request strings by generateRequestParameters whatever the
            // current order.
            iInf.setID(imageCounter + 1);
            iInf.setURL(makeDocURL(imParam));
            if (iInf.getURL() != null) {
                imParam = getParameter(imName + "linkURL");
                if (imParam != null) { // creatig URL for imageX
                    iInf.setLinkURL(makeDocURL(imParam));
                    if (iInf.getLinkURL() == null)
                        System.out.println("Invalid link URL for " +
                                    imageCounter + " image: " + imParam);
                }
                imParam = getParameter(imName + "unlocked");
                if (imParam !=
                            null) { // read imageX unlock state at document
                    if (imParam.equalsIgnoreCase("true"))
                        iInf.setLocked(false);
                    else // locked otherwise
                        iInf.setLocked(true);
                } else { // using default global value
                    // A per-image unlocked parameter overrides UnlockedAll; otherwise the layer is
                    // locked unless UnlockedAll is "true".
                    iInf.setLocked(!unlockedAll);
                }
                imParam = getParameter(imName + "preload");
                if (imParam != null) { // reading imageX preloading state at document
                    if (imParam.equalsIgnoreCase("true"))
                        iInf.setOnLoadState(true);
                    else
                        iInf.setOnLoadState(false);
                } else { // set default value
                    // A per-image preload parameter overrides the global PreloadAll choice.
                    iInf.setOnLoadState(!loadOnDemand);
                }
                imParam = getParameter(imName + "offset");
                if (imParam == null) { // no named parameter - default offset
                    iInf.setInitialOffset(new Point(0, 0));
                } else { // parsing offset into x and y coordinate
                    // Offset is "x,y": "10,-5" gives (10,-5), "10" runs out of tokens and gives
                    // (10,0), and "a,5" fails to parse and gives (0,0). x_new is set first because
                    // the NoSuchElementException branch reads it.
                    int x_new, y_new;
                    x_new = 0;

                    StringTokenizer tkx =
                                new StringTokenizer(imParam, ",");
                    try {
                        imParam = tkx.nextToken();
                        if (imParam == null)
                            throw new NumberFormatException();
                        x_new = Integer.parseInt(imParam);
                        imParam = tkx.nextToken();
                        if (imParam == null)
                            throw new NumberFormatException();
                        y_new = Integer.parseInt(imParam);
                        iInf.setInitialOffset(new Point(x_new, y_new));
                    } catch (NumberFormatException nOffE) {
                        // invalid number - set x and y coordinates to zeroes
                        iInf.setInitialOffset(new Point(0, 0));
                    } catch (NoSuchElementException eoo) {
                        // second parameter is missing - set y coordinate to zero
                        iInf.setInitialOffset(new Point(x_new, 0));
                    }
                }
                imParam = getParameter(imName + "scale");
                if (imParam == null) { // no named parameter - default scale
                    iInf.setRatio(1.);
                } else { // parsing scale into x and y ratio
                    // Scale is "x,y" or one number: "0.5,2" sets separate ratios, "0.5" runs out
                    // of tokens and uses 0.5 for both, and an unparsable value gives 1.
                    double x_new, y_new;
                    x_new = 1.;

                    StringTokenizer tkx =
                                new StringTokenizer(imParam, ",");
                    try {
                        imParam = tkx.nextToken();
                        if (imParam == null)
                            throw new NumberFormatException();
                        x_new = Double.parseDouble(imParam);
                        imParam = tkx.nextToken();
                        if (imParam == null)
                            iInf.setRatio(x_new);
                        else {
                            y_new = Double.parseDouble(imParam);
                            iInf.setRatio(x_new, y_new);
                        }
                    } catch (NumberFormatException nOffE) {
                        // invalid number - default scale
                        iInf.setRatio(1.);
                    } catch (NoSuchElementException eoo) {
                        // second parameter is missing - use the first one
                        iInf.setRatio(x_new);
                    }
                }
                imParam = getParameter(imName + "transparent");
                if (imParam == null) {
                    iInf.setTransparent(TRANSPARENT);
                } else {
                    try {
                        // Per-image transparent key in hex, made opaque like the global one; a bad
                        // value falls back to TRANSPARENT.
                        iInf.setTransparent(Integer.parseInt(imParam, 16) |
                                    BLACK);
                    } catch (NumberFormatException no) {
                        iInf.setTransparent(TRANSPARENT);
                    }
                }
                imParam = getParameter(imName + "label");
                if (imParam == null) { // Label not set - using name
                    // Without a label the check box shows the base name, e.g. "Image3".
                    imParam = imName;
                } // Label set - using the parameter
                iInf.setLabel(imParam);

                // By default tooltip will contain same value as label
                imParam = getParameter(imName + "tooltip");
                if (imParam == null) { // Tooltip not set - using label
                    imParam = iInf.getLabel();
                } // Tooltip set - using the parameter
                iInf.setTooltip(imParam);
                imageList.add(iInf);
                imageCounter++;
            } else {
                System.out.println("Invalid URL for " + imageCounter +
                            " image: " + imParam);
                break;
            } // error creating URL for imageX
        } // getting URLs cycle
    }

    /**
     * Repeated start calls while the worker is alive do nothing.
     */
    public void start() { // start thread waiting for interface events
        if (!LoadThread.isAlive()) {
            LoadThread.start();
        }
    }

    /**
     * The worker thread blocks here until a UI handler calls notifyEvent(), unless an event was
     * posted while the last cycle worked. An interrupt simply returns and the loop runs again.
     */
    synchronized void waitEvent() {
        try {
            // The check and the wait both run under this applet's monitor, which notifyEvent also
            // needs, so a notify cannot slip in between them and be missed.
            if (actionEventObject.getType() == ActionObject.ACTION_IDLE)
                wait();
        } catch (InterruptedException ie) {
        }
    }

    /**
     * Callers set the request type while holding actionEventObject and then call this to wake the
     * worker.
     */
    synchronized void notifyEvent() {
        notify();
    }

    // Main user interface "dispatcher". Do what user orders by events
    public void run() {
        // When preloading, every layer with a URL is loaded once up front, checked or not.
        if (!loadOnDemand)
            loadimages(true);
        while (true) {
            System.out.println("Doing cycle.");

            // Copying event into local system object
            int actionType;
            Object actionObject;

            // The copy and the reset to idle happen as one locked step, so a request posted while
            // this cycle works stays for the next cycle instead of being lost.
            synchronized (actionEventObject) {
                actionType = actionEventObject.getType();
                actionObject = actionEventObject.getObject();

                // Clearing action object after copying
                actionEventObject.setType(ActionObject.ACTION_IDLE);
                actionEventObject.setObject(null);
            }

            switch (actionType) {
            case ActionObject.ACTION_POST:
                // Post and save do nothing until pixelMap exists, that is until the canvas size is
                // known.
                if (pixelMap != null) {
                    postImage((URL)actionObject);
                }
                break;
            case ActionObject.ACTION_UPDATE:
                // The map state is switched around the reload and mix and the picture is repainted
                // at the end.
                map.setState(MapPicture.STATE_PREP);
                loadimages();
                imgprepare();
                map.setState(MapPicture.STATE_READY);
                map.repaint();
                break;
            case ActionObject.ACTION_SAVE:
                if (pixelMap != null) { // if pixelMap==null do nothing
                    saveImageAsGif();
                }
                break;
            default: // no action
                break;
            }

            // reset user interface to default state
            showStatus(statusString);
            waitEvent();
        }
    }

    /**
     * Loads only layers that are checked and not loaded yet.
     */
    public void loadimages() {
        loadimages(false);
    }

    /**
     * The first pass queues images in the tracker; after waitForAll the second pass scales each
     * image, fixes the canvas size if still unknown, and grabs its pixels into a PixelSource. A
     * layer with a PixelSource counts as loaded and is skipped later unless forceAll is set.
     */
    public void loadimages(boolean forceAll) {
        LayerInfo[] iInfo = this.iInfo; // a reorder while this works makes a new array
        int size = iInfo.length;
        Image[] loadedImages = new Image[size];
        try {
            MediaTrackerWProgress tracker = new MediaTrackerWProgress(this);
            ProgressVisualizer2 loadProgress = new ProgressVisualizer2();
            int loadingCount = 0;
            // Queued when forced, or when checked and without pixels; a null URL is never queued.
            for (int i = 0; i < size; i++) { // forceAll==true means force loading all images
                // Skip already loaded
                if ((forceAll ||
                            (iInfo[i].getPixelSource() == null &&
                            iInfo[i].getCheckBox().isSelected()))
                            && // no URL - no loading
                            iInfo[i].getURL() != null) {
                    if ((loadedImages[i] = getImage(iInfo[i].getURL())) ==
                                null) {
                        setImageError(iInfo[i]);
                    } else {
                        // The tracker ID is the layer index, so getErrorsID(i) below maps errors
                        // back to the right layer.
                        tracker.addImage(loadedImages[i], i);
                        // Each image reports into the one shared progress window under its layer
                        // label.
                        tracker.addProgressListener(loadProgress,
                                    loadedImages[i], iInfo[i].getLabel(),
                                    0.05F);
                        loadingCount++;
                    }
                }
            } // no loading will be initiated
            // When nothing was queued no progress window is shown.
            if (loadingCount == 0) {
                return;
            }
            loadProgress.pack();
            // The progress window is placed over the picture's top-left corner.
            loadProgress.setLocation(map.getLocationOnScreen());
            loadProgress.setVisible(true);
            tracker.waitForAll();
            loadProgress.setVisible(false);
            System.out.println("Images loading done...");
            int newWidth, newHeight;
            for (int i = 0; i < size; i++) { // nothing to do on images not loaded
                if (loadedImages[i] == null) {
                    continue;
                }
                // tracker.getErrorsID() returns array of erroneus IDs or null if no errors
                if (tracker.getErrorsID(i) != null) {
                    // handle media error
                    System.out.println("Image loading error: " +
                                iInfo[i].getLabel());
                    setImageError(iInfo[i]);
                } else {
                    // image loaded
                    newWidth = loadedImages[i].getWidth(this);
                    newHeight = loadedImages[i].getHeight(this);
                    if (iInfo[i].getRatio().getX() != 1. ||
                                iInfo[i].getRatio().getY() != 1.) {
                        // e.g. a 200x100 image at ratio 0.5 becomes 100x50, scaled with area
                        // averaging.
                        newWidth = (int)(newWidth *
                                    iInfo[i].getRatio().getX());
                        newHeight = (int)(newHeight *
                                    iInfo[i].getRatio().getY());
                        loadedImages[i] =
                                    loadedImages[i].getScaledInstance(newWidth,
                                    newHeight, Image.SCALE_AREA_AVERAGING);
                    }

                    // Calculate right and bottom edge of the image with new size
                    newWidth += iInfo[i].getOffset().x;
                    newHeight += iInfo[i].getOffset().y;

                    // if width or height of the picture not set yet set this parameter to the one of the first loaded picture
                    if (wd == 0 || hi == 0) {
                        if (wd == 0)
                            wd = newWidth;
                        if (hi == 0)
                            hi = newHeight;
                        knowImageSize(wd, hi);
                    }

                    // Width and height -1 grab the whole image, and true asks for pixels as
                    // default-model ARGB ints.
                    PixelGrabber grabber =
                                new PixelGrabber(loadedImages[i], 0, 0, -1, -1,
                                true);

                    // grab pixels
                    // grabber.grabPixels returns true when it is ready or false if time out has reached
                    if (!grabber.grabPixels(5000)) {
                        // inform about image grabbing error
                        setImageError(iInfo[i]);
                        System.out.println("Image grabbing error: " +
                                    iInfo[i].getLabel());

                    } else {
                        // unset error state of the check box
                        iInfo[i].getCheckBox().
                                    setForeground(new Color(LABEL_OK));
                        iInfo[i].getCheckBox().
                                    setText(iInfo[i].getCheckBox().getText());
                        // The PixelSource gets the layer offset and the canvas size so that it can
                        // give one pixel per canvas position in row-major order.
                        iInfo[i].setPixelSource(new PixelSource(grabber,
                                    iInfo[i].getOffset().x,
                                    iInfo[i].getOffset().y, wd, hi,
                                    iInfo[i].getTransparent()));
                    }
                }
            }
        } // this will catch exception while tracker.waitForAll()

        catch (InterruptedException e) { // and inform about it
            System.out.println("INTR" + e);
        }
    }

    /**
     * For each canvas pixel in row-major order the layers are walked from index 0 down, and the
     * first mountable layer whose pixel is not its transparent key wins. Each mountable source's
     * next() is called once per pixel so all sources stay in step. E.g. with layers 0 and 1
     * mounted and layer 0 transparent at pixel k, pixelMap[k] takes layer 1's pixel and
     * layerMap[k] = 1; if both are transparent, k gets LAYER_BACKGROUND and -1.
     */
    void imgprepare() {
        int i, p, pxl_index, acc;
        LayerInfo[] iInfo = this.iInfo; // a reorder while this works makes a new array
        int size = iInfo.length;
        boolean[] mountable = new boolean[size];
        for (i = 0; i < size; i++) { // calculating mountable array
            // only selected and loaded layers are mounted
            mountable[i] =
                        iInfo[i].getCheckBox().isSelected() &&
                        iInfo[i].getPixelSource() != null;
            if (iInfo[i].getPixelSource() != null) {
                // Every loaded source is rewound, mounted or not, so each mix starts at the first
                // pixel.
                iInfo[i].getPixelSource().reset();
            }
        } // finish filling
        // main sycle: find layer matching pixel by cascade
        int pixelNumber = hi * wd;
        for (pxl_index = 0; pxl_index < pixelNumber; pxl_index++) {
            acc = 0; // set once a layer has supplied this pixel
            pixelMap[pxl_index] = LAYER_BACKGROUND;
            layerMap[pxl_index] = -1;
            for (int j = 0; j < size; j++) {
                    if (mountable[j]) {
                        if (acc == 0) {
                            p = iInfo[j].getPixelSource().next();
                            if (p != iInfo[j].getTransparent()) {
                                pixelMap[pxl_index] = p;
                                acc = 1;
                                layerMap[pxl_index] = (byte)j;
                            }
                        } else {
                            // advance the lower layers too, to keep all pixel sources in step
                            iInfo[j].getPixelSource().next();
                        }
                    }
                }
            }
        System.out.println("Images mixing done...");
    }

    // now iInfo contains new order of layers. apply it to visual presentation of the control pane
    // and notify main thread
    void reorderLayers(int from, int to) {
        // An out-of-range source index is ignored, and the target is clamped, so "up" on the top
        // layer gives to = 0 and leaves the order as it was while still relaying out and remixing.
        if (from < 0 || from >= iInfo.length) {
            return;
        }
        if (to < 0) { to = 0; }
        if (to >= iInfo.length) { to = iInfo.length-1; }

        // the worker may be loading or mixing the old array, so the new order goes in a copy
        LayerInfo[] iInfo = this.iInfo.clone();
        // moving master LayerInfo element
        LayerInfo tmp = iInfo[from];
        // e.g. from = 3, to = 1: entries 1 and 2 shift to 2 and 3 and the old entry 3 lands at 1.
        if (from < to) {
            // top to bottom
            for (int i = from; i<to; i++) {
                iInfo[i] = iInfo[i+1];
            }
        } else {
            // move from bottom to top
            for (int i = from; i>to; i--) {
                iInfo[i] = iInfo[i-1];
            }
        }
        iInfo[to] = tmp;
        // The new array is published with one reference write, so readers see either the old or
        // the new order.
        this.iInfo = iInfo;
        // The toolbar is relaid out in its current orientation so the check boxes follow the new
        // order.
        if (controlToolBar.getOrientation() == JToolBar.HORIZONTAL ) {
            // check box toolbar
            layoutControls(controlToolBar, JToolBar.HORIZONTAL, iInfo,
                        buttons);
        } else {
            layoutControls(controlToolBar, JToolBar.VERTICAL, iInfo,
                        buttons);
        }
        // revalidate
        controlToolBar.validate();
        // proceed events
        synchronized (actionEventObject) {
            // Type set under the lock, then the worker woken to remix in the new order.
            actionEventObject.setType(ActionObject.ACTION_UPDATE);
            notifyEvent();
        }
    }

    // Setting image error state of i's image - in case of image or grabbing errors
    void setImageError(LayerInfo iInfo) {
        // The layer is unchecked, so imgprepare will not mount it and a normal loadimages will not
        // retry it until it is checked again.
        JCheckBox temp = iInfo.getCheckBox();
        temp.setSelected(false);
        temp.setForeground(new Color(LABEL_ERROR));
        temp.setText(temp.getText());
    }

    // makes URL from URL string
    URL makeDocURL(String urlSource) {
        // An absolute URL is used as given. Otherwise it is rebuilt from the document's protocol
        // and host: a path starting with "/" is taken from the host root, any other is put in the
        // document's folder, so document path "/a/page.html" with "img/x.gif" gives
        // "/a/img/x.gif". Returns null when both attempts fail.
        URL docURL = null;
        try { // trying sintactically correct URL
            docURL = new URL(urlSource);
        } catch (MalformedURLException mue) { // try to add current host's name
            try {
                String temp =
                            (docbase.getProtocol() + "://" +
                            docbase.getHost());
                if (urlSource.startsWith("/"))
                    temp += urlSource;
                else
                    temp += docbase.getFile().substring(0,
                                docbase.getFile().lastIndexOf('/') + 1) +
                                urlSource;
                docURL = new URL(temp);
            } catch (MalformedURLException muee) {
            }
        }
        return docURL;
    }

    // this function posts pixel information to server side after user request
    void postImage(URL url) {
        // Uploads the picture gzip-compressed as three bytes per pixel, red, green and blue, row
        // by row for wd*hi pixels, updating a progress window as it goes.
        ProgressVisualizer2 postViz =
                    new ProgressVisualizer2(new String[] { "Uploading..." });
        OutputStream out = null;
        try {
            URLConnection urlConn = url.openConnection();
            urlConn.setDoOutput(true);
            urlConn.setUseCaches(false);
            out =
                        new GZIPOutputStream(urlConn.getOutputStream());
            urlConn.connect();
            postViz.pack();
            postViz.setLocation(map.getLocationOnScreen());
            postViz.setVisible(true);
            Observable uploadObserver = new ObservableAdapter();
            MediaLoadingStatusAdapter mlsa =
                        new MediaLoadingStatusAdapter();
            uploadObserver.addObserver(postViz);
            mlsa.setLabel("Uploading...");
            mlsa.setSource(uploadObserver);
            mlsa.setState(0.0F);
            uploadObserver.notifyObservers(mlsa);
            int totalPixels = wd * hi;
            int currentPixels;
            int lastNot = 0;
            // Progress is reported about every twentieth of the pixels; with fewer than 20 pixels
            // step is 0 and every pixel reports.
            int step = totalPixels / 20;
            try {
                for (currentPixels = 0; currentPixels < totalPixels;
                            currentPixels++) {
                    // write keeps only the low 8 bits, so for 0xFF123456 the three calls send
                    // 0x12, 0x34 and 0x56.
                    out.write(pixelMap[currentPixels] >> 16);
                    out.write(pixelMap[currentPixels] >> 8);
                    out.write(pixelMap[currentPixels]);
                    if (currentPixels - lastNot >= step) {
                        lastNot = currentPixels;
                        mlsa.setState((float)currentPixels / totalPixels);
                        uploadObserver.notifyObservers(mlsa);
                    }
                }
            } catch (IOException eIO) {
                System.out.println("Write " + eIO.toString());
            }
            postViz.setVisible(false);
            out.close();
            // the request is sent only when the server's reply is asked for
            urlConn.getInputStream().close();
        } catch (IOException e) {
            System.out.println(e.toString());
        }
    }

    // function to save userpic as a gif file on local hard disk
    // indirectly called by user save request
    void saveImageAsGif() {
        // Encodes pixelMap through a MemoryImageSource into the chosen file. A cancelled chooser
        // does nothing, a SecurityException shows a dialog asking to change browser settings, and
        // other file errors are only printed.
        try {
            try {
                File gifFileName = getGifFileName();
                if (gifFileName != null) { // GIF file to save
                    System.out.println("File to save: " +
                                gifFileName.getPath());
                    // create stream for file writing
                    OutputStream fsOut = new FileOutputStream(gifFileName);
                    ImageEncoder gifEnc =
                                new GifEncoder(new
                                MemoryImageSource(wd, hi, pixelMap, 0, wd),
                                fsOut);
                    try {
                        gifEnc.encode();
                    } catch (IOException ioEncex) {
                        // Only this exact encoder message gets a dialog; any other encoding error
                        // is just printed.
                        if (ioEncex.getMessage().
                                    compareTo("exceed 256 colors") ==
                                    0) {
                            JOptionPane.
                                        showMessageDialog(getFrame(),
                                        "Number of colors exceeds 256. Impossible to create GIF",
                                        "GIF encode error",
                                        JOptionPane.ERROR_MESSAGE);
                        }
                        System.out.println(
                                    "Ooops! Exception in GIF Encoding: " +
                                    ioEncex.getMessage());
                    }
                    // The file is flushed and closed even after a failed encode.
                    fsOut.flush();
                    fsOut.close();
                }
            } catch (IOException h_error) {
                System.out.print("Ooops! File operations error\n");
            }
        } catch (SecurityException se) {
            JOptionPane.showMessageDialog(getFrame(),
                        "Change browser settings to enable local file operations.",
                        "Security error",
                        JOptionPane.ERROR_MESSAGE);
        }
    } // Save GIF code finishes here

    /**
     * Subclass hook for extra popup items; activateMenu gives each one the command "name index"
     * but adds no listener to it.
     */
    protected JMenuItem[] getAuxiliaryMenuItems() {
        return null;
    } // Default implementation returns null

    /**
     * A new popup is built on each call. Every item's command is "verb index", where index is the
     * layer's position in iInfo when the menu was built; MenuListener splits it back apart. The
     * lock item offers the opposite of the current state, and a link item appears only when the
     * layer has a link URL.
     */
    void activateMenu(Component parent, int x, int y, int refNumber) {
        JPopupMenu layer_popup = new JPopupMenu();
        layer_popup.setBorderPainted(true);
        layer_popup.setLabel(iInfo[refNumber].getLabel());
        // Popup menu description ends here

        // Below go popup menu elements
        JMenuItem topItem =
                    new JMenuItem("Top layer", createImageIcon("top.gif"));

        topItem.setActionCommand("top " + refNumber);
        topItem.addActionListener(MenuCommandListener);
        layer_popup.add(topItem);
        JMenuItem upItem =
                    new JMenuItem("Up one layer", createImageIcon("up.gif"));

        upItem.setActionCommand("up " + refNumber);
        upItem.addActionListener(MenuCommandListener);
        layer_popup.add(upItem);
        JMenuItem downItem =
                    new JMenuItem("Down one layer", createImageIcon("down.gif")
        );

        downItem.setActionCommand("down " + refNumber);
        downItem.addActionListener(MenuCommandListener);
        layer_popup.add(downItem);
        JMenuItem bottomItem =
                    new JMenuItem("Bottom layer",
                    createImageIcon("bottom.gif"));

        bottomItem.setActionCommand("bottom " + refNumber);
        bottomItem.addActionListener(MenuCommandListener);
        layer_popup.add(bottomItem);
        layer_popup.addSeparator();
        JMenuItem moveItem =
                    new JMenuItem("Move to (0,0)",
                    createImageIcon("move00.gif"));

        moveItem.setActionCommand("move " + refNumber);
        moveItem.addActionListener(MenuCommandListener);
        layer_popup.add(moveItem);
        JMenuItem lock_unlock_item;
        if (iInfo[refNumber].getLocked()) {
            lock_unlock_item =
                        new JMenuItem("Unlock layer",
                        createImageIcon("alldir.gif"));

            lock_unlock_item.setActionCommand("unlk " + refNumber);
        } else {
            lock_unlock_item =
                        new JMenuItem("Lock layer",
                        createImageIcon("anchor.gif"));

            lock_unlock_item.setActionCommand("lock " + refNumber);
        }
        lock_unlock_item.addActionListener(MenuCommandListener);
        layer_popup.add(lock_unlock_item);
        if (iInfo[refNumber].getLinkURL() != null) {
            // Extended set of commands if the layer has link
            layer_popup.addSeparator();
            JMenuItem linkItem =
                        new JMenuItem("Goto link",
                        createImageIcon("link.gif"));

            linkItem.setActionCommand("link " + refNumber);
            linkItem.addActionListener(MenuCommandListener);
            layer_popup.add(linkItem);
        }
        // global menu elements
        JMenuItem[] global_popup = getAuxiliaryMenuItems();
        if (global_popup != null) {
            layer_popup.addSeparator();
            for (int i = 0; i < global_popup.length; i++) {
                // The component name becomes the verb, so an auxiliary item must have a name
                // without spaces for MenuListener's tokens to line up.
                global_popup[i].setActionCommand(global_popup[i].getName() +
                            " " + refNumber);
                layer_popup.add(global_popup[i]);
            }
        }

        layer_popup.show(parent, x, y);
    }

    /**
     * ******************************************************
     * interfaces implementation
     * ******************************************************
     */
    public void actionPerformed(ActionEvent e) {
        // Generic action oject: we don't know is last data really ready or not
        synchronized (actionEventObject) {
            // Any action routed here, in practice the Update button, asks the worker for a reload
            // and remix.
            actionEventObject.setType(ActionObject.ACTION_UPDATE);
            notifyEvent();
        }
    }

    // Mouse moving handlers
    public void mousePressed(MouseEvent me) {
        // A drag starts only with the left button inside the canvas over an unlocked layer. The
        // outline is drawn in XOR mode, so drawing the same rectangle again erases it.
        if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            pressedAt.setLocation(me.getX(), me.getY());
            if (pressedAt.x < wd && pressedAt.y < hi) {
                // The layer index stored for the pressed pixel; -1 means no layer is there.
                selectedImage = layerMap[pressedAt.x + wd * pressedAt.y];
                if (selectedImage < 0 ||
                            iInfo[selectedImage].getLocked()) {
                    // abort offset on locked or layer not selected
                    selectedImage = -1;
                    return;
                }
                setCursor(moveCursor);
                // Copies the offset's values, so moving prevRect leaves the layer's offset
                // unchanged.
                prevRect.setLocation(iInfo[selectedImage].getOffset());
                // show displacement rectangle
                Graphics g = map.getGraphics();
                PixelSource fragm = iInfo[selectedImage].getPixelSource();
                g.setXORMode(Color.white);
                g.drawRect(prevRect.x,
                            prevRect.y,
                            fragm.getFragmentSize().x - 1,
                            fragm.getFragmentSize().y - 1);
                g.dispose();
            } else
                selectedImage = -1;
        }
    }

    /**
     * Clamps the pointer to the canvas, erases the previous outline and draws a new one at the
     * layer offset plus the drag delta. E.g. offset (20,10), pressed at (50,50), pointer now at
     * (60,45): the outline goes to (30,5). The offset itself changes only on release.
     */
    public void mouseDragged(MouseEvent me) {
        if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            int x = me.getX(), y = me.getY();
            if (x > wd) { x = wd - 1; }
            if (y > hi) { y = hi - 1; }
            if (x < 0) { x = 0; }
            if (y < 0) { y = 0; }
            if (selectedImage >= 0) {
                PixelSource fragm = iInfo[selectedImage].getPixelSource();
                Graphics g = map.getGraphics();
                g.setXORMode(Color.white);
                g.drawRect(prevRect.x,
                            prevRect.y,
                            fragm.getFragmentSize().x - 1,
                            fragm.getFragmentSize().y - 1);
                int dx = x - pressedAt.x, dy = y - pressedAt.y;
                prevRect.setLocation(iInfo[selectedImage].getOffset());
                prevRect.translate(dx, dy);
                g.drawRect(prevRect.x,
                            prevRect.y,
                            fragm.getFragmentSize().x - 1,
                            fragm.getFragmentSize().y - 1);
                g.dispose();
            }
        }
    }

    /**
     * Erases the last outline and applies the drag delta to both the pixel source and the layer
     * offset, so the example in mouseDragged leaves the offset at (30,5). The cursor goes back to
     * the unlocked one, with the link variant if the layer has a link.
     */
    public void mouseReleased(MouseEvent me) {
        if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
            int x = me.getX(), y = me.getY();
            if (x > wd) { x = wd - 1; }
            if (y > hi) { y = hi - 1; }
            if (x < 0) { x = 0; }
            if (y < 0) { y = 0; }
            if (selectedImage >= 0) {
                if (iInfo[selectedImage].getLinkURL() != null)
                    setCursor(linkNUnlockCursor);
                else
                    setCursor(unlockedCursor);
                PixelSource fragm = iInfo[selectedImage].getPixelSource();
                Graphics g = map.getGraphics();
                g.setXORMode(Color.white);
                g.drawRect(prevRect.x,
                            prevRect.y,
                            fragm.getFragmentSize().x - 1,
                            fragm.getFragmentSize().y - 1);
                g.dispose();
                int dx = x - pressedAt.x, dy = y - pressedAt.y;
                iInfo[selectedImage].getPixelSource().translate(dx, dy);
                iInfo[selectedImage].getOffset().translate(dx, dy);
                // the image is rebuilt even if offset is zero
                synchronized (actionEventObject) {
                    actionEventObject.setType(ActionObject.ACTION_UPDATE);
                    notifyEvent();
                }
            }
        }
    }

    // Mouse enter/exit handlers
    public void mouseEntered(MouseEvent me) {
    }

    public void mouseExited(MouseEvent me) {
        // Clears the highlight, cursor and tooltip; setting cb_selected to -1 makes the next move
        // inside select the layer again.
        if (cb_selected >= 0) {
            iInfo[cb_selected].getCheckBox().setBackground(sysBgColor);
        }
        setCursor(defaultCursor);
        map.setToolTipText(null);
        cb_selected = -1;
    }

    public void mouseClicked(MouseEvent me) {
        // A left click on a layer with a link opens it in the browser window named "link"; a right
        // click over a layer opens that layer's popup at the click point; the middle button does
        // nothing.
        int x = me.getX(), y = me.getY();
        if ((me.getModifiers() & InputEvent.BUTTON1_MASK) != 0) { // primary button follows layer link
            // if pressed within picture boundaries
            if (x < wd && y < hi) {
                int ref;
                if ((ref = layerMap[x + wd * y]) >= 0 &&
                            iInfo[ref].getLinkURL() != null) { // clicked over layer with URL
                    getAppletContext().showDocument(iInfo[ref].getLinkURL(),
                                "link");
                }
            }
        } else if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) { // secondary button popup present
            if (cb_selected >= 0) {
                activateMenu(me.getComponent(), me.getX(), me.getY(),
                            cb_selected);
            }
        } else if ((me.getModifiers() & InputEvent.BUTTON2_MASK) != 0) { // no middle button action at present
        }
    }

    /*
     * This method will be called when layer is selected. At the method call
     * cb_selected not yet changed to its new value
     */
    protected void layerSelected(int newLayer, int previousLayer) {
    }

    /**
     * Hook for subclasses, called on every mouse move inside the canvas with picture coordinates
     * and the composed ARGB pixel.
     */
    protected void pixelSelected(int x, int y, int picColor) {
    }

    /**
     * Right-clicks on a layer check box open the same layer menu as right-clicks on the picture.
     */
    static class CheckBoxClickListener extends MouseAdapter {
            private final ImMixer2 mixer;

            CheckBoxClickListener(final ImMixer2 mixer) {
                this.mixer = mixer;
            }

            public void mouseClicked(final MouseEvent me) {
                if ((me.getModifiers() & InputEvent.BUTTON3_MASK) != 0) {
                    Component c = (Component)me.getSource();
                    int i;

                    // The check box is found by identity in the current iInfo, so the index is
                    // right even after a reorder; an unknown source is ignored.
                    for (i = 0;
                         i < mixer.iInfo.length && c != mixer.iInfo[i].getCheckBox();
                         i++);
                    if (i == mixer.iInfo.length)
                        return;
                    mixer.activateMenu(c, me.getX(), me.getY(), i);
                }
            }
        }

    /**
     * Tracks the layer under the cursor; highlight, tooltip and cursor change only when that layer
     * differs from cb_selected. Cursor choice: unlocked with link uses linkNUnlockCursor, unlocked
     * uses unlockedCursor, locked with link uses linkCursor, anything else the default.
     */
    public void mouseMoved(MouseEvent me) {
        int x = me.getX(), y = me.getY();
        byte index;

        if (x < wd && y < hi) {
            // within picture boundaries
            index = layerMap[x + wd * y];
            pixelSelected(x, y, pixelMap[x + wd * y]);
        } else {
            index = -1;

            // if not within picture no layer selected
        }
        if (index != cb_selected) {
            if (index >= 0) { // new layer under cursor
                iInfo[index].getCheckBox().
                            setBackground(cbSelectColor);
                map.setToolTipText(iInfo[index].getTooltip());
                map.validate();

                Cursor c;
                if (!iInfo[index].getLocked()) {
                    if (iInfo[index].getLinkURL() != null)
                        c = linkNUnlockCursor;
                    else
                        c = unlockedCursor;
                    setCursor(c);
                } else if (iInfo[index].getLinkURL() != null)
                    setCursor(linkCursor);
                else
                    setCursor(defaultCursor);
            } else { // no layer under cursor
                setCursor(defaultCursor);
                map.setToolTipText(null);
            }
            // Runs after the new highlight is set; since index differs from cb_selected, this
            // never clears the new highlight.
            if (cb_selected >= 0) { // restore background of the previous layer's check box
                iInfo[cb_selected].getCheckBox().setBackground(sysBgColor);
            }
            layerSelected(index, cb_selected);
        }
        cb_selected = index;
    }

    /**
     * Loads the icon from the classpath under RESOURCES_PATH, relative to this class.
     */
    public ImageIcon createImageIcon(String path) {
        return new ImageIcon(this.getClass().getResource(RESOURCES_PATH + path));
    }

    public Frame getFrame() {
        return getFrame(this);
    }

    /**
     * Walks up the parent chain and returns the nearest enclosing Frame, or null when there is
     * none.
     */
    public static Frame getFrame(Component source) {
        Component f = source; // As JApplet now extends Container
        Frame parentFrame = null;
        while (f != null) {
            if (f instanceof Frame) {
                parentFrame = (Frame)f;
                break;
            }
            f = f.getParent();
        } // nearest enclosing Frame, or null
        return parentFrame;
    }

    /**
     * Centres the frame over the applet; a zero width or height lines that edge up with the applet
     * instead, and negative positions are clamped to 0. E.g. applet at (100,200) sized 400x300 and
     * a 200x100 frame give (200,300).
     */
    void positionFrame(Frame requesting_frame) {
        Point appletLocation = getLocationOnScreen();
        int frame_x_pos =
                    (requesting_frame.getSize().width == 0) ? appletLocation.
                    x : appletLocation.x + getSize().width / 2 -
                    requesting_frame.getSize().width / 2;
        int frame_y_pos =
                    (requesting_frame.getSize().height == 0) ? appletLocation.
                    y : appletLocation.y + getSize().height / 2 -
                    requesting_frame.getSize().height / 2;
        if (frame_x_pos < 0)
            frame_x_pos = 0;
        if (frame_y_pos < 0)
            frame_y_pos = 0;
        requesting_frame.setLocation(frame_x_pos, frame_y_pos);
    }

    /**
     * Builds a URL-encoded query: "order=" with the layer IDs top to bottom, "&offset=" with
     * entries for layers moved from their initial offset, and "&on=" with the IDs of checked
     * layers. E.g. IDs 2,1 in that order, the top layer moved by (5,-3), both checked:
     * "order=2%2C1&offset=1%3A%2B5-3&on=2%2C1". Offset entries are numbered by stacking position,
     * not by ID.
     */
    String generateRequestParameters() {

        StringBuffer request_string =
                    new StringBuffer(20 + 3 * iInfo.length);
        StringBuffer offsets = new StringBuffer();
        StringBuffer btnOn = new StringBuffer(20 + 3 * iInfo.length);

        request_string.append("order=");

        int dx, dy;
        for (int i = 0; i < iInfo.length; i++) {
            // layer order: list of ids
            request_string.append(iInfo[i].getID());
            request_string.append("%2C"); // ','

            // if offset does not match to original put it to the request
            dx =
                        (iInfo[i].getOffset().x - iInfo[i].getInitialOffset().x);
            dy =
                        (iInfo[i].getOffset().y - iInfo[i].getInitialOffset().y);
            if (dx != 0 || dy != 0) {
                offsets.append(i + 1); // we want nunber of image here

                // maybe '+' or '-'
                if (dx >= 0) {
                    offsets.append("%3A%2B"); // ":+"
                } else {
                    offsets.append("%3A"); // ':'
                }
                offsets.append(dx);
                if (dy >= 0) {
                    offsets.append("%2B"); // '+'
                }
                offsets.append(dy);
                offsets.append("%3B"); // ';'
            }

            // ids of the layers switched on
            if (iInfo[i].getCheckBox().isSelected()) {
                btnOn.append(iInfo[i].getID());
                btnOn.append("%2C");
            }
        } // delete last ','
        // Each separator is three characters, so deleting the last three removes the trailing
        // "%2C".
        request_string.delete(request_string.length() - 3,
                    request_string.length());

        // if we have zero length string do nothing. Otherwise append offset:
        // and offsets string
        if (offsets.length() != 0) {

            // delete last ';'
            offsets.delete(offsets.length() - 3, offsets.length());
            request_string.append("&offset=");
            request_string.append(offsets);
        }
        if (btnOn.length() != 0) {
            btnOn.delete(btnOn.length() - 3, btnOn.length());
            request_string.append("&on=");
            request_string.append(btnOn);
        }
        return request_string.toString();
    }

    /**
     * Subclass hook that chooses the container the applet lays itself out in.
     */
    protected Container getMixerPanel() {
        return this.getContentPane();
    }

    /**
     * Allocates pixelMap and layerMap from the wd and hi fields, which every caller passes as the
     * arguments, marks every pixel as having no layer, and connects a new image source to the map.
     * The preferred size lets the scroll pane scroll over the whole picture.
     */
    void knowImageSize(int width, int height) {
        System.out.println("Image size: " + width + "X" + height);
        int size = wd * hi;
        pixelMap = new int[size];
        layerMap = new byte[size];
        for (int i = 0; i < size; i++)
            layerMap[i] = -1;
        finalImageSource =
                    new MemoryImageSource(wd, hi, pixelMap, 0, wd);
        map.setMemoryImageSource(finalImageSource);
        map.setPreferredSize(new Dimension(wd, hi));
        mapsPane.doLayout();
    }

    /**
     * Returns name of file to save gif image to.
     */
    File getGifFileName() {
        JFileChooser chooser = new JFileChooser();
        FilePreviewer previewer = new FilePreviewer(chooser);

        chooser.setAccessory(previewer);
        ExampleFileFilter fileFilter =
                    new ExampleFileFilter("gif", "GIF Image Files");

        chooser.setDialogType(JFileChooser.SAVE_DIALOG);
        chooser.addChoosableFileFilter(fileFilter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        chooser.setMultiSelectionEnabled(false);
        // A null approve-button text keeps the chooser's default for a save dialog; any result
        // other than approve returns null.
        int returnVal = chooser.showDialog(getFrame(), null);

        if (returnVal == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        } else {
            return null;
        }
    }

    /**
     * Prints the component's actual, preferred, minimum and maximum sizes to the console.
     */
    public static void reportComponentSizes(Component c) {
        System.out.println("Actual Size   : " + c.getSize());
        System.out.println("Preferred Size: " + c.getPreferredSize());
        System.out.println("Minimum Size  : " + c.getMinimumSize());
        System.out.println("Maximum Size  : " + c.getMaximumSize());
    }

    /**
     * ******************************************************************
     * INNER CLASSES
     * *******************************************************************
     */

    class GotoURLAction implements ActionListener {
        /**
         * Sends the browser to the button's URL with the current mix state attached, joining with
         * "?" or "&" depending on whether the URL already has a query.
         */
        public void actionPerformed(ActionEvent e) {
            GotoURLButton2 button = (GotoURLButton2)e.getSource();
            String urlStr = button.getURL().toString();
            if (button.getURL().getQuery() == null) {
                urlStr += ("?" + generateRequestParameters());
            } else {
                urlStr += ("&" + generateRequestParameters());
            }
            try {
                URL url = new URL(urlStr);
                getAppletContext().showDocument(url, "link");
            } catch (MalformedURLException res) {
                System.out.println("Malformed goto URL: " + res);
            }
        }
    }

    class GotoNPostURLAction implements ActionListener {
        /**
         * Adds width and height to the Post URL and hands it to the worker as ACTION_POST, so the
         * upload runs off the event thread in postImage.
         */
        public void actionPerformed(ActionEvent e) {
            GotoURLButton2 button = (GotoURLButton2)e.getSource();
            String goto_url_string = button.getURL().toString();
            if (button.getURL().getQuery() == null) {
                goto_url_string += "?";
            } else {
                goto_url_string += "&";
            }
            try {
                synchronized (actionEventObject) {
                    actionEventObject.setObject(new URL(goto_url_string +
                                "width=" + String.valueOf(wd) + "&height=" +
                                String.valueOf(hi)));
                    actionEventObject.setType(ActionObject.ACTION_POST);
                    notifyEvent();
                }
            } catch (MalformedURLException mfuie) {
                System.out.println("Malformed post URL: " + mfuie);
            }
        }
    }

    class SaveGifAction implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            synchronized (actionEventObject) {
                actionEventObject.setType(ActionObject.ACTION_SAVE);
                notifyEvent();
            } // run() cycle will be waked up
        } // and picture will be saved as Gif
    }

    // This class used as menu command and its argument receiver
    class MenuListener implements ActionListener {
        /**
         * Splits the command "verb index" from activateMenu. Index 0 is the top, so "up" moves a
         * layer to index - 1 and "down" to index + 1.
         */
        public void actionPerformed(ActionEvent e) {
            StringTokenizer tkz =
                        new StringTokenizer(e.getActionCommand());
            String actionPerformed = tkz.nextToken();
            int refNumber = Integer.parseInt(tkz.nextToken());

            if (actionPerformed.equals("top")) {
                reorderLayers(refNumber, 0);
            } else if (actionPerformed.equals("bottom")) {
                reorderLayers(refNumber, iInfo.length - 1);
            } else if (actionPerformed.equals("up")) {
                reorderLayers(refNumber, refNumber - 1);
            } else if (actionPerformed.equals("down")) {
                reorderLayers(refNumber, refNumber + 1);
            } else if (actionPerformed.equals("move")) {
                // set offset toZero for selected layer
                if (iInfo[refNumber].getPixelSource() != null)
                    iInfo[refNumber].getPixelSource().setOffset(0, 0);
                // move(0,0) changes the stored Point in place, so generateRequestParameters sees
                // the new offset.
                iInfo[refNumber].getOffset().move(0, 0);
                synchronized (actionEventObject) {
                    actionEventObject.setType(ActionObject.ACTION_UPDATE);
                    notifyEvent();
                }
            } // and notify main thread
            else if (actionPerformed.equals("lock"))
                iInfo[refNumber].setLocked(true);
            else if (actionPerformed.equals("unlk"))
                iInfo[refNumber].setLocked(false);
            else if (actionPerformed.equals("link") &&
                        iInfo[refNumber].getLinkURL() != null)
                getAppletContext().showDocument(iInfo[refNumber].
                            getLinkURL(), "link");
            // Menu actions end by putting the version back as the picture's tooltip.
            map.setToolTipText(ImMixer_version);
        }
    }

    /**
     * Relays out the controls when the toolbar's orientation changes or when it is placed in a
     * container. Events from a toolbar that sits under a different Frame than the applet are
     * ignored. lastOrient remembers the last layout, so an ancestor change with unchanged
     * orientation causes no relayout.
     */
    class ToolBarPropertyChangeListener implements PropertyChangeListener {
        private int lastOrient;

        public void propertyChange(PropertyChangeEvent pce) {
            JToolBar target = (JToolBar)pce.getSource();
            if (pce.getPropertyName().equals("orientation")) {
                Frame bar_frame = getFrame(target);
                if (bar_frame != null && getFrame() != bar_frame)
                    return;
                if (target.getOrientation() == JToolBar.HORIZONTAL) {
                    layoutControls(target, JToolBar.HORIZONTAL, iInfo,
                                buttons);
                    lastOrient = JToolBar.HORIZONTAL;
                } else {
                    layoutControls(target, JToolBar.VERTICAL, iInfo, buttons);
                    lastOrient = JToolBar.VERTICAL;
                }
            } else if (pce.getPropertyName().equals("ancestor") &&
                        pce.getNewValue() != null) {
                // if this component just been added to some container
                // rebuild proper checkbox panel and check its orientation.
                if (getFrame() != getFrame(target))
                    return;

                int currentOrient = target.getOrientation();
                if (currentOrient != lastOrient) {
                    if (currentOrient == JToolBar.HORIZONTAL) {
                        layoutControls(target, JToolBar.HORIZONTAL, iInfo,
                                    buttons);
                        lastOrient = JToolBar.HORIZONTAL;
                    } else {
                        layoutControls(target, JToolBar.VERTICAL, iInfo,
                                    buttons);
                        lastOrient = JToolBar.VERTICAL;
                    }
                }
            }
        }
    }
}
