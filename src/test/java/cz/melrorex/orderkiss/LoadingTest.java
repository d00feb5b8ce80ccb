/*
 * Tests the loading dialog for the pickup order T24117-1 through its branches: loading without
 * reservations, a reservation with commodity and photo, not-loaded records, the weight asked in
 * usecase M, the dispo check of usecase E, and cancelling. startLoading stores the usecase and
 * active transport and hands dispatch texts to the terminal before the app starts, then opens
 * loading from the Activities screen. Each test then clicks through the dialogs that follow one
 * another on top. It checks the NK messages sent to the order, the order's state kept by the
 * terminal, the blocking and the photos stored.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.ActivitiesTest.click;
import static cz.melrorex.orderkiss.ActivitiesTest.open;
import static cz.melrorex.orderkiss.ActivitiesTest.orderMessages;
import static cz.melrorex.orderkiss.ActivitiesTest.tap;
import static cz.melrorex.orderkiss.ActivitiesTest.type;
import static cz.melrorex.orderkiss.ActivitiesTest.yes;
import static cz.melrorex.orderkiss.MenuHlaseniTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import cz.melrorex.orderkiss.dialogs.DialogFoto;
import cz.melrorex.orderkiss.dialogs.DialogNakladka;
import cz.melrorex.orderkiss.dialogs.DialogVyberKomodity;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

/** Job 11: loading of the active pickup order T24117-1 (DialogNakladka). */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

    /**
     * Starts the app in that usecase with transport T24117 under way and the dispatch's messages
     * received, and opens the loading dialog.
     */
    static Device startLoading(String usecase, String... dispatch) {
        Device device = new Device();
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);
        // Settings are stored before open starts the app, so the app starts in that usecase with
        // the transport active.
        prefs.getSharedPreferences().edit().putString("USECASE", usecase).apply();
        prefs.setActiveTransportation("T24117");
        // Dispatch texts reach the terminal before the app runs, so loading opens with them
        // already received.
        for (String text : dispatch) device.terminal.receiveTextMessage(text);
        tap(device, open(device), "NAKLADKA");
        return device;
    }

    static OrderState state(Device device) {
        // The order's state as the terminal holds it, which the tests see change as loading
        // starts, finishes or is cancelled.
        return device.terminal.getOrder(201).orderState;
    }

    /** The photos waiting in images_for_upload. */
    static String[] photos() {
        // File.list returns null when the directory does not exist.
        return new File(Environment.getExternalStorageDirectory(), "images_for_upload").list();
    }

    @Test
    public void withoutReservationsFinishesTheOrderAndOpensThePlan() {
        Device device = startLoading("D");
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);
        assertTrue(device.screen instanceof DialogNakladka);
        // Opening alone sends NK10 with the order number as p, marks the order STARTED_WORK and
        // blocks the app under NAKLADKA.
        assertEquals(List.of("NK10;pT24117-1;"), orderMessages(device));
        assertEquals(FunctionalOrderState.STARTED_WORK, state(device).functionalOrderState);
        assertEquals("NAKLADKA", prefs.getBlockedDesignation());

        click(device, R.id.uni_dialog_2but_positive_button);
        // The positive answer and then the first of three buttons record loading without
        // reservations, sent as mBV in NK20.
        click(device, R.id.uni_dialog_3but_first);

        assertEquals("NK20;pT24117-1;mBV;", orderMessages(device).get(1));
        // Finishing also closes the order on the terminal, lifts the block and opens the transport
        // plan filtered by the transport's number, without the order suffix.
        assertEquals(TechnicalOrderState.FINISHED, state(device).technicalOrderState);
        assertFalse(prefs.isBlocked());
        assertEquals("T24117", device.screen(PlanPrepravy.class).getIntent().getStringExtra("transport_mask"));
    }

    @Test
    public void reservationWithACommodityFromTheOrderAndAPhoto() {
        // The dispatch text gives this order a list of commodities, from which the commodity
        // selection below picks its second entry, at position 1.
        Device device = startLoading("D", "#KISS-ITEMS;1;T24117-1\n1\nL1\n12\npal\nPalety EUR\n2\nL2\n3\nks\nSudy");
        click(device, R.id.uni_dialog_2but_positive_button);
        // The second of three buttons leads to the reservation record.
        click(device, R.id.uni_dialog_3but_second);
        click(device, R.id.uni_dialog_8but_btn1);

        ListView commodities = device.screen(DialogVyberKomodity.class).findViewById(R.id.uni_dialog_listview_list);
        commodities.performItemClick(null, 1, 0);
        // The reservation's description is sent as P and the amount "1" as K1.0.
        type(device, R.id.uni_dialog_bigdescription_text, "Promáčklý sud");
        click(device, R.id.uni_dialog_bigdescription_next);
        type(device, R.id.uni_dialog_smalltext_text, "1");
        click(device, R.id.uni_dialog_smalltext_next);
        // DialogFoto: one photo with the camera, then done
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_2but_negative_button);
        // recorded with dispatch, no other reservation
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_2but_negative_button);

        assertEquals("NK20;pT24117-1;mNV;mPZ;R2;PPromáčklý sud;K1.0;f1;uA;", orderMessages(device).get(1));
        String[] photos = photos();
        assertEquals(1, photos.length);
        // Only one photo is stored, under the VYH_PP category and the transport's name; its time
        // part has a different shape from DialogFoto2's names.
        assertTrue(photos[0], photos[0].matches("KISS_MR017_\\d{6}_\\d{7,9}_VYH_PP_T24117\\.jpg"));
    }

    /** The photo dialog keeps its photos when it is recreated while the camera app covers it. */
    @Test
    public void photosSurviveARecreationDuringTheShot() {
        new Device();
        ActivityController<DialogFoto> photo = Robolectric.buildActivity(DialogFoto.class).setup();
        // Two shots; only the second has the dialog recreated between starting the camera and
        // receiving its result, which goes to the new instance.
        for (int shot = 0; shot < 2; shot++) {
            photo.get().findViewById(R.id.uni_dialog_2but_positive_button).performClick();
            Intent capture = shadowOf(photo.get()).getNextStartedActivityForResult().intent;
            if (shot == 1) photo.recreate();
            shadowOf(photo.get()).receiveResult(capture, Activity.RESULT_OK, null);
        }
        photo.get().findViewById(R.id.uni_dialog_2but_negative_button).performClick();
        // Both paths come back, so the first shot survived the recreation as well as the second.
        assertEquals(2, shadowOf(photo.get()).getResultIntent().getStringArrayListExtra("data").size());
    }

    @Test
    public void notLoadedRecordsWithAndWithoutCommodity() {
        Device device = startLoading("D");
        click(device, R.id.uni_dialog_2but_positive_button);
        // The third button records goods not loaded; btn1 and the negative answer make the first
        // record, and the positive answer after it starts another.
        click(device, R.id.uni_dialog_3but_third);
        click(device, R.id.uni_dialog_4but_btn1);
        click(device, R.id.uni_dialog_2but_negative_button);
        // another record: not prepared, the commodity described (the order lists none)
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_4but_btn2);
        type(device, R.id.uni_dialog_bigdescription_text, "Palety");
        click(device, R.id.uni_dialog_bigdescription_next);
        type(device, R.id.uni_dialog_smalltext_text, "."); // no amount: refused
        click(device, R.id.uni_dialog_smalltext_next);
        // The refused "." leaves the amount step on top, so the retyped 12 is accepted and sent as
        // K12.0, with the typed commodity as zPalety.
        type(device, R.id.uni_dialog_smalltext_text, "12");
        click(device, R.id.uni_dialog_smalltext_next);
        click(device, R.id.uni_dialog_2but_positive_button);
        click(device, R.id.uni_dialog_2but_negative_button);

        // Both records go out in one NK20 message.
        assertEquals("NK20;pT24117-1;mNN;mZA;uN;mZN;zPalety;K12.0;uA;", orderMessages(device).get(1));
    }

    /** Usecase M asks for the loaded weight (a lone decimal point is no weight) and sends it. */
    @Test
    public void usecaseMSendsTheLoadedWeight() {
        Device device = startLoading("M");
        click(device, R.id.uni_dialog_2but_positive_button);
        // The weight step refuses "."; "12.5" is then sent as t12.5, placed before the mBV of
        // loading without reservations.
        type(device, R.id.uni_dialog_smalltext_text, ".");
        click(device, R.id.uni_dialog_smalltext_next);
        type(device, R.id.uni_dialog_smalltext_text, "12.5");
        click(device, R.id.uni_dialog_smalltext_next);
        click(device, R.id.uni_dialog_3but_first);

        assertEquals("NK20;pT24117-1;t12.5;mBV;", orderMessages(device).get(1));
    }

    /**
     * The dispo text for usecase E; the two names in its p entry match the two rows offered below,
     * and the unit t in its z entry matches the units field.
     */
    static final String DISPO_E = "#KISS-DISPO:E;1;T24117-1;zPísek,t,20;pPísek,Štěrk;ePalety";

    @Test
    public void dispoELoadingIsCheckedAgainstTheDispoData() {
        Device device = startLoading("E", DISPO_E);

        LinearLayout offered = device.screen.findViewById(R.id.dialog_nakladka_dispoe_scrolltable);
        assertEquals(2, offered.getChildCount());
        offered.getChildAt(0).performClick();
        EditText units = device.screen.findViewById(R.id.dialog_nakladka_dispoe_units);
        // Choosing a row fills the unit from the dispo data and locks the field.
        assertFalse(units.isEnabled());
        assertEquals("t", units.getText().toString());
        type(device, R.id.dialog_nakladka_dispoe_mnozstvi, "19");
        // The ePalety in the message below appears only in this test, which clicks dispoe_ano; the
        // next test does not.
        click(device, R.id.dialog_nakladka_dispoe_ano);
        click(device, R.id.dialog_nakladka_dispoe_dokoncit);

        // 19 lies within ten percent of the dispo's 20, the range 18 to 22, so finishing sends it
        // with no correction step.
        assertEquals("NK20;pT24117-1;zPísek,t,19.0;ePalety;", orderMessages(device).get(1));
        assertEquals(TechnicalOrderState.FINISHED, state(device).technicalOrderState);
        assertEquals("T24117", device.screen(PlanPrepravy.class).getIntent().getStringExtra("transport_mask"));
    }

    @Test
    public void dispoEAmountOutsideTenPercentIsConfirmedOnTheCorrectionScreen() {
        Device device = startLoading("E", DISPO_E);
        ((LinearLayout) device.screen.findViewById(R.id.dialog_nakladka_dispoe_scrolltable)).getChildAt(0).performClick();
        type(device, R.id.dialog_nakladka_dispoe_mnozstvi, "25");
        // 25 is 5 over the dispo's 20, beyond the 2 allowed, so finishing shows the correction
        // screen instead of sending.
        click(device, R.id.dialog_nakladka_dispoe_dokoncit);

        assertTrue(text(device.screen, R.id.uni_dialog_2but_subtitle).startsWith("Zadal jste zboží: Písek 25.0t,"));
        // The negative button keeps the entered 25, sent as 25.0.
        click(device, R.id.uni_dialog_2but_negative_button);
        assertEquals("NK20;pT24117-1;zPísek,t,25.0;", orderMessages(device).get(1));
    }

    /** Cancelled by the storno button, then, started again, by the back key. */
    @Test
    public void cancelSendsNK50AndUnblocks() {
        Device device = startLoading("D");
        click(device, R.id.uni_dialog_2but_storno);
        // Confirmed storno sends NK50 for the same order and puts its state back to STARTED and
        // ACTIVE, so loading can start again.
        yes(device);

        assertEquals(List.of("NK10;pT24117-1;", "NK50;pT24117-1;"), orderMessages(device));
        assertEquals(FunctionalOrderState.STARTED, state(device).functionalOrderState);
        assertEquals(TechnicalOrderState.ACTIVE, state(device).technicalOrderState);
        assertFalse(new PreferencesAsistent(device.application).isBlocked());

        tap(device, device.screen(Activities.class), "NAKLADKA");
        device.screen.onBackPressed();
        assertFalse(device.screen.isFinishing()); // it asks first
        // The back key, once confirmed, repeats the same NK10 and NK50 pair.
        yes(device);
        assertEquals(List.of("NK10;pT24117-1;", "NK50;pT24117-1;", "NK10;pT24117-1;", "NK50;pT24117-1;"),
                orderMessages(device));
        assertEquals(FunctionalOrderState.STARTED, state(device).functionalOrderState);
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
    }
}
