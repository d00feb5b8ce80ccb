/*
 * Declares the in-process contract for vehicle status: three one-shot readings, and for each of
 * six value kinds a change callback that a setOn method registers and its removeOn partner drops.
 * Each method has a same-named counterpart in VehicleStatusServiceAidl, which adds a
 * CallerIdentity and delivers results through an OnResultAidl.
 */
package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service;

import androidx.annotation.NonNull;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.DistanceSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.EngineHoursSinceIgnitionOn;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.IgnitionStatus;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TimeSinceEngineStart;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalEngineHours;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.Vin;

/**
 * Client of the vehicle status sub-service: single readings, and change callbacks for each value
 * kind.
 */
public interface VehicleStatusClient extends InitializableClient {
    Vin getVin();

    IgnitionStatus getIgnitionStatus();

    TimeSinceEngineStart getTimeSinceEngineStart();

    void setOnDistanceSinceIgnitionChangedCallback(@NonNull Callback<DistanceSinceIgnitionOn> callback);

    void setOnEngineHoursSinceIgnitionChangedCallback(@NonNull Callback<EngineHoursSinceIgnitionOn> callback);

    /**
     * Ignition status is both a one-shot reading above and a change event here, and the two are
     * independent calls.
     */
    void setOnIgnitionChangedCallback(@NonNull Callback<IgnitionStatus> callback);

    void setOnTotalDistanceChangedCallback(@NonNull Callback<TotalDistance> callback);

    void setOnTotalEngineHoursChangedCallback(@NonNull Callback<TotalEngineHours> callback);

    void setOnVehicleSpeedChangedCallback(@NonNull Callback<VehicleSpeed> callback);

    /**
     * A removal names only the value kind, not a callback, and the removals follow the same kind
     * order as the setters.
     */
    void removeOnDistanceSinceIgnitionChangedCallback();

    void removeOnEngineHoursSinceIgnitionChangedCallback();

    void removeOnIgnitionChangedCallback();

    void removeOnTotalDistanceChangedCallback();

    void removeOnTotalEngineHoursChangedCallback();

    void removeOnVehicleSpeedChangedCallback();
}
