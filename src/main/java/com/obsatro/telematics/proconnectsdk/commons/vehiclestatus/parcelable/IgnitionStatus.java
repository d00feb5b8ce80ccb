package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Represents the vehicle ignition status.
 * <p>
 * Requires Version.V_1_4.
 */
public final class IgnitionStatus extends VersionableParcel {

    /**
     * Possible ignition states
     */
    public enum IgnitionState {
        /**
         * The parcel carries the ordinal, so constant order is part of the format: UNKNOWN=0,
         * ON=1, OFF=2. New constants are only safe at the end; reordering changes what a received
         * value means.
         */
        UNKNOWN,
        ON,
        OFF
    }

    /**
     * The ignition state
     */
    public IgnitionState ignitionState;

    /**
     * The ignition timestamp
     */
    public long ignitionTimestamp;

    /**
     * Creates an empty ignition status
     *
     * @param version the version.
     */
    public IgnitionStatus(Version version) {
        super(version);
    }

    /**
     * Creates the ignition status from parcel.
     *
     * @param parcelTool the parcel helper.
     */
    private IgnitionStatus(ParcelTool parcelTool) {
        // A received ordinal outside 0..2 gives UNKNOWN. The state is read before the timestamp,
        // matching writeToParcel.
        super(parcelTool.version);

        // the state is sent as its ordinal
        ignitionState = EnumTool.fromOrdinal(parcelTool.readInt(Version.V_1_4), IgnitionState.UNKNOWN);
        ignitionTimestamp = parcelTool.readLong(Version.V_1_4);
    }

    @Override
    public void writeToParcel(ParcelTool parcelTool) {
        // ignitionState must be non-null before writing or printing; both calls dereference it.
        parcelTool.writeInt(Version.V_1_4, ignitionState.ordinal());
        parcelTool.writeLong(Version.V_1_4, ignitionTimestamp);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (IgnitionState = '" +
                ignitionState.toString() +
                "', IgnitionTimestamp = '" +
                ignitionTimestamp + "')";
    }

    /**
     * Allows to re-create the ignition status from parcel.
     */
    public static final Parcelable.Creator<IgnitionStatus> CREATOR = new Parcelable.Creator<IgnitionStatus>() {

        /**
         * Create a {@link IgnitionStatus} from parcel.
         *
         * @param in the parcel.
         * @return the rebuilt data.
         */
        @Override
        public IgnitionStatus createFromParcel(Parcel in) {
            return new IgnitionStatus(wrap(in));
        }

        /**
         * Create a new array of {@link IgnitionStatus}.
         *
         * @param size array capacity.
         * @return the new array of {@link IgnitionStatus}.
         */
        @Override
        public IgnitionStatus[] newArray(int size) {
            return new IgnitionStatus[size];
        }
    };
}
