package com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.EnumTool;
import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * The fuel consumption.
 */
public final class FuelConsumption extends VersionableParcel {
    /**
     * Fuel consumption level.
     */
    public enum FuelConsumptionLevel {
        /**
         * Each value is parcelled as its ordinal, so the order of these constants is the wire
         * format. Add new levels only at the end. An ordinal past the last constant reads as
         * UNKNOWN.
         */
        UNKNOWN,
        NORMAL,
        REDUCED,
        ELEVATED,
        EXCESSIVE
    }

    public long avgFuelReferenceMlPer100km;
    public FuelConsumptionLevel fuelConsumptionLevel;
    public long fuelMicroLitrePerSec;
    public long fuelMlPer100Km;

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param parcelTool a parcel tool
     */
    private FuelConsumption(final ParcelTool parcelTool) {
        super(parcelTool.version);
        // Reads must follow writeToParcel exactly: three longs, then the level ordinal. Swapping
        // any two shifts every later value.
        fuelMicroLitrePerSec = parcelTool.readLong(Version.V_1_4);
        fuelMlPer100Km = parcelTool.readLong(Version.V_1_4);
        avgFuelReferenceMlPer100km = parcelTool.readLong(Version.V_1_4);
        fuelConsumptionLevel = EnumTool.fromOrdinal(parcelTool.readInt(Version.V_1_4), FuelConsumptionLevel.UNKNOWN);
    }

    /**
     * Constructor.
     *
     * @param version a version
     */
    public FuelConsumption(final Version version) {
        // Leaves fuelConsumptionLevel null. Set it before writeToParcel or toString, since both
        // dereference it.
        super(version);
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeLong(Version.V_1_4, fuelMicroLitrePerSec);
        parcelTool.writeLong(Version.V_1_4, fuelMlPer100Km);
        parcelTool.writeLong(Version.V_1_4, avgFuelReferenceMlPer100km);
        parcelTool.writeInt(Version.V_1_4, fuelConsumptionLevel.ordinal());
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
            + " (FuelMicroLitrePerSec = '" + fuelMicroLitrePerSec + "', FuelMlPer100Km = '" + fuelMlPer100Km
            + "', AvgFuelReferenceMlPer100Km = '" + avgFuelReferenceMlPer100km + "', FuelConsumptionLevel = '"
            + fuelConsumptionLevel.toString() + "')";
    }

    public static final Parcelable.Creator<FuelConsumption> CREATOR = new Parcelable.Creator<FuelConsumption>() {
        @Override
        public FuelConsumption createFromParcel(final Parcel parcel) {
            return new FuelConsumption(wrap(parcel));
        }

        @Override
        public FuelConsumption[] newArray(final int size) {
            return new FuelConsumption[size];
        }
    };
}
