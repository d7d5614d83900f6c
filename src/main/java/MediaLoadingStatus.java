/**
 * <p>Interface <code>MediaLoadingStatus</code> defines methods that
 * return status of the loading process, the source of the process, and 
 * any error that may have occurred</p> 
 *
 */
public interface MediaLoadingStatus {

	/**
	 * Fraction loaded, from 0 to 1.
	 */
	public abstract float getState();

	public abstract String getLabel();

	public abstract Object getSource();

	public abstract boolean getError();

}
