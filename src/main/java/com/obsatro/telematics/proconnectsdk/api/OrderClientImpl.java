/*
 * Client side of an order service reached over Android binder. Each OrderClient method forwards to
 * exactly one call on service by wrapping it in an anonymous ClientCall or ClientCallWithoutResult
 * and passing that to the inherited execute. execute supplies doIt with a CallerIdentity and, for
 * ClientCall, an OnResultStubImpl that is handed to the service. Query and update methods return
 * whatever execute returns. Methods that take a Callback pass it, together with the call, to a
 * two-argument execute; each has a remove counterpart that sends only the caller identity.
 */
package com.obsatro.telematics.proconnectsdk.api;

import android.os.IBinder;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRouteInfo;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRouteInfoRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderSortingConfig;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderSortingCriterionStatus;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderStatusMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderSortingCriterionRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;

import java.util.List;

/**
 * Package-private, so code outside this package can reach it only through the OrderClient
 * interface. The type argument matches what createFrom builds from the binder.
 */
class OrderClientImpl extends AbstractClientImpl<OrderServiceAidl> implements OrderClient {

    /**
     * The identity goes only to the base class. Each doIt below works with the CallerIdentity that
     * execute passes in, not with a field kept here.
     */
    OrderClientImpl(CallerIdentity callerIdentity) {
        super(callerIdentity);
    }

    /**
     * Called with the raw binder of the connected service to obtain the typed interface the calls
     * below use.
     */
    @Override
    OrderServiceAidl createFrom(IBinder iBinder) {
        // Stub.asInterface returns the local implementation when the service lives in the same
        // process. Otherwise it returns a proxy that marshals each call across the binder.
        return OrderServiceAidl.Stub.asInterface(iBinder);
    }

