/*
 * Carries the long customBinaryDataId through an Android Parcel, with the same layout as
 * CustomBinaryDataRequest: one long under Version.V_1_0. The public constructor takes just the id.
 * CREATOR rebuilds the object by wrapping the Parcel with VersionableParcel.wrap and handing it to
 * the private constructor.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

public class DeleteCustomBinaryDataRequest extends VersionableParcel {
    public final long customBinaryDataId;

    /**
     * Like CustomBinaryDataRequest, this passes no version, so VersionableParcel's no-argument
     * constructor supplies it through the implicit super() call.
     */
    public DeleteCustomBinaryDataRequest(final long customBinaryDataId) {
        this.customBinaryDataId = customBinaryDataId;
    }

    /**
     * Reads exactly one long, the id that writeToParcel writes.
     */
    private DeleteCustomBinaryDataRequest(final ParcelTool in) {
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

    public static final Parcelable.Creator<DeleteCustomBinaryDataRequest> CREATOR = new Parcelable.Creator<DeleteCustomBinaryDataRequest>() {
        @Override
        public DeleteCustomBinaryDataRequest createFromParcel(Parcel in) {
            return new DeleteCustomBinaryDataRequest(VersionableParcel.wrap(in));
        }

        @Override
        public DeleteCustomBinaryDataRequest[] newArray(int size) {
            return new DeleteCustomBinaryDataRequest[size];
        }
    };
}
