/*
 * Listens for default-network changes and refreshes the feature switches each time a network
 * becomes available again. It skips the first availability report after registration, and it only
 * logs a lost network.
 */
package app.network.monitor;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

import org.jetbrains.annotations.NotNull;

import app.manager.FeatureSwitches;
import base.log.AppLogger;

public final class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    // The first callback after registration reports the network that is already connected
    public boolean firstAvailable = true;

    @Override
    public void onAvailable(@NotNull Network network) {
        super.onAvailable(network);
        Log.d("MyNetworkState", "registerDefaultNetworkCallback 连接到网络");
        // Only the first call clears the flag, so every later onAvailable reaches the refresh.
        if (this.firstAvailable) {
            this.firstAvailable = false;
            AppLogger.log("MyNetworkState 首次注册 发现网络连接 不操作");
        } else {
            FeatureSwitches.getInstance().refresh();
        }
    }

    @Override
    public void onLost(@NotNull Network network) {
        super.onLost(network);
        Log.d("MyNetworkState", "registerDefaultNetworkCallback 断开网络");
    }
}
