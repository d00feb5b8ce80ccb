/*
 * Class-file retention keeps it in bytecode for analysers but not at run time, and it has no
 * target restriction.
 */
package com.obsatro.navui.api.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Names the static-analysis (FindBugs) warnings to suppress on an element; the compiler's own
 * warnings stay with java.lang.SuppressWarnings.
 */
@Retention(RetentionPolicy.CLASS)
public @interface SuppressWarnings {
	String[] value();
}
