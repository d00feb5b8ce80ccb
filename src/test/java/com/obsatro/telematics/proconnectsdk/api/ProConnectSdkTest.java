/*
 * Exercises ProConnectSdk under Robolectric against a ProConnectServices terminal installed into
 * the test application, covering order calls, text-message calls, error codes and callback
 * delivery. Every SDK call goes through run, which wraps it in a ProConnectTask and pumps the main
 * looper until the task reports. inTask and errorOf sit on top of run and assert success or
 * failure respectively. Assertions on the terminal field read what the app side changed, so each
 * check pairs an SDK call with the terminal's recorded state. setUp installs the terminal again
 * before each test.
 */
package com.obsatro.telematics.proconnectsdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.obsatro.navpad.navapp.NavApp;
import com.obsatro.telematics.proconnectsdk.commons.ErrorCode;
import com.obsatro.telematics.proconnectsdk.commons.UiCallback;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageClient;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;
import com.obsatro.telematics.proconnectsdk.service.ProConnectServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/**
 * The calls the app makes through ProConnectSdk, against the terminal stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProConnectSdkTest {
    private ProConnectServices terminal;
    private ProConnectSdk sdk;

    @Before
    public void setUp() {
        terminal = ProConnectServices.install(RuntimeEnvironment.getApplication());
        NavApp.install(RuntimeEnvironment.getApplication());
        // setup() drives the Activity through create, start and resume, so the SDK receives a
        // resumed Activity.
        sdk = new ProConnectSdk(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void ordersFromTheTerminalAndTheirStateChanges() throws Exception {
        // The expected values come from the terminal's initial orders; nothing earlier in the test
        // adds or changes any.
        final List<Order> orders = inTask(() -> sdk.getOrderClient().getOrderList());
        assertEquals(3, orders.size());
        assertEquals("T24117-1", orders.get(0).number);
        assertEquals("Kladno, Průmyslová 1180", orders.get(0).destinationDescription);
        assertEquals(TechnicalOrderState.ACTIVE, orders.get(0).orderState.technicalOrderState);

        assertEquals(201, inTask(() -> sdk.getOrderClient().getActiveOrder()).id);
        // All calls run in order inside one task, so getActiveOrder sees every change: 201
        // finished, 202 active and started, 203 deleted.
        final Order active = inTask(() -> {
            final OrderClient client = sdk.getOrderClient();
            client.setTechnicalOrderState(new SetTechnicalOrderStateRequest(201, TechnicalOrderState.FINISHED));
            client.setTechnicalOrderState(new SetTechnicalOrderStateRequest(202, TechnicalOrderState.ACTIVE));
            client.setFunctionalOrderState(new SetFunctionalOrderStateRequest(202, FunctionalOrderState.STARTED_WORK));
            client.sendOrderStatusMessage(new SendOrderStatusMessageRequest(202, 45L, "#KISS:PP10"));
            client.deleteOrder(new DeleteOrderRequest(203));
            return client.getActiveOrder();
        });
        assertEquals(202, active.id);
        assertEquals(FunctionalOrderState.STARTED_WORK, active.orderState.functionalOrderState);
        // Checked on the terminal itself, so the delete is shown to have gone through the service.
        assertNull(terminal.getOrder(203));
        assertEquals("#KISS:PP10", terminal.getSentOrderStatusMessages().get(0).text);

        final List<OrderStatusMessage> statuses = inTask(() -> sdk.getOrderClient().getOrderStatusMessageList());
        // Index 3 holds id 45, the status id sent above, which ties the earlier send to a listed
        // status message.
        assertEquals(45, statuses.get(3).id);
        // 999 matches no order and 7 matches no status message; errorOf fails the test if either
        // call succeeds.
        assertEquals(ErrorCode.ORDER_UNKNOWN, errorOf(() -> sdk.getOrderClient().deleteOrder(new DeleteOrderRequest(999))));
        assertEquals(ErrorCode.ORDER_STATUS_MESSAGE_UNKNOWN, errorOf(() -> sdk.getOrderClient()
                .sendOrderStatusMessage(new SendOrderStatusMessageRequest(201, 7L, "x"))));
    }

    @Test
    public void textMessagesInAndOut() throws Exception {
        final List<TextMessage> messages = inTask(() -> sdk.getTextMessageClient().getTextMessageList());
        assertEquals("Dispečink", messages.get(0).author);
        assertEquals("Dobrý den, zítra nakládka v Kladně od 6:00.", messages.get(0).textMessage);
        assertTrue(messages.get(0).incomingMessage);

        // One unread message at the start; marking 301 as read below is what brings the count to
        // 0.
        assertEquals(1L, (long) inTask(() -> sdk.getTextMessageClient().getNumberOfUnreadMessages()));
        final long unread = inTask(() -> {
            final TextMessageClient client = sdk.getTextMessageClient();
            client.setTextMessageRead(new SetTextMessageReadRequest(301));
            long kiss = 0;
            // Keeps the id of the status whose text is exactly "KISS:", the last one if there are
            // several and 0 if none; the test then expects 16 on the terminal.
            for (TextStatusMessage status : client.getTextStatusMessageList()) {
                kiss = "KISS:".equals(status.text) ? status.id : kiss;
            }
            client.sendTextStatusMessage(new SendTextStatusMessageRequest(kiss, "#KISS:JI10"));
            // Sent text reaches the terminal as a plain string, which getSentTextMessages is
            // checked against below.
            client.sendTextMessage(new SendTextMessageRequest("Dobrý den"));
            return client.getNumberOfUnreadMessages();
        });
        assertEquals(0, unread);
        assertEquals(16L, (long) terminal.getSentTextStatusMessages().get(0).statusId);
        assertEquals("#KISS:JI10", terminal.getSentTextStatusMessages().get(0).optionalText);
        assertEquals("Dobrý den", terminal.getSentTextMessages().get(0));

        // After this delete the list is empty and 301 is no longer known, so setTextMessageRead
        // then fails with TEXT_MESSAGE_UNKNOWN, while status id 0 matches no status message.
        inTask(() -> sdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(301)));
        assertTrue(terminal.getTextMessages().isEmpty());
        assertEquals(ErrorCode.TEXT_STATUS_MESSAGE_UNKNOWN, errorOf(() -> sdk.getTextMessageClient()
                .sendTextStatusMessage(new SendTextStatusMessageRequest(0L, "x"))));
        assertEquals(ErrorCode.TEXT_MESSAGE_UNKNOWN, errorOf(() -> sdk.getTextMessageClient()
                .setTextMessageRead(new SetTextMessageReadRequest(301))));
    }

    /** The callbacks APIService registers, each fed by a change on the terminal or by the app. */
    @Test
    public void callbacksFireOnTheMainThread() throws Exception {
        final List<Object> received = new ArrayList<>();
        // All seven callbacks are registered in one task before any change happens, so none of the
        // later events is missed.
        inTask(() -> {
            sdk.getVehicleStatusClient().setOnVehicleSpeedChangedCallback(new Recorder<VehicleSpeed>(received));
            sdk.getVehicleStatusClient().setOnTotalDistanceChangedCallback(new Recorder<TotalDistance>(received));
            sdk.getDriverClient().setOnDriverChangedCallback(new Recorder<Driver>(received));
            sdk.getTextMessageClient().setOnNewTextMessageCallback(new Recorder<TextMessage>(received));
            sdk.getOrderClient().setOnOrderDeletedCallback(new Recorder<OrderDeleted>(received));
            sdk.getOrderClient().setOnNewOrderCallback(new Recorder<Order>(received));
            sdk.getOrderClient().setOnOrderUpdatedCallback(new Recorder<OrderUpdated>(received));
            return null;
        });
        // Terminal-side changes; each one hands its callback a value that is delivered on the main
        // thread.
        terminal.setSpeed(52.5);
        terminal.setOdometer(1234567);
        terminal.setDriver(new Driver(Version.CURRENT, 13, null, "Eva Malá", null));
        terminal.receiveTextMessage("#KISS-ITEMS:T24117-1 (Dispečink)");
        final Order added = new Order(Version.CURRENT);
        added.number = "T24119-1";
        terminal.addOrder(added);
        // The state change and the delete come from the app through the SDK, yet they still fire
        // the update and delete callbacks.
        inTask(() -> sdk.getOrderClient().setTechnicalOrderState(
                new SetTechnicalOrderStateRequest(added.id, TechnicalOrderState.ACCEPTED)));
        inTask(() -> sdk.getOrderClient().deleteOrder(new DeleteOrderRequest(added.id)));

        // Runs what is queued on the main thread; the seven results must arrive in the order their
        // changes were made, as the index-based asserts below check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, received.size());
        assertEquals(52.5, ((VehicleSpeed) received.get(0)).vehicleSpeedKmh, 0);
        assertEquals(1234567, ((TotalDistance) received.get(1)).distanceM.longValue());
        assertEquals("Eva Malá", ((Driver) received.get(2)).name);
        assertEquals("#KISS-ITEMS:T24117-1", ((TextMessage) received.get(3)).textMessage);
        assertEquals("T24119-1", ((Order) received.get(4)).number);
        assertEquals(TechnicalOrderState.ACCEPTED, ((OrderUpdated) received.get(5)).order.orderState.technicalOrderState);
        assertEquals(added.id, ((OrderDeleted) received.get(6)).orderId);
    }

    /** Records on the main thread what a UiCallback receives, as the app's callbacks do. */
    private static final class Recorder<T> extends UiCallback<T> {
        /**
         * Shared across all recorders, so one list keeps the arrival order of every callback type.
         */
        private final List<Object> received;

        Recorder(List<Object> received) {
            this.received = received;
        }

        @Override
        public void onUiResult(T result) {
            // Fails the test if a result is delivered off the main thread.
            assertTrue(Looper.getMainLooper().isCurrentThread());
            received.add(result);
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            // A failure is recorded in the same list, so it shows up as an extra entry or a failed
            // cast in the asserts.
            received.add(errorInfo);
        }
    }

    private ErrorCode errorOf(final Supplier<?> call) throws InterruptedException {
        // A one-element array lets the anonymous task write the error out of its callback.
        final ErrorInfo[] failure = new ErrorInfo[1];
        run(call, failure);
        assertNotNull("no error", failure[0]);
        // The call's result is ignored; only the raw error code is mapped to an ErrorCode.
        return ErrorCode.from(failure[0].errorCode);
    }

    private <T> T inTask(final Supplier<T> call) throws InterruptedException {
        final ErrorInfo[] failure = new ErrorInfo[1];
        final T result = run(call, failure);
        // A failure here fails the test; the value is null when the call returned null, as the
        // registering lambda does.
        assertNull(failure[0]);
        return result;
    }

    /**
     * Runs SDK calls as the app does, in a ProConnectTask, while the main looper delivers the
     * service connections they wait for and the task's outcome.
     */
    private <T> T run(final Supplier<T> call, final ErrorInfo[] failure) throws InterruptedException {
        // onFailure adds null, so the list gets exactly one entry whether the task succeeds or
        // fails, which ends the wait loop either way.
        final List<T> result = new ArrayList<>();
        sdk.executeTask(new ProConnectTask<T>() {
            @Override
            protected T doInProConnectSdk(ProConnectSdk proConnectSdk) {
                // The supplier reaches the SDK through the sdk field, not through the
                // proConnectSdk argument passed in.
                return call.get();
            }

            @Override
            protected void onResult(T value) {
                result.add(value);
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                failure[0] = errorInfo;
                result.add(null);
            }
        });
        // Up to 4000 rounds of idling the main looper and sleeping 5 ms, about 20 seconds of
        // sleep, run before the test fails with "task not finished"; the sleep gives work outside
        // the main looper time to progress.
        for (int wait = 0; result.isEmpty(); wait++) {
            assertTrue("task not finished", wait < 4000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Either the task's value, or null after a failure.
        return result.get(0);
    }
}
