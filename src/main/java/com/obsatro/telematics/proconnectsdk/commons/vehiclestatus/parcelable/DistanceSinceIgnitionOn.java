package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.math.BigInteger;

/**
 * Represents the distance since engine ignition on in meters.
 */
public final class DistanceSinceIgnitionOn extends VersionableParcel {

    /**
     * The distance since engine ignition on in meters
     */
    public BigInteger distanceM;

    /**
     * Creates an empty distance since ignition on
     *
     * @param version the version.
     */
    public DistanceSinceIgnitionOn(Version version) {
        super(version);
    }

    /**
     * Creates the distance since ignition on from parcel.
     *
     * @param parcelTool the parcel helper.
     */
    private DistanceSinceIgnitionOn(ParcelTool parcelTool) {
        super(parcelTool.version);
        // BigInteger arrives as its two's-complement big-endian bytes, so any size fits. Example:
        // 1000 m arrives as {0x03, 0xE8}. An empty array makes this constructor throw
        // NumberFormatException.
        distanceM = new BigInteger(parcelTool.readByteArray(Version.V_1_4));
    }

    @Override
    public void writeToParcel(ParcelTool parcelTool) {
        // distanceM must be set before writing; a null value throws NullPointerException.
        // toByteArray always gives at least one byte, even for zero, so the matching read never
        // gets an empty array.
        parcelTool.writeByteArray(Version.V_1_4, distanceM.toByteArray());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (Distance since ignition on = " + distanceM + " m)";
    }

    /**
     * Allows to re-create the distance since ignition on from parcel.
     */
    public static final Parcelable.Creator<DistanceSinceIgnitionOn> CREATOR = new Parcelable.Creator<DistanceSinceIgnitionOn>() {

        /**
         * Create a {@link DistanceSinceIgnitionOn} from parcel.
         *
         * @param in the parcel.
         * @return the rebuilt data.
         */
        @Override
        public DistanceSinceIgnitionOn createFromParcel(Parcel in) {
            return new DistanceSinceIgnitionOn(wrap(in));
        }

        /**
         * Create a new array of {@link DistanceSinceIgnitionOn}.
         *
         * @param size array capacity.
         * @return the new array of {@link DistanceSinceIgnitionOn}.
         */
        @Override
        public DistanceSinceIgnitionOn[] newArray(int size) {
            return new DistanceSinceIgnitionOn[size];
        }
    };
}
