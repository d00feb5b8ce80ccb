/*
 * Looks up enum constants by ordinal, by a single int ID or by a tuple of int IDs, each falling
 * back to a caller-supplied "unknown" constant. The fallback's class supplies the list of
 * constants to search, so the fallback must not be null; notNull throws IllegalArgumentException
 * otherwise.
 */
package com.obsatro.telematics.proconnectsdk.commons;

public class EnumTool
{
    public static <E extends Enum<?>> E fromOrdinal(int ordinal, E unknown)
    {
        E result;
        final E[] eEnum = (E[]) AssertTool.notNull(unknown).getClass().getEnumConstants();
        // Out-of-range input such as -1, or the number of constants, yields the fallback.
        if (ordinal >= 0 && ordinal < eEnum.length)
        {
            result = eEnum[ordinal];
        }
        else
        {
            result = unknown;
        }
        return result;
    }

    public static <E extends Enum<?> & IntIdentifiable> E fromId(int id, E unknown)
    {
        E searchResult = unknown;
        final E[] eEnum = (E[]) AssertTool.notNull(unknown).getClass().getEnumConstants();

        // The first constant with a matching ID wins, so with duplicate IDs a later constant is
        // never returned.
        for (final E en : eEnum)
        {
            if (id == en.getId())
            {
                searchResult = en;
                break;
            }
        }

        return searchResult;
    }

    public static <E extends Enum<?> & CompositeIntIdentifiable> E fromIds(E unknown, int... ids)
    {
        AssertTool.notNull(unknown);
        AssertTool.notNull(unknown.getIds());
        // The number of ids passed must equal the length of the fallback's own ID array, else
        // IllegalStateException.
        if (AssertTool.notNull(ids).length != unknown.getIds().length)
        {
            throw new IllegalStateException("specified ID range does not match ID range of specified enum");
        }

        E searchResult = unknown;

        final E[] eEnum = (E[]) unknown.getClass().getEnumConstants();

        // Unlike fromId this scan does not stop at a hit, so the last constant that matches wins.
        // A constant matches only when every position of its ID array equals ids at that position:
        // ids (2, 5) matches a constant whose IDs are {2, 5} but not {2, 6}.
        for (E en : eEnum)
        {
            final int[] eids = en.getIds();
            boolean match = false;
            for (int i = 0; i < eids.length; i++)
            {
                if (ids[i] == eids[i])
                {
                    match = true;
                }
                else
                {
                    match = false;
                    break;
                }

            }
            if (match)
            {
                searchResult = en;
            }
        }

        return searchResult;
    }

}
