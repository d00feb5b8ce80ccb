package cz.melrorex.orderkiss;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessage;

import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.dialogs.DialogFoto2;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Entry screen. While the older package is installed it only offers to remove it. Otherwise it
 * checks permissions, runs start-up tasks and hands over to MenuHlaseni.
 */
public class MainActivity extends AppCompatActivity {

    ProConnectSdk proConnectSdk;
    PreferencesAsistent preferencesAsistent;
    boolean lastVersionFound=false;//pokud je nainstalovana stara verze (cz.pallasoftware.orderkiss) pak nedovolim pouzivat novou aplikaci
    boolean permissionAsked=false;//o opravneni se zada jen jednou za spusteni obrazovky



    public static boolean isShowing=false;//je/ci aktivita viditelna(nebo jen v pozadi)

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        List<ApplicationInfo> packages ;
        PackageManager pm;
        pm = getPackageManager();
        packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        // Scans every installed app. The flag becomes true if the older package name appears at
        // all, compared ignoring case.
        for (ApplicationInfo packageInfo : packages) {
            if(
                    packageInfo.packageName.equalsIgnoreCase("cz.pallasoftware.orderkiss")//je tu stara verze ?
            ){
                lastVersionFound=true;
            }
        }

        // On this path the SDK and preferencesAsistent are never created, so permissionGranted
        // must not be reached from here.
        if(lastVersionFound) {
            setContentView(R.layout.activity_main_old_version);
            final Button uninstall= (Button)findViewById(R.id.openSettings);
            uninstall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the system details page of the older package so the user can uninstall
                    // it.
                    startActivity(new Intent(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                            Uri.fromParts("package", "cz.pallasoftware.orderkiss", null)
                    ));
                }
            });


            /*read the stored preferences of the old version*/
            try {
                List<String> items2=new ArrayList<>();
                // Opening another package's context can throw. The catch only logs, and the keys
                // read here are only logged.
                Context myContext = this.createPackageContext("cz.pallasoftware.orderkiss",Context.CONTEXT_IGNORE_SECURITY);
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(myContext);
                Map<String,?> items =  prefs.getAll();
                Log.d("ReadPref","AAAAA");

                for (String s : items.keySet()) {
                    Log.d("ReadPref",s);
                }

            } catch (Exception e) {
                Log.d("ReadPref",e.getMessage());
            }

        }else{
        /*
         * INITIALIZATION OF LOCAL PREFERENCES
         * SHARED PREFERENCES AND PROCONNECT SDK
         */
        proConnectSdk = new ProConnectSdk(this);
        preferencesAsistent = new PreferencesAsistent(this);
        /*
         * WRITE CONFIGURATION FOR WIDGETS
         */
        AuxiliaryClass.writeWidgetsConfig();
        /*
        * RUNTIME PERMISSIONS FOR API 23+(MARSHMELLOW)
        */
        permissionCheck();
		/* 
		 * NASTAVENI JAZYKA
		 */
        String lang = preferencesAsistent.getSharedPreferences().getString("language", "cs");
        AuxiliaryClass.setNewLocale(this, lang);
        }
    }

    public void permissionGranted(){
        /*
        * RUN SERVICE BACKGROUND TASK
        */
        BridgeConn.runService(this, APIService.class);
        // The flag is saved before restoreConfig runs, so a restore that throws is not repeated on
        // the next start.
        if( preferencesAsistent.getSharedPreferences().getBoolean("FIRST_RUN",true)){
            preferencesAsistent.getSharedPreferences().edit().putBoolean("FIRST_RUN",false).apply();
            /*HAD FIRST RUNS*/
            AuxiliaryClass.restoreConfig(this);

        }
        //smazani servru JEN 30 dni
        try {
            // Each task is submitted in its own try, so one failing submission does not stop the
            // later ones. The exception goes to Crashlytics.
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    List<Order> orders = proConnectSdk.getOrderClient().getOrderList();

                    for (Order order : orders){
                        long deltime = System.currentTimeMillis()-(1L*30*24*3600*1000);
                        if(order.receivedTime<deltime){
                            proConnectSdk.getOrderClient().deleteOrder(new DeleteOrderRequest(order.id));
                            PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putStringSet("ORDERKISS-ITEMS-DATA:"+order.number,null).apply();
                        }
                    }
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                }
            });
        }catch(Exception ex){
            Crashlytics.logException(ex);
        }


        try {
            // This task only logs the id and text of each order status message.
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    List<OrderStatusMessage> orderStatusMessages = proConnectSdk.getOrderClient().getOrderStatusMessageList();

                    for(OrderStatusMessage orderStatusMessage : orderStatusMessages) {
                        Log.d("OrderStautsMessage1", "[" + orderStatusMessage.id + "](" + orderStatusMessage.text + ")");
                    }

                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                }
            });
        }catch(Exception ex){
            Crashlytics.logException(ex);
        }


        /*
        * UPDATE REPORT INFO or FIRST
        */
        String newVersion=""
                +( (BuildConfig.BUILD_TYPE.equals("debug")) ? "D" : "R")
                +BuildConfig.VERSION_NAME
                ;
        // The stored default "null" never matches the version, so a first start always reports.
        if( !preferencesAsistent.getSharedPreferences().getString("last_version","null").equalsIgnoreCase(newVersion)){
            newVersion=""
                    +( (BuildConfig.BUILD_TYPE.equals("debug")) ? "D" : "R" )
                    +BuildConfig.VERSION_NAME
                    ;
            // The version is stored before the task runs. The report is therefore attempted once
            // per version, even if sending it fails.
            preferencesAsistent.getSharedPreferences().edit().putString("last_version", newVersion).apply();
            // The anonymous task needs an effectively final copy of the string.
            final String finalNewVersion = newVersion;
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    //ZISKANI KANALU KISS (pokud jiz neni)
                    if(APIService.KISS_CHANNEL==0){
                        // Takes the id of the last text status message whose text equals "KISS:",
                        // ignoring case. If nothing matches, KISS_CHANNEL keeps its current value.
                        long channelID=0;
                        List<TextStatusMessage> types = proConnectSdk.getTextMessageClient().getTextStatusMessageList();
                        for (TextStatusMessage  textStatusMessage : types) {
                            if(textStatusMessage.text.equalsIgnoreCase("KISS:")){
                                channelID=textStatusMessage.id;
                            }
                        }
                        if(channelID!=0)APIService.KISS_CHANNEL=channelID;
                    }
                    //update sw info, zapis aktualizace na kanal
                    proConnectSdk.getTextMessageClient().sendTextStatusMessage(new SendTextStatusMessageRequest(APIService.KISS_CHANNEL,"#OrderKISS installed-version "+ finalNewVersion));
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                }
            });
        }

        /*
        * OPEN MAIN MENU ACTIVITY
        */
        Intent i=new Intent(MainActivity.this,MenuHlaseni.class);
        // finish removes this screen so Back from the menu does not return to it.
        startActivity(i);
        finish();
    }

    /**
     * Start-up continues only when all six permissions are granted. If any is missing, the whole
     * list is requested once; missing after that answer, the screen closes, and the next start
     * asks again.
     */
    public void permissionCheck(){
        if(
                ContextCompat.checkSelfPermission(this,
                        Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                                /*cip*/
                                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.NFC) == PackageManager.PERMISSION_GRANTED
                                /*radar*/
                                && ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            ) {
            // Do something, when permissions are already granted
            permissionGranted();
        }else if(!permissionAsked){
            // General ask permission with all in list
            permissionAsked=true;
            askPermission();
        }else{
            finish();
        }

    }

    public void askPermission(){
        // Request code 1 must match the value checked in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,
                new String[]{
                        /*wakeup,bootcomplete*/
                        Manifest.permission.RECEIVE_BOOT_COMPLETED,
                        /*pro-connect api*/
                        Manifest.permission.INTERNET,
                        /*picker*/
                        Manifest.permission.CAMERA,
                        /*cip*/
                        Manifest.permission.NFC,
                        /*get connection state*/
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        /*radar*/
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        /*system overlay*/
                        Manifest.permission.SYSTEM_ALERT_WINDOW
                },
                1);
    }

    /*
    * Function that will be called when user press allow or deny
    *
    * @param int requestCode, String[] permission, int[] grantResults
    * @return void
    */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Make sure it's our original permission request
        if (requestCode == 1) {
            // Re-runs the full check, so a partly denied request closes the screen instead of
            // asking again.
            permissionCheck();
        }
    }


      /*
      * Function that will be called when activity goes to background
      *
      * @param void
      * @return void
      */
   @Override
    protected void onPause() {
       super.onPause();
       // When the older package is installed, this screen closes as soon as it leaves the
       // foreground, for example while the settings page is open.
       if(lastVersionFound)finish();
       isShowing = false;
   }


    /*
    * Function that will be called when activity is shown in frontend
    *
    * @param void
    * @return void
    */
  @Override
    protected void onResume() {
      super.onResume();
      // isShowing is static, so other classes can read it without a reference to this activity.
      isShowing = true;


  }



    /*
    * Function that will be called when button specified in attribute
    *
    * @param View v
    * @return void
    */
    public void vyfotit(View v) {
        Intent i = new Intent(MainActivity.this,DialogFoto2.class);
        i.putExtra("TITLE_NAME",getString(R.string.VYFOTIT_DOKUMENT_FOTOGRAFII));
        // The cancel prompt is built from two strings and ends with a question mark.
        i.putExtra("STORNO_TEXT",getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU)+" "+getString(R.string.NAKLADKA)+"?");

        // Request code 6 marks results coming back from this photo dialog.
        startActivityForResult(i, 6);
    }

}
