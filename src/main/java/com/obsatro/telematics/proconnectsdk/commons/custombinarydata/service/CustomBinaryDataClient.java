package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service;

import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;

/**
 * Client of the custom binary data sub-service. This app calls none of its methods, so none are
 * declared here.
 */
public interface CustomBinaryDataClient extends InitializableClient {
}
