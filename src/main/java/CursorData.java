import java.awt.Point;

/**
 * 
 * <p>Interface <code>CursorData</code> defines the properties of the 
 * cursor implied by the given RGB sub-image values.</p>
 *
 */
public interface CursorData {


	/**
	 * Method to get an array of subimage RGB color values
	 * @return Array of integers representing the array of 
	 *         RGB color values
	 */
	public abstract int[] getRGBArray();
	
	/**
	 * Method to get the size of the cursor
	 * @return Point containing the x (width) and y (height) of 
	 *         the subimage
	 */
	public abstract Point getSize();


	/**
	 * 
	 * Method to return the X,Y hot spot of the cursor
	 * @return Point containing the X and Y hot spots of the cursor
	 */
	public abstract Point getHotSpot();

}
