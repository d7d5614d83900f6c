import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.MemoryImageSource;

import javax.swing.JComponent;

/**
 * 
 * <p>Class <code>MapPicture</code> is the image graphic
 * component for the map.</p> 
 *
 */
class MapPicture extends JComponent{
	
	/**
	 * image displayed when all is ready for rendering
	 */
	Image fimg;
	
	int	state;
	
    /**
     * Values other than these two are stored but never draw anything.
     */
    public static final int STATE_READY=0;
    public static final int STATE_PREP=2;

	/**
	 * imageSource image in its correct form for rendering
	 */
	MemoryImageSource finalImageSource;
	
	
	public MapPicture() {	
	}
	
	public void setMemoryImageSource(MemoryImageSource imageSource){	
		finalImageSource=imageSource;
	}
	
	/**
	 * Only a change to READY with a source set builds a new image; otherwise the previous image is
	 * returned.
	 */
	public Image setState(int newstate) {
		this.state = newstate;
		if ((state == STATE_READY) && (finalImageSource!=null)){
			fimg=createImage(finalImageSource);
		}
		return (fimg);
	}
	
	public void paint(Graphics g) {
		super.paint(g);
		if ((state == STATE_READY) && (fimg != null)) {
			g.drawImage(fimg, 0, 0, this);
		}
	}
}
