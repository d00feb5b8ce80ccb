package com.obsatro.telematics.proconnectsdk.commons.authentication.service;

import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;

/**
 * Client of the authentication sub-service. This app calls none of its methods, so none are
 * declared here.
 */
public interface AuthenticationClient extends InitializableClient {
}
