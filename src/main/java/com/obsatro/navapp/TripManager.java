package com.obsatro.navapp;

import com.obsatro.navapp.internals.ApiType;

/**
 * Trips of the navigation app.
 */
public interface TripManager {
	/** Plans a trip to destination; the navigation app answers through listener once. */
	@ApiType(ApiType.Type.ONESHOT)
	void planTrip(Routeable destination, Trip.PlanListener listener);
}
