/*
 * Defines the order sub-service as a binder interface. Proxy hands each call, with its transaction
 * code, to BinderTool.transact, and Stub.onTransact turns the incoming transaction back into a
 * call on the service implementation. onTransact reads a CallerIdentity first, then a request
 * parcelable if the method has one, then the OnResultAidl, and every Proxy method passes its
 * arguments in that same order. The reply parcel never carries a result, only the no-exception
 * marker; any answer arrives later through the callback. asInterface picks the local Stub or a
 * Proxy, so callers in the same process skip marshalling.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.BinderTool;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRouteInfoRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderSortingCriterionRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

/**
 * Order sub-service of the PRO.connect services. Queries answer once through cb; a callback set with
 * setOn...Callback receives every later event until removed for the same caller identity.
 * <p>
 * The binder interface in the form the aidl tool gives (see BinderTool). All methods return nothing;
 * a result goes to the OnResultAidl passed in.
 */
public interface OrderServiceAidl extends IInterface {
    /**
     * The remove... methods take no cb, so they get no result back through this interface; only
     * RemoteException reports a failed call.
     */
    void setOnNewOrderCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnNewOrderCallback(CallerIdentity callerIdentity) throws RemoteException;
    void setOnOrderUpdatedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnOrderUpdatedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void setOnOrderDeletedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnOrderDeletedCallback(CallerIdentity callerIdentity) throws RemoteException;
    /**
     * Queries that name no order take only the identity and the callback. The others add a request
     * parcelable between the two.
     */
    void getOrderList(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void getOrder(CallerIdentity callerIdentity, OrderRequest request, OnResultAidl cb) throws RemoteException;
    void deleteOrder(CallerIdentity callerIdentity, DeleteOrderRequest request, OnResultAidl cb) throws RemoteException;
    void getActiveOrder(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void getNextOrder(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setTechnicalOrderState(CallerIdentity callerIdentity, SetTechnicalOrderStateRequest request, OnResultAidl cb) throws RemoteException;
    void setFunctionalOrderState(CallerIdentity callerIdentity, SetFunctionalOrderStateRequest request, OnResultAidl cb) throws RemoteException;
    void getOrderStatusMessageList(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void sendOrderStatusMessage(CallerIdentity callerIdentity, SendOrderStatusMessageRequest request, OnResultAidl cb) throws RemoteException;
    void setOrderNotified(CallerIdentity callerIdentity, SetOrderNotifiedRequest request, OnResultAidl cb) throws RemoteException;
    void getOrderRouteInfo(CallerIdentity callerIdentity, OrderRouteInfoRequest request, OnResultAidl cb) throws RemoteException;
    void getNumberOfNewOrders(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setOnOrderStatusListReconfiguredCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnOrderStatusListReconfiguredCallback(CallerIdentity callerIdentity) throws RemoteException;
    void setOrderRead(CallerIdentity callerIdentity, SetOrderReadRequest request, OnResultAidl cb) throws RemoteException;
    void getOrderSortingCriterion(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void setOrderSortingCriterion(CallerIdentity callerIdentity, SetOrderSortingCriterionRequest request, OnResultAidl cb) throws RemoteException;
    void setOnOrderSortingCriterionChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;
    void removeOnOrderSortingCriterionChangedCallback(CallerIdentity callerIdentity) throws RemoteException;
    void getOrderSortingConfig(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException;

    /**
     * Binder of the service side, and asInterface for the client side.
     */
    abstract class Stub extends Binder implements OrderServiceAidl {
        /**
         * Interface token. Stub registers under it, enforceInterface checks it on every call, and
         * Proxy passes it to BinderTool.transact with each call, so client and service builds need
         * the identical string.
         */
        private static final String DESCRIPTOR = "com.obsatro.telematics.proconnectsdk.commons.order.service.OrderServiceAidl";
        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, which Android defines as 1:
         * setOnNewOrderCallback is 1 and getOrderSortingConfig is 1 + 25 = 26. Client and service
         * must agree on every number. A new method goes at the end with the next number; inserting
         * or reordering would send calls to the wrong method on a peer built with the old table.
         */
        static final int TRANSACTION_setOnNewOrderCallback = FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeOnNewOrderCallback = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setOnOrderUpdatedCallback = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_removeOnOrderUpdatedCallback = FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setOnOrderDeletedCallback = FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_removeOnOrderDeletedCallback = FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getOrderList = FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_getOrder = FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_deleteOrder = FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_getActiveOrder = FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_getNextOrder = FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_setTechnicalOrderState = FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_setFunctionalOrderState = FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_getOrderStatusMessageList = FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_sendOrderStatusMessage = FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_setOrderNotified = FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_getOrderRouteInfo = FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_getNumberOfNewOrders = FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_setOnOrderStatusListReconfiguredCallback = FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_removeOnOrderStatusListReconfiguredCallback = FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_setOrderRead = FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_getOrderSortingCriterion = FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_setOrderSortingCriterion = FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_setOnOrderSortingCriterionChangedCallback = FIRST_CALL_TRANSACTION + 23;
        static final int TRANSACTION_removeOnOrderSortingCriterionChangedCallback = FIRST_CALL_TRANSACTION + 24;
        /**
         * The last code. onTransact uses it as the upper bound of its range check, so any code
         * added after it must also replace it there.
         */
        static final int TRANSACTION_getOrderSortingConfig = FIRST_CALL_TRANSACTION + 25;

        /**
         * attachInterface records this object under DESCRIPTOR. That is what lets
         * queryLocalInterface in asInterface find the object and return it directly within the
         * same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, a proxy for one of another process, null for
         * null.
         */
        public static OrderServiceAidl asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface returns the object attached under DESCRIPTOR when the binder
            // lives in this process, and null for a remote binder. A null fails the instanceof
            // test and gets wrapped in a Proxy.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            return iin instanceof OrderServiceAidl ? (OrderServiceAidl) iin : new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The service object is its own binder. Proxy.asBinder returns the remote handle
            // instead, so either one can be handed on wherever an IBinder is wanted.
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes outside 1 to 26 do not belong to this interface and go to Binder.onTransact,
            // which handles platform codes such as the interface query. For example, code 27 is
            // passed on there and its return value is given back unchanged.
            if (code < TRANSACTION_setOnNewOrderCallback || code > TRANSACTION_getOrderSortingConfig) {
                return super.onTransact(code, data, reply, flags);
            }
            // enforceInterface reads the token the caller wrote and throws SecurityException if it
            // is not DESCRIPTOR. A parcel meant for another interface is therefore rejected before
            // any argument is read.
            data.enforceInterface(DESCRIPTOR);
            // Every code in range starts with a CallerIdentity, so it is read once, before the
            // switch. readTypedObject reads a presence marker first and yields null when the
            // sender wrote null, so implementations may receive a null identity.
            final CallerIdentity callerIdentity = data.readTypedObject(CallerIdentity.CREATOR);
            // No default is needed: the range check above lets through only the values 1 to 26,
            // and each has a case.
            switch (code) {
                // BinderTool.readCallback reads the OnResultAidl, which Proxy passes as the last
                // argument, after the identity.
                case TRANSACTION_setOnNewOrderCallback:
                    setOnNewOrderCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                // Removal reads nothing after the identity; no callback is carried for these
                // codes.
                case TRANSACTION_removeOnNewOrderCallback:
                    removeOnNewOrderCallback(callerIdentity);
                    break;
                case TRANSACTION_setOnOrderUpdatedCallback:
                    setOnOrderUpdatedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnOrderUpdatedCallback:
                    removeOnOrderUpdatedCallback(callerIdentity);
                    break;
                case TRANSACTION_setOnOrderDeletedCallback:
                    setOnOrderDeletedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnOrderDeletedCallback:
                    removeOnOrderDeletedCallback(callerIdentity);
                    break;
                case TRANSACTION_getOrderList:
                    getOrderList(callerIdentity, BinderTool.readCallback(data));
                    break;
                // Calls that carry a request read in a fixed order: identity, request, callback.
                // Reading the callback before the request would misinterpret the bytes. The
                // request follows the same null rule as the identity.
                case TRANSACTION_getOrder:
                    getOrder(callerIdentity, data.readTypedObject(OrderRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_deleteOrder:
                    deleteOrder(callerIdentity, data.readTypedObject(DeleteOrderRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_getActiveOrder:
                    getActiveOrder(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_getNextOrder:
                    getNextOrder(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setTechnicalOrderState:
                    // The SetTechnicalOrderStateRequest CREATOR reads orderId and then the state.
                    // Its reads must stop exactly where writeToParcel's writes stopped, or
                    // readCallback starts at the wrong place.
                    setTechnicalOrderState(callerIdentity, data.readTypedObject(SetTechnicalOrderStateRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setFunctionalOrderState:
                    setFunctionalOrderState(callerIdentity, data.readTypedObject(SetFunctionalOrderStateRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_getOrderStatusMessageList:
                    getOrderStatusMessageList(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_sendOrderStatusMessage:
                    sendOrderStatusMessage(callerIdentity, data.readTypedObject(SendOrderStatusMessageRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOrderNotified:
                    setOrderNotified(callerIdentity, data.readTypedObject(SetOrderNotifiedRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_getOrderRouteInfo:
                    getOrderRouteInfo(callerIdentity, data.readTypedObject(OrderRouteInfoRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_getNumberOfNewOrders:
                    getNumberOfNewOrders(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnOrderStatusListReconfiguredCallback:
                    setOnOrderStatusListReconfiguredCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnOrderStatusListReconfiguredCallback:
                    removeOnOrderStatusListReconfiguredCallback(callerIdentity);
                    break;
                case TRANSACTION_setOrderRead:
                    setOrderRead(callerIdentity, data.readTypedObject(SetOrderReadRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_getOrderSortingCriterion:
                    getOrderSortingCriterion(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOrderSortingCriterion:
                    setOrderSortingCriterion(callerIdentity, data.readTypedObject(SetOrderSortingCriterionRequest.CREATOR), BinderTool.readCallback(data));
                    break;
                case TRANSACTION_setOnOrderSortingCriterionChangedCallback:
                    setOnOrderSortingCriterionChangedCallback(callerIdentity, BinderTool.readCallback(data));
                    break;
                case TRANSACTION_removeOnOrderSortingCriterionChangedCallback:
                    removeOnOrderSortingCriterionChangedCallback(callerIdentity);
                    break;
                case TRANSACTION_getOrderSortingConfig:
                    getOrderSortingConfig(callerIdentity, BinderTool.readCallback(data));
                    break;
            }
            // Reached only after the chosen method returns. The reply holds just the no-exception
            // marker, because answers go through cb.
            reply.writeNoException();
            // Returning true tells Binder that this code was handled here.
            return true;
        }

        /**
         * Client-side object for a service in another process. It holds only the remote binder and
         * forwards each call with its transaction code.
         */
        private static class Proxy implements OrderServiceAidl {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the binder given to the constructor. Passing it to asInterface again
                // therefore yields a new Proxy for the same remote.
                return remote;
            }

            @Override
            public void setOnNewOrderCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                // Argument order must match the reads in onTransact: identity first, callback
                // last.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnNewOrderCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnNewOrderCallback(CallerIdentity callerIdentity) throws RemoteException {
                // Removal passes no callback, matching onTransact, which reads nothing after the
                // identity for these codes.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnNewOrderCallback, callerIdentity);
            }

            @Override
            public void setOnOrderUpdatedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnOrderUpdatedCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnOrderUpdatedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnOrderUpdatedCallback, callerIdentity);
            }

            @Override
            public void setOnOrderDeletedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnOrderDeletedCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnOrderDeletedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnOrderDeletedCallback, callerIdentity);
            }

            @Override
            public void getOrderList(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                // The order list is not returned here; it is delivered later to cb.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getOrderList, callerIdentity, cb);
            }

            @Override
            public void getOrder(CallerIdentity callerIdentity, OrderRequest request, OnResultAidl cb) throws RemoteException {
                // Request calls put the request between identity and callback, the order in which
                // onTransact reads them.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getOrder, callerIdentity, request, cb);
            }

            @Override
            public void deleteOrder(CallerIdentity callerIdentity, DeleteOrderRequest request, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_deleteOrder, callerIdentity, request, cb);
            }

            @Override
            public void getActiveOrder(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getActiveOrder, callerIdentity, cb);
            }

            @Override
            public void getNextOrder(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getNextOrder, callerIdentity, cb);
            }

            @Override
            public void setTechnicalOrderState(CallerIdentity callerIdentity, SetTechnicalOrderStateRequest request, OnResultAidl cb) throws RemoteException {
                // Whatever BinderTool.transact writes for this request must be what
                // readTypedObject with SetTechnicalOrderStateRequest.CREATOR expects on the
                // service side.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setTechnicalOrderState, callerIdentity, request, cb);
            }

            @Override
            public void setFunctionalOrderState(CallerIdentity callerIdentity, SetFunctionalOrderStateRequest request, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setFunctionalOrderState, callerIdentity, request, cb);
            }

            @Override
            public void getOrderStatusMessageList(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getOrderStatusMessageList, callerIdentity, cb);
            }

            @Override
            public void sendOrderStatusMessage(CallerIdentity callerIdentity, SendOrderStatusMessageRequest request, OnResultAidl cb) throws RemoteException {
                // Unlike OrderClient.sendOrderStatusMessage, nothing is returned; the send status
                // reaches the caller only through cb.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_sendOrderStatusMessage, callerIdentity, request, cb);
            }

            @Override
            public void setOrderNotified(CallerIdentity callerIdentity, SetOrderNotifiedRequest request, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOrderNotified, callerIdentity, request, cb);
            }

            @Override
            public void getOrderRouteInfo(CallerIdentity callerIdentity, OrderRouteInfoRequest request, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getOrderRouteInfo, callerIdentity, request, cb);
            }

            @Override
            public void getNumberOfNewOrders(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                // Returns void like every method here; the count arrives through cb, not as a
                // return value.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getNumberOfNewOrders, callerIdentity, cb);
            }

            @Override
            public void setOnOrderStatusListReconfiguredCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnOrderStatusListReconfiguredCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnOrderStatusListReconfiguredCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnOrderStatusListReconfiguredCallback, callerIdentity);
            }

            @Override
            public void setOrderRead(CallerIdentity callerIdentity, SetOrderReadRequest request, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOrderRead, callerIdentity, request, cb);
            }

            @Override
            public void getOrderSortingCriterion(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getOrderSortingCriterion, callerIdentity, cb);
            }

            @Override
            public void setOrderSortingCriterion(CallerIdentity callerIdentity, SetOrderSortingCriterionRequest request, OnResultAidl cb) throws RemoteException {
                // A request call like the others. The resulting status comes back through cb, and
                // later changes reach any callback registered with
                // setOnOrderSortingCriterionChangedCallback.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOrderSortingCriterion, callerIdentity, request, cb);
            }

            @Override
            public void setOnOrderSortingCriterionChangedCallback(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_setOnOrderSortingCriterionChangedCallback, callerIdentity, cb);
            }

            @Override
            public void removeOnOrderSortingCriterionChangedCallback(CallerIdentity callerIdentity) throws RemoteException {
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_removeOnOrderSortingCriterionChangedCallback, callerIdentity);
            }

            @Override
            public void getOrderSortingConfig(CallerIdentity callerIdentity, OnResultAidl cb) throws RemoteException {
                // Last method of the table. A new method needs a Proxy override here, a case and a
                // new range bound in onTransact, and a code after
                // TRANSACTION_getOrderSortingConfig.
                BinderTool.transact(remote, DESCRIPTOR, TRANSACTION_getOrderSortingConfig, callerIdentity, cb);
            }
        }
    }
}
