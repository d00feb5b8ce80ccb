/*
 * Carries a service's major and minor version numbers through an Android Parcel, next to the
 * Version handed to the VersionableParcel base. CREATOR wraps the incoming Parcel with
 * VersionableParcel.wrap and passes the resulting ParcelTool to the private constructor. That
 * constructor reads major then minor in the same order writeToParcel writes them.
 */
package com.obsatro.telematics.proconnectsdk.commons.version.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public final class VersionInfo extends VersionableParcel {
    public static final Parcelable.Creator<VersionInfo> CREATOR = new Parcelable.Creator<VersionInfo>() {
        public VersionInfo createFromParcel(Parcel in) {
            return new VersionInfo(VersionableParcel.wrap(in));
        }

        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
    public final int major;
    public final int minor;

    /**
     * Only major and minor are taken from serviceVersion; the first argument goes to the base
     * class.
     */
    public VersionInfo(Version version, Version serviceVersion) {
        super(version);
        this.major = serviceVersion.major;
        this.minor = serviceVersion.minor;
    }

    private VersionInfo(ParcelTool pt) {
        super(pt.version);
        // Must mirror writeToParcel: reading minor first would swap the two values.
        this.major = pt.readInt(Version.from(1, -1));
        this.minor = pt.readInt(Version.from(1, -1));
    }

    public void writeToParcel(ParcelTool parcel) {
        parcel.writeInt(Version.from(1, -1), this.major);
        parcel.writeInt(Version.from(1, -1), this.minor);
    }

    public String toString() {
        return this.getClass().getSimpleName() + " (major = '" + this.major + "', minor = '" + this.minor + "')";
    }
}
