import java.util.Observable;

/**
 * <p>Class <code>LoadingStatus</code> tracks the loading progress of an
 * image and notifies its observers when the progress grows by more than
 * the threshold or the loading is done.</p> 
 *
 */
class LoadingStatus extends Observable implements MediaLoadingStatus {

	private int loadedPixels;

	private int w;

	private int h;
	
	private float status = 0f;

	private String imageLabel;

	private Object source;
	
	private float threshold;
	
	private boolean error;
	
	
	public LoadingStatus(Object s, String label,
			float threshold) {
		
		this.imageLabel = label;
		this.source = s;
		this.threshold=threshold;
		
		loadedPixels=w=h=0;
		error=false;
		
	}

	public float getState() {
		return status;
	}

	public String getLabel() {
		return imageLabel;
	}

	public Object getSource() {
		return source;
	}
	
	public boolean getError() {
		return error;
	}
	
	
	void setError(){
		error=true;
	}
	

	void addPixels(int inc) {	
		loadedPixels+=inc;
		// Until both sizes are known the product is 0, and progress is counted but not reported.
		final float total_pixels=w*h;
		if (total_pixels!=0){
			final float new_status=loadedPixels/total_pixels;
			// Observers are told only when progress grows by more than the threshold since the
			// last report.
			if (new_status-status>threshold){
				status=new_status;
				setChanged();
				notifyObservers(this);
			}
		}
	}
	
	void setWidth(int w) {	
		// A zero size is ignored; once both sizes are known, addPixels(0) reports any progress
		// already counted.
		if (w!=0){
			this.w=w;
			if (h!=0)
				addPixels(0);
		}
	}
	
	void setHeight(int h) {			
		if (h!=0){
			this.h=h;
			if (w!=0)
				addPixels(0);	
		}
	}
	
	/**
	 * Always notifies, even when the last report was below 1.
	 */
	void done() {	
		status=1f;
		setChanged();
		notifyObservers(this);
	}
	
}
