import java.util.Observable;

/**
 * Observable that marks itself changed on every notifyObservers(Object), so a caller only has to
 * notify.
 */
class ObservableAdapter extends Observable {
    public void notifyObservers(Object arg) {
        // Without setChanged, Observable.notifyObservers tells no observer.
        setChanged();
        super.notifyObservers(arg);
    }
}
