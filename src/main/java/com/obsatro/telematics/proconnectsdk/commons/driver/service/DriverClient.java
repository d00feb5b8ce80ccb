/*
 * Client-side view of the driver sub-service: a synchronous query for the current driver, and a
 * registration of a Callback that receives Driver values.
 */
package com.obsatro.telematics.proconnectsdk.commons.driver.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;

/**
 * Client of the driver sub-service: the driver logged in on the device.
 */
public interface DriverClient extends InitializableClient {
    /**
     * @return the logged-in driver, null when no driver is logged in.
     */
    Driver getDriver();

    void setOnDriverChangedCallback(Callback<Driver> callback);
}
