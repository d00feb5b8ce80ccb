/*
 * Serves dynamic proxies of the client API interfaces: each API call is turned into a JSON request
 * sent through a RequestClient, and its listener argument is recorded in a ClientCallbackRegistry
 * under the request id. Replies come back through onReply, which finds the listener by the reply's
 * id and calls it via ReflectionInvoker. close() and onError() share mClosed so teardown runs
 * once; after that, API calls are logged and dropped.
 */
package com.obsatro.navapp.internals;

import android.content.Context;

import com.obsatro.navapp.Build;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navui.api.ApiMessage;
import com.obsatro.navui.api.NavAppInternalException;
import com.obsatro.navui.api.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class ClientInvocationHandler implements InvocationHandler,
		RequestClient.ClientRequestCallback {
	private final ClientCallbackRegistry mCallbackRegistry = new ClientCallbackRegistry();
	private final RequestClient mServiceClient;
	private static final String TAG = "ClientInvocationHandler";
	/**
	 * Set by whichever of close() or onError() runs first; getAndSet keeps the other from
	 * repeating the teardown.
	 */
	private final AtomicBoolean mClosed = new AtomicBoolean(false);

	public ClientInvocationHandler(Context context, ErrorCallback errorCallback) {
		mServiceClient = new ApiServiceClient(context, errorCallback);
		mServiceClient.init();
		mServiceClient.registerClientRequestCallback(this);
	}

	/**
	 * Uses the given client as it is, without calling init() on it.
	 */
	public ClientInvocationHandler(RequestClient serviceClient) {
		mServiceClient = serviceClient;
		mServiceClient.registerClientRequestCallback(this);
	}

	public void close() {
		if (!mClosed.getAndSet(true)) {
			mServiceClient.close();
			mCallbackRegistry.close();
		}
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		String methodStr = m.getName();

		// Object methods are answered locally and never sent. equals is identity, and hashCode
		// depends only on the interface name, so equal proxies always hash alike: 31 * 17 + name
		// hash = 527 + name hash.
		if (methodStr.equals("toString")) {
			return getInterfaceNameFromProxy(proxy.getClass());
		} else if (methodStr.equals("equals")) {
			if (args[0] != proxy) {
				return false;
			}
			return true;
		} else if (methodStr.equals("hashCode")) {
			int result = 17;
			result = 31 * result + getInterfaceNameFromProxy(proxy.getClass()).hashCode();
			return result;
		} else {
			if (!mClosed.get()) {
				Object listener = null;

				// The first non-null argument whose class is a listener class becomes the
				// callback; null arguments are skipped.
				for (Object arg : args) {
					if (arg != null && ReflectionUtils.isListenerClass(arg.getClass())) {
						listener = arg;
						break;
					}
				}

				if (listener == null) {
					throw new IllegalArgumentException("Listener must not be null");
				}
				if (!m.isAnnotationPresent(ApiType.class)) {
					throw new NavAppInternalException("API (" + methodStr + ") " +
							"is not annotated with an ApiType");
				}
				ApiType apiType = m.getAnnotation(ApiType.class);
				// Registering comes first because the id it returns is packed into the request; an
				// UNREGISTER for an unknown listener throws here before anything is sent.
				int requestId = mCallbackRegistry.registerCallback(apiType, listener);
				JSONObject serviceRequest = ReflectionObjectBuilder.packJSONObject(requestId, m, args);
				if (Log.D) {
					Log.d(TAG, "serviceRequest for m[" + methodStr + "] requestId[" + requestId + "]");
				}
				mServiceClient.serviceRequest(new ApiMessage(serviceRequest, Build.Version.API_LEVEL));
			} else {
				if (Log.W) {
					Log.w(TAG, "invoke for m[" + methodStr + "] called after close - doing nothing");
				}
			}
			// API calls return null; results arrive only through the listener.
			return null;
		}
	}

	@Override
	public void onReply(ApiMessage apiMessage) {
		final JSONObject replyObject = apiMessage.getObject();
		int requestId;
		requestId = ReflectionUtils.getRequestId(replyObject);
		if (Log.D) {
			Log.d(TAG, "onReply requestId[" + requestId + "]");
		}
		Object listener;
		// Any IllegalArgumentException thrown inside this block is printed and not passed to the
		// caller.
		try {
			// For a ONESHOT id this lookup also removes the entry, so a second reply with the same
			// id lands in the no-listener branch.
			listener = mCallbackRegistry.getCallback(requestId);
			if (listener != null) {
				try {
					ReflectionInvoker.invokeReply(replyObject, listener, Build.Version.API_LEVEL);
				} catch (Throwable e) {
					if (ReflectionUtils.isInternalException(e.getClass()) && Log.E) {
						Log.e(TAG, "Internal Error when invoking Reply", e);
					}
					throw ReflectionUtils.createExceptionForInvokeError(e, replyObject, listener.getClass().getName());
				}
			} else {
				if (Log.E) {
					Log.e(TAG, "  received reply without a client callback registered requestId[" +
							requestId + "]");
				}
				if (Log.JSON && Log.D) {
					ReflectionUtils.dumpObject(TAG, replyObject);
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onError() {
		// Clears pending callbacks but does not call close() on the service client; a later
		// close() then does nothing because the flag is already set.
		if (!mClosed.getAndSet(true)) {
			mCallbackRegistry.close();
		}
	}

	/**
	 * Scans NavAppClient's public methods for one whose return type the proxy class implements and
	 * returns that type's name; throws when none matches.
	 */
	private static String getInterfaceNameFromProxy(Class<?> interfaceClassFromProxy) {
		for (Method m : NavAppClient.class.getMethods()) {
			Class<?> returnType = m.getReturnType();
			if (returnType.isAssignableFrom(interfaceClassFromProxy)) {
				return returnType.getName();
			}
		}
		throw new NavAppInternalException("NavAppClient does not have a" + " method to return a '" + interfaceClassFromProxy.getName() + "'");
	}
}
