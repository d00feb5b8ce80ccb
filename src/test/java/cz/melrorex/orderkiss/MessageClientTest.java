/*
 * Exercises MessageClient, the messages screen opened from the menu's envelope button. It covers
 * the unread count in the header, writing and replying, marking a message read through its detail,
 * and deleting received and sent messages. Dialogs are found through ShadowDialog.getLatestDialog,
 * so each helper works on the dialog the previous click opened. The terminal records what was sent
 * and holds what was received, and rows returns the list as joined text, newest first.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.MenuHlaseniTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Job 9: the messages to and from dispatch. */
@RunWith(RobolectricTestRunner.class)
public class MessageClientTest {

    @Test
    public void messagesListNewestFirstCountUnreadAndTheDetailMarksReadAndReplies() {
        Device device = new Device();
        MessageClient client = open(device);
        // A new Device holds one received, unread message, so the header starts at one unread.
        assertEquals("SEZNAM ZPRÁV, 1 nepřečtená", text(client, R.id.message_client_nabidka));

        write(device, client, "Jsem na místě");
        assertEquals(Arrays.asList("Jsem na místě"), device.terminal.getSentTextMessages());
        // The sent message is listed above the received one, newest first.
        assertEquals("Jsem na místě|Dobrý den, zítra nakládka v Kladně...", rows(client));

        // A null view and id 0 leave only the position; row 1 is the received message, below the
        // sent one.
        list(client).performItemClick(null, 1, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("Odesílatel: Dispečink", ((TextView) detail.findViewById(R.id.dialog_message_detail_sender)).getText().toString());
        // Opening the detail marks the message read on the terminal; after device.run() the header
        // shows zero, in its plural form.
        device.run();
        assertTrue(device.terminal.getTextMessages().get(0).read);
        assertEquals("SEZNAM ZPRÁV, 0 nepřečtených", text(client, R.id.message_client_nabidka));

        detail.findViewById(R.id.dialog_message_detail_btn_reply).performClick();
        // Reply opens a compose dialog, which send fills as the latest dialog.
        send(device, "Rozumím");
        assertEquals(Arrays.asList("Jsem na místě", "Rozumím"), device.terminal.getSentTextMessages());
        // The reply becomes the newest row.
        assertEquals("Rozumím|Jsem na místě|Dobrý den, zítra nakládka v Kladně...", rows(client));
    }

    @Test
    public void deletingRemovesAReceivedMessageFromTheTerminalAndASentOneFromTheStore() {
        Device device = new Device();
        MessageClient client = open(device);
        write(device, client, "Jsem na místě");

        // Row 1 is the received message: deleting it empties the terminal's received list, while
        // the sent one stays.
        delete(device, client, 1);
        assertTrue(device.terminal.getTextMessages().isEmpty());
        assertEquals("Jsem na místě", rows(client));

        list(client).performItemClick(null, 0, 0);
        // A sent message's detail hides the reply button as INVISIBLE, which keeps its space in
        // the layout.
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_detail_btn_reply).getVisibility());
        delete(device, client, 0);
        // With both messages gone, rows returns an empty string.
        assertEquals("", rows(client));
    }

    /** A bracket opened after the last closed one, as in a frown, leaves the text whole and without author. */
    @Test
    public void aFrownAfterARemarkInBracketsStaysInTheText() {
        Device device = new Device();
        // The text has a closed bracket and then an unclosed one; the row shows it whole, above
        // the message every Device starts with.
        device.terminal.receiveTextMessage("Sklad zavřen (svátek) :(");
        assertEquals("Sklad zavřen (svátek) :(|Dobrý den, zítra nakládka v Kladně...", rows(open(device)));
    }

    /** The messages screen as the main menu opens it. */
    static MessageClient open(Device device) {
        device.start();
        device.screen(MenuHlaseni.class).findViewById(R.id.side_menu_zpravy).performClick();
        device.run();
        return device.screen(MessageClient.class);
    }

    static void write(Device device, MessageClient client, String text) {
        // Called directly with a null view in place of the button that would trigger it, so the
        // compose dialog opens.
        client.sendMessageV(null);
        send(device, text);
    }

    /** Types the text into the open compose dialog and sends it. */
    static void send(Device device, String text) {
        // Relies on the compose dialog being the latest one shown; another dialog opened in
        // between would be filled instead.
        Dialog compose = ShadowDialog.getLatestDialog();
        ((EditText) compose.findViewById(R.id.dialog_send_message_content)).setText(text);
        compose.findViewById(R.id.dialog_send_message_btn_submit).performClick();
        device.run();
    }

    /** Deletes the message of that row through its detail, confirming. */
    static void delete(Device device, MessageClient client, int row) {
        list(client).performItemClick(null, row, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message_detail_remove).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        device.run();
    }

    static ListView list(MessageClient client) {
        return client.findViewById(R.id.message_client_list);
    }

    /** The rows' texts as the list shows them, joined by |. */
    static String rows(MessageClient client) {
        ListView list = list(client);
        StringBuilder rows = new StringBuilder();
        // The adapter is checked on every pass, so with none set no row is read. Each row is built
        // afresh with a null convertView.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.append(i == 0 ? "" : "|").append(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(R.id.message_row_text)).getText());
        }
        return rows.toString();
    }
}
