/*
 * Carries a single long, customBinaryDataId, across an Android Parcel. The public constructor
 * takes the version and the id for sending. CREATOR wraps an incoming Parcel with
 * VersionableParcel.wrap, and the private constructor reads the id back under Version.V_1_0, the
 * only value writeToParcel writes.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class CustomBinaryDataDeleted extends VersionableParcel {
    public final long customBinaryDataId;

    public CustomBinaryDataDeleted(final Version version, final long customBinaryDataId) {
        super(version);
        this.customBinaryDataId = customBinaryDataId;
    }

    /**
     * Takes its version from the wrapper rather than from a caller, so an object read here carries
     * the version it arrived with.
     */
    private CustomBinaryDataDeleted(final ParcelTool in) {
        super(in.version);
        this.customBinaryDataId = in.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool parcel) {
        parcel.writeLong(Version.V_1_0, this.customBinaryDataId);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (" + "customBinaryDataId" + " = '" + this.customBinaryDataId + "')";
    }

    public static final Parcelable.Creator<CustomBinaryDataDeleted> CREATOR = new Parcelable.Creator<CustomBinaryDataDeleted>() {
        @Override
        public CustomBinaryDataDeleted createFromParcel(Parcel in) {
            return new CustomBinaryDataDeleted(VersionableParcel.wrap(in));
        }

        @Override
        public CustomBinaryDataDeleted[] newArray(int size) {
            return new CustomBinaryDataDeleted[size];
        }
    };
}
