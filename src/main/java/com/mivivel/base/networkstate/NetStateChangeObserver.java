package com.mivivel.base.networkstate;

import com.blankj.utilcode.util.NetworkUtils;

/**
 * Told by NetStateChangeReceiver of each connectivity change: a connected type, or no network.
 */
public interface NetStateChangeObserver {

    void onNetworkStateChanged(NetworkUtils.NetworkType networkType);

    void onDisconnected();
}
