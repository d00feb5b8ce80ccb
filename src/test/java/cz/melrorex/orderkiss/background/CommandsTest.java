/*
 * Feeds text messages into the terminal double and checks what the background service does with
 * #KISS and #OrderKISS commands. Item lists and dispo data are stored as Gson JSON in preferences,
 * keyed by order number. Configuration commands change preferences, and the replies go back as
 * status messages with id 4, which lastReply reads. After each command, device.run() lets the
 * service finish handling it before preferences or sent messages are inspected.
 */
package cz.melrorex.orderkiss.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;

import cz.melrorex.orderkiss.Device;
import cz.melrorex.orderkiss.objects.Commodities;
import cz.melrorex.orderkiss.objects.DispoE;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Job 22: commands from dispatch in text messages. */
@RunWith(RobolectricTestRunner.class)
public class CommandsTest {

    @Test
    public void itemsAndDispoDataAreStoredForTheirOrderAndTheCommandsDeleted() {
        Device device = new Device();
        // one came while the app was not running (an item in it without a number is left out),
        // one comes while it runs
        device.terminal.receiveTextMessage("#KISS-ITEMS;1;T24117-1\n1\nL-881\n12\npal\nPalety EUR\nx\nL-883\n1\nks\nFólie\n2\nL-882\n3\nks\nBedny");
        // The items message is already waiting before start(), so the app must take it from the
        // terminal's inbox at startup and not from a live delivery.
        device.start();
        // Each item takes five lines: index, code, amount, unit, description. Here
        // "1/L-881/12/pal/Palety EUR" and "2/L-882/3/ks/Bedny" are kept, and the record starting
        // with "x" is dropped, which leaves 2 items with Bedny second.
        device.terminal.receiveTextMessage("#KISS-DISPO:E;1;T24117-2;r500;zŠtěrk,t,24;pŠtěrk,Písek;t30");
        device.run();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.application);
        Commodities items = new Gson().fromJson(prefs.getString("ORDERKISS-ITEMS-DATA:T24117-1", null), Commodities.class);
        assertEquals(2, items.getCommoditiesData().size());
        assertEquals("Bedny", items.getCommoditiesData().get(1).getDescription());
        DispoE dispo = new Gson().fromJson(prefs.getString("ORDERKISS-DISPO-E:T24117-2", null), DispoE.class);
        // In the dispo line, r500 gives the radius 500, the third field of z gives the amount
        // "24", p lists the allowed commodities, and t30 gives the time 30.
        assertEquals(500, dispo.getDestinationRadius());
        assertEquals("24", dispo.getAmount());
        assertEquals(List.of("Štěrk", "Písek"), dispo.getAllowedComodities());
        assertEquals(30, dispo.getTime());
        List<String> inbox = new ArrayList<>();
        for (TextMessage m : device.terminal.getTextMessages()) inbox.add(m.textMessage);
        // Both commands are removed from the terminal's inbox after handling, so no text
        // containing #KISS remains.
        assertFalse(inbox.toString().contains("#KISS"));
    }

    @Test
    public void configurationCommandsAreAppliedAndReportedOnStatusFour() {
        Device device = new Device();
        device.start();
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);

        // The reply echoes each key. The Bluetooth address comes back upper-cased, and the unknown
        // code XYZ is named.
        command(device, "#OrderKISS-SET:USECASE=C;EDCBTA=00:1a:7d:da:71:13;CURR=EUR,XYZ");
        assertEquals("Příkaz přijat\nUSECASE ==> \"C\"\nEDCBTA ==> \"00:1A:7D:DA:71:13\"\nCURR ==> XYZ je neevidovaná měna\n", lastReply(device));
        assertEquals("C", prefs.getUsecase());
        // CURR still reads as the default CZK, so the list containing an unknown code is not
        // applied at all, not even its EUR.
        assertEquals("CZK", prefs.getSharedPreferences().getString("CURR", "CZK"));

        command(device, "#OrderKISS-GET");
        assertTrue(lastReply(device), lastReply(device).contains("EDCBTA: 00:1A:7D:DA:71:13\nUSECASE: C\n"));

        // Blocks the activity as ODPOCINEK so that RESET:ACTIVITY has something to clear.
        BridgeConn.blockActivity(device.application, "Odpočinek", "ODPOCINEK");
        command(device, "#OrderKISS-RESET:ACTIVITY");
        assertEquals("Příkaz přijat\nData aktivit byla zresetována!\n", lastReply(device));
        assertFalse(prefs.isBlocked());

        command(device, "#OrderKISS-DIAG:EDC");
        // The diagnostic reply also travels as a status 4 message and carries the EDC type, which
        // is X because no tachograph was set.
        assertTrue(lastReply(device), lastReply(device).startsWith("DIAGNOSTIKA EDC MODULU\n"));
        assertTrue(lastReply(device), lastReply(device).contains("\nEDC Type:X\n"));
        assertEquals(1, device.terminal.getTextMessages().size());
    }

    private static void command(Device device, String text) {
        device.terminal.receiveTextMessage(text);
        device.run();
    }

    /** The last reply to dispatch on the administrator's status 4. */
    private static String lastReply(Device device) {
        String reply = null;
        for (SendTextStatusMessageRequest m : device.terminal.getSentTextStatusMessages()) {
            // Returns null when no status 4 message was sent. When there are several, the last one
            // wins, with its "#KISS-ADMIN:" prefix removed.
            if (m.statusId == 4L) reply = m.optionalText.substring("#KISS-ADMIN:".length());
        }
        return reply;
    }
}
