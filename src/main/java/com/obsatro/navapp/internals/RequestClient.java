/*
 * Transport contract: init before requests, registerClientRequestCallback before replies can
 * arrive, and close to end; ApiServiceClient implements it.
 */
package com.obsatro.navapp.internals;

import com.obsatro.navui.api.ApiMessage;

/**
 * Sends requests to the navigation app and hands its replies to the registered callback.
 */
public interface RequestClient {
	void init();

	void close();

	void registerClientRequestCallback(ClientRequestCallback callback);

	void serviceRequest(ApiMessage apiMessage);

	interface ClientRequestCallback {
		void onReply(ApiMessage apiMessage);

		/** The connection failed; no more replies come. */
		void onError();
	}
}
