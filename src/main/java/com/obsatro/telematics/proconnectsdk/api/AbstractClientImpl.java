/*
 * Base for a client bound to one sub-service. The connection callbacks set or clear the volatile
 * service field, and a connection hands the client to every queued getter callback. Calls go
 * through three execute forms, each checking service first: a blocking one that waits on a
 * BlockingCallback, one that routes answers to a given callback, and one with no answer. Every
 * call carries the caller identity, and a RemoteException becomes DISCONNECTED_FROM_SERVICE.
 * OnResultStubImpl is the binder object the service answers through.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.BlockingCallback;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCodeException;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.Result;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Base of the clients. It is the ServiceConnection that ProConnectSdk binds to one sub-service:
 * once connected it holds the service interface in service and tells the getters waiting for the
 * client. Each call of a subclass is a ClientCall handed to execute, which runs it with the caller
 * identity and a result stub.
 *
 * @param <S> the service interface of the sub-service.
 */
abstract class AbstractClientImpl<S> implements ServiceConnection, InitializableClient {
    private static final String LOG_TAG = AbstractClientImpl.class.getName();

    /**
     * Passed as the first argument of every ClientCall and ClientCallWithoutResult, so the service
     * sees the same identity on each call.
     */
    private final CallerIdentity callerIdentity;
    /**
     * Getters waiting for this client. Each is told once, when the client is connected, so several
     * threads may wait for the same client.
     */
    private final Queue<Callback<InitializableClient>> onClientConnected = new ConcurrentLinkedQueue<Callback<InitializableClient>>();
    /**
     * The sub-service, from createFrom once connected. Null before that and after invalidate or a
     * disconnect.
     */
    volatile S service;

    AbstractClientImpl(final CallerIdentity callerIdentity) {
        this.callerIdentity = callerIdentity;
    }

    /**
     * @return the service interface for the binder of the sub-service.
     */
    abstract S createFrom(IBinder serviceBinder);

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder serviceBinder) {
        Log.i(LOG_TAG, "Client '" + getClass().getSimpleName() + "' connected to '" + name + "'.");
        // service is set before the callbacks run, because fireOnClientConnected hands the client
        // out only while service is non-null.
        service = createFrom(serviceBinder);
        fireOnClientConnected();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        Log.w(LOG_TAG, "Client '" + getClass().getSimpleName() + "' disconnected from '" + name + "'.");
        // Callbacks added after this stay queued until onServiceConnected runs again.
        service = null;
    }

    /**
     * Adds a callback that receives this client once it is connected.
     */
    @SuppressWarnings("unchecked")
    void setOnClientConnected(final Callback<? extends InitializableClient> callback) {
        // The unchecked cast lets callbacks typed for any client subtype share one queue; each of
        // them is given this object.
        onClientConnected.add((Callback<InitializableClient>) callback);
    }

    /**
     * Hands this client to the waiting callbacks if it is connected. If not, onServiceConnected
     * does so later.
     */
    void fireOnClientConnected() {
        if (service != null) {
            Callback<InitializableClient> callback;
            // poll removes each callback as it takes it, so even when two threads run this at
            // once, each callback is called exactly once.
            while ((callback = onClientConnected.poll()) != null) {
                callback.onResult(this);
            }
        }
    }

    /**
     * Drops the service; later calls fail with ILLEGAL_CALL_NOT_INITIALIZED.
     */
    void invalidate() {
        service = null;
    }

    /**
     * Runs a query and blocks until the service answers, at most the timeout of BlockingCallback.
     *
     * @return the payload of the answer.
     * @throws ErrorCodeException with the error the service answered, TIMEOUT,
     *                            ILLEGAL_CALL_NOT_INITIALIZED or DISCONNECTED_FROM_SERVICE.
     */
    <T> T execute(final ClientCall<T> clientCall) {
        // The call is sent and its stub made before waitForResult blocks this thread; if
        // checkInitialized throws, no wait happens.
        final BlockingCallback<T> blockingCallback = BlockingCallback.create();
        execute(blockingCallback, clientCall);
        return blockingCallback.waitForResult();
    }

    /**
     * Runs a call whose answers go to the given callback, such as a callback registration: every
     * later event reaches it.
     */
    <T> void execute(final Callback<T> callback, final ClientCall<T> clientCall) {
        checkInitialized();
        try {
            // Each call gets its own OnResultStubImpl, so its answers reach only this callback;
            // for a registration such as setOnDriverChangedCallback, every later answer on that
            // stub reaches the same callback.
            clientCall.doIt(callerIdentity, new OnResultStubImpl<T>(callback));
        } catch (final RemoteException e) {
            // disconnected returns the exception rather than throwing it, so this line is a throw
            // and the compiler sees the method end here.
            throw disconnected(e);
        }
    }

    /**
     * Runs a call that answers nothing.
     */
    void execute(final ClientCallWithoutResult clientCall) {
        checkInitialized();
        try {
            clientCall.doIt(callerIdentity);
        } catch (final RemoteException e) {
            throw disconnected(e);
        }
    }

    private void checkInitialized() {
        // A null service means not yet connected, invalidated or disconnected; calls then fail at
        // once without touching the binder.
        if (service == null) {
            throw new ErrorCodeException(ErrorCode.ILLEGAL_CALL_NOT_INITIALIZED);
        }
    }

    private ErrorCodeException disconnected(final RemoteException e) {
        Log.e(LOG_TAG, "Call of client '" + getClass().getSimpleName() + "' failed.", e);
        // The RemoteException is logged with its stack trace, and only its message goes into the
        // new exception.
        return new ErrorCodeException(ErrorCode.DISCONNECTED_FROM_SERVICE, e.getMessage());
    }

    /**
     * A call on the service that answers through the result stub cb.
     */
    abstract static class ClientCall<T> {
        /**
         * Implementations call service with the given identity and stub, on the caller's thread,
         * inside execute.
         */
        protected abstract void doIt(CallerIdentity callerIdentity, OnResultStubImpl<T> cb) throws RemoteException;
    }

    /**
     * A call on the service that answers nothing, such as removing a callback.
     */
    abstract static class ClientCallWithoutResult {
        protected abstract void doIt(CallerIdentity callerIdentity) throws RemoteException;
    }

    /**
     * The binder through which the service answers. It hands the payload of each Result, or the
     * error, to the callback.
     */
    static class OnResultStubImpl<T> extends OnResultAidl.Stub {
        private final Callback<T> callback;

        OnResultStubImpl(final Callback<T> callback) {
            this.callback = callback;
        }

        @Override
        public void onResult(final Result result) {
            // Runs on the thread that delivers the binder call, and reads the payload with the
            // type the callback expects.
            callback.onResult(result.<T>getPayload());
        }

        @Override
        public void onFailure(final ErrorInfo errorInfo) {
            callback.onFailure(errorInfo);
        }
    }
}
