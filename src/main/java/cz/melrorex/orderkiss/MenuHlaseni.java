/*
 * Shows the driver's reporting menu as a grid of activity choices, together with the current
 * order, the driver's reported activity, tachograph card state and vehicle speed, and carries out
 * the transport actions chosen from the grid. On each resume it starts APIService and fills the
 * activity and order texts. It also asks the ProConnectSdk order client for the order list and the
 * active order, so that renderMenu can decide which choices are enabled. It then registers
 * APIService listeners that redraw these parts when driver, speed, order or message data change.
 * Transport state lives in shared preferences reached through PreferencesAsistent and orders live
 * in the SDK, so the actions read both, send a WebFleetMessage through BridgeConn, update
 * preferences and request APIService.externalUpdateGUI. SDK work runs inside ProConnectTask
 * bodies, and the view changes made from there are posted with runOnUiThread.
 */
package cz.melrorex.orderkiss;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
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
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import cz.melrorex.orderkiss.adapters.MenuHlaseniAdapter;
import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.dialogs.DialogFoto2;
import cz.melrorex.orderkiss.dialogs.DialogPoplatek;
import cz.melrorex.orderkiss.dialogs.DialogPozadavekNaOpravu;
import cz.melrorex.orderkiss.dialogs.DialogPredaniSoupravy;
import cz.melrorex.orderkiss.objects.ActivityMenuChoice;
import cz.melrorex.orderkiss.objects.EDCData;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Zobrazuje nabídku hlášených aktivit
 * Zobrazuje stav zakázek
 * Vypočítává, zda je možná aktivace konkrétní aktivity a v případě nemožnosti tuto akci zamezuje
 */
public class MenuHlaseni extends Activity {

    /**
     * Created in onCreate; every order query and change in this class goes through executeTask on
     * this instance, and each task body uses the SDK handed to it as a parameter.
     */
    ProConnectSdk proConnectSdk;

    /**
     * First line of the current-order panel, written by writeOrderStatus with the order summary, a
     * paused label, the other-drive label or the placeholder ----.
     */
    TextView actualOrder;
    /**
     * Second line of the order panel: the order description, the active transport number when no
     * order is active, or ----.
     */
    TextView actualOrderDetails;
    /**
     * Filled by the speed listener registered in onResume, either with distance and speed or with
     * a placeholder.
     */
    TextView speed;

    /**
     * Shows the choices built by renderMenu; click positions are looked up in rendered, so the
     * grid adapter and rendered must be set from the same list.
     */
    GridView gridView;

    /**
     * Exactly the list given to the grid adapter, including the choices renderMenu disabled; it is
     * null until the first render finishes, which the short-click handler checks for.
     */
    ArrayList<ActivityMenuChoice> rendered;

    /**
     * Background of the order panel; writeOrderStatus uses one colour while an order or other
     * drive is under way and a second colour when none is, or a transport is paused.
     */
    RelativeLayout orderLayout;

    /**
     * Wrapper over the shared preferences that hold the transport, pause, other-drive, use-case
     * and blocked-activity state read by the menu rules and by each action.
     */
    PreferencesAsistent preferencesAsistent;
    TextView actualActivity;

    /**
     * Set true in onResume and false in onPause, so other code can tell whether this menu is in
     * the foreground; being static, it is shared by all instances.
     */
    public static boolean isShowing = false;

    /**
     * Envelope icon that onUnreadedMessageChanged swaps according to the unread message count.
     */
    ImageButton messageButton;

