import java.awt.Cursor;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;

/**
 * Class to create a custom cursor from a given sub-image
 */
public class CustomCursorCreator {
	
	/**
	 * Method to create a custom cursor
	 * @param cd  The desired cursor image data
	 * @return Cursor for use by an AWT component
	 */
	public static Cursor makeCursor(CursorData cd){
		
		final Toolkit tk = Toolkit.getDefaultToolkit();
		
		// The scan width equals the cursor width, so getRGBArray must hold at least width times
		// height values, row by row.
		final Image im = tk.createImage(
				                new MemoryImageSource(cd.getSize().x, cd.getSize().y, 
				                		              cd.getRGBArray(), 0, cd.getSize().x));

		Cursor cursor = null;
		
 		// When creation throws IndexOutOfBoundsException, null is returned, so callers must handle
 		// a null cursor.
 		try{
 			
			cursor = tk.createCustomCursor(im, 
					                       cd.getHotSpot(),
                                           "");
		}
		catch(IndexOutOfBoundsException ex2){		
		}
		
		return cursor;
	}

}
