/*
 * Reports whether an active network is connected, and treats no active network as offline.
 * CheckClientUpdateService calls it before contacting the update server.
 */
package com.solsalix.wechatclear.analysis;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    /** 是否有已连接的网络 */
    public static boolean isAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
