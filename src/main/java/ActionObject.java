/**
 * 
 * <p>Class <code>ActionObject</code> holds an object together with
 * the type of action associated with it.</p> 
 *
 */
class ActionObject{

    /**
     * Action type codes; the constructor and setType accept any int, so values outside these four
     * are stored unchanged.
     */
    public static final int ACTION_IDLE = 0;
    public static final int ACTION_POST = 1;
    public static final int ACTION_SAVE = 2;
    public static final int ACTION_UPDATE = 3;

    /** Handle to the Object contained by this instance of the class. */
    private Object actObject;

    private int eventType=ACTION_IDLE;

    /**
     * public default constructor
     */
	public ActionObject() {
	}

    /**
     * public constructor
     */
	public ActionObject(int eventType) {
        this.eventType=eventType;
	}

    /**
     * Stores the reference as given and returns it, so a call can be chained into an expression.
     */
    public Object setObject(Object chgObj){
        actObject = chgObj;        
        return(chgObj);
    }

    public Object getObject(){
		return(actObject);
    }

    public int setType(int eventType){
        this.eventType = eventType;        
        return(eventType);
    }

    public int getType(){
		return(eventType);
    }
}
