/*
 * Runs a loading activity shown as a dialog. Unless preferences report it as blocked, it first
 * sends a start message through BridgeConn, blocks the activity and moves the SDK's active order
 * to STARTED_WORK. It then leads the user through a chain of screens, where each StepX method
 * replaces the content view and wires its buttons to the next step. For usecase "E", Step1E to
 * Step4E check the loaded commodity and amount against DispoE data cached in shared preferences.
 * Other usecases use Step0 to Step11 to collect a customer name, a weight, a Status and a list of
 * Vyhrada records, with commodity and photo answers arriving through onActivityResult. The answers
 * are held in fields that send(), Step4E, Step4Eb or finallyStorno read to send the closing or
 * cancelling message, unblock the activity and finish.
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
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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

public class DialogNakladka extends Activity {

    /**
     * Static, so it is shared by every instance. It is set in onStart and onResume and cleared in
     * onPause, onStop and onDestroy, so whichever instance ran a lifecycle callback last decides
     * its value. A paused activity that is still partly visible counts as not showing.
     */
    public static boolean isShowing = false;

    /**
     * Comes from the ORDER_NUMBER extra, or "" when that extra is absent. It is the "p" parameter
     * of every message for an own order, and it forms the shared preference key
     * "ORDERKISS-DISPO-E:" + orderNumber that the dispo-E steps read.
     */
    String orderNumber;
    String spz = "UNKWNOWN";
    /**
     * Only Step0 fills this, and only for other orders. send() adds it as "Z" when it is
     * non-empty.
     */
    String jmenoZakaznika = "";
    /**
     * Stays NULL until a Step3 button sets it. send() emits an "m" code only for the three other
     * values.
     */
    Status status = Status.NULL;
    /**
     * -1 is the marker for "no weight entered". Only Step2A in usecases M and C replaces it, and
     * send() omits "t" while it is -1.
     */
    Double vaha = -1d;
    /**
     * Step10 and Step11 each append one finished record. send() walks the list twice: first to
     * build the message parameters, then to move the photos.
     */
    private ArrayList<Vyhrada> vyhrady = new ArrayList<>();
    /**
     * The record being filled. Step4 and Step7 replace it with a new Vyhrada on every entry.
     * Button handlers and onActivityResult fill its fields before Step10 or Step11 append it.
     */
    Vyhrada soucasnaVyhrada;
    PreferencesAsistent preferencesAsistent;
    ProConnectSdk proConnectSdk;
    /**
     * Filled by the vehicle-details task through setObjectInfo. Until that task has run it is
     * null, and the photo names built in send() then contain the text "null".
     */
    public String objectName;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the dialog window do not finish the activity, so the user can only leave
        // through the steps, the storno dialog or the back key.
        setFinishOnTouchOutside(false);

        // One SDK client per activity. Every executeTask call below, including those in the
        // closing steps, uses it.
        proConnectSdk = new ProConnectSdk(this);
        preferencesAsistent = new PreferencesAsistent(this);

        orderNumber = getIntent().getStringExtra("ORDER_NUMBER");
        spz = getIntent().getStringExtra("SPZ");
        // Keeps the Log.v call below, and the preference keys built from orderNumber, on a
        // non-null string.
        if (orderNumber == null) {
            orderNumber = "";
        }
        Log.v("nakladka ordernumber", orderNumber);
        // The start message, the block and the STARTED_WORK change happen only when preferences do
        // not report the activity as blocked. In every case the flow selection below still runs.
        if (!preferencesAsistent.isBlocked()) {
            WebFleetMessage webFleetMessage = new WebFleetMessage("NK", WebFleetMessage.EndType.ZACATEK);
            webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
            // For another order the number comes from preferences, and the SDK order is left
            // untouched. send() and finallyStorno make the same choice.
            if (preferencesAsistent.isOtherOrder()) {
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
            } else {
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
            }
            BridgeConn.sendWebfleetMessage(this, webFleetMessage);
            // Each of send(), Step4E, Step4Eb and finallyStorno undoes this with
            // BridgeConn.unblockActivity before it finishes.
            BridgeConn.blockActivity(this, getString(R.string.NAKLADKA), "NAKLADKA");
            if (!preferencesAsistent.isOtherOrder()) {
                // Sets the active order to STARTED_WORK only when that state is in its allowed
                // list and is not already current. When no order is active, nothing happens.
                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(@NonNull final ProConnectSdk proConnectSdk) {
                        Log.d("proConnectOrderKISS", "[51 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                        Order actual = proConnectSdk.getOrderClient().getActiveOrder();
                        if (actual != null) {
                            if (actual.allowedFunctionalOrderStates.contains(FunctionalOrderState.STARTED_WORK)) {
                                if (actual.orderState.functionalOrderState != FunctionalOrderState.STARTED_WORK) {
                                    proConnectSdk.getOrderClient().setFunctionalOrderState(new SetFunctionalOrderStateRequest(actual.id, FunctionalOrderState.STARTED_WORK));
                                }
                            } else {
                                // The toast is posted with runOnUiThread, so it is shown on the UI
                                // thread whatever thread runs the task body. The two reports after
                                // it are sent directly.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(DialogNakladka.this, getString(R.string.NELZE_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                                    }
                                });
                                BridgeConn.sendMessage(DialogNakladka.this, "Pro správce systému: ACTIVITIES-E007-NOT_ALLOWED - Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK.", BridgeConn.ReportingType.Administrator);
                                BridgeConn.sendStatusMessage(DialogNakladka.this, BridgeConn.ReportingChannel.Error, new String[]{"ERROR", "ACTIVITIES-E007-NOT_ALLOWED", "Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK."}, BridgeConn.ReportingType.Always);
                            }
                        }
                        Log.d("proConnectOrderKISS", "[51 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        Log.d("proConnectOrderKISS", "[51 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DialogNakladka.this, getString(R.string.NEPODARILO_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                            }
                        });
                        BridgeConn.sendMessage(DialogNakladka.this, "Pro správce systému: ACTIVITIES-F008-FAILURE - Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK.", BridgeConn.ReportingType.Administrator);
                        BridgeConn.sendStatusMessage(DialogNakladka.this, BridgeConn.ReportingChannel.Error, new String[]{"ERROR", "ACTIVITIES-F008-FAILURE", "Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK."}, BridgeConn.ReportingType.Always);
                    }
                });
            }
        }
        // Usecase "E", compared without case, takes the dispo-E flow even for other orders.
        // Otherwise an other order first asks for the customer name in Step0, and an own order
        // goes straight to the completion question in Step1.
        if (preferencesAsistent.getUsecase().equalsIgnoreCase("E")) {
            Step1E();
        } else {
            if (preferencesAsistent.isOtherOrder()) {
                Step0();
            } else {
                Step1();
            }
        }

        // Runs whether or not the activity was blocked. Its only effect is objectName, and a
        // failure leaves objectName null.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(@NonNull final ProConnectSdk proConnectSdk) {
                VehicleDetails vehicleDetails = proConnectSdk.getVehicleDetailsClient().getVehicleDetails();
                if (vehicleDetails != null) {
                    // The value passed to setObjectInfo is the details' objectNumber. That value
                    // ends up in the photo file names built by send().
                    if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectName != null) {
                        String vehicleInfo = proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber;
                        Log.v("DialogNakladka", "ObjectName: " + vehicleInfo + " ");
                        setObjectInfo(vehicleInfo);
                    }
                } else {
                    String vehicleInfo = "null";
                    Log.v("DialogNakladka", "ObjectName: " + vehicleInfo);
                }
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }

    /**
     * Rebuilds the whole dispo-E form on every call. Besides onCreate, it is entered from Step2Eb,
     * Step2Ec and Step3E, and it restores earlier entries from currentDispoe. When cached DispoE
     * JSON exists, the form offers commodity buttons, amount, unit and a yes/no question.
     * Otherwise it shows only a confirm button that leads to Step4Eb.
     */
    private void Step1E() {
        setContentView(R.layout.dialog_nakladka_dispoe);
        // The window is 921 by 475 pixels. Step3E and most screens of the other flow use the same
        // size.
        getWindow().setLayout(921, 475);

        final TextView title = (TextView) findViewById(R.id.dialog_nakladka_dispoe_title);
        final LinearLayout layout = (LinearLayout) findViewById(R.id.dialog_nakladka_dispoe_scrolltable);

        final EditText amount = (EditText) findViewById(R.id.dialog_nakladka_dispoe_mnozstvi);
        final EditText units = (EditText) findViewById(R.id.dialog_nakladka_dispoe_units);
        TextView used = (TextView) findViewById(R.id.dialog_nakladka_dispoe_pouzito);
        TextView onboard = (TextView) findViewById(R.id.dialog_nakladka_dispoe_nalozeno);
        TextView amountText = (TextView) findViewById(R.id.dialog_nakladka_dispoe_kolik);
        Button storno = (Button) findViewById(R.id.dialog_nakladka_dispoe_storno);
        Button next = (Button) findViewById(R.id.dialog_nakladka_dispoe_dokoncit);

        final Button yes = (Button) findViewById(R.id.dialog_nakladka_dispoe_ano);
        final Button no = (Button) findViewById(R.id.dialog_nakladka_dispoe_ne);
        final DispoE dispoeData;

        Log.v("dispoe orderNUmber", orderNumber);
        // "NOTHING" is returned when the key is missing, and the check below uses it to choose
        // between the full form and the bare confirm screen.
        String dispoe = preferencesAsistent.getSharedPreferences().getString("ORDERKISS-DISPO-E:" + orderNumber, "NOTHING");
        Log.v("dispoe before draw", dispoe);
        if (dispoe != "NOTHING") {
            title.setText(getString(R.string.NAKLADKA));
            // Caps the typed amount at 10 characters, separators and sign included.
            amount.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10)
            });
            amount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    if (!amount.getText().toString().contains(".")) {
                        amount.getText().toString().contains(",");
                    }
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                // A typed example: "12," contains a comma, so the listener switches to digits only
                // and a second "," or "." cannot be typed. Deleting the comma brings back the
                // listener that allows separators.
                @Override
                public void afterTextChanged(Editable s) {
                    // only one decimal separator is allowed
                    if (amount.getText().toString().contains(".") || amount.getText().toString().contains(",")) {
                        amount.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
                    } else {
                        amount.setKeyListener(DigitsKeyListener.getInstance("0123456789,."));
                    }
                }
            });
            units.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(10)
            });
            // Units are never editable here. The field shows the unit of the dispo data, or the one
            // kept in currentDispoe.units.
            units.setEnabled(false);

            // Parses the same cached JSON with Gson. Every part of the form below, from buttons to
            // texts, is taken from dispoeData.
            dispoeData = new Gson().fromJson(preferencesAsistent.getSharedPreferences().getString("ORDERKISS-DISPO-E:" + orderNumber, "NOTHING"), DispoE.class);
            // Adds one large-text Button per allowed commodity, in list order, to the scrolling
            // layout.
            if (!dispoeData.getAllowedComodities().isEmpty()) {
                Log.v("dispoe nakladka", "allowed not empty");
                for (final String name : dispoeData.getAllowedComodities()) {
                    Log.v("dispoe nakladka", name);
                    final Button btnAB = new Button(DialogNakladka.this);
                    btnAB.setTextSize(30);
                    btnAB.setText(name);
                    layout.addView(btnAB);
                    btnAB.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.v("dispoe bnt click", "hola");
                            // First tints every child with white, which under MULTIPLY leaves the
                            // background unchanged, then tints the clicked button green. Only one
                            // button therefore looks selected at a time.
                            int count = layout.getChildCount();
                            for (int i = 0; i < count; i++) {
                                layout.getChildAt(i).getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                            }
                            btnAB.getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                            // Kept in currentDispoe, so the choice survives a rebuild of the form.
                            // Step4E later sends it as the first part of "z".
                            currentDispoe.comodity = name;
                        }
                    });
                }
            } else {
                // With no allowed commodities there are no buttons, and currentDispoe.comodity
                // keeps its preset value.
                onboard.setVisibility(View.GONE);
            }
            // A null description closes the loading at once through Step4Eb. The return skips the
            // rest of the wiring, including the storno button.
            if (dispoeData.getDescription() == null) {
                Log.v("dispoe", "data is null, terminating activity for order " + orderNumber + "data: " + dispoeData );
                Step4Eb();
                return;
            }
            // An empty description disables the amount and units fields and hides the amount
            // label.
            if (dispoeData.getDescription().equals("")) {
                amount.setEnabled(false);
                units.setEnabled(false);
                amountText.setVisibility(View.GONE);
            }

            // With no external description the yes/no question and its label are hidden, and
            // currentDispoe.external is left as it is.
            if (dispoeData.getExternalDescription().equals("")) {
                yes.setEnabled(false);
                yes.setVisibility(View.GONE);
                no.setEnabled(false);
                no.setVisibility(View.GONE);
                used.setVisibility(View.GONE);
            } else {
                used.setText("Použili jste " + dispoeData.getExternalDescription() + "?");
                // "Yes" stores the external description itself, which Step4E sends as "e". "No"
                // clears it, so "e" is left out. mutate() gives each button its own drawable, so
                // tinting one does not tint the other.
                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("dispoe btn click", "yes");
                        no.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        yes.getBackground().mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                        no.invalidate();
                        yes.invalidate();
                        currentDispoe.external = dispoeData.getExternalDescription();
                    }
                });
                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.v("dispoe bnt click", "no");
                        yes.getBackground().mutate().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
                        no.getBackground().mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                        currentDispoe.external = "";
                    }
                });
            }

            // currentDispoe.amount is written only after a well-formed submit. The units field
            // shows the stored units if there are any, and otherwise the DispoE unit on the first
            // pass.
            if (!currentDispoe.amount.equals("")) {
                amount.setText(currentDispoe.amount);
            }
            if (!currentDispoe.units.equals("")) {
                units.setText(currentDispoe.units);
            } else {
                units.setText(dispoeData.getUnit());
            }
            // Re-highlights the button whose text equals the stored commodity. With the preset
            // value no button matches unless one carries that name.
            if (!currentDispoe.comodity.equals("")) {
                int count = layout.getChildCount();
                for (int i = 0; i < count; i++) {
                    if (((Button) layout.getChildAt(i)).getText().equals(currentDispoe.comodity)) {
                        layout.getChildAt(i).getBackground().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                    }
                }
            }
            // An empty external value highlights "no", so "no" appears selected when the form is
            // first shown.
            if (!currentDispoe.external.equals("")) {
                yes.getBackground().mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
            } else {
                no.getBackground().mutate().setColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
            }

            // Saves the units before checking the amount, so they survive a return to this form.
            // An empty amount goes to Step2Eb, a malformed one to Step2Ec, and a well-formed one
            // is rounded and passed to Step2E.
            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.v("dispoe nakladka", "dokoncit");
                    String dataAmount = amount.getText().toString();
                    String dataUnits = units.getText().toString();
                    currentDispoe.units = dataUnits;
                    String zData = currentDispoe.comodity;
                    String eData = currentDispoe.external;
                    if (!dataAmount.equals("")) {
                        Log.v("regex", dataAmount + "matches rules: " + dataAmount.matches("[+-]?\\d+([,.]?\\d+)?"));
                        // Accepts an optional sign, digits, and at most one separator that must be
                        // followed by digits. For example "1,5", "-3" and "12.25" pass, while
                        // "12.", ".5" and "1.2.3" fail.
                        if (dataAmount.matches("[+-]?\\d+([,.]?\\d+)?")) {
                            // Rounds to two decimals and always uses "." as the separator. "7"
                            // becomes 7.0 × 100 = 700, which rounds to 700, divided by 100.0 gives
                            // "7.0". "1,256" becomes 1.256, times 100 about 125.6, which rounds to
                            // 126, giving "1.26".
                            dataAmount = String.valueOf(Math.round(Float.parseFloat(dataAmount.replaceAll(",", ".")) * 100.0) / 100.0);
                            currentDispoe.amount = dataAmount;
                            Log.v("dispoe results", dataAmount + " " + dataUnits + " " + zData + " " + eData);
                            Step2E(zData, dataAmount, dataUnits, eData);

                        } else {
                            Log.v("regex", "execute Step2Ec");
                            Step2Ec();
                        }
                    } else {
                        Step2Eb();
                    }
                }
            });
        } else {
            // Without cached dispo data the form shrinks to a title and a POTVRDIT button, which
            // closes the loading through Step4Eb without any check.
            title.setText("Ukončení nakládky");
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
                    Log.v("dispoe nakladka", "dokoncit bez verifikace");
                    Step4Eb();
                }
            });
        }

        // Wired in both branches, except when a null description has already ended the activity
        // through Step4Eb.
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Holds the Step1E choices between rebuilds of the form and forms the payload Step4E sends.
     * "z" joins comodity, units and amount with commas. Because comodity starts non-empty,
     * submitting without picking a button sends the preset name.
     */
    class dispoEselected {
        String comodity = "žádné";
        String amount = "";
        String units = "";
        String external = "";
    }

    /**
     * One instance per activity, and it is never reset. Its values therefore carry across every
     * Step1E to Step2E to Step1E round.
     */
    dispoEselected currentDispoe = new dispoEselected();

    /**
     * Reads and parses the cached JSON again. The result is true only when the DispoE description
     * equals zData and the amount lies within the band. For an ordered "20", the bounds are 18.0
     * and 22.0, so "21.5" passes and "23" fails.
     */
    private boolean verifyComodity(String zData, String amountToLoad) {
        DispoE dispoe = new Gson().fromJson(preferencesAsistent.getSharedPreferences().getString("ORDERKISS-DISPO-E:" + orderNumber, "NOTHING"), DispoE.class);

        // the loaded amount may differ from the ordered one by at most 10 %
        return dispoe.getDescription().equals(zData) && (Float.parseFloat(dispoe.getAmount()) * 0.9) <= Float.parseFloat(amountToLoad) && (Float.parseFloat(dispoe.getAmount()) * 1.1) >= Float.parseFloat(amountToLoad);
    }

    /**
     * A match goes straight to Step4E. On a mismatch, an empty commodity, amount or units shows
     * the fill-in warning. Otherwise Step3E lets the user correct or confirm. amountToLoad is
     * never empty here, because Step1E passes only a non-empty, rounded value.
     */
    private void Step2E(final String zData, final String amountToLoad, final String units, final String eData) {
        Log.v("dispoe", "Step2E");
        if (verifyComodity(zData, amountToLoad)) {
            Log.v("dispoe", "v poradku, odesilam timestamp " + generateTimestamp());
            Step4E();
            return;
        } else {
            Log.v("dispoe", "neni v poradku, neodeslalo by se. Zadost o opravu");

            if (zData.equals("") || amountToLoad.equals("") || units.equals("")) {
                Step2Eb();
                return;
            } else {
                Step3E();
            }
        }
    }

    /**
     * Formats the current time in the default zone as day, month, hour, minute and second with no
     * separators. In the code shown it is only written to the log.
     */
    private String generateTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMHHmmss");
        Calendar cal = Calendar.getInstance();
        String timestamp = sdf.format(cal.getTime());
        return timestamp;
    }

    /**
     * A warning screen whose one OK button leads back to Step1E, which refills the form from
     * currentDispoe. The 500 by 240 size is set after the content is replaced.
     */
    private void Step2Eb() {
        setContentView(R.layout.dialog_confirm_stop);
        Button button = (Button) findViewById(R.id.uni_dialog_warning_ok);
        TextView title = (TextView) findViewById(R.id.uni_dialog_warning_title);
        title.setText("Vyplňte všechny položky ve formuláři.");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step1E();
            }
        });

        getWindow().setLayout(500, 240);
    }

    /**
     * Same warning screen with a format message. Because currentDispoe.amount is written only
     * after a well-formed entry, the rejected text is not put back into the form.
     */
    private void Step2Ec() {
        setContentView(R.layout.dialog_confirm_stop);
        Button button = (Button) findViewById(R.id.uni_dialog_warning_ok);
        TextView title = (TextView) findViewById(R.id.uni_dialog_warning_title);
        title.setText("Hodnota Kolik má nesprávný formát.");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step1E();
            }
        });

        getWindow().setLayout(500, 240);
    }

    /**
     * Summarises the mismatching entry from currentDispoe. The amount shows as "0" when none was
     * stored, and the units follow it without a space, as in "12.35t".
     */
    private void Step3E() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.NAKLADKA));
        String amountString = "0";
        if (!currentDispoe.amount.equals("")) {
            amountString = currentDispoe.amount;
        }
        subtitle.setText("Zadal jste zboží: " + currentDispoe.comodity + " " + amountString + currentDispoe.units + ", což nesouhlasí se zakázkou. Prosím o opravu, nebo potvrzení zadaných údajů.");
        // The positive button is relabelled to return to the form, and the negative one to
        // confirm. Confirming sends the mismatching values through Step4E.
        positive.setText("Opravit");
        negative.setText("Potvrdit");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step1E();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step4E();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    /**
     * Sends the closing "NK" message with "p", with "z" as comodity,units,amount (for example
     * "A,t,12.35"), and with "e" only when "yes" was chosen. The order update runs in an SDK task,
     * while unblock and finish run right after the task is queued, without waiting for it.
     */
    private void Step4E() {
        Log.v("dispoe", "step 4E");
        WebFleetMessage webFleetMessage = new WebFleetMessage("NK", WebFleetMessage.EndType.KONEC);
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));

        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("z", currentDispoe.comodity + "," + currentDispoe.units + "," + currentDispoe.amount));
        if (!currentDispoe.external.equals("")) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("e", currentDispoe.external));
        }
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(@NonNull final ProConnectSdk proConnectSdk) {
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                final Order actualOrder = proConnectSdk.getOrderClient().getActiveOrder();
                if (actualOrder != null) {
                    // transport_mask for PlanPrepravy is derived from the active order's number.
                    // mode 1 is passed alongside it.
                    final String orderBase = AuxiliaryClass.getOrderBase(actualOrder.number);
                    Log.d("BCMSGS", ">FINISHED");
                    // Marks the active order as technically FINISHED before PlanPrepravy is opened
                    // on the UI thread.
                    proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(actualOrder.id, TechnicalOrderState.FINISHED));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(DialogNakladka.this, PlanPrepravy.class);
                            i.putExtra("transport_mask", orderBase);
                            i.putExtra("mode", 1);
                            startActivity(i);
                        }
                    });
                }
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
                // A failure is sent to Crashlytics under tag 47 and logged. The user sees nothing,
                // and the activity has already finished by then.
                Crashlytics.logException(new Exception("47 " + errorInfo.errorDescription));
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
            }
        });
        BridgeConn.unblockActivity(this);
        finish();
    }

    /**
     * Same closing as Step4E, but without "z" or "e". It is used when no dispo data is cached or
     * when the DispoE description is null.
     */
    private void Step4Eb() {
        WebFleetMessage webFleetMessage = new WebFleetMessage("NK", WebFleetMessage.EndType.KONEC);
        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(@NonNull final ProConnectSdk proConnectSdk) {
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                final Order actualOrder = proConnectSdk.getOrderClient().getActiveOrder();
                if (actualOrder != null) {
                    final String orderBase = AuxiliaryClass.getOrderBase(actualOrder.number);
                    Log.d("BCMSGS", ">FINISHED");
                    proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(actualOrder.id, TechnicalOrderState.FINISHED));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent i = new Intent(DialogNakladka.this, PlanPrepravy.class);
                            i.putExtra("transport_mask", orderBase);
                            i.putExtra("mode", 1);
                            startActivity(i);
                        }
                    });
                }
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
                Crashlytics.logException(new Exception("47 " + errorInfo.errorDescription));
                Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
            }
        });
        BridgeConn.unblockActivity(this);
        finish();
    }

    //region otherorder
    private void Step0() {
        // Used only for other orders outside usecase E. It asks for a customer name of up to 50
        // characters and then continues to Step1.
        setContentView(R.layout.uni_dialog_smalltext);
        getWindow().setLayout(921, 475);

        final TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        final TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.JMENO_ZAKAZNIKA));
        text.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50)
        });
        // Focuses the field and requests the soft keyboard once the new layout is in place.
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected: whitespace passes. The name is then sent by
                // send() as "Z".
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    jmenoZakaznika = text.getText().toString();
                    Step1();
                } else {
                    Toast.makeText(DialogNakladka.this, getString(R.string.ZADEJTE_JMENO_ZAKAZNIKA), Toast.LENGTH_SHORT).show();
                }
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }
    //endregion

    private void Step1() {
        // Completion question: "yes" continues to Step2A (the weight, then Step3), "no" goes to
        // Step2, which only asks to finish and returns here.
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.UZ_JSI_DOKONCIL) + " " + getString(R.string.NAKLADKU) + "?");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                stornoDialog();
            }
        });
    }

    private void Step2() {
        setContentView(R.layout.uni_dialog_2but);
        getWindow().setLayout(921, 475);
        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.TAK_DOKONCETE) + " " + getString(R.string.NAKLADKU));
        positive.setText(getString(R.string.OK));
        // INVISIBLE rather than GONE keeps the layout's space, so only the OK button remains. OK
        // simply repeats the Step1 question.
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
                stornoDialog();
            }
        });
    }

    private void Step2A() {
        // The weight is asked for only in usecases M and C, compared without case. Any other
        // usecase goes straight to Step3 and leaves vaha at -1.
        if (!preferencesAsistent.getUsecase().equalsIgnoreCase("M") && !preferencesAsistent.getUsecase().equalsIgnoreCase("C")) {
            Step3();
        } else {
            setContentView(R.layout.uni_dialog_smalltext);
            TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
            TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
            final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
            Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
            Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

            title.setText(getResources().getString(R.string.NAKLADKA));
            subtitle.setText(getResources().getString(R.string.KOLIK_JSI_NALOZIL_TUN));
            text.setFilters(new InputFilter[]{
                    new DecimalDigitsInputFilter(2, 1)
            });
            // Brings up a numeric keyboard with a decimal point. The DecimalDigitsInputFilter
            // above further limits what can be typed.
            text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            requestShowKeyboard(text);

            next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A lone decimal point, which the filter lets through, counts as empty.
                    if (!text.getText().toString().replace(".", "").equalsIgnoreCase("")) {
                        // Parses the text as a double. "12.5" is sent as "t" = "12.5", and ".5"
                        // becomes 0.5.
                        vaha = Double.valueOf(text.getText().toString());
                        Step3();
                    } else {
                        text.setError(getResources().getString(R.string.ZADEJTE_HMOTNOST));
                    }
                }
            });

            storno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stornoDialog();
                }
            });
        }
    }

    private void Step3() {
        // Step3 sets no window size, so the window keeps the size set earlier. Its three buttons
        // set status: the first sends at once with no Vyhrada records, the second enters the Step7
        // loop, and the third the Step4 loop.
        setContentView(R.layout.uni_dialog_3but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_3but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_3but_subtitle);
        Button first = (Button) findViewById(R.id.uni_dialog_3but_first);
        Button second = (Button) findViewById(R.id.uni_dialog_3but_second);
        Button third = (Button) findViewById(R.id.uni_dialog_3but_third);
        Button storno = (Button) findViewById(R.id.uni_dialog_3but_storno);

        title.setText(getString(R.string.NAKLADKA));
        first.setText(getString(R.string.NALOZENO) + " " + getString(R.string.BEZ_VYHRAD));
        second.setText(getString(R.string.NALOZENO) + " " + getString(R.string.S_VYHRADOU));
        third.setText(getString(R.string.NENALOZENO));
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = Status.NALOZENO_BEZ_VYHRAD;
                send();
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = Status.NALOZENO_S_VYHRADOU;
                Step7();
            }
        });
        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = Status.NENALOZENO;
                Step4();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step4() {
        // A new record on every entry, including the "another one" answer from Step10. ZAVRENO
        // goes straight to Step6. NEPRIPRAVENO goes through the commodity dialog (request 1).
        // POSKOZENO adds the photo dialog (requests 2 and 6). JINY_DUVOD first asks for a text in
        // Step5.
        soucasnaVyhrada = new Vyhrada();
        setContentView(R.layout.uni_dialog_4but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_4but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_4but_subtitle);
        Button first = (Button) findViewById(R.id.uni_dialog_4but_btn1);
        Button second = (Button) findViewById(R.id.uni_dialog_4but_btn2);
        Button third = (Button) findViewById(R.id.uni_dialog_4but_btn3);
        Button fourth = (Button) findViewById(R.id.uni_dialog_4but_btn4);
        Button storno = (Button) findViewById(R.id.uni_dialog_4but_storno);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.PROC_NENALOZENO));
        first.setText(getString(R.string.ZAVRENO));
        second.setText(getString(R.string.NEPRIPRAVENO_NAKLADCE));
        third.setText(getString(R.string.ZBOZI_BYLO_POSKOZENO));
        fourth.setText(getString(R.string.JINY_DUVOD));
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodNenalozeno = DuvodNenalozeno.ZAVRENO;
                Step6();
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodNenalozeno = DuvodNenalozeno.NEPRIPRAVENO;
                Intent i = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                // Other orders pass "OTHER" instead of a number to the commodity dialog. The same
                // holds for every DialogVyberKomodity launch below.
                i.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                i.putExtra("CODE", "#VK1");
                startActivityForResult(i, 1);
            }
        });
        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodNenalozeno = DuvodNenalozeno.POSKOZENO;
                Intent i = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                i.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                i.putExtra("CODE", "#VKP1");
                startActivityForResult(i, 2);
            }
        });
        fourth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodNenalozeno = DuvodNenalozeno.JINY_DUVOD;
                Step5();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step5() {
        // Free-text reason for JINY_DUVOD, up to 50 characters. It is stored in jinaVyhrada and
        // sent by send() as "v", then the commodity dialog follows with request 1.
        setContentView(R.layout.uni_dialog_smalltext);

        TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.DUVOD_NENALOZENO));
        requestShowKeyboard(text);
        text.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50)
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    soucasnaVyhrada.jinaVyhrada = text.getText().toString();
                    Intent i = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                    i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                    i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                    i.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                    i.putExtra("CODE", "#VK1");
                    startActivityForResult(i, 1);
                } else {
                    Toast.makeText(DialogNakladka.this, getString(R.string.ZADEJTE_VYHRADU), Toast.LENGTH_SHORT).show();
                }
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step6() {
        // Both answers continue to Step10. They differ only in hlasenoNaDispecink, which send()
        // turns into "u" = "A" or "N".
        setContentView(R.layout.uni_dialog_2but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.BYLA_VYHRADA_ZAZNAMENANA));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = true;
                Step10();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = false;
                Step10();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step7() {
        // Counterpart of Step4 for a loading with a Vyhrada, and it also starts a new record.
        // Buttons 1 and 2 go to the commodity dialog (request 5) and then photos (request 7).
        // Button 3 uses request 4 and then photos. Buttons 4 to 6 go straight to Step9. Button 7
        // asks for a text in Step8.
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
        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.DUVOD_VYHRADY));
        btn1.setText(getString(R.string.POSKOZENE_ZBOZI));
        btn2.setText(getString(R.string.POSKOZENE_OBAL));
        btn3.setText(getString(R.string.NESOUHLASI_S_DISPOZICEMI));
        btn4.setText(getString(R.string.ODESILATEL_NEPREDAL) + " DL / CMR");
        btn5.setText(getString(R.string.RIDIC_NEBYL_PRIPUSTEN_K) + " " + getString(R.string.NAKLADCE));
        btn6.setText(getString(R.string.NELZE_ZABEZPECIT));
        btn7.setText(getString(R.string.JINA_VYHRADA));
        // Only seven reasons exist. The eighth slot of the layout stays hidden but keeps its
        // space.
        btn8.setVisibility(View.INVISIBLE);
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.POSKOZENE_ZBOZI;
                Intent i = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                i.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                i.putExtra("CODE", "#VKP1");
                startActivityForResult(i, 5);
            }
        });
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.POSKOZENY_OBAL;
                Intent i = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                i.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                i.putExtra("CODE", "#VKP1");
                startActivityForResult(i, 5);
            }
        });
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NESOUHLASI_S_DISPOZICEMI;
                Intent i = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                i.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                i.putExtra("CODE", "#VKD1");
                startActivityForResult(i, 4);
            }
        });
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.DLCMR;
                Step9();
            }
        });
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NEPRIPUSTENO;
                Step9();
            }
        });
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NEZAJISTENO;
                Step9();
            }
        });
        btn7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.JINA_VYHRADA;
                Step8();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step8() {
        // Free-text reason for JINA_VYHRADA, up to 50 characters, sent as "v". Its commodity
        // dialog uses request 3, which goes to Step9 without a photo step.
        setContentView(R.layout.uni_dialog_bigdescription);

        TextView title = (TextView) findViewById(R.id.uni_dialog_bigdescription_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_bigdescription_subtitle);
        final EditText text = (EditText) findViewById(R.id.uni_dialog_bigdescription_text);
        Button storno = (Button) findViewById(R.id.uni_dialog_bigdescription_storno);
        Button next = (Button) findViewById(R.id.uni_dialog_bigdescription_next);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.POPIS_JINE_VYHRADY));
        text.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(50)
        });
        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!text.getText().toString().equalsIgnoreCase("")) {
                    soucasnaVyhrada.jinaVyhrada = text.getText().toString();
                    Intent i = new Intent(DialogNakladka.this, DialogVyberKomodity.class);
                    i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                    i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                    i.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
                    i.putExtra("CODE", "#VK1");
                    startActivityForResult(i, 3);
                } else {
                    Toast.makeText(DialogNakladka.this, getString(R.string.ZADEJTE_VYHRADU), Toast.LENGTH_SHORT).show();
                }
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step9() {
        // Same question as Step6 for the Step7 branch. Both answers continue to Step11, which lets
        // the user add another record.
        setContentView(R.layout.uni_dialog_2but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.BYLA_VYHRADA_ZAZNAMENANA));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = true;
                Step11();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soucasnaVyhrada.hlasenoNaDispecink = false;
                Step11();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step10() {
        // Appends the record on entry, before the question is shown. Step10 is reached only from
        // Step6, so each pass through Step6 adds exactly one record. "Yes" starts a new record in
        // Step4, and "no" sends.
        vyhrady.add(soucasnaVyhrada);
        setContentView(R.layout.uni_dialog_2but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.DALSI_VYHRADA));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step4();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    private void Step11() {
        // Appends the Step7-branch record on entry. "Yes" returns to Step7 for another record, and
        // "no" calls send().
        vyhrady.add(soucasnaVyhrada);
        setContentView(R.layout.uni_dialog_2but);

        TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
        TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
        Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
        Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
        Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

        title.setText(getString(R.string.NAKLADKA));
        subtitle.setText(getString(R.string.DALSI_VYHRADA));
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Step7();
            }
        });
        negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stornoDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child activity ends the whole loading through finallyStorno, with no
        // confirmation dialog. Result codes other than OK and CANCELED are ignored. Requests 1 and
        // 3 to 5 return a commodity, and requests 6 to 8 return photos.
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        // A KOMODITA of -1 means the dialog returned a free-text description
                        // instead of an id. komodita then stays at -1, which send() uses to pick
                        // "z" over "R".
                        if (data.getIntExtra("KOMODITA", -1) == -1) {
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        } else {
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        }
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        // A missing MNOZSTVI becomes 0, which send() writes as "K" = "0.0".
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);
                        Step6();
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        if (data.getIntExtra("KOMODITA", -1) == -1) {
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        } else {
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        }
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);
                        // After the commodity for POSKOZENO, the photo dialog opens with the
                        // commodity description, and its result comes back as request 6, which
                        // leads to Step6.
                        Intent i = new Intent(DialogNakladka.this, DialogFoto.class);
                        i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                        i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                        i.putExtra("POPIS_KOMODITY", soucasnaVyhrada.popisKomodity);
                        startActivityForResult(i, 6);
                    }
                    break;
                case 3:
                    if (resultCode == RESULT_OK) {
                        if (data.getIntExtra("KOMODITA", -1) == -1) {
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        } else {
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        }
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);
                        Step9();
                    }
                    break;
                case 4:
                    if (resultCode == RESULT_OK) {
                        if (data.getIntExtra("KOMODITA", -1) == -1) {
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        } else {
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        }
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);
                        Intent i = new Intent(DialogNakladka.this, DialogFoto.class);
                        i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                        i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                        i.putExtra("POPIS_KOMODITY", soucasnaVyhrada.popisKomodity);
                        // Request 4 (NESOUHLASI_S_DISPOZICEMI) also opens the photo dialog. Its
                        // result, like that of request 5, comes back as request 7 and leads to
                        // Step9.
                        startActivityForResult(i, 7);
                    }
                    break;
                case 5:
                    if (resultCode == RESULT_OK) {
                        if (data.getIntExtra("KOMODITA", -1) == -1) {
                            soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
                        } else {
                            soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
                        }
                        soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
                        soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);
                        Intent i = new Intent(DialogNakladka.this, DialogFoto.class);
                        i.putExtra("TITLE_NAME", getString(R.string.NAKLADKA));
                        i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
                        i.putExtra("POPIS_KOMODITY", soucasnaVyhrada.popisKomodity);
                        startActivityForResult(i, 7);
                    }
                    break;
                case 6:
                    if (resultCode == RESULT_OK) {
                        // The photo paths arrive under "data". send() reports how many there are
                        // as "f" and moves each file to the upload folder.
                        soucasnaVyhrada.fotky = data.getStringArrayListExtra("data");
                        Step6();
                    }
                    break;
                case 7:
                    if (resultCode == RESULT_OK) {
                        soucasnaVyhrada.fotky = data.getStringArrayListExtra("data");
                        Step9();
                    }
                    break;
                case 8:
                    if (resultCode == RESULT_OK) {
                        soucasnaVyhrada.fotky = data.getStringArrayListExtra("data");
                        Step11();
                    }
                    break;
            }
        } else {
            finallyStorno();
        }
    }

    private void requestShowKeyboard(EditText text) {
        // Focuses the field first, so that the keyboard request targets it. SHOW_IMPLICIT marks it
        // as an implicit request rather than a forced one.
        text.requestFocus();
        InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    private void stornoDialog() {
        // Confirmation before cancelling. "Yes" cancels the loading through finallyStorno. "No",
        // or dismissing the cancelable dialog, only closes it and leaves the current step on
        // screen.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
        builder1.setCancelable(true);

        builder1.setPositiveButton(getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finallyStorno();
                    }
                });

        builder1.setNegativeButton(getString(R.string.NE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    private void send() {
        Log.v("NAKLADKA", "send");
        // Builds one "NK" closing message whose parameters follow a fixed order: p, optional Z and
        // t, the status "m", then for each record its own "m", details and "u". For example,
        // status NENALOZENO with a single reported ZAVRENO gives p, m=NN, m=ZA, u=A.
        WebFleetMessage webFleetMessage = new WebFleetMessage("NK", WebFleetMessage.EndType.KONEC);
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
        if (preferencesAsistent.isOtherOrder()) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
        } else {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
        }
        if (!jmenoZakaznika.equalsIgnoreCase("")) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                    "Z",
                    jmenoZakaznika
            ));
        }
        if (vaha != -1) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                    "t",
                    String.valueOf(vaha)
            ));
        }
        // NULL has no case, so a message sent without a Step3 choice carries no status "m".
        switch (status) {
            case NALOZENO_BEZ_VYHRAD:
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                        "m",
                        "BV"
                ));
                break;
            case NENALOZENO:
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                        "m",
                        "NN"
                ));
                break;
            case NALOZENO_S_VYHRADOU:
                webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                        "m",
                        "NV"
                ));
                break;
        }
        // Each record adds its own "m" after the status one, so "m" can appear several times, and
        // the receiver can only tell them apart by their order.
        for (Vyhrada vyhrada : vyhrady) {
            // Records from Step4 set only duvodNenalozeno, and records from Step7 only
            // duvodVyhrady, so checking duvodNenalozeno first chooses the right branch.
            if (vyhrada.duvodNenalozeno != DuvodNenalozeno.NULL) {
                switch (vyhrada.duvodNenalozeno) {
                    case NEPRIPRAVENO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "m",
                                "ZN"
                        ));
                        break;
                    case ZAVRENO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "m",
                                "ZA"
                        ));
                        break;
                    case POSKOZENO:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "m",
                                "ZP"
                        ));
                        break;
                    case JINY_DUVOD:
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "m",
                                "JD"
                        ));
                        break;
                }
                if (vyhrada.duvodNenalozeno == DuvodNenalozeno.JINY_DUVOD) {
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                            "v",
                            vyhrada.jinaVyhrada
                    ));
                }
                // ZAVRENO skips the commodity fields, because Step4 sends that reason straight to
                // Step6 without a commodity dialog.
                if (vyhrada.duvodNenalozeno != DuvodNenalozeno.ZAVRENO) {
                    if (vyhrada.komodita == -1) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "z",
                                vyhrada.popisKomodity
                        ));
                    } else {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "R",
                                String.valueOf(vyhrada.komodita)
                        ));
                    }
                    if (!vyhrada.popisProblemuKomodity.equalsIgnoreCase("")) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "P",
                                vyhrada.popisProblemuKomodity
                        ));
                    }
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                            "K",
                            String.valueOf(vyhrada.mnozstviKomodity)
                    ));
                    // Only POSKOZENO went through the photo dialog in Step4's branch, so only it
                    // reports a photo count.
                    if (vyhrada.duvodNenalozeno == DuvodNenalozeno.POSKOZENO)
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "f",
                                String.valueOf(vyhrada.fotky.size())
                        ));
                }
            } else {
                if (vyhrada.duvodVyhrady != DuvodVyhrady.NULL) {
                    switch (vyhrada.duvodVyhrady) {
                        case POSKOZENE_ZBOZI:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "m",
                                    "PZ"
                            ));
                            break;
                        case POSKOZENY_OBAL:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "m",
                                    "PO"
                            ));
                            break;
                        case NESOUHLASI_S_DISPOZICEMI:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "m",
                                    "ND"
                            ));
                            break;
                        case DLCMR:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "m",
                                    "NC"
                            ));
                            break;
                        case NEPRIPUSTENO:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "m",
                                    "RN"
                            ));
                            break;
                        case NEZAJISTENO:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "m",
                                    "NZ"
                            ));
                            break;
                        case JINA_VYHRADA:
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "m",
                                    "JV"
                            ));
                            break;
                    }
                    if (vyhrada.duvodVyhrady == DuvodVyhrady.JINA_VYHRADA) {
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "v",
                                vyhrada.jinaVyhrada
                        ));
                    }
                    // DLCMR, NEPRIPUSTENO and NEZAJISTENO go straight to Step9 in Step7, so they
                    // carry no commodity. Only "m" and "u" are sent for them.
                    if (vyhrada.duvodVyhrady == DuvodVyhrady.POSKOZENE_ZBOZI ||
                            vyhrada.duvodVyhrady == DuvodVyhrady.POSKOZENY_OBAL ||
                            vyhrada.duvodVyhrady == DuvodVyhrady.NESOUHLASI_S_DISPOZICEMI ||
                            vyhrada.duvodVyhrady == DuvodVyhrady.JINA_VYHRADA) {
                        if (vyhrada.komodita == -1) {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "z",
                                    vyhrada.popisKomodity
                            ));
                        } else {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "R",
                                    String.valueOf(vyhrada.komodita)
                            ));
                        }
                        if (!vyhrada.popisProblemuKomodity.equalsIgnoreCase("")) {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "P",
                                    vyhrada.popisProblemuKomodity
                            ));
                        }
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                "K",
                                String.valueOf(vyhrada.mnozstviKomodity)
                        ));
                        // JINA_VYHRADA takes no photos, so only the other three reasons send "f".
                        if (vyhrada.duvodVyhrady != DuvodVyhrady.JINA_VYHRADA) {
                            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                                    "f",
                                    String.valueOf(vyhrada.fotky.size())
                            ));
                        }
                    }
                }
            }
            // Added for every record, whatever its reasons, with "A" when the record was reported
            // and "N" otherwise.
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter(
                    "u",
                    vyhrada.hlasenoNaDispecink ? "A" : "N"
            ));
        }

        // Photos go to an upload folder on external storage, which is created when it is missing.
        // This happens before the message is sent.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/images_for_upload");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        for (Vyhrada vyhrada : vyhrady) {
            for (String file : vyhrada.fotky) {
                File from = new File(file);
                String kratkyPopis;
                // Keeps at most four characters, so "Paleta" becomes "Pale". A shorter text is
                // used as is, and an id-based record with an empty description adds nothing.
                if (vyhrada.popisKomodity.length() <= 4) {
                    kratkyPopis = vyhrada.popisKomodity;
                } else {
                    kratkyPopis = vyhrada.popisKomodity.substring(0, 4);
                }
                File to;
                // Chooses between three name patterns: one for an active transportation, one for
                // another order, and a fallback. Each takes its timestamp when the file is
                // handled, down to milliseconds, and copies the extension from the last "." of the
                // source path.
                if (preferencesAsistent.isActiveTransportation()) {
                    to = new File(myDir + "/KISS_" + objectName + "_" + (new SimpleDateFormat("yyMMdd_HHmmssS").format(Calendar.getInstance().getTime())) + "_VYH_PP_" + preferencesAsistent.getActiveTransportation() + file.substring(file.lastIndexOf(".")));
                } else if (preferencesAsistent.isOtherOrder()) {
                    to = new File(myDir + "/KISS_" + objectName + "_" + (new SimpleDateFormat("yyMMdd_HHmmssS").format(Calendar.getInstance().getTime())) + "_VYH_" + preferencesAsistent.getOtherOrderNumber() + "_" + kratkyPopis + file.substring(file.lastIndexOf(".")));
                } else {
                    to = new File(myDir + "/KISS_" + objectName + "_" + (new SimpleDateFormat("yyMMdd_HHmmssS").format(Calendar.getInstance().getTime())) + "_UNKNOWN_" + preferencesAsistent.getActiveTransportation() + "_" + kratkyPopis + file.substring(file.lastIndexOf(".")));
                }

                // recompress the photo for upload; if that fails, move the original instead
                try {
                    // decodeFile returns null for a file it cannot read, so compress then throws
                    // and the catch moves the original. After a successful recompress the original
                    // stays at its source path.
                    Bitmap bitmap = BitmapFactory.decodeFile(file);

                    OutputStream os = new BufferedOutputStream(new FileOutputStream(to));

                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, os);
                    } finally {
                        os.close();
                    }
                } catch (Exception e) {
                    from.renameTo(to);
                }
            }
        }

        BridgeConn.sendWebfleetMessage(this, webFleetMessage);
        // The order state is updated only for own orders. Unblock and finish follow without
        // waiting for the task, just as in Step4E.
        if (!preferencesAsistent.isOtherOrder()) {
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(@NonNull final ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                    final Order actualOrder = proConnectSdk.getOrderClient().getActiveOrder();
                    if (actualOrder != null) {
                        final String orderBase = AuxiliaryClass.getOrderBase(actualOrder.number);
                        Log.d("BCMSGS", ">FINISHED");
                        proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(actualOrder.id, TechnicalOrderState.FINISHED));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent i = new Intent(DialogNakladka.this, PlanPrepravy.class);
                                i.putExtra("transport_mask", orderBase);
                                i.putExtra("mode", 1);
                                startActivity(i);
                            }
                        });
                    }
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                    Crashlytics.logException(new Exception("47 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }
        BridgeConn.unblockActivity(this);
        finish();
    }

    private void finallyStorno() {
        // Ends the loading from storno "yes" or from any cancelled child activity. For own orders
        // it puts the active order back to STARTED. It then sends an "NK" cancel message carrying
        // only "p", unblocks the activity and finishes.
        if (!preferencesAsistent.isOtherOrder()) {
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(@NonNull final ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                    final Order actualOrder = proConnectSdk.getOrderClient().getActiveOrder();
                    if (actualOrder != null) {
                        AuxiliaryClass.getOrderBase(actualOrder.number);
                        proConnectSdk.getOrderClient().setFunctionalOrderState(new SetFunctionalOrderStateRequest(actualOrder.id, FunctionalOrderState.STARTED));
                    }
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                    Crashlytics.logException(new Exception("47 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS", "[47 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }
        WebFleetMessage webFleetMessage = new WebFleetMessage("NK", WebFleetMessage.EndType.ZRUSENI);
        webFleetMessage.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
        if (preferencesAsistent.isOtherOrder()) {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
        } else {
            webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
        }
        BridgeConn.sendWebfleetMessage(this, webFleetMessage);
        BridgeConn.unblockActivity(this);
        finish();
    }

    /**
     * The back key asks to cancel, as the storno button does, so that no way out leaves the
     * loading open and the activity blocked.
     */
    @Override
    public void onBackPressed() {
        stornoDialog();
    }

    @Override
    protected void onResume() {
        // onStart and onResume both set the flag, so it is true again whenever the activity
        // returns to the foreground.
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
        // onStop, onPause and onDestroy all clear the flag, so it is false from the moment the
        // activity is paused.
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

    /**
     * NULL is the state before Step3. Each other value maps to one "m" code in send(): BV, NV or
     * NN.
     */
    enum Status {
        NULL,
        NALOZENO_BEZ_VYHRAD,
        NALOZENO_S_VYHRADOU,
        NENALOZENO
    }

    /**
     * One record per reason entered. The defaults matter: komodita -1 selects the "z" branch in
     * send(), an empty popisKomodity gives an empty short name in file names, and an empty fotky
     * list lets the photo loop and the "f" count run when no photos were taken.
     */
    class Vyhrada {
        DuvodVyhrady duvodVyhrady = DuvodVyhrady.NULL;
        DuvodNenalozeno duvodNenalozeno = DuvodNenalozeno.NULL;
        String jinaVyhrada = "";
        int komodita = -1;
        String popisKomodity = "";
        String popisProblemuKomodity = "";
        double mnozstviKomodity = 0;
        ArrayList<String> fotky = new ArrayList<>();
        boolean hlasenoNaDispecink = false;
    }

    /**
     * NULL marks records from the Step7 branch. The other values are set by Step4's buttons and
     * become ZA, ZN, ZP or JD in send().
     */
    enum DuvodNenalozeno {
        NULL,
        ZAVRENO,
        NEPRIPRAVENO,
        POSKOZENO,
        JINY_DUVOD
    }

    /**
     * NULL marks records from the Step4 branch. The other values are set by Step7's seven buttons
     * and each becomes its own "m" code in send().
     */
    enum DuvodVyhrady {
        NULL,
        POSKOZENE_ZBOZI,
        POSKOZENY_OBAL,
        NESOUHLASI_S_DISPOZICEMI,
        DLCMR,
        NEPRIPUSTENO,
        NEZAJISTENO,
        JINA_VYHRADA
    }

    private void setObjectInfo(String info) {
        // Called from the vehicle-details task. The stored value is read only when send() builds
        // photo file names.
        objectName = info;
        Log.v("objectName", "set objectName to " + objectName);
    }
}
