/*
 * Owns the bound service connection: init binds, serviceRequest either sends at once or queues,
 * and onServiceConnected sends the queue in arrival order. Replies arrive on the main looper and
 * go to the ClientRequestCallback, so registerClientRequestCallback must be called before any
 * reply can come. A disconnect and a failed send both end in fail, which unbinds, drops the queue
 * and then tells the internal callback and the app's ErrorCallback. The synchronized methods share
 * mService and mPending under this object's lock.
 */
package com.obsatro.navapp.internals;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The transport to the navigation app: binds to its API service and sends each request as a
 * Message whose data is the ApiMessage, with replyTo set to this client's Messenger. Replies are
 * handled on the main thread. Requests made before the service is connected go out on connection.
 */
public class ApiServiceClient implements RequestClient, ServiceConnection {
	/** Package of the navigation app. */
	public static final String NAVAPP_PACKAGE = "com.obsatro.navpad.navapp";
	/** Action of the navigation app's API service. */
	public static final String ACTION_API_SERVICE = "com.obsatro.navui.api.API_SERVICE";

	private static final String TAG = "ApiServiceClient";

	private final Context mContext;
	private final ErrorCallback mErrorCallback;
	private final Messenger mReplyMessenger;
	/**
	 * Requests made while mService is null, kept in call order until connection sends them or
	 * close or fail discards them.
	 */
	private final List<ApiMessage> mPending = new ArrayList<ApiMessage>();
	/**
	 * Null before connection and after close or fail; the synchronized methods, and send called
	 * from them, read and write it under the lock.
	 */
	private Messenger mService;
	private ClientRequestCallback mCallback;

	public ApiServiceClient(Context context, ErrorCallback errorCallback) {
		// Binding and unbinding must use the same Context, and the application context keeps no
		// Activity alive.
		mContext = context.getApplicationContext();
		mErrorCallback = errorCallback;
		mReplyMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				mCallback.onReply(ApiMessage.fromBundle(msg.getData()));
			}
		});
	}

	@Override
	public void init() {
		Intent intent = new Intent(ACTION_API_SERVICE).setPackage(NAVAPP_PACKAGE);
		// BIND_AUTO_CREATE starts the service if it is not running; a false return means no
		// matching service could be bound.
		if (!mContext.bindService(intent, this, Context.BIND_AUTO_CREATE)) {
			throw new NavAppInternalException("Cannot bind to the NavApp service of " + NAVAPP_PACKAGE);
		}
	}

	@Override
	public synchronized void close() {
		mContext.unbindService(this);
		mService = null;
		mPending.clear();
	}

	@Override
	public void registerClientRequestCallback(ClientRequestCallback callback) {
		mCallback = callback;
	}

	@Override
	public synchronized void serviceRequest(ApiMessage apiMessage) {
		// The null check and the add run under the same lock that onServiceConnected takes, so no
		// request can slip in between the flush and mService being set.
		if (mService == null) {
			mPending.add(apiMessage);
		} else {
			send(apiMessage);
		}
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
		if (Log.D) {
			Log.d(TAG, "onServiceConnected [" + name + "] pending[" + mPending.size() + "]");
		}
		mService = new Messenger(binder);
		for (ApiMessage apiMessage : mPending) {
			send(apiMessage);
		}
		// Cleared after the loop, because removing entries while the for-each walks the list would
		// throw ConcurrentModificationException.
		mPending.clear();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		fail("NavApp service disconnected");
	}

	private void send(ApiMessage apiMessage) {
		Message msg = Message.obtain();
		msg.setData(apiMessage.toBundle());
		// replyTo lets the service answer through mReplyMessenger, whose handler runs on the main
		// looper.
		msg.replyTo = mReplyMessenger;
		try {
			mService.send(msg);
		} catch (RemoteException e) {
			fail("Sending to the NavApp service failed: " + e);
		}
	}

	/** After an error the client is closed without calling close(), so the binding ends here. */
	private void fail(String message) {
		if (Log.E) {
			Log.e(TAG, message);
		}
		mContext.unbindService(this);
		mService = null;
		mPending.clear();
		// The internal callback is told before the app's ErrorCallback, and both run on the thread
		// that reported the failure: the main thread for a disconnect, the sending thread for a
		// failed send.
		mCallback.onError();
		mErrorCallback.onError(new NavAppError(message));
	}
}
