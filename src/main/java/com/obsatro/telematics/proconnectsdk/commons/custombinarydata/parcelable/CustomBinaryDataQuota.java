/*
 * Sends one boolean through an Android Parcel, telling whether quota is available. The public
 * constructor sets the flag and the version for sending. CREATOR wraps an incoming Parcel with
 * VersionableParcel.wrap, and the private constructor reads the flag back with readBoolean under
 * Version.V_1_0.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

final public class CustomBinaryDataQuota extends VersionableParcel {
    public final boolean quotaAvailable;

    public CustomBinaryDataQuota(final Version version, final boolean quotaAvailable) {
        super(version);
        this.quotaAvailable = quotaAvailable;
    }

    private CustomBinaryDataQuota(ParcelTool pt) {
        super(pt.version);
        this.quotaAvailable = pt.readBoolean(Version.V_1_0);
    }

    /**
     * Protected rather than public, so classes outside this package cannot call it directly. It
     * writes the one boolean the private constructor reads.
     */
    @Override
    protected void writeToParcel(final ParcelTool pt) {
        pt.writeBoolean(Version.V_1_0, this.quotaAvailable);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (" + "quotaAvailable" + " = '" + this.quotaAvailable + "')";
    }

    public static final Parcelable.Creator<CustomBinaryDataQuota> CREATOR = new Parcelable.Creator<CustomBinaryDataQuota>() {
        @Override
        public CustomBinaryDataQuota createFromParcel(Parcel parcel) {
            return new CustomBinaryDataQuota(VersionableParcel.wrap(parcel));
        }

        @Override
        public CustomBinaryDataQuota[] newArray(int size) {
            return new CustomBinaryDataQuota[size];
        }
    };
}
