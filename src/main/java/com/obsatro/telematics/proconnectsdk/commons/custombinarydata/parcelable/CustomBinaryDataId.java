/*
 * Wraps one long id for transport in an Android Parcel. writeToParcel writes only that id, tagged
 * Version.V_1_0. CREATOR rebuilds the object by wrapping the Parcel with VersionableParcel.wrap
 * and reading the id back through the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class CustomBinaryDataId extends VersionableParcel {
    public final long id;

    public CustomBinaryDataId(final Version version, final long id) {
        super(version);
        this.id = id;
    }

    /**
     * Called only by CREATOR. The version comes from the wrapper, and reading stops after one
     * long, matching the single value writeToParcel writes.
     */
    private CustomBinaryDataId(ParcelTool pt) {
        super(pt.version);
        this.id = pt.readLong(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool parcel) {
        parcel.writeLong(Version.V_1_0, this.id);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (" + "id" + " = '" + this.id + "')";
    }

    public static final Parcelable.Creator<CustomBinaryDataId> CREATOR = new Parcelable.Creator<CustomBinaryDataId>() {
        @Override
        public CustomBinaryDataId createFromParcel(Parcel in) {
            return new CustomBinaryDataId(VersionableParcel.wrap(in));
        }

        @Override
        public CustomBinaryDataId[] newArray(int size) {
            return new CustomBinaryDataId[size];
        }
    };
}
