/*
 * onMessageReceived reads the action and value keys, stores value as a server message, broadcasts
 * the UPDATE_UI action with type msg and the text so an open screen can refresh, then posts a
 * notification. onSendError hands the failed message id to resendMsgToServerThread, which looks up
 * that id as a Messages row and sends its text again under the same id. Each path opens its own
 * MsgDB and closes it when done.
 */
package com.bradazo.application.InAppChat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.bradazo.application.NotificationsObj;

import java.io.IOException;

/**
 * Receives GCM chat messages, stores them in the local database, broadcasts them
 * to the UI and shows a notification.
 */
public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
    MsgDB msgDB;
    Intent intent;

    /**
     * Called when message is received.
     *
     * @param from SenderID of the sender.
     * @param data Data bundle containing message data as key/value pairs.
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String action = data.getString("action");
        String value = data.getString("value");

        Log.e(TAG, "From: " + from);
        Log.e(TAG, "Action: " + action);
        Log.e(TAG, "Value: " + value);

        // A new intent is built on every message and kept in the field, so the field always holds
        // the most recent broadcast.
        intent = new Intent(InAppChatPreferences.UPDATE_UI);

        // A message missing either key is neither stored, broadcast nor notified.
        if(action != null && value != null){
            // The database is opened per message and closed right after the broadcast, so no
            // handle stays open between messages.
            msgDB = new MsgDB(this);
            long row_id = msgDB.addMessageFromServer(value);

            Log.e(TAG, "Added message to the DB from SERVER, row_id = " + row_id);

            Log.e(TAG, "Sending Broadcast : " + InAppChatPreferences.UPDATE_UI);
            intent.putExtra("type", "msg");
            intent.putExtra("msg", value);
            sendBroadcast(intent);

            msgDB.close();

            NotificationsObj notificationsObj = new NotificationsObj(this);
            notificationsObj.notifyAboutMsg(value);
        }
    }

    @Override
    public void onMessageSent(String msgId) {
        Log.e(TAG, "onMessageSent : Message was sent to server successfuly. ID = " + msgId);
    }

    @Override
    public void onSendError(String msgId, String error) {
        Log.e(TAG, "onSendError : Message was not sent to server. ID = " + msgId);
        // run is called directly rather than on a new Thread, so the lookup and resend happen
        // synchronously inside this callback.
        new resendMsgToServerThread(msgId, this).run();
    }


    public class resendMsgToServerThread implements Runnable{
        private GoogleCloudMessaging gcm;
        private MsgDB msgDB;
        private String id;

        public resendMsgToServerThread(String id, Context context){
            this.id = id;

            gcm = GoogleCloudMessaging.getInstance(context);
            msgDB = new MsgDB(context);
        }

        @Override
        public void run() {

            // The GCM message id is used as the _id of the Messages row, so a send must use the
            // row id as its message id for the text to be found here.
            String msg = msgDB.getMsgRow(id);
            msgDB.close();

            try{
                Bundle data = new Bundle();
                data.putString("action", "chat");
                data.putString("value", msg);
                // The upstream address is the sender ID followed by @gcm.googleapis.com; an
                // IOException is only printed and no further attempt is made.
                gcm.send(InAppChatPreferences.SENDER_ID + "@gcm.googleapis.com", id, data);

            } catch (IOException e) {
                e.printStackTrace();

            }
        }
    }

    private void sendNotification(String message) {
    }
}
