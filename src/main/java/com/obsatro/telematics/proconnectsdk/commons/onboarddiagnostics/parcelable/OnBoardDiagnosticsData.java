/*
 * Carries an engine speed and a nested FuelConsumption across a Parcel. The CREATOR wraps the
 * incoming Parcel with wrap and hands the resulting ParcelTool to the private constructor. That
 * constructor reads the fields in the same sequence writeToParcel writes them: the fuel
 * consumption first, then the rpm. Each read and write passes Version.V_1_4 to the ParcelTool
 * along with the value.
 */
package com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * On board diagnostics data Model
 */
public final class OnBoardDiagnosticsData extends VersionableParcel {

    public int engineSpeedInRpm;
    public FuelConsumption fuelConsumption;

    /**
     * Constructor used when deserializing this object from a Parcel.
     *
     * @param parcelTool a parcel tool
     */
    private OnBoardDiagnosticsData(final ParcelTool parcelTool) {
        super(parcelTool.version);
        // The reads must mirror the write sequence in writeToParcel, so moving one line without
        // the other shifts every later field.
        fuelConsumption = parcelTool.readParcelable(Version.V_1_4);
        engineSpeedInRpm = parcelTool.readInt(Version.V_1_4);
    }

    /**
     * Constructor.
     *
     * @param version a version
     */
    public OnBoardDiagnosticsData(final Version version) {
        super(version);
    }

    @Override
    public void writeToParcel(final ParcelTool parcelTool) {
        parcelTool.writeParcelable(Version.V_1_4, fuelConsumption);
        parcelTool.writeInt(Version.V_1_4, engineSpeedInRpm);
    }

    @Override
    public String toString() {
        // Needs fuelConsumption to be non-null, since it is dereferenced here and a null one
        // throws NullPointerException.
        return getClass().getSimpleName()
            + " (Engine Speed (rpm) = '" + engineSpeedInRpm + "', " + fuelConsumption.toString() + ")";
    }

    /**
     * Android finds this static field by name to rebuild instances, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<OnBoardDiagnosticsData> CREATOR =
        new Parcelable.Creator<OnBoardDiagnosticsData>() {
        @Override
        public OnBoardDiagnosticsData createFromParcel(final Parcel parcel) {
            return new OnBoardDiagnosticsData(wrap(parcel));
        }

        @Override
        public OnBoardDiagnosticsData[] newArray(final int size) {
            return new OnBoardDiagnosticsData[size];
        }
    };
}
