/*
 * An immutable major.minor pair that orders the parcel formats. isEligible compares this version,
 * usually the one a parcel was written or read at, with the version a field came with, and can
 * also check the version the field was dropped in. equals and hashCode make equal pairs
 * interchangeable, although from always builds a new object.
 */
package com.obsatro.telematics.proconnectsdk.commons;

/**
 * Version of the PRO.connect interface, as major and minor number. Parcels carry the version of
 * their writer, and ParcelTool uses isEligible to decide which fields such a parcel holds.
 */
public final class Version
{
    /**
     * Versions that fields may be tagged with. A V_1_0 field is present at 1.0 and every newer 1.x
     * version.
     */
    public static final Version V_1_0 = from(1, 0);
    public static final Version V_1_2 = from(1, 2);
    public static final Version V_1_4 = from(1, 4);
    public static final Version V_1_5 = from(1, 5);
    /** The version of this SDK; the newest fields of the parcelables are V_1_5 ones. */
    public static final Version CURRENT = V_1_5;

    public final int major;
    public final int minor;

    private Version(int major, int minor)
    {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Minor -1 tags the baseline fields of a major version: it sorts below every real minor, so
     * such fields are present in every parcel of that major version.
     */
    public static Version from(int major, int minor)
    {
        return new Version(major, minor);
    }

    /**
     * True when a field introduced with the given version is present at this version, that is when
     * this version is the same or newer. 1.4 is eligible for 1.0 and 1.4 fields, not for 1.5 ones.
     */
    public boolean isEligible(Version introduced)
    {
        return compareTo(introduced) >= 0;
    }

    /**
     * As isEligible(Version), for a field dropped again since abandoned: this version must also be
     * older than abandoned.
     */
    public boolean isEligible(Version introduced, Version abandoned)
    {
        // Example: a field introduced at 1.2 and abandoned at 1.5 is present at 1.2 and 1.4, and
        // absent at 1.0 and 1.5.
        return isEligible(introduced) && compareTo(abandoned) < 0;
    }

    private int compareTo(Version other)
    {
        // The majors decide first, and the minors only break a tie: 2.0 against 1.5 gives 1, and
        // 1.4 against 1.5 gives -1. Callers use only the sign.
        return major != other.major ? major - other.major : minor - other.minor;
    }

    @Override
    public int hashCode()
    {
        // Consistent with equals, which compares the same two ints; for example, 1.5 hashes to 36.
        return 31 * major + minor;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (!(obj instanceof Version))
            return false;
        Version other = (Version) obj;
        return major == other.major && minor == other.minor;
    }

    @Override
    public String toString()
    {
        return major + "." + minor;
    }
}
