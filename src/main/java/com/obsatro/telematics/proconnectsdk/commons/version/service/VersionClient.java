/*
 * Adds to InitializableClient one call, getVersion, whose VersionInfo result is marked as never
 * null.
 */
package com.obsatro.telematics.proconnectsdk.commons.version.service;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.version.parcelable.VersionInfo;

/**
 * Client of the version sub-service.
 */
public interface VersionClient extends InitializableClient {
    @NonNull
    VersionInfo getVersion();
}
