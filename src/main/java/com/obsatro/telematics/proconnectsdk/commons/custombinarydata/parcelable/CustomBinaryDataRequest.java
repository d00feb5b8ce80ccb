/*
 * Carries one long, customBinaryDataId, through an Android Parcel. The public constructor takes
 * only the id. CREATOR wraps an incoming Parcel with VersionableParcel.wrap, and the private
 * constructor reads the id under Version.V_1_0, the same tag writeToParcel uses.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

final public class CustomBinaryDataRequest extends VersionableParcel {
    public final long customBinaryDataId;

    /**
     * Takes no version argument. The implicit super() call runs VersionableParcel's no-argument
     * constructor, so the version is whatever that constructor sets, while the parcel path takes
     * it from the wrapper.
     */
    public CustomBinaryDataRequest(final long customBinaryDataId) {
        this.customBinaryDataId = customBinaryDataId;
    }

    private CustomBinaryDataRequest(final ParcelTool in) {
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

    public static final Parcelable.Creator<CustomBinaryDataRequest> CREATOR = new Parcelable.Creator<CustomBinaryDataRequest>() {
        @Override
        public CustomBinaryDataRequest createFromParcel(Parcel in) {
            return new CustomBinaryDataRequest(VersionableParcel.wrap(in));
        }

        @Override
        public CustomBinaryDataRequest[] newArray(int size) {
            return new CustomBinaryDataRequest[size];
        }
    };
}
