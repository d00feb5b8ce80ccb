/*
 * Builds the client's objects: one TripManager proxy, made at construction and returned by every
 * getTripManager call, and a new Routeable data proxy for each makeRouteable call.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.TripManager;

import java.lang.reflect.Proxy;

/**
 * The NavAppClient made by NavAppClient.Factory: its managers are proxies of one
 * ClientInvocationHandler, which sends their calls to the navigation app.
 */
public class NavAppClientImpl implements NavAppClient {
	private final TripManager mTripManager;

	public NavAppClientImpl(ClientInvocationHandler handler) {
		// Every TripManager call on this proxy goes to handler.invoke; the interface's own class
		// loader is used so that the proxy class can see TripManager.
		mTripManager = (TripManager) Proxy.newProxyInstance(TripManager.class.getClassLoader(),
				new Class<?>[] {TripManager.class}, handler);
	}

	@Override
	public TripManager getTripManager() {
		return mTripManager;
	}

	@Override
	public Routeable makeRouteable(double latitude, double longitude) {
		// Both coordinates are set on the handler, each under the name of the getter that exposes
		// it, before createProxyInstance is called.
		DataObjectInvocationHandler handler = new DataObjectInvocationHandler(Routeable.class, Build.Version.API_LEVEL);
		handler.setter("getLatitude", latitude);
		handler.setter("getLongitude", longitude);
		return (Routeable) handler.createProxyInstance();
	}
}