    @Override
    public void setOnNewOrderCallback(Callback<Order> callback) {
        // The user Callback and the ClientCall go to the two-argument execute together. The
        // OnResultStubImpl given to doIt is handed to the service as the listener for new orders,
        // and this method returns nothing.
        execute(callback, new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> cb) throws RemoteException {
                service.setOnNewOrderCallback(callerIdentity, cb);
            }
        });
    }

    @Override
    public void removeOnNewOrderCallback() {
        // ClientCallWithoutResult's doIt receives no result stub, so the registration to drop is
        // identified by the caller identity alone. The same holds for every remove method in this
        // class.
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnNewOrderCallback(callerIdentity);
            }
        });
    }

    @Override
    public void setOnOrderUpdatedCallback(Callback<OrderUpdated> callback) {
        execute(callback, new ClientCall<OrderUpdated>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderUpdated> cb) throws RemoteException {
                // This follows the same registration pattern as setOnNewOrderCallback, but the
                // stub is typed OrderUpdated, so the events delivered through it are update
                // records rather than whole orders.
                service.setOnOrderUpdatedCallback(callerIdentity, cb);
            }
        });
    }

    @Override
    public void removeOnOrderUpdatedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnOrderUpdatedCallback(callerIdentity);
            }
        });
    }

    @Override
    public void setOnOrderDeletedCallback(Callback<OrderDeleted> callback) {
        execute(callback, new ClientCall<OrderDeleted>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderDeleted> cb) throws RemoteException {
                // The listener receives OrderDeleted, the same type that deleteOrder returns for a
                // deletion this client requests itself.
                service.setOnOrderDeletedCallback(callerIdentity, cb);
            }
        });
    }

    @Override
    public void removeOnOrderDeletedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                service.removeOnOrderDeletedCallback(callerIdentity);
            }
        });
    }

    @Override
    public List<Order> getOrderList() {
        // This is the synchronous form. The one-argument execute returns a value typed by the
        // ClientCall's type argument, here List<Order>, and that value is returned directly.
        return execute(new ClientCall<List<Order>>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<Order>> cb) throws RemoteException {
                service.getOrderList(callerIdentity, cb);
            }
        });
    }

    @Override
    public Order getOrder(final OrderRequest orderRequest) {
        // orderRequest is captured by the anonymous ClientCall, which Java permits only for final
        // or effectively final locals. It is sent to the service as given, with no
        // AssertTool.notNull wrapper.
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> cb) throws RemoteException {
                service.getOrder(callerIdentity, orderRequest, cb);
            }
        });
    }

    @Override
    public OrderDeleted deleteOrder(final DeleteOrderRequest deleteOrderRequest) {
        return execute(new ClientCall<OrderDeleted>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderDeleted> cb) throws RemoteException {
                // The request is passed through unchanged, and the reply is an OrderDeleted rather
                // than the removed Order.
                service.deleteOrder(callerIdentity, deleteOrderRequest, cb);
            }
        });
    }

    @Override
    public Order getActiveOrder() {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> cb) throws RemoteException {
                // Only the identity and the stub are sent, so which order counts as active is
                // decided entirely on the service side.
                service.getActiveOrder(callerIdentity, cb);
            }
        });
    }

    @Override
    public Order getNextOrder() {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> cb) throws RemoteException {
                // Like getActiveOrder, no request object is sent; the service alone selects the
                // order returned.
                service.getNextOrder(callerIdentity, cb);
            }
        });
    }

    @Override
    public Order setTechnicalOrderState(final SetTechnicalOrderStateRequest setTechnicalOrderStateRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> cb) throws RemoteException {
                // The reply is an Order, as with setFunctionalOrderState, setOrderNotified and
                // setOrderRead, so a caller receives the order as the service holds it after the
                // change.
                service.setTechnicalOrderState(callerIdentity, setTechnicalOrderStateRequest, cb);
            }
        });
    }

    @Override
    public Order setFunctionalOrderState(final SetFunctionalOrderStateRequest setFunctionalOrderStateRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> cb) throws RemoteException {
                service.setFunctionalOrderState(callerIdentity, setFunctionalOrderStateRequest, cb);
            }
        });
    }

    @Override
    public List<OrderStatusMessage> getOrderStatusMessageList() {
        return execute(new ClientCall<List<OrderStatusMessage>>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<OrderStatusMessage>> cb) throws RemoteException {
                // No request is sent. The same List<OrderStatusMessage> type reaches
                // setOnOrderStatusListReconfiguredCallback listeners.
                service.getOrderStatusMessageList(callerIdentity, cb);
            }
        });
    }

    @Override
    public OrderStatusMessageSendStatus sendOrderStatusMessage(final SendOrderStatusMessageRequest sendOrderStatusMessageRequest) {
        return execute(new ClientCall<OrderStatusMessageSendStatus>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderStatusMessageSendStatus> cb) throws RemoteException {
                // AssertTool.notNull runs inside doIt, so it is applied only when execute invokes
                // doIt, not when sendOrderStatusMessage is entered.
                service.sendOrderStatusMessage(
                        callerIdentity,
                        AssertTool.notNull(sendOrderStatusMessageRequest),
                        cb);
            }
        });
    }

    @Override
    public Order setOrderNotified(final SetOrderNotifiedRequest setOrderNotifiedRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> cb) throws RemoteException {
                // The same ordering applies here: the request passes through AssertTool.notNull
                // only when execute runs doIt.
                service.setOrderNotified(callerIdentity, AssertTool.notNull(setOrderNotifiedRequest), cb);
            }
        });
    }

    @Override
    public OrderRouteInfo getOrderRouteInfo(final OrderRouteInfoRequest orderRouteInfoRequest) {
        return execute(new ClientCall<OrderRouteInfo>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderRouteInfo> cb) throws RemoteException {
                // The request passes through AssertTool.notNull, while getOrder and deleteOrder
                // send theirs unwrapped.
                service.getOrderRouteInfo(callerIdentity, AssertTool.notNull(orderRouteInfoRequest), cb);
            }
        });
    }

    @Override
    public Long getNumberOfNewOrders() {
        // The ClientCall is typed with boxed Long. A caller that unboxes the result into a long
        // gets a NullPointerException if execute returns null.
        return execute(new ClientCall<Long>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Long> cb) throws RemoteException {
                service.getNumberOfNewOrders(callerIdentity, cb);
            }
        });
    }

    @Override
    public void setOnOrderStatusListReconfiguredCallback(Callback<List<OrderStatusMessage>> orderStatusMessageListCallback) {
        // Unlike the other listeners, this callback receives a whole List<OrderStatusMessage>
        // instead of a single item.
        execute(orderStatusMessageListCallback, new ClientCall<List<OrderStatusMessage>>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<List<OrderStatusMessage>> cb) throws RemoteException {
                service.setOnOrderStatusListReconfiguredCallback(callerIdentity, cb);
            }
        });
    }

    @Override
    public void removeOnOrderStatusListReconfiguredCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                // This drops the listener registered by setOnOrderStatusListReconfiguredCallback
                // for this caller identity.
                service.removeOnOrderStatusListReconfiguredCallback(callerIdentity);
            }
        });
    }

    @Override
    public Order setOrderRead(final SetOrderReadRequest setOrderReadRequest) {
        return execute(new ClientCall<Order>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<Order> cb) throws RemoteException {
                // AssertTool.notNull is applied inside doIt, so it runs only when execute invokes
                // the call.
                service.setOrderRead(callerIdentity, AssertTool.notNull(setOrderReadRequest), cb);
            }
        });
    }

    @Override
    public OrderSortingCriterionStatus getOrderSortingCriterion() {
        return execute(new ClientCall<OrderSortingCriterionStatus>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderSortingCriterionStatus> cb) throws RemoteException {
                // This returns the same OrderSortingCriterionStatus type that
                // setOrderSortingCriterion and the change listener deliver.
                service.getOrderSortingCriterion(callerIdentity, cb);
            }
        });
    }

    @Override
    public OrderSortingCriterionStatus setOrderSortingCriterion(final SetOrderSortingCriterionRequest setCriterionRequest) {
        return execute(new ClientCall<OrderSortingCriterionStatus>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderSortingCriterionStatus> cb) throws RemoteException {
                // The request is named setCriterionRequest here and passes through
                // AssertTool.notNull inside doIt before it is sent.
                service.setOrderSortingCriterion(callerIdentity, AssertTool.notNull(setCriterionRequest), cb);
            }
        });
    }

    @Override
    public void setOnOrderSortingCriterionChangedCallback(final Callback<OrderSortingCriterionStatus> orderSortingCriterionCallback) {
        execute(orderSortingCriterionCallback, new ClientCall<OrderSortingCriterionStatus>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderSortingCriterionStatus> cb) throws RemoteException {
                // The registration pattern matches setOnNewOrderCallback, with the stub typed
                // OrderSortingCriterionStatus so it carries the same value that
                // getOrderSortingCriterion returns.
                service.setOnOrderSortingCriterionChangedCallback(callerIdentity, cb);
            }
        });
    }

    @Override
    public void removeOnOrderSortingCriterionChangedCallback() {
        execute(new ClientCallWithoutResult() {
            @Override
            public void doIt(CallerIdentity callerIdentity) throws RemoteException {
                // Only the caller identity is sent; no stub or callback is needed to identify the
                // listener.
                service.removeOnOrderSortingCriterionChangedCallback(callerIdentity);
            }
        });
    }

    @Override
    public OrderSortingConfig getOrderSortingConfig() {
        return execute(new ClientCall<OrderSortingConfig>() {
            @Override
            protected void doIt(CallerIdentity callerIdentity, OnResultStubImpl<OrderSortingConfig> cb) throws RemoteException {
                // Like getOrderList, this sends no request, only the caller identity and the
                // result stub.
                service.getOrderSortingConfig(callerIdentity, cb);
            }
        });
    }
}
