/*
 * Activity screen that shows the text messages exchanged with dispatch, along with the driver's
 * current order, current activity and tachograph or driver-login panel. onResume starts APIService
 * and refreshes everything. writeMessages loads the received messages through ProConnectSdk, and
 * on the UI thread messageGetted merges them with the locally saved sent messages from BridgeConn,
 * sorts them newest first and stores them in the static rewrited list that backs both the adapter
 * and the item-click handler. The detail and send dialogs change messages (mark read, delete,
 * send) and then call writeMessages again, so the list, unread count and envelope icon are
 * rebuilt. Listeners registered with APIService in onResume push later order, activity, message
 * and driver changes into the same views.
 */
package cz.melrorex.orderkiss;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SetTextMessageReadRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;

import cz.melrorex.orderkiss.adapters.MessageListAdapter;
import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.dialogs.DialogFoto2;
import cz.melrorex.orderkiss.objects.EDCData;
import cz.melrorex.orderkiss.objects.Message;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Okno zobrazující zprávy od / pro dispečink s příkazy
 *
 */
public class MessageClient extends Activity {
    /**
     * View references looked up once in onCreate; the write* methods and the APIService callbacks
     * update them later, always through the UI thread.
     */
    TextView actualOrder, actualOrderDetails, actualActivity, neprecteno;
    RelativeLayout orderLayout;
    ProConnectSdk proConnectSdk;
    PreferencesAsistent preferencesAsistent;
    ImageButton messageButton;

    /**
     * Last sorted message list, shared by all instances because it is static; item positions in
     * the ListView index into it, so it must be the same list that was given to the adapter.
     */
    static ArrayList<Message> rewrited;

