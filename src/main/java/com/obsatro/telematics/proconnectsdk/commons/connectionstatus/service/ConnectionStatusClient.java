package com.obsatro.telematics.proconnectsdk.commons.connectionstatus.service;

import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;

/**
 * Client of the connection status sub-service. This app calls none of its methods, so none are
 * declared here.
 */
public interface ConnectionStatusClient extends InitializableClient {
}
