/*
 * Keeps the listener for each outstanding request under an int request id, so that a reply
 * carrying that id can be routed back to its listener. registerCallback is called before a request
 * is sent and returns the id the request carries; getCallback is called when a reply arrives.
 * ONESHOT entries live until their first reply, REGISTER entries until a matching UNREGISTER or
 * close(). Ids come from one static counter shared by every instance.
 */
package com.obsatro.navapp.internals;

import android.annotation.SuppressLint;

import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ClientCallbackRegistry {
	/**
	 * Request id to listener entry; id 0 never appears as a key because getNewRequestId never
	 * returns it.
	 */
	private final Map<Integer, Callback> mCallbacks = new HashMap<Integer, Callback>();

	/**
	 * Pairs a listener with the ApiType it was registered under; getCallback uses the type to
	 * decide whether the entry is dropped after one reply.
	 */
	private static class Callback {
		final ApiType.Type mType;
		final Object mCallback;

		public Callback(ApiType.Type type, Object callback) {
			if (type == null) {
				throw new NavAppInternalException("Callback must have a type");
			}
			if (callback == null) {
				throw new NavAppInternalException("Callback must have a callback");
			}
			mType = type;
			mCallback = callback;
		}
	}

	/**
	 * Static, so ids stay distinct across all registries in the same process; only getNewRequestId
	 * changes it.
	 */
	private static int sRequestId = 0;
	private static final String TAG = "ClientCallbackRegistry";

	/**
	 * Drops every entry, so replies for earlier ids then get null from getCallback.
	 */
	void close() {
		mCallbacks.clear();
	}

	/**
	 * Returns the id the request must carry. For UNREGISTER this is the id the listener was
	 * registered under, and that entry is removed; unregistering a listener that has no REGISTER
	 * entry throws IllegalArgumentException.
	 */
	int registerCallback(ApiType apiType, Object callback) {
		int requestId = 0;
		ApiType.Type apiTypeVal = apiType.value();
		if (Log.V) {
			Log.v(TAG, "> registerCallback() type[" + apiTypeVal + "]");
		}
		if (ApiType.Type.ONESHOT.equals(apiTypeVal) == false
				&& ApiType.Type.REGISTER.equals(apiTypeVal) == false
				&& ApiType.Type.UNREGISTER.equals(apiTypeVal) == false) {
			throw new NavAppInternalException("Unkown ApiType[" + apiTypeVal +
					"]");
		}

		if (!ApiType.Type.ONESHOT.equals(apiTypeVal)) {
			boolean unregister = false;

			if (ApiType.Type.UNREGISTER.equals(apiTypeVal)) {
				unregister = true;
			}

			// Matching is by identity (==), not equals(), and skips pending ONESHOT entries. A
			// second REGISTER of the same listener returns its existing id and adds no new entry.
			for (Map.Entry<Integer, Callback> e : mCallbacks.entrySet()) {
				if (e.getValue().mCallback == callback && !ApiType.Type.ONESHOT.equals(e.getValue().mType)) {
					requestId = e.getKey();
					if (Log.V) {
						Log.v(TAG, "  found existing callback requestId[" + requestId + "]");
					}
					break;
				}
			}
			// Zero doubles as the "no match found" marker here, which is why getNewRequestId skips
			// it.
			if (requestId == 0) {
				if (unregister) {
					throw new IllegalArgumentException("Trying to unregister " +
							"Listener that hasn't been registered");
				}
				requestId = getNewRequestId();
				if (Log.V) {
					Log.v(TAG, "  adding callback for REGISTER requestId[" +
							requestId + "]");
				}
				mCallbacks.put(requestId, new Callback(apiTypeVal, callback));
			} else if (unregister) {
				if (Log.V) {
					Log.v(TAG, "  removing callback for UNREGISTER requestId[" +
							requestId + "]");
				}
				mCallbacks.remove(requestId);
			}
		} else {
			requestId = getNewRequestId();
			if (Log.V) {
				Log.v(TAG, "  adding oneshot callback requestId[" + requestId +
						"]");
			}
			mCallbacks.put(requestId, new Callback(apiTypeVal, callback));
		}
		if (Log.V) {
			Log.v(TAG, "< registerCallback() type[" + apiTypeVal +
					"] requestId[" + requestId + "] mCallbacks-size[" +
					mCallbacks.size() + "]");
		}
		return requestId;
	}

	/**
	 * Returns null for an unknown or already consumed id.
	 */
	Object getCallback(int requestId) {
		Callback callback;
		if (Log.V) {
			Log.v(TAG, "> getCallback() requestId[" + requestId + "]");
		}
		callback = mCallbacks.get(requestId);
		if (callback != null) {
			if (Log.V) {
				Log.v(TAG, "  Called API was '" + callback.mType + "'");
			}
			if (ApiType.Type.ONESHOT.equals(callback.mType)) {
				if (Log.V) {
					Log.v(TAG, "  removing ONESHOT callback requestId[" +
							requestId + "]");
				}
				mCallbacks.remove(requestId);
			} else if (ApiType.Type.UNREGISTER.equals(callback.mType)) {
				// An unregister should never reply.
				throw new NavAppInternalException("An 'unregister' API should not " +
						"reply - callback:" + callback.mCallback.toString());
			}
			if (Log.V) {
				Log.v(TAG, "< getCallback() requestId[" + requestId +
						"] mCallbacks-size[" + mCallbacks.size() + "]");
			}
			return callback.mCallback;
		} else {
			return null;
		}
	}

	/**
	 * Wraps on overflow: after Integer.MAX_VALUE the next id is Integer.MIN_VALUE, ids then run
	 * through the negatives, and -1 is followed by 1 rather than 0.
	 */
	private static int getNewRequestId() {
		++sRequestId;
		// zero is never handed out as a requestId
		if (sRequestId == 0) {
			++sRequestId;
		}
		return sRequestId;
	}
}
