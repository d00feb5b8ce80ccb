/*
 * Runs one activity that takes the user through finishing an unloading step of an order and then
 * reports how it ended. onCreate sends a start message, blocks other activities and moves the
 * active ProConnect order to STARTED_WORK. It then opens one of three first screens, chosen by use
 * case and by other-order mode. Most StepN methods replace the whole content view and wire buttons
 * that call the next step; commodity and photo child activities come back through
 * onActivityResult, keyed by request code. Answers build up in instance fields and a list of
 * Vyhrada records until send turns them into one end message, stages the photos for upload,
 * finishes the order and closes. Confirming storno, or any child returning RESULT_CANCELED, goes
 * through finallyStorno, which reverts the order state, releases the block and sends a cancel
 * message.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;

import cz.melrorex.orderkiss.PlanPrepravy;
import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.objects.DispoE;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.DecimalDigitsInputFilter;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Every screen of the flow is a layout swapped into this one activity, so the fields below are the
 * only state carried from one step to the next, and they live only as long as this instance.
 */
public class DialogVykladka extends Activity {

    /**
     * Comes from the ORDER_NUMBER extra and is set to "" in onCreate when missing, so later string
     * building and the DispoE preference key get a non-null value. It is the "p" parameter
     * whenever other-order mode is off, and the E path always uses it.
     */
    String orderNumber;
    /**
     * The default lasts only until onCreate, which overwrites it with the SPZ extra;
     * getStringExtra gives null when that extra is absent.
     */
    String spz = "UNKWNOWN";
    /**
     * Filled only by Step0, which accepts a non-empty name. send adds the "Z" parameter only when
     * this is non-empty, so "" means no name was entered.
     */
    String jmenoZakaznika = "";
    /**
     * Set by the three buttons in Step3. send has no case for NULL, so a flow that never passes
     * Step3 sends no BV, VV or NV status parameter.
     */
    Status status = Status.NULL;
    /**
     * The record being filled right now. Step4 and Step8 replace it with a new Vyhrada, screens
     * and onActivityResult fill it, and Step12 or Step13 append it to vyhrady. It is null until
     * Step4 or Step8 runs, so request codes 1 to 8 must only be started after one of those steps.
     */
    Vyhrada soucasnaVyhrada;
    /**
     * -1.0 marks "no weight entered". Step2A sets it only for use cases M and C, and send compares
     * it with -1.0 to decide whether to add "t". Example: typing 12.5 stores 12.5 and sends "t" =
     * "12.5".
     */
    Double vaha = -1.0;
    /**
     * Kept in the order the records were confirmed. send walks it twice: once to add message
     * parameters, once to copy each record's photos into the upload folder.
     */
    private ArrayList<Vyhrada> vyhrady = new ArrayList<>();
    /**
     * Replaced as a whole by the "data" list from the request-9 photo activity, just before send
     * runs.
     */
    private ArrayList<String> fotkyCMR = new ArrayList<>();
    PreferencesAsistent preferencesAsistent;
    ProConnectSdk proConnectSdk;
    /**
     * Static, so it is shared by every instance and readable without a reference to one. The
     * lifecycle methods below set it true in onStart and onResume and false in onPause, onStop and
     * onDestroy.
     */
    public static boolean isShowing = false;

    /**
     * Written by setObjectInfo from the vehicle-details task started in onCreate, which stores the
     * details' objectNumber. Until that task stores a value it is null, and string concatenation
     * in send then puts "null" into the photo file names.
     */
    public String objectName;

    /**
     * Holds the yes/no choice on the DispoE screen. Step1E reads it to restore highlights and
     * Step2E reads external to decide on the "e" parameter.
     */
    dispoEselected currentDispoe = new dispoEselected();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Must come first: the Activity base class requires super.onCreate before the window and
        // views are touched.
        super.onCreate(savedInstanceState);

        // Touches outside the window no longer close the activity, so it can only close through
        // Step2E, Step2Eb, send or finallyStorno.
        setFinishOnTouchOutside(false);
        // One SDK instance per activity; every executeTask in this class goes through it,
        // including the finishing and reverting tasks.
        proConnectSdk = new ProConnectSdk(this);
        preferencesAsistent = new PreferencesAsistent(this);
        orderNumber = getIntent().getStringExtra("ORDER_NUMBER");
        spz = getIntent().getStringExtra("SPZ");

        // The fallback keeps the preference key in Step1E and the "p" parameters free of null.
        if (orderNumber == null) {
            orderNumber = "";
        }

        // The whole condition holds only when isBlocked() is false: when it is true, the trailing
        // !isBlocked() fails whatever the designation is. So the start message, the block and the
        // STARTED_WORK change happen only when no block is set; if one is set, onCreate just
        // builds the first screen.
        if ((!preferencesAsistent.isBlocked() || preferencesAsistent.getBlockedDesignation().equals("VYKLADKA")) && !preferencesAsistent.isBlocked()) {
            // Start message with EndType.ZACATEK under the "VK" code. send and the Step2E paths
            // later send KONEC, and finallyStorno sends ZRUSENI, under the same code.
            WebFleetMessage webFleetMessage = new WebFleetMessage("VK", WebFleetMessage.EndType.ZACATEK);
            webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);

            // In other-order mode the order number comes from preferences instead of the extra.
            // send and finallyStorno make the same choice, so the start, end and cancel messages
            // carry the same "p" value.
            if (preferencesAsistent.isOtherOrder()) {
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
            } else {
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
            }

            BridgeConn.sendWebfleetMessage(this, webFleetMessage);

            // The designation "VYKLADKA" is the one the condition above compares against. Step2E,
            // Step2Eb, send and finallyStorno each call unblockActivity before finishing.
            BridgeConn.blockActivity(this, getString(R.string.VYKLADKA), "VYKLADKA");

            // Only a regular order has an active ProConnect order to move; other-order mode skips
            // every SDK state change in this class.
            if (preferencesAsistent.isOtherOrder() == false) {
                // The task body reaches the UI only through runOnUiThread, as with the toasts
                // below.
                proConnectSdk.executeTask(new ProConnectTask<Object>() {

                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                        Log.d("proConnectOrderKISS", "[51 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "STARTING");

                        // With no active order the task does nothing: no state change, no toast
                        // and no report.
                        Order order = proConnectSdk.getOrderClient().getActiveOrder();

                        if (order != null) {
                            // The order's allowedFunctionalOrderStates decides whether
                            // STARTED_WORK may be requested at all. If it is not listed, the user
                            // gets a toast and the E007 report below.
                            if (order.allowedFunctionalOrderStates.contains(FunctionalOrderState.STARTED_WORK)) {

                                // Skips the request when the order is already in STARTED_WORK, so
                                // opening the activity again does not send a duplicate state
                                // change.
                                if (order.orderState.functionalOrderState != FunctionalOrderState.STARTED_WORK) {
                                    proConnectSdk.getOrderClient().setFunctionalOrderState(
                                            new SetFunctionalOrderStateRequest(order.id, FunctionalOrderState.STARTED_WORK)
                                    );
                                }
                            } else {
                                // The toast needs the UI thread, so it is posted instead of being
                                // shown directly from the task body.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DialogVykladka.this, getString(R.string.NELZE_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                                    }
                                });

                                // The same problem goes out twice: as a text message of
                                // ReportingType.Administrator, and as a status message on the
                                // Error channel whose array holds a level, a code and a
                                // description.
                                BridgeConn.sendMessage(DialogVykladka.this, "Pro správce systému: ACTIVITIES-E007-NOT_ALLOWED - Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK.", BridgeConn.ReportingType.Administrator);
                                BridgeConn.sendStatusMessage(DialogVykladka.this, BridgeConn.ReportingChannel.Error, new String[]{"ERROR", "ACTIVITIES-E007-NOT_ALLOWED", "Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK."}, BridgeConn.ReportingType.Always);
                            }
                        }

                        Log.d("proConnectOrderKISS", "[51 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FINISH");

                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);

                        Log.d("proConnectOrderKISS", "[51 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DialogVykladka.this, getString(R.string.NEPODARILO_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                            }
                        });

