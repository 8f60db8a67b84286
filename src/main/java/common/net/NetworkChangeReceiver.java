/*
 * Receives connectivity broadcasts and first runs NetworkUtil.checkNetworkType with the context.
 * It then passes the no-connectivity flag to each XMPP observer that implements
 * IConnectionObserver.
 */
package common.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import common.util.NetworkUtil;
import common.xmpp.IConnectionObserver;
import common.xmpp.XMPPObservable;

public class NetworkChangeReceiver extends BroadcastReceiver {
    
    private static final String TAG = NetworkChangeReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkUtil.checkNetworkType(context);
        
        // A broadcast without EXTRA_NO_CONNECTIVITY reads as false, so observers are told that a
        // connection exists.
        final boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        
        Log.d(TAG, "onReceive " + intent.getAction() + ", noConnectivity:" + noConnectivity);
        
        XMPPObservable.getInstance().notify(new XMPPObservable.INotifyXMPPObserver() {
            
            @Override
            public void onNotify(XMPPObservable.IXMPPObserver observer) {
                // Null observers and those that are not IConnectionObserver are skipped, so only
                // connection observers hear of the change.
                if (observer != null) {
                    if (observer instanceof IConnectionObserver) {
                        ((IConnectionObserver) observer).connectionChanged(noConnectivity);
                    }
                }
            }
        });
    }
    
}