    /**
     * Static flag that is true only between onResume and onPause, so code outside the activity can
     * tell whether this screen is in the foreground.
     */
    public static boolean isShowing = false;
    ListView messageList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_client);

        // A new SDK instance per activity creation; every executeTask call in this class goes
        // through it.
        proConnectSdk = new ProConnectSdk(this);
        preferencesAsistent = new PreferencesAsistent(this);

        actualOrder = (TextView) findViewById(R.id.message_client_actual_command);
        actualOrderDetails = (TextView) findViewById(R.id.message_client_actual_command_details);
        actualActivity = (TextView) findViewById(R.id.message_client_actualactivity);
        orderLayout = (RelativeLayout) findViewById(R.id.message_client_ll2);

        neprecteno = (TextView) findViewById(R.id.message_client_nabidka);
        messageButton = (ImageButton) findViewById(R.id.side_menu_zpravy);

        messageList = (ListView) findViewById(R.id.message_client_list);

        // Clicks are ignored until the first load has filled rewrited, which avoids indexing a
        // null list.
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (rewrited != null) {
                    showMessageDetail(rewrited.get(position));
                }
            }
        });

        // When the FOTO preference is absent or false, the photo side-menu button is disabled,
        // made unclickable and removed from the layout with GONE, so it takes no space.
        if (!preferencesAsistent.getSharedPreferences().getBoolean("FOTO", false)) {
            findViewById(R.id.side_menu_prikazy2).setEnabled(false);
            findViewById(R.id.side_menu_prikazy2).setClickable(false);
            findViewById(R.id.side_menu_prikazy2).setVisibility(View.GONE);
        } else {
            if(!preferencesAsistent.getSharedPreferences().getBoolean("FOTO", true)) {
                findViewById(R.id.side_menu_prikazy2).setEnabled(true);
                findViewById(R.id.side_menu_prikazy2).setClickable(true);
            }
        }
    }




    /**
     * Runs inside an SDK task that reads the full received message list. Each entry is converted
     * into a Message that keeps the SDK id, author and read flag and is marked incoming.
     * Conversion finishes before anything is passed to the UI thread.
     */
    public void writeMessages() {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                final ArrayList<Message> messages = new ArrayList<>();

                List<TextMessage> arrayList = proConnectSdk.getTextMessageClient().getTextMessageList();

                for (TextMessage currentMessage : arrayList) {
                    Message reconvert = new Message(currentMessage.receivedTimestamp, currentMessage.textMessage);
                    reconvert.setId(currentMessage.id);
                    reconvert.setSender(currentMessage.author);
                    reconvert.setReaded(currentMessage.read);
                    reconvert.setIncomming(true);
                    messages.add(reconvert);
                }

                // messageGetted builds the adapter and touches views, so the converted list is
                // handed over through runOnUiThread and is not applied inside the task.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        messageGetted(messages);
                    }
                });

                return null;
            }
        });
    }

    /**
     * Appends the sent messages saved by BridgeConn to the received ones, so one list holds both
     * directions. sortMessages then fixes the final order, making the append order irrelevant. A
     * new adapter replaces the old one on every refresh.
     */
    public void messageGetted(ArrayList<Message> textMessages) {
        ArrayList<Message> savedMessages = BridgeConn.getSendedMessages(this);

        textMessages.addAll(savedMessages);

        rewrited = sortMessages(textMessages);
        MessageListAdapter messageListAdapter = new MessageListAdapter(this, rewrited);
        messageList.setAdapter(messageListAdapter);
    }

    /** Metoda seřadí zprávy na základě času odeslání
     *
     * @param input - vstupní seznam zpráv
     * @return - seřazený seznam (nejnovější na začátku)
     */
    ArrayList<Message> sortMessages(ArrayList<Message> input) {
        // Sorts by collecting all send times, sorting them in descending order, and for each time
        // picking the first input message with that time that is not yet in the output. Example:
        // times [5, 9, 5] give [9, 5, 5]; 9 picks the middle message, the first 5 picks the first
        // message, the second 5 skips it because output already contains it and takes the last.
        // The cost is quadratic in the list size.
        ArrayList<Message> output = new ArrayList<>();
        ArrayList<Long> timeStamps = new ArrayList<>();
        final int unreaded;
        int unr = 0;
        for (Message in : input) {
            // The unread count is gathered in the same pass and covers both received and locally
            // saved sent messages.
            timeStamps.add(in.getSendTime());
            if (!in.isReaded())
                unr++;
        }
        // Copied into a final local so the Runnable below can read it.
        unreaded = unr;
        Collections.sort(timeStamps);
        Collections.reverse(timeStamps);
        for (long timeStamp : timeStamps) {
            for (Message textMessage : input)
                if (textMessage.getSendTime() == timeStamp && !output.contains(textMessage)) {
                    output.add(textMessage);
                    break;
                }
        }
        // Called from messageGetted on the UI thread, so runOnUiThread runs this block at once,
        // before the sorted list is returned.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String sklonovani;
                // The resource is chosen by count: 0 and 5 or more use NEPRECTENYCH, 1 uses
                // NEPRECTENA, 2 to 4 use NEPRECTENE. For example, 3 unread produces the header
                // text followed by ", 3 " and the NEPRECTENE string.
                if(unreaded==0)
                    sklonovani = getResources().getString(R.string.NEPRECTENYCH);
                else if(unreaded==1)
                    sklonovani = getResources().getString(R.string.NEPRECTENA);
                else if(unreaded>1 && unreaded<5)
                    sklonovani = getResources().getString(R.string.NEPRECTENE);
                else
                    sklonovani = getResources().getString(R.string.NEPRECTENYCH);

                // The envelope icon below is grey only when the count is 0 and red for any unread
                // message.
                neprecteno.setText(getResources().getString(R.string.SEZNAM_ZPRAV).toUpperCase() + ", " + unreaded + " " +  sklonovani);
                if (unreaded == 0)
                    messageButton.setImageResource(R.drawable.ic_envelope_gray);
                else
                    messageButton.setImageResource(R.drawable.ic_envelope_red);
            }
        });

        return output;
    }


    /**
     * Builds a detail dialog for one message, wires reply, back and delete actions, and marks the
     * message read if needed. Incoming messages show their author and the received label; outgoing
     * ones show a fixed sender text and the sent label.
     */
    public void showMessageDetail(final Message textMessage) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_message_detail);

        TextView sender = (TextView) dialog.findViewById(R.id.dialog_message_detail_sender);
        TextView received = (TextView) dialog.findViewById(R.id.dialog_message_detail_received_date);
        TextView content = (TextView) dialog.findViewById(R.id.dialog_message_detail_content);


        Button reply = (Button) dialog.findViewById(R.id.dialog_message_detail_btn_reply);
        Button back = (Button) dialog.findViewById(R.id.dialog_message_detail_btn_back);
        ImageView imageView = (ImageView) dialog.findViewById(R.id.dialog_message_detail_remove);


        sender.setText(getResources().getString(R.string.ODESILATEL) + ": " + ((textMessage.isIncomming() ? (textMessage.getSender()) :
                        ("ŘIDIČ")
                )));
        received.setText((textMessage.isIncomming() ? (getResources().getString(R.string.PRIJATO)) :
                ("Odesláno")) + ": " + new SimpleDateFormat("dd.MM. HH:mm").format(new Date(textMessage.getSendTime())));
        content.setText(textMessage.getMessage());

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Reply closes this dialog before opening the send dialog, so two modal dialogs are never
        // stacked.
        reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                sendMessage();
            }
        });

        // Deletion asks for confirmation in an AlertDialog first; only the positive button removes
        // anything.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MessageClient.this);
                builder1.setMessage(getResources().getString(R.string.OPRAVDU_ODSTRANIT));
                builder1.setCancelable(true);

                builder1.setPositiveButton(getResources().getString(R.string.ANO),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int id) {
                                // Both the confirmation and the detail dialog are closed before
                                // deletion starts, so the detail dialog never shows a message that
                                // has already been removed.
                                dialogInterface.cancel();
                                dialog.cancel();
                                // A non-zero id marks a message that came from the SDK, which is
                                // deleted there and then reloaded on the UI thread. Id 0 marks a
                                // locally saved sent message, which is removed from the BridgeConn
                                // store by its send time, so two saved messages with the same
                                // millisecond time cannot be told apart.
                                if (textMessage.getId()!=0) {
                                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                                        @Override
                                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                                            proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(textMessage.getId()));
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    writeMessages();
                                                }
                                            });
                                            return null;
                                        }
                                    });
                                }
                                else {
                                    BridgeConn.removeSendedMessage(MessageClient.this, textMessage.getSendTime());
                                    // Local removal needs no SDK task, so the list is reloaded
                                    // directly on the UI thread.
                                    writeMessages();
                                }
                            }
                        });

                builder1.setNegativeButton(
                        getResources().getString(R.string.NE),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });


        // The dialog fills 80 % of the screen width and 95 % of its height; on a 1080 × 1920
        // display that is 864 × 1824 pixels, truncated by the int cast.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.8);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.95);

        // INVISIBLE hides the reply button for outgoing messages but keeps its space, so the other
        // buttons do not shift.
        if(!textMessage.isIncomming())
            reply.setVisibility(View.INVISIBLE);

        dialog.getWindow().setLayout(width, height);
        // Not cancelable, so back or an outside tap cannot close the dialog; only its buttons can.
        dialog.setCancelable(false);
        dialog.show();
        // An unread message is marked read as soon as its detail is shown, then the list is
        // reloaded so the unread count and envelope icon follow.
        if(!textMessage.isReaded()) {
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                    proConnectSdk.getTextMessageClient().setTextMessageRead(new SetTextMessageReadRequest(textMessage.getId()));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            writeMessages();
                        }
                    });
                    return null;
                }
            });
        }
    }

    /**
     * Opens a compose dialog. Submit keeps a local copy stamped with the current time and also
     * sends the text through the SDK. Cancel needs confirmation before the draft is discarded.
     */
    public void sendMessage() {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_send_message);

        final EditText content = (EditText)dialog.findViewById(R.id.dialog_send_message_content);

        Button submit = (Button)dialog.findViewById(R.id.dialog_send_message_btn_submit);
        Button cancel = (Button)dialog.findViewById(R.id.dialog_send_message_btn_cancel);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

                // The local copy is saved before the SDK send, so it is listed even if the send
                // task has not finished yet.
                Message message = new Message(System.currentTimeMillis(), content.getText().toString());
                BridgeConn.saveSendedMessage(MessageClient.this, message);

                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        // The text is read again from the EditText inside the task, after the
                        // dialog was cancelled; the toast is shown only after sendTextMessage
                        // returns.
                        proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest(content.getText().toString()));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MessageClient.this, getString(R.string.ODESILAM_NA_DISPECINK), Toast.LENGTH_LONG).show();
                            }
                        });

                        return null;
                    }
                });
                // Called right after the task is queued and not after the send completes, so the
                // refreshed list shows the saved copy without waiting for the SDK.
                writeMessages();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MessageClient.this);
                builder1.setMessage(getString(R.string.OPRAVDU_ZRUSIT_ODESILANI_ZPRAVY));
                builder1.setCancelable(true);

                builder1.setPositiveButton(getResources().getString(R.string.ANO),
                        new DialogInterface.OnClickListener() {
                            // Confirming closes both the question and the compose dialog; the
                            // typed text is dropped without being saved or sent.
                            public void onClick(DialogInterface dialogInterface, int id) {
                                dialogInterface.cancel();
                                dialog.cancel();
                            }
                        });

                builder1.setNegativeButton(
                        getResources().getString(R.string.NE),
                        new DialogInterface.OnClickListener() {
                            // Declining closes only the question and leaves the compose dialog
                            // open with its text.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
            }
        });

        // The compose dialog is 80 % of the screen in both directions; on a 1080 × 1920 display
        // that is 864 × 1536 pixels.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.8);
        int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.8);

        dialog.getWindow().setLayout(width, height);
        // Not cancelable, so a draft can only be closed through submit or the confirmed cancel.
        dialog.setCancelable(false);
        dialog.show();
    }


    /**
     * View-argument wrapper so the compose dialog can be opened from a layout onClick attribute.
     */
    public void sendMessageV(View v) {
        sendMessage();
    }
    
    
    
    
    /**Obsluha, tlačítka v menu*/
    public void messageMenuHome(View v) {
        // Each menu handler starts its target activity and finishes this one, so this screen does
        // not stay on the back stack.
        Intent i = new Intent(this, MenuHlaseni.class);
        startActivity(i);
        finish();
    }

    public void messageMenuAktivity(View v) {
        Intent i = new Intent(this, Activities.class);
        startActivity(i);
        finish();
    }
    public void messageMenuPrepravy(View v) {
        Intent i = new Intent(this, ZacatekPrepravy.class);
        // The transport-start screen is opened with viewOnly set to true.
        i.putExtra("viewOnly",true);
        startActivity(i);
        finish();
    }

    public void messageMenuPlan(View v) {
        // The plan screen needs an active transportation. Its mask and mode 2 are passed as
        // extras; otherwise only a short toast is shown and the user stays here.
        if(preferencesAsistent.isActiveTransportation()) {
            Intent i = new Intent(this, PlanPrepravy.class);
            i.putExtra("transport_mask", preferencesAsistent.getActiveTransportation());
            i.putExtra("mode", 2);
            startActivity(i);
            finish();
        }
        else
            Toast.makeText(this, getResources().getString(R.string.NENI_AKTIVNI_PREPRAVA), Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the active order in an SDK task and shows its detail on the UI thread. When there is
     * no active order, nothing is shown and no message appears.
     */
    public void messageClientCLine(View v) {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                final Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();
                if(activeOrder != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AuxiliaryClass.showCommandDetail(MessageClient.this, activeOrder);
                        }
                    });
                }
                return null;
            }
        });
    }


    /**
     * Pomocná metoda, která zajišťuje správné zobrazení aktivity řidiče
     */
    public void writeActivity() {
        // A blocked activity with a stored time is shown as "from: time - activity", and
        // APIService is asked to close its enter-activity dialog. A time of -1 means no time, so
        // only the activity name is shown. When nothing is blocked, "----" is shown.
        if(preferencesAsistent.isBlocked()) {
            if(preferencesAsistent.getBlockedTime() != -1) {
                actualActivity.setText(getString(R.string.OD) + ": " + preferencesAsistent.getBlockedTimeString() + " - " + preferencesAsistent.getBlockedActivity());
                APIService.requestCloseEnterActivityDialog();
            }
            else
                actualActivity.setText(preferencesAsistent.getBlockedActivity());
        }
        else
            actualActivity.setText("----");
    }

    /**
     * Pomocná metoda, která zajistí správné zobrazení aktuálního příkazu řidiče
     */
    public void writeOrderStatus () {
        // An other-order state is shown from preferences only, without asking the SDK. Type 0
        // shows the service-ride text and any other type shows the unplanned-transport text.
        if(preferencesAsistent.isOtherOrder()) {
            orderLayout.setBackgroundColor(0xFF0E8121);
            if(preferencesAsistent.getOtherOrderType() == 0) {
                actualOrder.setText(getResources().getString(R.string.SERVISNI_JIZDA));
            }
            else {
                actualOrder.setText(getResources().getString(R.string.NEPLANOVANA_PREPRAVA));
            }
        }
        else {
            // Otherwise the active order is read from the SDK. The first matching state wins: an
            // active order, then an active transportation, then a paused transport, then none.
            // Each state sets its texts and background on the UI thread.
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    Order order = proConnectSdk.getOrderClient().getActiveOrder();
                    String outputString = ("");
                    if (order != null) {
                        // Builds "TYPE, planned time, number, destination"; for example, a pickup
                        // planned for 2 May 08:30 gives the upper-cased pickup text, then "02.05.
                        // 08:30, ", the order number and the destination description.
                        switch (order.type) {
                            case PICKUP:
                                outputString += getResources().getString(R.string.NAKLADKA).toUpperCase() + ", ";
                                break;
                            case DELIVERY:
                                outputString += getResources().getString(R.string.VYKLADKA).toUpperCase() + ", ";
                                break;
                            case SERVICE:
                                outputString += getResources().getString(R.string.SERVIS).toUpperCase() + ", ";
                                break;
                            case UNKNOWN:
                                outputString += getResources().getString(R.string.NEZNAME).toUpperCase() + ", ";
                                break;
                        }
                        // A null planned arrival is replaced by the CAS_NEUDAN text, so the
                        // four-part layout stays the same.
                        if (order.plannedArrival != null)
                            outputString += (new SimpleDateFormat("dd.MM. HH:mm")).format(new Date(order.plannedArrival)) + ", ";
                        else
                            outputString += (getResources().getString(R.string.CAS_NEUDAN) + ", ");
                        outputString += order.number + ", ";
                        outputString += order.destinationDescription;

                        // Copied into final locals so the UI-thread Runnable can read values built
                        // in the task.
                        final String actualOrderContent = outputString;
                        final String actualOrderDetailContent = order.description;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Background 0xFF0E8121 marks a running order; the three branches
                                // below use 0xFF810E23 for every state without an active order.
                                orderLayout.setBackgroundColor(0xFF0E8121);
                                if (actualOrder != null) {
                                    actualOrder.setText(actualOrderContent);
                                }
                                if (actualOrderDetails != null)
                                    actualOrderDetails.setText(actualOrderDetailContent);
                            }
                        });
                    }
                    else if(preferencesAsistent.isActiveTransportation()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                actualOrder.setText("----");
                                // With no order but an active transportation, the detail line
                                // shows the transportation value from preferences.
                                actualOrderDetails.setText(getResources().getString(R.string.PREPRAVA) + ": " + preferencesAsistent.getActiveTransportation());
                                orderLayout.setBackgroundColor(0xFF810E23);
                            }
                        });
                    }
                    else if(preferencesAsistent.isAnyTransportPaused()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                actualOrder.setText(getResources().getString(R.string.PRERUSENA_PREPRAVA).toUpperCase());
                                actualOrderDetails.setText("----");
                                orderLayout.setBackgroundColor(0xFF810E23);
                            }
                        });
                    }
                    else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                actualOrder.setText("----");
                                actualOrderDetails.setText("----");
                                orderLayout.setBackgroundColor(0xFF810E23);
                            }
                        });
                    }
                    return null;
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on pause so isShowing reports false whenever another screen or app is in front.
        isShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is started on every resume before anything is loaded, so its listeners and
        // data are in place.
        BridgeConn.runService(this, APIService.class);
        isShowing = true;
        // Messages, activity and order status are refreshed on every return to the screen, because
        // they may have changed while it was hidden.
        writeMessages();

        writeActivity();
        writeOrderStatus();

        final LinearLayout tacho = (LinearLayout)findViewById(R.id.driver_info_tacho);
        final LinearLayout api = (LinearLayout)findViewById(R.id.driver_info_api);

        // Registers the driver-info listener with APIService again on every resume. The callbacks
        // may arrive off the UI thread, so each one posts its view work through runOnUiThread.
        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {
            @Override
            public void onAPIDriverChanged(final String name) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.INVISIBLE);
                        api.setVisibility(View.VISIBLE);

                        TextView driverName = ((TextView)findViewById(R.id.driver_info_api_content));
                        if(name != null)
                            driverName.setText(name);
                        else
                            driverName.setText(getResources().getString(R.string.NEPRIHLASEN));
                    }
                });
            }

            @Override
            public void onEDCDriverChanged(final EDCData edcData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.VISIBLE);
                        api.setVisibility(View.INVISIBLE);

                        ImageView icon1 = ((ImageView)findViewById(R.id.driver_info_tacho_icon1));
                        ImageView icon2 = ((ImageView)findViewById(R.id.driver_info_tacho_icon2));

                        TextView card1 = ((TextView)findViewById(R.id.driver_info_tacho_card1));
                        TextView card2 = ((TextView)findViewById(R.id.driver_info_tacho_card2));

                        TextView duration1 = ((TextView)findViewById(R.id.driver_info_tacho_duration1));
                        TextView duration2 = ((TextView)findViewById(R.id.driver_info_tacho_duration2));

                        if(edcData != null) {

                            // An Unlogged driver gets the not-inserted icon, the NEPRIHLASEN text
                            // and a cleared, transparent duration field; every other state shows
                            // the card text and an icon for the activity.
                            if(edcData.getDriver1() == EDCData.Activity.Unlogged) {
                                icon1.setImageResource(R.drawable.icb_tacho_not_inserted);
                                card1.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration1.setText("");
                                duration1.setBackgroundColor(Color.TRANSPARENT);
                            }
                            else {
                                card1.setText(edcData.getCard1());
                                switch(edcData.getDriver1()) {
                                    case Drive:
                                        icon1.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                    case Work:
                                        icon1.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Available:
                                        icon1.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Rest:
                                        icon1.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                }
                                // Duration codes map to warnings: "00" and any unknown code clear
                                // the field, "01" shows TACHOSTAV1 in bold black on yellow, and
                                // "02" shows TACHOSTAV2 in bold white on red.
                                switch (edcData.getDurationDriver1()) {
                                    case "00":
                                        duration1.setText("");
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.TRANSPARENT);
                                        duration1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "01":
                                        duration1.setText(getResources().getString(R.string.TACHOSTAV1));
                                        duration1.setTextColor(Color.BLACK);
                                        duration1.setBackgroundColor(Color.YELLOW);
                                        duration1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "02":
                                        duration1.setText(getResources().getString(R.string.TACHOSTAV2));
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.RED);
                                        duration1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    default:
                                        duration1.setText("");
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.TRANSPARENT);
                                        duration1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }
                            }
                            // Same rules as driver 1, applied to the second driver's views.
                            if(edcData.getDriver2() == EDCData.Activity.Unlogged) {
                                icon2.setImageResource(R.drawable.icb_tacho_not_inserted);
                                card2.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration2.setText("");
                                duration2.setTypeface(null, Typeface.NORMAL);
                                duration2.setBackgroundColor(Color.TRANSPARENT);
                            }
                            else {
                                card2.setText(edcData.getCard2());
                                switch(edcData.getDriver2()) {
                                    case Drive:
                                        icon2.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                    case Work:
                                        icon2.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Available:
                                        icon2.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Rest:
                                        icon2.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                }
                                // Same duration-code mapping as for driver 1, applied to the
                                // second driver's views.
                                switch (edcData.getDurationDriver2()) {
                                    case "00":
                                        duration2.setText("");
                                        duration2.setTextColor(Color.WHITE);
                                        duration2.setBackgroundColor(Color.TRANSPARENT);
                                        duration2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "01":
                                        duration2.setText(getResources().getString(R.string.TACHOSTAV1));
                                        duration2.setTextColor(Color.BLACK);
                                        duration2.setBackgroundColor(Color.YELLOW);
                                        duration2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "02":
                                        duration2.setText(getResources().getString(R.string.TACHOSTAV2));
                                        duration2.setTextColor(Color.WHITE);
                                        duration2.setBackgroundColor(Color.RED);
                                        duration2.setTypeface(null, Typeface.BOLD);
                                        break;
                                    default:
                                        duration2.setText("");
                                        duration2.setTextColor(Color.WHITE);
                                        duration2.setBackgroundColor(Color.TRANSPARENT);
                                        duration2.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }
                            }
                        }

                    }
                });
            }

            @Override
            public void onDriver1ChangedActivity() {

            }

            @Override
            public void onTachoChangedToX() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.INVISIBLE);
                        api.setVisibility(View.INVISIBLE);
                    }
                });
            }
        });

        // Registers the GUI-data listener again on every resume; each callback reruns the matching
        // write method on the UI thread.
        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {
            @Override
            public void onOrderHasBeenUpdated() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeOrderStatus();
                    }
                });            }

            @Override
            public void onActivityHasBeenChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeActivity();
                    }
                });
            }

            @Override
            public void onOrderListHasBeenChanged() {
            }

            @Override
            public void onUnreadedMessageChanged(long unreadedMessages) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeMessages();
                    }
                });
            }
        });
    }

    /** znemožnění zavření tlačítkem zpět*/
    @Override
    public void onBackPressed() {
    }

    /**
     * Opens the photo dialog with a title and a cancel-confirmation text built from two strings
     * and the NAKLADKA word; request code 6 identifies this request in the activity result.
     */
    public void vyfotit(View v) {

        Intent i = new Intent(this, DialogFoto2.class);
        i.putExtra("TITLE_NAME", getString(R.string.VYFOTIT_DOKUMENT_FOTOGRAFII));
        i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
        startActivityForResult(i, 6);

    }
}