                        BridgeConn.sendMessage(DialogVykladka.this, "Pro správce systému: ACTIVITIES-F008-FAILURE - Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK.", BridgeConn.ReportingType.Administrator);
                        BridgeConn.sendStatusMessage(DialogVykladka.this, BridgeConn.ReportingChannel.Error, new String[]{"ERROR", "ACTIVITIES-F008-FAILURE", "Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK."}, BridgeConn.ReportingType.Always);
                    }
                });
            }
        }

        // Use case "E", in any letter case, takes priority over other-order mode. Other-order mode
        // first asks for a customer name in Step0; every other case starts at Step1. The screen is
        // built whether or not the block branch above ran.
        if (preferencesAsistent.getUsecase().equalsIgnoreCase("E")) {
            Step1E();
        } else if (preferencesAsistent.isOtherOrder()) {
            Step0();
        } else {
            Step1();
        }

        // Fetches vehicle details to name the photo files. Nothing waits for this task, so a very
        // fast flow can reach send before objectName is set.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                VehicleDetails vehicleDetails = proConnectSdk.getVehicleDetailsClient().getVehicleDetails();
                if (vehicleDetails != null) {
                    // Checks objectName but stores objectNumber. When objectName is null it
                    // returns early and objectName stays null.
                    if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectName == null) {
                        return null;
                    } else {
                        String objectNumber = proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber;
                        Log.v("DialogVykladka", "ObjectName: " + objectNumber + " ");
                        setObjectInfo(objectNumber);
                        return null;
                    }
                } else {
                    Log.v("DialogVykladka", "ObjectName: null");
                    return null;
                }

            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }

    /**
     * DispoE variant of the final screen. It reads the DispoE JSON stored under
     * "ORDERKISS-DISPO-E:" plus orderNumber and either asks whether the external item was used,
     * then finishes through Step2E, or shows a plain confirmation that finishes through Step2Eb.
     */
    private void Step1E() {
        setContentView(R.layout.dialog_nakladka_dispoe);
        // Fixed window size; Step0, Step1, Step2 and Step10 use the same size.
        getWindow().setLayout(921, 475);

        final TextView title = (TextView) findViewById(R.id.dialog_nakladka_dispoe_title);
        final LinearLayout table = (LinearLayout) findViewById(R.id.dialog_nakladka_dispoe_table);
        final EditText amount = (EditText) findViewById(R.id.dialog_nakladka_dispoe_mnozstvi);
        final EditText units = (EditText) findViewById(R.id.dialog_nakladka_dispoe_units);
        final TextView used = (TextView) findViewById(R.id.dialog_nakladka_dispoe_pouzito);
        final TextView onboard = (TextView) findViewById(R.id.dialog_nakladka_dispoe_nalozeno);
        final TextView amountText = (TextView) findViewById(R.id.dialog_nakladka_dispoe_kolik);
        final Button storno = (Button) findViewById(R.id.dialog_nakladka_dispoe_storno);
        final Button next = (Button) findViewById(R.id.dialog_nakladka_dispoe_dokoncit);
        final Button yes = (Button) findViewById(R.id.dialog_nakladka_dispoe_ano);
        final Button no = (Button) findViewById(R.id.dialog_nakladka_dispoe_ne);

        Log.v("dispoe orderNUmber", orderNumber);

        // "NOTHING" is the default handed to getString, so it is what comes back when no DispoE
        // entry exists for this order.
        String dispoeJson = preferencesAsistent.getSharedPreferences().getString("ORDERKISS-DISPO-E:" + orderNumber, "NOTHING");

        Log.v("dispoe before draw", dispoeJson);

        // The first branch handles a stored DispoE entry; the else branch below handles the case
        // with no entry.
        if (dispoeJson != "NOTHING") {
            title.setText(getString(R.string.VYKLADKA));

            Gson gson = new Gson();
            // Reads the same key again and parses it with Gson; Gson throws if the stored text is
            // not valid JSON. The result is final so the click listeners below can read it.
            final DispoE dispoeData = gson.fromJson(preferencesAsistent.getSharedPreferences().getString("ORDERKISS-DISPO-E:" + orderNumber, "NOTHING"), DispoE.class);

            // The shared layout also serves the loading side. Here the amount and units inputs and
            // their label are disabled and hidden, and the loaded-amount text is hidden further
            // down.
            amount.setEnabled(false);
            amount.setVisibility(View.GONE);
            units.setEnabled(false);
            units.setVisibility(View.GONE);
            amountText.setVisibility(View.GONE);

            // New RelativeLayout.LayoutParams drop every rule from the XML for the view. The used
            // text and the yes and no buttons all get the same top margin, so they sit on one row.
            RelativeLayout.LayoutParams usedLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            usedLayout.setMargins(50, 220, 0, 0);
            used.setLayoutParams(usedLayout);

            RelativeLayout.LayoutParams yesLayout = new RelativeLayout.LayoutParams(70, RelativeLayout.LayoutParams.WRAP_CONTENT);
            yesLayout.setMargins(375, 220, 0, 0);
            yes.setLayoutParams(yesLayout);

            RelativeLayout.LayoutParams noLayout = new RelativeLayout.LayoutParams(70, RelativeLayout.LayoutParams.WRAP_CONTENT);
            noLayout.setMargins(515, 220, 0, 0);
            no.setLayoutParams(noLayout);

            onboard.setVisibility(View.GONE);

            // With no description there is nothing to ask about, so the flow ends at once through
            // Step2Eb, without the "e" parameter.
            if (dispoeData.getDescription() == null) {
                Log.v("dispoe", "data is null, terminating activity for order " + orderNumber + "data: " + dispoeData);
                Step2Eb();
            } else {
                // An empty external description hides the whole yes/no question; next then
                // finishes through Step2E with external still "" unless set elsewhere.
                if (dispoeData.getExternalDescription().equals("")) {
                    yes.setEnabled(false);
                    yes.setVisibility(View.GONE);

                    no.setEnabled(false);
                    no.setVisibility(View.GONE);

                    used.setVisibility(View.GONE);
                } else {
                    used.setText("Použili jste " + dispoeData.getExternalDescription() + "?");

                    // Yes turns its own background green and no's white. mutate() gives each
                    // button its own drawable, so the colour filter does not spread to other views
                    // that share the same background resource.
                    yes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Log.v("dispoe btn click", "yes");
                            no.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                            yes.getBackground().mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                            no.invalidate();
                            yes.invalidate();

                            // Storing the description is what makes Step2E add it as the "e"
                            // parameter.
                            currentDispoe.external = dispoeData.getExternalDescription();
                        }
                    });

                    no.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.v("dispoe bnt click", "no");
                            yes.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                            no.getBackground().mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);

                            // Clearing external means Step2E sends no "e" parameter.
                            currentDispoe.external = "";
                        }
                    });

                }

                // Restores an earlier selection onto the fresh views. amount and units start as
                // "", so nothing is filled in unless they were set.
                if (!currentDispoe.amount.equals("")) {
                    amount.setText(currentDispoe.amount);
                }
                if (!currentDispoe.units.equals("")) {
                    units.setText(currentDispoe.units);
                }
                // comodity starts as a non-empty default, so this scan runs even with no choice
                // made. Each table child is cast to Button, so the table must contain only
                // Buttons, and the one whose text matches is tinted green.
                if (!currentDispoe.comodity.equals("")) {
                    int childcount = table.getChildCount();

                    for (int i = 0; i < childcount; i++) {
                        if (((Button) table.getChildAt(i)).getText().equals(currentDispoe.comodity)) {
                            table.getChildAt(i).getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                        }
                    }
                }
                // external starts as "", so a fresh screen shows no highlighted, which matches
                // Step2E sending no "e" until yes is pressed.
                if (!currentDispoe.external.equals("")) {
                    yes.getBackground().mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                } else {
                    no.getBackground().mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                }

                next.setText("DOKONČIT VYKLÁDKU");
                // The finish button keeps whatever yes/no state is current; pressing it with no
                // choice made sends no "e".
                next.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("dispoe vykladka", "dokoncit");
                        Step2E();
                    }
                });

            }
        } else {
            // No stored DispoE entry: every question view is hidden, leaving the title, the
            // confirm button and storno.
            title.setText("Ukončení vykládky");

            amount.setEnabled(false);
            amount.setVisibility(View.GONE);
            units.setEnabled(false);
            units.setVisibility(View.GONE);
            amountText.setVisibility(View.GONE);

            onboard.setVisibility(View.GONE);

            yes.setEnabled(false);
            yes.setVisibility(View.GONE);

            no.setEnabled(false);
            no.setVisibility(View.GONE);

            used.setVisibility(View.GONE);

            next.setText("POTVRDIT");
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("dispoe vykladka", "dokoncit bez verifikace");
                    // Finishes without the external check: Step2Eb sends only "p".
                    Step2Eb();
                }
            });
        }

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Ends the DispoE flow with a KONEC message, then asks the SDK to finish the active order and
     * open PlanPrepravy. The activity unblocks and finishes right away, without waiting for that
     * task.
     */
    private void Step2E() {
        Log.v("dispoe", "step 4E");

        WebFleetMessage webFleetMessage = new WebFleetMessage("VK", WebFleetMessage.EndType.KONEC);
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
        // Always orderNumber here, never the other-order number, unlike send and finallyStorno.
        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));

        if (!currentDispoe.external.equals("")) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("e", currentDispoe.external));
        }

        BridgeConn.sendWebfleetMessage(this, webFleetMessage);

        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "STARTING");
                Order order = proConnectSdk.getOrderClient().getActiveOrder();
                if (order != null) {
                    // Computed inside the task and kept final so the posted Runnable can put it in
                    // the intent.
                    final String orderBase = AuxiliaryClass.getOrderBase(order.number);
                    Log.d("BCMSGS", ">FINISHED");
                    // TechnicalOrderState.FINISHED closes the order on the SDK side;
                    // finallyStorno, by contrast, only moves the functional state back to STARTED.
                    proConnectSdk.getOrderClient().setTechnicalOrderState(
                            new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.FINISHED)
                    );

                    // startActivity is posted to the UI thread. transport_mask carries the order
                    // base and mode carries 1 to PlanPrepravy.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(DialogVykladka.this, PlanPrepravy.class);
                            intent.putExtra("transport_mask", orderBase);
                            intent.putExtra("mode", 1);
                            startActivity(intent);
                        }
                    });
                }
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FINISH");

                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                // A failure is only logged to Crashlytics and Logcat: the user sees no message and
                // PlanPrepravy does not open, while the KONEC message has already gone and the
                // activity still unblocks and finishes below.
                super.onFailure(errorInfo);

                Crashlytics.logException(
                        new Exception("47 " + errorInfo.errorDescription)
                );
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
            }
        });

        // Releases the block taken in onCreate before finishing, so other activities are no longer
        // held back.
        BridgeConn.unblockActivity(this);

        finish();
    }

    /**
     * Same ending as Step2E but with only the "p" parameter; used when the DispoE entry is missing
     * or has no description.
     */
    private void Step2Eb() {
        WebFleetMessage webFleetMessage = new WebFleetMessage("VK", WebFleetMessage.EndType.KONEC);
        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);

        BridgeConn.sendWebfleetMessage(this, webFleetMessage);

        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "STARTING");
                Order order = proConnectSdk.getOrderClient().getActiveOrder();
                if (order != null) {
                    final String orderBase = AuxiliaryClass.getOrderBase(order.number);
                    Log.d("BCMSGS", ">FINISHED");
                    proConnectSdk.getOrderClient().setTechnicalOrderState(
                            new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.FINISHED)
                    );

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(DialogVykladka.this, PlanPrepravy.class);
                            intent.putExtra("transport_mask", orderBase);
                            intent.putExtra("mode", 1);
                            startActivity(intent);
                        }
                    });
                }
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FINISH");

                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);

                Crashlytics.logException(
                        new Exception("47 " + errorInfo.errorDescription)
                );
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
            }
        });

        BridgeConn.unblockActivity(this);

        finish();
    }

    /**
     * First screen in other-order mode. It asks for the customer name and passes it on to Step1,
     * and send later reports it as "Z".
     */
    private void Step0() {
        setContentView(R.layout.uni_dialog_smalltext);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        final Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        final Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.JMENO_ZAKAZNIKA));
        // Caps the name at 50 characters through the standard length filter.
        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        // Focuses the field and asks for the soft keyboard, so typing can start at once.
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; a name of spaces passes and is sent as typed.
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    jmenoZakaznika = text.getText().toString();
                    Step1();
                } else {
                    Toast.makeText(DialogVykladka.this, getString(R.string.ZADEJTE_JMENO_ZAKAZNIKA), Toast.LENGTH_SHORT).show();
                }

            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Asks whether unloading is finished. "Yes" goes through the weight in Step2A to the status
     * choice in Step3. "No" shows the reminder in Step2, which returns here.
     */
    private void Step1() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.UZ_JSI_DOKONCIL) + " " + getString(R.string.VYKLADKU) + "?");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Step2A may skip straight to Step3 when the use case asks for no weight.
                Step2A();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step2();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Reminder shown after "no" in Step1. OK returns to Step1, so the question repeats until the
     * user answers yes or cancels.
     */
    private void Step2() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.TAK_DOKONCETE) + " " + getString(R.string.VYKLADKU));
        positive.setText(getString(R.string.OK));
        // INVISIBLE rather than GONE keeps the hidden button's space, so the OK button stays where
        // the two-button layout puts it.
        negative.setVisibility(View.INVISIBLE);

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step1();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Asks for the unloaded weight only in use cases M and C; any other use case goes straight to
     * Step3 with vaha left at -1.0, so send adds no "t".
     */
    private void Step2A() {
        if (preferencesAsistent.getUsecase().equalsIgnoreCase("M") || preferencesAsistent.getUsecase().equalsIgnoreCase("C")) {
            setContentView(R.layout.uni_dialog_smalltext);
            TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
            TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
            final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
            final Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
            final Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

            title.setText(this.getResources().getString(R.string.VYKLADKA));
            subtitle.setText(this.getResources().getString(R.string.KOLIK_JSI_VYLOZIL_TUN));
            // Restricts what can be typed into the weight field.
            text.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(2, 1)});
            // Numeric keyboard with a decimal point.
            text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

            requestShowKeyboard(text);

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A lone decimal point, which the filter lets through, counts as empty.
                    if (!text.getText().toString().replace(".", "").equalsIgnoreCase("")) {
                        // Double.valueOf would throw NumberFormatException on a lone ".", which
                        // the check above rules out. Example: "3.5" becomes 3.5 and send later
                        // sends "t" = "3.5".
                        vaha = Double.valueOf(text.getText().toString());
                        Step3();
                    } else {
                        text.setError(DialogVykladka.this.getResources().getString(R.string.ZADEJTE_HMOTNOST));
                    }
                }
            });

            storno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogVykladka.this.stornoDialog();
                }
            });
        } else {
            Step3();
        }
    }

    /**
     * Sets the overall status and picks the branch. Unloaded without problems goes straight to the
     * CMR photos with vyhrady empty; unloaded with a problem enters the Step8 loop; not unloaded
     * enters the Step4 loop.
     */
    private void Step3() {
        setContentView(R.layout.uni_dialog_3but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_3but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_3but_subtitle);
        Button first = (Button) findViewById(R.id.uni_dialog_3but_first);
        Button second = (Button) findViewById(R.id.uni_dialog_3but_second);
        Button third = (Button) findViewById(R.id.uni_dialog_3but_third);
        Button storno = (Button) findViewById(R.id.uni_dialog_3but_storno);

        title.setText(getString(R.string.VYKLADKA));
        first.setText(getString(R.string.VYLOZENO) + " " + getString(R.string.BEZ_VYHRAD));
        second.setText(getString(R.string.VYLOZENO) + " " + getString(R.string.S_VYHRADOU));
        third.setText(getString(R.string.NEVYLOZENO));

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = Status.VYLOZENO_BEZ_VYHRAD;
                Step14();
            }
        });

        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = Status.VYLOZENO_S_VYHRADOU;
                Step8();
            }
        });

        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = Status.NEVYLOZENO;
                Step4();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });

    }

    /**
     * Opens one not-unloaded record; it runs again for each extra record that Step12 asks for.
     * Closed goes straight to Step7 with no commodity data, refused goes to Step6, and another
     * reason goes to Step5.
     */
    private void Step4() {
        soucasnaVyhrada = new Vyhrada();

        setContentView(R.layout.uni_dialog_3but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_3but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_3but_subtitle);
        Button first = (Button) findViewById(R.id.uni_dialog_3but_first);
        Button second = (Button) findViewById(R.id.uni_dialog_3but_second);
        Button third = (Button) findViewById(R.id.uni_dialog_3but_third);
        Button storno = (Button) findViewById(R.id.uni_dialog_3but_storno);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.PROC_NEVYLOZENO));
        first.setText(getString(R.string.ZAVRENO));
        second.setText(getString(R.string.ODMITNUTO_NEPREVZATO));
        third.setText(getString(R.string.JINY_DUVOD));

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodNevylozeno = DuvodNevylozeno.ZAVRENO;
                Step7();
            }
        });

        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodNevylozeno = DuvodNevylozeno.ODMITNUTO;
                Step6();
            }
        });

        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodNevylozeno = DuvodNevylozeno.JINY_DUVOD;
                Step5();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Free-text reason, up to 50 characters, stored in jinaVyhrada. It then opens the commodity
     * picker with request 5, whose result leads to Step7.
     */
    private void Step5() {
        setContentView(R.layout.uni_dialog_smalltext);

        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        final Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.JAKY_JINY_DUVOD));

        requestShowKeyboard(text);

        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    soucasnaVyhrada.jinaVyhrada = text.getText().toString();

                    // The commodity picker gets the title, the storno prompt text, the order
                    // number ("OTHER" in other-order mode) and a code string. Its result comes
                    // back in onActivityResult under the request code.
                    Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
                    intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                    intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                    intent.putExtra("ORDER_NUMBER", (preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber));
                    intent.putExtra("CODE", "#VK1");
                    startActivityForResult(intent, 5);
                } else {
                    Toast.makeText(DialogVykladka.this, getString(R.string.ZADEJTE_JINY_DUVOD), Toast.LENGTH_SHORT).show();
                }

            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Refusal reason for a not-unloaded record. Request codes set what follows the commodity
     * picker: 2 goes straight to Step7, 1 goes through a photo step (request 7) and then Step7,
     * and 5 goes straight to Step7.
     */
    private void Step6() {
        setContentView(R.layout.uni_dialog_3but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_3but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_3but_subtitle);
        Button first = (Button) findViewById(R.id.uni_dialog_3but_first);
        Button second = (Button) findViewById(R.id.uni_dialog_3but_second);
        Button third = (Button) findViewById(R.id.uni_dialog_3but_third);
        Button storno = (Button) findViewById(R.id.uni_dialog_3but_storno);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.DUVOD_ODMITNUTI));
        first.setText(getString(R.string.ZAMENA));
        second.setText(getString(R.string.POSKOZENO));
        third.setText(getString(R.string.ZRUSENA_OBJEDNAVKA));

        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodOdmitnuti = DuvodOdmitnuti.ZAMENA;
                Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", (preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber));
                intent.putExtra("CODE", "#VKZ1");
                // Request 2: after the picker, onActivityResult goes directly to Step7 with no
                // photos.
                startActivityForResult(intent, 2);

            }
        });

        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodOdmitnuti = DuvodOdmitnuti.POSKOZENO;
                Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", (preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber));
                intent.putExtra("CODE", "#VKP1");
                // Request 1: after the picker, onActivityResult opens DialogFoto as request 7, and
                // its photos then feed the "f" count in send.
                startActivityForResult(intent, 1);
            }
        });

        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodOdmitnuti = DuvodOdmitnuti.ZRUSENA_OBJEDNAVKA;
                Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", (preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber));
                intent.putExtra("CODE", "#VK1");
                // Request 5 is the same path Step5 uses: picker, then Step7.
                startActivityForResult(intent, 5);
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Asks about the record and stores the answer in hlasenoNaDispecink, which send turns into "u"
     * = "A" or "N". Both answers go on to Step12.
     */
    private void Step7() {
        // ZAZNAMENANA VYHRADA U NAS
        setContentView(R.layout.uni_dialog_2but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.BYLA_VYHRADA_ZAZNAMENANA));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = true;
                Step12();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = false;
                Step12();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Opens one record for goods unloaded with a problem; Step13 brings the user back here for
     * each extra record. Six reasons are offered, and the last two buttons of the eight-button
     * layout are hidden.
     */
    private void Step8() {
        soucasnaVyhrada = new Vyhrada();

        setContentView(R.layout.uni_dialog_8but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_8but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_8but_subtitle);
        Button storno = (Button) findViewById(R.id.uni_dialog_8but_storno);

        Button btn1 = (Button) findViewById(R.id.uni_dialog_8but_btn1);
        Button btn2 = (Button) findViewById(R.id.uni_dialog_8but_btn2);
        Button btn3 = (Button) findViewById(R.id.uni_dialog_8but_btn3);
        Button btn4 = (Button) findViewById(R.id.uni_dialog_8but_btn4);
        Button btn5 = (Button) findViewById(R.id.uni_dialog_8but_btn5);
        Button btn6 = (Button) findViewById(R.id.uni_dialog_8but_btn6);
        Button btn7 = (Button) findViewById(R.id.uni_dialog_8but_btn7);
        Button btn8 = (Button) findViewById(R.id.uni_dialog_8but_btn8);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.DUVOD_VYHRADY));

        btn1.setText(getString(R.string.POSKOZENE_ZBOZI));
        btn2.setText(getString(R.string.POSKOZENE_OBAL));
        btn3.setText(getString(R.string.NESOUHLASI_S_DISPOZICEMI));
        btn4.setText(getString(R.string.PRIJEMCE_NEPOTVRDIL) + " DL / CMR");
        btn5.setText(getString(R.string.RIDIC_NEBYL_PRIPUSTEN_K) + " " + getString(R.string.VYKLADCE));
        btn6.setText(getString(R.string.JINA_VYHRADA));
        btn7.setVisibility(View.INVISIBLE);
        btn8.setVisibility(View.INVISIBLE);

        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.POSKOZENE_ZBOZI;
                Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", (preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber));
                intent.putExtra("CODE", "#VKP1");
                // Request 3: after the picker comes a photo step (request 8) and then Step11. Both
                // damage reasons use it.
                startActivityForResult(intent, 3);
            }
        });

        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.POSKOZENY_OBAL;
                Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", (preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber));
                intent.putExtra("CODE", "#VKP1");
                startActivityForResult(intent, 3);
            }
        });

        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NESOUHLASI_S_DISPOZICEMI;
                Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
                intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                intent.putExtra("ORDER_NUMBER", (preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber));
                intent.putExtra("CODE", "#VKD1");
                // Request 4 goes through a photo step too, so this reason also gets an "f" count
                // in send.
                startActivityForResult(intent, 4);
            }
        });

        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.DLCMR;
                // No commodity data for this reason: Step10 records where the document went, then
                // Step11.
                Step10();
            }
        });

        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NEPRIPUSTENO;
                // Goes straight to Step11; send adds neither commodity data nor "f" for this
                // reason.
                Step11();
            }
        });

        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.JINA_VYHRADA;
                // Free text first (Step9), then the picker.
                Step9();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Free-text description, up to 50 characters, stored in jinaVyhrada. It then opens the picker
     * as request 6, whose result goes straight to Step11 with no photos.
     */
    private void Step9() {
        setContentView(R.layout.uni_dialog_smalltext);

        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        final Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.POPIS_JINE_VYHRADY));

        requestShowKeyboard(text);

        text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    soucasnaVyhrada.jinaVyhrada = text.getText().toString();

                    Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
                    intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                    intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                    intent.putExtra("ORDER_NUMBER", (preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber));
                    intent.putExtra("CODE", "#VK1");
                    startActivityForResult(intent, 6);
                } else {
                    Toast.makeText(DialogVykladka.this, getString(R.string.ZADEJTE_JINY_DUVOD), Toast.LENGTH_SHORT).show();
                }

            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Records where the document ended up. send later adds "m" = "DO" or "DP" after the "NC"
     * reason code.
     */
    private void Step10() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.DLCMR_BYL));
        positive.setText(getString(R.string.ODVEZEN_NEPOTVRZENY));
        negative.setText(getString(R.string.PONECHAN_U_PRIJEMCE));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.dlcmr = DLCMR.ODVEZEN_NEPOTVRZENY;
                Step11();

            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.dlcmr = DLCMR.PONECHAN_U_PRIJEMCE;
                Step11();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Same question as Step7, but for the Step8 loop: both answers store hlasenoNaDispecink and go
     * on to Step13.
     */
    private void Step11() {
        setContentView(R.layout.uni_dialog_2but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.BYLA_VYHRADA_ZAZNAMENANA));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = true;
                Step13();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = false;
                Step13();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });
    }

    /**
     * Building this screen is what commits the current record, so each pass through Step7 adds
     * exactly one record to vyhrady. Yes starts another record in Step4; no moves on to the CMR
     * photos.
     */
    private void Step12() {
        vyhrady.add(soucasnaVyhrada);

        setContentView(R.layout.uni_dialog_2but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.DALSI_VYHRADA));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.Step4();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step14();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });

    }

    /**
     * The Step8-loop counterpart of Step12: it appends the current record, then yes loops back to
     * Step8 and no moves on to Step14.
     */
    private void Step13() {
        vyhrady.add(soucasnaVyhrada);

        setContentView(R.layout.uni_dialog_2but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.VYKLADKA));
        subtitle.setText(getString(R.string.DALSI_VYHRADA));

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.Step8();
            }
        });

        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step14();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogVykladka.this.stornoDialog();
            }
        });

    }

    /**
     * Last step for every branch of the main flow. It takes the CMR photos as request 9, and an OK
     * result triggers send.
     */
    private void Step14() {
        Intent intent = new Intent(this, DialogFoto.class);
        intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
        intent.putExtra("SUBTITLE_TEXT", getString(R.string.PORIDIT_FOTO_CMR));
        intent.putExtra("ALT_SUBTITLE_TEXT", getString(R.string.PORIDIT_DALSI_FOTO_CMR));
        intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
        startActivityForResult(intent, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child that returns RESULT_CANCELED, whatever the request code, cancels the whole
        // flow through finallyStorno.
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    // KOMODITA -1 means no catalogue item was chosen, so the free-text
                    // POPIS_KOMODITY is used instead. Example: KOMODITA 12 stores komodita 12 and
                    // leaves popisKomodity "", and send then adds "R" = "12"; without KOMODITA,
                    // send adds "z" with the text. The cases read data with no null check, so a
                    // child with a non-cancel result must return an Intent.
                    if (data.getIntExtra("KOMODITA", -1) == -1) {
                        soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                    } else {
                        soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                    }
                    soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                    // A missing MNOZSTVI becomes 0.0, which send reports as "K" = "0.0".
                    soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0.0);

                    Intent intent = new Intent(this, DialogFoto.class);
                    intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                    intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                    // Request 7 collects the photos for a refused-and-damaged record before Step7.
                    startActivityForResult(intent, 7);
                    break;
                case 2:
                    if (data.getIntExtra("KOMODITA", -1) == -1) {
                        soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                    } else {
                        soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                    }
                    soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                    soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0.0);

                    // Request 2 has no photo step.
                    Step7();
                    break;
                case 3:
                    if (data.getIntExtra("KOMODITA", -1) == -1) {
                        soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                    } else {
                        soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                    }
                    soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                    soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0.0);

                    Log.v("DIALOGVYKLADKA", "CASE 3 pred foto");
                    Intent intent2 = new Intent(this, DialogFoto.class);
                    intent2.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                    intent2.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                    // Request 8 stores the photos and returns to Step11.
                    startActivityForResult(intent2, 8);
                    break;
                case 4:
                    if (data.getIntExtra("KOMODITA", -1) == -1) {
                        soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                    } else {
                        soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                    }
                    soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                    soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0.0);

                    Intent intent3 = new Intent(this, DialogFoto.class);
                    intent3.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
                    intent3.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
                    startActivityForResult(intent3, 8);
                    break;
                case 5:
                    if (data.getIntExtra("KOMODITA", -1) == -1) {
                        soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                    } else {
                        soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                    }
                    soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                    soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0.0);

                    Step7();
                    break;
                case 6:
                    if (data.getIntExtra("KOMODITA", -1) == -1) {
                        soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                    } else {
                        soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                    }
                    soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                    soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0.0);

                    Step11();
                    break;
                case 7:
                    // Only RESULT_OK moves on; any other non-cancel code does nothing, and the
                    // screen shown before the photo activity stays in place.
                    if (resultCode == RESULT_OK) {
                        // Replaces the record's photo list. Its size becomes "f" in send, and each
                        // path is copied into the upload folder.
                        soucasnaVyhrada.fotky = data.getStringArrayListExtra("data");
                        Step7();
                    }
                    break;
                case 8:
                    if (resultCode == RESULT_OK) {
                        soucasnaVyhrada.fotky = data.getStringArrayListExtra("data");
                        Step11();
                    }
                    break;
                case 9:
                    Log.v("FOTO", "case 9");
                    if (resultCode == RESULT_OK) {
                        Log.v("FOTO", "case 9 RESULT OK");
                        fotkyCMR = data.getStringArrayListExtra("data");
                        Log.v("FOTO", "FOTKY OK");
                        // The CMR photos are the last input, so send runs right after they arrive.
                        send();
                    }
                    break;
            }
        } else {
            finallyStorno();
        }

    }

    private void requestShowKeyboard(EditText editText) {
        // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT asks for
        // the keyboard without forcing it.
        editText.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void stornoDialog() {
        // vyvolame dialog "opravdu stornovat??"

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);

        builder1.setMessage(getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
        // Cancelable, so back or a touch outside the prompt just closes it, like NE, and the flow
        // carries on.
        builder1.setCancelable(true);

        builder1.setPositiveButton(
                getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // Closes the prompt first, then cancels the whole flow.
                        DialogVykladka.this.finallyStorno();
                    }
                });

        builder1.setNegativeButton(
                getString(R.string.NE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    /**
     * Builds and sends the single end message of the main flow, stages the photos for upload,
     * finishes the ProConnect order for regular orders, then unblocks and closes. Parameters are
     * added in a fixed order: "p", optional "Z" and "t", the status "m", then one group per
     * record, each ending with "u".
     */
    private void send() {
        Log.v("VYKLADKA", "send");

        WebFleetMessage webFleetMessage = new WebFleetMessage("VK", WebFleetMessage.EndType.KONEC);
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);

        if (preferencesAsistent.isOtherOrder()) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
        } else {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
        }

        if (!jmenoZakaznika.equalsIgnoreCase("")) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("Z", jmenoZakaznika));
        }

        if (vaha != -1.0) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("t", String.valueOf(vaha)));
        }

        // status can still be NULL here only if Step3 was never passed; then no status "m" is
        // added.
        switch (status) {
            case VYLOZENO_BEZ_VYHRAD:
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "BV"));
                break;
            case VYLOZENO_S_VYHRADOU:
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "VV"));
                break;
            case NEVYLOZENO:
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "NV"));
                break;
        }

        // Several "m" parameters can appear in one message. Example: NEVYLOZENO with one refused,
        // damaged record (komodita 7, no problem text, amount 2.0, two photos, reported) gives p,
        // m=NV, m=ON, m=PO, v="", R=7, K=2.0, f=2, u=A.
        for (Vyhrada vyhrada : vyhrady) {

            if (vyhrada.duvodNevylozeno != DuvodNevylozeno.NULL) { // nastaveny duvod znamena, ze nastala vyhrada nevylozeni
                switch (vyhrada.duvodNevylozeno) {
                    case JINY_DUVOD:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "JD"));
                        break;
                    case ZAVRENO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "ZA"));
                        break;
                    case ODMITNUTO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "ON"));
                        break;
                }

                if (vyhrada.duvodNevylozeno == DuvodNevylozeno.JINY_DUVOD) {
                    // Only the free-text reason carries "v" here; for the refused case "v" is
                    // added below from jinaVyhrada, which stays "" on that path.
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("v", vyhrada.jinaVyhrada));
                }

                if (vyhrada.duvodNevylozeno == DuvodNevylozeno.ODMITNUTO) {
                    // A refused record adds a second "m" for the refusal reason; a NULL refusal
                    // reason matches no case and adds nothing.
                    switch (vyhrada.duvodOdmitnuti) {
                        case POSKOZENO:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "PO"));
                            break;
                        case ZAMENA:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "ZM"));
                            break;
                        case ZRUSENA_OBJEDNAVKA:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "ZO"));
                            break;
                    }
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("v", vyhrada.jinaVyhrada));
                }

                // A closed record sends only its "m" code and "u"; every other not-unloaded reason
                // also carries commodity, amount and, for damage, the photo count.
                if (vyhrada.duvodNevylozeno != DuvodNevylozeno.ZAVRENO) {
                    // Catalogue id as "R" when one was chosen; otherwise the free text as "z".
                    if (vyhrada.komodita != -1) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("R", String.valueOf(vyhrada.komodita)));
                    } else {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("z", vyhrada.popisKomodity));
                    }

                    // "P" is left out when the problem text is empty.
                    if (!vyhrada.popisProblemuKomodity.equalsIgnoreCase("")) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("P", vyhrada.popisProblemuKomodity));
                    }

                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("K", String.valueOf(vyhrada.mnozstviKomodity)));

                    // Only the damaged refusal went through the request-7 photo step, so only it
                    // reports "f".
                    if (vyhrada.duvodOdmitnuti == DuvodOdmitnuti.POSKOZENO) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("f", String.valueOf(vyhrada.fotky.size())));
                    }
                }

            } else { // else "DUVOD VYHRADY"
                // Records from the Step8 loop; a record whose reason is still NULL adds only "u".
                if (vyhrada.duvodVyhrady != DuvodVyhrady.NULL) {
                    switch (vyhrada.duvodVyhrady) {

                        case NESOUHLASI_S_DISPOZICEMI:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "ND"));
                            break;
                        case POSKOZENE_ZBOZI:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "PZ"));
                            break;
                        case POSKOZENY_OBAL:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "PO"));
                            break;
                        case NEPRIPUSTENO:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "RN"));
                            break;
                        case JINA_VYHRADA:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "JV"));
                            break;
                        case DLCMR:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "NC"));
                            break;
                    }

                    if (vyhrada.duvodVyhrady == DuvodVyhrady.JINA_VYHRADA) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("v", vyhrada.jinaVyhrada));
                    }

                    // The document reason adds a second "m": "DO" or "DP" from Step10, or nothing
                    // if dlcmr is still NULL.
                    if (vyhrada.duvodVyhrady == DuvodVyhrady.DLCMR) {
                        if (vyhrada.dlcmr == DLCMR.ODVEZEN_NEPOTVRZENY) {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "DO"));
                        } else if (vyhrada.dlcmr == DLCMR.PONECHAN_U_PRIJEMCE) {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("m", "DP"));
                        }
                    }

                    // The document and not-admitted reasons never opened the commodity picker, so
                    // they send no commodity group.
                    if (vyhrada.duvodVyhrady != DuvodVyhrady.DLCMR && vyhrada.duvodVyhrady != DuvodVyhrady.NEPRIPUSTENO) {
                        if (vyhrada.komodita != -1) {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("R", String.valueOf(vyhrada.komodita)));
                        } else {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("z", vyhrada.popisKomodity));
                        }

                        if (!vyhrada.popisProblemuKomodity.equalsIgnoreCase("")) {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("P", vyhrada.popisProblemuKomodity));
                        }

                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("K", String.valueOf(vyhrada.mnozstviKomodity)));

                        // These are exactly the three reasons whose path went through the
                        // request-8 photo step, so fotky holds their photos.
                        if ((vyhrada.duvodVyhrady == DuvodVyhrady.POSKOZENE_ZBOZI || vyhrada.duvodVyhrady == DuvodVyhrady.POSKOZENY_OBAL || vyhrada.duvodVyhrady == DuvodVyhrady.NESOUHLASI_S_DISPOZICEMI)) {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("f", String.valueOf(vyhrada.fotky.size())));
                        }
                    }
                }
            }
            // Closes each record's group, whatever its type.
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("u", vyhrada.hlasenoNaDispecink ? "A" : "N"));
        }

        // Photos are staged under images_for_upload in the external storage root; mkdirs creates
        // the folder the first time.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/images_for_upload");

        if (!myDir.exists()) {
            myDir.mkdirs();
        }

        Log.v("VYKLADKA", "Predavani fotek");

        // Copies each record's photos. This runs even for records that report no "f", since fotky
        // is empty for records that never went through a photo step.
        for (Vyhrada vyhrada : vyhrady) {
            Log.v("VYKLADKA", "vyhrada");
            for (String path : vyhrada.fotky) {
                Log.v("VYKLADKA", "fotka");

                File file = new File(path);
                File newFile;

                String komodita = "";
                // File names carry at most the first four characters of the commodity text.
                // Example: "Palety" gives "Pale"; a commodity chosen by id leaves popisKomodity
                // "", so that part is empty.
                if (vyhrada.popisKomodity.length() <= 4) {
                    komodita = vyhrada.popisKomodity;
                } else {
                    komodita = vyhrada.popisKomodity.substring(0, 4);
                }

                // Three name patterns: active transportation uses "_VYH_PP_" plus the transport,
                // other-order mode uses "_VYH_" plus the other order number and commodity, and
                // anything else uses "_UNKNOWN_". All of them keep the source file's extension and
                // a timestamp down to milliseconds.
                if (preferencesAsistent.isActiveTransportation()) {
                    newFile = new File(myDir + "/KISS_" + objectName + "_" + new SimpleDateFormat("yyMMdd_HHmmssS").format(Calendar.getInstance().getTime()) + "_VYH_PP_" + preferencesAsistent.getActiveTransportation() + path.substring(path.lastIndexOf(".")));
                } else if (preferencesAsistent.isOtherOrder()) {
                    newFile = new File(myDir + "/KISS_" + objectName + "_" + new SimpleDateFormat("yyMMdd_HHmmssS").format(Calendar.getInstance().getTime()) + "_VYH_" + preferencesAsistent.getOtherOrderNumber() + "_" + komodita + path.substring(path.lastIndexOf(".")));
                } else {
                    newFile = new File(myDir + "/KISS_" + objectName + "_" + new SimpleDateFormat("yyMMdd_HHmmssS").format(Calendar.getInstance().getTime()) + "_UNKNOWN_" + preferencesAsistent.getActiveTransportation() + "_" + komodita + path.substring(path.lastIndexOf(".")));
                }

                try {
                    // Re-encodes the photo as JPEG at quality 50 into the new name.
                    // BitmapFactory.decodeFile returns null for a file it cannot decode, so
                    // compress then throws, and the catch moves the original file to the new name
                    // unchanged.
                    Bitmap original = BitmapFactory.decodeFile(path);
                    OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile));
                    try {
                        original.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    } finally {
                        out.close();
                    }
                    Log.v("VYKLADKA", "OUTPUT: " + newFile);
                } catch (Exception ex) {
                    Log.d("RATEST", ex.getMessage());
                    file.renameTo(newFile);
                }
            }
        }

        // CMR photos use the same copy-or-rename step, with "_CMR_PP_", "_CMR_NP_" or "_UNKNOWN_"
        // names and no commodity part.
        for (String path : fotkyCMR) {
            Log.v("VYKLADKA", "fotkaCMR");

            File file = new File(path);
            File newFile;

            if (preferencesAsistent.isActiveTransportation()) {
                newFile = new File(myDir + "/KISS_" + objectName + "_" + new SimpleDateFormat("yyMMdd_HHmmssS").format(Calendar.getInstance().getTime()) + "_CMR_PP_" + preferencesAsistent.getActiveTransportation() + path.substring(path.lastIndexOf(".")));
            } else if (preferencesAsistent.isOtherOrder()) {
                newFile = new File(myDir + "/KISS_" + objectName + "_" + new SimpleDateFormat("yyMMdd_HHmmssS").format(Calendar.getInstance().getTime()) + "_CMR_NP_" + preferencesAsistent.getOtherOrderNumber() + path.substring(path.lastIndexOf(".")));
            } else {
                newFile = new File(myDir + "/KISS_" + objectName + "_" + new SimpleDateFormat("yyMMdd_HHmmssS").format(Calendar.getInstance().getTime()) + "_UNKNOWN_" + preferencesAsistent.getActiveTransportation() + path.substring(path.lastIndexOf(".")));
            }

            try {
                Bitmap original = BitmapFactory.decodeFile(path);
                OutputStream out = new BufferedOutputStream(new FileOutputStream(newFile));
                try {
                    original.compress(Bitmap.CompressFormat.JPEG, 50, out);
                } finally {
                    out.close();
                }
                Log.v("VYKLADKA", "OUTPUTCMR: " + newFile);
            } catch (Exception ex) {
                Log.d("RATEST", ex.getMessage());
                file.renameTo(newFile);
            }
        }

        // The message goes out only after all photos have been written or moved into the upload
        // folder.
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);


        // Other-order mode has no active ProConnect order to finish, so it neither sets FINISHED
        // nor opens PlanPrepravy.
        if (preferencesAsistent.isOtherOrder() == false) {
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "STARTING");
                    Order order = proConnectSdk.getOrderClient().getActiveOrder();
                    if (order != null) {
                        final String orderBase = AuxiliaryClass.getOrderBase(order.number);
                        Log.d("BCMSGS", ">FINISHED");
                        proConnectSdk.getOrderClient().setTechnicalOrderState(
                                new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.FINISHED)
                        );

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(DialogVykladka.this, PlanPrepravy.class);
                                intent.putExtra("transport_mask", orderBase);
                                intent.putExtra("mode", 1);
                                startActivity(intent);
                            }
                        });
                    }
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FINISH");

                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);

                    Crashlytics.logException(
                            new Exception("47 " + errorInfo.errorDescription)
                    );
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }

        // Unblock and finish run right after the task is handed over; they do not wait for it, and
        // a task failure only reaches Crashlytics and Logcat.
        BridgeConn.unblockActivity(this);
        finish();
    }

    /**
     * Cancels the whole flow: for a regular order it moves the active order back from the
     * STARTED_WORK set in onCreate to STARTED, releases the block, sends a ZRUSENI message with
     * the same "p" choice as the other messages, and closes.
     */
    private void finallyStorno() {
        if (preferencesAsistent.isOtherOrder() == false) {
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "STARTING");
                    Order order = proConnectSdk.getOrderClient().getActiveOrder();
                    if (order != null) {
                        // The order base is computed here but not used; only the state request
                        // follows.
                        AuxiliaryClass.getOrderBase(order.number);
                        proConnectSdk.getOrderClient().setFunctionalOrderState(
                                new SetFunctionalOrderStateRequest(order.id, FunctionalOrderState.STARTED)
                        );
                    }

                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);

                    Crashlytics.logException(
                            new Exception("47 " + errorInfo.errorDescription)
                    );
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]" + "FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }

        BridgeConn.unblockActivity(this);

        // EndType.ZRUSENI ends the "VK" activity begun with ZACATEK in onCreate.
        WebFleetMessage webFleetMessage = new WebFleetMessage("VK", WebFleetMessage.EndType.ZRUSENI);
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
        if (preferencesAsistent.isOtherOrder()) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
        } else {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
        }
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);

        finish();
    }

    /**
     * The back key asks to cancel, as the storno button does, so that no way out leaves the
     * unloading open and the activity blocked.
     */
    @Override
    public void onBackPressed() {
        stornoDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShowing = true;

    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    private void setObjectInfo(String info) {
        // Called from the vehicle-details task, which runs after onCreate has returned, so send
        // reads whatever value has been stored by then.
        objectName = info;
        Log.v("objectName", "set objectName to " + objectName);
    }

    /**
     * Selection state of the DispoE screen. Step1E reads all four fields to restore highlights;
     * the yes and no listeners write external, which Step2E sends as "e" when non-empty.
     */
    class dispoEselected {
        /**
         * Non-empty default, so Step1E's table scan runs even before any choice is made.
         */
        String comodity = "žádné";
        String amount = "";
        String units = "";
        String external = "";

    }

    /**
     * Outcome chosen in Step3. send maps the three real values to "m" = "BV", "VV" or "NV"; NULL
     * adds nothing.
     */
    enum Status {
        NULL,
        VYLOZENO_BEZ_VYHRAD,
        VYLOZENO_S_VYHRADOU,
        NEVYLOZENO
    }

    /**
     * One recorded problem. The default values act as "not set" markers that send checks: NULL
     * enums, komodita -1, empty strings and an empty photo list.
     */
    class Vyhrada {
        DuvodVyhrady duvodVyhrady = DuvodVyhrady.NULL;
        /**
         * When this is not NULL, send treats the record as a not-unloaded one from the Step4 loop;
         * otherwise it uses duvodVyhrady.
         */
        DuvodNevylozeno duvodNevylozeno = DuvodNevylozeno.NULL;
        DuvodOdmitnuti duvodOdmitnuti = DuvodOdmitnuti.NULL;
        DLCMR dlcmr = DLCMR.NULL;
        /**
         * Free text from Step5 or Step9; sent as "v" for the free-text reasons and for refusals.
         */
        String jinaVyhrada = "";
        /**
         * -1 means no catalogue item was chosen, so send uses popisKomodity as "z" instead of "R".
         */
        int komodita = -1;
        String popisKomodity = "";
        String popisProblemuKomodity = "";
        /**
         * From the picker's MNOZSTVI, 0.0 when absent; sent as "K" through String.valueOf, so 2
         * becomes "2.0".
         */
        double mnozstviKomodity = 0;
        /**
         * Starts empty so send's size() and loops work for records that skipped every photo step.
         */
        ArrayList<String> fotky = new ArrayList<>();
        /**
         * Sent as "u": "A" when true, "N" when false.
         */
        boolean hlasenoNaDispecink = false;
    }

    /**
     * Set by Step10; send adds "DO" or "DP" for the two real values.
     */
    enum DLCMR {
        NULL,
        ODVEZEN_NEPOTVRZENY,
        PONECHAN_U_PRIJEMCE
    }

    /**
     * Chosen in Step8; send maps the values to ND, PZ, PO, RN, JV and NC.
     */
    enum DuvodVyhrady {
        NULL,
        POSKOZENE_ZBOZI,
        POSKOZENY_OBAL,
        NESOUHLASI_S_DISPOZICEMI,
        DLCMR,
        NEPRIPUSTENO,
        JINA_VYHRADA
    }

    /**
     * Chosen in Step4; send maps ZAVRENO, JINY_DUVOD and ODMITNUTO to ZA, JD and ON.
     */
    enum DuvodNevylozeno {
        NULL,
        ZAVRENO,
        JINY_DUVOD,
        ODMITNUTO
    }

    /**
     * Chosen in Step6; send maps ZAMENA, POSKOZENO and ZRUSENA_OBJEDNAVKA to ZM, PO and ZO.
     */
    enum DuvodOdmitnuti {
        NULL,
        ZAMENA,
        POSKOZENO,
        ZRUSENA_OBJEDNAVKA
    }

}
