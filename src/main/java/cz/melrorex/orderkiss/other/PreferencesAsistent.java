package cz.melrorex.orderkiss.other;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

import cz.melrorex.orderkiss.MainActivity;
import cz.melrorex.orderkiss.background.APIService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Třída usnadňuje získávání a další práci s veškerými uloženými daty.
 */
@SuppressWarnings({"WeakerAccess", "unused, SameParameterValue"})
public class PreferencesAsistent {

    // Wrapper over the app's default SharedPreferences. The context is kept so resetAllData can
    // restart the app.
    private Context context;
    private SharedPreferences sharedPreferences;

    public PreferencesAsistent(Context context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.context = context;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Přidá aktuální přepravu do listu přerušených přeprav.
     */
    public void addPausedTransport() {

        // Inicializace dat.
        String transport = getActiveTransportation();
        // When no transport is active, the text "null" comes back and is what gets added.
        boolean isExist = false;
        ArrayList<String> output = new ArrayList<>();
        Set<String> set = sharedPreferences.getStringSet("PAUSED_TRANSPORTS", null);

        // Zjistí existenci čísla (pokud existuje) a naplní pole čísly emulujícími uložený list.
        if (set != null) {
            // The set from getStringSet must not be modified, so its entries are copied into a new
            // list.
            for (String naves : set) {
                // The match ignores case, so "AB12" and "ab12" are the same entry.
                if (naves.equalsIgnoreCase(transport)) {
                    isExist = true;
                }
                output.add(naves);
            }
        }

        // Přidá číslo do fronty pokud neexistuje.
        if (!isExist) {
            output.add(transport);
        }

        // Převede list na set a uloží.
        Set<String> outputSet = new HashSet<>(output);
        // This runs removePausedTransport on the old stored set. The write on the next line then
        // replaces that result, so this order keeps the new set.
        setActiveTransportation(null);
        sharedPreferences.edit().putStringSet("PAUSED_TRANSPORTS", outputSet).apply();
    }

    /**
     * Odebere přepravu ze seznamu přerušených přeprav.
     */
    public void removePausedTransport() {

        // Inicializace dat.
        String transport = getActiveTransportation();
        ArrayList<String> output = new ArrayList<>();
        Set<String> set = sharedPreferences.getStringSet("PAUSED_TRANSPORTS", null);

        // Naplní pole, čísly emulujícími uložený list bez aktuálního čísla.
        if (set != null) {
            for (String naves : set) {
                if (!naves.equalsIgnoreCase(transport)) {
                    // Every entry matching the active transport, ignoring case, is removed. With
                    // no stored set, an empty set is written.
                    output.add(naves);
                }
            }
        }

        // Převede list na set a uloží.
        Set<String> outputSet = new HashSet<>(output);
        sharedPreferences.edit().putStringSet("PAUSED_TRANSPORTS", outputSet).apply();
    }

    /**
     * Zjistí zda vstupní řetězec je v seznamu přerušených přeprav.
     */
    public boolean isPausedTransport(String transport) {

        // Připraví set k prohledání a proměnnou k návratu informací.
        boolean exit = false;
        Set<String> set = sharedPreferences.getStringSet("PAUSED_TRANSPORTS", null);

        // Prohledání seznamu a předání informace o přítomnosti čísla.
        if (set != null) {
            for(String naves : set) {
                // A null argument never matches, so the result is false.
                if (naves.equalsIgnoreCase(transport)) {
                    exit = true;
                    break;
                }
            }
        }

        return exit;
    }

    /**
     * Zjistí zda existují nějaké přerušené přepravy.
     */
    public boolean isAnyTransportPaused() {
        boolean exit = false;
        Set<String> set = sharedPreferences.getStringSet("PAUSED_TRANSPORTS", null);
        // An empty stored set counts the same as no set.
        if (set != null && set.size() > 0) {
            exit = true;
        }
        return exit;
    }

    /**
     * Vrátí začátek předvýstrahy; vždy -1.
     */
    public Long getAdmonishStart() {
        return -1L;
    }

    /**
     * Zjistí zda jsou aktivní časovací hodiny.
     */
    public boolean isTachoActive() {
        // Default "X" makes a missing key read as inactive. The comparison ignores case.
        String tacho = sharedPreferences.getString("TACHO", "X");
        return tacho.equalsIgnoreCase("VDO") || tacho.equalsIgnoreCase("STR");
    }

    /**
     * Vrátí informaci zda je aplikace blokována.
     */
    public boolean isBlocked() {
        return sharedPreferences.getBoolean("blocked", false);
    }

    /**
     * Nastaví příznak aplikace blokována.
     */
    public void setBlocked(boolean blocked) {
        sharedPreferences.edit().putBoolean("blocked", blocked).apply();
    }

    /**
     * Vrátí uloženou aktivitu blokace.
     */
    public String getBlockedActivity() {
        return sharedPreferences.getString("blocked_activity", "CHYBA");
    }

    /**
     * Nastaví uloženou aktivitu blokace.
     */
    public void setBlockedActivity(String reason) {
        sharedPreferences.edit().putString("blocked_activity", reason).apply();
    }

    /**
     * Vrátí popis důvodu blokace aplikace.
     */
    public String getBlockedDesignation() {
        return sharedPreferences.getString("blocked_activity_designation", "CHYBA");
    }

    /**
     * Nastaví popis důvodu blokace aplikace.
     */
    public void setBlockedDesignation(String designation) {
        sharedPreferences.edit().putString("blocked_activity_designation", designation).apply();
    }

    /**
     * Vrátí čas blokace aplikace.
     */
    public long getBlockedTime() {
        // Returns -1 when no blocking time has been saved.
        return sharedPreferences.getLong("blocked_time", -1);
    }

    /**
     * Nastaví čas blokace aplikace.
     */
    public void setBlockedTime(long time) {
        sharedPreferences.edit().putLong("blocked_time", time).apply();
    }

    /**
     * Vrátí čas blokace aplikace jako String.
     */
    public String getBlockedTimeString() {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
        calendar.setTimeInMillis(getBlockedTime());
        // The pattern has no year, for example "05.03. 14:07", in the calendar's zone.
        SimpleDateFormat format = new SimpleDateFormat("dd.MM. HH:mm");
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime());
    }

