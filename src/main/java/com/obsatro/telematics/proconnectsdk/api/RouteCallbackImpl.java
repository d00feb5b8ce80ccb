/*
 * Joins routes that arrive in parts under one id before handing them to the wrapped callback.
 * Parts not flagged complete are buffered per id, and their points are appended in arrival order.
 * When a part flagged complete arrives, its points are appended to the buffered route, which is
 * delivered and then dropped from the map. Failures are passed straight through.
 */
package com.obsatro.telematics.proconnectsdk.api;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoute;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Collects partially delivered routes and passes each route to the original callback once it is complete.
 */
class RouteCallbackImpl implements Callback<WfRoute> {
    private final ConcurrentMap<Long, WfRoute> incompleteRoutes = new ConcurrentHashMap<>();
    private final Callback<WfRoute> originalCallback;

    RouteCallbackImpl(Callback<WfRoute> callback) {
        originalCallback = callback;
    }

    @Override
    public void onResult(WfRoute result) {
        if (result.routeComplete) {
            // No buffered parts means the route came in one piece, so it is forwarded unchanged.
            if (!incompleteRoutes.containsKey(result.id)) {
                originalCallback.onResult(result);
            } else {
                WfRoute wfRoute = incompleteRoutes.get(result.id);
                // The first buffered part is extended in place, so every field except the points
                // comes from the earliest part. For example, parts with 3, 2 and a final 4 points
                // yield one route of 9 points.
                wfRoute.wfRoutePoints.addAll(result.wfRoutePoints);
                wfRoute.routeComplete = true;
                originalCallback.onResult(wfRoute);
                // Removing the entry after delivery lets a later route reuse the same id.
                incompleteRoutes.remove(result.id);
            }
        } else {
            if (!incompleteRoutes.containsKey(result.id)) {
                // The first part is stored whole; later parts only add their points.
                incompleteRoutes.put(result.id, result);
            } else {
                incompleteRoutes.get(result.id).wfRoutePoints.addAll(result.wfRoutePoints);
            }
        }
    }

    @Override
    public void onFailure(ErrorInfo errorInfo) {
        originalCallback.onFailure(errorInfo);
    }
}
