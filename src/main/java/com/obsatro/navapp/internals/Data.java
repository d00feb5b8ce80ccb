package com.obsatro.navapp.internals;

/**
 * Marks the data interfaces of the API. Their objects are proxies backed by a JSONObject
 * (DataObjectInvocationHandler), and travel as that JSON.
 */
public interface Data {
}
