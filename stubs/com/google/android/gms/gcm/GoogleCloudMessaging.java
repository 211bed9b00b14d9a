/*
 * Stand-in for Google Play services' GCM (com.google.android.gms.gcm), which no registry here
 * serves. It is not the real library: send() reaches no server, it keeps each upstream message in
 * a list that a test can read, and fails with IOException while the device has no connected
 * network. One instance serves one application.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleCloudMessaging {

    /** One upstream message as send() was given it. */
    public static class UpstreamMessage {
        public final String to;
        public final String msgId;
        public final Bundle data;

        UpstreamMessage(String to, String msgId, Bundle data) {
            this.to = to;
            this.msgId = msgId;
            this.data = data;
        }
    }

    private static GoogleCloudMessaging instance;

    private final Context application;
    public final List<UpstreamMessage> sent = new ArrayList<>();

    private GoogleCloudMessaging(Context application) {
        this.application = application;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.application != application) {
            instance = new GoogleCloudMessaging(application);
        }
        return instance;
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        NetworkInfo network = ((ConnectivityManager) application
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        sent.add(new UpstreamMessage(to, msgId, new Bundle(data)));
    }
}
