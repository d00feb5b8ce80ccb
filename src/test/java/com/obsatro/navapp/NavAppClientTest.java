package com.obsatro.navapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obsatro.navpad.navapp.NavApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The client half of the order detail's Navigate: planTrip goes to the navigation app and its Trip comes back. */
@RunWith(RobolectricTestRunner.class)
public class NavAppClientTest {
	@Test
	public void planTripRepliesWithTripToDestination() {
		Application application = RuntimeEnvironment.getApplication();
		NavApp.install(application);
		NavAppClient client = NavAppClient.Factory.make(application, error -> fail(error.getErrorMessage()));
		final Object[] result = new Object[2];

		client.getTripManager().planTrip(client.makeRouteable(50123456 / 1e6, 14987654 / 1e6),
				(trip, planResult) -> {
					result[0] = trip;
					result[1] = planResult;
				});
		shadowOf(Looper.getMainLooper()).idle();

		Trip trip = (Trip) result[0];
		assertNotNull("no reply reached the PlanListener", trip);
		assertEquals(Trip.PlanResult.PLAN_OK, result[1]);
		assertEquals(50.123456, trip.getDestination().getLatitude(), 1e-9);
		assertEquals(14.987654, trip.getDestination().getLongitude(), 1e-9);
		client.close();
	}
}
