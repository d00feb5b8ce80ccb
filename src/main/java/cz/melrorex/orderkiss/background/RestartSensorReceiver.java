/*
 * Starts APIService on each broadcast it receives, with no extras and no check of whether the
 * service already runs.
 */
package cz.melrorex.orderkiss.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RestartSensorReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent inService = new Intent(context, APIService.class);
        context.startService(inService);
    }
}
