/*
 * Writes and reads Parcel fields gated by a Version: a field is written or read only when this
 * version passes isEligible for the version that introduced it, and, in the two-version overloads,
 * also for the version that abandoned it. Writer and reader must make the same calls with the same
 * version arguments in the same order, because a skipped field takes no space and any mismatch
 * shifts every later read. Skipped reads consume nothing and return defaults: null for objects, 0
 * for numbers, false for booleans.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ParcelTool
{
    /**
     * Format version of the parcel at hand; each field's versions are checked against it.
     */
    public final Version version;
    /**
     * Shared Parcel cursor; every eligible read or write advances it.
     */
    public final Parcel parcel;

    /**
     * Package-private, so instances are created only from within this package.
     */
    ParcelTool(Version version, Parcel parcel)
    {
        this.version = version;
        this.parcel = parcel;
    }

    /**
     * writeValue stores a type tag before the value, so readOptional can restore any type Parcel
     * supports; null is written too and reads back as null.
     */
    public void writeOptional(Version introducedWithVersion, Object obj)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeValue(obj);
        }
    }

    /**
     * Two-version form: the field is present only when isEligible accepts both the introducing and
     * the abandoning version, which lets newer formats drop a field while older ones keep it.
     */
    public void writeOptional(Version introducedWithVersion, Version abandonedSinceVersion, Object obj)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeValue(obj);
        }
    }

    public <T> T readOptional(Version introducedWithVersion)
    {
        if (version.isEligible(introducedWithVersion))
        {
            // This class's loader is used to resolve Parcelable and Serializable classes named in
            // the stream; the cast to T is unchecked, so a wrong target type fails at the caller
            // with ClassCastException.
            return (T) parcel.readValue(ParcelTool.class.getClassLoader());
        }
        return null;
    }

    public <T> T readOptional(Version introducedWithVersion, Version abandonedSinceVersion)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            return (T) parcel.readValue(ParcelTool.class.getClassLoader());
        }
        return null;
    }

    /**
     * Null strings are written as such and read back as null, so on read a written null cannot be
     * told apart from a skipped field.
     */
    public void writeString(Version introducedWithVersion, String value)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeString(value);
        }
    }

    public void writeString(Version introducedWithVersion, Version abandonedSinceVersion, String value)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeString(value);
        }
    }

    public String readString(Version introducedWithVersion)
    {
        if (version.isEligible(introducedWithVersion))
        {
            return parcel.readString();
        }
        return null;
    }

    public String readString(Version introducedWithVersion, Version abandonedSinceVersion)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            return parcel.readString();
        }
        return null;
    }

    public void writeInt(Version introducedWithVersion, int value)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeInt(value);
        }
    }

    public void writeInt(Version introducedWithVersion, Version abandonedSinceVersion, int value)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeInt(value);
        }
    }

    /**
     * A skipped int reads as 0, the same as a written 0; callers that need to tell them apart must
     * compare versions themselves.
     */
    public int readInt(Version introducedWithVersion)
    {
        if (version.isEligible(introducedWithVersion))
        {
            return parcel.readInt();
        }
        return 0;
    }

    public int readInt(Version introducedWithVersion, Version abandonedSinceVersion)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            return parcel.readInt();
        }
        return 0;
    }

    /**
     * The order of methods in this class does not matter; only the order of calls on one parcel
     * does.
     */
    public void writeLong(Version introducedWithVersion, long value)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeLong(value);
        }
    }

    public void writeLong(Version introducedWithVersion, Version abandonedSinceVersion, long value)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeLong(value);
        }
    }

    public void writeDouble(Version introducedWithVersion, double value)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeDouble(value);
        }
    }

    public void writeDouble(Version introducedWithVersion, Version abandonedSinceVersion, double value)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeDouble(value);
        }
    }

    /**
     * A skipped double reads as 0.0.
     */
    public double readDouble(Version introducedWithVersion)
    {
        if (version.isEligible(introducedWithVersion))
        {
            return parcel.readDouble();
        }
        return 0;
    }

    public double readDouble(Version introducedWithVersion, Version abandonedSinceVersion)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            return parcel.readDouble();
        }
        return 0;
    }

    public long readLong(Version introducedWithVersion)
    {
        if (version.isEligible(introducedWithVersion))
        {
            return parcel.readLong();
        }
        return 0;
    }

    public long readLong(Version introducedWithVersion, Version abandonedSinceVersion)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            return parcel.readLong();
        }
        return 0;
    }

    /**
     * Booleans take a full byte, 1 for true and 0 for false.
     */
    public void writeBoolean(Version introducedWithVersion, boolean value)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeByte((byte)(value ? 1 : 0));
        }
    }

    public void writeBoolean(Version introducedWithVersion, Version abandonedSinceVersion, boolean value)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeByte((byte)(value ? 1 : 0));
        }
    }

    public boolean readBoolean(Version introducedWithVersion)
    {
        if (version.isEligible(introducedWithVersion))
        {
            // Only byte value 1 reads as true; any other byte reads as false.
            return parcel.readByte() == 1;
        }
        return false;
    }

    public boolean readBoolean(Version introducedWithVersion, Version abandonedSinceVersion)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            return parcel.readByte() == 1;
        }
        return false;
    }

    /**
     * Parcel writes the class name ahead of the content, which is how readParcelable finds the
     * creator; flags 0 requests no special write behaviour.
     */
    public void writeParcelable(Version introducedWithVersion, Parcelable value)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeParcelable(value, 0);
        }
    }

    public void writeParcelable(Version introducedWithVersion, Version abandonedSinceVersion, Parcelable value)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeParcelable(value, 0);
        }
    }

    public <T> T readParcelable(Version introducedWithVersion)
    {
        if (version.isEligible(introducedWithVersion))
        {
            // The result type is inferred from the call site, so the assigned type must match what
            // was written.
            return parcel.readParcelable(ParcelTool.class.getClassLoader());
        }
        return null;
    }

    public <T> T readParcelable(Version introducedWithVersion, Version abandonedSinceVersion)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            return parcel.readParcelable(ParcelTool.class.getClassLoader());
        }
        return null;
    }

    /**
     * Uses Java serialization through the Parcel, so the value's class must also be loadable on
     * the reading side.
     */
    public void writeSerializable(Version introducedWithVersion, Serializable value)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeSerializable(value);
        }
    }

    public void writeSerializable(Version introducedWithVersion, Version abandonedSinceVersion, Serializable value)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeSerializable(value);
        }
    }

    public <T> T readSerializable(Version introducedWithVersion)
    {
        if (version.isEligible(introducedWithVersion))
        {
            return (T) parcel.readSerializable();
        }
        return null;
    }

    public <T> T readSerializable(Version introducedWithVersion, Version abandonedSinceVersion)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            return (T) parcel.readSerializable();
        }
        return null;
    }

    /**
     * Layout is an int length followed by Parcel's own array encoding, e.g. 3 bytes give the int 3
     * and then the array; value must not be null because its length is read first.
     */
    public void writeByteArray(Version introducedWithVersion, byte[] value)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        }
    }

    public void writeByteArray(Version introducedWithVersion, Version abandonedSinceVersion, byte[] value)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeInt(value.length);
            parcel.writeByteArray(value);
        }
    }

    public byte[] readByteArray(Version introducedWithVersion)
    {
        if (version.isEligible(introducedWithVersion))
        {
            // The leading length sizes the buffer that Parcel.readByteArray then fills; if the two
            // lengths disagree, readByteArray throws.
            int len = readInt(introducedWithVersion);
            final byte[] value = new byte[len];
            parcel.readByteArray(value);
            return value;
        }
        return null;
    }

    public byte[] readByteArray(Version introducedWithVersion, Version abandonedSinceVersion)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            int len = readInt(introducedWithVersion);
            final byte[] value = new byte[len];
            parcel.readByteArray(value);
            return value;
        }
        return null;
    }

    /**
     * Ineligible gives null rather than an empty list; eligible fills a new ArrayList through the
     * given creator.
     */
    public <T> List<T> readTypedList(Version introducedWithVersion, Parcelable.Creator<T> creator)
    {
        final List<T> readList;
        if (version.isEligible(introducedWithVersion))
        {
            readList = new ArrayList<T>();
            parcel.readTypedList(readList, creator);
        }
        else
        {
            readList = null;
        }
        return readList;
    }

    public <T> List<T> readTypedList(Version introducedWithVersion, Version abandonedSinceVersion,
            Parcelable.Creator<T> creator)
    {
        final List<T> readList;
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            readList = new ArrayList<T>();
            parcel.readTypedList(readList, creator);
        }
        else
        {
            readList = null;
        }
        return readList;
    }

    /**
     * Elements are written without class names, so the reader has to pass the creator of the same
     * element type to readTypedList.
     */
    public <T extends Parcelable> void writeTypedList(Version introducedWithVersion, List<T> value)
    {
        if (version.isEligible(introducedWithVersion))
        {
            parcel.writeTypedList(value);
        }
    }

    public <T extends Parcelable> void writeTypedList(Version introducedWithVersion, Version abandonedSinceVersion,
            List<T> value)
    {
        if (version.isEligible(introducedWithVersion, abandonedSinceVersion))
        {
            parcel.writeTypedList(value);
        }
    }

}
