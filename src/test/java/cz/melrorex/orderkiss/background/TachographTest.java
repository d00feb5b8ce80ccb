/*
 * Installs an EDC unit double at a Bluetooth address, then sends the SET command that names the
 * unit and the tachograph type, and uses until to wait for the app's replies and polls. A
 * confirmed setup leaves the unit set to T1 and shows the driver cards and states on MenuHlaseni.
 * An unconfirmed one is followed by a reset line sent to the unit. startWithTransport gives each
 * test a finished order and an active transport, so the test can see whether a driver's logout
 * ends them. Each test ends with TACHO=X so that no polling carries over into the next test.
 */
package cz.melrorex.orderkiss.background;

import static cz.melrorex.orderkiss.ActivitiesTest.until;
import static cz.melrorex.orderkiss.MenuHlaseniTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import cz.melrorex.orderkiss.Device;
import cz.melrorex.orderkiss.EdcUnit;
import cz.melrorex.orderkiss.MenuHlaseni;
import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 23: the tachograph, read through the EDC unit over Bluetooth. */
@RunWith(RobolectricTestRunner.class)
public class TachographTest {
    /**
     * Written in upper case because the app stores EDCBTA upper-cased. The same address is used
     * both to install the unit and in the SET command.
     */
    private static final String MAC = "00:1A:7D:DA:71:13";

    @Test
    public void theUnitIsSetUpThenItsDriverShownRestingAndTheLogoutEndsTheTransport() throws Exception {
        Device device = new Device();
        EdcUnit unit = EdcUnit.install(device.application, MAC);
        // Slot 1 holds a card with state "01". The test expects that state to show as resting,
        // blocking ODPOCINEK.
        unit.setDriver(1, "CZ00000012345601", 0, "01");
        Order done = startWithTransport(device);
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);
        MenuHlaseni menu = device.screen(MenuHlaseni.class);

        device.terminal.receiveTextMessage("#OrderKISS-SET:EDCBTA=" + MAC + ";TACHO=VDO");
        until(device, () -> device.terminal.getSentTextMessages().contains("Jednotka EDC potvrdila konfiguraci tachografu."));
        // After the app configures TACHO=VDO, the unit reports its tachograph as T1.
        assertEquals("T1", unit.getTachograph());

        // the next poll: driver 1 rests, with the first duration warning
        until(device, () -> text(menu, R.id.driver_info_tacho_card1).equals("CZ00000012345601"));
        assertEquals(menu.getString(R.string.TACHOSTAV1), text(menu, R.id.driver_info_tacho_duration1));
        assertEquals(menu.getString(R.string.NEPRIHLASEN), text(menu, R.id.driver_info_tacho_card2));
        assertEquals("ODPOCINEK", prefs.getBlockedDesignation());

        unit.setDriver(1, null, 0, "00");
        // Removing the card from slot 1 must delete the finished order from the terminal, clear
        // the active transport and unblock the activity.
        until(device, () -> device.terminal.getOrder(done.id) == null);
        assertFalse(prefs.isActiveTransportation());
        assertFalse(prefs.isBlocked());
        assertEquals(menu.getString(R.string.NEPRIHLASEN), text(menu, R.id.driver_info_tacho_card1));

        // the tachograph off again, so the app polls no more
        device.terminal.receiveTextMessage("#OrderKISS-SET:TACHO=X");
        device.run();
    }

    @Test
    public void anUnconfirmedSetResetsTheUnitAndPollsWithNoCardsLeaveTheTransport() throws Exception {
        Device device = new Device();
        EdcUnit unit = EdcUnit.install(device.application, MAC);
        // With confirmations off, the app never receives the unit's confirmation and must send the
        // reset line instead.
        unit.setConfirms(false);
        Order done = startWithTransport(device);

        device.terminal.receiveTextMessage("#OrderKISS-SET:EDCBTA=" + MAC + ";TACHO=VDO");
        until(device, () -> unit.getReceived().contains("$PCAN,C,PWR,RST,5F"));
        // then two polls, no card in either slot
        long reset = System.currentTimeMillis();
        until(device, () -> APIService.edcData != null && APIService.edcData.getTimeStamp() > reset);
        long first = APIService.edcData.getTimeStamp();
        until(device, () -> APIService.edcData.getTimeStamp() != first);
        device.run();
        // Unlike a logout, polls with no card in either slot leave the order on the terminal and
        // the transport active.
        assertNotNull(device.terminal.getOrder(done.id));
        assertEquals("T24300", new PreferencesAsistent(device.application).getActiveTransportation());

        device.terminal.receiveTextMessage("#OrderKISS-SET:TACHO=X");
        device.run();
    }

    /** Starts the app with the finished order T24300-1 and its transport the active one. */
    private static Order startWithTransport(Device device) {
        Order done = new Order(Version.CURRENT);
        done.number = "T24300-1";
        done.orderState = new OrderState(TechnicalOrderState.FINISHED, FunctionalOrderState.UNKNOWN);
        // The order is added before start(), so the app finds it on the terminal from its first
        // look.
        device.terminal.addOrder(done);
        device.start();
        new PreferencesAsistent(device.application).setActiveTransportation("T24300");
        return done;
    }
}
