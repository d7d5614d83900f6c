/*
 * Tracks one image at one requested width and height for MediaTrackerWProgress. startLoad asks the
 * tracker's target to prepare the image, and later producer callbacks arrive through imageUpdate.
 * imageUpdate maps the callback flags to tracker states through parseflags and feeds pixel counts
 * to the optional LoadingStatus.
 */
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.Serializable;

/**
 * Class to keep track of media
 * 
 */
@SuppressWarnings("serial")
class ImageMediaEntry extends MediaEntry implements ImageObserver,
		    Serializable {
	Image image;
	int width;
	int height;

	ImageMediaEntry(MediaTrackerWProgress tracker, Image img, int id, int w,
			int h) {
		super(tracker, id);
		image = img;
		width = w;
		height = h;
	}

	boolean matches(Image img, int w, int h) {
		return (image == img && width == w && height == h);
	}

	Object getMedia() {
		return image;
	}

	int getStatus(boolean doLoad, boolean doVerify) {
		if (doVerify) {
			int tracker_check = tracker.target.checkImage(image, width, height,
					this);
			int parsed_status = parseflags(tracker_check);
			// Zero means checkImage saw no error, abort or completion, so an entry already errored
			// or completed drops back to ABORTED, which lets a later load request start it again.
			if (parsed_status == 0) {
				if ((status & (ERRORED | COMPLETE)) != 0) {
					setStatus(ABORTED);
				}
			} else if (parsed_status != status) {
				setStatus(parsed_status);
			}
		}

		return super.getStatus(doLoad, doVerify);
	}

	void startLoad() {
		if (tracker.target.prepareImage(image, width, height, this)) {
			setStatus(COMPLETE);
		}
	}

	/**
	 * Error outranks abort, which outranks completion, so flags ERROR|ALLBITS yield ERRORED; a
	 * whole image or one finished frame both count as COMPLETE.
	 */
	int parseflags(int infoflags) {
		if ((infoflags & ERROR) != 0) {
			return ERRORED;
		} else if ((infoflags & ABORT) != 0) {
			return ABORTED;
		} else if ((infoflags & (ALLBITS | FRAMEBITS)) != 0) {
			return COMPLETE;
		}
		return 0;
	}

	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		if (cancelled) {
			return false;
		}

		if (LDStatus != null) {

			if ((flags & HEIGHT) != 0) {
				LDStatus.setHeight(h);
			}

			if ((flags & WIDTH) != 0) {
				LDStatus.setWidth(w);
			}

			if ((flags & SOMEBITS) != 0) {
				LDStatus.addPixels(w * h);
			}

			if ((flags & ALLBITS) != 0) {
				LDStatus.done();
			}

			if ((flags & (ERROR | ABORT)) != 0) {
				LDStatus.setError();
			}

		}
		int s = parseflags(flags);
		if (s != 0 && s != status) {
			setStatus(s);
		}
		// The producer keeps sending updates only while the entry is LOADING; a cancelled entry
		// stops them at once.
		return (status & LOADING) != 0;
	}

}
