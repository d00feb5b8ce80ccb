/*
 * Stores the current time in milliseconds under "last_shutdown" in the default shared preferences
 * each time its broadcast arrives; apply writes the value asynchronously.
 */
package cz.melrorex.orderkiss.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class AutoStop extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent receivedIntent) {

        SharedPreferences tempSP = PreferenceManager.getDefaultSharedPreferences(context);
        tempSP.edit().putLong("last_shutdown", System.currentTimeMillis()).apply();
    }
}
