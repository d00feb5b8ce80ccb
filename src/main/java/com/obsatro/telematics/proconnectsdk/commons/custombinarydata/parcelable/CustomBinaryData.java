/*
 * Pairs a numeric id with a byte array and moves the pair across an Android Parcel. writeToParcel
 * writes the id and then the array, each tagged Version.V_1_0. The private constructor, reached
 * through CREATOR and VersionableParcel.wrap, reads them back in the same order.
 */
package com.obsatro.telematics.proconnectsdk.commons.custombinarydata.parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

import java.util.Arrays;

final public class CustomBinaryData extends VersionableParcel {
    public final long id;
    /**
     * Holds the reference the constructor was given with no copy, so later changes the caller
     * makes to that array show through this field.
     */
    public final byte[] data;

    public CustomBinaryData(final Version version, final long id, final byte[] data) {
        super(version);
        this.id = id;
        this.data = data;
    }

    private CustomBinaryData(ParcelTool pt) {
        super(pt.version);
        this.id = pt.readLong(Version.V_1_0);
        this.data = pt.readByteArray(Version.V_1_0);
    }

    @Override
    public void writeToParcel(final ParcelTool parcel) {
        parcel.writeLong(Version.V_1_0, this.id);
        parcel.writeByteArray(Version.V_1_0, this.data);
    }

    @Override
    public String toString() {
        // Arrays.toString prints every byte, so the text grows with the array.
        return getClass().getSimpleName() + " (" + "id" + " = '" + this.id + "', " + "data" + " = '" + Arrays.toString(this.data) + "')";
    }

    public static final Parcelable.Creator<CustomBinaryData> CREATOR = new Parcelable.Creator<CustomBinaryData>() {
        @Override
        public CustomBinaryData createFromParcel(Parcel in) {
            return new CustomBinaryData(VersionableParcel.wrap(in));
        }

        @Override
        public CustomBinaryData[] newArray(int size) {
            return new CustomBinaryData[size];
        }
    };
}
