package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Represents the time since engine start in seconds.
 * <p>
 * Requires Version.V_1_4.
 */
public final class TimeSinceEngineStart extends VersionableParcel {

    /**
     * Declaration order differs from parcel order: the seconds value is written and read before
     * the timestamp. Follow writeToParcel, not this list, when adding fields.
     */
    public long timeSinceEngineStartTimestamp;
    public long timeSinceEngineStartS;

    /**
     * Creates the time since engine start information.
     *
     * @param version the version.
     */
    public TimeSinceEngineStart(Version version) {
        super(version);
    }

    /**
     * Creates the time since engine start information from parcel.
     *
     * @param parcelTool the parcel helper.
     */
    private TimeSinceEngineStart(ParcelTool parcelTool) {
        super(parcelTool.version);
        // Seconds first, then the timestamp, exactly as writeToParcel writes them. Both are longs,
        // so swapping the two lines still compiles and silently swaps the values.
        timeSinceEngineStartS = parcelTool.readLong(Version.V_1_4);
        timeSinceEngineStartTimestamp = parcelTool.readLong(Version.V_1_4);
    }

    @Override
    public void writeToParcel(ParcelTool parcelTool) {
        // Keep this order in step with the parcel constructor.
        parcelTool.writeLong(Version.V_1_4, timeSinceEngineStartS);
        parcelTool.writeLong(Version.V_1_4, timeSinceEngineStartTimestamp);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (Time since engine start in seconds = " + timeSinceEngineStartS +
            "', timeSinceEngineStartTimestamp = '" + timeSinceEngineStartTimestamp + "')";
    }

    /**
     * Allows to re-create the time since engine start information from parcel.
     */
    public static final Parcelable.Creator<TimeSinceEngineStart> CREATOR = new Parcelable.Creator<TimeSinceEngineStart>() {

        /**
         * Create a {@link TimeSinceEngineStart} from parcel.
         *
         * @param in the parcel.
         * @return the rebuilt data.
         */
        @Override
        public TimeSinceEngineStart createFromParcel(Parcel in) {
            return new TimeSinceEngineStart(wrap(in));
        }

        /**
         * Create a new array of {@link TimeSinceEngineStart}.
         *
         * @param size array capacity.
         * @return the new array of {@link TimeSinceEngineStart}.
         */
        @Override
        public TimeSinceEngineStart[] newArray(int size) {
            return new TimeSinceEngineStart[size];
        }
    };
}
