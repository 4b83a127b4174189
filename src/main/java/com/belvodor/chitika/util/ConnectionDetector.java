package com.belvodor.chitika.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Answers whether any network is active, using the context passed in for every check.
 */
public class ConnectionDetector {
    private Context _context;

    /**
     * Constructor
     *
     * @param context The context to use
     */
    public ConnectionDetector(Context context) {
        _context = context;
    }

    /**
     * Check's whether there is an active network connection.
     *
     * @return true if a connection is present, false otherwise
     */
    @SuppressWarnings("deprecation")
    public boolean hasInternet() {
        boolean connected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) _context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // This is null when there is no default network, which leaves connected false; a network
        // that is still connecting also counts as connected.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                connected = true;
            }
        }
        return connected;
    }
}
