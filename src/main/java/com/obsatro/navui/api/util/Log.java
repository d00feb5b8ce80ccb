/*
 * Thin forwarders to android.util.Log, together with compile-time flags that say which levels are
 * on.
 */
package com.obsatro.navui.api.util;

/**
 * Logging of the NavApp API through android.util.Log. The flags tell which levels are on, so that
 * callers build a message only when it is logged; JSON turns on the dumps of JSON messages.
 */
public final class Log {
	/**
	 * The flags are constant booleans, so the compiler leaves out an if (Log.V) block when its
	 * flag is false; the forwarders themselves never check a flag, so every caller must.
	 */
	public static final boolean V = false;
	public static final boolean D = false;
	public static final boolean I = true;
	public static final boolean W = true;
	public static final boolean E = true;
	public static final boolean JSON = false;

	private Log() {
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, msg, tr);
	}
}
