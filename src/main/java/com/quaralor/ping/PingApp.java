/*
 * Seeds the ping preferences with defaults on the application's first start: a count of 3, a
 * packet size of 56, an interval of 1, and both output options off. The firstTime flag is written
 * in the same commit, so later starts leave any user changes untouched.
 */
package com.quaralor.ping;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class PingApp extends Application {

    public PingApp() {

    }


    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences(
                getString(R.string.ping_preferences), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        boolean firstTimeBoolean = sharedPref.getBoolean("firstTime", false);
        if (!firstTimeBoolean) {
            editor.putInt(getString(R.string.ping_count), 3);
            editor.putInt(getString(R.string.packet_size), 56);
            editor.putFloat(getString(R.string.wait_interval), 1);
            editor.putBoolean(getString(R.string.quite_output), false);
            editor.putBoolean(getString(R.string.numeric_ouput), false);
            editor.putBoolean("firstTime", true);
            editor.commit();
        }
    }
}
