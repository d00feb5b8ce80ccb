/*
 * Shows the orders that belong to one transport (the transport mask passed in the intent) and lets
 * the driver activate one of them or resume a paused transport. On each resume, getCommands asks
 * ProConnectSdk for all orders, processOrders keeps those whose base matches the mask, and
 * sortCommands orders them by numeric suffix. commandsGetted then copies the result into ordersDat
 * and binds it to the list view. The mode and canStart fields, set from the intent and then
 * possibly overridden, decide the title, whether the resume button appears and whether
 * startCommand may activate anything. The background APIService feeds driver, tachograph and
 * unread-message state into the side panels through listeners registered in onResume.
 */
package cz.melrorex.orderkiss;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import cz.melrorex.orderkiss.adapters.PlanPrepravyAdapter;
import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.dialogs.DialogFoto2;
import cz.melrorex.orderkiss.objects.EDCData;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every navigation method finishes this activity after starting the next one, so at most one copy
 * of this screen stays on the back stack through these paths.
 */
public class PlanPrepravy extends Activity{

    /**
     * Transport code used to filter orders and keyed into the paused and active transport
     * preferences; it is read from the intent without a null check, so onCreate needs it present.
     */
    String transportMask;
    ProConnectSdk proConnectSdk;
    TextView title;
    /**
     * Holds the same orders, in the same order, that were handed to the adapter, so an item click
     * position maps directly to an index here; it must be refilled together with the adapter.
     */
    ArrayList<Order> ordersDat = new ArrayList<>();
    /**
     * Static, so it reflects whichever instance of this screen last passed through onResume or
     * onPause.
     */
    public static boolean isShowing = false;
    PreferencesAsistent preferencesAsistent;
    Button activeTransport;
    /**
     * 0 closes the screen at once, 1 is the start view where orders can be activated, 2 is a
     * read-only browse view; any other value leaves the title unset.
     */
    int mode;
    /**
     * Passed to the adapter, and defaults to true when the intent does not carry it.
     */
    boolean canStart;
    ImageButton messageButton;
    ListView listView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_prepravy);
        Intent incommingIntent = getIntent();
        transportMask = incommingIntent.getStringExtra("transport_mask");
        mode = incommingIntent.getIntExtra("mode", 0);
        canStart = incommingIntent.getBooleanExtra("canStart",true);
        proConnectSdk = new ProConnectSdk(this);
        preferencesAsistent = new PreferencesAsistent(this);


        activeTransport  = (Button) findViewById(R.id.plan_prepravy_zahajit);

        // Runs before the active-transport override below, so it sees the mode and canStart
        // exactly as the intent sent them. The resume button appears only for a paused transport
        // viewed in start mode.
        if(canStart && mode == 1 && preferencesAsistent.isPausedTransport(transportMask)){
            // An order marked as other in the preferences blocks the button entirely, leaving it
            // with its layout visibility.
            if(!preferencesAsistent.isOtherOrder()){
                activeTransport.setVisibility(View.VISIBLE);
                activeTransport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Storing the mask as active before hiding the button means the override
                        // below will also apply on the next onCreate for this transport.
                        preferencesAsistent.setActiveTransportation(transportMask);
                        activeTransport.setVisibility(View.INVISIBLE);
                        // Resuming a paused transport always sends the continue variant, unlike
                        // startCommand, which chooses between start and continue.
                        WebFleetMessage webFleetMessage = new WebFleetMessage("PP", WebFleetMessage.EndType.POKRACOVANI);
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p",transportMask));
                        BridgeConn.sendWebfleetMessage(PlanPrepravy.this, webFleetMessage);
                        Toast.makeText(PlanPrepravy.this, getResources().getString(R.string.PREPRAVA)+" "+transportMask+" "+getResources().getString(R.string.BYLA_AKTIVOVANA), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // The comparison ignores case, whereas processOrders matches order bases case-sensitively.
        // Viewing the active transport always unlocks start mode, even when the intent asked for
        // browse mode.
        if(transportMask.equalsIgnoreCase(preferencesAsistent.getActiveTransportation())){
            canStart = true;
            mode = 1;
        }

        title = (TextView) findViewById(R.id.plan_prepravy_title1);
        // Only the title depends on mode here; the list itself is loaded in onResume regardless.
        switch (mode){
            case 0:
                // finish does not stop the rest of onCreate, so the views below are still looked
                // up and listeners attached.
                finish();
                break;
            case 1:
                title.setText(getResources().getString(R.string.PLAN_ZACATEK_PREPRAVY)+" "+transportMask+", "+getResources().getString(R.string.VYBERTE_PRIKAZ));
                break;
            case 2:
                title.setText(getResources().getString(R.string.PROHLIZENI_PLANU_PREPRAVY)+" "+transportMask);
                break;
        }

        messageButton = (ImageButton) findViewById(R.id.side_menu_zpravy);


        listView = (ListView)findViewById(R.id.plan_prepravy_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ordersDat is replaced on the UI thread together with the adapter, so the
                // position here stays in step with what the row shows.
                AuxiliaryClass.showCommandDetail(PlanPrepravy.this,ordersDat.get(position));
            }
        });

        // With the FOTO preference false or absent, the photo side button is removed from layout
        // and cannot be clicked.
        if(!preferencesAsistent.getSharedPreferences().getBoolean("FOTO",false)) {
            findViewById(R.id.side_menu_prikazy2).setEnabled(false);
            findViewById(R.id.side_menu_prikazy2).setClickable(false);
            findViewById(R.id.side_menu_prikazy2).setVisibility(View.GONE);
        }else{
            if(!preferencesAsistent.getSharedPreferences().getBoolean("FOTO",true)) {
                findViewById(R.id.side_menu_prikazy2).setEnabled(true);
                findViewById(R.id.side_menu_prikazy2).setClickable(true);
            }
        }

    }

    /**
     * Loads the whole order list through the SDK and hands it to processOrders on the UI thread.
     * Calls from onResume and from the APIService callbacks can overlap; the list simply shows
     * whichever run finishes last.
     */
    public void getCommands(){

        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                Log.d("proConnectOrderKISS", "[29 ("+String.valueOf(System.currentTimeMillis())+")]STARTING");
                // The full list from the SDK, before filtering by transport.
                final List<Order> orders = proConnectSdk.getOrderClient().getOrderList();
                // The list is passed to the UI thread because processOrders ends up replacing the
                // adapter and ordersDat.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processOrders(orders);
                    }
                });
                Log.d("proConnectOrderKISS", "[29 ("+String.valueOf(System.currentTimeMillis())+")]FINISH");
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
                // Failures only reach Crashlytics and the log, tagged 29; the list keeps whatever
                // it showed before.
                Crashlytics.logException(new Exception("29 "+errorInfo.errorDescription));
                Log.d("proConnectOrderKISS", "[29 ("+String.valueOf(System.currentTimeMillis())+")]FAILURE " +errorInfo.errorDescription+ errorInfo.errorCode + errorInfo.errorCodeName);
            }
        });

    }

    /**
     * Filters orders to the current transport, then sorts them and publishes them. An empty input
     * or no matching order leads to an empty list and no adapter.
     */
    public void processOrders(List<Order> orders){
        ArrayList<Order> output = new ArrayList<>();
        for(Order order : orders){

            // getOrderBase may return null only if equals is not reached; a null result would
            // throw here, so every order number must yield a base.
            if(AuxiliaryClass.getOrderBase(order.number).equals(transportMask)){
                output.add(order);
            }
        }
        // Called on the UI thread from getCommands, and runOnUiThread inside commandsGetted then
        // runs its body immediately.
        commandsGetted(sortCommands(output));
    }

    /**
     * Orders by the numeric suffix of each order number, ascending. For example suffixes 3, 1 and
     * 2 give timeStamps [1, 2, 3] and the orders come back in that order. Cost is quadratic in the
     * number of orders, which is small for one transport.
     */
    public ArrayList<Order> sortCommands(ArrayList<Order> input){
        ArrayList<Order> output = new ArrayList<>();
        ArrayList<Integer> timeStamps = new ArrayList<>();
        try {
            for (Order in : input) {
                // Any suffix that is not a plain integer, for example one holding letters, throws
                // NumberFormatException here and ends in the catch below.
                timeStamps.add(Integer.valueOf(AuxiliaryClass.getOrderSuffix(in.number)));
            }
            // Sorting ascending makes an order with suffix 2 come before one with suffix 10, which
            // a string sort would reverse.
            Collections.sort(timeStamps);

            for (int timeStamp : timeStamps) {
                // Each sorted value takes the first order with that suffix not taken yet, so every
                // order appears exactly once.
                for (Order order : input) {
                    String orid = AuxiliaryClass.getOrderSuffix(order.number);
                    if (Integer.parseInt(orid)==timeStamp && !output.contains(order)) {
                        output.add(order);
                        break;
                    }
                }
            }
            return output;
        } catch (Exception e) {
            // On any failure the filtered list is returned in the SDK's own order rather than
            // leaving the screen empty.
            return input;
        }
    }

    /**
     * Publishes a new order list to the screen. The final copy lets the runnable capture the
     * argument.
     */
    public void commandsGetted(ArrayList<Order> orders){
        final ArrayList<Order> o = orders;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing and refilling in place keeps the same list object that the click
                // listener reads.
                ordersDat.clear();
                ordersDat.addAll(o);
                // Dropping the old adapter first means an empty result leaves the list blank
                // instead of showing stale rows.
                listView.setAdapter(null);
                if(o!=null) {
                    if(o.size()>0) {
                        // canStart is passed at each refresh, so its value after the onCreate
                        // override governs every rebuild.
                        PlanPrepravyAdapter planPrepravyAdapter = new PlanPrepravyAdapter(PlanPrepravy.this, o,canStart);
                        listView.setAdapter(planPrepravyAdapter);
                    }
                }
            }
        });
    }

    /**
     * Activates the given order if the screen is in start mode and no other order blocks it. The
     * SDK work runs inside a ProConnectTask, and every toast or view change is posted back to the
     * UI thread.
     */
    public void startCommand(final Order order){

        // Browse mode never activates anything; it only shows a toast and a Crashlytics
        // breadcrumb.
        if(mode == 1){
            if(!preferencesAsistent.isOtherOrder()){
                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        // A null active order is the only case where activation proceeds.
                        Order activeorder = proConnectSdk.getOrderClient().getActiveOrder();
                        if(activeorder==null){
                            // A finished order with no active order ends the task without any
                            // message to the user.
                            if(order.orderState.technicalOrderState != TechnicalOrderState.FINISHED){
                                proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(order.id,TechnicalOrderState.ACTIVE));
                                String transportationCode = AuxiliaryClass.getOrderBase(order.number);
                                // The start or continue message is sent only when no transport is
                                // active yet, so switching orders within an active transport sends
                                // nothing.
                                if(!preferencesAsistent.isActiveTransportation()) {
                                    // The continue variant is chosen when this transport was
                                    // paused, the start variant otherwise.
                                    WebFleetMessage webFleetMessage = new WebFleetMessage("PP",preferencesAsistent.isPausedTransport(transportationCode)? WebFleetMessage.EndType.POKRACOVANI : WebFleetMessage.EndType.ZACATEK);
                                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p",transportationCode));
                                    BridgeConn.sendWebfleetMessage(PlanPrepravy.this, webFleetMessage);
                                }
                                // The base of the order number becomes the active transport, which
                                // makes later visits to this screen for it open in start mode.
                                preferencesAsistent.setActiveTransportation(AuxiliaryClass.getOrderBase(order.number));
                                // Clearing the paused transport stops the resume button from
                                // reappearing for it.
                                preferencesAsistent.removePausedTransport();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        activeTransport.setVisibility(View.INVISIBLE);
                                        // After activation the user is sent to the home screen;
                                        // CLEAR_TOP only affects activities that are already on
                                        // the stack.
                                        Intent startMain = new Intent(Intent.ACTION_MAIN);
                                        startMain.addCategory(Intent.CATEGORY_HOME);
                                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(startMain);
                                    }
                                });
                            }
                        }else {
                            // Order numbers are compared, not ids, to tell re-activating the
                            // current order apart from trying to activate a different one.
                            if (activeorder.number.equals(order.number)) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PlanPrepravy.this, getResources().getString(R.string.NELZE_AKTIVOVAT_TENTO), Toast.LENGTH_LONG).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(PlanPrepravy.this, getResources().getString(R.string.NELZE_AKTIVOVAT_JINY), Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                        return null;
                    }
                });
            }else{
                // Already on the UI thread here, so runOnUiThread runs the toast at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Crashlytics.log("PLL15");
                        Toast.makeText(PlanPrepravy.this, "Nelze aktivovat tento příkaz, protože je aktivní jiný.", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }else{
            // Reached for mode 2, or any mode other than 1 after the onCreate override.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Crashlytics.log("PLL16");
                    Toast.makeText(PlanPrepravy.this, "Příkaz lze aktivovat pouze z menu.", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Signature fits an XML onClick handler; goes to MenuHlaseni and closes this screen.
     */
    public void planPrepravyHome(View v){
        Intent i = new Intent(PlanPrepravy.this, MenuHlaseni.class);
        startActivity(i);
        finish();
    }

    public void planPrepravyMessageClient(View v){
        Intent i = new Intent(PlanPrepravy.this, MessageClient.class);
        startActivity(i);
        finish();
    }
    public void planPrepravyAktivity(View v){
        Intent i = new Intent(PlanPrepravy.this, Activities.class);
        startActivity(i);
        finish();
    }
    /**
     * Same target as planPrepravyBack, bound to a different side-menu button.
     */
    public void planPrepravyPrepravy(View v){
        Intent i = new Intent(PlanPrepravy.this, ZacatekPrepravy.class);
        startActivity(i);
        finish();
    }

    /**
     * Back is routed through this handler because onBackPressed below ignores the system back key.
     */
    public void planPrepravyBack(View v){
        Intent i = new Intent(PlanPrepravy.this, ZacatekPrepravy.class);
        startActivity(i);
        finish();
    }

    /**
     * Cleared here, so isShowing is true only between onResume and onPause.
     */
    protected void onPause(){
        super.onPause();
        isShowing = false;
    }

    /**
     * Each resume restarts the background service, reloads the orders and registers the listeners,
     * so data changed while the screen was hidden is picked up.
     */
    protected void onResume(){
        super.onResume();
        isShowing = true;

        // Runs before the listeners are registered.
        BridgeConn.runService(this, APIService.class);

        // Loading here rather than in onCreate refreshes the list after returning from order
        // detail or any other screen.
        getCommands();

        final LinearLayout tacho = (LinearLayout) findViewById(R.id.driver_info_tacho);
        final LinearLayout api = (LinearLayout) findViewById(R.id.driver_info_api);

        // Switches between the tachograph panel and the API driver panel depending on which source
        // reports a driver; onTachoChangedToX hides both.
        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {
            @Override
            public void onEDCDriverChanged(final EDCData d) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The panels swap even when d is null, in which case the tachograph fields
                        // keep their previous contents.
                        tacho.setVisibility(View.VISIBLE);
                        api.setVisibility(View.INVISIBLE);
                        ImageView condition1 = (ImageView) findViewById(R.id.driver_info_tacho_icon1);
                        ImageView condition2 = (ImageView) findViewById(R.id.driver_info_tacho_icon2);
                        TextView driver1 = (TextView) findViewById(R.id.driver_info_tacho_card1);
                        TextView driver2 = (TextView) findViewById(R.id.driver_info_tacho_card2);
                        TextView duration1 = (TextView) findViewById(R.id.driver_info_tacho_duration1);
                        TextView duration2 = (TextView) findViewById(R.id.driver_info_tacho_duration2);

                        if(d!=null){
                            // An unlogged driver shows the not-inserted icon and clears the
                            // duration badge; other activities show the card text and a matching
                            // icon.
                            if(d.getDriver1()== EDCData.Activity.Unlogged){
                                condition1.setImageResource(R.drawable.icb_tacho_not_inserted);
                                driver1.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration1.setText("");
                                duration1.setBackgroundColor(Color.TRANSPARENT);

                            }else{
                                driver1.setText(d.getCard1());
                                switch (d.getDriver1()){
                                    case Rest:
                                        condition1.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        condition1.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        condition1.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        condition1.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                }

                                // Duration codes map to a badge: 00 clears it, 01 shows TACHOSTAV1
                                // in black on yellow, 02 shows TACHOSTAV2 in white on red, both
                                // bold.
                                switch (d.getDurationDriver1()){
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
                                    // An unknown code is treated like 00, so the badge is cleared
                                    // rather than left stale.
                                    default:
                                        duration1.setText("");
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.TRANSPARENT);
                                        duration1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }
                            }

                            // The second driver follows the same rules as the first, with its own
                            // card, icon and duration fields.
                            if(d.getDriver2()== EDCData.Activity.Unlogged){
                                condition2.setImageResource(R.drawable.icb_tacho_not_inserted);
                                driver2.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration2.setText("");
                                duration2.setTypeface(null, Typeface.NORMAL);
                                duration2.setBackgroundColor(Color.TRANSPARENT);
                            }else{
                                driver2.setText(d.getCard2());
                                switch (d.getDriver2()){
                                    case Rest:
                                        condition2.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        condition2.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        condition2.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        condition2.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                }

                                // Same code-to-badge mapping as for the first driver.
                                switch (d.getDurationDriver2()){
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
            public void onAPIDriverChanged(final String name) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(View.INVISIBLE);
                        api.setVisibility(View.VISIBLE);
                        TextView driverName = (TextView) findViewById(R.id.driver_info_api_content);
                        // A null name shows the not-logged-in text instead of an empty panel.
                        if(name!=null){
                            driverName.setText(name);
                        } else {
                            driverName.setText(getString(R.string.NEPRIHLASEN));
                        }
                    }
                });
            }

            // Both driver panels are hidden, leaving no driver information on screen.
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

        // Keeps the message icon and the order list in step with data changes reported by the
        // service.
        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {
            @Override
            public void onUnreadedMessageChanged(final long unreadedMessages) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero unread messages shows the black envelope; any other count,
                        // including a negative one, shows the red one.
                        if(unreadedMessages==0){
                            messageButton.setImageResource(R.drawable.ic_envelop_black);
                        }else{
                            messageButton.setImageResource(R.drawable.ic_envelope_red);
                        }
                    }
                });

            }

            @Override
            public void onActivityHasBeenChanged() {
            }

            // getCommands already posts its result to the UI thread, so it can be called directly
            // from whatever thread invokes this callback.
            @Override
            public void onOrderListHasBeenChanged() {
                getCommands();
            }

            // Posted to the UI thread before reloading, unlike the list-changed callback; either
            // way the reload goes through getCommands.
            @Override
            public void onOrderHasBeenUpdated() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                          getCommands();
                    }
                });

            }
        });

    }

    /**
     * Empty on purpose so the system back key does nothing; leaving the screen goes through the
     * side-menu handlers.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Opens the photo dialog with a title and a cancel-confirmation text built from three string
     * resources joined with a space and a question mark.
     */
    public void vyfotit(View v){
        Intent i = new Intent(this, DialogFoto2.class);
        i.putExtra("TITLE_NAME",getString(R.string.VYFOTIT_DOKUMENT_FOTOGRAFII));
        i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA)+ "?");
        // Request code 6 identifies this dialog's result when it comes back through
        // onActivityResult.
        startActivityForResult(i, 6);
    }


}
