/*
 * Opens the order detail dialog from the menu and checks its header, content and commodity list,
 * and the hand-off to navigation. It also checks how a Routeable proxy built from JSON reads its
 * coordinates and hashes. The commodities arrive as a text message received before start.
 * Navigation is checked through the NavApp installed on the device, whose trips list records each
 * destination.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.TransportsTest.row;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.internals.DataObjectInvocationHandler;
import com.obsatro.navpad.navapp.NavApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;

/** Job 8: the order detail, its commodities, and Navigate to its destination (issue 7). */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {

    @Test
    public void detailShowsTheOrderItsCommoditiesAndNavigatesToItsDestination() {
        Device device = new Device();
        NavApp navApp = NavApp.install(device.application);
        // The lines after the header are read five per item: number, code, amount, unit and
        // description. Item 2 is sent before item 1, and the list below must show them by number.
        device.terminal.receiveTextMessage("#KISS-ITEMS;1;T24117-1\n2\nL-7702\n4\nks\nNáhradní díly\n1\nL-7701\n12\npal\nEuro palety");
        device.start();
        MenuHlaseni menu = device.screen(MenuHlaseni.class);
        // Clicking menu_hlaseni_ll2 opens the detail as the latest dialog.
        menu.findViewById(R.id.menu_hlaseni_ll2).performClick();
        device.run();

        Dialog detail = ShadowDialog.getLatestDialog();
        String planned = new SimpleDateFormat("dd.MM. HH:mm").format(new Date(device.terminal.getOrder(201).plannedArrival));
        // Only the end after a space is fixed; the label before it is not asserted.
        assertTrue(text(detail, R.id.dialog_command_detail_orderid).endsWith(" T24117-1"));
        assertEquals("NAKLÁDKA " + planned + " Kladno, Průmyslová 1180\nKontakt: Jana Malá       Telefon: +420312555101\n\n"
                + "Nakládka 12 palet, ref. 88412", text(detail, R.id.dialog_command_detail_content));

        detail.findViewById(R.id.dialog_command_detail_btn_kom).performClick();
        ListView commodities = ShadowDialog.getLatestDialog().findViewById(R.id.uni_dialog_listview_list);
        // Item 1 comes first though it was sent second. Each row shows the number, then the amount
        // joined to the unit, then the code, leaving the description out.
        assertEquals("1>> 12pal, L-7701", row(commodities, 0, R.id.row_komodita_t2));
        assertEquals("2>> 4ks, L-7702", row(commodities, 1, R.id.row_komodita_t2));

        detail.findViewById(R.id.dialog_command_detail_btn_navigate).performClick();
        device.run();
        assertEquals(1, navApp.trips.size());
        // One trip is recorded, with the destination's latitude and longitude within 1e-9.
        assertArrayEquals(new double[]{50.14731, 14.10285}, navApp.trips.get(0), 1e-9);
        Intent navigation = device.others.get(device.others.size() - 1);
        assertEquals("com.obsatro.navpad.navapp", navigation.getComponent().getPackageName());
        // After navigating, the last started intent goes to the navigation app's package and the
        // menu is finishing.
        assertTrue(menu.isFinishing());
    }

    /** A destination as the NavApp's JSON carries it: a whole or missing coordinate reads as a double, equal ones hash alike. */
    @Test
    public void routeableFromJsonReadsItsCoordinatesAndHashesAsItEquals() {
        // getLatitude is the whole number 50 and getLongitude is absent. The proxy must return
        // 50.0 and 0.0, so a whole number and a missing key both read as a double.
        String json = "{\"uid\":7,\"getLatitude\":50}";
        Routeable destination = (Routeable) new DataObjectInvocationHandler(Routeable.class, json).createProxyInstance();
        assertEquals(50.0, destination.getLatitude(), 0);
        assertEquals(0.0, destination.getLongitude(), 0);
        Object again = new DataObjectInvocationHandler(Routeable.class, json).createProxyInstance();
        // Two proxies from the same JSON must be equal and hash alike, so the set keeps one.
        assertEquals(1, new HashSet<>(Arrays.asList(destination, again)).size());
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
