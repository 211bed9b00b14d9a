/*
 * Stores a version string in MyPrefs under version and compares a given string against it:
 * checkVersionMain matches the first two characters and checkVersionLast everything from index 3,
 * so the character at index 2 is compared by neither.
 */
package com.bradazo.application.MemoryObjects;

import android.content.Context;
import android.content.SharedPreferences;

public class Version {

    Context context;

    public Version(Context context){
        this.context = context;
    }


    public boolean checkVersionMain(String in){
        boolean flg = false;

        String saved = this.read();
        // The given string needs at least 2 characters or substring throws; with nothing stored,
        // saved is NoValue and its prefix is No. Example: 1.2 against a stored 1.5 compares 1.
        // with 1. and returns true.
        if(in.substring(0, 2).equals(saved.substring(0, 2))){
            // same version
            flg = true;
        }
        return flg;
    }


    /**
     * Compares the given and stored versions from index 3 on. Both strings need at least 3
     * characters, or substring throws.
     */
    public boolean checkVersionLast(String in){
        boolean flg = false;

        String saved = this.read();
        // Example: 1.2.7 against a stored 1.2.9 compares 7 with 9 and returns false.
        if(in.substring(3).equals(saved.substring(3))){
            // same version
            flg = true;
        }
        return flg;
    }


    public void store(String version){
            SharedPreferences settings = context.getSharedPreferences("MyPrefs",0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("version", version);
            // commit writes synchronously, so read right afterwards returns this value.
            editor.commit();
    }


    public String read(){
        SharedPreferences settings = context.getSharedPreferences("MyPrefs",0);
        return settings.getString("version","NoValue");
    }

    private boolean checkIfVersionExists(){
        String version = this.read();
        if(version.equals("NoValue")){
            return false;
        }else{
            return true;
        }
    }
}