    /**
     * Kontruktor, obislužné moduly a metody třídy
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_hlaseni);

        // The SDK wrapper and the preferences helper are created before any listener is attached,
        // because the click handlers and every later render use both.
        proConnectSdk = new ProConnectSdk(this);

        preferencesAsistent = new PreferencesAsistent(this);

        // Views are looked up once and kept in fields so that the callbacks registered in onResume
        // and the task runnables can update them.
        actualOrder = (TextView)findViewById(R.id.menu_hlaseni_actual_command);
        actualOrderDetails = (TextView)findViewById(R.id.menu_hlaseni_actual_command_details);
        actualActivity = (TextView)findViewById(R.id.menu_hlaseni_actualactivity);
        orderLayout = (RelativeLayout)findViewById(R.id.menu_hlaseni_ll2);
        messageButton = (ImageButton)findViewById(R.id.side_menu_zpravy);
        speed =(TextView)findViewById(R.id.menu_hlaeni_speed);

        // When the theme provides an action bar, it gets no home or up button, so this menu offers
        // no up navigation.
        final ActionBar bar = getActionBar();
        if (bar != null) {

            bar.setHomeButtonEnabled(false);
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);

        }

        //nastavení GridViewu s moždnostmi činnosti z definice xml

        gridView = (GridView)findViewById(R.id.menu_hlaseni_grid);

        //nastaveni obsluhy krátkého kliku

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Clicks that arrive before the first renderMenu call find rendered null and are
                // ignored. The position indexes rendered because it is the same list the adapter
                // was built from.
                if (rendered != null) {

                    ActivityMenuChoice activityMenuChoice = rendered.get(position);

                    // Disabled choices stay visible in the grid but do nothing; renderMenu decided
                    // whether each is enabled from the state at render time.
                    if (activityMenuChoice.isEnabled()) {

                        // The designation string selects the action, and any designation not
                        // listed here does nothing.
                        switch (activityMenuChoice.getDesignation()) {

                            case "ZACATEK_PREPRAVY_PRIKAZU":

                                actionZacatekPrepravy();

                                break;

                            case "KONEC_PREPRAVY":

                                actionKonecPrepravy();

                                break;

                            case "PRERUSENI_PREPRAVY":

                                actionPreruseniPrepravy();

                                break;

                            case "POZADAVEK_NA_OPRAVU":

                                actionPozadavek();

                                break;


                            case "POPLATKY":

                                actionPoplatek();

                                break;

                            // The handover dialog is started with FLAG_ACTIVITY_NEW_TASK, whereas
                            // the other grid actions start their screens without flags.
                            case "PREDANI_SOUPRAVY": {
                                Intent i = new Intent(MenuHlaseni.this, DialogPredaniSoupravy.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(i);
                                break;
                            }
                        }
                    }
                }


            }
        });

        //nastaveni obsluhy dlouhého kliku

        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // A long click shows diagnostic state instead of running the action. On the start
                // choice it dumps every default shared preference to the log under the tag OKMP
                // and summarises the transport flags in a long toast.
                if (rendered.get(position).getDesignation().equalsIgnoreCase("ZACATEK_PREPRAVY_PRIKAZU")) {

                    // The toast's seconds value is ((lastVehicleIsMovingVoid + 60000) - now) /
                    // 1000, the wait left. For example, if that time was set 30 s ago it shows 30,
                    // and after the first minute it is negative.
                    Map<String, ?> all = PreferenceManager.getDefaultSharedPreferences(MenuHlaseni.this).getAll();
                    Log.d("OKMP","-----------OKMP-----------");
                    for (Map.Entry<String, ?> stringEntry : all.entrySet()) {
                        Log.d("OKMP",stringEntry.getKey() + ": " + stringEntry.getValue().toString());
                    }
                    Log.d("OKMP","-----------OKMP-----------");
                    //metoda vypíše aktuální stav datové struktury

                    Toast.makeText(MenuHlaseni.this,
                            "Aktivni přeprava: "
                                    + preferencesAsistent.getActiveTransportation()
                                    + "\nNeplánovaná přeprava: "
                                    + String.valueOf(preferencesAsistent.isActiveOtherTransportation())
                                    + "\nServisní jízda: "
                                    + String.valueOf(preferencesAsistent.isActiveServisDrive()
                                    + "\nVýzva o zadání důvodu jízdy se může zobrazit až za: "
                                    + String.valueOf(((APIService.lastVehicleIsMovingVoid + 60000L) - System.currentTimeMillis()) / 1000L)
                                    + "s\n KOMPLETNÍ STAV DATOVÉ STRUKTURY VČETNĚ HODNOT BYL PROPSÁN DO ADB"),
                            Toast.LENGTH_LONG).show();
                }
                else if (rendered.get(position).getDesignation().equalsIgnoreCase("PRERUSENI_PREPRAVY")) {

                    // Paused transports are read as a raw string set stored under
                    // PAUSED_TRANSPORTS. When the set is missing, the toast shows only the
                    // heading. For example, a set holding A and B gives the heading followed by A
                    // | B | in the set's iteration order, with a trailing separator.
                    Set<String> pausedsList = PreferenceManager.getDefaultSharedPreferences(MenuHlaseni.this).getStringSet("PAUSED_TRANSPORTS", null);

                    String report = getResources().getString(R.string.PRERUSENE_PREPRAVY) + ": ";

                    if (pausedsList != null) {
                        for (String s : pausedsList) {
                            report = report + s + " | ";
                        }
                    }

                    Toast.makeText(MenuHlaseni.this, report, Toast.LENGTH_SHORT).show();

                }

                // Returning true consumes the long click for every choice, so the short-click
                // action does not also run for the same touch.
                return true;
            }
        });

        // viditelnost tlačítka side_menu_prikazy2 podle nastavení FOTO

        if (!preferencesAsistent.getSharedPreferences().getBoolean("FOTO", false)) {

            // When FOTO is false or unset, the photo side button is disabled, made unclickable and
            // removed from layout; when FOTO is true it stays as the layout declares it.
            findViewById(R.id.side_menu_prikazy2).setEnabled(false);
            findViewById(R.id.side_menu_prikazy2).setClickable(false);
            findViewById(R.id.side_menu_prikazy2).setVisibility(View.GONE);
        } else if (!preferencesAsistent.getSharedPreferences().getBoolean("FOTO", true)) {

            findViewById(R.id.side_menu_prikazy2).setEnabled(true);
            findViewById(R.id.side_menu_prikazy2).setClickable(true);

        }
    }

    //akce zahájení přepravy

    public void actionZacatekPrepravy() {

        // Starting a transport is allowed only when the SDK reports no active order. The task
        // either opens ZacatekPrepravy or shows the in-progress toast, and both are posted to the
        // UI thread.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                Order act = proConnectSdk.getOrderClient().getActiveOrder();

                if (act == null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Intent i = new Intent(MenuHlaseni.this, ZacatekPrepravy.class);
                            startActivity(i);

                        }
                    });

                }
                else {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MenuHlaseni.this, getString(R.string.MATE_ROZPRACOVANOU_PREPRAVU), Toast.LENGTH_LONG).show();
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

    /**
     * Přerušuje přepravu
     * Neřeší kontrolu na možný požadavek v daném okamžiku - předpokládá, že již byla provedena
     */
    public void actionPreruseniPrepravy() {

        // Without an active transport in preferences the method returns without showing anything,
        // even though renderMenu already limits the pause choice to that case.
        if (preferencesAsistent.isActiveTransportation()) {

            final Dialog dialogView = new Dialog(this);
            dialogView.setContentView(R.layout.uni_dialog_2but);

            TextView title = (TextView) dialogView.findViewById(R.id.uni_dialog_2but_title);
            TextView subtitle = (TextView) dialogView.findViewById(R.id.uni_dialog_2but_subtitle);

            Button positive = (Button) dialogView.findViewById(R.id.uni_dialog_2but_positive_button);
            Button negative = (Button) dialogView.findViewById(R.id.uni_dialog_2but_negative_button);

            Button storno = (Button) dialogView.findViewById(R.id.uni_dialog_2but_storno);
            storno.setVisibility(View.INVISIBLE); //to se nevyužívá

            title.setText(getResources().getString(R.string.PRERUSENI_PREPRAVY));
            subtitle.setText(getResources().getString(R.string.OPRAVDU_PRERUSIT_PREPRAVU));

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Přidá do hlášení
                    WebFleetMessage webFleetMessage = new WebFleetMessage("PP", WebFleetMessage.EndType.PRERUSENI);
                    // The pause message uses code PP with end type PRERUSENI and carries, as
                    // parameter p, the value AuxiliaryClass.getOrderBase returns for the active
                    // transport, not the full number.
                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", AuxiliaryClass.getOrderBase(preferencesAsistent.getActiveTransportation())));
                    BridgeConn.sendWebfleetMessage(MenuHlaseni.this, webFleetMessage);

                    // Local state changes before the SDK call. addPausedTransport runs and an
                    // order GUI refresh is requested at once, so these happen even when the SDK
                    // has no active order to suspend.
                    preferencesAsistent.addPausedTransport();

                    APIService.externalUpdateGUI(APIService.GUI.ORDER);

                    // zapíše do API

                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                            Order order = proConnectSdk.getOrderClient().getActiveOrder();

                            if (order != null) {

                                // Only the order the SDK currently reports as active is set to
                                // SUSPENDED, and other orders of the transport keep their state. A
                                // second order refresh follows so the panel can pick up the new
                                // state.
                                proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.SUSPENDED));

                                APIService.externalUpdateGUI(APIService.GUI.ORDER);

                            }

