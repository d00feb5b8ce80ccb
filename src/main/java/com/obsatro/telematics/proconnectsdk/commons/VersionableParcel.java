/*
 * Gives every parcelable a two-int version header and routes its field writing through a
 * ParcelTool. writeToParcel writes the header from the object's version and then calls the
 * subclass. A subclass CREATOR calls wrap, which consumes the same header and returns a tool at
 * that version for the private parcel constructor. The header must be read before any field, or
 * every field would be read two ints off.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the PRO.connect parcelables. Each parcel starts with the writer's version (major, then
 * minor), and the fields after it are written and read through a ParcelTool at that version, so
 * peers of different versions understand each other.
 */
public abstract class VersionableParcel implements Parcelable
{
    /** The version this object was built with or arrived with; it decides the fields written. */
    public final Version version;

    protected VersionableParcel()
    {
        this(Version.CURRENT);
    }

    protected VersionableParcel(Version version)
    {
        this.version = version;
    }

    /**
     * Reads the version header of a parcel and returns the tool that reads the fields after it.
     * For use in the CREATORs of the subclasses.
     */
    protected static ParcelTool wrap(Parcel in)
    {
        final int major = in.readInt();
        final int minor = in.readInt();
        return new ParcelTool(Version.from(major, minor), in);
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Major is written before minor, the order in which wrap reads them back.
        dest.writeInt(version.major);
        dest.writeInt(version.minor);
        writeToParcel(new ParcelTool(version, dest));
    }

    /**
     * Writes the fields, in the order the parcel constructor of the subclass reads them.
     */
    protected abstract void writeToParcel(ParcelTool parcelTool);

    @Override
    public int describeContents()
    {
        return 0;
    }
}
