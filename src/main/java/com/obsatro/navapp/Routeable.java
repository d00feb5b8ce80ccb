/*
 * Data proxy for a destination whose two getters return the coordinates set when it was made.
 */
package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/**
 * A place a trip can be planned to (made by NavAppClient.makeRouteable), in degrees.
 */
public interface Routeable extends Data {
	double getLatitude();

	double getLongitude();
}
