package com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Represents the total vehicle engine hours.
 * <p>
 * Requires Version.V_1_4.
 */
public final class TotalEngineHours extends VersionableParcel {

    /**
     * The engine hours
     */
    public double engineHours;

    /**
     * Creates an empty total engine hours
     *
     * @param version the version.
     */
    public TotalEngineHours(Version version) {
        // engineHours stays 0.0 until set, so an unset instance parcels as zero hours.
        super(version);
    }

    /**
     * Creates the total engine hours from parcel.
     *
     * @param parcelTool the parcel helper.
     */
    private TotalEngineHours(ParcelTool parcelTool) {
        super(parcelTool.version);
        // Mirrors writeToParcel: one double, same version argument. Changing the type or adding a
        // field on only one side breaks reading.
        engineHours = parcelTool.readDouble(Version.V_1_4);
    }

    @Override
    public void writeToParcel(ParcelTool parcelTool) {
        // A double keeps partial hours. Example: 1234.5 is 1234 h 30 min. No range check applies
        // here.
        parcelTool.writeDouble(Version.V_1_4, engineHours);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (Total engine hours = " + engineHours + ")";
    }

    /**
     * Allows to re-create the total engine hours from parcel.
     */
    public static final Parcelable.Creator<TotalEngineHours> CREATOR = new Parcelable.Creator<TotalEngineHours>() {

        /**
         * Create a {@link TotalEngineHours} from parcel.
         *
         * @param in the parcel.
         * @return the rebuilt data.
         */
        @Override
        public TotalEngineHours createFromParcel(Parcel in) {
            return new TotalEngineHours(wrap(in));
        }

        /**
         * Create a new array of {@link TotalEngineHours}.
         *
         * @param size array capacity.
         * @return the new array of {@link TotalEngineHours}.
         */
        @Override
        public TotalEngineHours[] newArray(int size) {
            return new TotalEngineHours[size];
        }
    };
}