                            return null;
                        }

                        @Override
                        protected void onFailure(ErrorInfo errorInfo) {
                            super.onFailure(errorInfo);
                        }
                    });

                    // The dialog is dismissed right after the task is handed to executeTask,
                    // without looking at the task's result.
                    dialogView.dismiss();

                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogView.dismiss();

                }
            });

            // The dialog window gets a fixed width and height in pixels before it is shown.
            dialogView.getWindow().setLayout(921, 475);
            dialogView.setCancelable(true);
            dialogView.show();

        }

    }

    /**
     * Ukončuje neplánovanou přepravu
     * Neřeší kontrolu na možný požadavek v daném okamžiku - předpokládá, že již byla provedena
     */
    public void actionKonecPrepravy() {

        // Two kinds of end are handled. An unplanned or service drive recorded in preferences is
        // closed locally with a message. Otherwise an active transport goes through the order
        // check in getReadyForEndTransportation, and with neither, a toast says that no transport
        // is active.
        if (preferencesAsistent.isOtherOrder()){

            final Dialog dialogView = new Dialog(this);
            dialogView.setContentView(R.layout.dialog_jina_jizda_konec);

            TextView title = (TextView) dialogView.findViewById(R.id.dialog_jina_jizda_konec_nadpis);
            Button back = (Button) dialogView.findViewById(R.id.dialog_jina_jizda_konec_zpet);
            Button terminate = (Button) dialogView.findViewById(R.id.dialog_jina_jizda_konec_ukoncit);

            // Other-order type 0 is the service drive and any other value is the unplanned
            // transport; the same test later picks the message code.
            if (preferencesAsistent.getOtherOrderType() == 0) title.setText(getResources().getString(R.string.KONEC_SERVISNI_JIZDY));
            else title.setText(getResources().getString(R.string.KONEC_NEPLANOVANE_PREPRAVY));

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialogView.cancel();

                }
            });

            terminate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The service drive sends code SJ and the unplanned transport sends NP. Both
                    // use end type KONEC and the stored other-order number as parameter p.
                    if (preferencesAsistent.getOtherOrderType() == 0) { //je nastavena servisní jízda

                        WebFleetMessage webFleetMessage = new WebFleetMessage("SJ", WebFleetMessage.EndType.KONEC);
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
                        BridgeConn.sendWebfleetMessage(MenuHlaseni.this, webFleetMessage);

                    } else { // je nastavena neplánovaná přeprava

                        WebFleetMessage webFleetMessage = new WebFleetMessage("NP", WebFleetMessage.EndType.KONEC);
                        webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
                        BridgeConn.sendWebfleetMessage(MenuHlaseni.this, webFleetMessage);

                    }

                    // After the message is sent, the other drive is cleared and the type is reset
                    // to 1, so a later type-0 test does not see a stale service drive. No SDK
                    // order is touched on this path.
                    preferencesAsistent.setOtherOrder(false);
                    preferencesAsistent.setOtherOrderType(1);

                    APIService.externalUpdateGUI(APIService.GUI.ORDER);

                    dialogView.cancel();

                }
            });

            // Same fixed pixel size as the transport end dialog in commandsGetted, which uses the
            // same layout.
            dialogView.getWindow().setLayout(900, 450);
            dialogView.setCancelable(true);
            dialogView.show();






        } else {

            if (preferencesAsistent.isActiveTransportation()) { // je aktivní přeprava

                getReadyForEndTransportation();

            } else { // není aktivní žádná přeprava

                Toast.makeText(this, getString(R.string.NENI_AKTIVNI_ZADNA_PREPRAVA), Toast.LENGTH_SHORT).show();

            }

        }

    }

    /**
     * Opens the fee screen; renderMenu enables this choice only when the use case is not E.
     */
    public void actionPoplatek() {

        Intent i = new Intent(this, DialogPoplatek.class);
        startActivity(i);

    }

    /**
     * Opens the repair request screen, under the same use-case rule as the fee choice.
     */
    public void actionPozadavek() {

        Intent i = new Intent(this, DialogPozadavekNaOpravu.class);
        startActivity(i);

    }

    /**
     * Připravuje metodu ukončit přepravu na získání všech rozpracovaných příkazů
     * Metoda předá seznam příkazů metodě commandsGetted
     */
    public void getReadyForEndTransportation() {

        // Inside the task the full order list is copied into a new list, then handed to
        // commandsGetted on the UI thread, which decides whether ending is allowed.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                final ArrayList<Order> orders = new ArrayList<>();

                orders.addAll(proConnectSdk.getOrderClient().getOrderList());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        commandsGetted(orders);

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
     * Ověří, zda jsou všechny příkazy aktivní přepravy dokončeny, a pokud ano, nabídne ukončení přepravy
     * @param orders
     */
    public void commandsGetted(ArrayList<Order> orders) {
        ArrayList<Order> cache = new ArrayList<>();
        String base=null;

        // A stored active transport equal to the text null, in any letter case, leaves base null.
        // The filtered list then stays empty, so no order blocks the end and the dialog is offered
        // with nothing to delete.
        if (!preferencesAsistent.getActiveTransportation().equalsIgnoreCase("null")) {

            base = AuxiliaryClass.getOrderBase(preferencesAsistent.getActiveTransportation());
        }

        if (base != null) {
            for (Order e : orders) {

                // An order belongs to the transport when the base of its number matches the active
                // base, ignoring case. For example, orders with bases X, X and Y checked against
                // active base X keep the two X orders.
                if (AuxiliaryClass.getOrderBase(e.number).equalsIgnoreCase(base)) cache.add(e);

            }

        }

        // allFinished starts true, so an empty filtered list counts as finished. The first order
        // that is neither FINISHED nor CANCELLED sets it false and stops the scan.
        boolean allFinished = true;

        for (final Order e : cache) {

            if (e.orderState.technicalOrderState != TechnicalOrderState.FINISHED && e.orderState.technicalOrderState != TechnicalOrderState.CANCELLED) {
                allFinished = false;
                break;
            }

        }

        // The filtered list is held in a final variable so the terminate handler can later delete
        // exactly these orders.
        final ArrayList<Order> output = cache;

        if (allFinished) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    final Dialog dialogView = new Dialog(MenuHlaseni.this);
                    dialogView.setContentView(R.layout.dialog_jina_jizda_konec);

                    TextView title = (TextView) dialogView.findViewById(R.id.dialog_jina_jizda_konec_nadpis);
                    Button back = (Button) dialogView.findViewById(R.id.dialog_jina_jizda_konec_zpet);
                    Button terminate = (Button) dialogView.findViewById(R.id.dialog_jina_jizda_konec_ukoncit);

                    title.setText(getResources().getString(R.string.KONEC_PREPRAVY) + " " + preferencesAsistent.getActiveTransportation());

                    back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            dialogView.cancel();

                        }
                    });

                    terminate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // The transport number is read at click time into a final local,
                            // because the preference is set to null right after the task is handed
                            // over and the end message must still carry the number.
                            final String ordernum = preferencesAsistent.getActiveTransportation();

                            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                                @Override
                                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                                    for (Order e : output) {

                                        // Each order of the transport is deleted in the SDK. Its
                                        // item data stored under ORDERKISS-ITEMS-DATA: plus the
                                        // order number is removed, since putting a null set
                                        // removes the key from shared preferences.
                                        proConnectSdk.getOrderClient().deleteOrder(new DeleteOrderRequest(e.id));
                                        PreferenceManager.getDefaultSharedPreferences(MenuHlaseni.this).edit().putStringSet("ORDERKISS-ITEMS-DATA:" + e.number, null).apply();

                                    }

                                    // Práce s hlášením

                                    WebFleetMessage webFleetMessage = new WebFleetMessage("PP", WebFleetMessage.EndType.KONEC);
                                    // The end message uses the same code PP as the pause action
                                    // but with type KONEC, and it carries the full transport
                                    // number, while the pause sends only its base.
                                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", ordernum));
                                    BridgeConn.sendWebfleetMessage(MenuHlaseni.this, webFleetMessage);

                                    return null;
                                }

                                @Override
                                protected void onFailure(ErrorInfo errorInfo) {
                                    super.onFailure(errorInfo);
                                }
                            });

                            // Clearing the active transport makes isActiveTransportation false for
                            // later renders and status writes; the order refresh request follows
                            // so the screen can catch up.
                            preferencesAsistent.setActiveTransportation(null);

                            APIService.externalUpdateGUI(APIService.GUI.ORDER);

                            dialogView.cancel();
                        }
                    });

                    dialogView.getWindow().setLayout(900, 450);
                    dialogView.setCancelable(true);
                    dialogView.show();
                    
                }
            });

        } else { // je rozpracován alespoň jeden náklad

            // When any order of the transport is still open, nothing is changed and the driver is
            // told to finish the orders of the active transport first.
            Toast.makeText(this, getResources().getString(R.string.NEJPRVE_DOKONCI_PRIKAZY) + " " +preferencesAsistent.getActiveTransportation(), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Řeší vypsání aktuální činnosti řidiče na hlavní stránku
     */
    public void writeActivity() {

        // With a block set and a start time stored, the start time and the activity are shown, and
        // APIService is asked to close its enter-activity dialog. Without a block the placeholder
        // ---- is shown.
        if (preferencesAsistent.isBlocked()) { // pokud je činnost blokována

            if (preferencesAsistent.getBlockedTime() != -1L) { //pokud se nejedná o neomezenou očinnost, tak se vpíše čas zahájení
                actualActivity.setText(getResources().getString(R.string.OD) + ": " + preferencesAsistent.getBlockedTimeString() + " - " + preferencesAsistent.getBlockedActivity());
                APIService.requestCloseEnterActivityDialog();
                //zavírá dialog pro zadání aktivity
            } else { // jinak jen vypíše hlášený status
                // The activity SERVIS is displayed as the other-drive words, the same words
                // writeOrderStatus shows for other-order type 0.
                if (preferencesAsistent.getBlockedActivity().equals("SERVIS")) actualActivity.setText("Jiná jízda");
                else actualActivity.setText(preferencesAsistent.getBlockedActivity());
            }

        } else {

            actualActivity.setText("----");

        }

    }

    /**
     * Řeší vypsaní stavu rozpracovaného nákladu z danný zkázky
     */
    public void writeOrderStatus() {

        // An other drive recorded in preferences takes precedence and is shown without asking the
        // SDK: type 0 shows the other-drive label and any other type shows the unplanned transport
        // text.
        if (preferencesAsistent.isOtherOrder()) {

            orderLayout.setBackgroundColor(0xff0e8121);

            if (preferencesAsistent.getOtherOrderType() == 0) { actualOrder.setText("JINÁ JÍZDA"); } //neboli servisní jízda
            else { actualOrder.setText(getResources().getString(R.string.NEPLANOVANA_PREPRAVA)); } //řeší to neplánovaný náklad

        } else { //zkouší to přes pro connect SDK, kterým se to zeptá po aktuálním nákladu

            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                    Order order = proConnectSdk.getOrderClient().getActiveOrder();
                    final String actualOrderContent;
                    final String actualOrderDetailContent;

                    String outputString = "";

                    if (order != null) {

                        // The summary is built as type word, planned arrival, order number and
                        // destination, separated by commas. For example, a pickup gives the
                        // upper-cased load word, then the arrival as day.month. hour:minute or the
                        // no-time text, then the number and destination. An order type outside the
                        // four cases adds no type word.
                        switch (order.type) { //typ nákladu

                            case PICKUP: {

                                outputString += getResources().getString(R.string.NAKLADKA).toUpperCase() + ", ";

                                break;
                            }

                            case DELIVERY: {

                                outputString += getResources().getString(R.string.VYKLADKA).toUpperCase() + ", ";

                                break;
                            }

                            case SERVICE: {
                                outputString += getResources().getString(R.string.SERVIS).toUpperCase() + ", ";

                                break;
                            }

                            case UNKNOWN: {

                                outputString += getResources().getString(R.string.NEZNAME).toUpperCase() + ", ";

                                break;
                            }

                        }

                        if (order.plannedArrival != null) {

                            // plannedArrival is used as milliseconds since the epoch and is
                            // formatted in the device's default locale and time zone.
                            outputString += new SimpleDateFormat("dd.MM. HH:mm").format(new Date(order.plannedArrival)) + ", ";

                        } else {

                            outputString += getResources().getString(R.string.CAS_NEUDAN) + ", ";
                        }

                        outputString += order.number + ", ";
                        outputString += order.destinationDescription;

                        actualOrderContent = outputString;
                        actualOrderDetailContent = order.description;

                        // Both strings are fully built inside the task, and only the assignment to
                        // the views is posted to the UI thread, where the two text views are
                        // null-checked.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                orderLayout.setBackgroundColor(0xff0e8121);

                                if (actualOrder != null)
                                    actualOrder.setText(actualOrderContent);

                                if (actualOrderDetails != null)
                                    actualOrderDetails.setText(actualOrderDetailContent);

                            }
                        });

                    } else {

                        // With no active order in the SDK, three cases are checked in order: an
                        // active transport shows its number on the second line, otherwise a paused
                        // transport shows the paused label, otherwise both lines show ----. All
                        // three cases use the second background colour.
                        if (preferencesAsistent.isActiveTransportation()) { //aktivní přeprava? sděluje řidičovi, že žádná akitvnín nákladdefinovaná není

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actualOrder.setText("----");
                                    actualOrderDetails.setText(getResources().getString(R.string.PREPRAVA) + ": " + preferencesAsistent.getActiveTransportation());
                                    orderLayout.setBackgroundColor(0xff810e23);
                                }
                            });

                        } else if (preferencesAsistent.isAnyTransportPaused()) { // pokuď je přeprava pozastavena

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    actualOrder.setText(getResources().getString(R.string.PRERUSENA_PREPRAVA).toUpperCase());
                                    actualOrderDetails.setText("----");
                                    orderLayout.setBackgroundColor(0xff810e23);
                                }
                            });

                        } else { //řidič není na žádnám nákladu a ani se nevykládá

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    actualOrder.setText("----");
                                    actualOrderDetails.setText("----");
                                    orderLayout.setBackgroundColor(0xff810e23);
                                }
                            });

                        }

                    }


                    return null;
                }
            });

        }

    }

    //připraví data pro vykreslení menu

    public void getReadyForRender(final ArrayList<ActivityMenuChoice> activityMenuChoices) {

        // Reads the order list and works out whether every order of the active transport is
        // finished or cancelled. It then reads the active order and passes both, with the menu
        // definition, to renderMenu on the UI thread.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                List<Order> orders = proConnectSdk.getOrderClient().getOrderList();

                boolean cache = true;

                String actualOrder = preferencesAsistent.getActiveTransportation();

                for (Order order : orders) {

                    // Here the base of each order number is compared with the stored active
                    // transport value as it stands, not with its base. An empty list, or no
                    // matching open order, leaves cache true.
                    if (AuxiliaryClass.getOrderBase(order.number).equalsIgnoreCase(actualOrder) && order.orderState.technicalOrderState != TechnicalOrderState.FINISHED && order.orderState.technicalOrderState != TechnicalOrderState.CANCELLED) {

                        cache = false;
                        break;

                    }

                }

                // The result and the active order are copied into final locals so the runnable can
                // capture them.
                final boolean result = cache;

                final Order rec = proConnectSdk.getOrderClient().getActiveOrder();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        renderMenu(activityMenuChoices, result, rec);

                    }
                });

                return null;
            }
        });

    }

    /**
     * Metoda vypočítá možnost aktivace aktivit a přiřadí ji správně, aby se na ně s ostatními bylo možné podívat
     * @param activityMenuChoices seznam aktivit z definice
     */
    public void renderMenu(ArrayList<ActivityMenuChoice> activityMenuChoices, boolean allFinished, Order actualOrder) {

        // Every choice is first disabled and then enabled only by the rule for its designation, so
        // a choice with no rule stays disabled. The flags read here are taken once for the whole
        // loop.
        ArrayList<ActivityMenuChoice> output = new ArrayList<>();

        boolean isActiveTransportation = preferencesAsistent.isActiveTransportation();
        boolean suspended = preferencesAsistent.isAnyTransportPaused();
        boolean isActiveOtherTransportation = preferencesAsistent.isActiveOtherTransportation();
        boolean isServiceDrive = preferencesAsistent.isActiveServisDrive();
        String tachoType = PreferenceManager.getDefaultSharedPreferences(this).getString("TACHO", "X");

        if (tachoType.equals("STR") || tachoType.equals("VDO")) { // tachograf disponibilní

            if (APIService.temporalyBlockedTACHO == true) {
            }

        }

        for (ActivityMenuChoice e : activityMenuChoices) {

            e.setEnabled(false);

            if (e.getDesignation().equals("ZACATEK_PREPRAVY_PRIKAZU")) {

                // Start is possible only when the SDK has no active order, and then in three
                // cases: no transport and no other drive; an active transport that still has open
                // orders; or no active transport, a paused one, and no other drive. For example,
                // an active transport whose orders are all finished leaves start disabled.
                if (actualOrder == null) {

                    if (!isActiveTransportation && !preferencesAsistent.isOtherOrder()) {

                        e.setEnabled(true);

                    }

                    if (isActiveTransportation) { //aktivní přeprava

                        if (!allFinished) {

                            e.setEnabled(true);

                        }

                    } else { //neaktivní přeprava

                        if (suspended && !preferencesAsistent.isOtherOrder()) {

                            e.setEnabled(true);

                        }

                    }

                }

            } else if (e.getDesignation().equals("KONEC_PREPRAVY")) {

                // End is enabled for an unplanned or service drive, or for an active transport
                // whose orders are all finished or cancelled. This matches the check
                // commandsGetted makes before it offers the end dialog.
                if (isActiveOtherTransportation || isServiceDrive) { //aktivní neplán. přeprava

                    e.setEnabled(true);

                } else { //neaktivní

                    if (isActiveTransportation) { //aktivní přeprava

                        if (allFinished) { //je dokončen veškerý náklad

                            e.setEnabled(true);

                        }

                    }

                }

            } else if (e.getDesignation().equals("PRERUSENI_PREPRAVY")) {

                // Pause needs only an active transport in preferences, whatever the SDK order
                // state is.
                if (isActiveTransportation) { //je aktivní přeprava

                    e.setEnabled(true);

                }

            } else if (e.getDesignation().equals("POZADAVEK_NA_OPRAVU")) {

                // Any use case other than E enables the repair request, and the fee choice below
                // follows the same rule.
                if (!preferencesAsistent.getUsecase().equals("E")) {

                        e.setEnabled(true);

                }

            } else if (e.getDesignation().equals("POPLATKY")) {

                if (!preferencesAsistent.getUsecase().equals("E")) {

                        e.setEnabled(true);

                }

            }

            // The handover choice is enabled and added only for use case M or C, read directly
            // from USECASE with default D; otherwise it is left out of the grid. Every other
            // choice is added whether enabled or not.
            if (e.getDesignation().equalsIgnoreCase("PREDANI_SOUPRAVY")) {

                if (PreferenceManager.getDefaultSharedPreferences(this).getString("USECASE", "D").equalsIgnoreCase("M") || PreferenceManager.getDefaultSharedPreferences(this).getString("USECASE", "D").equalsIgnoreCase("C")) {

                    e.setEnabled(true);

                    output.add(e);

                }

            } else {

                output.add(e);

            }

        }

        // rendered and the adapter receive the same list, which keeps click positions aligned with
        // what is drawn.
        rendered = output;

        MenuHlaseniAdapter menuHlaseniAdapter = new MenuHlaseniAdapter(this, output);

        gridView.setAdapter(menuHlaseniAdapter);
    }

    /**
     * Metody vázané k tlačítkům v levém menu elementu
     */

    public void hlaseniMenuZpravy(View v) { //zobrazuje zprávy

        // Each side-menu entry starts its target screen and then finishes this activity; the back
        // key cannot return here, because onBackPressed ignores it.
        Intent i = new Intent(this, MessageClient.class);
        startActivity(i);

        finish();
    }

    public void hlaseniMenuAktivity(View v) { //zobrazuje výběr aktivit

        Intent i = new Intent(this, Activities.class);
        startActivity(i);

        finish();
    }

    public void hlaseniMenuPrepravy(View v) { //zobrazuje přepravy

        Intent i = new Intent(this, ZacatekPrepravy.class);
        // This entry opens the same screen as actionZacatekPrepravy, but adds the viewOnly extra
        // set to true.
        i.putExtra("viewOnly", true);
        startActivity(i);

        finish();
    }

    public void hlaseniMenuPlan(View v) { //zobrazuje plán přepravy

        // The plan is opened with the full active transport number as transport_mask and with mode
        // 2. Without an active transport, only a toast is shown and this activity stays open.
        if (preferencesAsistent.isActiveTransportation()) { //načte informace pouze v případě, že je aktivní nějáká přeprava

            Intent i = new Intent(this, PlanPrepravy.class);
            i.putExtra("transport_mask", preferencesAsistent.getActiveTransportation());
            i.putExtra("mode", 2);
            startActivity(i);

            finish();
        } else {

            Toast.makeText(this, getResources().getString(R.string.NENI_AKTIVNI_PREPRAVA), Toast.LENGTH_SHORT).show();

        }

    }

    /**
     * Metoda volaná z tlačítka od oznamení z aktuálního přepravy
     */
    public void menuHlaseniCLine(View v) { // metoda zobrazuje detaily o nákladu

        // Shows the detail of the SDK's active order on the UI thread; when there is no active
        // order the tap does nothing.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                final Order activeOrder = proConnectSdk.getOrderClient().getActiveOrder();

                if (activeOrder != null) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AuxiliaryClass.showCommandDetail(MenuHlaseni.this, activeOrder);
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

    /**
     * Indikuje, zda je aktivita právě zobrazena
     */
    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    /**
     * Resume
     */
    @Override
    protected void onResume() {

        // The screen is rebuilt from current state on every resume: the service is started, the
        // activity and order texts are written, and a menu render is requested for the current use
        // case. The APIService listeners are registered afterwards, again on each resume.
        super.onResume();

        isShowing = true;

        BridgeConn.runService(this, APIService.class);

        writeActivity();
        writeOrderStatus();

        getReadyForRender(AuxiliaryClass.getMainMenu(this, preferencesAsistent.getUsecase()));

        // The tachograph panel and the API driver panel are toggled by the driver callbacks, and
        // each callback leaves at most one of them visible.
        final LinearLayout tacho = (LinearLayout)findViewById(R.id.driver_info_tacho);
        final LinearLayout api = (LinearLayout)findViewById(R.id.driver_info_api);
        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {
            @Override
            public void onAPIDriverChanged(final String name) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tacho.setVisibility(View.INVISIBLE);
                        api.setVisibility(View.VISIBLE);

                        TextView driverName = (TextView)findViewById(R.id.driver_info_api_content);

                        // A null name means no driver is logged in through the API, and the
                        // not-logged-in text is shown instead.
                        if (name != null) {

                            driverName.setText(name);

                        } else {

                            driverName.setText(getResources().getString(R.string.NEPRIHLASEN));

                        }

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

                        final ImageView icon1 = (ImageView)findViewById(R.id.driver_info_tacho_icon1);
                        final ImageView icon2 = (ImageView)findViewById(R.id.driver_info_tacho_icon2);

                        final TextView card1 = (TextView)findViewById(R.id.driver_info_tacho_card1);
                        final TextView card2 = (TextView)findViewById(R.id.driver_info_tacho_card2);

                        final TextView duration1 = (TextView)findViewById(R.id.driver_info_tacho_duration1);
                        final TextView duration2 = (TextView)findViewById(R.id.driver_info_tacho_duration2);

                        // A null EDC payload only switches the panels and leaves the card, icon
                        // and duration views as they were.
                        if (edcData != null) {

                            // For driver 1, Unlogged shows the not-inserted icon and the
                            // not-logged-in text and clears the duration. Any other state shows
                            // the card text and the matching icon, and a value outside the four
                            // listed leaves the icon unchanged.
                            if (edcData.getDriver1() == EDCData.Activity.Unlogged) {

                                icon1.setImageResource(R.drawable.icb_tacho_not_inserted);
                                card1.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration1.setText("");
                                duration1.setBackgroundColor(Color.TRANSPARENT);

                            } else {

                                card1.setText(edcData.getCard1());

                                switch (edcData.getDriver1()) {

                                    case Rest: {

                                        icon1.setImageResource(R.drawable.icb_tacho_rest);

                                        break;
                                    }

                                    case Available: {

                                        icon1.setImageResource(R.drawable.icb_tacho_available);

                                        break;
                                    }

                                    case Work: {

                                        icon1.setImageResource(R.drawable.icb_tacho_work);

                                        break;
                                    }

                                    case Drive: {

                                        icon1.setImageResource(R.drawable.icb_tacho_drive);

                                        break;
                                    }


                                }

                                // The duration code selects the warning look. 00 and any unlisted
                                // code clear the field; 01 shows the first warning text in bold
                                // black on yellow; 02 shows the second in bold white on red.
                                switch (edcData.getDurationDriver1()) {

                                    case "00": {

                                        duration1.setText("");
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.TRANSPARENT);
                                        duration1.setTypeface(null, Typeface.NORMAL);

                                        break;
                                    }

                                    case "01": {

                                        duration1.setText(getResources().getString(R.string.TACHOSTAV1));
                                        duration1.setTextColor(Color.BLACK);
                                        duration1.setBackgroundColor(Color.YELLOW);
                                        duration1.setTypeface(null, Typeface.BOLD);

                                        break;
                                    }

                                    case "02": {

                                        duration1.setText(getResources().getString(R.string.TACHOSTAV2));
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.RED);
                                        duration1.setTypeface(null, Typeface.BOLD);

                                        break;
                                    }

                                    default:

                                        duration1.setText("");
                                        duration1.setTextColor(Color.WHITE);
                                        duration1.setBackgroundColor(Color.TRANSPARENT);
                                        duration1.setTypeface(null, Typeface.NORMAL);

                                        break;

                                }

                            }

                            // The driver 2 slot follows the driver 1 rules, using card 2, icon 2
                            // and the second duration code.
                            if (edcData.getDriver2() == EDCData.Activity.Unlogged) {

                                icon2.setImageResource(R.drawable.icb_tacho_not_inserted);
                                card2.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration2.setText("");
                                duration2.setTypeface(null, Typeface.NORMAL);
                                duration2.setBackgroundColor(Color.TRANSPARENT);

                            } else {

                                card2.setText(edcData.getCard2());

                                switch (edcData.getDriver2()) {

                                    case Rest: {

                                        icon2.setImageResource(R.drawable.icb_tacho_rest);

                                        break;
                                    }

                                    case Available: {

                                        icon2.setImageResource(R.drawable.icb_tacho_available);

                                        break;
                                    }

                                    case Work: {

                                        icon2.setImageResource(R.drawable.icb_tacho_work);

                                        break;
                                    }

                                    case Drive: {

                                        icon2.setImageResource(R.drawable.icb_tacho_drive);

                                        break;
                                    }

                                }

                                switch (edcData.getDurationDriver2()) {

                                    case "00": {

                                        duration2.setText("");
                                        duration2.setTextColor(Color.WHITE);
                                        duration2.setBackgroundColor(Color.TRANSPARENT);
                                        duration2.setTypeface(null, Typeface.NORMAL);

                                        break;
                                    }

                                    case "01": {

                                        duration2.setText(getResources().getString(R.string.TACHOSTAV1));
                                        duration2.setTextColor(Color.BLACK);
                                        duration2.setBackgroundColor(Color.YELLOW);
                                        duration2.setTypeface(null, Typeface.BOLD);

                                        break;
                                    }

                                    case "02": {

                                        duration2.setText(getResources().getString(R.string.TACHOSTAV2));
                                        duration2.setTextColor(Color.WHITE);
                                        duration2.setBackgroundColor(Color.RED);
                                        duration2.setTypeface(null, Typeface.BOLD);

                                        break;
                                    }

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
            public void onTachoChangedToX() {

                // When the tachograph type changes to X, both driver panels are hidden.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        tacho.setVisibility(View.INVISIBLE);
                        api.setVisibility(View.INVISIBLE);

                    }
                });

            }

            @Override
            public void onDriver1ChangedActivity() {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A change in driver 1 activity triggers a new menu render, which reads
                        // the orders from the SDK again.
                        getReadyForRender(AuxiliaryClass.getMainMenu(MenuHlaseni.this, preferencesAsistent.getUsecase()));

                    }
                });

            }
        });

        APIService.setOnVehicleSpeedChangeListener(new APIService.onSpeedChanged() {
            @Override
            public void onSpeedChanged(final double vehicleSpeed, final BigInteger distance) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // A speed of -1.0 is treated as unavailable. Otherwise distance in metres
                        // and speed are shown, for example 1200 and 54.0 give 1200 m | 54.0 km/h.
                        if (vehicleSpeed != -1.0) {

                            speed.setText(String.valueOf(distance) + " m | " + String.valueOf(vehicleSpeed) + " km/h");

                        } else {

                            speed.setText("-- km/h");

                        }

                    }
                });

            }
        });

        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {
            @Override
            public void onOrderHasBeenUpdated() {

                // An order update refreshes the order panel and the menu as two separate posts, in
                // that order.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        writeOrderStatus();

                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        getReadyForRender(AuxiliaryClass.getMainMenu(MenuHlaseni.this, preferencesAsistent.getUsecase()));

                    }
                });

            }

            // Order list changes are not handled by this screen.
            @Override
            public void onOrderListHasBeenChanged() {

            }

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
            public void onUnreadedMessageChanged(final long unreadedMessages) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Zero unread messages shows the black envelope, and any other count shows
                        // the red one.
                        if (unreadedMessages == 0) {

                            messageButton.setImageResource(R.drawable.ic_envelop_black);

                        } else {

                            messageButton.setImageResource(R.drawable.ic_envelope_red);

                        }

                    }
                });

            }
        });

    }

    // tlačítko zpět je zablokováno

    @Override
    public void onBackPressed() {

        //nereaguje

    }

    /**
     * Opens the photo dialog for a result with request code 6. It passes the photo title and a
     * cancel confirmation built from the confirmation text, the load word and a question mark.
     */
    public void vyfotit(View v) {

        Intent i = new Intent(this, DialogFoto2.class);
        i.putExtra("TITLE_NAME", getString(R.string.VYFOTIT_DOKUMENT_FOTOGRAFII));
        i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
        startActivityForResult(i, 6);
    }

}
