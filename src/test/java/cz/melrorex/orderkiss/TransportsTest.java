/*
 * Exercises the transport screens end to end on a simulated device. The transports list groups
 * orders by the number before the dash, and the plan lists a transport's orders. Menu tiles pause,
 * resume and end transports and other drives. Each test sets order states on the fake terminal,
 * starts the device, taps tiles or rows, then checks the PP, NP or SJ messages that reached the
 * terminal, the orders' states and the flags in PreferencesAsistent. Static helpers for setting
 * states, tapping tiles, opening a plan, reading rows and filtering messages are shared with other
 * test classes.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.ActivitiesTest.click;
import static cz.melrorex.orderkiss.ActivitiesTest.sent;
import static cz.melrorex.orderkiss.MenuHlaseniTest.next;
import static cz.melrorex.orderkiss.MenuHlaseniTest.text;
import static cz.melrorex.orderkiss.MenuHlaseniTest.tiles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Jobs 4-7: transports, their plan, pausing and ending them, and the other drives. */
@RunWith(RobolectricTestRunner.class)
public class TransportsTest {
    /**
     * Captured when the instance is created, before a test changes it; JUnit creates a fresh
     * instance for each test method.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** The device's zone, which a test may set, back as it was. */
    @After
    public void zoneBack() {
        // Without this, a UTC default set by one test would stay in force for the tests run after
        // it in the same JVM.
        TimeZone.setDefault(zone);
    }

