/*
 * Carries a driver id and password across an Android parcel so a driver can log in. The public
 * constructor checks both values, writeToParcel writes them, and the CREATOR rebuilds the object
 * from the parcel through the private constructor. Both fields are tagged with Version.V_1_2.
 */
package com.obsatro.telematics.proconnectsdk.commons.driver.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Value object representing a driver login request.
 */
public final class DriverLoginRequest extends VersionableParcel {

    public static final Parcelable.Creator<DriverLoginRequest> CREATOR = new Parcelable.Creator<DriverLoginRequest>() {
        public DriverLoginRequest createFromParcel(Parcel source) {
            return new DriverLoginRequest(wrap(source));
        }

        public DriverLoginRequest[] newArray(int size) {
            return new DriverLoginRequest[size];
        }
    };

    public final long driverId;
    public final String driverPassword;

    /**
     * Reads fields in the same order writeToParcel writes them, id first and then password;
     * swapping either side would misread the parcel.
     */
    private DriverLoginRequest(ParcelTool pt) {
        super(pt.version);
        driverId = pt.readLong(Version.V_1_2);
        driverPassword = pt.readString(Version.V_1_2);
    }

    /**
     * Creates a DriverLoginRequest instance.
     *
     * @param driverId The driver id
     * @param driverPassword The driver password
     */
    public DriverLoginRequest(long driverId, String driverPassword) {
        // Rejects an id of zero or below and a null password.
        this.driverId = AssertTool.greaterThanZero(driverId);
        this.driverPassword = AssertTool.notNull(driverPassword);
    }

    @Override
    public void writeToParcel(ParcelTool pt) {
        pt.writeLong(Version.V_1_2, driverId);
        pt.writeString(Version.V_1_2, driverPassword);
    }

    @Override
    public String toString() {
        // The password is replaced by a fixed marker so it never appears in any text built from
        // toString.
        return getClass().getSimpleName() + " (driverId = '" + driverId + "', driverPassword = '<hidden>')";
    }

}
