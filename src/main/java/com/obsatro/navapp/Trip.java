/*
 * Data type of a planned trip, with the listener that receives it and the outcome enum, whose only
 * value is PLAN_OK.
 */
package com.obsatro.navapp;

import com.obsatro.navapp.internals.Callback;
import com.obsatro.navapp.internals.Data;

/**
 * A trip planned by the navigation app.
 */
public interface Trip extends Data {
	/** Receives the result of TripManager.planTrip. */
	interface PlanListener extends Callback {
		void onTripPlanResult(Trip trip, PlanResult result);
	}

	enum PlanResult {
		PLAN_OK
	}
}
