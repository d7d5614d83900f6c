/**
 * <p>Class <code>MediaLoadingStatusAdapter</code> is a simple settable
 * implementation of {@link MediaLoadingStatus}.</p> 
 *
 */
class MediaLoadingStatusAdapter implements MediaLoadingStatus{
	
	/**
	 * percent loaded (should be 1.000 when done)
	 */
	private float status;
	
	/**
	 * Label to associate with the object
	 */
	private String label;
	
	/**
	 * Handle to the source of the process
	 */
	private Object src;

	/**
	 * Whether an error occurred
	 */
	private boolean error;

	public MediaLoadingStatusAdapter() {
	}
	
    /**
     * Each setter returns the value it was given and checks nothing, so a state outside 0 to 1 or
     * a null label or source is stored unchanged. Until set, state is 0, label and source are
     * null, and error is false.
     */
    public float getState(){
        return(status);
    }

    /**
     * Method setState sets the state of this adapter to the given value.
     *
     * @param state a <code>float</code> value
     * @return a <code>float</code> value
     */
    public float setState(float state){
        status = state;
        return(status);
    }

    public String getLabel(){
        return(label);
    }

    /**
     * Method setLabel sets the value of label in the adapter.
     *
     * @param label a <code>String</code> value
     * @return a <code>String</code> value
     */
    public String setLabel(String label){
        this.label = label;
        return(label);
    }

    public Object getSource(){
        return(src);
    }

    /**
     * Method setSource sets the source handle in the adapter.
     *
     * @param src an <code>Object</code> value
     * @return an <code>Object</code> value
     */
    public Object setSource(Object src){
        this.src = src;
        return(src);
    }

    public boolean getError(){

		return(error);
    }

    /**
     * Method setError sets the value of the error flag.
     *
     * @param error a <code>boolean</code> value
     * @return a <code>boolean</code> value
     */
    public boolean setError(boolean error){
        this.error = error;
        return(error);
    }
}
