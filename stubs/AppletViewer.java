// Stand-in for the browser that hosts the applets: it reads a page from a properties file, gives
// the applet its parameters, document base and images, prints what it is asked to show, and runs
// the applet in a window as a trusted one.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.applet.AppletStub;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.Permission;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JFrame;

/**
 * Usage: java -cp &lt;jar&gt; AppletViewer examples/&lt;page&gt;.properties. The file names the
 * applet's class in code, its size in width and height, and holds the applet's parameters.
 */
public class AppletViewer implements AppletStub, AppletContext {
    Properties page = new Properties();
    URL base;
    Applet applet;
    JFrame frame;

    public static void main(String[] args) throws Exception {
        new AppletViewer(new File(args[0])).frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * Creates the applet of the page in a frame, calls init(), shows the frame, then calls start().
     */
    public AppletViewer(File pageFile) throws Exception {
        InputStream in = new FileInputStream(pageFile);
        page.load(in);
        in.close();
        base = pageFile.getAbsoluteFile().toURI().toURL();
        // init() checks through the security manager whether files may be written; the host
        // trusts its applets, so this one permits everything.
        if (System.getSecurityManager() == null)
            System.setSecurityManager(new SecurityManager() {
                public void checkPermission(Permission perm) {
                }

                public void checkPermission(Permission perm, Object context) {
                }
            });
        applet = (Applet)Class.forName(page.getProperty("code")).getDeclaredConstructor().newInstance();
        applet.setStub(this);
        applet.setPreferredSize(new Dimension(Integer.parseInt(page.getProperty("width")),
                    Integer.parseInt(page.getProperty("height"))));
        frame = new JFrame(page.getProperty("code"));
        frame.getContentPane().add(applet);
        applet.init();
        frame.pack();
        frame.validate();
        frame.setVisible(true);
        applet.start();
    }

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return page.getProperty(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
        applet.setPreferredSize(new Dimension(width, height));
        frame.pack();
    }

    public AudioClip getAudioClip(URL url) {
        // Always null here, where a browser loads the clip at the URL.
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().createImage(url);
    }

    public Applet getApplet(String name) {
        // Null for any name here, where a browser gives the page's applet of that name.
        return null;
    }

    public Enumeration getApplets() {
        Vector applets = new Vector();
        applets.add(applet);
        return applets.elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        System.out.println("showDocument " + url + " in " + target);
    }

    public void showStatus(String status) {
        System.out.println("status: " + status);
    }

    /**
     * The stream is dropped here, so getStream gives null; AppletContext keeps the stream under
     * its key.
     */
    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }
}
