package com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.service;

import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;

/**
 * Client of the on-board diagnostics sub-service. This app calls none of its methods, so none are
 * declared here.
 */
public interface OnBoardDiagnosticsClient extends InitializableClient {
}
