/*
 * Single-method contract returning the one number that identifies an implementor.
 */
package com.obsatro.telematics.proconnectsdk.commons;

/**
 * Something identified by one number, for example an enum constant that EnumTool.fromId finds.
 */
public interface IntIdentifiable
{
    int getId();
}
