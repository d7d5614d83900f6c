import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * 
 * <p>Class <code>GotoURLButton2</code> is a <code>JButton</code>
 * overridden to include an associated URL.</p>
 *
 */
class GotoURLButton2 extends JButton{

	private URL gotoURL;

	public GotoURLButton2(){
		super();
	}
	
	public GotoURLButton2(final String text){
		super(text);
	}
	
	public GotoURLButton2(final String text, final ImageIcon im){
		super(text,im);
	}
	
	public URL getURL() {
		return gotoURL;
	}

	public URL setURL(URL url) {
		this.gotoURL = url;
		return(url);
	}
	
	public Dimension getMaximumSize(){
		// As wide as a layout may stretch it, while its height stays the default.
		return(new Dimension(Short.MAX_VALUE, super.getMaximumSize().height));

	}
}
