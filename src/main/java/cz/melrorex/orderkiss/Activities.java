/*
 * Drives the driver's activity screen: a paged grid of activity buttons whose enabled state is
 * recomputed from the blocked activity held by PreferencesAsistent, the transport flags, the
 * configured tachograph and its driver 1 activity, and the active order fetched through the
 * ProConnect SDK. Every refresh goes through getReadyForRender, which loads the active order in an
 * SDK task and then runs renderMenu on the UI thread; renderMenu stores its result in rewrited for
 * the grid click handler. Starting a simple activity calls BridgeConn.blockActivity and sends a
 * WebFleetMessage with EndType.ZACATEK, and ending it through the cancel button sends the same
 * code with KONEC and unblocks. onResume starts APIService, draws the order, activity label and
 * menu, and registers the listeners through which APIService triggers redraws of the tachograph
 * panel, order status, menu and message icon.
 */
package cz.melrorex.orderkiss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderType;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;

import cz.melrorex.orderkiss.adapters.ActivityMenuAdapter;
import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.dialogs.DialogFoto2;
import cz.melrorex.orderkiss.dialogs.DialogNakladka;
import cz.melrorex.orderkiss.dialogs.DialogNaves;
import cz.melrorex.orderkiss.dialogs.DialogServis;
import cz.melrorex.orderkiss.dialogs.DialogTankovani;
import cz.melrorex.orderkiss.dialogs.DialogVykladka;
import cz.melrorex.orderkiss.objects.ActivityMenuChoice;
import cz.melrorex.orderkiss.objects.EDCData;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Activities extends Activity {

    /**
     * Gives access to the blocked-activity, transport and usecase state that every menu decision
     * and label in this screen reads.
     */
    PreferencesAsistent preferencesAsistent;
    /**
     * One SDK instance per activity; every order and vehicle lookup below runs through its
     * executeTask, and UI changes from a task body are posted with runOnUiThread.
     */
    ProConnectSdk proConnectSdk;
    /**
     * Static flag that is true only between onResume and onPause of an instance of this screen.
     */
    public static boolean isShowing = false;
    /**
     * Cleared when the OK button of the blocked-activity dialog closes it.
     */
    static boolean isShowingDialog = false;

    ImageButton messageButton;
    TextView activity, actualOrder, actualOrderDetails;
    GridView gridView;
    ActivityMenuAdapter activityMenuAdapter;
    /**
     * The choice list the grid click handler indexes by position; it is assigned at the end of
     * renderMenu and holds the same objects, in the same order, as the list given to the adapter.
     */
    public ArrayList<ActivityMenuChoice> rewrited;
    RelativeLayout orderLayout;

    /**
     * Which of the two menu pages is shown, 1 or 2; it is passed to AuxiliaryClass.getMenuList on
     * every refresh and kept across onPause and onResume.
     */
    int menuPage = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_activities);

        proConnectSdk = new ProConnectSdk(this);
        preferencesAsistent = new PreferencesAsistent(Activities.this);

        gridView = (GridView) findViewById(R.id.stop_menu_grid);
        activity = (TextView) findViewById(R.id.stop_menu_actualactivity);
        actualOrder = (TextView) findViewById(R.id.stop_menu_actual_command);
        actualOrderDetails = (TextView) findViewById(R.id.stop_menu_actual_command_details);
        orderLayout = (RelativeLayout) findViewById(R.id.stop_menu_ll2);
        messageButton = (ImageButton) findViewById(R.id.side_menu_zpravy);

        // A tap is dispatched by the designation of the choice at that grid position, so each
        // designation string here must match the one renderMenu tests and
        // AuxiliaryClass.getMenuList produces.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Enabled state comes from the last renderMenu run; a disabled choice, such as a
                // GRID_SPACE filler, only shows the no-permission toast.
                if (rewrited.get(i).isEnabled()) {
                    switch (rewrited.get(i).getDesignation()) {
                        case "NAKLADKA":
                            actionNakladka();
                            break;
                        case "VYKLADKA":
                            actionVykladka();
                            break;
                        case "TANKOVANI":
                            actionTankovani();
                            break;
                        case "ODPOCINEK":
                            actionOdpocinek();
                            break;
                        case "PORUCHA/NEHODA":
                            actionPorucha();
                            break;
                        case "DOPRAVNI_ZACPA":
                            actionDopravniZacpa();
                            break;
                        case "CEKANI":
                            actionCekani();
                            break;
                        case "PRIPOJENI_NAVESU":
                            actionPripojeniNavesu();
                            break;
                        case "SERVIS":
                            actionServis();
                            break;
                        case "ODPOJENI_NAVESU":
                            actionOdpojeniNavesu();
                            break;
                        case "ZRUSIT_AKTIVITU":
                            actionZrusitAktivitu();
                            break;
                        default:
                            break;
                    }
                } else {
                    Toast.makeText(Activities.this, getString(R.string.NA_SPUSTENI_NEMATE_OPRAVNENI), Toast.LENGTH_LONG).show();
                }
            }
        });

        // With the FOTO preference false or missing, the photo side-menu entry is disabled and
        // removed from the layout entirely (GONE, so it takes no space).
        if (!(preferencesAsistent.getSharedPreferences().getBoolean("FOTO", false))) {
            findViewById(R.id.side_menu_prikazy2).setEnabled(false);
            findViewById(R.id.side_menu_prikazy2).setClickable(false);
            findViewById(R.id.side_menu_prikazy2).setVisibility(View.GONE);
        } else {
            if (!(preferencesAsistent.getSharedPreferences().getBoolean("FOTO", true))) {
                findViewById(R.id.side_menu_prikazy2).setEnabled(true);
                findViewById(R.id.side_menu_prikazy2).setClickable(true);
            }
        }

    }

    /**
     * Starts or ends the service activity. For an other (non-planned) order it only opens
     * DialogServis; otherwise a first call blocks with designation SERVIS and marks the active
     * order as started work, and a call while SERVIS is blocked unblocks, finishes the order and
     * opens the transport plan.
     */
    public void actionServis() {
        if (preferencesAsistent.isOtherOrder()) {
            Intent intent = new Intent(this, DialogServis.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Passes when nothing is blocked or SERVIS itself is blocked; with any other activity
            // blocked the call does nothing at all, with no message.
            if (!preferencesAsistent.isBlocked() || (preferencesAsistent.isBlocked() && preferencesAsistent.getBlockedDesignation().equals("SERVIS"))) {
                if (!preferencesAsistent.isBlocked()) {

                    // The block is set before the SDK task runs, so it stays in place even when no
                    // active order exists and the task therefore sends nothing.
                    BridgeConn.blockActivity(Activities.this, getString(R.string.SERVIS), "SERVIS");

                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                            // The order number is sent as parameter p of the SP start message; no
                            // message goes out when the SDK reports no active order.
                            final Order actual = proConnectSdk.getOrderClient().getActiveOrder();
                            if (actual != null) {
                                WebFleetMessage webFleetMessage = new WebFleetMessage("SP", WebFleetMessage.EndType.ZACATEK);
                                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", actual.number));
                                BridgeConn.sendWebfleetMessage(Activities.this, webFleetMessage);

                                // The functional state is changed only when the order lists
                                // STARTED_WORK as allowed; otherwise the driver sees a toast and
                                // the activity stays blocked anyway.
                                if (actual.allowedFunctionalOrderStates.contains(FunctionalOrderState.STARTED_WORK)) {
                                    proConnectSdk.getOrderClient().setFunctionalOrderState(new SetFunctionalOrderStateRequest(actual.id, FunctionalOrderState.STARTED_WORK));
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(Activities.this, getResources().getString(R.string.NELZE_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }
                            return null;
                        }

                        @Override
                        protected void onFailure(ErrorInfo errorInfo) {
                            // onFailure reports the SDK error as a toast; the block set above is
                            // not undone here.
                            super.onFailure(errorInfo);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activities.this, getResources().getString(R.string.NEPODARILO_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });

                } else {

                    // Unblocking and its success toast happen on the UI thread before the order is
                    // finished, so the activity counts as ended even if the SDK task fails.
                    unblockActivity(true);

                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                            // This local Order shadows the TextView field of the same name for the
                            // rest of the task body.
                            final Order actualOrder = proConnectSdk.getOrderClient().getActiveOrder();
                            if (actualOrder != null) {
                                // Closes the SP activity opened in the start branch with the same
                                // code and order number parameter.
                                WebFleetMessage webFleetMessage = new WebFleetMessage("SP", WebFleetMessage.EndType.KONEC);
                                webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", actualOrder.number));
                                BridgeConn.sendWebfleetMessage(Activities.this, webFleetMessage);

                                // Stays empty when the SDK no longer reports an active order at
                                // this second lookup, and the plan then receives an empty
                                // transport_mask.
                                String orderBase = "";
                                if (proConnectSdk.getOrderClient().getActiveOrder() != null) {
                                    orderBase = AuxiliaryClass.getOrderBase(proConnectSdk.getOrderClient().getActiveOrder().number);
                                }
                                // Copied into a final local so the Runnable below can capture it.
                                final String FORBASE = orderBase;

                                // Marks the order technically FINISHED before the transport plan
                                // opens, so the plan is shown after the state change request.
                                proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(actualOrder.id, TechnicalOrderState.FINISHED));
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent = new Intent(Activities.this, PlanPrepravy.class);
                                        intent.putExtra("transport_mask", FORBASE);
                                        // Mode 1 here, while showMenuPlan opens the same screen
                                        // with mode 2.
                                        intent.putExtra("mode", 1);
                                        startActivity(intent);
                                    }
                                });
                            }
                            return null;
                        }

                        @Override
                        protected void onFailure(ErrorInfo errorInfo) {
                            super.onFailure(errorInfo);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(Activities.this, getResources().getString(R.string.NEPODARILO_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    /**
     * Trailer connect and disconnect share DialogNaves; only the boolean ODPOJENI extra tells them
     * apart (false here, true in actionOdpojeniNavesu).
     */
    public void actionPripojeniNavesu() {
        Intent intent = new Intent(this, DialogNaves.class);
        intent.putExtra("ODPOJENI", false);
        startActivity(intent);
    }

    public void actionOdpojeniNavesu() {
        Intent intent = new Intent(this, DialogNaves.class);
        intent.putExtra("ODPOJENI", true);
        startActivity(intent);
    }

    /**
     * Simple timed activities all follow this order: block with a localized name and a
     * designation, send the start message with a two-letter code, then redraw and show the blocked
     * dialog. actionZrusitAktivitu sends the same code with KONEC to close it, so the code pairs
     * must stay in step.
     */
    public void actionCekani() {
        BridgeConn.blockActivity(Activities.this, getString(R.string.CEKANI), "CEKANI");
        // CE is the code that actionZrusitAktivitu repeats with EndType.KONEC for the CEKANI
        // designation.
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("CE", WebFleetMessage.EndType.ZACATEK));
        activityBlocked();
    }

    public void actionPorucha() {
        BridgeConn.blockActivity(Activities.this, getString(R.string.PORUCHA_NEHODA), "PORUCHA/NEHODA");
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("PX", WebFleetMessage.EndType.ZACATEK));
        activityBlocked();
    }

    public void actionOdpocinek() {
        BridgeConn.blockActivity(Activities.this, getString(R.string.ODPOCINEK), "ODPOCINEK");
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("OD", WebFleetMessage.EndType.ZACATEK));
        activityBlocked();
    }

    /**
     * Same pattern as actionCekani with code DZ, with one extra step resetting the APIService stop
     * watchdog.
     */
    public void actionDopravniZacpa() {
        BridgeConn.blockActivity(Activities.this, getString(R.string.DOPRAVNI_ZACPA), "DOPRAVNI_ZACPA");
        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("DZ", WebFleetMessage.EndType.ZACATEK));
        // Only the traffic-jam start resets the watchdog; the other simple activities leave it
        // alone.
        APIService.resetStopWatchdog();
        activityBlocked();
    }

    /**
     * Refuelling only opens DialogTankovani and does not block here.
     */
    public void actionTankovani() {
        Intent intent = new Intent(this, DialogTankovani.class);
        startActivity(intent);
    }

    /**
     * Opens the loading dialog with whatever context the SDK can give: ORDER_NUMBER only when an
     * active order exists, and SPZ set from the vehicle object number or to UNKNOWN when no
     * vehicle details are available.
     */
    public void actionNakladka() {
        proConnectSdk.executeTask(new ProConnectTask() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                Intent intent = new Intent(Activities.this, DialogNakladka.class);
                // Without an active order the dialog simply gets no ORDER_NUMBER extra.
                Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();
                if (activeOrder != null) {
                    intent.putExtra("ORDER_NUMBER", activeOrder.number);
                }
                // Three outcomes: details null gives SPZ UNKNOWN; details with a null objectNumber
                // give no SPZ extra at all; otherwise SPZ is the object number.
                VehicleDetails vehicleDetails =  proConnectSdk.getVehicleDetailsClient().getVehicleDetails();
                if (vehicleDetails != null) {
                    if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber != null) {
                        intent.putExtra("SPZ", proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber);
                    }
                } else {
                    intent.putExtra("SPZ", "UNKNOWN");
                }
                // The dialog is started from inside the SDK task body, which is why the new-task
                // flag is added.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }

    /**
     * Mirror of actionNakladka for unloading: same ORDER_NUMBER and SPZ rules, opening
     * DialogVykladka.
     */
    public void actionVykladka() {
        proConnectSdk.executeTask(new ProConnectTask() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                Intent intent = new Intent(Activities.this, DialogVykladka.class);
                Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();
                if (activeOrder != null) {
                    intent.putExtra("ORDER_NUMBER", activeOrder.number);
                }
                VehicleDetails vehicleDetails =  proConnectSdk.getVehicleDetailsClient().getVehicleDetails();
                if (vehicleDetails != null) {
                    if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber != null) {
                        intent.putExtra("SPZ", proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber);
                    }
                } else {
                    intent.putExtra("SPZ", "UNKNOWN");
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }

    /**
     * Called right after a simple activity was blocked: redraws the menu and the activity label so
     * they reflect the block, then shows a non-cancelable dialog naming the running activity.
     */
    public void activityBlocked() {
        // The menu redraw is asynchronous (it waits for the SDK task), so the dialog may appear
        // before the buttons change.
        getReadyForRender(AuxiliaryClass.getMenuList(this, menuPage, preferencesAsistent.getUsecase()));
        writeActivity();
        //Dialog of blocked activity start
            AlertDialog.Builder adb = new AlertDialog.Builder(this);
            // Inflated without a parent, as the view is handed straight to the dialog builder.
            View dialogView = getLayoutInflater().inflate(R.layout.stop_menu_blockedactivity, null);
            adb.setView(dialogView);

            Button okButton = (Button) dialogView.findViewById(R.id.blockedactivity_submit);
            final TextView content = (TextView) dialogView.findViewById(R.id.blockedactivity_content);

            // The text reads the blocked name after BridgeConn.blockActivity was called by the
            // action, which is why the block has to come before this method.
            content.setText(getResources().getString(R.string.JE_SPUSTENA_AKTIVITA1) + " " + preferencesAsistent.getBlockedActivity() + "\n");
            final AlertDialog alertDialog = adb.create();
            // Back and outside taps cannot dismiss it; only the OK button closes it.
            alertDialog.setCancelable(false);
            alertDialog.show();

            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isShowingDialog = false;
                    alertDialog.dismiss();
                }
            });
        //Dialog of blocked activity end
    }

    //Actions
    public void actionZrusitAktivitu() {
        // The cancel button ends whatever is blocked. A JIZDA block cannot be ended here and only
        // shows a toast; nothing blocked shows a different toast.
        if (preferencesAsistent.isBlocked()) {
            if (preferencesAsistent.getBlockedDesignation().equals("JIZDA")) {
                Toast.makeText(this, getResources().getString(R.string.AKTIVITU_JIZDA_UKONCIT), Toast.LENGTH_LONG).show();
            } else {
                // Activities with their own dialog or flow (loading, unloading, refuelling,
                // trailer, service) are reopened so that flow can finish them; the four simple
                // ones send their KONEC message and unblock directly.
                switch (preferencesAsistent.getBlockedDesignation()) {
                    case "NAKLADKA":
                        // Reopens the loading dialog rather than unblocking here.
                        actionNakladka();
                        break;
                    case "VYKLADKA":
                        actionVykladka();
                        break;
                    case "TANKOVANI":
                        actionTankovani();
                        break;
                    case "ODPOCINEK":
                        // OD matches the code sent by actionOdpocinek; the unblock after it shows
                        // the "ended" toast.
                        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("OD", WebFleetMessage.EndType.KONEC));
                        unblockActivity(true);
                        break;
                    case "PORUCHA/NEHODA":
                        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("PX", WebFleetMessage.EndType.KONEC));
                        unblockActivity(true);
                        break;
                    case "DOPRAVNI_ZACPA":
                        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("DZ", WebFleetMessage.EndType.KONEC));
                        unblockActivity(true);
                        break;
                    case "CEKANI":
                        BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("CE", WebFleetMessage.EndType.KONEC));
                        unblockActivity(true);
                        break;
                    case "PRIPOJENI_NAVESU":
                        actionPripojeniNavesu();
                        break;
                    // With SERVIS blocked, actionServis takes its ending branch, which finishes
                    // the active order and opens the plan.
                    case "SERVIS":
                        actionServis();
                        break;
                    case "ODPOJENI_NAVESU":
                        actionOdpojeniNavesu();
                        break;
                    default:
                        break;
                }
            }
        } else {
            Toast.makeText(this, getResources().getString(R.string.NENI_SPUSTENA_AKTIVITA), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Unblocks through BridgeConn and tells the driver which activity stopped: true gives the "was
     * ended" wording, false the "was cancelled" wording. The result is true on every path.
     */
    public boolean unblockActivity(boolean successful) {
        // Read before BridgeConn.unblockActivity so the toast names the activity that was running,
        // whatever the unblock does to the stored name.
        String blockedActivity = preferencesAsistent.getBlockedActivity();
        BridgeConn.unblockActivity(this);
        if (successful) {
            Toast.makeText(this, getResources().getString(R.string.AKTIVITA) + " " + blockedActivity + " " + getResources().getString(R.string.BYLA_UKONCENA), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getResources().getString(R.string.AKTIVITA) + " " + blockedActivity + " " + getResources().getString(R.string.BYLA_ZRUSENA), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Shows page 1 and leaves only the down button enabled, matching the state onResume restores
     * for menuPage 1.
     */
    public void moveMenuUp(View view) {
        menuPage = 1;
        getReadyForRender(AuxiliaryClass.getMenuList(this, menuPage, preferencesAsistent.getUsecase()));
        Button moveUp = (Button) findViewById(R.id.stop_menu_moveup);
        moveUp.setEnabled(false);
        Button moveDown = (Button) findViewById(R.id.stop_menu_movedown);
        moveDown.setEnabled(true);
    }

    /**
     * Shows page 2 and leaves only the up button enabled.
     */
    public void moveMenuDown(View view) {
        menuPage = 2;
        getReadyForRender(AuxiliaryClass.getMenuList(this, menuPage, preferencesAsistent.getUsecase()));
        Button moveUp = (Button) findViewById(R.id.stop_menu_moveup);
        moveUp.setEnabled(true);
        Button moveDown = (Button) findViewById(R.id.stop_menu_movedown);
        moveDown.setEnabled(false);
    }

    /**
     * Each side-menu navigation starts the target screen and finishes this one, so this screen is
     * rebuilt through onCreate and onResume when it is opened again.
     */
    public void showMessageClient(View view) {
        Intent intent = new Intent(this, MessageClient.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the report menu and finishes this screen.
     */
    public void showMenuHlaseni(View view) {
        Intent intent = new Intent(this, MenuHlaseni.class);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the transport start screen in view-only mode.
     */
    public void showMenuPrepravy(View view) {
        Intent intent = new Intent(this, ZacatekPrepravy.class);
        intent.putExtra("viewOnly", true);
        startActivity(intent);
        finish();
    }

    /**
     * Opens the plan of the active transportation in mode 2, or only shows a short toast when no
     * transportation is active.
     */
    public void showMenuPlan(View view) {
        if (preferencesAsistent.isActiveTransportation()) {
            Intent intent = new Intent(this, PlanPrepravy.class);
            intent.putExtra("transport_mask", preferencesAsistent.getActiveTransportation());
            intent.putExtra("mode", 2);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this,getResources().getString(R.string.NENI_AKTIVNI_PREPRAVA),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the detail of the active order; when the SDK reports none, nothing is shown and no
     * message appears.
     */
    public void vehicleStopDialogCLine(View view) { //detail prikazu
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                final Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();
                if (activeOrder != null) {
                    Activities.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AuxiliaryClass.showCommandDetail(Activities.this, activeOrder);
                        }
                    });
                }
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }

    //Povolene ikonky v menu
    public void getReadyForRender(final ArrayList<ActivityMenuChoice> activityMenuChoices) {
        // Every menu redraw goes through here so that renderMenu gets the current active order;
        // the render runs on the UI thread even when the order is null.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                // This local shadows the TextView field of the same name; renderMenu receives the
                // Order.
                final Order actualOrder = proConnectSdk.getOrderClient().getActiveOrder();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderMenu(activityMenuChoices, actualOrder);
                    }
                });
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });
    }

    /**
     * Every choice starts disabled and is switched on by rules per designation, using the block
     * state, transport flags, tachograph activity of driver 1 and the active order type. For
     * example, with tacho VDO, driver 1 in Work, an active transportation and a PICKUP order,
     * NAKLADKA is enabled and VYKLADKA stays disabled; with tacho X, driver activity is not
     * checked at all.
     */
    public void renderMenu(final ArrayList<ActivityMenuChoice> activityMenuChoices, Order actualOrder) {
        // Holds the same choice objects as the input list, which are changed in place, so adapter
        // and rewrited see identical enabled flags.
        final ArrayList<ActivityMenuChoice> output = new ArrayList<>();

        // Stays Unlogged when no tachograph is configured or APIService has no EDC data yet, so
        // every rule that needs a tachograph activity leaves its button disabled in that case.
        EDCData.Activity actualActivity = EDCData.Activity.Unlogged;
        boolean tachoPresent = false;
        boolean isTransportation = preferencesAsistent.isActiveTransportation();
        boolean isPaused = preferencesAsistent.isAnyTransportPaused();
        boolean isAnyOther = preferencesAsistent.isActiveOtherTransportation();
        boolean isUKON_NA_CESTE = preferencesAsistent.isActiveServisDrive();
        String actualBlockedActivity = preferencesAsistent.getBlockedDesignation();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Only STR or VDO count as a tachograph; the X default and any other value mean none,
        // which relaxes the activity checks below.
        String tachoType = sharedPreferences.getString("TACHO", "X");
        // A temporary tachograph block in APIService makes the screen behave as if none were
        // installed.
        if ((tachoType.equals("STR") || tachoType.equals("VDO")) && !APIService.temporalyBlockedTACHO) {
            tachoPresent = true;
            if (APIService.edcData !=  null) {
                actualActivity = APIService.edcData.getDriver1();
            }
        }

        //Setting activity button enabled or not
        for (ActivityMenuChoice i : activityMenuChoices) {
            // Reset first, so a button enabled in an earlier render is disabled unless a rule
            // below enables it again.
            i.setEnabled(false);

			//ZRUSIT_AKTIVITU
			if (i.getDesignation().equals("ZRUSIT_AKTIVITU")) {
				// Cancel is offered for any blocked activity except JIZDA, matching the refusal in
				// actionZrusitAktivitu.
				if (preferencesAsistent.isBlocked() && !actualBlockedActivity.equals("JIZDA")) {
					i.setEnabled(true);
				}

			//GRID_SPACE
            } else if (i.getDesignation().equals("GRID_SPACE")) {
                //nothing to do

            //NAKLADKA
            } else if (i.getDesignation().equals("NAKLADKA")) {
                // While blocked, loading stays enabled only when loading itself is the block, so
                // the driver can reopen it to finish.
                if (preferencesAsistent.isBlocked()) {
                    if (actualBlockedActivity.equals(i.getDesignation())) {
                        i.setEnabled(true);
                    }
                } else {
                    // Unblocked with a tachograph: driver 1 must be in Work, and then either an
                    // active transportation whose order is a PICKUP or an active other
                    // transportation enables it.
                    if (tachoPresent) {
                        if (actualActivity == EDCData.Activity.Work) {
                            if (isTransportation) {
                                if (actualOrder != null) {
                                    if (actualOrder.type == OrderType.PICKUP) {
                                        i.setEnabled(true);
                                    }
                                }
                            } else if (isAnyOther) {
                                i.setEnabled(true);
                            }
                        }
                    } else {
                        // Without a tachograph the same transport and order rules apply with no
                        // driver activity check.
                        if (isTransportation) {
                            if (actualOrder != null) {
                                if (actualOrder.type == OrderType.PICKUP) {
                                    i.setEnabled(true);
                                }
                            }
                        } else if (isAnyOther) {
                            i.setEnabled(true);
                        }
                    }
                }

            //VYKLADKA
            }  else if (i.getDesignation().equals("VYKLADKA")) {
                // Unloading uses the loading rules with DELIVERY in place of PICKUP.
                if (preferencesAsistent.isBlocked()) {
                    if (actualBlockedActivity.equals(i.getDesignation())) {
                        i.setEnabled(true);
                    }
                } else {
                    if (tachoPresent) {
                        if (actualActivity == EDCData.Activity.Work) {
                            if (isTransportation) {
                                if (actualOrder != null) {
                                    // Only a DELIVERY order enables unloading during a
                                    // transportation; a PICKUP order leaves it disabled.
                                    if (actualOrder.type == OrderType.DELIVERY) {
                                        i.setEnabled(true);
                                    }
                                }
                            } else if (isAnyOther) {
                                i.setEnabled(true);
                            }
                        }
                    } else {
                        if (isTransportation) {
                            if (actualOrder != null) {
                                if (actualOrder.type == OrderType.DELIVERY) {
                                    i.setEnabled(true);
                                }
                            }
                        } else if (isAnyOther) {
                            i.setEnabled(true);
                        }
                    }
                }

            //ODPOCINEK
            }  else if (i.getDesignation().equals("ODPOCINEK")) {
                // Rest is never offered while anything is blocked; otherwise it needs driver 1 in
                // Rest, or no tachograph.
                if (preferencesAsistent.isBlocked()) {
                    i.setEnabled(false);
                } else {
                    if (tachoPresent) {
                        // The tachograph must already show Rest before the app allows starting it.
                        if (actualActivity == EDCData.Activity.Rest) {
                            i.setEnabled(true);
                        }
                    } else {
                        i.setEnabled(true);
                    }
                }

            //CEKANI
            }  else if (i.getDesignation().equals("CEKANI")) {
                // Waiting is off while blocked or while any transport is paused; otherwise it
                // needs driver 1 Available, or no tachograph.
                if (preferencesAsistent.isBlocked()) {
                    i.setEnabled(false);
                } else if (!isPaused) {
                    if (tachoPresent) {
                        if (actualActivity == EDCData.Activity.Available) {
                            i.setEnabled(true);
                        }
                    } else {
                        i.setEnabled(true);
                    }
                }

            //DOPRAVNI_ZACPA
            }  else if (i.getDesignation().equals("DOPRAVNI_ZACPA")) {
                // Traffic jam is the one activity offered during a JIZDA block (compared ignoring
                // case); any other block disables it.
                if (preferencesAsistent.isBlocked()) {
                    i.setEnabled(false);
                    if (preferencesAsistent.getBlockedDesignation().equalsIgnoreCase("JIZDA")) {
                        i.setEnabled(true);
                    }
                } else if (!(isAnyOther) && !(isUKON_NA_CESTE)) {
                    // Unblocked and with neither other transportation nor UKON_NA_CESTE: an active
                    // transportation enables it outright; otherwise it needs no paused transport
                    // and driver 1 in Work or Drive, or no tachograph.
                    if (isTransportation) {
                        i.setEnabled(true);
                    } else {
                        if (!isPaused) {
                            if (tachoPresent) {
                                if (actualActivity == EDCData.Activity.Work || actualActivity == EDCData.Activity.Drive) {
                                    i.setEnabled(true);
                                }
                            } else {
                                i.setEnabled(true);
                            }
                        }
                    }
                } else {
                    // Reached when an other transportation or UKON_NA_CESTE is active, which
                    // enables it with no further checks.
                    i.setEnabled(true);
                }

            //TANKOVANI
            }  else if (i.getDesignation().equals("TANKOVANI")) {
                // Refuelling: while blocked only a TANKOVANI block keeps it; other transportation,
                // UKON_NA_CESTE or an active transportation enable it directly; otherwise it needs
                // no paused transport and driver 1 in Work, or no tachograph.
                if (preferencesAsistent.isBlocked()) {
                    if (actualBlockedActivity.equals(i.getDesignation())) {
                        i.setEnabled(true);
                    }
                } else if (isAnyOther || isUKON_NA_CESTE) {
                    i.setEnabled(true);
                } else {
                    if (isTransportation) {
                        i.setEnabled(true);
                    } else {
                        if (!isPaused) {
                            if (tachoPresent) {
                                if (actualActivity == EDCData.Activity.Work) {
                                    i.setEnabled(true);
                                }
                            } else {
                                i.setEnabled(true);
                            }
                        }
                    }
                }

            //PORUCHA_NEHODA
            }  else if (i.getDesignation().equals("PORUCHA/NEHODA")) {
                // Breakdown is off while blocked. Otherwise it needs no active transportation, or
                // UKON_NA_CESTE, and in both cases no other transportation, plus driver 1 in Work
                // or no tachograph.
                if (preferencesAsistent.isBlocked()) {
                    i.setEnabled(false);
                } else {
                    // For example, an active transportation without UKON_NA_CESTE disables it
                    // whatever the tachograph shows.
                    if (!isTransportation || isUKON_NA_CESTE) {
                        if (!isAnyOther) {
                            if (tachoPresent) {
                                if (actualActivity == EDCData.Activity.Work) {
                                    i.setEnabled(true);
                                }
                            } else {
                                i.setEnabled(true);
                            }
                        }
                    }
                }

            //PRIPOJENI_NAVESU
            }  else if (i.getDesignation().equals("PRIPOJENI_NAVESU")) {
                // Trailer connect: while blocked only its own block keeps it enabled; otherwise
                // driver 1 in Work, or no tachograph.
                if (preferencesAsistent.isBlocked()) {
                    if (actualBlockedActivity.equals(i.getDesignation())) {
                        i.setEnabled(true);
                    }
                } else {
                    if (tachoPresent) {
                        if (actualActivity == EDCData.Activity.Work) {
                            i.setEnabled(true);
                        }
                    } else {
                        i.setEnabled(true);
                    }
                }

            //ODPOJENI_NAVESU
            }  else if (i.getDesignation().equals("ODPOJENI_NAVESU")) {
                // Trailer disconnect follows the same rules as connect.
                if (preferencesAsistent.isBlocked()) {
                    if (actualBlockedActivity.equals(i.getDesignation())) {
                        i.setEnabled(true);
                    }
                } else {
                    if (tachoPresent) {
                        if (actualActivity == EDCData.Activity.Work) {
                            i.setEnabled(true);
                        }
                    } else {
                        i.setEnabled(true);
                    }
                }

            //SERVIS
            }  else if (i.getDesignation().equals("SERVIS")) {
                // Service is disabled while anything is blocked, including its own SERVIS block;
                // ending a service goes through ZRUSIT_AKTIVITU, which calls actionServis.
                if (preferencesAsistent.isBlocked()) {
                    Log.v("activities", "Servis isBlocked");
                    i.setEnabled(false);
                } else {
                    // During a transportation only a SERVICE order enables it; without one, other
                    // transportation or UKON_NA_CESTE does. With a tachograph, driver 1 must also
                    // be in Work.
                    if (tachoPresent) {
                        if (actualActivity == EDCData.Activity.Work) {
                            if (isTransportation) {
                                if (actualOrder != null) {
                                    if (actualOrder.type == OrderType.SERVICE) {
                                        i.setEnabled(true);
                                    }
                                }
                            } else if (isAnyOther || isUKON_NA_CESTE) {
                                i.setEnabled(true);
                            }
                        }
                    } else {
                        if (isTransportation) {
                            if (actualOrder != null) {
                                if (actualOrder.type == OrderType.SERVICE) {
                                    i.setEnabled(true);
                                }
                            }
                        } else if (isAnyOther || isUKON_NA_CESTE) {
                            i.setEnabled(true);
                        }
                    }
                }

            //UKON_NA_CESTE
            } else if (i.getDesignation().equals("UKON_NA_CESTE")) {
                // Disabled when it is itself the block; otherwise enabled only while UKON_NA_CESTE
                // is active, with driver 1 in Work when a tachograph is present.
                if (preferencesAsistent.isBlocked() && actualBlockedActivity.equals(i.getDesignation())) {
                    i.setEnabled(false);
                } else if (isUKON_NA_CESTE) {
                    if (tachoPresent) {
                        if (actualActivity == EDCData.Activity.Work) {
                            i.setEnabled(true);
                        }
                    } else {
                        i.setEnabled(true);
                    }
                }
            }
            // Every choice is kept, disabled ones included, so grid positions and rewrited indexes
            // stay aligned.
            output.add(i);
        }
        // A new adapter is built on each render; rewrited is assigned only after it, so it is
        // unset until the first render finishes.
        activityMenuAdapter = new ActivityMenuAdapter(Activities.this, activityMenuChoices);
        gridView.setAdapter(activityMenuAdapter);
        rewrited = output;
    }

    //Write actual order
    public void writeOrderStatus() {
        // An other (non-planned) order is drawn immediately from preferences without asking the
        // SDK: type 0 shows the service-drive text and any other value the unplanned-transport
        // text, and the detail line is left as it was.
        if (preferencesAsistent.isOtherOrder()) {
            // The same background color is used later in this method for a known active order; the
            // no-order cases use a different one.
            orderLayout.setBackgroundColor(0xFF0E8121);

            if (preferencesAsistent.getOtherOrderType() == 0) {
                actualOrder.setText(getResources().getString(R.string.SERVISNI_JIZDA));
            } else {
                actualOrder.setText(getResources().getString(R.string.NEPLANOVANA_PREPRAVA));
            }
        } else {
            // For a regular order the header line is built as type, planned arrival, number and
            // destination joined with ", ", and the order description goes to the detail line.
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    // Everything the branches below produce is applied through runOnUiThread.
                    final Order order = proConnectSdk.getOrderClient().getActiveOrder();
                    String outputString = "";
                    if (order != null) {
                        // An order type not listed here adds nothing, so the header then starts
                        // with the arrival time.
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
                            default:
                                break;
                        }

                        if (order.plannedArrival != null) {
                            // plannedArrival is taken as epoch milliseconds and formatted as
                            // day.month. hour:minute in the device time zone, with no year.
                            outputString += (new SimpleDateFormat("dd.MM. HH:mm")).format(new Date(order.plannedArrival)) + ", ";
                        } else {
                            outputString += getResources().getString(R.string.CAS_NEUDAN) + ", ";
                        }
                        // No separator is added after the destination, so it ends the line.
                        outputString +=  order.number + ", ";
                        outputString += order.destinationDescription;
                    } else {
                        //Order details did not arrived
                        if (preferencesAsistent.isActiveTransportation()) {
                            // Without order details, three cases decide the header: an active
                            // transportation shows dashes plus its transport name on the detail
                            // line, a paused transport shows the uppercased paused text, and
                            // otherwise both lines show dashes.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actualOrder.setText("----");
                                    actualOrderDetails.setText(getResources().getString(R.string.PREPRAVA) + ": " + preferencesAsistent.getActiveTransportation());
                                    orderLayout.setBackgroundColor(0xFF810E23);
                                }
                            });
                        } else if (preferencesAsistent.isAnyTransportPaused()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actualOrder.setText(getResources().getString(R.string.PRERUSENA_PREPRAVA).toUpperCase());
                                    actualOrderDetails.setText("----");
                                    orderLayout.setBackgroundColor(0xFF810E23);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actualOrder.setText("----");
                                    actualOrderDetails.setText("----");
                                    orderLayout.setBackgroundColor(0xFF810E23);
                                }
                            });
                        }
                        // Returning here keeps the code below, which reads order fields, from
                        // running when there is no active order.
                        return null;
                    }

                    final String actualOrderContent = outputString;
                    // The description is read here and applied on the UI thread.
                    final String actualOrderDetailContent = order.description;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            orderLayout.setBackgroundColor(0xFF0E8121);
                            // actualOrder here is the TextView field, not an Order.
                            if (actualOrder != null) {
                                actualOrder.setText(actualOrderContent);
                            }
                            if (actualOrderDetails != null) {
                                actualOrderDetails.setText(actualOrderDetailContent);
                            }
                        }
                    });

                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                }
            });
        }
    }

    //Write blocked activity
    public void writeActivity() {
        // Fills the activity label: a blocked activity with a start time shows "OD: time - name"
        // and asks APIService to close the enter-activity dialog, a block without time (-1) shows
        // only the name, and no block shows dashes. Any exception leaves the label as it was.
        try {
            if (preferencesAsistent.isBlocked()) {
                // -1 is the value that means no start time was stored for the block.
                if (preferencesAsistent.getBlockedTime() != -1) {
                    activity.setText(getResources().getString(R.string.OD) + ": " + preferencesAsistent.getBlockedTimeString() + " - " + preferencesAsistent.getBlockedActivity());
                    // Only the timed branch makes this request; a block without time leaves the
                    // dialog alone.
                    APIService.requestCloseEnterActivityDialog();
                } else {
                    activity.setText(preferencesAsistent.getBlockedActivity());
                }
            } else {
                activity.setText("----");
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Cleared here so isShowing is false whenever this screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the refresh below, so it is already true while the service starts and the
        // listeners are registered.
        isShowing = true;
        // The service is (re)started on every resume; the listeners registered below rely on it to
        // push driver, order and message changes.
        BridgeConn.runService(this, APIService.class);

        // Redraws the current page, then the order header and the activity label, since
        // preferences may have changed while another screen was shown.
        getReadyForRender(AuxiliaryClass.getMenuList(this, menuPage, preferencesAsistent.getUsecase()));
        writeOrderStatus();
        writeActivity();

        final Button moveUp = (Button) findViewById(R.id.stop_menu_moveup);
        final Button moveDown = (Button) findViewById(R.id.stop_menu_movedown);

        // Restores the page buttons for the kept menuPage: page 1 enables only down, page 2 only
        // up.
        if (menuPage == 1) {
            moveUp.setEnabled(false);
            moveDown.setEnabled(true);
        } else {
            moveUp.setEnabled(true);
            moveDown.setEnabled(false);
        }

        //On driver changed
        final LinearLayout tacho = (LinearLayout) findViewById(R.id.driver_info_tacho);
        // The tachograph panel and the API driver panel share one spot; each callback below makes
        // at most one of them visible, and onTachoChangedToX hides both.
        final LinearLayout api = (LinearLayout) findViewById(R.id.driver_info_api);
        // All callbacks post their view changes through runOnUiThread; registration passes this
        // activity and is repeated on every resume.
        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {
            @Override
            public void onAPIDriverChanged(final String message) {
                // API driver info replaces the tachograph panel; a null message shows the
                // not-logged-in text.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(LinearLayout.INVISIBLE);
                        api.setVisibility(LinearLayout.VISIBLE);

                        final TextView api_content = (TextView) findViewById(R.id.driver_info_api_content);

                        if (message != null) {
                            api_content.setText(message);
                        } else {
                            api_content.setText(getString(R.string.NEPRIHLASEN));
                        }
                    }
                });
            }

            // Fills the tachograph panel for both driver slots: an Unlogged slot shows the
            // not-inserted icon and not-logged-in text; otherwise the card, an icon per activity
            // and a status label chosen by the duration code are shown. A null EDCData makes the
            // panel visible without changing its contents.
            @Override
            public void onEDCDriverChanged(final EDCData edcData) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(LinearLayout.VISIBLE);
                        api.setVisibility(LinearLayout.INVISIBLE);

                        ImageView icon1, icon2;
                        TextView card1, card2, duration1, duration2;
                        icon1 = (ImageView) findViewById(R.id.driver_info_tacho_icon1);
                        icon2 = (ImageView) findViewById(R.id.driver_info_tacho_icon2);
                        card1 = (TextView) findViewById(R.id.driver_info_tacho_card1);
                        card2 = (TextView) findViewById(R.id.driver_info_tacho_card2);
                        duration1 = (TextView) findViewById(R.id.driver_info_tacho_duration1);
                        duration2 = (TextView) findViewById(R.id.driver_info_tacho_duration2);

                        if (edcData != null) {
                            if (edcData.getDriver1() == EDCData.Activity.Unlogged) {
                                icon1.setImageResource(R.drawable.icb_tacho_not_inserted);
                                card1.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration1.setText("");
                                duration1.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                // Card text is set before the icon switch; an Unlogged value is
                                // handled by the branch above, so its case here changes nothing.
                                card1.setText(edcData.getCard1());

                                switch (edcData.getDriver1()) { //icons
                                    case Rest:
                                        icon1.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        icon1.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        icon1.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        icon1.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                    case Unlogged:
                                        break;
                                }

                                // Driver 1 maps codes 01 to 06 to their own TACHOSTAV strings in
                                // bold, alternating two background colors; 00, 14, 15 and any
                                // other code clear the label to plain transparent.
                                switch(edcData.getDurationDriver1()) {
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
                                    case "03":
                                        duration1.setText(getResources().getString(R.string.TACHOSTAV3));
                                        duration1.setTextColor(Color.BLACK);
                                        duration1.setBackgroundColor(Color.YELLOW);
                                        duration1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "04":
                                        duration1.setText(getResources().getString(R.string.TACHOSTAV4));
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.RED);
                                        duration1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "05":
                                        duration1.setText(getResources().getString(R.string.TACHOSTAV5));
                                        duration1.setTextColor(Color.BLACK);
                                        duration1.setBackgroundColor(Color.YELLOW);
                                        duration1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    case "06":
                                        duration1.setText(getResources().getString(R.string.TACHOSTAV6));
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.RED);
                                        duration1.setTypeface(null, Typeface.BOLD);
                                        break;
                                    // 14 and 15 produce the same cleared label as 00 and the
                                    // default.
                                    case "14":
                                        duration1.setText("");
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.TRANSPARENT);
                                        duration1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    case "15":
                                        duration1.setText("");
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.TRANSPARENT);
                                        duration1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                    default:
                                        duration1.setText("");
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.TRANSPARENT);
                                        duration1.setTypeface(null, Typeface.NORMAL);
                                        break;
                                }
                            }
                            // Driver 2 uses the same layout, but only codes 01 and 02 get a
                            // TACHOSTAV label.
                            if (edcData.getDriver2() == EDCData.Activity.Unlogged) {
                                icon2.setImageResource(R.drawable.icb_tacho_not_inserted);
                                card2.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration2.setText("");
                                duration2.setTypeface(null, Typeface.NORMAL);
                                duration2.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                card2.setText(edcData.getCard2());

                                switch (edcData.getDriver2()) { //icons
                                    case Rest:
                                        icon2.setImageResource(R.drawable.icb_tacho_rest);
                                        break;
                                    case Available:
                                        icon2.setImageResource(R.drawable.icb_tacho_available);
                                        break;
                                    case Work:
                                        icon2.setImageResource(R.drawable.icb_tacho_work);
                                        break;
                                    case Drive:
                                        icon2.setImageResource(R.drawable.icb_tacho_drive);
                                        break;
                                    case Unlogged:
                                        break;
                                }

                                // Code 03 and above, as well as 00, fall through to the cleared
                                // label for driver 2.
                                switch(edcData.getDurationDriver2()) {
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

            // Tachograph type switched to X: both driver panels are hidden and the menu is
            // redrawn, since renderMenu then drops every tachograph activity check.
            @Override
            public void onTachoChangedToX() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tacho.setVisibility(LinearLayout.INVISIBLE);
                        api.setVisibility(LinearLayout.INVISIBLE);
                        getReadyForRender(AuxiliaryClass.getMenuList(Activities.this, menuPage, preferencesAsistent.getUsecase()));
                    }
                });
            }

            // A change of driver 1 activity can switch buttons on or off, so only the menu is
            // redrawn.
            @Override
            public void onDriver1ChangedActivity() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getReadyForRender(AuxiliaryClass.getMenuList(Activities.this, menuPage, preferencesAsistent.getUsecase()));
                    }
                });
            }
        });

        // Order and activity changes from APIService redraw the parts of the screen that depend on
        // them; order list changes are ignored here.
        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {
            @Override
            public void onOrderHasBeenUpdated() {
                // writeOrderStatus is called directly, while the menu redraw is posted to the UI
                // thread.
                writeOrderStatus();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getReadyForRender(AuxiliaryClass.getMenuList(Activities.this, menuPage, preferencesAsistent.getUsecase()));
                    }
                });
            }

            @Override
            public void onOrderListHasBeenChanged() {

            }

            // A changed block updates the label first and then redraws the menu, whose rules
            // depend on the block.
            @Override
            public void onActivityHasBeenChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        writeActivity();
                        getReadyForRender(AuxiliaryClass.getMenuList(Activities.this, menuPage, preferencesAsistent.getUsecase()));
                    }
                });
            }

            @Override
            public void onUnreadedMessageChanged(final long count) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Zero unread messages shows one envelope icon; any other count shows the
                        // other.
                        if (count == 0) {
                            messageButton.setImageResource(R.drawable.ic_envelop_black);
                        } else {
                            messageButton.setImageResource(R.drawable.ic_envelope_red);
                        }
                    }
                });
            }

        });

    }

    /**
     * Empty override: the back key does nothing here, and leaving this screen goes through the
     * side-menu methods, which finish it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Opens the photo dialog with a title and a cancel question that names loading.
     */
    public void vyfotit(View view) {
        Intent intent = new Intent(this, DialogFoto2.class);
        intent.putExtra("TITLE_NAME", getString(R.string.VYFOTIT_DOKUMENT_FOTOGRAFII));
        intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
        // Request code 6 is what the result of the photo dialog will carry back to this activity.
        startActivityForResult(intent, 6);
    }

}