    /**
     * Zjistí, zda je aktivní jiná než sjednaná přeprava.
     */
    public boolean isOtherOrder() {
        return sharedPreferences.getBoolean("other_order", false);
    }

    /**
     * Nastaví atribut zda je aktivní jízda jiná než sjednaná.
     */
    public void setOtherOrder(boolean otherOrder) {
        sharedPreferences.edit().putBoolean("other_order", otherOrder).apply();
    }

    /**
     * Nastaví čislo ostatní jízdy.
     */
    public void setOtherOrderNumber(String otherOrderNum) {
        sharedPreferences.edit().putString("other_order_number", otherOrderNum).apply();
    }

    /**
     * Vrátí číslo ostatní jízdy.
     */
    public String getOtherOrderNumber() {
        // Returns the text "null", not a null reference, when nothing is stored.
        return sharedPreferences.getString("other_order_number", "null");
    }

    /**
     * Vrátí kod typu mimořádné přepravy.
     */
    public int getOtherOrderType() {
        return sharedPreferences.getInt("other_order_type", 0);
    }

    /**
     * Nastaví kod typu mimořádné přepravy.
     */
    public void setOtherOrderType(int otherOrderType) {
        sharedPreferences.edit().putInt("other_order_type", otherOrderType).apply();
    }

    /**
     * Nastaví aktuální přepravu a odebere ji ze seznamu přerušených přeprav.
     */
    public void setActiveTransportation(String reason) {
        // Saving null removes the key.
        sharedPreferences.edit().putString("active_transportation", reason).apply();
        removePausedTransport();
    }

    /**
     * Vrátí číslo aktuální přepravy.
     */
    public String getActiveTransportation() {
        return sharedPreferences.getString("active_transportation", "null");
    }

