package com.obsatro.telematics.proconnectsdk.commons;

/**
 * A client of a PRO.connect sub-service. ProConnectSdk hands a client out only once it is bound
 * to its sub-service and ready for calls.
 */
public interface InitializableClient
{
}
