// Plain stand-in for Google's GCM client (play-services-gcm), which cannot be reached here:
// hands a delivered message's sender and extras to onMessageReceived on a background thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class GcmListenerService extends Service {
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    public abstract void onMessageReceived(String from, Bundle data);

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
                    Bundle data = intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
                    String from = data.getString("from");
                    data.remove("from");
                    onMessageReceived(from, data);
                }
                stopSelf(startId);
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
