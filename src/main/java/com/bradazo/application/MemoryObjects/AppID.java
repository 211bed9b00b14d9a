/*
 * Creates and persists an app identifier in the MyPrefs shared preferences under appID_lv11;
 * doesAppIDExist checks for the NoValue default that getAppID returns when nothing has been stored
 * yet.
 */
package com.bradazo.application.MemoryObjects;

import android.content.Context;
import android.content.SharedPreferences;

import org.apache.commons.lang3.RandomStringUtils;

public class AppID {
    Context context;

    public AppID(Context context){
        this.context = context;
    }

    /**
     * The result is a fixed 12-character prefix followed by 23 random letters and digits, 35
     * characters in all; every call gives a new value, and nothing is saved until setAppID.
     */
    public String generateAppID(){
        String numPlatformVersion = "alv12";
        String registrationDate = "_010316";
        String ranDigValAlfa = RandomStringUtils.randomAlphanumeric(23);
        return numPlatformVersion + registrationDate + ranDigValAlfa;
    }


    public void setAppID(String appID){
        SharedPreferences settings = context.getSharedPreferences("MyPrefs",0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("appID_lv11", appID);
        // commit writes synchronously, so a following getAppID sees the new value.
        editor.commit();
    }

    public String getAppID(){
        SharedPreferences settings = context.getSharedPreferences("MyPrefs",0);
        return settings.getString("appID_lv11","NoValue");
    }


    public boolean doesAppIDExist(){
        String appID = this.getAppID();
        if(appID.equals("NoValue")){
            return false;
        }else{
            return true;
        }
    }
}
