/*
 * Walks the trailer, fee, repair request, handover and photo dialogs step by step, clicking and
 * typing in whatever screen is on top with ActivitiesTest's helpers. It checks the "#KISS:"
 * messages sent, the blocking, stored preferences and the photo files written. assertSent compares
 * only the messages sent since its previous call, counted in the field checked, so each step
 * states just its own messages. JUnit makes a new instance per test method, so the count starts at
 * zero in each test. Settings the app needs are written through stored before device.start.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.ActivitiesTest.click;
import static cz.melrorex.orderkiss.ActivitiesTest.tap;
import static cz.melrorex.orderkiss.ActivitiesTest.type;
import static cz.melrorex.orderkiss.ActivitiesTest.yes;
import static cz.melrorex.orderkiss.TransportsTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import cz.melrorex.orderkiss.dialogs.DialogDetailPlatby;
import cz.melrorex.orderkiss.dialogs.DialogFoto2;
import cz.melrorex.orderkiss.dialogs.DialogNaves;
import cz.melrorex.orderkiss.dialogs.DialogPoplatek;
import cz.melrorex.orderkiss.dialogs.DialogPozadavekNaOpravu;
import cz.melrorex.orderkiss.dialogs.DialogPredaniSoupravy;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Jobs 15-19: the trailer, fee, repair request, handover and photo dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Job 15: couple a trailer, uncouple it from the offered list, and cancel a coupling by the
     * storno button and by the back key.
     */
    @Test
    public void trailerCoupleUncoupleAndCancel() {
        Device device = new Device();
        Activities activities = ActivitiesTest.open(device);
        // The trailer tiles are reached by paging the menu down first.
        activities.moveMenuDown(null);
        device.run();

        tap(device, activities, "PRIPOJENI_NAVESU");
        DialogNaves naves = device.screen(DialogNaves.class);
        // The app is blocked while the trailer dialog is open and unblocked once it finishes.
        assertTrue(new PreferencesAsistent(naves).isBlocked());
        type(device, R.id.uni_dialog_smalltext_text, "AB 123");
        click(device, R.id.uni_dialog_smalltext_next);
        assertTrue(naves.isFinishing());
        assertFalse(new PreferencesAsistent(naves).isBlocked());
        // The number typed as "AB 123" is sent as nAB123, without the space, after the start
        // message PN10.
        assertSent(device, "PN10;", "PN20;nAB123;");

        tap(device, activities, "ODPOJENI_NAVESU");
        naves = device.screen(DialogNaves.class);
        ListView known = naves.findViewById(R.id.uni_dialog_onlylist_list);
        // The uncoupling dialog offers a list whose first entry is the trailer just coupled,
        // stored without its space.
        assertEquals(2, known.getCount());
        assertEquals("AB123", known.getItemAtPosition(0));
        // Choosing an entry copies it into the text field, so next sends it without typing.
        known.performItemClick(null, 0, 0);
        assertEquals("AB123", ((EditText) naves.findViewById(R.id.uni_dialog_smalltext_text)).getText().toString());
        click(device, R.id.uni_dialog_smalltext_next);
        assertSent(device, "ON10;", "ON20;nAB123;");
        // The stored set is left empty rather than removed; getStringSet with a null default would
        // otherwise give null, and isEmpty would throw.
        assertTrue(stored(device).getStringSet("NAVESY1", null).isEmpty());

        tap(device, activities, "PRIPOJENI_NAVESU");
        naves = device.screen(DialogNaves.class);
        click(device, R.id.uni_dialog_smalltext_storno);
        // Storno asks for confirmation; after ANO the dialog ends with PN50 in place of PN20, and
        // the block is lifted.
        yes(device);
        assertTrue(naves.isFinishing());
        assertFalse(new PreferencesAsistent(naves).isBlocked());
        assertSent(device, "PN10;", "PN50;");

        tap(device, activities, "PRIPOJENI_NAVESU");
        // The back key leads to the same confirmation, and after ANO to the same pair of messages
        // as storno.
        device.screen.onBackPressed();
        assertFalse(device.screen.isFinishing()); // it asks first
        yes(device);
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
        assertSent(device, "PN10;", "PN50;");
    }

    /** Job 16: a toll paid by card, then another fee, described, paid in cash. */
    @Test
    public void feesAreReportedWithTheirPayment() {
        Device device = new Device();
        device.start();
        MenuHlaseni menu = device.screen(MenuHlaseni.class);

        tile(menu, "POPLATKY");
        device.run();
        DialogPoplatek fee = device.screen(DialogPoplatek.class);
        // A toll goes straight to the payment question, with no description step for the fee
        // itself.
        choose(device, fee.findViewById(R.id.uni_dialog_gridview_grid), "Mýto");
        assertTrue(device.screen instanceof DialogDetailPlatby);
        // The positive button gives JVI and the negative JHO; the description becomes D, the
        // amount A, and the last question's negative button gives CEUR, its positive CCZK.
        click(device, R.id.uni_dialog_2but_positive_button);
        type(device, R.id.uni_dialog_bigdescription_text, "FA 2417");
        click(device, R.id.uni_dialog_bigdescription_next);
        type(device, R.id.uni_dialog_smalltext_text, "1250.5");
        click(device, R.id.uni_dialog_smalltext_next);
        click(device, R.id.uni_dialog_2but_negative_button);
        assertTrue(fee.isFinishing());
        // The amount "1250.5" is sent as typed, while "300" below is sent as 300.0, so amounts go
        // out with at least one decimal.
        assertSent(device, "PL00;mMY;JVI;DFA 2417;A1250.5;CEUR;");

        tile(menu, "POPLATKY");
        device.run();
        fee = device.screen(DialogPoplatek.class);
        choose(device, fee.findViewById(R.id.uni_dialog_gridview_grid), "Jiný poplatek");
        // Any other fee asks for its description first; the semicolon typed here is sent as ^
        // because ; separates the message's parameters.
        type(device, R.id.uni_dialog_bigdescription_text, "Myčka; vnější");
        click(device, R.id.uni_dialog_bigdescription_next);
        assertTrue(device.screen instanceof DialogDetailPlatby);
        click(device, R.id.uni_dialog_2but_negative_button);
        type(device, R.id.uni_dialog_bigdescription_text, "P-88");
        click(device, R.id.uni_dialog_bigdescription_next);
        type(device, R.id.uni_dialog_smalltext_text, "300");
        click(device, R.id.uni_dialog_smalltext_next);
        click(device, R.id.uni_dialog_2but_positive_button);
        assertSent(device, "PL00;mJP;PMyčka^ vnější;JHO;DP-88;A300.0;CCZK;");
    }

    /** Job 17: a repair request for the vehicle (with a fault code) and one for the trailer. */
    @Test
    public void repairRequestsForVehicleAndTrailer() {
        Device device = new Device();
        device.start();
        MenuHlaseni menu = device.screen(MenuHlaseni.class);

        tile(menu, "POZADAVEK_NA_OPRAVU");
        device.run();
        DialogPozadavekNaOpravu repair = device.screen(DialogPozadavekNaOpravu.class);
        // The positive button chooses the vehicle, reported as mVO, which asks for a fault code,
        // sent as z, before the description, sent as P with ; turned into ^.
        click(device, R.id.uni_dialog_2but_positive_button);
        type(device, R.id.uni_dialog_smalltext_text, "E-117");
        click(device, R.id.uni_dialog_smalltext_next);
        type(device, R.id.uni_dialog_bigdescription_text, "Svítí kontrolka motoru; ztráta výkonu");
        click(device, R.id.uni_dialog_bigdescription_next);
        assertTrue(repair.isFinishing());
        assertSent(device, "PO00;mVO;zE-117;PSvítí kontrolka motoru^ ztráta výkonu;");

        tile(menu, "POZADAVEK_NA_OPRAVU");
        device.run();
        repair = device.screen(DialogPozadavekNaOpravu.class);
        // The negative button chooses the trailer, reported as mNA, which skips the fault code
        // step.
        click(device, R.id.uni_dialog_2but_negative_button);
        type(device, R.id.uni_dialog_bigdescription_text, "Prasklá plachta");
        click(device, R.id.uni_dialog_bigdescription_next);
        assertSent(device, "PO00;mNA;PPrasklá plachta;");
    }

    /** Job 18: the handover checklist (usecase M) sent as PS/20, and a cancelled one as PS/50. */
    @Test
    public void truckHandoverChecklistAndCancel() {
        Device device = new Device();
        // commit, not apply, writes the usecase synchronously, so it is stored before the app
        // starts.
        stored(device).edit().putString("USECASE", "M").commit();
        device.start();
        MenuHlaseni menu = device.screen(MenuHlaseni.class);

        tile(menu, "PREDANI_SOUPRAVY");
        device.run();
        DialogPredaniSoupravy handover = device.screen(DialogPredaniSoupravy.class);
        type(device, R.id.uni_dialog_2text_firstbox, "Novák");
        type(device, R.id.uni_dialog_2text_secondbox, "Svoboda");
        // The two names are sent as the a and b parameters.
        click(device, R.id.uni_dialog_2text_next);
        int yes = R.id.uni_dialog_2but_positive_button, no = R.id.uni_dialog_2but_negative_button;
        for (int answer : new int[]{yes, no, no}) click(device, answer); // cab clean, equipment, ADR equipment
        // After the three answers, yes sent as A and no as N in cA;hN;vN, a description step
        // follows, sent as V.
        describe(device, "klíny");
        for (int answer : new int[]{yes, yes, yes, yes}) click(device, answer); // documents, cards, licence, defects
        describe(device, "škrábanec");
        // Four counts, sent in the order typed as z, u, r and p, with no decimal added.
        for (String count : new String[]{"2", "12", "8", "10"}) {
            type(device, R.id.uni_dialog_smalltext_text, count);
            click(device, R.id.uni_dialog_smalltext_next);
        }
        for (int answer : new int[]{no, yes, no}) click(device, answer); // spare wheel, pole, load documents
        describe(device, "CMR");
        // The last description ends the checklist and the dialog, and the whole checklist goes out
        // as one PS20 message.
        assertTrue(handover.isFinishing());
        assertSent(device, "PS20;aNovák;bSvoboda;cA;hN;vN;Vklíny;dA;tA;sA;kA;Kškrábanec;z2;u12;r8;p10;eNA;yA;nN;NCMR;");

        tile(menu, "PREDANI_SOUPRAVY");
        device.run();
        handover = device.screen(DialogPredaniSoupravy.class);
        // With neither name typed, next only shows a toast and stays on the names step; one name
        // is enough to go on.
        click(device, R.id.uni_dialog_2text_next); // no name yet: only a toast
        assertEquals(handover.getString(R.string.ZADEJTE_JEDNO_JMENO), ShadowToast.getTextOfLatestToast());
        type(device, R.id.uni_dialog_2text_firstbox, "Novák");
        click(device, R.id.uni_dialog_2text_next);
        // Storno on the first question, confirmed, ends the handover with PS50 alone.
        click(device, R.id.uni_dialog_2but_storno);
        yes(device);
        assertTrue(handover.isFinishing());
        assertSent(device, "PS50;");
    }

    /**
     * Job 19: five photos from the side menu during a transport, in both categories, go to
     * images_for_upload under the vehicle's name; the fifth ends the dialog.
     */
    @Test
    public void photosAreStoredForUpload() {
        Device device = new Device();
        // The photo setting and the active transport are stored before the side menu is used; the
        // transport's name appears in the file names of one category.
        stored(device).edit().putBoolean("FOTO", true).commit();
        device.start();
        new PreferencesAsistent(device.application).setActiveTransportation("T24117");

        click(device, R.id.side_menu_prikazy2);
        DialogFoto2 photo = device.screen(DialogFoto2.class);
        // i = 0, 2 and 4 press the positive button and i = 1 and 3 the negative one, which matches
        // the three DOC_PP_T24117 files and the two SER files expected; the fifth press finishes
        // the dialog.
        for (int i = 0; i < 5; i++) {
            click(device, i % 2 == 0 ? R.id.uni_dialog_2but_positive_button : R.id.uni_dialog_2but_negative_button);
        }
        assertTrue(photo.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photo).getResultCode());
        assertEquals(5, shadowOf(photo).getResultIntent().getStringArrayListExtra("data").size());
        List<String> names = new ArrayList<>();
        for (File file : new File(Environment.getExternalStorageDirectory(), "images_for_upload").listFiles()) {
            assertTrue(file.getName(), file.length() > 0);
            // The time part, such as "_123456_654321_7_", differs per shot and is replaced by
            // "_<time>_" so the names can be compared; they are sorted because listFiles gives no
            // fixed order.
            names.add(file.getName().replaceAll("_\\d{6}_\\d{6}_\\d{1,3}_", "_<time>_"));
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("KISS_MR017_<time>_DOC_PP_T24117.jpg", "KISS_MR017_<time>_DOC_PP_T24117.jpg",
                "KISS_MR017_<time>_DOC_PP_T24117.jpg", "KISS_MR017_<time>_SER.jpg", "KISS_MR017_<time>_SER.jpg"), names);
    }

    /**
     * Job 19: a photo taken while the dialog is recreated behind the camera app is kept, and the
     * back key stores it for upload.
     */
    @Test
    public void photoTakenDuringARecreationIsStoredOnBack() {
        Device device = new Device();
        // The dialog is built on its own with Robolectric, not opened through the app.
        ActivityController<DialogFoto2> photo = Robolectric.buildActivity(DialogFoto2.class).setup();
        photo.get().findViewById(R.id.uni_dialog_2but_negative_button).performClick();
        // The camera intent is taken from the first instance, and after recreate the result is
        // delivered to the new one, so the dialog must carry its pending photo across the
        // recreation.
        Intent capture = shadowOf(photo.get()).getNextStartedActivityForResult().intent;
        photo.recreate();
        shadowOf(photo.get()).receiveResult(capture, Activity.RESULT_OK, null);
        photo.get().onBackPressed();
        device.run();

        String[] stored = LoadingTest.photos();
        assertEquals(1, stored.length);
        // One file of the SER category, the one the negative button chooses, as in the test above.
        assertTrue(stored[0], stored[0].endsWith("_SER.jpg"));
    }

    // ---------------------------------------------------------------------------------------------

    /** Writes into the description step shown and goes on. */
    private static void describe(Device device, String text) {
        type(device, R.id.uni_dialog_bigdescription_text, text);
        click(device, R.id.uni_dialog_bigdescription_next);
    }

    /** Taps the tile of a dialog's grid that shows that text. */
    private static void choose(Device device, GridView grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (text.equals(((TextView) tile.findViewById(R.id.stop_menu_tile_content)).getText().toString())) {
                grid.performItemClick(tile, i, i);
                device.run();
                return;
            }
        }
        fail(text + " not offered");
    }

    private static SharedPreferences stored(Device device) {
        // Reads the app's preferences without a started screen, so tests can prepare settings
        // before device.start.
        return new PreferencesAsistent(device.application).getSharedPreferences();
    }

    /** Checks the KISS messages sent since the last check, as ActivitiesTest.sent gives them. */
    private void assertSent(Device device, String... expected) {
        List<String> sent = ActivitiesTest.sent(device);
        // For example, after two messages checked is 2; with four sent, the sublist from 2 to 4
        // holds just the two new ones. Math.min keeps the start within the list if fewer messages
        // exist than counted.
        assertEquals(Arrays.asList(expected), sent.subList(Math.min(checked, sent.size()), sent.size()));
        checked = sent.size();
    }

    /**
     * Number of messages already compared by assertSent in this test.
     */
    private int checked;
}
