/*
 * Method annotation that marks how a manager method's listener is kept; RUNTIME retention lets
 * reflection read it while the program runs.
 */
package com.obsatro.navapp.internals;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * How a manager method's listener is kept: for one reply (ONESHOT), until unregistered
 * (REGISTER), or dropped (UNREGISTER).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ApiType {
	Type value();

	enum Type {
		ONESHOT, REGISTER, UNREGISTER
	}
}
