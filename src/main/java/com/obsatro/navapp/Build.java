/*
 * Holds the client's protocol level as a compile-time constant; neither this class nor its nested
 * holder can be instantiated.
 */
package com.obsatro.navapp;

/**
 * Version of this NavApp client.
 */
public final class Build {
	private Build() {
	}

	public static final class Version {
		private Version() {
		}

		/** API level sent with every request; 3 and above is the protocol of nested Data objects. */
		public static final int API_LEVEL = 3;
	}
}
