/*
 * Single-method listener through which a client learns that its connection failed.
 */
package com.obsatro.navapp;

/**
 * Told when the connection of a NavAppClient to the navigation app fails.
 */
public interface ErrorCallback {
	void onError(NavAppError error);
}
