package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Represents the vehicle speed information.
 * <p>
 * Requires Version.V_1_4.
 */
public final class VehicleSpeed extends VersionableParcel {

    /**
     * The vehicle speed in km/h
     */
    public double vehicleSpeedKmh;

    /**
     * Creates an empty vehicle speed
     *
     * @param version the version.
     */
    public VehicleSpeed(Version version) {
        // vehicleSpeedKmh stays 0.0 until set, so an unset instance parcels as speed zero.
        super(version);
    }

    /**
     * Creates the vehicle speed from parcel.
     *
     * @param parcelTool the parcel helper.
     */
    private VehicleSpeed(ParcelTool parcelTool) {
        super(parcelTool.version);
        // Mirrors writeToParcel: one double, same order and version argument.
        vehicleSpeedKmh = parcelTool.readDouble(Version.V_1_4);
    }

    @Override
    public void writeToParcel(ParcelTool parcelTool) {
        // The unit is km/h, not m/s. Example: 90.0 km/h equals 25 m/s. Fractions are kept, and no
        // range check is made here.
        parcelTool.writeDouble(Version.V_1_4, vehicleSpeedKmh);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (Vehicle speed in km/h = " + vehicleSpeedKmh + ")";
    }

    /**
     * Allows to re-create the vehicle speed from parcel.
     */
    public static final Parcelable.Creator<VehicleSpeed> CREATOR = new Parcelable.Creator<VehicleSpeed>() {

        /**
         * Create a {@link VehicleSpeed} from parcel.
         *
         * @param in the parcel.
         * @return the rebuilt data.
         */
        @Override
        public VehicleSpeed createFromParcel(Parcel in) {
            return new VehicleSpeed(wrap(in));
        }

        /**
         * Create a new array of {@link VehicleSpeed}.
         *
         * @param size array capacity.
         * @return the new array of {@link VehicleSpeed}.
         */
        @Override
        public VehicleSpeed[] newArray(int size) {
            return new VehicleSpeed[size];
        }
    };
}
