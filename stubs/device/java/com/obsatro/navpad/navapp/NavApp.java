/*
 * Installs a fake package through Robolectric's package manager and binds the API service intent
 * to a Messenger over this Handler. Each planTrip request arriving as a Message is answered with a
 * PLAN_OK reply carrying the same request-id, and its destination is recorded.
 */
package com.obsatro.navpad.navapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.TripManager;
import com.obsatro.navapp.internals.ApiServiceClient;
import com.obsatro.navui.api.ApiMessage;

import org.robolectric.shadows.ShadowPackageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the terminal's navigation app, the package com.obsatro.navpad.navapp: its API
 * service, which answers the NavApp client's requests arriving through ApiServiceClient's
 * Messenger, and its launcher activity. It plans a trip by taking the destination asked for (it
 * has no maps), keeps it in trips and answers on the main looper.
 */
public class NavApp extends Handler {
	private static final String PACKAGE = ApiServiceClient.NAVAPP_PACKAGE;
	private static final String LAUNCHER_ACTIVITY = PACKAGE + ".NavPadNavAppActivity";
	private static final String API_SERVICE = PACKAGE + ".ApiService";

	/** The destinations of the trips planned, each {latitude, longitude}, in order. */
	public final List<double[]> trips = new ArrayList<>();

	/**
	 * Installs the package with its launcher activity and binds ApiServiceClient's intent to it.
	 * Returns the navigation app that answers there.
	 */
	public static NavApp install(Application application) {
		PackageInfo packageInfo = new PackageInfo();
		packageInfo.packageName = PACKAGE;
		packageInfo.applicationInfo = new ApplicationInfo();
		packageInfo.applicationInfo.packageName = PACKAGE;
		ShadowPackageManager packageManager = shadowOf(application.getPackageManager());
		packageManager.installPackage(packageInfo);
		ComponentName launcherActivity = new ComponentName(PACKAGE, LAUNCHER_ACTIVITY);
		packageManager.addActivityIfNotPresent(launcherActivity);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packageManager.addIntentFilterForActivity(launcherActivity, launcher);

		Intent bindIntent = new Intent(ApiServiceClient.ACTION_API_SERVICE).setPackage(PACKAGE);
		NavApp navApp = new NavApp();
		shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(bindIntent,
				new ComponentName(PACKAGE, API_SERVICE), new Messenger(navApp).getBinder());
		return navApp;
	}

	private NavApp() {
		// A real navigation app handles these messages on the main thread of its own process; here
		// they run on Robolectric's main looper, which is the test's thread.
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		ApiMessage request = ApiMessage.fromBundle(msg.getData());
		JSONObject json = request.getObject();
		String call = json.optString("interface") + "." + json.optString("method");
		if (!call.equals(TripManager.class.getName() + ".planTrip")) {
			throw new IllegalStateException("NavApp stand-in does not answer " + call);
		}
		try {
			Message reply = Message.obtain();
			reply.setData(new ApiMessage(planTrip(json, request.getApiLevel()), request.getApiLevel()).toBundle());
			msg.replyTo.send(reply);
		} catch (JSONException | RemoteException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The reply to planTrip(Routeable, PlanListener): onTripPlanResult(the trip, PLAN_OK). */
	private JSONObject planTrip(JSONObject request, int apiLevel) throws JSONException {
		JSONObject asked = request.getJSONArray("args").getJSONObject(0).getJSONObject(Routeable.class.getName());
		trips.add(new double[] {asked.getDouble("getLatitude"), asked.getDouble("getLongitude")});
		JSONObject trip = new JSONObject();
		trip.put("api_level", apiLevel);

		JSONArray args = new JSONArray();
		args.put(new JSONObject().put(Trip.class.getName(), trip));
		args.put(new JSONObject().put(Trip.PlanResult.class.getName(), Trip.PlanResult.PLAN_OK.name()));
		JSONObject reply = new JSONObject();
		reply.put("request-id", request.getInt("request-id"));
		reply.put("interface", Trip.PlanListener.class.getName());
		reply.put("method", "onTripPlanResult");
		reply.put("args", args);
		return reply;
	}
}
