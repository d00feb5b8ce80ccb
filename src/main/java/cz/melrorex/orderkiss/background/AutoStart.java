/*
 * Starts APIService with a "coldboot" extra set to true when a broadcast arrives and
 * BridgeConn.isServiceRunning reports the service as not running, so a service that is already
 * running is not started again.
 */
package cz.melrorex.orderkiss.background;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cz.melrorex.orderkiss.other.BridgeConn;

public class AutoStart extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent receivedIntent) {
        // On Coldboot, call the service
        if(!BridgeConn.isServiceRunning(context, APIService.class)){
            Intent serviceInt = new Intent(context, APIService.class);
            serviceInt.putExtra("coldboot", true);
            context.startService(serviceInt);
        }
    }

}
