package com.bradazo.application;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.bradazo.application.InAppChat.InAppChatPreferences;

/**
 * The notifications setting, kept in "MyPrefs" under "notif" as SharedPreferencesObj writes it,
 * and the notification posted for a chat message.
 */
public class NotificationsObj
{
    private static final int MSG_NOTIFICATION_ID = 1;

    Context context;

    public NotificationsObj(Context context)
    {
        this.context = context;
    }

    /**
     * Only a stored "off" turns notifications off, so with nothing stored they are on.
     */
    public boolean ifNotificationsOn()
    {
        SharedPreferences sharedPref = this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        return !sharedPref.getString("notif", "NoValue").equals("off");
    }

    public void turnOnNotifications()
    {
        new SharedPreferencesObj(this.context).storeNotifications();
    }

    public void turnOffNotifications()
    {
        SharedPreferences settings = this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = settings.edit();
        mEditor.putString("notif", "off");
        mEditor.commit();
    }

    /**
     * Posts the message as a notification unless notifications are off or the chat is on screen.
     * Tapping it opens SwipeActivity with an "action" extra, which shows the settings page.
     */
    public void notifyAboutMsg(String msg)
    {
        boolean inChat = PreferenceManager.getDefaultSharedPreferences(this.context)
                .getBoolean(InAppChatPreferences.IN_SETTINGS_ACTIVITY, false);
        if (msg == null || inChat || !ifNotificationsOn())
        {
            return;
        }

        Intent intent = new Intent(this.context, SwipeActivity.class);
        intent.putExtra("action", "chat");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification.Builder(this.context)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(this.context.getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        NotificationManager manager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(MSG_NOTIFICATION_ID, notification);
    }
}
