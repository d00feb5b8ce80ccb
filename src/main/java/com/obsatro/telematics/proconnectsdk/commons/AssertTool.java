/*
 * Argument guards that throw IllegalArgumentException when a value breaks a rule and otherwise
 * return the same value, so a check and its use can sit in one expression such as a field
 * assignment.
 */
package com.obsatro.telematics.proconnectsdk.commons;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class AssertTool
{
    private static final String LOG_TAG = AssertTool.class.getName();

    private AssertTool()
    {
    }

    /**
     * Returning the argument lets callers chain guards, as EnumTool does with
     * notNull(unknown).getClass().
     */
    public static <T> T notNull(T value)
    {
        if (value == null)
        {
            throw new IllegalArgumentException("parameter required");
        }
        return value;
    }

    public static byte[] byteArrayLengthLe(byte[] maxLengthByteArray, int maxLength)
    {
        notNull(maxLengthByteArray);
        // An array of exactly maxLength passes; one more element throws, and the message lists
        // every byte of the array.
        if (maxLengthByteArray.length > maxLength)
        {
            throw new IllegalArgumentException("array exceeded maximum length of " + maxLength + ",  array='"
                    + Arrays.toString(maxLengthByteArray) + "'");
        }
        return maxLengthByteArray;
    }

    public static long greaterThanZero(long unsignedLong)
    {
        // Zero and negative values throw, so 1 is the smallest value accepted.
        if (unsignedLong <= 0)
        {
            throw new IllegalArgumentException("value greater than zero expected, but was '" + unsignedLong + "'");
        }
        return unsignedLong;
    }

    public static String nullSafeLengthCheck(String optionalNullableText, int maxLen)
    {
        try
        {
            // The limit counts UTF-8 bytes, not chars: "é" is one char but two bytes, so with
            // maxLen 1 it throws. Null skips the check and is returned as is.
            if (optionalNullableText != null && optionalNullableText.getBytes("UTF-8").length > maxLen)
            {
                throw new IllegalArgumentException("'" + optionalNullableText + "' is too long, may be only " + maxLen);
            }
        }
        catch (final UnsupportedEncodingException uee)
        {
            // If the charset lookup fails, the error is only logged and the text is returned
            // without the length check.
            Log.e(LOG_TAG, "Should-Not-Happen[tm]: UTF-8 encoding missing.", uee);
        }

        return optionalNullableText;
    }
}
