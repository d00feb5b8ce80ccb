package com.obsatro.telematics.proconnectsdk.commons.driver.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Value object representing a change driver status.
 */
public final class ChangeDriverStatus extends VersionableParcel {

    /**
     * Rebuilds the status from a parcel; the private constructor reads only the version.
     */
    public static final Parcelable.Creator<ChangeDriverStatus> CREATOR = new Parcelable.Creator<ChangeDriverStatus>() {
        public ChangeDriverStatus createFromParcel(Parcel source) {
            return new ChangeDriverStatus(wrap(source));
        }

        public ChangeDriverStatus[] newArray(int size) {
            return new ChangeDriverStatus[size];
        }
    };

    /**
     * Creates and initializes a change driver status.
     *
     * @param sdkVersion
     *            The version of the SDK from which this parcel is created.
     * @param ignored
     *            This parameter does nothing.
     */
    public ChangeDriverStatus(Version sdkVersion, boolean ignored) {
        super(sdkVersion);
    }

    private ChangeDriverStatus(ParcelTool pt) {
        super(pt.version);
    }

    @Override
    protected void writeToParcel(ParcelTool pt) {}

    @Override
    public String toString() {
        return getClass().getSimpleName() + " ()";
    }

}
