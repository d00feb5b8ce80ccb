/*
 * Declares the in-process contract for vehicle details: a direct @NonNull read, plus one change
 * callback that is set and removed as a pair. Each method has a counterpart in
 * VehicleDetailsServiceAidl that adds a CallerIdentity and an OnResultAidl.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;

/**
 * Client of the vehicle details sub-service.
 */
public interface VehicleDetailsClient extends InitializableClient {
    @NonNull
    VehicleDetails getVehicleDetails();

    void setOnVehicleDetailsChangedCallback(@NonNull Callback<VehicleDetails> callback);

    void removeOnVehicleDetailsChangedCallback();
}
