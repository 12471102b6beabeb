/*
 * Keeps a context and answers whether the device has a connected active network.
 */
package com.mi.laboratorio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectionDetector {

    public Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    /** True when the active network is connected. Needs ACCESS_NETWORK_STATE. */
    public boolean isConnectingToInternet() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which counts as not connected. A
        // connected network does not mean a given server can be reached.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
