/*
 * Robolectric tests of the chat message service. receive builds a downstream bundle with "action"
 * and "value", hands it to a freshly set-up MyGcmListenerService and drains the main looper.
 * storedMessages reads each MsgDB row back as "from:msg;", and notifications lists what the shadow
 * NotificationManager holds. Together they let each test check the database, the chat bubbles and
 * the notification tray after one message. The cases cover the chat on screen, the chat closed,
 * notifications off, a missing value and a failed upstream send.
 */
package com.bradazo.application;

import static com.bradazo.application.SettingsFragmentTest.app;
import static com.bradazo.application.SettingsFragmentTest.bubbles;
import static com.bradazo.application.SwipeActivityTest.currentPage;
import static com.bradazo.application.SwipeActivityTest.idle;
import static com.bradazo.application.SwipeActivityTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.bradazo.application.InAppChat.InAppChatPreferences;
import com.bradazo.application.InAppChat.MsgDB;
import com.bradazo.application.InAppChat.MyGcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    /** GCM's part: hands the service a downstream message. */
    static void receive(String action, String value) {
        Bundle data = new Bundle();
        data.putString("action", action);
        data.putString("value", value);
        // "server" is passed as the sender argument, and the service is set up anew for each
        // message.
        Robolectric.setupService(MyGcmListenerService.class).onMessageReceived("server", data);
        // Draining the main looper lets work posted to the main thread while the message is
        // handled run before the assertions read the database or the views.
        idle();
    }

    static String storedMessages() {
        MsgDB msgDB = new MsgDB(app());
        StringBuilder stored = new StringBuilder();
        Cursor cursor = msgDB.getAllEntries();
        // The cursor advances in the loop's update clause and is read without a moveToFirst call,
        // so this relies on getAllEntries returning a cursor already on its first row. For
        // example, a row from me with "a" and a server row with "b" give "me:a;server:b;".
        for (int i = 0; i < cursor.getCount(); i++, cursor.moveToNext()) {
            stored.append(cursor.getString(cursor.getColumnIndex(MsgDB.FROM))).append(':')
                    .append(cursor.getString(cursor.getColumnIndex(MsgDB.MSG))).append(';');
        }
        cursor.close();
        msgDB.close();
        return stored.toString();
    }

    static List<Notification> notifications() {
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
    }

    @Test
    public void messageWhileChatIsOpenIsStoredAndShownWithoutNotification() {
        // Page 3 is the settings page that holds the chat, so the chat is on screen. The test
        // expects the message to be stored and shown as a bubble, with no notification posted.
        View settings = openPage(Robolectric.setupActivity(SwipeActivity.class), 3);

        receive("chat", "Welcome!");

        assertEquals("server:Welcome!;", storedMessages());
        assertEquals("server:Welcome!;", bubbles(settings));
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void messageOffTheChatPostsNotificationThatOpensSettings() {
        // No activity is set up, so the chat is off screen. Notifications count as on because
        // nothing is stored under "notif".
        receive("chat", "We replied");

        assertEquals("server:We replied;", storedMessages());
        assertEquals(1, notifications().size());
        Notification posted = notifications().get(0);
        assertEquals("We replied", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Rebuilding SwipeActivity from the intent saved in the notification, which carries the
        // "action" extra, must land on page 3.
        Intent tapped = shadowOf(posted.contentIntent).getSavedIntent();
        SwipeActivity opened = Robolectric.buildActivity(SwipeActivity.class, tapped).setup().get();
        idle();
        assertEquals(3, currentPage(opened));
    }

    @Test
    public void noNotificationWhenNotificationsAreOff() {
        // This stores "off" under "notif", the only value that makes ifNotificationsOn false. The
        // message is still stored.
        new NotificationsObj(app()).turnOffNotifications();

        receive("chat", "Quiet please");

        assertEquals("server:Quiet please;", storedMessages());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void messageWithoutValueIsNotStored() {
        // With a null value, neither a row nor a notification appears.
        receive("chat", null);

        assertEquals("", storedMessages());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void sendErrorResendsTheStoredMessage() {
        // A first row is added so the message being resent is not simply row 1.
        MsgDB msgDB = new MsgDB(app());
        msgDB.addMessageFromMe("first");
        // The new row's id, as text, is what onSendError receives as the failed message id.
        String id = Long.toString(msgDB.addMessageFromMe("try again"));
        msgDB.close();

        Robolectric.setupService(MyGcmListenerService.class).onSendError(id, "SERVICE_NOT_AVAILABLE");

        // The resend goes to SENDER_ID plus "@gcm.googleapis.com". It reuses the failed id and
        // carries the stored text under "value".
        GoogleCloudMessaging.UpstreamMessage resent = GoogleCloudMessaging.getInstance(app()).sent.get(0);
        assertEquals(InAppChatPreferences.SENDER_ID + "@gcm.googleapis.com", resent.to);
        assertEquals(id, resent.msgId);
        assertEquals("chat", resent.data.getString("action"));
        assertEquals("try again", resent.data.getString("value"));
    }
}
