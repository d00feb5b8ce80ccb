package com.obsatro.telematics.proconnectsdk.commons.driver.parcelable;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.obsatro.telematics.proconnectsdk.commons.ParcelTool;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.VersionableParcel;

/**
 * Value object representing a driver.
 */
public final class Driver extends VersionableParcel {

    /**
     * Rebuilds a Driver from a parcel written by writeToParcel.
     */
    public static final Parcelable.Creator<Driver> CREATOR = new Parcelable.Creator<Driver>() {
        public Driver createFromParcel(Parcel source) {
            return new Driver(wrap(source));
        }

        public Driver[] newArray(int size) {
            return new Driver[size];
        }
    };

    /** The driver id */
    public final long id;

    /** The driver unique id, null if unknown */
    public final String uid;

    /** The driver name */
    public final String name;

    /** The driver number, null if unknown */
    public final String number;

    /**
     * Creates a Driver instance.
     *
     * @param sdkVersion The version of the SDK from which this parcel is created.
     * @param id The driver id
     * @param uid The driver unique id; empty values are stored as null
     * @param name The driver name
     * @param number The driver number; empty values are stored as null
     */
    public Driver(Version sdkVersion, long id, String uid, String name, String number) {
        super(sdkVersion);
        this.id = id;
        this.uid = TextUtils.isEmpty(uid) ? null : uid;
        this.name = name;
        this.number = TextUtils.isEmpty(number) ? null : number;
    }

    /**
     * Must read fields in the same order and with the same version tags as writeToParcel. Name is
     * read before uid. The V_1_5 fields come after the V_1_2 ones. Values are taken as written,
     * without the empty-to-null step of the public constructor.
     */
    private Driver(ParcelTool pt) {
        super(pt.version);
        id = pt.readLong(Version.V_1_2);
        name = pt.readString(Version.V_1_2);
        uid = pt.readString(Version.V_1_5);
        number = pt.readString(Version.V_1_5);
    }

    @Override
    protected void writeToParcel(ParcelTool pt) {
        // Keep this order in step with the parcel constructor. New fields go at the end under
        // their version.
        pt.writeLong(Version.V_1_2, id);
        pt.writeString(Version.V_1_2, name);
        pt.writeString(Version.V_1_5, uid);
        pt.writeString(Version.V_1_5, number);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " (id = '" + id + "', uid = '" + uid + "', name = '" + name
                + "', number = '" + number + "')";
    }

}
