/*
 * Holds string constants shared by the chat code: the broadcast action that MyGcmListenerService
 * sends after storing a message, and the sender ID used to address resends.
 */
package com.bradazo.application.InAppChat;

public class InAppChatPreferences {

    public static final String UPDATE_UI = "gcm.play.android.samples.com.gcmquickstart.updateUI";
    public static final String IN_SETTINGS_ACTIVITY = "inSettingsActivity";
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
}
