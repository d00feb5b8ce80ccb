/*
 * Tests the Activities screen under Robolectric: which activity tiles are offered and enabled, how
 * an activity blocks the app, and which "#KISS:" status messages its start and end send. The
 * static helpers open the screen, tap tiles by designation, click and type in the screen on top,
 * answer the latest dialog and let time pass. The other test classes reuse them, and every helper
 * that acts runs the device afterwards so the next assertion sees the result. sent and
 * orderMessages reduce each message with body, so expectations hold whatever the send time or
 * checksum.
 */
package cz.melrorex.orderkiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SendOrderStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;

import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.objects.ActivityMenuChoice;
import cz.melrorex.orderkiss.objects.EDCData;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Job 10: rest, waiting, breakdown and traffic jam from the Activities screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {

    /** Starts the app and opens the Activities screen from the main menu's side menu. */
    public static Activities open(Device device) {
        device.start();
        // The handler is called directly with a null view; device.run then lets the started
        // Activities screen come up before device.screen looks it up.
        device.screen(MenuHlaseni.class).hlaseniMenuAktivity(null);
        device.run();
        return device.screen(Activities.class);
    }

    /** Taps the tile of that designation on the page shown; it must be there and enabled. */
    public static void tap(Device device, Activities screen, String designation) {
        int index = indexOf(screen, designation);
        if (index < 0) fail(designation + " not in the menu");
        // The designation is the assertion message, so a disabled tile names itself.
        assertTrue(designation, screen.rewrited.get(index).isEnabled());
        // rewrited holds the tiles in grid order, so its index is also the grid position clicked.
        screen.gridView.performItemClick(null, index, 0);
        device.run();
    }

    /**
     * Linear search returning the first tile with an equal designation, or -1 when the page shown
     * has none.
     */
    static int indexOf(Activities screen, String designation) {
        for (int i = 0; i < screen.rewrited.size(); i++) {
            if (screen.rewrited.get(i).getDesignation().equals(designation)) return i;
        }
        return -1;
    }

    static boolean enabled(Activities screen, String designation) {
        // Only for designations present: with -1 from indexOf, get throws
        // IndexOutOfBoundsException.
        ActivityMenuChoice tile = screen.rewrited.get(indexOf(screen, designation));
        return tile.isEnabled();
    }

    /** Clicks the view of that id on the screen on top. */
    static void click(Device device, int id) {
        // device.screen is whichever screen is on top at the time, so the id must belong to it.
        device.screen.findViewById(id).performClick();
        device.run();
    }

    /** Answers the confirmation shown last with ANO. */
    static void yes(Device device) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.run();
    }

    /** Types into the text field of that id on the screen on top. */
    static void type(Device device, int id, String text) {
        ((EditText) device.screen.findViewById(id)).setText(text);
    }

    /** Lets that many seconds pass on the main looper's clock, then runs the device. */
    public static void idle(Device device, int seconds) {
        // idleFor advances the paused main looper's clock and runs the tasks that fall due in that
        // span, such as a report delayed by a minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        device.run();
    }

    /**
     * Runs the device until the condition holds, for what the app's own threads do in real time
     * (the tachograph poll every 10 s, the reminders, the upload); fails after 30 s, three times
     * the slowest of them, for a slow machine.
     */
    public static void until(Device device, BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, not looper time, because the threads waited for run in
        // real time.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            // The condition is checked before any sleep, so one that already holds returns at
            // once; the check fails only after 30000 ms.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(100);
            device.run();
        }
    }

    /** A "#KISS:" message as "XXNN;params", without its time and checksum. */
    static String body(String message) {
        // For example "#KISS:PN20;1234567890;nAB123;X2A" keeps the four-character code and the
        // parameters, giving "PN20;nAB123;", and "#KISS:OD10;1234567890;X1F" gives "OD10;". The
        // greedy group ends at the last X followed only by hex digits. A text that does not match
        // comes back unchanged.
        return message.replaceFirst("^#KISS:(\\w{4});\\d{10};(.*)X[0-9A-F]+$", "$1;$2");
    }

    /** The "#KISS:" messages sent to the active order, in order. */
    static List<String> orderMessages(Device device) {
        List<String> bodies = new ArrayList<>();
        // Order status messages are taken whole from text, with no "#KISS:" filter.
        for (SendOrderStatusMessageRequest m : device.terminal.getSentOrderStatusMessages()) bodies.add(body(m.text));
        return bodies;
    }

    /** The "#KISS:" messages sent on the KISS status channel, in order. */
    public static List<String> sent(Device device) {
        List<String> bodies = new ArrayList<>();
        for (SendTextStatusMessageRequest m : device.terminal.getSentTextStatusMessages()) {
            // Other texts on this channel are skipped, so only "#KISS:" messages are compared.
            if (m.optionalText.startsWith("#KISS:")) bodies.add(body(m.optionalText));
        }
        return bodies;
    }

    @Test
    public void restAndTrafficJamBlockSendTheirStartAndEndAndUnblock() {
        Device device = new Device();
        Activities screen = open(device);
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);

        tap(device, screen, "ODPOCINEK");
        assertEquals("ODPOCINEK", prefs.getBlockedDesignation());
        assertFalse(enabled(screen, "ODPOCINEK"));
        assertTrue(enabled(screen, "ZRUSIT_AKTIVITU"));
        // a rest is reported once it has lasted a minute
        assertEquals(List.of(), sent(device));
        // 61 s is one second past the minute, so the delayed report is surely due.
        idle(device, 61);
        assertEquals(List.of("OD10;"), sent(device));

        tap(device, screen, "ZRUSIT_AKTIVITU");
        assertFalse(prefs.isBlocked());
        // Cancelling sends the rest's end message at once and lifts the block.
        assertEquals(List.of("OD10;", "OD20;"), sent(device));

        tap(device, screen, "DOPRAVNI_ZACPA");
        assertEquals("DOPRAVNI_ZACPA", prefs.getBlockedDesignation());
        tap(device, screen, "ZRUSIT_AKTIVITU");
        assertFalse(prefs.isBlocked());
        // Unlike the rest, the traffic jam's start message appears without any time passing.
        assertEquals(List.of("OD10;", "OD20;", "DZ10;", "DZ20;"), sent(device));
    }

    @Test
    public void tilesFollowTheTachographAndTheUsecase() {
        Device device = new Device();
        Activities screen = open(device);
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);
        assertTrue(enabled(screen, "PORUCHA/NEHODA"));

        EDCData edc = new EDCData();
        edc.setDriver1(EDCData.Activity.Available);
        // edcData is a static field shared by every test in the JVM; the finally block resets it
        // so the driver state set here cannot reach other tests.
        APIService.edcData = edc;
        try {
            prefs.getSharedPreferences().edit().putString("TACHO", "VDO").apply();
            // Paging is done with a null view, and the tiles shown afterwards reflect the
            // tachograph setting and driver state just stored.
            screen.moveMenuUp(null);
            device.run();
            assertFalse(enabled(screen, "ODPOCINEK"));
            assertFalse(enabled(screen, "PORUCHA/NEHODA"));
            screen.moveMenuDown(null);
            device.run();
            assertTrue(enabled(screen, "CEKANI"));
            tap(device, screen, "CEKANI");
            assertEquals("CEKANI", prefs.getBlockedDesignation());
        } finally {
            APIService.edcData = null;
        }

        // CEKANI is still blocking here, which is why ZRUSIT_AKTIVITU stays enabled, while usecase
        // E removes ODPOCINEK and DOPRAVNI_ZACPA from the menu altogether rather than disabling
        // them.
        prefs.getSharedPreferences().edit().putString("USECASE", "E").apply();
        screen.moveMenuUp(null);
        device.run();
        assertEquals(-1, indexOf(screen, "ODPOCINEK"));
        assertEquals(-1, indexOf(screen, "DOPRAVNI_ZACPA"));
        assertTrue(enabled(screen, "ZRUSIT_AKTIVITU"));
    }
}
