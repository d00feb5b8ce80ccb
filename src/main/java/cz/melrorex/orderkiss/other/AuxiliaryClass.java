/*
 * Static helpers for the order screens. They build menu, payment and fee lists from string
 * resources and preferences, parse incoming item and dispatch commands into per-order JSON entries
 * in shared preferences, and show dialogs for an order's detail and its commodities. processItems
 * writes a commodity list under a key built from the order number, and showCommandCommodity later
 * reads that key name back, sorts the list and filters it through searchCommodity as the user
 * types. getMenuList pages the list built by getMenuItems, and sortCommands ranks orders by the
 * numeric suffix from getOrderSuffix. restoreConfig reads a Base64 file through
 * convertStreamToString and decrypt into preferences, and the rest are small encoding, network,
 * string, file and locale utilities.
 */
package cz.melrorex.orderkiss.other;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navapp.Routeable;
import com.obsatro.navapp.Trip;
import com.obsatro.navapp.TripManager;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.adapters.CommodityListAdapter;
import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.objects.ActivityMenuChoice;
import cz.melrorex.orderkiss.objects.Commodities;
import cz.melrorex.orderkiss.objects.Commodity;
import cz.melrorex.orderkiss.objects.DispoE;
import cz.melrorex.orderkiss.objects.PaymentMethod;
import cz.melrorex.orderkiss.objects.Tax;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Holds no state: every member is static and takes the Context it needs, so the methods can be
 * called from any component and in any order.
 */
public class AuxiliaryClass {
    /**
     * Builds the activity menu in display order. It has ten entries normally, or four when usecase
     * equals "E" exactly (the check is case-sensitive), because the conditional blocks drop
     * DOPRAVNI_ZACPA, ODPOCINEK, PORUCHA/NEHODA, CEKANI and the two NAVESU entries. Position
     * matters because getMenuList slices this list by index into pages of seven. A null usecase
     * throws NullPointerException.
     */
    private static ArrayList<ActivityMenuChoice> getMenuItems(Context context, String usecase) {
        ArrayList<ActivityMenuChoice> stopMenuElements = new ArrayList<ActivityMenuChoice>();

        stopMenuElements.add(new ActivityMenuChoice(context.getResources().getString(R.string.NAKLADKA), "NAKLADKA"));
        if(!usecase.equals("E")) {
            stopMenuElements.add(new ActivityMenuChoice(context.getResources().getString(R.string.DOPRAVNI_ZACPA), "DOPRAVNI_ZACPA"));
        }
        stopMenuElements.add(new ActivityMenuChoice(context.getResources().getString(R.string.VYKLADKA), "VYKLADKA"));
        // Unlike its neighbours, this label is a literal rather than a string resource, so it
        // stays the same whatever locale setNewLocale applies.
        stopMenuElements.add(new ActivityMenuChoice("Jiná jízda", "SERVIS"));
        stopMenuElements.add(new ActivityMenuChoice(context.getResources().getString(R.string.TANKOVANI), "TANKOVANI"));
        if(!usecase.equals("E")) {
            stopMenuElements.add(new ActivityMenuChoice(context.getResources().getString(R.string.ODPOCINEK), "ODPOCINEK"));
            stopMenuElements.add(new ActivityMenuChoice(context.getResources().getString(R.string.PORUCHA_NEHODA), "PORUCHA/NEHODA"));
            stopMenuElements.add(new ActivityMenuChoice(context.getResources().getString(R.string.CEKANI), "CEKANI"));
            stopMenuElements.add(new ActivityMenuChoice(context.getResources().getString(R.string.PRIPOJENI_NAVESU), "PRIPOJENI_NAVESU"));
            stopMenuElements.add(new ActivityMenuChoice(context.getResources().getString(R.string.ODPOJENI_NAVESU), "ODPOJENI_NAVESU"));
        }

        return stopMenuElements;
    }

    /**
     * Always returns three entries, plus three more unless usecase equals "E". The second string
     * of each choice is its code, which can differ from the resource name: KONEC_PREPRAVY_JIZDY
     * yields the code KONEC_PREPRAVY.
     */
    public static ArrayList<ActivityMenuChoice> getMainMenu(Context context, String usecase) {
        ArrayList<ActivityMenuChoice> mainMenuList = new ArrayList<ActivityMenuChoice>();

        mainMenuList.add(new ActivityMenuChoice(context.getResources().getString(R.string.ZACATEK_PREPRAVY_PRIKAZU),"ZACATEK_PREPRAVY_PRIKAZU"));
        mainMenuList.add(new ActivityMenuChoice(context.getResources().getString(R.string.KONEC_PREPRAVY_JIZDY),"KONEC_PREPRAVY"));
        mainMenuList.add(new ActivityMenuChoice(context.getResources().getString(R.string.PRERUSENI_PREPRAVY),"PRERUSENI_PREPRAVY"));
        if(!usecase.equals("E")) {
            mainMenuList.add(new ActivityMenuChoice(context.getResources().getString(R.string.POZADAVEK_NA_OPRAVU),"POZADAVEK_NA_OPRAVU"));
            mainMenuList.add(new ActivityMenuChoice(context.getResources().getString(R.string.POPLATKY),"POPLATKY"));
            mainMenuList.add(new ActivityMenuChoice(context.getResources().getString(R.string.PREDANI_SOUPRAVY),"PREDANI_SOUPRAVY"));
        }
        return mainMenuList;
    }

