/*
 * Reports whether the active network is available or connected. Both answers come from the
 * NetworkInfo that ConnectivityManager gives for the active network.
 */
package com.solvifen.aflycn.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * 是否有可用的网络
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isAvailable();
    }

    /**
     * 当前网络是否已连接
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager or no active network this is null, so both checks return
        // false.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
