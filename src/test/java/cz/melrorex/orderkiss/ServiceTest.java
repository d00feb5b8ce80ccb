/*
 * Covers the SERVIS tile in two situations. At an active service order, tapping it sends SP10,
 * moves the order to STARTED_WORK and blocks activities on SERVIS; ending the activity sends SP20,
 * finishes the order and reopens the plan of its transport. During a service-type other drive, the
 * tile opens the service report instead, whose dialogs are walked by button id until SR20 carries
 * the place, payment, document, amount and currency. The back key on that report asks first and
 * then sends SR50. Each check reads the KISS messages and order states on the fake terminal and
 * the block kept in PreferencesAsistent.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.ActivitiesTest.click;
import static cz.melrorex.orderkiss.ActivitiesTest.enabled;
import static cz.melrorex.orderkiss.ActivitiesTest.open;
import static cz.melrorex.orderkiss.ActivitiesTest.sent;
import static cz.melrorex.orderkiss.ActivitiesTest.tap;
import static cz.melrorex.orderkiss.ActivitiesTest.type;
import static cz.melrorex.orderkiss.ActivitiesTest.yes;
import static cz.melrorex.orderkiss.TransportsTest.state;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import cz.melrorex.orderkiss.dialogs.DialogJinaJizda;
import cz.melrorex.orderkiss.dialogs.DialogServis;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 13: service at an order (SERVIS tile) and the service report during another drive. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {

    @Test
    public void serviceAtTheActiveServiceOrderStartsWorkAndFinishesIt() {
        Device device = new Device();
        // the service order T24118-1 is the one under way
        state(device, 201, TechnicalOrderState.ACCEPTED);
        // Order 203 is put directly into ACTIVE and STARTED, as if the driver had already reached
        // it; the check that follows confirms that this enables SERVIS.
        device.terminal.getOrder(203).orderState = new OrderState(TechnicalOrderState.ACTIVE, FunctionalOrderState.STARTED);
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);
        // The active transport is the order number without its -1 suffix.
        prefs.setActiveTransportation("T24118");
        Activities screen = open(device);
        assertTrue(enabled(screen, "SERVIS"));

        tap(device, screen, "SERVIS");
        assertEquals(List.of("SP10;pT24118-1;"), sent(device));
        assertEquals(FunctionalOrderState.STARTED_WORK, device.terminal.getOrder(203).orderState.functionalOrderState);
        assertEquals("SERVIS", prefs.getBlockedDesignation());

        // Ending the blocked service activity finishes the order with SP20 and lifts the block.
        tap(device, screen, "ZRUSIT_AKTIVITU");
        assertEquals(List.of("SP10;pT24118-1;", "SP20;pT24118-1;"), sent(device));
        assertEquals(TechnicalOrderState.FINISHED, device.terminal.getOrder(203).orderState.technicalOrderState);
        assertFalse(prefs.isBlocked());
        assertEquals("T24118", device.screen(PlanPrepravy.class).getIntent().getStringExtra("transport_mask"));
    }

    @Test
    public void serviceReportDuringAServiceDriveWithCardPayment() {
        Device device = new Device();
        device.start();
        // The other-drive dialog is shown on its own, and its service button starts a service-type
        // other drive before the activities are opened.
        device.show(Robolectric.buildActivity(DialogJinaJizda.class).setup());
        click(device, R.id.dialog_jina_jizda_servisni);
        device.screen(MenuHlaseni.class).hlaseniMenuAktivity(null);
        device.run();
        tap(device, device.screen(Activities.class), "SERVIS");

        assertTrue(device.screen instanceof DialogServis);
        assertEquals("SERVIS", new PreferencesAsistent(device.application).getBlockedDesignation());
        type(device, R.id.uni_dialog_bigdescription_text, "Autoservis Beroun");
        click(device, R.id.uni_dialog_bigdescription_next);
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_3but_third);
        // DialogDetailPlatby: card, document, amount, the first currency
        click(device, R.id.uni_dialog_2but_positive_button);
        type(device, R.id.uni_dialog_bigdescription_text, "F2024-118");
        click(device, R.id.uni_dialog_bigdescription_next);
        // The amount typed as 1250.50 appears in SR20 as A1250.5, so it is sent as a parsed
        // number, not as the typed text.
        type(device, R.id.uni_dialog_smalltext_text, "1250.50");
        click(device, R.id.uni_dialog_smalltext_next);
        click(device, R.id.uni_dialog_2but_positive_button);

        // Only messages starting with SR are compared, so the SJ10 of the service drive does not
        // disturb the list.
        assertEquals(List.of("SR10;", "SR20;SAutoservis Beroun;jHoKa;JVI;DF2024-118;A1250.5;CCZK;"),
                TransportsTest.kiss(device, "SR"));
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
        assertTrue(device.screen(DialogServis.class).isFinishing());
    }

    /** The back key on the service report asks to cancel it: SR/50, unblocked. */
    @Test
    public void backKeyCancelsTheServiceReport() {
        Device device = new Device();
        device.start();
        device.show(Robolectric.buildActivity(DialogServis.class).setup());
        // onBackPressed is called on the top screen directly.
        device.screen.onBackPressed();
        assertFalse(device.screen.isFinishing()); // it asks first
        yes(device);

        assertEquals(List.of("SR10;", "SR50;"), TransportsTest.kiss(device, "SR"));
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
    }
}
