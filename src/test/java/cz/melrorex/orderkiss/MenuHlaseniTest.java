/*
 * Checks MenuHlaseni after start-up with a preset state. The menu must show the actual order line
 * and its details, the blocked activity with its start time, distance and speed, the driver info
 * and the mail icon. It must also enable the right tiles for a transport under way. Each side-menu
 * button is then clicked and the screen it starts is checked. The helpers text, tiles and next are
 * shared with the other test classes, which read views and started intents through them.
 */
package cz.melrorex.orderkiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import cz.melrorex.orderkiss.dialogs.DialogFoto2;
import cz.melrorex.orderkiss.dialogs.DialogZadejteAktivitu;
import cz.melrorex.orderkiss.objects.ActivityMenuChoice;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Job 3: the main menu shows the driver's state and leads to the other screens. */
@RunWith(RobolectricTestRunner.class)
public class MenuHlaseniTest {

    @Test
    public void menuShowsOrderActivitySpeedDriverAndMailAndEnablesTilesByState() {
        Device device = new Device();
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);
        // Preferences, the active transportation and the blocked activity are all set before
        // device.start(), so they are in place when the menu first renders.
        prefs.getSharedPreferences().edit().putString("TACHO", "0").putBoolean("FOTO", true).apply();
        prefs.setActiveTransportation("T24117");
        BridgeConn.blockActivity(device.application, "Odpočinek", "ODPOCINEK");
        device.start();
        // Speed changes after start, and device.run() comes before the speed line is read.
        device.terminal.setSpeed(2.0);
        device.run();

        MenuHlaseni menu = device.screen(MenuHlaseni.class);
        // The expected planned time is formatted from order 201's plannedArrival with the same
        // dd.MM. HH:mm pattern and default time zone, so the check holds in any zone.
        String planned = new SimpleDateFormat("dd.MM. HH:mm").format(new Date(device.terminal.getOrder(201).plannedArrival));
        assertEquals("NAKLÁDKA, " + planned + ", T24117-1, Kladno, Průmyslová 1180", text(menu, R.id.menu_hlaseni_actual_command));
        assertEquals("Nakládka 12 palet, ref. 88412", text(menu, R.id.menu_hlaseni_actual_command_details));
        // The regex fixes only the format, because the block's start time is taken when
        // blockActivity runs and its digits vary.
        assertTrue(text(menu, R.id.menu_hlaseni_actualactivity).matches("Od: \\d\\d\\.\\d\\d\\. \\d\\d:\\d\\d - Odpočinek"));
        // Only the end is fixed; the distance before " m" is not asserted.
        assertTrue(text(menu, R.id.menu_hlaeni_speed).endsWith(" m | 2.0 km/h"));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.driver_info_api).getVisibility());
        assertEquals("Petr Dvořák", text(menu, R.id.driver_info_api_content));
        ImageButton mail = menu.findViewById(R.id.side_menu_zpravy);
        // getCreatedFromResId tells which drawable the envelope button was given; the red one is
        // expected in this state.
        assertEquals(R.drawable.ic_envelope_red, shadowOf(mail.getDrawable()).getCreatedFromResId());
        // an order of the transport is under way: no new start, no end yet; pause, repairs and fees
        assertEquals("ZACATEK_PREPRAVY_PRIKAZU- KONEC_PREPRAVY- PRERUSENI_PREPRAVY+ POZADAVEK_NA_OPRAVU+ POPLATKY+ ",
                tiles(menu));
        // the first tile, recycled by the grid for the pause, shows the pause
        GridView grid = menu.findViewById(R.id.menu_hlaseni_grid);
        // A fresh tile from position 0 is passed back as convertView for position 2. The adapter
        // must overwrite every field it reuses, so the content matches rendered.get(2).
        View tile = grid.getAdapter().getView(2, grid.getAdapter().getView(0, null, grid), grid);
        assertEquals(menu.rendered.get(2).getText(), ((TextView) tile.findViewById(R.id.menu_hlaseni_tile_content)).getText().toString());

        int[] buttons = {R.id.side_menu_zpravy, R.id.side_menu_aktivity, R.id.side_menu_prepravy, R.id.side_menu_plan,
                R.id.side_menu_prikazy2};
        Class<?>[] screens = {MessageClient.class, Activities.class, ZacatekPrepravy.class, PlanPrepravy.class,
                DialogFoto2.class};
        // The two arrays are paired by index and must stay the same length and order; each click
        // is checked against the screen at that index.
        for (int i = 0; i < buttons.length; i++) {
            menu.findViewById(buttons[i]).performClick();
            Intent next = next(menu);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // ZacatekPrepravy is opened read-only, and PlanPrepravy gets the active transportation
            // T24117 as transport_mask.
            if (screens[i] == ZacatekPrepravy.class) assertTrue(next.getBooleanExtra("viewOnly", false));
            if (screens[i] == PlanPrepravy.class) assertEquals("T24117", next.getStringExtra("transport_mask"));
        }
        device.run();
    }

    public static String text(Activity screen, int id) {
        // The cast is unchecked, so the id must name a TextView on that screen, or a
        // ClassCastException or NullPointerException follows.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The menu's tiles by designation, each with + when enabled and - when not. */
    static String tiles(MenuHlaseni menu) {
        // Each tile adds its designation, a sign and a space, so the result ends with a space, as
        // the expected strings show.
        StringBuilder tiles = new StringBuilder();
        for (ActivityMenuChoice tile : menu.rendered) {
            tiles.append(tile.getDesignation()).append(tile.isEnabled() ? "+ " : "- ");
        }
        return tiles.toString();
    }

    /** The next screen the app started, past the reminder the service raises on its own. */
    static Intent next(Activity screen) {
        Intent next;
        do {
            // Pulls started intents until one is not DialogZadejteAktivitu. It returns that
            // intent, or null once the queue is empty; an intent with no component ends the loop
            // and is returned as it is.
            next = shadowOf(screen).getNextStartedActivity();
        } while (next != null && next.getComponent() != null
                && next.getComponent().getClassName().equals(DialogZadejteAktivitu.class.getName()));
        return next;
    }
}
