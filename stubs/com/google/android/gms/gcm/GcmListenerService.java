/*
 * Stand-in for Google Play services' GCM (com.google.android.gms.gcm), which no registry here
 * serves. It is not the real library: GCM itself is the one that calls these methods, so here a
 * test plays GCM's part and calls them on the service.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }
}
