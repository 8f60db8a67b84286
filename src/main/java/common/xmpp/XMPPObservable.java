/*
 * Keeps one process-wide list of observers and passes a caller-supplied callback to each
 * registered observer while holding the list's lock.
 */
package common.xmpp;

import android.database.Observable;

public class XMPPObservable
    extends Observable<XMPPObservable.IXMPPObserver> {

	private static final String TAG = XMPPObservable.class.getSimpleName();

	private static final XMPPObservable sInstance =
            new XMPPObservable();

    private XMPPObservable() {
    }

    public static XMPPObservable getInstance() {
        return sInstance;
    }

    public void notify(INotifyXMPPObserver notifier) {
        synchronized (mObservers) {
            // Walking from the end means an observer that unregisters itself inside onNotify
            // doesn't make the loop skip the next one.
            for (int i = mObservers.size() - 1; i >= 0; --i) {
                notifier.onNotify(mObservers.get(i));
            }
        }
    }

    public interface IXMPPObserver {
    	
    }

    public interface INotifyXMPPObserver {
        void onNotify(IXMPPObserver listener);
    }
}
