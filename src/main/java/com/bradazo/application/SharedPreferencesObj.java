/*
 * Wraps the private "MyPrefs" preferences file with two write-and-check pairs, one for the "notif"
 * key and one for "alarms_status". Each writer stores a fixed string and saves with commit, which
 * writes synchronously, so a check made right after sees the value. Each checker only tests
 * whether the key holds something other than the "NoValue" default, so the stored value is never
 * compared and a stored "NoValue" would read as absent.
 */
package com.bradazo.application;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesObj
{
    Context context;

    public SharedPreferencesObj(Context context)
    {
        this.context = context;
    }

    public void storeNotifications()
    {
        SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = settings.edit();
        mEditor.putString("notif","on");
        mEditor.commit();
    }

    public boolean checkIfNotificationsExist()
    {
        SharedPreferences sharedPref = this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String status = sharedPref.getString("notif", "NoValue");
        if(!status.equals("NoValue"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public void setAlarmsStatus()
    {
        SharedPreferences settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = settings.edit();
        mEditor.putString("alarms_status","set");
        mEditor.commit();
    }

    public boolean ifAlarmsStatusExist()
    {
        SharedPreferences sharedPref = this.context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        String alarms_status = sharedPref.getString("alarms_status", "NoValue");
        if(!alarms_status.equals("NoValue"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
}
