/*
 * Robolectric tests of the share page, pager page 2. Each test sets up a fresh SwipeActivity, taps
 * one button and inspects the intent the activity tried to start. install registers a package with
 * the shadow package manager so the page treats that app as present, and message is the English
 * share text that every button is expected to send.
 */
package com.bradazo.application;

import static com.bradazo.application.SettingsFragmentTest.app;
import static com.bradazo.application.SwipeActivityTest.openPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareFragmentTest {

    /**
     * Call this before tap, so the package is known when the activity and its page are set up.
     */
    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** Taps a share button and returns what it started, or null. */
    static Intent tap(int button) {
        SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);
        openPage(activity, 2).findViewById(button).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    static String message() {
        // The English text is expected because no language is stored in these tests.
        return app().getString(R.string.sh_text_to_share_en);
    }

    @Test
    public void whatsappSendsTheMessageAsTextWhenInstalled() {
        install("com.whatsapp");
        Intent sent = tap(R.id.ibWhatsapp);

        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(message(), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void whatsappButtonIsGreyedAndDoesNothingWhenAbsent() {
        SwipeActivity activity = Robolectric.setupActivity(SwipeActivity.class);
        View page = openPage(activity, 2);
        ImageButton whatsapp = page.findViewById(R.id.ibWhatsapp);
        // With neither app installed, both buttons show their transparent images, and tapping
        // WhatsApp starts nothing.
        assertEquals(R.drawable.bt_share_whatsapp_transparent_96dp,
                shadowOf(whatsapp.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.bt_share_messenger_transparent_96dp,
                shadowOf(((ImageButton) page.findViewById(R.id.ibMessenger)).getDrawable()).getCreatedFromResId());

        whatsapp.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void messengerIsSentTheShareImageAndMessage() {
        install("com.facebook.orca");
        Intent sent = tap(R.id.ibMessenger);

        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/*", sent.getType());
        assertEquals("com.facebook.orca", sent.getPackage());
        assertEquals(message(), sent.getStringExtra(Intent.EXTRA_TEXT));
        // Messenger gets an image Uri under EXTRA_STREAM as well as the text.
        assertNotNull(sent.<Uri>getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void smsOpensMessagingWithTheMessage() {
        Intent sent = tap(R.id.ibSms);

        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // SMS needs no installed package. It uses ACTION_VIEW with the messaging type and puts the
        // text under "sms_body".
        assertEquals("vnd.android-dir/mms-sms", sent.getType());
        assertEquals(message(), sent.getStringExtra("sms_body"));
    }

    @Test
    public void shareButtonsWithNoAppToTakeTheMessageDoNotCrash() {
        install("com.whatsapp");
        // checkActivities(true) makes starting an intent with no handler fail. The page must
        // absorb that failure, so tap returns null instead of the test crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertNull(tap(R.id.ibSms));
        assertNull(tap(R.id.ibWhatsapp));
    }
}
