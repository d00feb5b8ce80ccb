/*
 * Checks that changes arriving from the terminal reach screens that are already open, without
 * reopening them. The menu's current-command line picks up a newly active order, the message icon
 * turns from black to red when a text arrives, and the transports list grows by one row. The
 * ongoing notification's intent opens UpdateApp. The helpers build a bare order with an unknown
 * functional state and read which drawable resource the envelope button was made from, so the icon
 * is compared by resource id.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.MenuHlaseniTest.text;
import static cz.melrorex.orderkiss.TransportsTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.widget.ImageButton;
import android.widget.ListView;

import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 25: orders and messages that come to the terminal show at once; the ongoing notification. */
@RunWith(RobolectricTestRunner.class)
public class ScreensRefreshTest {

    @Test
    public void aNewOrderOrMessageShowsOnTheScreenOpenAndTheNotificationOpensTheSettings() throws PendingIntent.CanceledException {
        Device device = new Device();
        // no order active yet; then dispatch sends one
        state(device, 201, TechnicalOrderState.ACCEPTED);
        device.start();
        MenuHlaseni menu = device.screen(MenuHlaseni.class);
        // With order 201 only accepted, no order is active, so the line shows four dashes.
        assertEquals("----", text(menu, R.id.menu_hlaseni_actual_command));
        device.terminal.addOrder(order("T24119-1", TechnicalOrderState.ACTIVE));
        device.run();
        assertTrue(text(menu, R.id.menu_hlaseni_actual_command).contains("T24119-1"));

        // the driver reads the message waiting; back in the menu, a new one comes
        menu.findViewById(R.id.side_menu_zpravy).performClick();
        device.run();
        MessageClient messages = device.screen(MessageClient.class);
        ((ListView) messages.findViewById(R.id.message_client_list)).performItemClick(null, 0, 0);
        device.run();
        // The menu handler is called directly with no view, as the layout's click would call it.
        messages.messageMenuHome(null);
        device.run();
        menu = device.screen(MenuHlaseni.class);
        // Reading the waiting message leaves none unread, so the envelope must be black before the
        // new text arrives.
        assertEquals(R.drawable.ic_envelop_black, envelope(menu));
        device.terminal.receiveTextMessage("Zítra volno. (Dispečink)");
        device.run();
        assertEquals(R.drawable.ic_envelope_red, envelope(menu));

        menu.hlaseniMenuPrepravy(null);
        device.run();
        ListView transports = device.screen(ZacatekPrepravy.class).listView;
        // The count is taken before the RECEIVED order is added, so the check holds however many
        // rows were listed.
        int listed = transports.getAdapter().getCount();
        device.terminal.addOrder(order("T24120-1", TechnicalOrderState.RECEIVED));
        device.run();
        assertEquals(listed + 1, transports.getAdapter().getCount());

        NotificationManager notifications = device.application.getSystemService(NotificationManager.class);
        // Index 0 relies on the ongoing notification being the first one the shadow manager
        // recorded.
        Notification ongoing = shadowOf(notifications).getAllNotifications().get(0);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ongoing.contentIntent.send();
        device.run();
        assertNotNull(device.screen(UpdateApp.class));
    }

    private static Order order(String number, TechnicalOrderState state) {
        Order order = new Order(Version.CURRENT);
        order.number = number;
        order.orderState = new OrderState(state, FunctionalOrderState.UNKNOWN);
        return order;
    }

    private static int envelope(Activity screen) {
        // getCreatedFromResId gives the resource the drawable was inflated from, so icon changes
        // compare as R.drawable ids.
        return shadowOf(((ImageButton) screen.findViewById(R.id.side_menu_zpravy)).getDrawable()).getCreatedFromResId();
    }
}
