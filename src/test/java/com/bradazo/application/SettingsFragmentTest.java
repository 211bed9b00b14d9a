/*
 * Robolectric tests of the settings page, pager page 3, which holds the language and notifications
 * pickers and the chat. bubbles renders the chat adapter as "from:msg;", and ticked reports
 * whether a notifications row shows its check image. The tests switch the language and check that
 * the settings and share pages follow, and toggle notifications through their list. They also send
 * chat messages, either with the button or by running a sendMsgToServerThread directly, then check
 * the MsgDB rows and the upstream messages GoogleCloudMessaging recorded.
 */
package com.bradazo.application;

import static com.bradazo.application.SearchFragmentTest.choose;
import static com.bradazo.application.SearchFragmentTest.text;
import static com.bradazo.application.SwipeActivityTest.idle;
import static com.bradazo.application.SwipeActivityTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bradazo.application.InAppChat.InAppChatPreferences;
import com.bradazo.application.InAppChat.MsgDB;
import com.bradazo.application.InAppChat.MsgListElement;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * This is the Robolectric application context, which the other test classes share through
     * static imports.
     */
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The chat bubbles as "from:msg". */
    static String bubbles(View page) {
        // This reads the adapter rather than the visible rows, so every bubble counts, including
        // any scrolled out of view.
        ListAdapter adapter = ((ListView) page.findViewById(R.id.lvMsg)).getAdapter();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            MsgListElement msg = (MsgListElement) adapter.getItem(i);
            shown.append(msg.getFrom()).append(':').append(msg.getMsg()).append(';');
        }
        return shown.toString();
    }

    static boolean ticked(View page, int position) {
        ListView list = page.findViewById(R.id.lvNotifications);
        // The row is built fresh from the adapter, so the result follows the adapter's current
        // state rather than any view on screen.
        View row = list.getAdapter().getView(position, null, list);
        return row.findViewById(R.id.ivChoice).getVisibility() == View.VISIBLE;
    }

    @Test
    public void choosingPolishStoresItAndTurnsSettingsAndSharePolish() {
        SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);
        View settings = openPage(activity, 3);
        assertEquals("Language", text(settings, R.id.tvLanguage));
        assertEquals("Send", text(settings, R.id.bSend));

        // Row 0 of the language list is Polish. The tap alone must store "pol" under "lang" and
        // relabel the page.
        choose(settings, R.id.llLanguage, R.id.lvLanguage, 0);

        assertEquals("pol", app().getSharedPreferences("MyPrefs", 0).getString("lang", null));
        assertEquals("Język", text(settings, R.id.tvLanguage));
        assertEquals("Powiadomienia", text(settings, R.id.tvNotifications));
        assertEquals("Wyślij", text(settings, R.id.bSend));

        // The share page is checked against its own string resources rather than against literal
        // Polish text.
        View share = openPage(activity, 2);
        assertEquals(app().getString(R.string.st_like_our_app), text(share, R.id.tvShareTop));
        share.findViewById(R.id.ibSms).performClick();
        assertEquals(app().getString(R.string.sh_text_to_share),
                shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body"));
    }

    @Test
    public void notificationsSettingTurnsOffAndBackOn() {
        View settings = openPage(Robolectric.setupActivity(SwipeActivity.class), 3);
        NotificationsObj notifications = new NotificationsObj(app());
        // With nothing stored under "notif", notifications read as on and row 0 is ticked.
        assertTrue(notifications.ifNotificationsOn());
        assertTrue(ticked(settings, 0));

        // Row 1 stores "off" and row 0 turns notifications back on. After each choice only the
        // chosen row is ticked.
        choose(settings, R.id.llNotifications, R.id.lvNotifications, 1);
        assertEquals("off", app().getSharedPreferences("MyPrefs", 0).getString("notif", null));
        assertFalse(notifications.ifNotificationsOn());
        assertFalse(ticked(settings, 0));
        assertTrue(ticked(settings, 1));

        choose(settings, R.id.llNotifications, R.id.lvNotifications, 0);
        assertTrue(notifications.ifNotificationsOn());
        assertTrue(ticked(settings, 0));
        assertFalse(ticked(settings, 1));
    }

    @Test
    public void sentMessageIsShownStoredAndHandedToGcm() {
        View settings = openPage(Robolectric.setupActivity(SwipeActivity.class), 3);
        ((EditText) settings.findViewById(R.id.etMsg)).setText("Hello founders");
        settings.findViewById(R.id.bSend).performClick();
        // Idling lets the work the send posts to the main thread finish before the bubbles and the
        // database are read.
        idle();

        assertEquals("me:Hello founders;", bubbles(settings));
        // The input field must be emptied once the message is sent.
        assertEquals("", text(settings, R.id.etMsg));
        MsgDB msgDB = new MsgDB(app());
        Cursor cursor = msgDB.getAllEntries();
        assertEquals(1, cursor.getCount());
        assertEquals("Hello founders", cursor.getString(cursor.getColumnIndex(MsgDB.MSG)));
        assertEquals(MsgDB.FROM_ME, cursor.getString(cursor.getColumnIndex(MsgDB.FROM)));
        cursor.close();
        msgDB.close();

        GoogleCloudMessaging.UpstreamMessage sent = GoogleCloudMessaging.getInstance(app()).sent.get(0);
        assertEquals(InAppChatPreferences.SENDER_ID + "@gcm.googleapis.com", sent.to);
        // The upstream id is the MsgDB row id as text, and the first row in a fresh database gets
        // 1.
        assertEquals("1", sent.msgId);
        assertEquals("chat", sent.data.getString("action"));
        assertEquals("Hello founders", sent.data.getString("value"));
    }

    @Test
    public void emptyMessageIsNeitherSentNorStored() {
        View settings = openPage(Robolectric.setupActivity(SwipeActivity.class), 3);
        // Send is pressed with the field still empty.
        settings.findViewById(R.id.bSend).performClick();
        idle();

        assertEquals("", bubbles(settings));
        // clearDB returns the number of rows it removed, so 0 shows that nothing was stored.
        assertEquals(0, new MsgDB(app()).clearDB());
        assertTrue(GoogleCloudMessaging.getInstance(app()).sent.isEmpty());
    }

    @Test
    public void storedConversationIsShownInOrder() {
        MsgDB msgDB = new MsgDB(app());
        // Rows are written in this order with both senders mixed, and the page must show them in
        // the same order.
        msgDB.addMessageFromMe("Hi");
        msgDB.addMessageFromServer("Hello, how can we help?");
        msgDB.addMessageFromMe("Thanks");
        msgDB.close();

        View settings = openPage(Robolectric.setupActivity(SwipeActivity.class), 3);

        assertEquals("me:Hi;server:Hello, how can we help?;me:Thanks;", bubbles(settings));
    }

    @Test
    public void failedSendIsRetriedLaterWithoutStoringTheMessageTwice() {
        SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);
        openPage(activity, 3);
        // The pager's page fragment is found under the tag "android:switcher:" plus the pager id
        // and the position.
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        ConnectivityManager connectivity =
                (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = connectivity.getActiveNetworkInfo();
        ShadowConnectivityManager network = shadowOf(connectivity);
        // With no active network, the message cannot go out on the first attempt.
        network.setActiveNetworkInfo(null);

        // run is called on the test thread instead of starting a thread, so the attempt happens
        // synchronously. The inner class needs the fragment instance, hence settings.new.
        settings.new sendMsgToServerThread("Are you there?", app()).run();
        // The network is restored before the retry is due, so the retry can succeed.
        network.setActiveNetworkInfo(connected);
        idle();
        List<GoogleCloudMessaging.UpstreamMessage> sent = GoogleCloudMessaging.getInstance(app()).sent;
        // Nothing has been sent yet, even after the queued main-thread work has run.
        assertTrue(sent.isEmpty());

        // Advancing the main looper clock by five seconds runs the delayed retry. It sends the
        // text once, and the database still holds a single row for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Are you there?", sent.get(0).data.getString("value"));
        assertEquals("me:Are you there?;", MyGcmListenerServiceTest.storedMessages());
    }
}