    public static ArrayList<PaymentMethod> getPaymentMethods(Context context) {
        ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();

        PreferencesAsistent preferencesAsistent = new PreferencesAsistent(context);
        SharedPreferences sp = preferencesAsistent.getSharedPreferences();
        // The allowed methods come from preference key TN as a comma-separated list of tokens,
        // with a six-token default when the key is absent. Tokens are matched exactly, so case and
        // spaces count: a list written as "A, B" gives a second token " B" that matches no case.
        // Unknown tokens are skipped, the output follows the list's order, and a repeated token
        // adds a repeated entry.
        String options = sp.getString("TN", "OMV,SHELL,DFC,EW,VISA,Hotově");

        String[] splited = options.split(",");
        for(String option : splited) {
            Log.v("Payment option", "option " + option);
            // Each case builds PaymentMethod(icon, label, code, flag), with -1 where no drawable
            // is passed. Label and code don't always equal the token: EW yields a different label
            // and code. The two tokens whose flag is true share the code HOKA, so anything keyed
            // on the code can't tell them apart.
            switch (option) {
                case "OMV":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_omv, "OMV", "OMV", false));
                    break;
                case "SHELL":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_shell, "SHELL", "SHELL", false));
                    break;
                case "DFC":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_dfc, "DFC", "DFC", false));
                    break;
                case "EW":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_ew, "WAG", "WAG", false));
                    break;
                case "CSADUH":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_csaduh, "ČSAD UH", "ČSADUH", false));
                    break;
                case "CSADUB":
                    paymentMethods.add(new PaymentMethod(-1, "ČSAD UB", "ČSADUB", false));
                    break;
                case "VISA":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_visa, "VISA", "HOKA", true));
                    break;
                case "Hotově":
                    // The cash entry's label comes from resources, so it follows the current
                    // locale, while its token in TN stays the literal Hotově.
                    paymentMethods.add(new PaymentMethod(-1, context.getResources().getString(R.string.HOTOVE), "HOKA", true));
                    break;
                case "CCS":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_ccs, "CCS", "CCS", false));
                    break;
                case "DKV":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_dkv, "DKV", "DKV", false));
                    break;
                case "UTA":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_uta, "UTA", "UTA", false));
                    break;
                case "AS24":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_as24, "AS24", "AS24", false));
                    break;
                case "Q8":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_q8, "Q8", "Q8", false));
                    break;
                case "OWN":
                    paymentMethods.add(new PaymentMethod(-1, context.getString(R.string.VLASTNI_STANICE), "OWN", false));
                    break;
                case "MOL":
                    paymentMethods.add(new PaymentMethod(R.drawable.img_pump_mol, "MOL", "MOL", false));
                    break;

            }
        }
        return paymentMethods;
    }

    /**
     * Returns seven fee types in a fixed order, each pairing a localized label with a code. The
     * code for DALN_SILN contains a slash: DALN/SILN.
     */
    public static ArrayList<Tax> getTaxes(Context context) {
        ArrayList<Tax> taxes = new ArrayList<Tax>();

        taxes.add(new Tax(context.getResources().getString(R.string.PARK), "PARK"));
        taxes.add(new Tax(context.getResources().getString(R.string.OPRA), "OPRA"));
        taxes.add(new Tax(context.getResources().getString(R.string.MYTO), "MYTO"));
        taxes.add(new Tax(context.getResources().getString(R.string.DALN_SILN), "DALN/SILN"));
        taxes.add(new Tax(context.getResources().getString(R.string.POKU), "POKU"));
        taxes.add(new Tax(context.getResources().getString(R.string.VAHA), "VAHA"));
        taxes.add(new Tax(context.getResources().getString(R.string.JINY_POPLATEK), "JINY_POPLATEK"));

        return taxes;
    }

    /**
     * Returns one page of the activity menu, where page starts at 1. Any page up to the last one
     * that holds items comes out as eight cells: seven slots, padded with GRID_SPACE placeholders
     * on the last page, followed by the ZRUSIT_AKTIVITU entry.
     */
    public static ArrayList<ActivityMenuChoice> getMenuList(Context context, int page, String usecase) {
        ArrayList<ActivityMenuChoice> stopMenuElements = getMenuItems(context, usecase);

        ActivityMenuChoice storno_aktivity = new ActivityMenuChoice(context.getResources().getString(R.string.UKONCIT_AKTIVITU),"ZRUSIT_AKTIVITU");
        // Only this cancel entry is marked force-enabled; the menu entries keep their default.
        storno_aktivity.setForceEnabled(true);

        // A full page copies indices (page-1)*7 to page*7-1. Otherwise the loop keeps entries from
        // (page-1)*7 onward and pads with page*7-size placeholders. With ten items, page 1 takes
        // indices 0–6 and page 2 takes 7–9 plus four GRID_SPACE cells. With usecase E's four
        // items, page 1 takes 0–3 plus three placeholders. The cancel entry is appended last in
        // both branches.
        ArrayList<ActivityMenuChoice> menuRender = new ArrayList<ActivityMenuChoice>();

        //přednastavení stopMenuElements
        if(stopMenuElements.size() >= page*7) {
            for (int i = (page - 1) * 7; i < page * 7; i++) {
                menuRender.add(stopMenuElements.get(i));
            }
            menuRender.add(storno_aktivity);
        } else {
            // indexOf returns the first position of an equal entry, so the range test relies on
            // each menu choice appearing once in the list.
            for(ActivityMenuChoice activityMenuChoice : stopMenuElements) {
                if(stopMenuElements.indexOf(activityMenuChoice) >= (page-1)*7 && stopMenuElements.indexOf(activityMenuChoice) <= page*7) {
                    menuRender.add(activityMenuChoice);
                }
            }
            for(int i=0; i < page*7-stopMenuElements.size(); i++) {
                menuRender.add(new ActivityMenuChoice("GRID_SPACE", "GRID_SPACE"));
            }
            menuRender.add(storno_aktivity);
        }
        return menuRender;
    }

    /**
     * Orders the list by the numeric suffix of each order number, highest first. The suffixes are
     * collected and sorted in descending order. Then, for each value, the first input order with
     * that suffix that isn't yet in the output is appended, so orders sharing a suffix keep their
     * input order. Example: suffixes 5, 12 and 9 give 12, 9, 5. A number without the delimiter is
     * parsed whole.
     */
    public static ArrayList<Order> sortCommands(ArrayList<Order> input) {
        ArrayList<Order> output = new ArrayList<Order>();
        ArrayList<Integer> timeStamps = new ArrayList<Integer>();

        // A suffix that isn't an int (letters, empty, or beyond int range) throws
        // NumberFormatException, and the catch then returns the input list itself, unsorted.
        try {
            for(Order in : input) {
                timeStamps.add(Integer.valueOf(getOrderSuffix(in.number)));
            }

            Collections.sort(timeStamps);
            Collections.reverse(timeStamps);

            for(int timeStamp : timeStamps) {
                for(Order order : input) {
                    String orid = getOrderSuffix(order.number);
                    // The contains check, which uses Order's equals, stops one order from being
                    // picked twice when several share a suffix. The break moves on to the next
                    // timestamp after one match.
                    if(Integer.parseInt(orid) == timeStamp && !output.contains(order)) {
                        output.add(order);
                        break;
                    }
                }
            }
            return output;
        } catch (Exception e) {}
        return input;
    }

    /**
     * Parses an item command and stores the commodity list as Gson JSON in preferences, under
     * ORDERKISS-ITEMS-DATA: plus the order number. The first line is split on ';', with the
     * version in field 1 and the order number in field 2. Groups of five lines follow, one per
     * commodity: serial number, load number, amount, unit and description. A missing or
     * non-numeric header field throws, and the outer catch then leaves preferences untouched.
     */
    public static void processItems(Context context, String incommingCommand) {
        PreferencesAsistent preferencesAsistent = new PreferencesAsistent(context);

        Log.v("KISS", "process items");
        try {
            Commodities commodities = new Commodities();
            // Carriage returns are removed first, so CRLF input splits on '\n' into the same lines
            // as LF input.
            incommingCommand = incommingCommand.replace("\r", "");
            String[] splitted = incommingCommand.split("\n");
            String[] head = splitted[0].split(";");
            commodities.setVersion(Integer.parseInt(head[1]));
            commodities.setOrderNumber(head[2]);
            int index = 1;
            // Only complete groups are read. With 11 lines, groups start at 1 and 6, then index 11
            // fails 16 <= 11, so trailing partial lines are ignored.
            while (index +5<= splitted.length) {
                try {
                    Log.v("KISS", "process items while " + incommingCommand + " " + splitted);
                    Commodity current = new Commodity();
                    current.setSerialNumber(Integer.parseInt(splitted[index]));
                    current.setLoadNumber(splitted[index + 1]);
                    current.setAmount(splitted[index + 2]);
                    current.setUnit(splitted[index + 3]);
                    current.setDescription(splitted[index + 4]);
                    commodities.getCommoditiesData().add(current);
                    index = index + 5;
                }catch (Exception e)
                {
                    Log.d("OKIT",e.toString());
                    // A group whose serial number isn't an integer is skipped, but index still
                    // advances by five, so later groups keep their alignment.
                    index = index + 5;
                }
            }
            // The literal NOTHING marks an absent entry. When a list is already stored, the new
            // items are merged into it instead of replacing it.
            String data = preferencesAsistent.getSharedPreferences().getString("ORDERKISS-ITEMS-DATA:" + commodities.getOrderNumber(), "NOTHING");
            if (!data.equals("NOTHING")) {
                Commodities orig= new Gson().fromJson(data, Commodities.class);
                // Merges by serial number: the first stored item with the same serial is removed
                // and the new one is appended, so replaced items move to the end and new serials
                // are added. Example: stored serials 1, 2, 3 and incoming 2, 4 give 1, 3, 2, 4.
                // The stored version and order number are kept, not the incoming ones.
                for (Commodity commodity : commodities.getCommoditiesData()) {
                    int foundIndex = -1;
                    for (Commodity commodity1 : orig.getCommoditiesData()) {
                        if (commodity1.getSerialNumber() == commodity.getSerialNumber()) {
                            foundIndex=orig.getCommoditiesData().indexOf(commodity1);
                            break;
                        }
                    }
                    if (foundIndex != -1) {
                        orig.getCommoditiesData().remove(foundIndex);
                    }
                    orig.getCommoditiesData().add(commodity);

                }
                preferencesAsistent.getSharedPreferences().edit().putString("ORDERKISS-ITEMS-DATA:" + commodities.getOrderNumber(), new Gson().toJson(orig)).apply();
            }
            else {
                preferencesAsistent.getSharedPreferences().edit().putString("ORDERKISS-ITEMS-DATA:" + commodities.getOrderNumber(), new Gson().toJson(commodities)).apply();
            }
        }
        catch (Exception ex)
        {
            Log.v("KISS", "processItems exception " + ex.getMessage());
        }
    }

    /**
     * Parses a dispatch command into a DispoE and stores it as Gson JSON under ORDERKISS-DISPO-E:
     * plus the order number, replacing any earlier entry without merging. All line breaks are
     * removed and the fields are split on ';'. Field 1 is the version, field 2 the order number,
     * and fields 3 to 8 are tagged by their first letter. Example: "X;2;123;r500;t30" stores
     * version 2, order 123, radius 500 and time 30.
     */
    public static void processDispo(Context context, String incommingCommand) {
        Log.v("dispoe","start");
        PreferencesAsistent preferencesAsistent = new PreferencesAsistent(context);
        try {
            DispoE dispoEdata = new DispoE();
            incommingCommand = incommingCommand.replace("\r", "");
            incommingCommand = incommingCommand.replace("\n", "");
            String[] splitted = incommingCommand.split(";");
            dispoEdata.setVersion(Integer.parseInt(splitted[1]));
            dispoEdata.setOrderNumber(splitted[2]);
            int i = 3;
            try {
                // The bound i<9 reads at most six tagged fields. Tags r, t and s carry integers.
                // Tag z carries three comma-separated values (description, unit, amount), p
                // carries a comma list of allowed commodities added to those already held, and e
                // carries free text. Unknown tags are ignored.
                while (i < splitted.length && i<9) {
                    if (splitted[i].charAt(0) == 'r') {
                        dispoEdata.setDestinationRadius(Integer.parseInt(splitted[i].substring(1)));
                        Log.v("dispoe",String.valueOf(dispoEdata.getDestinationRadius()));
                    } else if (splitted[i].charAt(0) == 'z') {
                        String[] comodity = splitted[i].substring(1).split(",");
                        dispoEdata.setDescription(comodity[0]);
                        dispoEdata.setUnit(comodity[1]);
                        dispoEdata.setAmount(comodity[2]);
                        Log.v("dispoe",dispoEdata.getDescription());
                        Log.v("dispoe",dispoEdata.getUnit());
                        Log.v("dispoe",dispoEdata.getAmount());
                    } else if (splitted[i].charAt(0) == 'p') {
                        String[] comodities = splitted[i].substring(1).split(",");
                        ArrayList<String> allowed = new ArrayList<>(Arrays.asList(comodities));
                        dispoEdata.addAllowedComodities(allowed);
                        Log.v("dispoe",dispoEdata.getAllowedComodities().toString());
                    } else if (splitted[i].charAt(0) == 'e') {
                        dispoEdata.setExternalDescription(splitted[i].substring(1));
                        Log.v("dispoe",dispoEdata.getExternalDescription());
                    } else if (splitted[i].charAt(0) == 't') {
                        dispoEdata.setTime(Integer.parseInt(splitted[i].substring(1)));
                        Log.v("dispoe",String.valueOf(dispoEdata.getTime()));
                    } else if (splitted[i].charAt(0) == 's') {
                        dispoEdata.setStopSpeed(Integer.parseInt(splitted[i].substring(1)));
                        Log.v("dispoe",String.valueOf(dispoEdata.getStopSpeed()));
                    }
                    i++;
                }
            }
            catch (Exception e)
            {
                // The first bad field ends parsing: an empty field fails charAt(0), a non-numeric
                // number fails parseInt, and a z with fewer than three parts fails indexing.
                // Fields read before it are still saved below.
                Log.d("OKIT",e.toString());
            }
            Log.v("dispoe","before end");
            preferencesAsistent.getSharedPreferences().edit().putString("ORDERKISS-DISPO-E:" + dispoEdata.getOrderNumber(), new Gson().toJson(dispoEdata)).apply();
            Log.v("dispoe",preferencesAsistent.getSharedPreferences().getString("ORDERKISS-DISPO-E:" + dispoEdata.getOrderNumber(), "NOTHING"));
        }
        catch (Exception ex)
        {
            // Reached when the version or order number is missing or not numeric; nothing is
            // stored in that case.
            Log.v("dispoe",ex.getMessage() + ex.getStackTrace());
        }
    }

    /**
     * Shows a fixed-size, non-cancelable dialog with an order's type, planned arrival,
     * destination, contact and description, plus buttons for commodities, navigation and back.
     * Does nothing for a null order. activityContext must be an Activity, because the navigation
     * path casts it to run UI work and to start and finish activities.
     */
    public static void showCommandDetail(final Context activityContext, final Order order){
        if (order != null) {
            // The pattern has no year and uses the default locale and time zone; it prints
            // day.month. hour:minute with two digits each.
            DateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm");

            final Dialog dialog = new Dialog(activityContext);
            dialog.setContentView(R.layout.dialog_command_detail);

            TextView content = (TextView) dialog.findViewById(R.id.dialog_command_detail_content);
            TextView nadpis = (TextView) dialog.findViewById(R.id.dialog_command_detail_orderid);
            Button navigovat = (Button) dialog.findViewById(R.id.dialog_command_detail_btn_navigate);
            Button zpet = (Button) dialog.findViewById(R.id.dialog_command_detail_btn_back);
            Button comodity = (Button) dialog.findViewById(R.id.dialog_command_detail_btn_kom);
            comodity.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommandCommodity(activityContext, order.number);
                }
            });
            nadpis.setText(activityContext.getResources().getString(R.string.PROHLIZENI_PLANU).toUpperCase() + " - " + activityContext.getResources().getString(R.string.DETAIL_PRIKAZU).toUpperCase() + " " + order.number);

            // Starts as the ERROR string, so a type the switch doesn't cover still shows a label.
            String typ = activityContext.getResources().getString(R.string.ERROR);
            switch (order.type) {
                case PICKUP:
                    typ = activityContext.getResources().getString(R.string.NAKLADKA).toUpperCase();
                    break;
                case DELIVERY:
                    typ = activityContext.getResources().getString(R.string.VYKLADKA).toUpperCase();
                    break;
                case SERVICE:
                    typ = activityContext.getResources().getString(R.string.SERVIS).toUpperCase();
                    break;
                case UNKNOWN:
                    typ = activityContext.getResources().getString(R.string.NEZNAME).toUpperCase();
                    break;
            }

            String kontakt = "";
            // The contact name and phone are each shown only when non-empty, and a phone
            // containing '-' is left out. The trailing spaces separate the name from the phone on
            // one line.
            if (order.contactName != null && !order.contactName.equals(""))
                kontakt = activityContext.getResources().getString(R.string.KONTAKT) + ": " + order.contactName + "       ";
            if (order.contactTel != null && !order.contactTel.equals("") && !order.contactTel.contains("-"))
                kontakt += activityContext.getResources().getString(R.string.TELEFON) + ": " + order.contactTel;

            String cas = "";
            // plannedArrival goes through new Date(long), so it is read as epoch milliseconds.
            // When it is null, a localized no-time note is shown instead.
            if (order.plannedArrival != null)
                cas = dateFormat.format(new Date(order.plannedArrival));
            else
                cas = "(" + activityContext.getResources().getString(R.string.CAS_NEUDAN) + ")";

            content.setText(typ + " " + cas + " " + order.destinationDescription + "\n" + kontakt + "\n\n" + order.description);

            // Navigation runs an SDK task that shows a progress dialog and plans a trip to the
            // order's destination. Once planning reports any result, the task launches the
            // navigation package and finishes the calling activity.
            navigovat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Vytvoření objektu NavApp
                    final NavAppClient navAppClient = NavAppClient.Factory.make(activityContext, new ErrorCallback() {
                        @Override
                        public void onError(NavAppError error) {
                            Log.e("PallaSoftwareDebug", "navAppClient ERROR: " + error.getErrorMessage());
                        }
                    });

                    // The dialog is cancelled before the SDK task runs, so any later failure is
                    // reported by toast rather than on this dialog.
                    dialog.cancel();

                    //Připojení ke službám  API
                    ProConnectSdk proConnectSdk = new ProConnectSdk(activityContext);
                    proConnectSdk.executeTask(
                            new ProConnectTask<Object>() {

                                @Override
                                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                                    Log.d("proConnectOrderKISS", "[19 (" + String.valueOf(System.currentTimeMillis()) + ")]STARTING");
                                    ((Activity)activityContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ProgressDialog pd = new ProgressDialog(activityContext);
                                            pd.setMessage(activityContext.getResources().getString(R.string.PROBIHA_VYPOCET_TRASY));
                                            pd.show();
                                        }
                                    });
                                    if (navAppClient != null) {
                                        try {
                                            TripManager tripManager = navAppClient.getTripManager();

                                            // Destination coordinates are stored as integers
                                            // scaled by one million, so dividing by 1e6 gives
                                            // degrees: 50087000 becomes 50.087.
                                            Routeable destination = navAppClient.makeRouteable(order.destinationPosition.latitude / 1e6, order.destinationPosition.longitude / 1e6);
                                            // The listener doesn't look at the PlanResult. The
                                            // navigation app is launched whether planning
                                            // succeeded or not, provided the package manager
                                            // returns a launch intent for it; with no intent,
                                            // nothing happens.
                                            tripManager.planTrip(destination, new Trip.PlanListener() {
                                                @Override
                                                public void onTripPlanResult(Trip trip, Trip.PlanResult result) {
                                                    // APIService.packageManager is a static field read
                                                    // at this point, so it must have been set before a
                                                    // trip result arrives.
                                                    Intent intent = APIService.packageManager.getLaunchIntentForPackage("com.obsatro.navpad.navapp");
                                                    if (intent != null) {
                                                        ((Activity) activityContext).startActivity(intent);
                                                        try {
                                                            ((Activity)activityContext).runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    ((Activity) activityContext).finish();
                                                                }
                                                            });
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                }
                                            });
                                        } catch (Exception ex) {
                                            // Planning errors are logged to Crashlytics, shown as
                                            // a toast and reported on the error channel with code
                                            // IE03 and the exception message.
                                            Crashlytics.logException(ex);
                                            ((Activity)activityContext).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(activityContext, activityContext.getString(R.string.NAVAPP_ERROR), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            BridgeConn.sendStatusMessage(activityContext, BridgeConn.ReportingChannel.Error, new String[]{"ERR", "IE03", ex.getMessage()}, BridgeConn.ReportingType.Activity);
                                        }
                                    } else {
                                        ((Activity)activityContext).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(activityContext, activityContext.getString(R.string.NAVAPP_ERROR2), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        // A null client is reported with code IE04 and reporting
                                        // type Always, unlike IE03, which uses Activity.
                                        BridgeConn.sendStatusMessage(activityContext, BridgeConn.ReportingChannel.Error, new String[]{"ERR", "IE04", "Nepodařilo se spojit s modulem navapp"}, BridgeConn.ReportingType.Always);
                                    }
                                    Log.d("proConnectOrderKISS", "[19 (" + String.valueOf(System.currentTimeMillis()) + ")]FINISH");
                                    return null;
                                }

                                @Override
                                protected void onFailure(ErrorInfo errorInfo) {
                                    super.onFailure(errorInfo);
                                    Crashlytics.logException(new Exception("19 " + errorInfo.errorDescription));
                                    Log.d("proConnectOrderKISS", "[19 (" + String.valueOf(System.currentTimeMillis()) + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                                }
                            }
                    );
                }
            });

            zpet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            // The size is fixed in pixels. Because setCancelable(false) stops the back key and
            // outside taps from closing it, only the back and navigate buttons close the dialog.
            dialog.getWindow().setLayout(921, 475);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Reads the commodity JSON from the default shared preferences, under the same key name that
     * processItems writes. It sorts the list by serial number in ascending order and shows it in a
     * searchable list dialog. When nothing is stored, it shows a short toast instead.
     */
    public static void showCommandCommodity(final Context activityContext, final String orderNumber) {
        String data = PreferenceManager.getDefaultSharedPreferences(activityContext).getString("ORDERKISS-ITEMS-DATA:" + orderNumber, "NOTHING");
        if (!data.equals("NOTHING")) {
            final Commodities orig = new Gson().fromJson(data, Commodities.class);
            // Sorting works in place on orig's list, so sortedComodities and the initial adapter
            // below hold the same ordered list, and filtered results keep serial order.
            Collections.sort(orig.getCommoditiesData(), new Comparator<Commodity>() {
                @Override
                public int compare(Commodity o1, Commodity o2) {
                    return o1.getSerialNumber() - o2.getSerialNumber();
                }
            });
            final ArrayList<Commodity> sortedComodities = orig.getCommoditiesData();
            final Dialog dialog = new Dialog(activityContext);
            dialog.setContentView(R.layout.uni_dialog_listview);

            TextView title = (TextView) dialog.findViewById(R.id.uni_dialog_listview_title);
            final TextView nothing = (TextView) dialog.findViewById(R.id.uni_dialog_listview_caution);
            Button close = (Button) dialog.findViewById(R.id.uni_dialog_listview_storno);
            Button searchBtn = (Button) dialog.findViewById(R.id.uni_dialog_listview_searchbtn);
            Button newSearchBtn = (Button) dialog.findViewById(R.id.uni_dialog_listview_newsearch_btn);
            final EditText search = (EditText) dialog.findViewById(R.id.uni_dialog_listview_search);
            final ListView listCopy = (ListView) dialog.findViewById(R.id.uni_dialog_listview_list);

            title.setText(activityContext.getResources().getString(R.string.SEZNAM_KOMODIT));

            // The search button only hides the soft keyboard; filtering already happens on every
            // text change.
            searchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                }
            });

            newSearchBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the text fires onTextChanged, and an empty filter matches every
                    // commodity, so the full list returns and the caution view is hidden.
                    search.setText("");
                }
            });

            search.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // A new adapter is built on every keystroke from the full sorted list, so
                    // results never depend on the previous filter.
                    ArrayList<Commodity> filtred = searchCommodity(search.getText().toString(), sortedComodities);
                    CommodityListAdapter adapter2 = new CommodityListAdapter(activityContext, filtred);
                    listCopy.setAdapter(adapter2);
                    // The caution view is made INVISIBLE rather than GONE, so its space stays
                    // reserved in the layout.
                    if (filtred.size() == 0) {
                        nothing.setVisibility(View.VISIBLE);
                    } else {
                        nothing.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            CommodityListAdapter adapter = new CommodityListAdapter(activityContext, orig.getCommoditiesData());
            listCopy.setAdapter(adapter);

            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setLayout(921, 550);
            dialog.setCancelable(false);
            dialog.show();
        } else {
            Toast.makeText(activityContext, activityContext.getResources().getString(R.string.KOMODITY_NENALEZENE), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Keeps a commodity when the filter appears in its load number or description, ignoring case;
     * the equality tests are covered by the contains tests. Otherwise it retries on the
     * description alone, with the listed accented letters folded and all spaces removed on both
     * sides. Example: filter "zel ezo" fails directly against "Železo tyče" but folds to "zelezo",
     * which is inside "zelezotyce", so it matches. Letters outside the list, such as ů, are
     * compared as they are. The load number and description must be non-null.
     */
    public static ArrayList<Commodity> searchCommodity(String filter, ArrayList<Commodity> input) {
        ArrayList<Commodity> output = new ArrayList<>();
        for (Commodity commodity : input) {
            if (commodity.getLoadNumber().toLowerCase().equalsIgnoreCase(filter.toLowerCase()) || commodity.getLoadNumber().toLowerCase().contains(filter.toLowerCase()) || commodity.getDescription().equalsIgnoreCase(filter) || commodity.getDescription().toLowerCase().contains(filter.toLowerCase())) {
                output.add(commodity);
            }
            else {
                // compare again without Czech diacritics and spaces
                String original = commodity.getDescription().toLowerCase();
                String filterRep = filter.toLowerCase();
                original = original.replaceAll("ě","e");
                filterRep = filterRep.replaceAll("ě","e");
                original = original.replaceAll("š","s");
                filterRep = filterRep.replaceAll("š","s");
                original = original.replaceAll("č","c");
                filterRep = filterRep.replaceAll("č","c");
                original = original.replaceAll("ř","r");
                filterRep = filterRep.replaceAll("ř","r");
                original = original.replaceAll("ž","z");
                filterRep = filterRep.replaceAll("ž","z");
                original = original.replaceAll("ý","y");
                filterRep = filterRep.replaceAll("ý","y");
                original = original.replaceAll("á","a");
                filterRep = filterRep.replaceAll("á","a");
                original = original.replaceAll("í","i");
                filterRep = filterRep.replaceAll("í","i");
                original = original.replaceAll("é","e");
                filterRep = filterRep.replaceAll("é","e");
                original = original.replaceAll(" ","");
                filterRep = filterRep.replaceAll(" ","");
                // Both sides are already lowercase, so these extra toLowerCase calls don't change
                // the result.
                if (original.toLowerCase().contains(filterRep.toLowerCase())) {
                    output.add(commodity);
                }
            }
        }
        return output;
    }

    /**
     * Base64-encodes the string's bytes in the platform default charset. Base64.DEFAULT inserts a
     * line break every 76 output characters and at the end, so the result isn't a single line.
     * decrypt reverses it.
     */
    public static String encrypt(String text) {
        String base64 = Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
        return base64;
    }

    /**
     * Decodes Base64 and builds a String in the platform default charset; malformed input makes
     * Base64.decode throw IllegalArgumentException.
     */
    public static String decrypt(String text){
        byte[] decrypt = Base64.decode(text, Base64.DEFAULT);
        String out = new String(decrypt);
        return out;
    }

    /**
     * Returns everything before the last ORDER_QUENE_DELIMITER, or the whole number when the
     * delimiter is absent. getOrderSuffix returns the part after it, so a number with no delimiter
     * is both its own base and its own suffix.
     */
    public static String getOrderBase(String orderNumber) {
        String zaklad = orderNumber;
        if(orderNumber.contains(BridgeConn.ORDER_QUENE_DELIMITER)) {
            zaklad = orderNumber.substring(0, orderNumber.lastIndexOf(BridgeConn.ORDER_QUENE_DELIMITER));
        }
        return zaklad;
    }

    public static String getOrderSuffix(String orderNumber) {
        String zaklad = orderNumber;
        if(orderNumber.contains(BridgeConn.ORDER_QUENE_DELIMITER)) {
            // The +1 steps over the one character at the last delimiter's position before taking
            // the rest.
            zaklad = orderNumber.substring(orderNumber.lastIndexOf(BridgeConn.ORDER_QUENE_DELIMITER) + 1);
        }
        return zaklad;
    }

    /**
     * True only when an active network exists and reports being connected. Reading this needs the
     * ACCESS_NETWORK_STATE permission.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Validate mac address with regular expression
     * @param mac mac address for validation
     * @return true valid mac address, false invalid mac address
     */
    public static Boolean isMACValid(final String mac) {
        Pattern pattern;
        Matcher matcher;
        // Each of the first five pairs may use ':' or '-' on its own, so mixed separators such as
        // 00:1A-2B:3C:4D:5E also match. The pattern is compiled on every call, and a null mac
        // throws.
        final String MAC_PATTERN = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";
        pattern = Pattern.compile(MAC_PATTERN);

        matcher = pattern.matcher(mac);
        return matcher.matches();
    }

    /**
     * Scans candidate start positions from the end of str down to 0 with a case-ignoring
     * regionMatches. Null on either side gives false, an empty searchStr gives true, and a
     * searchStr longer than str skips the loop and gives false. Example: for str "Abc" and
     * searchStr "BC", the loop tests i=1, which matches.
     */
    public static boolean containsIgnoreCase(String str, String searchStr)     {
        if(str == null || searchStr == null) return false;

        final int length = searchStr.length();
        if (length == 0)
            return true;

        for (int i = str.length() - length; i >= 0; i--) {
            if (str.regionMatches(true, i, searchStr, 0, length))
                return true;
        }
        return false;
    }

    /**
     * Reads line by line in the platform default charset and appends '\n' after each line. CR LF
     * endings therefore become LF, and a non-empty result always ends with a newline. Closing the
     * reader also closes is, and read errors propagate to the caller.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        reader.close();
        return sb.toString();
    }

    /**
     * Loads config.orderkiss from the external storage root when it exists, Base64-decodes it and
     * parses it as a JSON object. Each recognised key is copied into the default shared
     * preferences: TACHO, EDCBTA, EDCBTP and USECASE as strings, and the four reporting keys as
     * booleans. Absent keys leave existing preferences unchanged.
     */
    public static void restoreConfig(Context context) {
        try {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            File configFile = new File(Environment.getExternalStorageDirectory(), "config.orderkiss");
            Log.d("ConfigControl", configFile.getAbsolutePath());
            if (configFile.exists()) {
                FileInputStream fis = new FileInputStream(configFile);
                String config = AuxiliaryClass.convertStreamToString(fis);
                config = AuxiliaryClass.decrypt(config);
                // fis is closed here after convertStreamToString, which has already closed it
                // through its reader.
                fis.close();

                // Each key is written with its own apply. If one value has the wrong type, such as
                // "yes" where getBoolean needs a boolean or "true"/"false", the empty catch stops
                // there and the keys written before it stay applied.
                JSONObject orderKissConfig = new JSONObject(config);

                //TACHO
                if(orderKissConfig.has("TACHO"))                sharedPreferences.edit().putString("TACHO", orderKissConfig.getString("TACHO")).apply();
                //EDCB configuration
                if(orderKissConfig.has("EDCBTA"))               sharedPreferences.edit().putString("EDCBTA", orderKissConfig.getString("EDCBTA")).apply();
                if(orderKissConfig.has("EDCBTP"))               sharedPreferences.edit().putString("EDCBTP", orderKissConfig.getString("EDCBTP")).apply();
                //USECASE
                if(orderKissConfig.has("USECASE"))              sharedPreferences.edit().putString("USECASE", orderKissConfig.getString("USECASE")).apply();
                //KISS - reportovani na bridge
                if(orderKissConfig.has("MESSAGE_REPORTING_ACTIVITY"))   sharedPreferences.edit().putBoolean("MESSAGE_REPORTING_ACTIVITY", orderKissConfig.getBoolean("MESSAGE_REPORTING_ACTIVITY")).apply();
                if(orderKissConfig.has("REPORTING_DRIVE"))      sharedPreferences.edit().putBoolean("REPORTING_DRIVE", orderKissConfig.getBoolean("REPORTING_DRIVE")).apply();
                if(orderKissConfig.has("REPORTING_REST"))       sharedPreferences.edit().putBoolean("REPORTING_REST", orderKissConfig.getBoolean("REPORTING_REST")).apply();
                if(orderKissConfig.has("REPORTING_AVAILABLE"))  sharedPreferences.edit().putBoolean("REPORTING_AVAILABLE", orderKissConfig.getBoolean("REPORTING_AVAILABLE")).apply();
            }
        } catch (Exception e) {}
    }

    /**
     * Overwrites /sdcard/widgets.json with a fixed JSON launcher layout: a tile grid of two rows
     * and four columns, with two application tiles and one navigation area. The existing file is
     * deleted and recreated, then written in the platform default charset. Any failure, such as a
     * missing storage permission, is only logged.
     */
    public static void writeWidgetsConfig() {
        String widgetsConfig = "{\n" +
                "  \"configurable\": \"false\",\n" +
                "  \"tile_layout\": {\n" +
                "    \"rows\": 2,\n" +
                "    \"columns\": 4\n" +
                "  },\n" +
                "  \"application\": [\n" +
                "    {\n" +
                "      \"class_name\": \"com.obsatro.navpad.navapp.NavPadAppDrawerActivity\",\n" +
                "      \"package_name\": \"com.obsatro.navpad.navapp\",\n" +
                "      \"startcell\": \"1.24\",\n" +
                "      \"endcell\": \"1.24\",\n" +
                "      \"background_color\": \"0xcc000000\",\n" +
                "      \"text_color\": \"0xffffffff\"\n" +
                "    },\n" +
                "    {\n" +
                "        \"class_name\": \"cz.melrorex.orderkiss.MainActivity\",\n" +
                "        \"package_name\": \"cz.melrorex.orderkiss\",\n" +
                "        \"startcell\": \"1.14\",\n" +
                "        \"endcell\": \"1.14\",\n" +
                "        \"background_color\": \"0xcc000000\",\n" +
                "        \"text_color\": \"0xffffffff\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"navigation\": [\n" +
                "    {\n" +
                "      \"name\": \"Navigation\",\n" +
                "      \"class_name\": \"com.obsatro.navpad.navapp.NavPadNavAppActivity\",\n" +
                "      \"package_name\": \"com.obsatro.navpad.navapp\",\n" +
                "      \"startcell\": \"1.11\",\n" +
                "      \"endcell\": \"1.23\",\n" +
                "      \"text_color\": \"0xffffffff\"\n" +
                "    }\n" +
                "  ]\n" +
                "}";
        try {
            File file = new File("/sdcard/widgets.json");

            if (file.exists()) {
                file.delete();
            }

            file.createNewFile();

            FileOutputStream out = new FileOutputStream(file, false); //Specify false here.
            byte[] contents = widgetsConfig.getBytes();
            out.write(contents);
            out.flush();
            out.close();
        } catch (Exception ex) {
            Log.d("DEBUGF", "FAILED " + ex.getMessage());
        }
    }


    /**
     * Sets the JVM default locale and updates the configuration of this context's Resources, so
     * strings looked up through them afterwards use the new language. Text already on screen keeps
     * its old strings, and the language code is passed to new Locale as given.
     */
    public static void setNewLocale(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }
}
