package com.obsatro.navapp;

import com.obsatro.navapp.internals.Data;

/**
 * A Data object that also carries named attributes, read by its getAttribute... getters with the
 * attribute's key.
 */
public interface Info extends Data {
}
