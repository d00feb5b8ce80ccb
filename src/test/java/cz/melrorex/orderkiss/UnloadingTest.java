/*
 * Tests the unloading of order 202, number T24117-2, through the chain of dialogs opened by the
 * VYKLADKA activity. startUnloading reuses the loading test to load order 201 and starts order 202
 * from the plan that follows. It then sets USECASE and any dispatch texts, opens Activities and
 * taps VYKLADKA, so each test begins with VK10 already sent. Each test clicks the dialogs by
 * button id and compares the VK messages sent to the order, the order's states, the block flag and
 * the saved photos.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.ActivitiesTest.click;
import static cz.melrorex.orderkiss.ActivitiesTest.orderMessages;
import static cz.melrorex.orderkiss.ActivitiesTest.tap;
import static cz.melrorex.orderkiss.ActivitiesTest.type;
import static cz.melrorex.orderkiss.ActivitiesTest.yes;
import static cz.melrorex.orderkiss.LoadingTest.photos;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import cz.melrorex.orderkiss.dialogs.DialogFoto;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 12: unloading of the delivery order T24117-2 (DialogVykladka). */
@RunWith(RobolectricTestRunner.class)
public class UnloadingTest {

    /**
     * Loads T24117-1, starts T24117-2 from the plan the loading opens and begins its unloading
     * from the Activities screen.
     */
    static Device startUnloading(String usecase, String... dispatch) {
        // The loading always runs under usecase D; the requested usecase is set only afterwards,
        // for the unloading.
        Device device = LoadingTest.startLoading("D");
        // These two clicks finish the loading, after which the plan of T24117 is on screen.
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_3but_first);
        PlanPrepravy plan = device.screen(PlanPrepravy.class);
        for (Order order : plan.ordersDat) {
            // Only order 202 is started, by calling startCommand directly instead of through a row
            // icon.
            if (order.id == 202) plan.startCommand(order);
        }
        device.run();
        // apply updates the in-memory preferences at once, so the unloading reads the new usecase
        // even before the write reaches disk.
        new PreferencesAsistent(device.application).getSharedPreferences().edit().putString("USECASE", usecase).apply();
        // The dispatch texts are received before Activities opens, so they are already on the
        // device when the unloading starts.
        for (String text : dispatch) device.terminal.receiveTextMessage(text);
        plan.planPrepravyAktivity(null);
        device.run();
        tap(device, device.screen(Activities.class), "VYKLADKA");
        return device;
    }

    /** The VK messages sent to the order. */
    static List<String> unloading(Device device) {
        List<String> vk = new ArrayList<>();
        // Only the VK messages are kept, in the order orderMessages gives them.
        for (String m : orderMessages(device)) if (m.startsWith("VK")) vk.add(m);
        return vk;
    }

    static OrderState state(Device device) {
        // Read fresh from the terminal on each call, so it reflects the latest state.
        return device.terminal.getOrder(202).orderState;
    }

    @Test
    public void withoutReservationsWithTwoCmrPhotos() {
        Device device = startUnloading("D");
        assertEquals(List.of("VK10;pT24117-2;"), unloading(device));
        assertEquals(FunctionalOrderState.STARTED_WORK, state(device).functionalOrderState);

        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_3but_first);
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_2but_negative_button);

        // Element 0 is the VK10 of the start; mBV follows the choice taken with the first of the
        // three buttons.
        assertEquals("VK20;pT24117-2;mBV;", unloading(device).get(1));
        assertEquals(TechnicalOrderState.FINISHED, state(device).technicalOrderState);
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
        String[] cmr = photos();
        assertEquals(2, cmr.length);
        // Photo names carry two numeric parts of varying length, the CMR kind and the transport
        // T24117 rather than the order, so a regex allows for the digits.
        for (String name : cmr) assertTrue(name, name.matches("KISS_MR017_\\d{6}_\\d{7,9}_CMR_PP_T24117\\.jpg"));
        // Besides the plan left by the loading, the finished unloading adds a second PlanPrepravy
        // to device.screens.
        assertEquals(2, device.screens.stream().filter(s -> s instanceof PlanPrepravy).count());
    }

    @Test
    public void withReservationsAndAPhotoOfTheDamage() {
        Device device = startUnloading("D");
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_3but_second);
        // the recipient did not confirm the CMR, which the driver took away; not recorded
        click(device, R.id.uni_dialog_8but_btn4);
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_2but_negative_button);
        click(device, R.id.uni_dialog_2but_positive_button);
        // damaged goods, described (the order lists no commodities), with a photo; recorded
        click(device, R.id.uni_dialog_8but_btn1);
        type(device, R.id.uni_dialog_bigdescription_text, "Palety");
        click(device, R.id.uni_dialog_bigdescription_next);
        type(device, R.id.uni_dialog_bigdescription_text, "Rozbité");
        click(device, R.id.uni_dialog_bigdescription_next);
        type(device, R.id.uni_dialog_smalltext_text, "2");
        click(device, R.id.uni_dialog_smalltext_next);
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_2but_negative_button);
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_2but_negative_button);
        // no CMR photo
        click(device, R.id.uni_dialog_2but_negative_button);

        // The count typed as 2 is sent as K2.0, and f1 matches the single photo that is checked
        // below.
        assertEquals("VK20;pT24117-2;mVV;mNC;mDO;uN;mPZ;zPalety;PRozbité;K2.0;f1;uA;", unloading(device).get(1));
        assertEquals(1, photos().length);
        assertTrue(photos()[0].matches("KISS_MR017_\\d{6}_\\d{7,9}_VYH_PP_T24117\\.jpg"));
    }

    /** Usecase C asks for the unloaded weight (a lone decimal point is no weight) and sends it. */
    @Test
    public void usecaseCSendsTheUnloadedWeight() {
        Device device = startUnloading("C");
        click(device, R.id.uni_dialog_2but_positive_button);
        // A lone dot is refused and the weight is asked for again, so the next typing goes into
        // the same field.
        type(device, R.id.uni_dialog_smalltext_text, ".");
        click(device, R.id.uni_dialog_smalltext_next);
        type(device, R.id.uni_dialog_smalltext_text, "20");
        click(device, R.id.uni_dialog_smalltext_next);
        click(device, R.id.uni_dialog_3but_first);
        click(device, R.id.uni_dialog_2but_negative_button);

        // The weight typed as 20 is sent as t20.0, ahead of the reservation code.
        assertEquals("VK20;pT24117-2;t20.0;mBV;", unloading(device).get(1));
    }

    @Test
    public void notUnloadedBecauseClosed() {
        Device device = startUnloading("D");
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_3but_third);
        click(device, R.id.uni_dialog_3but_first);
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_2but_negative_button);
        click(device, R.id.uni_dialog_2but_negative_button);

        assertEquals("VK20;pT24117-2;mNV;mZA;uA;", unloading(device).get(1));
        assertEquals(TechnicalOrderState.FINISHED, state(device).technicalOrderState);
    }

    @Test
    public void dispoEUnloadingAsksAboutTheExternalItem() {
        // The dispatch text names T24117-2 and an external item, which makes the unloading ask
        // about that item in the dispoe dialog.
        Device device = startUnloading("E", "#KISS-DISPO:E;1;T24117-2;zPalety,pal,12;ePalety EUR");
        click(device, R.id.dialog_nakladka_dispoe_ano);
        click(device, R.id.dialog_nakladka_dispoe_dokoncit);

        // Confirming the external item puts its text into VK20 after an e.
        assertEquals(List.of("VK10;pT24117-2;", "VK20;pT24117-2;ePalety EUR;"), unloading(device));
        assertEquals(TechnicalOrderState.FINISHED, state(device).technicalOrderState);
    }

    @Test
    public void cancellingTheCmrPhotosCancelsTheUnloading() {
        Device device = startUnloading("D");
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_3but_first);
        // Storno on the photo dialog asks for confirmation, and yes cancels the whole unloading
        // with VK50.
        click(device, R.id.uni_dialog_2but_storno);
        yes(device);

        assertEquals(List.of("VK10;pT24117-2;", "VK50;pT24117-2;"), unloading(device));
        // After the cancel, the order is back to STARTED, the state it had before VK10 set
        // STARTED_WORK.
        assertEquals(FunctionalOrderState.STARTED, state(device).functionalOrderState);
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
        assertTrue(device.screen(DialogFoto.class).isFinishing());

        // started again, the back key asks to cancel it as the storno button does
        tap(device, device.screen(Activities.class), "VYKLADKA");
        device.screen.onBackPressed();
        assertFalse(device.screen.isFinishing()); // it asks first
        yes(device);
        assertEquals(List.of("VK10;pT24117-2;", "VK50;pT24117-2;", "VK10;pT24117-2;", "VK50;pT24117-2;"),
                unloading(device));
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
    }
}