    @Test
    public void transportsGroupOrdersByBaseOpenTheirPlanOfferOtherDriveAndHelp() throws Exception {
        // UTC makes the device zone differ from Prague, so the row's time shows whether the app
        // converts to Prague time instead of using the device zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        Device device = new Device();
        state(device, 201, TechnicalOrderState.ACCEPTED);
        // a cancelled transport planned earlier is not the next one
        Order cancelled = new Order(Version.CURRENT);
        cancelled.number = "T24116-1";
        cancelled.plannedArrival = System.currentTimeMillis();
        state(device, device.terminal.addOrder(cancelled).id, TechnicalOrderState.CANCELLED);
        device.start();
        tile(device.screen(MenuHlaseni.class), "ZACATEK_PREPRAVY_PRIKAZU");
        device.run();

        ZacatekPrepravy transports = device.screen(ZacatekPrepravy.class);
        ListView list = transports.findViewById(R.id.zacatek_prepravy_list);
        // The heading gives the number, the state in Czech and the order count with its plural
        // form: T24117 has orders 201 and 202, T24118 only 203.
        assertEquals("T24117 - Nezačato, 2 příkazy", row(list, 0, R.id.zacatek_prepravy_tile_h1));
        assertEquals("T24116 - Zrušeno, 1 příkaz", row(list, 1, R.id.zacatek_prepravy_tile_h1));
        assertEquals("T24118 - Nezačato, 1 příkaz", row(list, 2, R.id.zacatek_prepravy_tile_h1));
        // the planned arrival in Prague time, on a device in another zone
        SimpleDateFormat prague = new SimpleDateFormat("dd.MM. HH:mm");
        prague.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
        // The expected text is built with a Prague formatter from order 201's own planned arrival,
        // so it does not depend on the current clock.
        assertEquals(prague.format(new Date(device.terminal.getOrder(201).plannedArrival)) + " Kladno, Průmyslová 1180, Nakládka 12 palet, ref. 88412",
                row(list, 0, R.id.zacatek_prepravy_tile_h2));
        list.performItemClick(null, 0, 0);
        Intent plan = next(transports);
        assertEquals(PlanPrepravy.class.getName(), plan.getComponent().getClassName());
        assertEquals("T24117", plan.getStringExtra("transport_mask"));
        assertEquals(1, plan.getIntExtra("mode", 0));
        assertTrue(plan.getBooleanExtra("canStart", false));
        list.performItemClick(null, 2, 0);
        assertFalse(next(transports).getBooleanExtra("canStart", true));

        // With no manual.pdf in the app's external files directory, help shows only a toast.
        transports.zacatekPrepravyAsk(null);
        assertEquals(transports.getString(R.string.NEDOSTUPNY_MANUAL), ShadowToast.getTextOfLatestToast());
        // A minimal one-page PDF is enough to open the help dialog with its PDFView; ISO-8859-1
        // writes each character as one byte.
        Files.write(new File(transports.getExternalFilesDir(null), "manual.pdf").toPath(),
                "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1));
        transports.zacatekPrepravyAsk(null);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertTrue(help.findViewById(R.id.napovedaPDF) instanceof PDFView);

        click(device, R.id.zacatek_prepravy_jina_jizda);
        click(device, R.id.dialog_jina_jizda_preprava);
        // The other drive's number ends in ten generated digits, so a regex checks it instead of a
        // fixed value.
        assertTrue(kiss(device, "NP").get(0).matches("NP10;pNP_MR017_\\d{10};"));
        assertTrue(new PreferencesAsistent(device.application).isActiveOtherTransportation());
        // resumed with the other drive under way, the screen offers no other drive
        assertTrue(transports.isResumed());
        assertFalse(transports.findViewById(R.id.zacatek_prepravy_jina_jizda).isEnabled());
    }

    @Test
    public void planListsOrdersByNumberStartsOneWithPP10AndShowsItsDetail() {
        Device device = new Device();
        state(device, 201, TechnicalOrderState.ACCEPTED);
        // The number -10 checks that the plan sorts by the part after the dash as a number: 10
        // comes after 2, whereas as text it would fall between 1 and 2.
        Order third = new Order(Version.CURRENT);
        third.number = "T24117-10";
        third.type = OrderType.DELIVERY;
        third.description = "Vrácení palet";
        third.destinationDescription = "Kladno, Průmyslová 1180";
        device.terminal.addOrder(third);
        device.start();
        PlanPrepravy plan = plan(device, "T24117", true);

        ListView list = plan.findViewById(R.id.plan_prepravy_list);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("1 - Nakládka 12 palet, ref. 88412", row(list, 0, R.id.plan_prepravy_tile_line2));
        assertEquals("2 - Vykládka 12 palet", row(list, 1, R.id.plan_prepravy_tile_line2));
        assertEquals("10 - Vrácení palet", row(list, 2, R.id.plan_prepravy_tile_line2));

        // The row's start icon is clicked on a freshly built row view with a null convertView, so
        // the list need not be laid out.
        list.getAdapter().getView(0, null, list).findViewById(R.id.plan_prepravy_tile_icon).performClick();
        device.run();
        assertEquals(TechnicalOrderState.ACTIVE, device.terminal.getOrder(201).orderState.technicalOrderState);
        // Starting an order sends a single PP10 for the whole transport, not one per order.
        assertEquals(1, kiss(device, "PP").size());
        assertEquals("PP10;pT24117;", kiss(device, "PP").get(0));
        assertEquals("T24117", new PreferencesAsistent(device.application).getActiveTransportation());
        // The last entry of device.others carries the HOME category, so starting the order also
        // sends the device to the home screen.
        assertTrue(device.others.get(device.others.size() - 1).hasCategory(Intent.CATEGORY_HOME));

        list.performItemClick(null, 1, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail.isShowing());
        assertTrue(((TextView) detail.findViewById(R.id.dialog_command_detail_orderid)).getText().toString().endsWith("T24117-2"));
    }

    @Test
    public void pausingSendsPP30SuspendsTheOrderAndTheTransportResumesWithPP40() {
        Device device = new Device();
        new PreferencesAsistent(device.application).setActiveTransportation("T24117");
        device.start();
        MenuHlaseni menu = device.screen(MenuHlaseni.class);
        tile(menu, "PRERUSENI_PREPRAVY");
        // The positive button of the confirmation dialog confirms the pause.
        ShadowDialog.getLatestDialog().findViewById(R.id.uni_dialog_2but_positive_button).performClick();
        device.run();

        assertEquals("PP30;pT24117;", kiss(device, "PP").get(0));
        assertEquals(TechnicalOrderState.SUSPENDED, device.terminal.getOrder(201).orderState.technicalOrderState);
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);
        assertFalse(prefs.isActiveTransportation());
        assertTrue(prefs.isPausedTransport("T24117"));
        assertEquals("PŘERUŠENÁ PŘEPRAVA", text(menu, R.id.menu_hlaseni_actual_command));

        // Starting again brings up a fresh menu, which is read through device.screen instead of
        // the old one.
        device.start();
        tile(device.screen(MenuHlaseni.class), "ZACATEK_PREPRAVY_PRIKAZU");
        device.run();
        ZacatekPrepravy transports = device.screen(ZacatekPrepravy.class);
        ListView list = transports.findViewById(R.id.zacatek_prepravy_list);
        assertEquals("T24117 - Přerušeno, 2 příkazy", row(list, 0, R.id.zacatek_prepravy_tile_h1));
        list.performItemClick(null, 0, 0);
        device.run();

        PlanPrepravy plan = device.screen(PlanPrepravy.class);
        View resume = plan.findViewById(R.id.plan_prepravy_zahajit);
        // For a paused transport, the plan shows its start button so the transport can be resumed.
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        device.run();
        assertEquals("PP40;pT24117;", kiss(device, "PP").get(1));
        assertEquals("T24117", prefs.getActiveTransportation());
        assertFalse(prefs.isPausedTransport("T24117"));
        ListView orders = plan.findViewById(R.id.plan_prepravy_list);
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.plan_prepravy_tile_icon).performClick();
        device.run();
        assertEquals(TechnicalOrderState.ACTIVE, device.terminal.getOrder(201).orderState.technicalOrderState);
        // Starting order 201 after the resume sends no further PP message, so only PP30 and PP40
        // remain.
        assertEquals(2, kiss(device, "PP").size());
    }

    @Test
    public void endingATransportWaitsForItsOrdersThenDeletesThemWithPP20() {
        Device device = new Device();
        new PreferencesAsistent(device.application).setActiveTransportation("T24117");
        device.start();
        MenuHlaseni menu = device.screen(MenuHlaseni.class);
        assertTrue(tiles(menu).contains("KONEC_PREPRAVY- "));
        // Called directly rather than through tile, which would assert that the tile is enabled;
        // with 201 and 202 still open, it refuses with a toast that names the transport.
        menu.actionKonecPrepravy();
        device.run();
        assertEquals(menu.getString(R.string.NEJPRVE_DOKONCI_PRIKAZY) + " T24117", ShadowToast.getTextOfLatestToast());

        // With 201 finished and 202 cancelled, none of the transport's orders is still open, so it
        // can be ended.
        state(device, 201, TechnicalOrderState.FINISHED);
        state(device, 202, TechnicalOrderState.CANCELLED);
        device.start();
        tile(device.screen(MenuHlaseni.class), "KONEC_PREPRAVY");
        device.run();
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("Konec přepravy T24117", ((TextView) end.findViewById(R.id.dialog_jina_jizda_konec_nadpis)).getText().toString());
        end.findViewById(R.id.dialog_jina_jizda_konec_ukoncit).performClick();
        device.run();

        // Ending deletes only this transport's orders from the terminal; 203 belongs to T24118 and
        // stays.
        assertNull(device.terminal.getOrder(201));
        assertNull(device.terminal.getOrder(202));
        assertNotNull(device.terminal.getOrder(203));
        assertEquals("PP20;pT24117;", kiss(device, "PP").get(0));
        assertFalse(new PreferencesAsistent(device.application).isActiveTransportation());
    }

    @Test
    public void aServiceDriveStartsWithSJ10AndEndsWithSJ20() {
        Device device = new Device();
        device.start();
        device.show(Robolectric.buildActivity(ZacatekPrepravy.class).setup());
        click(device, R.id.zacatek_prepravy_jina_jizda);
        click(device, R.id.dialog_jina_jizda_servisni);
        // The service drive gets a generated number, read back from the preferences so both SJ
        // messages can be checked against it.
        String number = new PreferencesAsistent(device.application).getOtherOrderNumber();
        assertTrue(number.matches("SJ_MR017_\\d{10}"));
        assertEquals("SJ10;p" + number + ";", kiss(device, "SJ").get(0));

        device.start();
        MenuHlaseni menu = device.screen(MenuHlaseni.class);
        // With the service drive under way, the current-command line shows the other-drive text,
        // and the end tile ends the drive rather than a transport.
        assertEquals("JINÁ JÍZDA", text(menu, R.id.menu_hlaseni_actual_command));
        tile(menu, "KONEC_PREPRAVY");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_jina_jizda_konec_ukoncit).performClick();
        device.run();
        assertEquals("SJ20;p" + number + ";", kiss(device, "SJ").get(1));
        assertFalse(new PreferencesAsistent(device.application).isOtherOrder());
    }

    /** Sets an order's state on the terminal, as its other jobs (loading, unloading, dispatch) leave it. */
    static void state(Device device, long order, TechnicalOrderState state) {
        // The functional state is reset to UNKNOWN on every call, so a STARTED or STARTED_WORK set
        // earlier is lost; a missing order id fails here with a null order.
        device.terminal.getOrder(order).orderState = new OrderState(state, FunctionalOrderState.UNKNOWN);
    }

    /** Taps the menu tile of that designation; it must be there and enabled. */
    static void tile(MenuHlaseni menu, String designation) {
        GridView grid = menu.findViewById(R.id.menu_hlaseni_grid);
        // rendered holds the tiles in grid order, so the matching index is also the grid position
        // to click.
        for (int i = 0; i < menu.rendered.size(); i++) {
            if (menu.rendered.get(i).getDesignation().equals(designation)) {
                // The designation is the assertion message, so a failure names the disabled tile.
                assertTrue(designation, menu.rendered.get(i).isEnabled());
                grid.performItemClick(null, i, 0);
                return;
            }
        }
        // Reached only when no rendered tile has that designation.
        fail(designation + " not in the menu");
    }

    /** The plan of a transport as the transports screen opens it for starting. */
    static PlanPrepravy plan(Device device, String transport, boolean canStart) {
        Intent open = new Intent(device.application, PlanPrepravy.class).putExtra("transport_mask", transport)
                .putExtra("mode", 1).putExtra("canStart", canStart);
        // Robolectric's setup takes the activity through create, start and resume before the
        // device is given it.
        device.show(Robolectric.buildActivity(PlanPrepravy.class, open).setup());
        return device.screen(PlanPrepravy.class);
    }

    /** The text of the view of that id in a row of the list. */
    static String row(ListView list, int row, int id) {
        // Each call builds a new row view with a null convertView, so any row can be read whether
        // or not the list is laid out.
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    /** The KISS messages of that event type that reached the terminal, in order, as ActivitiesTest.sent gives them. */
    public static List<String> kiss(Device device, String event) {
        // Matching is by prefix as given, and the stream keeps the order of sent, so index 0 is
        // the earliest message of that event.
        return sent(device).stream().filter(m -> m.startsWith(event)).collect(Collectors.toList());
    }
}
