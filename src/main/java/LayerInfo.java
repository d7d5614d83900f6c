import java.awt.Point;
import java.net.URL;

import javax.swing.JCheckBox;

/**
 * 
 * <p>Class <code>LayerInfo</code> contains information about a layer
 * </p> 
 *
 */
class LayerInfo {
    public URL url;
    public URL linkURL;
    public Point offset;
    public DoublePoint ratio;
    public int transp_color;
    public JCheckBox cb;
    public PixelSource ps;

    public boolean locked;

    public int id;

    public Point initialOffset;
    
    /**
     * Label for the checkbox
     */
    String label;
    
    String tooltip;
    
    boolean onLoadState; 
   
    public LayerInfo() {}

    public URL getURL(){
        return url;
    }

    public void setURL(URL inURL){
        url = inURL;
    }
    
    public URL getLinkURL(){
        return linkURL;
    }

    public void setLinkURL(URL inLinkURL){
        linkURL = inLinkURL;
    }
    
    /**
     * Method to return the label for the check box
     * @return The label for the check box
     */
	public String getLabel() {
		return label;
	}

	/**
	 * Method to set the label for the check box
	 * @param label The desired label for the check box
	 */
	public void setLabel(String label) {
		this.label = label;
		// Each call replaces the check box, so an earlier box obtained from getCheckBox is no
		// longer updated.
		cb = new JCheckBox(this.label);
	}

	/**
	 * Method to get the tooltip associated with the checkbox
	 * @return The tooltip associated with the checkbox
	 */
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * Method to set the tooltip associated with the checkbox
	 * @param str The desired tooltip associated with the checkbox
	 */
	public String setTooltip(String str) {
		this.tooltip = str;
		return(str);
	}

    public Point getInitialOffset(){
        return initialOffset;
    }
    
    /**
     * Keeps a separate copy as the current offset, so later moves do not change the initial one.
     */
    public void setInitialOffset(Point initialOffset){
        this.initialOffset = initialOffset;
        this.offset = new Point(initialOffset);
    }

    public Point getOffset(){
        return offset;
    }
    
    /**
     * Stores the caller's Point itself, so changes the caller makes afterwards are seen here.
     */
    public void setOffset(Point in_offset){
        offset = in_offset;
    }

    /**
     * The same ratio is used on both axes.
     */
    public void setRatio(double ratio){
        this.ratio = new DoublePoint(ratio,ratio);
    }

    public void setRatio(double x, double y){
        ratio = new DoublePoint(x,y);
    }
    
    public void setRatio(DoublePoint in_ratio){
        ratio = in_ratio;
    }

    public DoublePoint getRatio(){
        return ratio;
    }
    
    public void setPixelSource(PixelSource in_ps){
        ps = in_ps;
    }

    public PixelSource getPixelSource(){
        return ps;
    }
    
    /**
     * Stored as a plain int; the meaning of the value is up to the caller.
     */
    public void setTransparent(int in_tc){
        transp_color = in_tc;
    }

    public int getTransparent(){
        return transp_color;
    }
    
    public int setID(int ID){
        id = ID;
        return id;
    }

    public int getID(){
        return id;
    }

    public void setLocked(boolean in_locked){
        locked=in_locked;
    }

    public boolean getLocked(){
        return locked;
    }
    
    /**
     * Method to get the state of the onload flag
     * @return The state of the onload flag
     */
    public boolean getOnLoadState() {
		return onLoadState;
	}

	/**
	 * Method to set the state of the onload flag
	 * @param onLoadState The state of the onload flag
	 */
	public void setOnLoadState(boolean onLoadState) {
		this.onLoadState = onLoadState;
	}
	
	/**
	 * Method to get the check box associated with this map layer
	 * @return THe check box associated with this map layer
	 */
	public JCheckBox getCheckBox(){
		return this.cb;
	}
	
}
