/*
 * Turns connectivity broadcasts into bus events for as long as the service runs. The receiver is
 * registered in onCreate and unregistered in onDestroy. Both it and onStartCommand run
 * postNetWorkState, so a subscriber gets the current state as soon as the service starts, not only
 * after the next change.
 */
package com.TelnoFen.node.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.TelnoFen.node.event.CancleNetWorkEvent;
import com.TelnoFen.node.event.ShowNetWorkEvent;
import com.TelnoFen.node.util.ActivityCollector;

import de.greenrobot.event.EventBus;

/**
 * Watches connectivity while it runs. On each change and each start it posts ShowNetWorkEvent
 * when no network is connected and CancleNetWorkEvent when one is.
 */
public class NetWorkService extends Service {

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            postNetWorkState();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Paired with unregisterReceiver in onDestroy, so the receiver lives exactly as long as
        // the service.
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver fires only on changes, so each start posts the present state at once; the
        // super call keeps Service's default restart mode.
        postNetWorkState();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Must match the registration in onCreate; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started.
        return null;
    }

    void postNetWorkState() {
        // The receiver and onStartCommand both run on the main thread, so the events are always
        // posted from there.
        if (ActivityCollector.isNetworkAvailable(this)) {
            EventBus.getDefault().post(new CancleNetWorkEvent());
        } else {
            EventBus.getDefault().post(new ShowNetWorkEvent());
        }
    }
}
