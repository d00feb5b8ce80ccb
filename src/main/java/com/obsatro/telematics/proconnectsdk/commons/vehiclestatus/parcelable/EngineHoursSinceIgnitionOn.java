package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Represents the engine hours since engine ignition on
 * <p>
 * Requires Version.V_1_4.
 */
public final class EngineHoursSinceIgnitionOn extends VersionableParcel {

    /**
     * The engine hours since engine ignition on
     */
    public double engineHours;

    /**
     * Creates an empty engine hours since ignition on
     *
     * @param version the version.
     */
    public EngineHoursSinceIgnitionOn(Version version) {
        // engineHours stays 0.0 until set, so an unset instance parcels as zero hours.
        super(version);
    }

    /**
     * Creates the engine hours since ignition on from parcel.
     *
     * @param parcelTool the parcel helper.
     */
    private EngineHoursSinceIgnitionOn(ParcelTool parcelTool) {
        super(parcelTool.version);
        // Mirrors writeToParcel: one double, same version argument. Changing the type or adding a
        // field on only one side breaks reading.
        engineHours = parcelTool.readDouble(Version.V_1_4);
    }

    @Override
    public void writeToParcel(ParcelTool parcelTool) {
        // A double keeps fractions of an hour. Example: 1.25 is 1 h 15 min. No range check is made
        // here, so any value is written as given.
        parcelTool.writeDouble(Version.V_1_4, engineHours);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (Engine hours since ignition on = " + engineHours + ")";
    }

    /**
     * Allows to re-create the engine hours since ignition on from parcel.
     */
    public static final Parcelable.Creator<EngineHoursSinceIgnitionOn> CREATOR = new Parcelable.Creator<EngineHoursSinceIgnitionOn>() {

        /**
         * Create a {@link EngineHoursSinceIgnitionOn} from parcel.
         *
         * @param in the parcel.
         * @return the rebuilt data.
         */
        @Override
        public EngineHoursSinceIgnitionOn createFromParcel(Parcel in) {
            return new EngineHoursSinceIgnitionOn(wrap(in));
        }

        /**
         * Create a new array of {@link EngineHoursSinceIgnitionOn}.
         *
         * @param size array capacity.
         * @return the new array of {@link EngineHoursSinceIgnitionOn}.
         */
        @Override
        public EngineHoursSinceIgnitionOn[] newArray(int size) {
            return new EngineHoursSinceIgnitionOn[size];
        }
    };
}
