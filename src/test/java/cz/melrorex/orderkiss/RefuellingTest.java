/*
 * Walks the refuelling flow from the Activities screen: litres, full tank or not, the payment
 * method and, for cash, the payment details. It checks the TN records sent and that the block set
 * at the start is lifted at the end. startRefuelling and refuel build on ActivitiesTest's open,
 * tap, type, click and sent, which act on whatever dialog device.screen shows. The payment grid
 * comes from the TN preference, read as a comma list, or from a default list when it is unset.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.ActivitiesTest.click;
import static cz.melrorex.orderkiss.ActivitiesTest.open;
import static cz.melrorex.orderkiss.ActivitiesTest.sent;
import static cz.melrorex.orderkiss.ActivitiesTest.tap;
import static cz.melrorex.orderkiss.ActivitiesTest.type;
import static cz.melrorex.orderkiss.ActivitiesTest.yes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Job 14: refuelling (DialogTankovani, DialogDetailPlatby). */
@RunWith(RobolectricTestRunner.class)
public class RefuellingTest {

    /** Opens the refuelling with the payment methods TN set (null: the default list). */
    static Device startRefuelling(String tn) {
        Device device = new Device();
        // TN is written before the tile is tapped; a null tn leaves the preference unset, so the
        // default list is used.
        if (tn != null) new PreferencesAsistent(device.application).getSharedPreferences().edit().putString("TN", tn).apply();
        tap(device, open(device), "TANKOVANI");
        return device;
    }

    /** Litres, full tank or not, then the payment method at that place of the grid. */
    static GridView refuel(Device device, String litres, int fullOrNot, int method) {
        type(device, R.id.uni_dialog_smalltext_text, litres);
        click(device, R.id.uni_dialog_smalltext_next);
        // fullOrNot is the id of the button to press: the tests pass the positive one for a full
        // tank and the negative one otherwise.
        click(device, fullOrNot);
        GridView methods = device.screen.findViewById(R.id.uni_dialog_gridview_grid);
        // method is a grid position, not an id.
        methods.performItemClick(null, method, 0);
        device.run();
        return methods;
    }

    @Test
    public void fullTankPaidWithAFuelCardOfTheTNList() {
        Device device = startRefuelling("OMV,DKV,Hotově");
        // Tapping the tile blocks the app under the designation TANKOVANI until the flow ends or
        // is cancelled.
        assertEquals("TANKOVANI", new PreferencesAsistent(device.application).getBlockedDesignation());
        GridView methods = refuel(device, "412.5", R.id.uni_dialog_2but_positive_button, 1);

        assertEquals(3, methods.getCount());
        // Three entries, one per TN item. Position 1 picks DKV, and the positive button gives FA,
        // where the negative one gives FN in the cash test.
        assertEquals(List.of("TN10;", "TN20;L412.5;FA;jDKV;"), sent(device));
        assertFalse(new PreferencesAsistent(device.application).isBlocked());

        // OMV's tile, recycled by the grid for cash, shows cash alone
        View tile = methods.getAdapter().getView(2, methods.getAdapter().getView(0, null, methods), methods);
        assertEquals("Hotově", ((TextView) tile.findViewById(R.id.payment_method_bigtext)).getText().toString());
        assertEquals("", ((TextView) tile.findViewById(R.id.payment_method_smalltext)).getText().toString());
    }

    /** A lone decimal point, as litres or as the amount, is refused like an empty field. */
    @Test
    public void cashPaymentWithItsDetails() {
        Device device = startRefuelling(null);
        type(device, R.id.uni_dialog_smalltext_text, ".");
        // The lone "." is refused, so the same litres field stays open and refuel types 80 into it
        // next.
        click(device, R.id.uni_dialog_smalltext_next);
        // 80 litres, not full, and method 5 of the default list; the record shows L80.0 and FN.
        refuel(device, "80", R.id.uni_dialog_2but_negative_button, 5);
        // DialogDetailPlatby: cash, document, amount, the second currency
        click(device, R.id.uni_dialog_2but_negative_button);
        type(device, R.id.uni_dialog_bigdescription_text, "P-5521");
        // The document number P-5521 reaches the record as DP-5521.
        click(device, R.id.uni_dialog_bigdescription_next);
        type(device, R.id.uni_dialog_smalltext_text, ".");
        click(device, R.id.uni_dialog_smalltext_next);
        // The lone point is refused as the amount too, so 2890 goes into the same field and
        // becomes A2890.0.
        type(device, R.id.uni_dialog_smalltext_text, "2890");
        click(device, R.id.uni_dialog_smalltext_next);
        click(device, R.id.uni_dialog_2but_negative_button);

        assertEquals(List.of("TN10;", "TN20;L80.0;FN;jHOKA;PHO;DP-5521;A2890.0;CEUR;"), sent(device));
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
    }

    /** Cancelled by the storno button, then, started again, by the back key. */
    @Test
    public void cancelSendsTN50AndUnblocks() {
        Device device = startRefuelling(null);
        click(device, R.id.uni_dialog_smalltext_storno);
        // Storno asks first and yes confirms; the cancel sends TN50 after the TN10 sent when the
        // flow started.
        yes(device);

        assertEquals(List.of("TN10;", "TN50;"), sent(device));
        assertFalse(new PreferencesAsistent(device.application).isBlocked());

        // The Activities screen is still current after the cancel, so the flow starts again from
        // its tile.
        tap(device, device.screen(Activities.class), "TANKOVANI");
        device.screen.onBackPressed();
        assertFalse(device.screen.isFinishing()); // it asks first
        yes(device);
        // Confirming the back-key question cancels the same way, adding a second TN10 and TN50
        // pair and lifting the block.
        assertEquals(List.of("TN10;", "TN50;", "TN10;", "TN50;"), sent(device));
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
    }
}
