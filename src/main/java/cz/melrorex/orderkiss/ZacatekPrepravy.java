/*
 * Shows the driver's transports as a list. It fetches orders from the ProConnect SDK on a
 * background task, groups them by order base into TransportFolder objects, sorts them by earliest
 * pending planned arrival, gives each folder a status text and binds them to StartPrepravyAdapter.
 * On every resume it refetches the list and registers APIService listeners. Those listeners
 * refetch when orders change, switch between the tachograph and API driver panels, and recolour
 * the message button. Tapping a row opens PlanPrepravy with the folder's mask, a mode and a
 * canStart flag. The static isShowing flag is true only between onResume and onPause.
 */
package cz.melrorex.orderkiss;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;

import cz.melrorex.orderkiss.adapters.StartPrepravyAdapter;
import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.dialogs.DialogFoto2;
import cz.melrorex.orderkiss.dialogs.DialogJinaJizda;
import cz.melrorex.orderkiss.objects.EDCData;
import cz.melrorex.orderkiss.objects.TransportFolder;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The side-menu buttons reach the handler methods below by name, since those methods take a View
 * and have no listener set in this class.
 */
public class ZacatekPrepravy extends Activity {
    ImageButton messageButton;
    Button otherDrive;
    /**
     * The list is replaced as a whole by each commandsGetted call. The click listener indexes it
     * by row position, so it must be the same list the current adapter was built from.
     */
    ArrayList<TransportFolder> transports = new ArrayList<>();
    ListView listView;
    ProConnectSdk proConnectSdk;
    /**
     * Static, so other classes can check whether this screen is in the foreground; onResume sets
     * it to true and onPause clears it.
     */
    public static boolean isShowing = false;
    PreferencesAsistent preferencesAsistent;
    /**
     * Taken from the "viewOnly" intent extra and false when absent. It changes the title, sends
     * mode 2 instead of 1 to PlanPrepravy and keeps onResume from enabling the other-drive button.
     */
    boolean viewOnly;


