/*
 * Declares what an app starts from: a factory that builds a bound client, a trip manager whose
 * calls become requests to the navigation app, and a maker of destination objects.
 */
package com.obsatro.navapp;

import android.content.Context;

import com.obsatro.navapp.internals.ClientInvocationHandler;
import com.obsatro.navapp.internals.NavAppClientImpl;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

/**
 * Client of the navigation app's API. Calls on its managers go to the navigation app as requests;
 * their results come back to the listener passed with the call.
 */
public interface NavAppClient {
	TripManager getTripManager();

	/**
	 * In NavAppClientImpl the destination is built locally, and no request goes out.
	 */
	Routeable makeRouteable(double latitude, double longitude);

	class Factory {
		private static final String TAG = "NavAppClient.Factory";

		/**
		 * Makes a client bound to the navigation app, or returns null when the navigation app's
		 * service cannot be bound. errorCallback hears of a connection lost later.
		 */
		public static NavAppClient make(Context context, ErrorCallback errorCallback) {
			// Any NavAppInternalException thrown while building the handler or the client is
			// logged when error logging is on and then becomes a null return, so callers must
			// check for null.
			try {
				return new NavAppClientImpl(new ClientInvocationHandler(context, errorCallback));
			} catch (NavAppInternalException e) {
				if (Log.E) {
					Log.e(TAG, "make failed", e);
				}
				return null;
			}
		}
	}
}
