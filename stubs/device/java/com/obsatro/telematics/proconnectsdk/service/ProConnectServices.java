/*
 * Installs a fake services package and maps each sub-service's bind intent to a binder that works
 * on one in-memory terminal state, loaded from terminal.json. Calls on that binder change or read
 * the state and answer through the app's OnResultAidl callback. Changes that tests make through
 * the public methods reach the callbacks that the app registered. Calls and callbacks pass through
 * Parcels, and all of them are serialised on this object's monitor.
 */
package com.obsatro.telematics.proconnectsdk.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.OnResultAidl;
import com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;
import com.obsatro.telematics.proconnectsdk.commons.driver.service.DriverServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderRouteInfoRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderStatusMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetOrderSortingCriterionRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.GeoPosition;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.Result;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageNotifiedRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageDeleted;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessageSendStatus;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service.VehicleDetailsServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusServiceAidl;
import com.obsatro.telematics.proconnectsdk.commons.version.parcelable.VersionInfo;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionServiceAidl;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the PRO.connect services of the PRO terminal, on the device the package
 * com.obsatro.telematics.proconnectsdk.service that the SDK binds once per sub-service.
 * <p>
 * It keeps the terminal's state in memory: orders with their technical and functional states,
 * order status messages, incoming text messages with their read flags, text status messages,
 * vehicle details and the driver. The first state comes from terminal.json beside this class. Every
 * call the app makes answers from that state on the calling thread (the calls it never makes fail
 * as UNEXPECTED); what the app sends is recorded, and the callbacks the app registers fire when the
 * state changes. The binders behave as those of another process: calls and answers pass through
 * Parcels.
 * <p>
 * A test or a run puts it in place with {@link #install(Application)}, changes the state with
 * addOrder, receiveTextMessage, setSpeed, setOdometer and setDriver, and reads back with getOrder,
 * getTextMessages, getSentOrderStatusMessages, getSentTextMessages and
 * getSentTextStatusMessages.
 */
public final class ProConnectServices {
    private static final String PACKAGE = "com.obsatro.telematics.proconnectsdk.service";

    private final Map<Long, Order> orders = new LinkedHashMap<>();
    private final List<OrderStatusMessage> orderStatusMessages = new ArrayList<>();
    private final Map<Long, IncomingText> textMessages = new LinkedHashMap<>();
    private final List<TextStatusMessage> textStatusMessages = new ArrayList<>();
    private final VehicleDetails vehicleDetails = new VehicleDetails(Version.CURRENT);
    private Driver driver;
    /** Last id given to an order or a text message. */
    private long lastId;
    private final List<SendOrderStatusMessageRequest> sentOrderStatusMessages = new ArrayList<>();
    private final List<String> sentTextMessages = new ArrayList<>();
    private final List<SendTextStatusMessageRequest> sentTextStatusMessages = new ArrayList<>();
    /** Registered callbacks by event; one per caller identity, as removal names only the identity. */
    private final Map<String, Map<CallerIdentity, OnResultAidl>> callbacks = new HashMap<>();

    /** An incoming text message; the text keeps its "(author)" ending, as TextMessage parses it. */
    private static final class IncomingText {
        long id;
        String text;
        boolean read;
        long received;
        long modified;

        TextMessage toTextMessage() {
            return new TextMessage(Version.CURRENT, true, text, read, false, received, modified, id);
        }
    }

    /**
     * Installs the services package, maps the bind intent of each sub-service served here to its
     * binder, and loads terminal.json. The SDK also starts the terminal's daemon service, which
     * lives in the NavApp package that NavApp.install puts in place.
     */
    public static ProConnectServices install(final Application application) {
        final ProConnectServices services = new ProConnectServices();
        services.load();
        installPackage(application, PACKAGE);
        final ComponentName component = new ComponentName(PACKAGE, ProConnectServices.class.getName());
        final Map<ProConnectSdkSubService, Binder> binders = new LinkedHashMap<>();
        binders.put(ProConnectSdkSubService.VERSION, services.versionService);
        binders.put(ProConnectSdkSubService.ORDER, services.orderService);
        binders.put(ProConnectSdkSubService.TEXT_MESSAGE, services.textMessageService);
        binders.put(ProConnectSdkSubService.VEHICLE_DETAILS, services.vehicleDetailsService);
        binders.put(ProConnectSdkSubService.VEHICLE_STATUS, services.vehicleStatusService);
        binders.put(ProConnectSdkSubService.DRIVER, services.driverService);
        for (final Map.Entry<ProConnectSdkSubService, Binder> e : binders.entrySet()) {
            final Intent intent = new Intent(e.getKey().intentAction).setPackage(PACKAGE);
            shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, component,
                    services.acrossProcesses(e.getValue()));
        }
        return services;
    }

    private static void installPackage(final Application application, final String packageName) {
        final PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
    }

    private void load() {
        try (InputStream in = ProConnectServices.class.getResourceAsStream("terminal.json")) {
            final JSONObject data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            final long now = System.currentTimeMillis();
            final JSONObject vehicle = data.getJSONObject("vehicleDetails");
            vehicleDetails.licensePlateNumber = vehicle.getString("licensePlateNumber");
            vehicleDetails.objectName = vehicle.getString("objectName");
            vehicleDetails.objectNumber = vehicle.getString("objectNumber");
            final JSONObject d = data.getJSONObject("driver");
            driver = new Driver(Version.CURRENT, d.getLong("id"), d.getString("uid"), d.getString("name"), d.getString("number"));
            JSONArray list = data.getJSONArray("textStatusMessages");
            for (int i = 0; i < list.length(); i++) {
                final JSONObject s = list.getJSONObject(i);
                textStatusMessages.add(new TextStatusMessage(Version.CURRENT, s.getLong("id"), s.getString("text")));
            }
            list = data.getJSONArray("orderStatusMessages");
            for (int i = 0; i < list.length(); i++) {
                final JSONObject s = list.getJSONObject(i);
                orderStatusMessages.add(new OrderStatusMessage(Version.CURRENT, s.getLong("id"), s.getString("text")));
            }
            list = data.getJSONArray("textMessages");
            for (int i = 0; i < list.length(); i++) {
                final JSONObject m = list.getJSONObject(i);
                final IncomingText text = new IncomingText();
                text.id = m.getLong("id");
                text.text = m.getString("text");
                text.received = now - m.getLong("receivedMinutesAgo") * 60000;
                text.modified = text.received;
                textMessages.put(text.id, text);
                lastId = Math.max(lastId, text.id);
            }
            list = data.getJSONArray("orders");
            for (int i = 0; i < list.length(); i++) {
                final JSONObject o = list.getJSONObject(i);
                final Order order = new Order(Version.CURRENT);
                order.id = o.getLong("id");
                order.number = o.getString("number");
                order.type = OrderType.valueOf(o.getString("type"));
                order.orderState = new OrderState(TechnicalOrderState.valueOf(o.getString("technicalState")),
                        FunctionalOrderState.UNKNOWN);
                order.description = o.getString("description");
                order.destinationDescription = o.getString("destination");
                order.destinationPosition = new GeoPosition(Version.CURRENT, o.getInt("latitude"), o.getInt("longitude"));
                order.contactName = o.optString("contactName", null);
                order.contactTel = o.optString("contactTel", null);
                final JSONArray allowed = o.optJSONArray("allowedFunctionalStates");
                for (int j = 0; allowed != null && j < allowed.length(); j++) {
                    order.allowedFunctionalOrderStates.add(FunctionalOrderState.valueOf(allowed.getString(j)));
                }
                order.receivedTime = now - o.getLong("receivedMinutesAgo") * 60000;
                order.lastModificationTime = order.receivedTime;
                if (o.has("plannedInMinutes")) {
                    order.plannedArrival = now + o.getLong("plannedInMinutes") * 60000;
                }
                orders.put(order.id, order);
                lastId = Math.max(lastId, order.id);
            }
        } catch (final Exception e) {
            throw new IllegalStateException("terminal.json not loaded", e);
        }
    }

    // ---- changes a test or a run makes, as dispatch or the vehicle would ----

    /**
     * A new order arrives from dispatch. Missing parts are filled in: the next id, received now,
     * state RECEIVED, type UNKNOWN.
     */
    public synchronized Order addOrder(final Order order) {
        if (order.id == 0) {
            order.id = ++lastId;
        }
        if (order.receivedTime == null) {
            order.receivedTime = System.currentTimeMillis();
        }
        if (order.orderState == null) {
            order.orderState = new OrderState(TechnicalOrderState.RECEIVED, FunctionalOrderState.UNKNOWN);
        }
        if (order.type == null) {
            order.type = OrderType.UNKNOWN;
        }
        order.lastModificationTime = order.receivedTime;
        orders.put(order.id, order);
        fire("newOrder", order);
        return order;
    }

    /** A text message arrives from dispatch; a trailing "(name)" is its author. */
    public synchronized TextMessage receiveTextMessage(final String text) {
        final IncomingText incoming = new IncomingText();
        incoming.id = ++lastId;
        incoming.text = text;
        incoming.received = System.currentTimeMillis();
        incoming.modified = incoming.received;
        textMessages.put(incoming.id, incoming);
        final TextMessage textMessage = incoming.toTextMessage();
        fire("newTextMessage", textMessage);
        return textMessage;
    }

    /** A speed reading of the vehicle. */
    public synchronized void setSpeed(final double kmh) {
        final VehicleSpeed speed = new VehicleSpeed(Version.CURRENT);
        speed.vehicleSpeedKmh = kmh;
        fire("vehicleSpeed", speed);
    }

    /** An odometer reading of the vehicle. */
    public synchronized void setOdometer(final long meters) {
        final TotalDistance distance = new TotalDistance(Version.CURRENT);
        distance.distanceM = BigInteger.valueOf(meters);
        fire("totalDistance", distance);
    }

    /** Another driver logs in; null logs the driver out. */
    public synchronized void setDriver(final Driver newDriver) {
        driver = newDriver;
        fire("driverChanged", newDriver);
    }

    // ---- what the app did, read back ----

    /** The order as it is now, null once deleted. */
    public synchronized Order getOrder(final long id) {
        return orders.get(id);
    }

    /** The incoming text messages as they are now, with their read flags. */
    public synchronized List<TextMessage> getTextMessages() {
        final List<TextMessage> list = new ArrayList<>();
        for (final IncomingText text : textMessages.values()) {
            list.add(text.toTextMessage());
        }
        return list;
    }

    public synchronized List<SendOrderStatusMessageRequest> getSentOrderStatusMessages() {
        return new ArrayList<>(sentOrderStatusMessages);
    }

    public synchronized List<String> getSentTextMessages() {
        return new ArrayList<>(sentTextMessages);
    }

    public synchronized List<SendTextStatusMessageRequest> getSentTextStatusMessages() {
        return new ArrayList<>(sentTextStatusMessages);
    }

    // ---- the sub-services ----

    private final VersionServiceAidl.Stub versionService = new VersionServiceAidl.Stub() {
        @Override
        public void getVersion(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            answer(ci, cb, new VersionInfo(Version.CURRENT, Version.CURRENT));
        }
    };

    private final OrderServiceAidl.Stub orderService = new OrderServiceAidl.Stub() {
        @Override
        public void setOnNewOrderCallback(CallerIdentity ci, OnResultAidl cb) {
            register("newOrder", ci, cb);
        }

        @Override
        public void removeOnNewOrderCallback(CallerIdentity ci) {
        }

        @Override
        public void setOnOrderUpdatedCallback(CallerIdentity ci, OnResultAidl cb) {
            register("orderUpdated", ci, cb);
        }

        @Override
        public void removeOnOrderUpdatedCallback(CallerIdentity ci) {
        }

        @Override
        public void setOnOrderDeletedCallback(CallerIdentity ci, OnResultAidl cb) {
            register("orderDeleted", ci, cb);
        }

        @Override
        public void removeOnOrderDeletedCallback(CallerIdentity ci) {
        }

        @Override
        public void getOrderList(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            answer(ci, cb, new ArrayList<>(orders.values()));
        }

        @Override
        public void getOrder(CallerIdentity ci, OrderRequest request, OnResultAidl cb) throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }

        @Override
        public void deleteOrder(CallerIdentity ci, DeleteOrderRequest request, OnResultAidl cb) throws RemoteException {
            if (orders.remove(request.orderId) == null) {
                fail(cb, ErrorCode.ORDER_UNKNOWN);
            } else {
                final OrderDeleted deleted = new OrderDeleted(Version.CURRENT, request.orderId, false);
                answer(ci, cb, deleted);
                fire("orderDeleted", deleted);
            }
        }

        @Override
        public void getActiveOrder(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            answer(ci, cb, activeOrder());
        }

        @Override
        public void getNextOrder(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }

        /** One order is active: activating another suspends the one active before. */
        @Override
        public void setTechnicalOrderState(CallerIdentity ci, SetTechnicalOrderStateRequest request, OnResultAidl cb)
                throws RemoteException {
            final Order order = orders.get(request.orderId);
            if (order == null) {
                fail(cb, ErrorCode.ORDER_UNKNOWN);
                return;
            }
            final Order active = activeOrder();
            if (request.technicalOrderState == TechnicalOrderState.ACTIVE && active != null && active != order) {
                update(active, TechnicalOrderState.SUSPENDED, active.orderState.functionalOrderState);
            }
            update(order, request.technicalOrderState, order.orderState.functionalOrderState);
            answer(ci, cb, order);
        }

        @Override
        public void setFunctionalOrderState(CallerIdentity ci, SetFunctionalOrderStateRequest request, OnResultAidl cb)
                throws RemoteException {
            final Order order = orders.get(request.orderId);
            if (order == null) {
                fail(cb, ErrorCode.ORDER_UNKNOWN);
            } else {
                update(order, order.orderState.technicalOrderState, request.functionalOrderState);
                answer(ci, cb, order);
            }
        }

        @Override
        public void getOrderStatusMessageList(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            answer(ci, cb, new ArrayList<>(orderStatusMessages));
        }

        @Override
        public void sendOrderStatusMessage(CallerIdentity ci, SendOrderStatusMessageRequest request, OnResultAidl cb)
                throws RemoteException {
            boolean known = false;
            for (final OrderStatusMessage status : orderStatusMessages) {
                known |= request.statusId != null && status.id == request.statusId;
            }
            if (!orders.containsKey(request.orderId)) {
                fail(cb, ErrorCode.ORDER_UNKNOWN);
            } else if (!known) {
                fail(cb, ErrorCode.ORDER_STATUS_MESSAGE_UNKNOWN);
            } else {
                sentOrderStatusMessages.add(request);
                answer(ci, cb, new OrderStatusMessageSendStatus(Version.CURRENT, request.orderId, request.statusId));
            }
        }

        @Override
        public void setOrderNotified(CallerIdentity ci, SetOrderNotifiedRequest request, OnResultAidl cb)
                throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }

        @Override
        public void getOrderRouteInfo(CallerIdentity ci, OrderRouteInfoRequest request, OnResultAidl cb)
                throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }

        @Override
        public void getNumberOfNewOrders(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }

        @Override
        public void setOnOrderStatusListReconfiguredCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void removeOnOrderStatusListReconfiguredCallback(CallerIdentity ci) {
        }

        @Override
        public void setOrderRead(CallerIdentity ci, SetOrderReadRequest request, OnResultAidl cb) throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }

        @Override
        public void getOrderSortingCriterion(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }

        @Override
        public void setOrderSortingCriterion(CallerIdentity ci, SetOrderSortingCriterionRequest request, OnResultAidl cb)
                throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }

        @Override
        public void setOnOrderSortingCriterionChangedCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void removeOnOrderSortingCriterionChangedCallback(CallerIdentity ci) {
        }

        @Override
        public void getOrderSortingConfig(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }
    };

    private final TextMessageServiceAidl.Stub textMessageService = new TextMessageServiceAidl.Stub() {
        @Override
        public void setOnNewTextMessageCallback(CallerIdentity ci, OnResultAidl cb) {
            register("newTextMessage", ci, cb);
        }

        @Override
        public void removeOnNewTextMessageCallback(CallerIdentity ci) {
        }

        @Override
        public void setOnTextMessageUpdatedCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void removeOnTextMessageUpdatedCallback(CallerIdentity ci) {
        }

        @Override
        public void setOnTextMessageDeletedCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void removeOnTextMessageDeletedCallback(CallerIdentity ci) {
        }

        @Override
        public void getTextMessageList(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            answer(ci, cb, getTextMessages());
        }

        @Override
        public void sendTextMessage(CallerIdentity ci, SendTextMessageRequest request, OnResultAidl cb)
                throws RemoteException {
            sentTextMessages.add(request.textMessage);
            answer(ci, cb, new TextMessageSendStatus(Version.CURRENT, true));
        }

        @Override
        public void setTextMessageNotified(CallerIdentity ci, SetTextMessageNotifiedRequest request, OnResultAidl cb)
                throws RemoteException {
            fail(cb, ErrorCode.UNEXPECTED);
        }

        @Override
        public void deleteTextMessage(CallerIdentity ci, DeleteTextMessageRequest request, OnResultAidl cb)
                throws RemoteException {
            if (textMessages.remove(request.textMessageId) == null) {
                fail(cb, ErrorCode.TEXT_MESSAGE_UNKNOWN);
            } else {
                answer(ci, cb, new TextMessageDeleted(Version.CURRENT, request.textMessageId));
            }
        }

        @Override
        public void getNumberOfUnreadMessages(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            long count = 0;
            for (final IncomingText text : textMessages.values()) {
                count += text.read ? 0 : 1;
            }
            answer(ci, cb, count);
        }

        @Override
        public void setTextMessageRead(CallerIdentity ci, SetTextMessageReadRequest request, OnResultAidl cb)
                throws RemoteException {
            final IncomingText text = textMessages.get(request.textMessageId);
            if (text == null) {
                fail(cb, ErrorCode.TEXT_MESSAGE_UNKNOWN);
            } else {
                text.read = true;
                text.modified = System.currentTimeMillis();
                answer(ci, cb, text.toTextMessage());
            }
        }

        @Override
        public void setOnTextStatusMessageListReconfiguredCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void removeOnTextStatusMessageListReconfiguredCallback(CallerIdentity ci) {
        }

        @Override
        public void getTextStatusMessageList(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            answer(ci, cb, new ArrayList<>(textStatusMessages));
        }

        @Override
        public void sendTextStatusMessage(CallerIdentity ci, SendTextStatusMessageRequest request, OnResultAidl cb)
                throws RemoteException {
            boolean known = false;
            for (final TextStatusMessage status : textStatusMessages) {
                known |= status.id == request.statusId;
            }
            if (!known) {
                fail(cb, ErrorCode.TEXT_STATUS_MESSAGE_UNKNOWN);
            } else {
                sentTextStatusMessages.add(request);
                answer(ci, cb, new TextStatusMessageSendStatus(Version.CURRENT, request.statusId));
            }
        }
    };

    private final VehicleDetailsServiceAidl.Stub vehicleDetailsService = new VehicleDetailsServiceAidl.Stub() {
        @Override
        public void getVehicleDetails(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            answer(ci, cb, vehicleDetails);
        }

        @Override
        public void setOnVehicleDetailsChangedCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void removeOnVehicleDetailsChangedCallback(CallerIdentity ci) {
        }
    };

    /**
     * Speed and odometer readings reach the registered callbacks. This terminal gives no API access
     * to the other values: their queries fail as a terminal without that access answers, and their
     * callbacks never fire.
     */
    private final VehicleStatusServiceAidl.Stub vehicleStatusService = new VehicleStatusServiceAidl.Stub() {
        @Override
        public void getVin(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            fail(cb, ErrorCode.VIN_API_ACCESS_NOT_ENABLED);
        }

        @Override
        public void getIgnitionStatus(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            fail(cb, ErrorCode.IGNITION_STATUS_API_ACCESS_NOT_ENABLED);
        }

        @Override
        public void getTimeSinceEngineStart(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            fail(cb, ErrorCode.TIME_SINCE_ENGINE_START_API_ACCESS_NOT_ENABLED);
        }

        @Override
        public void setOnDistanceSinceIgnitionChangedCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void setOnEngineHoursSinceIgnitionChangedCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void setOnIgnitionChangedCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void setOnTotalDistanceChangedCallback(CallerIdentity ci, OnResultAidl cb) {
            register("totalDistance", ci, cb);
        }

        @Override
        public void setOnTotalEngineHoursChangedCallback(CallerIdentity ci, OnResultAidl cb) {
        }

        @Override
        public void setOnVehicleSpeedChangedCallback(CallerIdentity ci, OnResultAidl cb) {
            register("vehicleSpeed", ci, cb);
        }

        @Override
        public void removeOnDistanceSinceIgnitionChangedCallback(CallerIdentity ci) {
        }

        @Override
        public void removeOnEngineHoursSinceIgnitionChangedCallback(CallerIdentity ci) {
        }

        @Override
        public void removeOnIgnitionChangedCallback(CallerIdentity ci) {
        }

        @Override
        public void removeOnTotalDistanceChangedCallback(CallerIdentity ci) {
        }

        @Override
        public void removeOnTotalEngineHoursChangedCallback(CallerIdentity ci) {
        }

        @Override
        public void removeOnVehicleSpeedChangedCallback(CallerIdentity ci) {
        }
    };

    private final DriverServiceAidl.Stub driverService = new DriverServiceAidl.Stub() {
        @Override
        public void getDriver(CallerIdentity ci, OnResultAidl cb) throws RemoteException {
            answer(ci, cb, driver);
        }

        @Override
        public void setOnDriverChangedCallback(CallerIdentity ci, OnResultAidl cb) {
            register("driverChanged", ci, cb);
        }
    };

    // ---- helpers ----

    private Order activeOrder() {
        for (final Order order : orders.values()) {
            if (order.orderState.technicalOrderState == TechnicalOrderState.ACTIVE) {
                return order;
            }
        }
        return null;
    }

    private void update(final Order order, final TechnicalOrderState technical, final FunctionalOrderState functional) {
        order.orderState = new OrderState(technical, functional);
        order.lastModificationTime = System.currentTimeMillis();
        fire("orderUpdated", new OrderUpdated(Version.CURRENT, order));
    }

    private void answer(final CallerIdentity ci, final OnResultAidl cb, final Object payload) throws RemoteException {
        toCaller(cb).onResult(new Result(ci.clientVersion, payload, true));
    }

    private void fail(final OnResultAidl cb, final ErrorCode errorCode) throws RemoteException {
        toCaller(cb).onFailure(ErrorInfo.from(errorCode));
    }

    private void register(final String event, final CallerIdentity ci, final OnResultAidl cb) {
        Map<CallerIdentity, OnResultAidl> registered = callbacks.get(event);
        if (registered == null) {
            registered = new HashMap<>();
            callbacks.put(event, registered);
        }
        registered.put(ci, toCaller(cb));
    }

    /** Hands the payload to every callback registered for the event; a dead one is dropped. */
    private void fire(final String event, final Object payload) {
        final Map<CallerIdentity, OnResultAidl> registered = callbacks.get(event);
        if (registered == null) {
            return;
        }
        for (final Map.Entry<CallerIdentity, OnResultAidl> e : new ArrayList<>(registered.entrySet())) {
            try {
                e.getValue().onResult(new Result(e.getKey().clientVersion, payload, true));
            } catch (final RemoteException ex) {
                registered.remove(e.getKey());
            }
        }
    }

    /** The app's callback as seen from the services' process: what it receives is parcelled. */
    private OnResultAidl toCaller(final OnResultAidl cb) {
        return OnResultAidl.Stub.asInterface(acrossProcesses(cb.asBinder()));
    }

    /**
     * A binder that hands each call to the given one as the binder of another process does: the
     * call and its answer pass through Parcels, on the calling thread. Calls are taken one at a
     * time, as the state is shared.
     */
    private IBinder acrossProcesses(final IBinder binder) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                synchronized (ProConnectServices.this) {
                    // A binder of another process runs each call on one of that process's binder
                    // threads; here it runs on the caller's thread, so answer and fire reach the
                    // app's callbacks before the call returns.
                    return binder.transact(code, data, reply, flags);
                }
            }
        };
    }
}
