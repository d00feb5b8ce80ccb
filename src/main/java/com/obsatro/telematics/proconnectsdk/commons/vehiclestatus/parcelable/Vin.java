package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Represents the vehicle information: VIN
 * <p>
 * Requires Version.V_1_4.
 */
public final class Vin extends VersionableParcel {

    /**
     * VIN
     */
    public String vin;

    /**
     * Creates a Vin instance.
     *
     * @param version the version.
     */
    public Vin(Version version) {
        super(version);
    }

    /**
     * Creates the Vin from parcel.
     *
     * @param parcelTool the parcel helper.
     */
    private Vin(ParcelTool parcelTool) {
        super(parcelTool.version);
        // Mirrors writeToParcel: one string under the same version argument. A new field means
        // changing both methods, in the same order.
        vin = parcelTool.readString(Version.V_1_4);
    }

    @Override
    public void writeToParcel(ParcelTool parcelTool) {
        parcelTool.writeString(Version.V_1_4, vin);
    }

    @Override
    public String toString() {
        // The value is printed unchanged between quotes; a null vin prints as 'null'.
        return getClass().getSimpleName() + " (VIN = '" + vin + "')";
    }

    /**
     * Allows to re-create the vehicle information from parcel.
     */
    public static final Parcelable.Creator<Vin> CREATOR = new Parcelable.Creator<Vin>() {

        /**
         * Create a {@link Vin} from parcel.
         *
         * @param in the parcel.
         * @return the rebuilt data.
         */
        @Override
        public Vin createFromParcel(Parcel in) {
            // Android finds this creator by the public static field name CREATOR; renaming it
            // breaks unparcelling.
            return new Vin(wrap(in));
        }

        /**
         * Create a new array of {@link Vin}.
         *
         * @param size array capacity.
         * @return the new array of {@link Vin}.
         */
        @Override
        public Vin[] newArray(int size) {
            return new Vin[size];
        }
    };
}
