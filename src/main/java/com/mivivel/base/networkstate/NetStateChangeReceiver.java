/*
 * Fans out network connectivity changes to registered observers through one shared receiver
 * instance. register hooks that instance to CONNECTIVITY_ACTION broadcasts, onReceive reads the
 * current type from NetworkUtils, and notifyObservers maps NETWORK_NO to onDisconnected and
 * every other type to onNetworkStateChanged. The observer list is a plain ArrayList, so an observer that
 * adds or removes observers from inside its callback breaks the loop with a
 * ConcurrentModificationException.
 */
package com.mivivel.base.networkstate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class NetStateChangeReceiver extends BroadcastReceiver {

    /**
     * INSTANCE is built when the holder class first loads. Every static method goes through it, so
     * unregister receives the same object that register attached.
     */
    public static class SingletonHolder {
        public static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();

        public static NetStateChangeReceiver getInstance() {
            return INSTANCE;
        }
    }

    public List<NetStateChangeObserver> observers = new ArrayList<>();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType();
            notifyObservers(networkType);
        }
    }

    /**
     * Each call registers the one shared instance again. Call unregister on the same context to
     * detach it.
     */
    public static void register(@NonNull Context context) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(SingletonHolder.getInstance(), intentFilter);
    }

    public static void unregister(@NonNull Context context) {
        context.unregisterReceiver(SingletonHolder.getInstance());
    }

    public static void registerObserver(NetStateChangeObserver observer) {
        if (observer == null) {
            return;
        }
        // The contains check uses equals, so one observer is never notified twice per change.
        if (!SingletonHolder.getInstance().observers.contains(observer)) {
            SingletonHolder.getInstance().observers.add(observer);
        }
    }

    public static void unregisterObserver(NetStateChangeObserver observer) {
        if (observer == null) {
            return;
        }
        if (SingletonHolder.getInstance().observers == null) {
            return;
        }
        SingletonHolder.getInstance().observers.remove(observer);
    }

    /**
     * Observers are called in insertion order on the thread that runs onReceive.
     */
    public final void notifyObservers(NetworkUtils.NetworkType networkType) {
        if (networkType == NetworkUtils.NetworkType.NETWORK_NO) {
            for (NetStateChangeObserver observer : observers) {
                observer.onDisconnected();
            }
        } else {
            for (NetStateChangeObserver observer : observers) {
                observer.onNetworkStateChanged(networkType);
            }
        }
    }


}
