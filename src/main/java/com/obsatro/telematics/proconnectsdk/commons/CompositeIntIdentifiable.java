/*
 * Single-method contract returning the set of numbers that identifies an implementor.
 */
package com.obsatro.telematics.proconnectsdk.commons;

/**
 * Something identified by several numbers together, for example an enum constant that
 * EnumTool.fromIds finds.
 */
public interface CompositeIntIdentifiable
{
    int[] getIds();
}
