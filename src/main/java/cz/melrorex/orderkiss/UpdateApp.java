/*
 * Lets the user pick the interface language, check a server for a newer build and install it,
 * download a manual, view stored configuration values and activate the unit with a code. Button
 * handlers start one of two background tasks, GetActualVersion or ActivateUnit. Each task posts to
 * a server and hands the response text back on the UI thread to versionGetted or unitActivated.
 * Those callbacks close the shared progress dialog pd, and onPause also closes it. The update
 * checks are locked behind click counters and a flag kept in fields, so the order and number of
 * presses decide whether a check runs.
 */
package cz.melrorex.orderkiss;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cz.melrorex.orderkiss.background.AutoUpdater;
import cz.melrorex.orderkiss.objects.EDCData;
import cz.melrorex.orderkiss.other.AuxiliaryClass;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Screen that hosts the language spinner, the update and manual buttons, and the config icon. Its
 * state lives in fields, so a rebuild through onCreate keeps the counters and the flag.
 */
public class UpdateApp extends Activity {
    /**
     * Shared progress dialog, replaced each time a task starts. Every place that closes it wraps
     * the call in try/catch, so a null or never-shown dialog is tolerated.
     */
    ProgressDialog pd;
    /**
     * Counts rejected long presses on the update button once zubat is set. Presses 1 to 3 each
     * show a toast and raise it to 3, and the fourth long press starts the debug check.
     */
    int currentUpdateBlockDebug = 0;
    /**
     * Counts rejected taps on the update button. Taps 1 and 2 show a toast and raise it to 2, and
     * the third tap starts the release check.
     */
    int currentUpdateBlockRelease = 0;
    /**
     * Set by a long press on the config icon and never cleared in this class. Until it is set,
     * long presses on the update button neither count nor start a check.
     */
    boolean zubat = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_update_app);

        AuxiliaryClass.writeWidgetsConfig();

        Spinner languageSpinner = (Spinner) findViewById(R.id.lang_spinner);

        // Spinner Drop down elements
        List<String> list = new ArrayList<String>();
        // The order of this list is the position mapping used by the switch below and by the
        // listener: 0 is cs, 1 is bg, 2 is ru and 3 is uk.
        list.add("Čeština");
        list.add("български");
        list.add("русский");
        list.add("Українська");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item, R.id.spinner_content, list);

        // attaching data adapter to spinner
        languageSpinner.setAdapter(dataAdapter);

        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // The listener can only capture a final local, and originalPosition is reassigned in the
        // switch, so its value is copied here.
        final int originalPositionOut;

        // With no stored preference the default is "cs". An unrecognised code matches no case and
        // leaves position 0 and the spinner's first item.
        String lang = sharedPreferences.getString("language", "cs");
        int originalPosition = 0;
        switch (lang){
            case "cs":
                originalPosition = 0;
                languageSpinner.setSelection(0);
                break;
            case "bg":
                originalPosition = 1;
                languageSpinner.setSelection(1);
                break;
            case "ru":
                originalPosition = 2;
                languageSpinner.setSelection(2);
                break;
            case "uk":
                originalPosition = 3;
                languageSpinner.setSelection(3);
                break;
        }
        // The locale is applied from the stored code even when it matched no spinner entry.
        AuxiliaryClass.setNewLocale(this, lang);
        originalPositionOut = originalPosition;

        // The spinner reports its first selection when it is laid out. That position equals
        // originalPositionOut, so it writes nothing and does not rebuild the screen.
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Only a choice that differs from the language loaded at creation saves a new code
                // and rebuilds the screen.
                if (position != originalPositionOut){
                    switch (position){
                        case 0:
                            sharedPreferences.edit().putString("language","cs").apply();
                            break;
                        case 1:
                            sharedPreferences.edit().putString("language","bg").apply();
                            break;
                        case 2:
                            sharedPreferences.edit().putString("language","ru").apply();
                            break;
                        case 3:
                            sharedPreferences.edit().putString("language","uk").apply();
                            break;
                    }
                    // Re-running onCreate inflates the layout again and installs a new spinner and
                    // listener. Their originalPositionOut is the newly saved position, so the
                    // rebuilt spinner's own first selection does not trigger another save.
                    onCreate(new Bundle());
                    onCreate(new Bundle());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        TextView version = (TextView) findViewById(R.id.update_app_build);
        TextView debugInfo = (TextView) findViewById(R.id.update_app_debug);
        Button updateApp = (Button) findViewById(R.id.update_app_btn);
        Button updateManual = (Button) findViewById(R.id.update_app_manual);
        ImageView showConfig = (ImageView) findViewById(R.id.update_app_config);
        // The release update check only runs after the button has been pressed repeatedly
        updateApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: with the counter at 2 after two rejected taps, the third tap passes
                // this test and starts the check.
                if (currentUpdateBlockRelease >= 2){
                    try {
                        // A failure to show the dialog is ignored, and the task still starts. In
                        // that case versionGetted finds no usable pd and skips dismissing it.
                        pd = new ProgressDialog(UpdateApp.this);
                        pd.setMessage(getString(R.string.KONTROLA_NOVE_VERZE));
                        pd.setCancelable(false);
                        pd.show();
                    } catch (Exception ignored){}
                    // Type 1 selects the RELEASE entry in versionGetted.
                    new GetActualVersion(1).execute();
                } else {
                    Toast.makeText(UpdateApp.this,"Neplatná volba",Toast.LENGTH_SHORT).show();
                    currentUpdateBlockRelease++;
                }
            }
        });
        // The debug update check needs the config icon long-pressed first, then repeated long presses here
        updateApp.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Without the flag from the config icon, a long press only shows a toast and does
                // not advance the debug counter.
                if (zubat){
                    if (currentUpdateBlockDebug >= 3){
                        try {
                            pd = new ProgressDialog(UpdateApp.this);
                            pd.setMessage(getString(R.string.KONTROLA_NOVE_VERZE));
                            pd.setCancelable(false);
                            pd.show();
                        } catch (Exception ignored){}
                        // Type 0 selects the DEBUG entry in versionGetted.
                        new GetActualVersion(0).execute();
                    } else {
                        Toast.makeText(UpdateApp.this,"Neplatná volba",Toast.LENGTH_SHORT).show();
                        currentUpdateBlockDebug++;
                    }
                } else {
                    Toast.makeText(UpdateApp.this,"Neplatná volba",Toast.LENGTH_SHORT).show();
                }
                // Returning true consumes the long press, so the tap listener above does not also
                // run and does not count it as a tap.
                return true;
            }
        });
        updateManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateManual();
            }
        });
        showConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfig();
            }
        });
        showConfig.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // This is the only place the flag that unlocks the debug update path is set.
                zubat = true;
                // Returning false leaves the press unconsumed, so the tap listener can still run
                // on release and the config dialog opens as well.
                return false;
            }
        });

        // The debug info view is made visible only in debug builds.
        if (BuildConfig.DEBUG){
            debugInfo.setVisibility(View.VISIBLE);
        }

        version.setText("OrderKISS v" + BuildConfig.VERSION_NAME);
    }

    /**
     * Parses a status line after stripping CR and LF, and acts only when it contains "GET".
     * Character 13 sets driver 1's activity and character 14 sets driver 2's, where 0 is Rest, 1
     * Available, 2 Work and 3 Drive; any other character leaves the activity unset. Characters 16
     * to 17 and 19 to 20 are the two durations. The second and third '@' fields are the two cards.
     * The built object is only logged.
     */
    public void processEDCDat(String data){
        if (data != null){
            // Line breaks are removed first, so the fixed offsets below count characters of the
            // joined text.
            String s = data.replace("\n","").replace("\r","");
            if (s.contains("GET")){
                EDCData edc = new EDCData();
                // The text must be at least 21 characters long, or substring throws. That
                // exception is not caught here and reaches the caller.
                switch(s.substring(13,14)) {
                    case "0":
                        edc.setDriver1(EDCData.Activity.Rest);
                        break;
                    case "1":
                        edc.setDriver1(EDCData.Activity.Available);
                        break;
                    case "2":
                        edc.setDriver1(EDCData.Activity.Work);
                        break;
                    case "3":
                        edc.setDriver1(EDCData.Activity.Drive);
                        break;
                }
                switch(s.substring(14,15)) {
                    case "0":
                        edc.setDriver2(EDCData.Activity.Rest);
                        break;
                    case "1":
                        edc.setDriver2(EDCData.Activity.Available);
                        break;
                    case "2":
                        edc.setDriver2(EDCData.Activity.Work);
                        break;
                    case "3":
                        edc.setDriver2(EDCData.Activity.Drive);
                        break;
                }
                // split drops trailing empty strings, so splitt[2] exists only if something
                // follows the second '@'.
                String[] splitt = s.split("@");
                edc.setCard1(splitt[1]);
                edc.setCard2(splitt[2]);
                edc.setDurationDriver1(s.substring(16,18));
                edc.setDurationDriver2(s.substring(19,21));
                // An empty card, or one exactly 18 characters long, overrides the parsed activity
                // with Unlogged. Example: a digit 3 at character 13 with an empty first card field
                // ends as Unlogged, not Drive.
                if ((edc.getCard1().equals(""))||(edc.getCard1().length() == 18)){
                    edc.setDriver1(EDCData.Activity.Unlogged);
                }
                if ((edc.getCard2().equals(""))||(edc.getCard2().length() == 18)){
                    edc.setDriver2(EDCData.Activity.Unlogged);
                }
                // The timestamp is taken when the text is parsed, not from the text itself.
                edc.setTimeStamp(System.currentTimeMillis());
                Log.d("VirtualEDC","------------------------------------------------------------------------------------------------------");
                Log.d("VirtualEDC",s);
                Log.d("VirtualEDC",String.valueOf(edc));
                Log.d("VirtualEDC","------------------------------------------------------------------------------------------------------");
            }
        }
    }

    /**
     * Confirms installing the debug build. OK closes the dialog and then calls updateApp(true).
     * The dialog is not cancelable, so only its two buttons close it, and it is sized to 85% of
     * the screen width and 80% of its height.
     */
    public void askUpdate(){
        final Dialog dialogView = new Dialog(this);
        dialogView.setContentView(R.layout.dialog_download_debug_version);
        Button ok = (Button) dialogView.findViewById(R.id.dialog_download_ok);
        Button storno = (Button) dialogView.findViewById(R.id.dialog_download_storno);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.cancel();
                updateApp(true);
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.cancel();
            }
        });
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.85);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.80);
        dialogView.getWindow().setLayout(width, height);
        dialogView.setCancelable(false);
        dialogView.show();
    }

    /**
     * Same dialog flow as askUpdate, with a different layout that reuses the same button ids.
     * Confirming installs the release build through updateApp(false).
     */
    public void askUpdate2(){
        final Dialog dialogView = new Dialog(this);
        dialogView.setContentView(R.layout.dialog_downgrade_to_release);
        Button ok = (Button) dialogView.findViewById(R.id.dialog_download_ok);
        Button storno = (Button) dialogView.findViewById(R.id.dialog_download_storno);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.cancel();
                updateApp(false);
            }
        });
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.cancel();
            }
        });
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.85);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.80);
        dialogView.getWindow().setLayout(width, height);
        dialogView.setCancelable(false);
        dialogView.show();
    }

    /**
     * With no network it only shows an error toast. Otherwise it shows the download progress
     * dialog and hands the APK address for the chosen channel to AutoUpdater. The dialog is not
     * closed here; onPause cancels it if it is still showing.
     */
    public void updateApp(boolean debug){
        if (AuxiliaryClass.isNetworkAvailable(this)){
            pd = new ProgressDialog(this);
            pd.setMessage(getString(R.string.STAHOVANI_AKTUALIZCE));
            pd.setCancelable(false);
            pd.show();

            AutoUpdater updater;
            if (debug){
                updater = new AutoUpdater(this,"https://app.vendor.example/orderkiss/orderkiss4_debug.apk");
            } else {
                updater = new AutoUpdater(this,"https://app.vendor.example/orderkiss/orderkiss4_release.apk");
            }
            updater.downloadAndInstallUpdate();
        } else {
            Toast.makeText(this,getString(R.string.CHYBA_SITE) + " " + getString(R.string.APLIKACI_NELZE_AKTUALIZOVAT), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Receives the server's reply, expected to be JSON with RELEASE and DEBUG version strings, and
     * picks between installing, asking the user, or reporting that the app is current. The "error"
     * and "timeout" replies are not JSON, so they land in the catch and show the generic error
     * toast.
     */
    private void versionGetted(String data, int type){
        // Any of these calls throwing, for example on a null pd, skips the rest of the line, which
        // is harmless here.
        try {pd.dismiss(); pd.cancel(); pd=null;} catch (Exception ignored) {}
        try {
            JSONObject object = new JSONObject(data);
            Long actualVersion;
            // Type 1 compares against RELEASE and type 0 against DEBUG.
            if (type == 1){
                actualVersion = versionToCode(object.getString("RELEASE"),0);
            } else {
                actualVersion = versionToCode(object.getString("DEBUG"),0);
            }
            // A debug build checking the release channel always installs a release. It asks first
            // only when the published release is older than this build's version, because that is
            // a downgrade.
            if ((BuildConfig.DEBUG)&&(type == 1)){
                if (versionToCode(object.getString("RELEASE"),0) < versionToCode(BuildConfig.VERSION_NAME,0)){
                    askUpdate2();
                } else {
                    updateApp(false);
                }
            } else if ((!BuildConfig.DEBUG)&&(type == 0)){
                askUpdate();
            } else {
                // Reached by a debug build on the debug channel or a release build on the release
                // channel. Example: a server value of "4.3.0" gives 403000 and a build name of
                // "4.2.17" gives 402017, so the newer branch runs.
                Log.d("APILOG", actualVersion + " / " + versionToCode(BuildConfig.VERSION_NAME,0));
                if (actualVersion > versionToCode(BuildConfig.VERSION_NAME,0)){
                    // On the release channel a newer version installs at once; on the debug
                    // channel the user is asked first.
                    if (type == 1){
                        updateApp(false);
                    } else {
                        askUpdate();
                    }
                } else if (actualVersion == versionToCode(BuildConfig.VERSION_NAME,0)){
                    if ((BuildConfig.DEBUG)&&(type == 1)){
                        updateApp(false);
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(UpdateApp.this, getString(R.string.JIZ_AKTUALNI_VERZE), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            // Covers non-JSON replies, a missing RELEASE or DEBUG key, and any failure starting
            // the install or dialog.
            Toast.makeText(this,getString(R.string.DOSLO_K_NEZNAME_CHYBE),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps "major.minor.patch" to major×100000 + minor×1000 + patch, so "4.2.17" gives 402017.
     * Parts after the third are ignored. Fewer than three parts, or a non-numeric part, returns
     * defaultVersion. Ordering holds only while minor stays under 100 and patch under 1000.
     */
    static long versionToCode(String version, int defaultVersion) {
        int output = 0;
        try {
            String[] split = version.split("\\.");
            output += Integer.parseInt(split[0]) * 100000;
            output += Integer.parseInt(split[1]) * 1000;
            output += Integer.parseInt(split[2]) * 1;
        } catch (Exception e) {
            output = defaultVersion;
        }
        return output;
    }

    /**
     * Any old copy is deleted before queueing, so the download writes a fresh manual.pdf in the
     * app's external files directory (the download manager writes only to external storage).
     */
    public void updateManual(){
        // Download target is manual.pdf in the app's external files directory.
        File destination = new File(getExternalFilesDir(null), "manual.pdf");
        if (destination.exists()) destination.delete();
        String url = "https://app.vendor.example/orderkiss/manual.pdf";
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDescription(getString(R.string.STAHOVANI_MANUALU));
        request.setTitle("OrderKISS");
        Uri uri = Uri.parse("file://sdcard/manual.pdf");
        request.setDestinationUri(Uri.fromFile(destination));
        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // The returned id identifies this download to the completion receiver below.
        final long id = manager.enqueue(request);
        // The toast follows the completion of this download only, and the receiver is then
        // unregistered.
        BroadcastReceiver onComplete = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctxt, Intent intent) {
                // The completion broadcast is sent for every download manager download. A missing
                // extra reads as -1, and any id other than this download's is ignored.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return;
                // The receiver unregisters itself on its first match, so it handles this download
                // once and then stays inactive.
                unregisterReceiver(this);
                try {
                    // The method is looked up by name through reflection. If the lookup or the
                    // call fails, the stack trace is printed and the toast is still shown.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {   e.printStackTrace(); }
                Toast.makeText(UpdateApp.this,getString(R.string.STAHOVANI_DOKONCENO),Toast.LENGTH_LONG).show();
            }
        };
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    /**
     * Shows stored configuration values, each with its default when the key is absent; the
     * booleans appear as "true" or "false". The activate button passes the entered code to
     * activateUnit and closes the dialog. The dialog takes 90% of the screen in each direction and
     * closes only through its buttons.
     */
    private void showConfig() {
        final Dialog dialogView = new Dialog(this);
        dialogView.setContentView(R.layout.dialog_view_config);
        ImageView close = (ImageView) dialogView.findViewById(R.id.dialog_view_config_close);
        TextView TACHO = (TextView) dialogView.findViewById(R.id.dialog_config_view_TACHO);
        TextView EDCBTA = (TextView) dialogView.findViewById(R.id.dialog_config_view_EDCBTA);
        TextView USECASE = (TextView) dialogView.findViewById(R.id.dialog_config_view_USECASE);
        TextView MESSAGE_REPORTING_ACTIVITY = (TextView) dialogView.findViewById(R.id.dialog_config_view_MESSAGE_REPORTING_ACTIVITY);
        TextView REPORTING_REST = (TextView) dialogView.findViewById(R.id.dialog_config_view_REPORTING_REST);
        TextView REPORTING_AVAILABLE = (TextView) dialogView.findViewById(R.id.dialog_config_view_REPORTING_AVAILABLE);
        TextView REPORTING_DRIVE = (TextView) dialogView.findViewById(R.id.dialog_config_view_REPORTING_DRIVE);
        final EditText code_data = (EditText) dialogView.findViewById(R.id.activate_code);
        Button activate = (Button) dialogView.findViewById(R.id.activate_button);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        TACHO.setText(sharedPreferences.getString("TACHO","X"));
        EDCBTA.setText(sharedPreferences.getString("EDCBTA","null"));
        USECASE.setText(sharedPreferences.getString("USECASE","D"));
        MESSAGE_REPORTING_ACTIVITY.setText(String.valueOf(sharedPreferences.getBoolean("MESSAGE_REPORTING_ACTIVITY",true)));
        REPORTING_REST.setText(String.valueOf(sharedPreferences.getBoolean("REPORTING_REST",false)));
        REPORTING_AVAILABLE.setText(String.valueOf(sharedPreferences.getBoolean("REPORTING_AVAILABLE",false)));
        REPORTING_DRIVE.setText(String.valueOf(sharedPreferences.getBoolean("REPORTING_DRIVE",false)));
        activate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activateUnit(code_data.getText().toString());
                dialogView.dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogView.dismiss();
            }
        });
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.9);
        int height = (int)(getResources().getDisplayMetrics().heightPixels*0.9);
        dialogView.getWindow().setLayout(width, height);
        dialogView.setCancelable(false);
        dialogView.show();
    }

    /**
     * Shows the progress dialog, ignoring any failure to show it, and starts the background
     * activation request with the given code.
     */
    public void activateUnit(String code){
        try {
            pd = new ProgressDialog(this);
            pd.setMessage("Aktivuji jednotku....");
            pd.setCancelable(false);
            pd.show();
        } catch (Exception ignored) {}
        ActivateUnit activateUnit = new ActivateUnit(code);
        activateUnit.execute();
    }

    /**
     * Expects JSON with FTP_DEST, FTP_LOGIN and FTP_PASS. All three keys are read before anything
     * is saved, so a missing key or an "error" or "timeout" reply stores nothing and shows the
     * failure toast.
     */
    public void unitActivated(String result){
        try {pd.cancel(); pd=null;} catch (Exception ignored) {}
        try {
            JSONObject object = new JSONObject(result);
            String dest = object.getString("FTP_DEST");
            String login = object.getString("FTP_LOGIN");
            String password = object.getString("FTP_PASS");
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // The three values are stored with separate apply calls under the same key names they
            // had in the reply.
            sharedPreferences.edit().putString("FTP_DEST",dest).apply();
            sharedPreferences.edit().putString("FTP_LOGIN",login).apply();
            sharedPreferences.edit().putString("FTP_PASS",password).apply();
            Toast.makeText(this, "Aktivace systému OrderKISS FTP byla úspěšně dokončena.", Toast.LENGTH_LONG).show();
        } catch (Exception e){
            Log.d("EXCEORKD",e.getMessage());
            Toast.makeText(this, "Aktivace systému OrderKISS FTP selhala.", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A null intent or a missing "data" extra throws inside the try and is silently ignored.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.d("NFCINTENT", data.getStringExtra("data"));
            if (data.getStringExtra("data").equalsIgnoreCase("OKAL")){

            }
        } catch (Exception ignored){}
    }

    @Override
    protected void onPause() {
        // Cancels a dialog still showing when the screen leaves the foreground. A running task is
        // not stopped and still delivers its result to the callback.
        super.onPause();
        try{
            if (pd != null && pd.isShowing()){
                pd.cancel();
            }
        } catch (Exception ignored) {}
    }

    /**
     * Sends the entered code as a form POST to the activation endpoint and passes the reply text
     * to unitActivated on the UI thread.
     */
    public class ActivateUnit extends AsyncTask<Void, Void, String> {

        private final String code;

        ActivateUnit(String code) {
            this.code = code;
        }

        /**
         * Returns the response body with the lines joined and their line breaks dropped. A socket
         * timeout returns "timeout" and any other failure returns "error", so callers always get a
         * non-null string.
         */
        private String performDataRequest(String DestURL){
            String output = "";
            String responseOutput = "";
            try {
                URL url = new URL(DestURL);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                // A null code becomes the text "null" through String.valueOf before URL encoding.
                String urlParameters  = "code="+URLEncoder.encode(String.valueOf(code), "UTF-8");
                connection.setRequestMethod("POST");
                connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                connection.setDoOutput(true);
                DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());
                dStream.writeBytes(urlParameters);
                dStream.flush();
                dStream.close();
                // readLine strips line terminators, so a multi-line response arrives as one line;
                // that is still valid for the JSON parsing in unitActivated.
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                responseOutput = sb.toString();
                output = responseOutput;
            } catch (SocketTimeoutException ste) {
                output = "timeout";
            } catch (Exception e){
                Log.v("EXCEO",e.getMessage());
                output = "error";
            }
            return output;
        }

        @Override
        protected String doInBackground(Void... params) {
            String result = performDataRequest("https://app.vendor.example/orderkiss/activator.php");
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            unitActivated(result);
        }
    }

    /**
     * Asks the version endpoint for the current build versions and passes the reply to
     * versionGetted, together with the channel type, on the UI thread.
     */
    public class GetActualVersion extends AsyncTask<Void, Void, String> {

        private final int type;

        GetActualVersion(int type) {
            this.type = type;
        }

        private String performDataRequest(String DestURL){
            String output = "";
            String responseOutput = "";
            try {
                URL url = new URL(DestURL);
                HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
                // The request is still sent as a POST with an empty body; the endpoint needs no
                // parameters.
                String urlParameters  = "";
                connection.setRequestMethod("POST");
                connection.setRequestProperty("ACCEPT-LANGUAGE", "en-US,en;0.5");
                connection.setDoOutput(true);
                DataOutputStream dStream = new DataOutputStream(connection.getOutputStream());
                dStream.writeBytes(urlParameters);
                dStream.flush();
                dStream.close();
                BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                responseOutput = sb.toString();
                output = responseOutput;
            } catch (SocketTimeoutException ste) {
                output = "timeout";
            } catch (Exception e){
                Log.v("EXCEO",e.getMessage());
                output = "error";
            }
            return output;
        }

        @Override
        protected String doInBackground(Void... params) {
            // The reply goes back unchanged to versionGetted through onPostExecute, which runs on
            // the UI thread.
            String result = performDataRequest("https://app.vendor.example/orderkiss/versions_OK4.php");
            return result;
        }

        @Override
        protected void onPostExecute(final String result) {
            versionGetted(result,type);
        }
    }
}
