/*
 * Declares the app-side API of the order sub-service. Queries and state changes here return their
 * result directly, while OrderServiceAidl hands each result to an OnResultAidl instead. Event
 * callbacks come in set/remove pairs for new, updated and deleted orders, for status-list
 * reconfiguration and for sorting-criterion changes. Requests use the same parcelable types that
 * the service side reads from the binder.
 */
package com.obsatro.telematics.proconnectsdk.commons.order.service;

import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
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

import java.util.List;

/**
 * Client of the order sub-service: the orders sent to the vehicle, their states and order status
 * messages.
 */
public interface OrderClient extends InitializableClient {
    /**
     * Each setOn...Callback has a removeOn... counterpart that takes no argument, so a caller
     * detaches by event kind, not by the callback object it passed in.
     */
    void setOnNewOrderCallback(Callback<Order> callback);

    void removeOnNewOrderCallback();

    void setOnOrderUpdatedCallback(Callback<OrderUpdated> callback);

    void removeOnOrderUpdatedCallback();

    void setOnOrderDeletedCallback(Callback<OrderDeleted> callback);

    void removeOnOrderDeletedCallback();

    /**
     * Plain queries take no argument. getOrder, deleteOrder and getOrderRouteInfo instead take a
     * request parcelable, the same type OrderServiceAidl passes between identity and callback.
     */
    List<Order> getOrderList();

    Order getOrder(OrderRequest orderRequest);

    OrderDeleted deleteOrder(DeleteOrderRequest deleteOrderRequest);

    Order getActiveOrder();

    Order getNextOrder();

    /**
     * Both state setters answer with an Order rather than a status object, unlike
     * sendOrderStatusMessage, which answers with an OrderStatusMessageSendStatus.
     */
    Order setTechnicalOrderState(SetTechnicalOrderStateRequest setTechnicalOrderStateRequest);

    Order setFunctionalOrderState(SetFunctionalOrderStateRequest setFunctionalOrderStateRequest);

    List<OrderStatusMessage> getOrderStatusMessageList();

    OrderStatusMessageSendStatus sendOrderStatusMessage(SendOrderStatusMessageRequest sendOrderStatusMessageRequest);

    Order setOrderNotified(SetOrderNotifiedRequest setOrderNotifiedRequest);

    OrderRouteInfo getOrderRouteInfo(OrderRouteInfoRequest orderRouteInfoRequest);

    /**
     * Returns a boxed Long, so a caller that unboxes it into a long must allow for null.
     */
    Long getNumberOfNewOrders();

    /**
     * The callback receives a whole List of OrderStatusMessage, the same element type that
     * getOrderStatusMessageList returns.
     */
    void setOnOrderStatusListReconfiguredCallback(Callback<List<OrderStatusMessage>> orderStatusMessageListCallback);

    void removeOnOrderStatusListReconfiguredCallback();

    Order setOrderRead(SetOrderReadRequest setOrderReadRequest);

    /**
     * The getter, the setter and the sorting-criterion-changed callback all deal in the same
     * OrderSortingCriterionStatus type.
     */
    OrderSortingCriterionStatus getOrderSortingCriterion();

    OrderSortingCriterionStatus setOrderSortingCriterion(SetOrderSortingCriterionRequest setCriterionRequest);

    void setOnOrderSortingCriterionChangedCallback(Callback<OrderSortingCriterionStatus> orderSortingCriterionCallback);

    void removeOnOrderSortingCriterionChangedCallback();

    OrderSortingConfig getOrderSortingConfig();
}
