/*
 * A connectivity check made through the application's context, so callers need no Context of their
 * own.
 */
package com.velvino.lgucutzuhraofln;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) AudioplayerApplication.getContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, which counts as unavailable
        // here, just like a network that exists but is not connected.
        return network != null && network.isConnected();
    }
}
