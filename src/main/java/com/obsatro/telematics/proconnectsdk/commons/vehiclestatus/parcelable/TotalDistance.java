package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.math.BigInteger;

/**
 * Represents the total vehicle distance in meters.
 * <p>
 * Requires Version.V_1_4.
 */
public final class TotalDistance extends VersionableParcel {

    /**
     * The total vehicle distance in meters
     */
    public BigInteger distanceM;

    /**
     * Creates an empty total distance
     *
     * @param version the version.
     */
    public TotalDistance(Version version) {
        super(version);
    }

    /**
     * Creates the total distance from parcel.
     *
     * @param parcelTool the parcel helper.
     */
    private TotalDistance(ParcelTool parcelTool) {
        super(parcelTool.version);
        // The array is BigInteger's two's-complement big-endian form. Example: 255 m arrives as
        // {0x00, 0xFF}; the leading zero byte keeps it positive. An empty array throws
        // NumberFormatException.
        distanceM = new BigInteger(parcelTool.readByteArray(Version.V_1_4));
    }

    @Override
    public void writeToParcel(ParcelTool parcelTool) {
        // distanceM must be non-null here, or NullPointerException. Zero still writes one byte,
        // {0x00}, so the read never gets an empty array.
        parcelTool.writeByteArray(Version.V_1_4, distanceM.toByteArray());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (Total distance = " + distanceM + " m)";
    }

    /**
     * Allows to re-create the total distance from parcel.
     */
    public static final Parcelable.Creator<TotalDistance> CREATOR = new Parcelable.Creator<TotalDistance>() {

        /**
         * Create a {@link TotalDistance} from parcel.
         *
         * @param in the parcel.
         * @return the rebuilt data.
         */
        @Override
        public TotalDistance createFromParcel(Parcel in) {
            return new TotalDistance(wrap(in));
        }

        /**
         * Create a new array of {@link TotalDistance}.
         *
         * @param size array capacity.
         * @return the new array of {@link TotalDistance}.
         */
        @Override
        public TotalDistance[] newArray(int size) {
            return new TotalDistance[size];
        }
    };
}
