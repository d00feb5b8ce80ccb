/*
 * Declares the app-side route API. requestRoutes returns nothing, so routes reach the caller only
 * through the callback set with setOnRouteReceivedCallback.
 */
package com.obsatro.telematics.proconnectsdk.commons.route.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoute;

/**
 * Client of the route sub-service, for requesting and receiving routes.
 */
public interface RouteClient extends InitializableClient {
    void setOnRouteReceivedCallback(Callback<WfRoute> callback);

    void removeOnRouteReceivedCallback();

    void requestRoutes();
}
