/*
 * Base for the nodes of an ID-ordered, singly linked list kept by MediaTrackerWProgress.
 * Subclasses supply the media and start its load. Status holds MediaTracker bit flags, and each
 * setStatus call also notifies the tracker through setDone.
 */
import java.awt.MediaTracker;
import java.util.Observer;

/**
 * Class to keep track of media
 */
@SuppressWarnings("serial")
abstract class MediaEntry {
    MediaTrackerWProgress tracker;

    int ID;

    MediaEntry next;

    LoadingStatus LDStatus;

    int status;

    boolean cancelled;

    private static final long serialVersionUID = -2924957284304726459L;
    
    static final int LOADING = MediaTracker.LOADING;
    static final int ABORTED = MediaTracker.ABORTED;
    static final int ERRORED = MediaTracker.ERRORED;
    static final int COMPLETE = MediaTracker.COMPLETE;
    static final int LOADSTARTED = (LOADING | ERRORED | COMPLETE);
    static final int DONE = (ABORTED | ERRORED | COMPLETE);

    MediaEntry(MediaTrackerWProgress Tracker, int Id) {
	tracker = Tracker;
	ID = Id;
    }

    abstract Object getMedia();

    /**
     * Goes after every entry whose ID is equal or smaller, so equal IDs keep their insertion
     * order. The head changes only when me sorts first; for example, IDs 1,3 plus 2 give 1,2,3.
     */
    static MediaEntry insert(MediaEntry head, MediaEntry me) {
	MediaEntry cur = head, prev = null;
	while (cur != null) {
	    if (cur.ID > me.ID) {
		break;
	    }
	    prev = cur;
	    cur = cur.next;
	}
	me.next = cur;
	if (prev == null) {
	    head = me;
	} else {
	    prev.next = me;
	}
	return head;
    }

    int getID() {
	return ID;
    }

    abstract void startLoad();

    void cancel() {
	cancelled = true;
    }

    void addProgressListener(Observer listener, String label, float threshold) {

	if (LDStatus == null) {
	    LDStatus = new LoadingStatus(getMedia(), label, threshold);
	}
	LDStatus.addObserver(listener);
    }

    synchronized int getStatus(boolean doLoad, boolean doVerify) {
	// A load starts only if none has begun, errored or completed, and ABORTED is cleared so an
	// aborted entry is retried.
	if (doLoad && (status & LOADSTARTED) == 0) {
	    status = (status & ~ABORTED) | LOADING;
	    startLoad();
	}
	return status;
    }

    void setStatus(int flag) {
	synchronized (this) {
	    status = flag;
	}
	tracker.setDone();
    }
}
