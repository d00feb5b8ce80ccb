/*
 * Small conversions between timestamps and display text in which zero or null stands for "no
 * value".
 */
package com.obsatro.telematics.proconnectsdk.commons;

import java.util.Date;

public class DateTool
{
    public static Long nullSafeMapWorkDaemonSecondsToMilliseconds(long workDaemonSeconds)
    {
        // 0 maps to null; 5 seconds becomes 5000L.
        return workDaemonSeconds == 0 ? null : 1000L * workDaemonSeconds;
    }

    public static String nullSafeMapToReadableDate(Long timestampMillisNullable)
    {
        // Null prints as "<empty>".
        return timestampMillisNullable == null ? "<empty>" : new Date(timestampMillisNullable).toString();

    }
}
