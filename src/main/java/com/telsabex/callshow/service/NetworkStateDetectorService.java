/*
 * Started service whose only job is to relay connectivity broadcasts to EventBus. The receiver is
 * registered in onCreate and removed in onDestroy, so events flow exactly while the service
 * exists.
 */
package com.telsabex.callshow.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;

import com.telsabex.callshow.event.NetworkChangeEvent;
import com.telsabex.callshow.util.NetworkUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * While running, posts a NetworkChangeEvent with the current network type on every connectivity
 * change.
 */
public class NetworkStateDetectorService extends Service {

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state at registration is not a change: it comes as the initial sticky broadcast.
            if (intent != null && TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)
                    && !isInitialStickyBroadcast()) {
                // The network type is read fresh from NetworkUtils when the broadcast arrives, not
                // taken from the intent's extras.
                EventBus.getDefault().post(new NetworkChangeEvent(NetworkUtils.getNetworkType(context)));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service runs only while started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(networkReceiver);
    }
}
