package cz.melrorex.orderkiss.background;

import static cz.melrorex.orderkiss.ActivitiesTest.until;
import static cz.melrorex.orderkiss.MenuHlaseniTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
    private static final String MAC = "00:1A:7D:DA:71:13";

    @Test
    public void theUnitIsSetUpThenItsDriverShownRestingAndTheLogoutEndsTheTransport() throws Exception {
        Device device = new Device();
        EdcUnit unit = EdcUnit.install(device.application, MAC);
        unit.setDriver(1, "CZ00000012345601", 0, "01");
        Order done = new Order(Version.CURRENT);
        done.number = "T24300-1";
        done.orderState = new OrderState(TechnicalOrderState.FINISHED, FunctionalOrderState.UNKNOWN);
        device.terminal.addOrder(done);
        device.start();
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);
        prefs.setActiveTransportation("T24300");
        MenuHlaseni menu = device.screen(MenuHlaseni.class);

        device.terminal.receiveTextMessage("#OrderKISS-SET:EDCBTA=" + MAC + ";TACHO=VDO");
        until(device, () -> device.terminal.getSentTextMessages().contains("Jednotka EDC potvrdila konfiguraci tachografu."));
        assertEquals("T1", unit.getTachograph());

        // the next poll: driver 1 rests, with the first duration warning
        until(device, () -> text(menu, R.id.driver_info_tacho_card1).equals("CZ00000012345601"));
        assertEquals(menu.getString(R.string.TACHOSTAV1), text(menu, R.id.driver_info_tacho_duration1));
        assertEquals(menu.getString(R.string.NEPRIHLASEN), text(menu, R.id.driver_info_tacho_card2));
        assertEquals("ODPOCINEK", prefs.getBlockedDesignation());

        unit.setDriver(1, null, 0, "00");
        until(device, () -> device.terminal.getOrder(done.id) == null);
        assertFalse(prefs.isActiveTransportation());
        assertFalse(prefs.isBlocked());
        assertEquals(menu.getString(R.string.NEPRIHLASEN), text(menu, R.id.driver_info_tacho_card1));

        // the tachograph off again, so the app polls no more
        device.terminal.receiveTextMessage("#OrderKISS-SET:TACHO=X");
        device.run();
    }
}