    /**
     * Zjistí zda je aktivní nějaká přeprava.
     */
    public Boolean isActiveTransportation() {
        // Tests the real absence of the key, unlike getActiveTransportation, which returns the
        // text "null". A stored text "null" counts as active.
        return sharedPreferences.getString("active_transportation", null) != null;
    }

    /**
     * Zjistí zda je aktivní jiná přeprava.
     */
    public boolean isActiveOtherTransportation() {
        // Type 1 is required here and type 0 in isActiveServisDrive. The defaults differ, 0 here
        // and 1 there, so a missing type key makes both return false even when other_order is set.
        return sharedPreferences.getBoolean("other_order", false) &&
                sharedPreferences.getInt("other_order_type", 0) == 1;
    }

    /**
     * Zjistí zda je aktivní jízda servisu.
     */
    public boolean isActiveServisDrive() {
        return sharedPreferences.getBoolean("other_order", false) &&
                sharedPreferences.getInt("other_order_type", 1) == 0;
    }

    public String getUsecase() {
        // Default "D" when no use case is stored.
        return sharedPreferences.getString("USECASE", "D");
    }

    /**
     * Resetuje veškerá uložená data a restartuje aplikaci.
     */
    public void resetAllData() {

        // Inicializace dat.
        String lang = sharedPreferences.getString("language", "cs");

        // The language is read before clearing, because clear() also removes it. Both writes are
        // committed, so they are on disk before System.exit below.
        sharedPreferences.edit().clear().commit(); // Smaže veškeré preference z db.

        // Uloží do nových preferencí jazyk, který byl využíván před smazáním preferencí.
        Log.d("SveLang", "saving " + lang);
        SharedPreferences newSP = PreferenceManager.getDefaultSharedPreferences(context);
        // Applied after the clear on the same preferences file, so the language survives the
        // reset.
        newSP.edit().putString("language", lang).commit();
        AuxiliaryClass.restoreConfig(context);
        try {
            // A failure to stop the service is only logged; the reset continues.
            context.stopService(new Intent(context, APIService.class));
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        // Restartuje aplikaci.
        Intent mStartActivity = new Intent(context, MainActivity.class);

        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code, so
        // only one restart is scheduled.
        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId,    mStartActivity,
                PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager mgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // RTC does not wake the device; the activity is launched 100 ms later.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

        // Kills the process at once. The alarm must already be set by this point, or nothing
        // restarts the app.
        System.exit(0);
    }

    /**
     * Resetuje uložené informace o aktivitě řidiče.
     */
    public void resetActivityData() {

        // Resetuje veškeré informace o aktivitě řidiče.
        sharedPreferences.edit().remove("blocked").apply();
        // Each remove is a separate apply, so a reader may briefly see some keys removed and
        // others still present.
        sharedPreferences.edit().remove("blocked_activity").apply();
        sharedPreferences.edit().remove("blocked_activity_designation").apply();
        sharedPreferences.edit().remove("blocked_time").apply();
        sharedPreferences.edit().remove("ADMONISH_START").apply();

        // Informuje o provedených změnách všechny aktivity.
        APIService.externalUpdateGUI(APIService.GUI.ACTIVITY);
    }

    /**
     * Resetuje uložené informace o aktivních přepravách/jízdách ze servisu.
     */
    public void resetTransportData() {

        // Resetuje veškeré informace o aktivitě orderu.
        sharedPreferences.edit().remove("PAUSED_TRANSPORTS").apply();
        sharedPreferences.edit().remove("ADMONISH_START").apply();
        sharedPreferences.edit().remove("other_order").apply();
        sharedPreferences.edit().remove("other_order_number").apply();
        sharedPreferences.edit().remove("other_order_type").apply();
        // The key is removed directly rather than through setActiveTransportation, so
        // removePausedTransport does not run. The set was already removed above.
        sharedPreferences.edit().remove("active_transportation").apply();

        // Informuje o provedených změnách všechny aktivity.
        APIService.externalUpdateGUI(APIService.GUI.ORDER);
    }

}
