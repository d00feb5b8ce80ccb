/*
 * Client for the route sub-service, built on AbstractClientImpl. createFrom turns the bound binder
 * into the typed proxy that the calls use as service. Each public method wraps one remote call in
 * a ClientCall and hands it to execute, which supplies the caller identity. Route callbacks are
 * wrapped in RouteCallbackImpl, so routes sent in parts reach the caller as single merged routes.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.route.parcelable.WfRoute;
import com.obsatro.telematics.proconnectsdk.commons.route.service.RouteClient;
import com.obsatro.telematics.proconnectsdk.commons.route.service.RouteServiceAidl;

/**
 * Client for requesting and receiving routes.
 */
public class RouteClientImpl extends AbstractClientImpl<RouteServiceAidl> implements RouteClient {
    RouteClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    @Override
    RouteServiceAidl createFrom(IBinder binder) {
        // Converts the binder of the bound sub-service into the AIDL interface the methods below
        // call through service.
        return RouteServiceAidl.Stub.asInterface(binder);
    }

    @Override
    public void setOnRouteReceivedCallback(final Callback<WfRoute> callback) {
        // A fresh merger is made for each registration, so parts buffered for an earlier callback
        // are not carried into this one.
        final RouteCallbackImpl routeCallbackImpl = new RouteCallbackImpl(callback);
        execute(routeCallbackImpl, new ClientCall<WfRoute>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<WfRoute> callbackStub) throws RemoteException {
                // The service receives the stub wired to the merger, not the caller's callback, so
                // every route passes through RouteCallbackImpl first.
                service.setOnRouteReceivedCallback(callerIdentity, callbackStub);
            }
        });
    }

    @Override
    public void removeOnRouteReceivedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                // Only the caller identity is sent, so removal names no particular callback
                // object.
                service.removeOnRouteReceivedCallback(callerIdentity);
            }
        });
    }

    @Override
    public void requestRoutes() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                // The call carries only the caller identity and returns nothing here.
                service.requestRoutes(callerIdentity);
            }
        });
    }
}
