package com.obsatro.navapp.internals;

/**
 * Marks the listener interfaces of the API. A listener stays with the client; the navigation
 * app's replies are handed to it by request id.
 */
public interface Callback {
}