    @SuppressLint("StaticFieldLeak")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zacatek_prepravy);
        this.preferencesAsistent = new PreferencesAsistent(this);
        this.viewOnly = getIntent().getBooleanExtra("viewOnly", false);
        this.proConnectSdk = new ProConnectSdk(this);
        this.preferencesAsistent = new PreferencesAsistent(this);
        this.listView = findViewById(R.id.zacatek_prepravy_list);
        this.messageButton = findViewById(R.id.side_menu_zpravy);
        this.otherDrive = findViewById(R.id.zacatek_prepravy_jina_jizda);
        // In usecase "E" the other-drive button is removed from the layout entirely, not just
        // disabled.
        if(preferencesAsistent.getUsecase().equals("E")) {
            otherDrive.setVisibility(View.GONE);
        }

        // In view-only mode only the first title line changes; the list and its data are the same.
        if(viewOnly) {
            TextView tv = findViewById(R.id.zacatek_prepravy_title1);
            tv.setText(getResources().getString(R.string.PROHLIZENI_PREPRAV));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position maps straight to the folder index, because the adapter is built
                // over this same transports list.
                TransportFolder transportFolder = transports.get(position);
                Intent i = new Intent(ZacatekPrepravy.this, PlanPrepravy.class);
                // Every folder is created from a base found among real orders, so it holds at
                // least one order and get(0) is always present. The mask is rebuilt from that
                // order's number with the same getOrderBase used for grouping.
                i.putExtra("transport_mask", AuxiliaryClass.getOrderBase(transportFolder.getOrders().get(0).number));
                // Mode 2 is view-only, the same value zacatekPrepravyPlan sends for the active
                // transport; mode 1 is the normal mode.
                i.putExtra("mode", viewOnly ? 2 : 1);
                boolean exit = false;
                // While a transport is active, only the folder whose base matches it, ignoring
                // case, may be started. Every other row opens with canStart false.
                if (preferencesAsistent.isActiveTransportation()) {
                    if (preferencesAsistent.getActiveTransportation().equalsIgnoreCase(transportFolder.getBase())) {
                        exit = true;
                    } else {
                        exit = false;
                    }
                } else {
                    // With no active transport, a paused folder can be started, and so can the
                    // folder at position 0. Because of the sort in commandsGetted, position 0 is
                    // the folder with the earliest planned arrival still to be done.
                    if (transportFolder.getStav().equalsIgnoreCase(getResources().getString(R.string.PRERUSENO)) || position == 0) {
                        exit = true;
                    }

                }
                // The flag only tells PlanPrepravy whether starting is allowed; this screen starts
                // nothing itself.
                i.putExtra("canStart", exit);
                startActivity(i);
            }
        });

        // When the FOTO preference is false or missing, the photo side-menu entry is disabled,
        // made unclickable and removed from the layout.
        if (!preferencesAsistent.getSharedPreferences().getBoolean("FOTO", false)) {
            findViewById(R.id.side_menu_prikazy2).setEnabled(false);
            findViewById(R.id.side_menu_prikazy2).setClickable(false);
            findViewById(R.id.side_menu_prikazy2).setVisibility(View.GONE);
        } else {
            if (!preferencesAsistent.getSharedPreferences().getBoolean("FOTO", true)) {
                findViewById(R.id.side_menu_prikazy2).setEnabled(true);
                findViewById(R.id.side_menu_prikazy2).setClickable(true);
            }
        }
    }

    /**
     * Runs the order fetch inside an SDK task and posts the result back to the UI thread. The list
     * shown is therefore refreshed asynchronously, some time after this call returns.
     */
    public void getCommands() {
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                // The SDK's list is copied into a new ArrayList, the type commandsGetted takes,
                // before it is handed to the UI thread.
                final ArrayList<Order> orders = new ArrayList<>();
                final List<Order> all = proConnectSdk.getOrderClient().getOrderList();
                orders.addAll(all);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        commandsGetted(orders);
                    }
                });

                // The task's own result is unused; the data leaves only through the posted
                // runnable.
                return null;
            }
        });
    }


    /**
     * Rebuilds the folder list in four passes: collect the distinct order bases, fill one folder
     * per base, compute each folder's sort key and sort, then give each folder a status. Finally
     * it swaps in a new adapter.
     */
    public void commandsGetted(ArrayList<Order> orders) {
        this.transports = new ArrayList<>();
        // The distinct bases are collected in first-seen order. For example, three orders whose
        // bases come out as X, X and Y give masks [X, Y]. That produces two folders, holding two
        // orders and one order.
        final ArrayList<String> masks = new ArrayList<>();
        for (Order order : orders) {
            String zaklad = AuxiliaryClass.getOrderBase(order.number);
            boolean exist = false;
            for (String number : masks) {
                if (number.equals(zaklad)) {
                    exist = true;
                }
            }
            if (!exist) {
                masks.add(zaklad);
            }
        }
        // Every order goes into exactly one folder, the one whose mask equals its base. Within a
        // folder, orders keep the order they had in the SDK list.
        for (String mask : masks) {
            TransportFolder transportFolder = new TransportFolder(mask);
            for (Order order : orders) {
                if (AuxiliaryClass.getOrderBase(order.number).equals(mask)) {
                    transportFolder.addOrder(order);
                }
            }
            transports.add(transportFolder);
        }
        for (TransportFolder folder : this.transports) {
            // This sentinel stays in place when every order in the folder is finished, cancelled,
            // rejected or deleted, or has no planned arrival, so such folders sort after all
            // others.
            long minTime = 999999999999999999L;
            for (Order order : folder.getOrders()) {
                // Only orders still to be done with a planned arrival count toward the folder's
                // sort key.
                if (order.orderState.technicalOrderState != TechnicalOrderState.FINISHED
                        && order.orderState.technicalOrderState != TechnicalOrderState.CANCELLED
                        && order.orderState.technicalOrderState != TechnicalOrderState.REJECTED
                        && order.orderState.technicalOrderState != TechnicalOrderState.DELETED) {
                    if (order.plannedArrival != null) {
                        if (order.plannedArrival < minTime) {
                            minTime = order.plannedArrival;
                        }
                    }
                }
            }
            // The stored value is the folder's sort key and is used nowhere else in this class.
            folder.setEarliestArrival(minTime);
        }
        // The comparator puts larger keys first, and the reverse then turns this into ascending
        // order. For keys 300, 100 and the sentinel, the sort gives [sentinel, 300, 100] and the
        // reverse gives [100, 300, sentinel]. The sort is stable, so folders with equal keys end
        // up in the opposite of their mask order after the reverse.
        Collections.sort(transports, new Comparator<TransportFolder>() {
            @Override
            public int compare(TransportFolder o1, TransportFolder o2) {
                return Long.compare(o2.getEarliestArrival(), o1.getEarliestArrival());
            }
        });
        Collections.reverse(transports);
        // The status text for each folder comes from one of three sources: the active transport in
        // preferences, the paused set in preferences, or counts of its orders' technical states.
        for (TransportFolder transportFolder : transports) {
            // Per-folder counters, reset for each folder. They are filled only when the folder is
            // neither the active nor a paused transport.
            int NEZACAL = 0;
            int JEDU = 0;
            int VYRIZENO = 0;
            int PRERUSENO = 0;
            int ZRUSENO = 0;
            int SIZE = transportFolder.getOrders().size();
            // If the folder matches the stored active base but the active flag is off, this branch
            // sets no status and skips the order count as well.
            if (this.preferencesAsistent.getActiveTransportation().equalsIgnoreCase(transportFolder.getBase())) {
                if (this.preferencesAsistent.isActiveTransportation()) {
                    transportFolder.setStav(getResources().getString(R.string.NA_CESTE));
                }
            } else {
                // A transport paused in preferences shows as paused whatever its orders' states
                // are.
                if (this.preferencesAsistent.isPausedTransport(transportFolder.getBase())) {
                    transportFolder.setStav(getResources().getString(R.string.PRERUSENO));
                } else {
                    // The states map to counters as follows: REJECTED, CANCELLED and DELETED count
                    // as cancelled; ACTIVE and RESUMED as driving; FINISHED as done; UNKNOWN,
                    // RECEIVED and ACCEPTED as not started; SUSPENDED as paused.
                    for (Order order : transportFolder.getOrders()) {
                        switch (order.orderState.technicalOrderState) {
                            case REJECTED: {
                                ZRUSENO++;
                                break;
                            }
                            case CANCELLED: {
                                ZRUSENO++;
                                break;
                            }
                            case ACTIVE: {
                                JEDU++;
                                break;
                            }
                            case FINISHED: {
                                VYRIZENO++;
                                break;
                            }
                            case UNKNOWN: {
                                NEZACAL++;
                                break;
                            }
                            case RECEIVED: {
                                NEZACAL++;
                                break;
                            }
                            case ACCEPTED:
                                NEZACAL++;
                                break;
                            case SUSPENDED:
                                PRERUSENO++;
                                break;
                            case RESUMED:
                                JEDU++;
                                break;
                            case DELETED:
                                ZRUSENO++;
                                break;
                        }
                    }
                    // The rules are checked in priority order: any driving order, then all orders
                    // cancelled, then any paused order, then not-started covering every order left
                    // after cancelled ones, then done covering the same. For example, four orders
                    // with one cancelled and three accepted give NEZACAL 3 = 4 - 1, so the status
                    // is not started. Two finished and one accepted match none of the rules, and
                    // no status is set here.
                    if (JEDU >= 1) {
                        transportFolder.setStav(getResources().getString(R.string.NA_CESTE));
                    } else {
                        if (ZRUSENO == SIZE) {
                            transportFolder.setStav(getResources().getString(R.string.ZRUSENO));
                        } else {
                            if (PRERUSENO >= 1) {
                                transportFolder.setStav(getResources().getString(R.string.PRERUSENO));
                            } else {
                                if ((NEZACAL == SIZE) || (NEZACAL == SIZE - ZRUSENO)) {
                                    transportFolder.setStav(getResources().getString(R.string.NEZACAL));
                                } else {
                                    if ((VYRIZENO == SIZE) || (VYRIZENO == SIZE - ZRUSENO)) {
                                        transportFolder.setStav(getResources().getString(R.string.VYRIZENO));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // When commandsGetted runs on the UI thread, as it does from getCommands, runOnUiThread
        // runs this at once. Clearing the adapter first means the list is rebuilt from a new
        // adapter over the new transports list.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listView.setAdapter(null);
                StartPrepravyAdapter startPrepravyAdapter = new StartPrepravyAdapter(ZacatekPrepravy.this, transports);
                listView.setAdapter(startPrepravyAdapter);
            }
        });
    }

    /**
     * Opens the report menu and closes this screen, so it is not left on the back stack.
     */
    public void zacatekPrepravyHome(View v) {
        Intent i = new Intent(this, MenuHlaseni.class);
        startActivity(i);
        finish();
    }

    /**
     * Opens the message screen and closes this one.
     */
    public void zacatekPrepravyMessageClient(View v) {
        Intent i = new Intent(this, MessageClient.class);
        startActivity(i);
        finish();
    }

    /**
     * Opens the activities screen and closes this one.
     */
    public void zacatekPrepravyAktivity(View v) {
        Intent i = new Intent(this, Activities.class);
        startActivity(i);
        finish();
    }

    /**
     * Opens the currently active transport's plan in view-only mode 2, using the base stored in
     * preferences. With no active transport it only shows a toast and this screen stays open.
     */
    public void zacatekPrepravyPlan(View v) {
        if (this.preferencesAsistent.isActiveTransportation()) {
            Intent i = new Intent(this, PlanPrepravy.class);
            i.putExtra("transport_mask", this.preferencesAsistent.getActiveTransportation());
            i.putExtra("mode", 2);
            finish();
            startActivity(i);
        } else {
            Toast.makeText(this, getResources().getString(R.string.NENI_AKTIVNI_PREPRAVA), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The side-menu back button closes the screen; the hardware back key is ignored by
     * onBackPressed below.
     */
    public void zacatekPrepravyBack(View v) {
        finish();
    }


    public void zacatekPrepravyAsk(View v) {
        // The manual is read only from the app's external files directory, where the settings
        // screen downloads it. When it is absent, a toast is shown instead.
        final File manual = new File(this.getExternalFilesDir(null), "manual.pdf");
        if (manual.exists()) {
            final Dialog dialogView = new Dialog(this);
            dialogView.setContentView(R.layout.dialog_napoveda);
            final PDFView pdfView;
            pdfView = dialogView.findViewById(R.id.napovedaPDF);
            ImageView close = dialogView.findViewById(R.id.napovedaClose);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.cancel();
                }
            });

            // The dialog takes 95% of each screen dimension. A 1080 x 1920 display gives 1026 x
            // 1824 pixels.
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.95);

            // The size is set on the dialog's window after the content view, just before it is
            // shown.
            dialogView.getWindow().setLayout(width, height);
            dialogView.setCancelable(true);
            dialogView.show();

            // Loading starts on the first page and swiping is on. Once the first render reports
            // its pages, the view fits the page to the dialog's width.
            pdfView.fromFile(manual).defaultPage(0).onRender(new OnRenderListener() {
                @Override
                public void onInitiallyRendered(int nbPages, float pageWidth, float pageHeight) {
                    pdfView.fitToWidth();
                }
            }).enableSwipe(true).load();

        } else {
            Toast.makeText(this, this.getResources().getString(R.string.NEDOSTUPNY_MANUAL), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Opens the other-drive screen as a separate activity; this screen stays open under it.
     */
    private void actionOtherDrive() {
        Intent i = new Intent(this, DialogJinaJizda.class);
        startActivity(i);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared on every pause, so isShowing is true only while this screen is resumed.
        isShowing = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The API service is started on every resume before the listeners below are registered
        // with it.
        BridgeConn.runService(this, APIService.class);
        // The other-drive button is enabled and wired only here. That happens only outside
        // view-only mode, with no active transport and no other order in progress; otherwise it
        // is disabled again.
        if (!this.viewOnly) {
            if (!this.preferencesAsistent.isActiveTransportation() && !this.preferencesAsistent.isOtherOrder()) {
                this.otherDrive.setEnabled(true);
                this.otherDrive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        actionOtherDrive();
                    }
                });
            } else {
                // Only disabled here, so the listener set on an earlier resume stays attached but
                // the button cannot be pressed.
                this.otherDrive.setEnabled(false);
            }
        }

        isShowing = true;
        // Every resume refetches orders, so returning from PlanPrepravy or another screen shows
        // fresh folders and statuses.
        getCommands();

        // The tachograph and API panels are alternatives. Each driver callback shows one and hides
        // the other, and onTachoChangedToX hides both.
        final LinearLayout tacho = findViewById(R.id.driver_info_tacho);
        final LinearLayout api = findViewById(R.id.driver_info_api);

        // Both listeners are registered again on every resume, each time passing this activity
        // along with them.
        APIService.setOnDriverChangedListener(this, new APIService.onStatusChanged() {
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
                        TextView driverName = findViewById(R.id.driver_info_api_content);
                        // A null name means no driver is logged in through the API, so the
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

                        ImageView icon1 = findViewById(R.id.driver_info_tacho_icon1);
                        ImageView icon2 = findViewById(R.id.driver_info_tacho_icon2);
                        TextView card1 = findViewById(R.id.driver_info_tacho_card1);
                        TextView card2 = findViewById(R.id.driver_info_tacho_card2);
                        TextView duration1 = findViewById(R.id.driver_info_tacho_duration1);
                        TextView duration2 = findViewById(R.id.driver_info_tacho_duration2);
                        // A null payload still switches which panel is visible but leaves its
                        // icons and texts unchanged.
                        if (edcData != null) {
                            // An unlogged driver 1 gets the card-not-inserted icon, the
                            // not-logged-in text and an empty, transparent duration field.
                            if (edcData.getDriver1() == EDCData.Activity.Unlogged) {
                                icon1.setImageResource(R.drawable.icb_tacho_not_inserted);
                                card1.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration1.setText("");
                                duration1.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                card1.setText(edcData.getCard1());
                                // Only Rest, Available, Work and Drive change the icon; any other
                                // activity leaves the previous icon in place.
                                switch (edcData.getDriver1()) {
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
                                }
                                // The duration code picks the warning style. "01" shows TACHOSTAV1
                                // in bold black on yellow, "02" shows TACHOSTAV2 in bold white on
                                // red, and "00" or any other value clears the field to plain white
                                // text on a transparent background.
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

                            // Driver 2 follows the same rules as driver 1, using its own card,
                            // activity and duration code.
                            if (edcData.getDriver2() == EDCData.Activity.Unlogged) {
                                icon2.setImageResource(R.drawable.icb_tacho_not_inserted);
                                card2.setText(getResources().getString(R.string.NEPRIHLASEN));
                                duration2.setText("");
                                duration2.setTypeface(null, Typeface.NORMAL);
                                duration2.setBackgroundColor(Color.TRANSPARENT);
                            } else {
                                card2.setText(edcData.getCard2());
                                switch (edcData.getDriver2()) {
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
                                }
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

        APIService.setOnGUIDataChagedListener(this, new APIService.onGUIDataChaged() {
            @Override
            public void onActivityHasBeenChanged() {

            }

            @Override
            public void onUnreadedMessageChanged(final long unreadedMessages) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The envelope is black only when the unread count is exactly zero; any
                        // other count shows it red.
                        if (unreadedMessages == 0) {
                            messageButton.setImageResource(R.drawable.ic_envelop_black);
                        } else {
                            messageButton.setImageResource(R.drawable.ic_envelope_red);

                        }

                    }
                });
            }

            @Override
            public void onOrderListHasBeenChanged() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getCommands();
                    }
                });
            }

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
     * The empty override turns the hardware back key into a no-op. The screen is left only through
     * its own buttons.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Opens the photo dialog with a title and a cancel-confirmation text built from two string
     * resources, under request code 6.
     */
    public void vyfotit(View v) {
        Intent i = new Intent(this, DialogFoto2.class);
        i.putExtra("TITLE_NAME", getString(R.string.VYFOTIT_DOKUMENT_FOTOGRAFII));
        i.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.NAKLADKA) + "?");
        startActivityForResult(i, 6);
    }

}
