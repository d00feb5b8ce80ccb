/*
 * Runs as a sticky Android background service that turns vehicle speed, total distance, driver,
 * order and text-message events from ProConnectSdk, plus tachograph replies read over Bluetooth,
 * into blocked activities, WebFleetMessage events and prompts sent through BridgeConn. onCreate
 * must run first: it publishes the static service reference, builds the SDK instance, registers
 * broadcast receivers and starts the EDC manager, beep and FTP threads. onStartCommand then
 * registers the SDK callbacks and handles pending admin messages. Activities never hold the
 * service directly. They register static listeners, read static fields such as edcData and
 * lastVehicleSpeed, and call static request methods that answer through those listeners. An EDC
 * manager thread drives a small connection state machine, and a worker thread reads one reply per
 * Bluetooth connection.
 */
package cz.melrorex.orderkiss.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.content.IntentCompat;
import android.util.Log;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.Callback;
import com.obsatro.telematics.proconnectsdk.commons.UiCallback;
import com.obsatro.telematics.proconnectsdk.commons.driver.parcelable.Driver;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.DeleteOrderRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderDeleted;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.OrderUpdated;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.DeleteTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextMessage;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.TextStatusMessage;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.TotalDistance;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.parcelable.VehicleSpeed;

import cz.melrorex.orderkiss.BuildConfig;
import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.UpdateApp;
import cz.melrorex.orderkiss.dialogs.DialogDokonceteAktivitu;
import cz.melrorex.orderkiss.dialogs.DialogZadejteAktivitu;
import cz.melrorex.orderkiss.dialogs.DialogZadejteDuvodJizdy;
import cz.melrorex.orderkiss.objects.EDCData;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.AuxiliaryClass;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import it.sauronsoftware.ftp4j.FTPClient;
import it.sauronsoftware.ftp4j.FTPDataTransferListener;
import it.sauronsoftware.ftp4j.FTPFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Most state is static so that activities and dialogs can read it without binding, and each static
 * listener slot holds only the most recently registered listener.
 */
public class APIService extends Service {

    /**
     * Each setter replaces the previous listener, and a null slot means events for that interface
     * are silently dropped.
     */
    private static onStatusChanged onDriverChangedListener;
    private static onGUIDataChaged onGUIDataChagedListener;
    private static onSpeedChanged onVehicleSpeedChangeListener;
    /**
     * Instance of ProConnectSDK
     */
    private ProConnectSdk proConnectSdk;
    /**
     * SharedPreferences
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Speed listener instance
     */
    private Callback<VehicleSpeed> vehicleSpeedCallback;
    /**
     * TotalDistance listener instance
     */
    private Callback<TotalDistance> totalDistanceCallback;
    /**
     * DriverChange listener instance
     */
    private Callback<Driver> driverChangeCallback;
    /**
     * NewOrder listener instance
     */
    private Callback<Order> newOrderCallback;
    /**
     * orderUpdateListener listener instance
     */
    private Callback<OrderUpdated> orderUpdatedCallback;
    /**
     * TextMessage listener instance
     */
    private Callback<TextMessage> textMessageCallback;
    /**
     * OrderDeleted listener instance
     */
    private Callback<OrderDeleted> orderDeletedCallback;
    /**
     * Value, which holds time, when last stop happened
     */
    static long vehicleLastStop = -1;
    /**
     * Value, which holds time, when last move happened
     */
    static long lastVehicleMove = -1;
    /**
     * Last stop even for "DOPRAVNI ZACPA"
     */
    static long ZACPA_lastVehicleStop = -1;
    /**
     * Last vehicle move for checking for changing order
     */
    public static long lastVehicleIsMovingVoid = -1;
    /**
     * True while the vehicle is moving
     */
    static boolean vehicleIsMoving = false;
    /**
     * Total distance at which "DOPRAVNI ZACPA" is ended automatically
     */
    static BigInteger ZACPA_unstopDistance = BigInteger.valueOf(-1);
    /**
     * Where we store driver data, from tacho. Used to process activities
     */
    public static EDCData edcData;
    /**
     * If set to true, tacho will not be requested either from API or external lib
     */
    public static boolean temporalyBlockedTACHO = false;
    /**
     * Static reference to the running service, used to communicate along activities and UI
     */
    public static Service service;

    /**
     * Start time of the last enter-activity prompt, in epoch milliseconds; the beep thread
     * compares it with notifyBreakTime to keep prompts at least 60 s apart.
     */
    private static long lastNotifyShow;
    /**
     * Instance of preferences assistant
     */
    PreferencesAsistent preferencesAsistent;
    /**
     * Used to lock periodic check dialog check, when second activity is showed
     */
    private static int requestLock;
    /**
     * Registers listener for driver changes and requests current driver
     * @param context APP context
     */
    public static void setOnDriverChangedListener(Context context, onStatusChanged listenerN) {
        // The listener is stored before requestDriver runs, because requestDriver does nothing
        // while the slot is null and this ordering makes the new listener receive the first
        // answer.
        onDriverChangedListener = listenerN;
        requestDriver(context);
    }
    /**
     * Used to send information about changed driver from server
     * @param context - APP context
     */
    public static void requestDriver(final Context context){
                //This section of code DECIDES if driver is fetched from EDC interface, or from ProConnectSDK
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                // The driver source is chosen from the TACHO preference: STR or VDO answers from
                // the cached tacho data, "0" queries the SDK, and "X" or a blocked tacho reports
                // onTachoChangedToX.
                if(onDriverChangedListener != null) {
                    // Any other TACHO value, for example "ABC", matches no branch and produces no
                    // callback at all.
                    String tachoType = sharedPreferences.getString("TACHO", "X");
                    if (!tachoType.equalsIgnoreCase("X") && !temporalyBlockedTACHO) {

                        //TACHO HAS VALID STATUS
                        if (tachoType.equalsIgnoreCase("STR") || tachoType.equalsIgnoreCase("VDO")) {
                            if(temporalyBlockedTACHO){
                                onDriverChangedListener.onTachoChangedToX();
                            }else{
                                // edcData is passed as cached, so it is null until the first GET
                                // reply has been parsed in edcDataReceiver.
                                onDriverChangedListener.onEDCDriverChanged(edcData);
                            }
                        } else if (tachoType.equalsIgnoreCase("0")) {
                            // Each call builds its own SDK instance and runs the lookup as an SDK
                            // task, so the answer reaches the listener asynchronously, not before
                            // this method returns.
                            ProConnectSdk proConnectSdk = new ProConnectSdk(context);
                            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                                @Override
                                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                                    Log.d("proConnectOrderKISS", "[36 (" + System.currentTimeMillis() + ")]STARTING");
                                    // Checked again inside the task because the listener slot can
                                    // be cleared or replaced while the task waits to run.
                                    if (onDriverChangedListener != null) {
                                        Driver driver = proConnectSdk.getDriverClient().getDriver();
                                        if (driver != null) {
                                            onDriverChangedListener.onAPIDriverChanged(driver.name);
                                        } else {
                                            onDriverChangedListener.onAPIDriverChanged(null);
                                        }
                                    }
                                    Log.d("proConnectOrderKISS", "[36 (" + System.currentTimeMillis() + ")]FINISH");
                                    return null;
                                }

                                @Override
                                protected void onFailure(ErrorInfo errorInfo) {
                                    super.onFailure(errorInfo);
                                    Crashlytics.logException(new Exception("36 " + errorInfo.errorDescription));
                                    Log.d("proConnectOrderKISS", "[36 (" + System.currentTimeMillis() + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                                    // A failed SDK lookup blocks the tacho path, so later
                                    // requestDriver calls report onTachoChangedToX until a parsed
                                    // GET reply in edcDataReceiver clears the flag again.
                                    temporalyBlockedTACHO = true;
                                }
                            });
                        }
                    }else{
                        // Reached when TACHO is "X" or when temporalyBlockedTACHO is set, whatever
                        // tacho type is configured.
                        onDriverChangedListener.onTachoChangedToX();
                    }
                }
    }

    /**
     * Registers listener for vehicle speed changes and sends the last known speed
     * @param listenerN - Listening interface, used to comunicate betwen activities
     */
    public static void setOnVehicleSpeedChangeListener(onSpeedChanged listenerN) {
        onVehicleSpeedChangeListener = listenerN;
        requestSpeed();
    }

    /**
     * Sends last known speed and total distance to the speed listener
     */
    public static void requestSpeed(){
        // Before the first speed and distance callbacks the listener receives speed -1 and a null
        // distance.
        if(onVehicleSpeedChangeListener != null) onVehicleSpeedChangeListener.onSpeedChanged(lastVehicleSpeed, lastTotalDistance);
    }

    /**
     * Registers listener for GUI data changes and requests unread message count
     * @param context - APP context
     * @param listenerN - Listening interface, used to comunicate betwen activities
     */
    public static void setOnGUIDataChagedListener(Context context, onGUIDataChaged listenerN) {
        // As with the driver listener, the listener is stored first so the unread-count request
        // below can answer it.
        onGUIDataChagedListener = listenerN;
        requestUnreadedMessages(context);
    }
    /**
     * Used to request update of unread message counts from server
     * @param context - APP context
     */
    public static void requestUnreadedMessages(Context context){
        // Without a listener no SDK task is started, so calling this early costs nothing.
        if(onGUIDataChagedListener != null) {
            ProConnectSdk proConnectSdk = new ProConnectSdk(context);
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                    Log.d("proConnectOrderKISS", "[37 (" + System.currentTimeMillis() + ")]STARTING");
                    try {
                        // Any exception while counting is swallowed, and in that case the listener
                        // simply receives no update.
                        long unreadCount = proConnectSdk.getTextMessageClient().getNumberOfUnreadMessages();
                        if (onGUIDataChagedListener != null) onGUIDataChagedListener.onUnreadedMessageChanged(unreadCount);
                    }catch (Exception ex){

                    }
                    Log.d("proConnectOrderKISS", "[37 (" + System.currentTimeMillis() + ")]FINISH");
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                    Crashlytics.logException(new Exception("37 " + errorInfo.errorDescription));
                    Log.d("proConnectOrderKISS", "[37 (" + System.currentTimeMillis() + ")]FAILURE " + errorInfo.errorDescription + errorInfo.errorCode + errorInfo.errorCodeName);
                }
            });
        }
    }
    /**
     * Requests update interface. Must be called from main-ui thread
     * @param gui - specifies interface to update
     */
    public static void externalUpdateGUI(GUI gui){
        // The GUI value picks the listener method; MESSAGES goes through a new SDK query instead
        // of a direct callback.
        if(onGUIDataChagedListener != null){
            if(gui == GUI.ORDER)onGUIDataChagedListener.onOrderHasBeenUpdated();
            else if(gui == GUI.ACTIVITY)onGUIDataChagedListener.onActivityHasBeenChanged();
            else if(gui == GUI.MESSAGES)requestUnreadedMessages(service);
            else if(gui == GUI.ORDERS) onGUIDataChagedListener.onOrderListHasBeenChanged();
        }
    }

    /**
     * Selects which part of the registered GUI listener externalUpdateGUI notifies.
     */
    public enum GUI{
        ORDER, ACTIVITY, MESSAGES, ORDERS
    }

    /**
     * Value, which holds last saved value for distance for check stop
     */
    private static long lastVehicleStop = 0;
    /**
     * Distance driven since last stop
     */
    public static long distanceFromLastStop = 0;
    /**
     * Channel number for KISS communication
     */
    public static long KISS_CHANNEL = 0;

    /**
     * Last speed in km/h from VehicleSpeedCallback; -1 until the first packet arrives.
     */
    public static double lastVehicleSpeed = -1;
    /**
     * Last total distance from TotalDistanceCallback; null until the first distance packet
     * arrives.
     */
    private static BigInteger lastTotalDistance;
    /**
     * Interface, used for notification about status change
     */
    public interface onStatusChanged {
        /**
         * Informs activity, that api sent information about changed user - driver. Tacho on SO side detected change
         * @param driverName - Name of registered driver. Null if driver logged out
         */
        void onAPIDriverChanged(String driverName);
        /**
         * Informs activity, that changed driver 1 activity - tacho
         */
        void onDriver1ChangedActivity();
        /**
         * Informs activity, that tacho has connected and delivered some information
         * @param edcData - EDC messages, if EDC connection is lost, these paremeters will be "null"
         */
        void onEDCDriverChanged(EDCData edcData);
        /**
         * Handlers should limit pending activities. Should be called if last tacho request failed so capabildes of tacho are limited
         */
        void onTachoChangedToX();
    }

    /**
     * Receives every speed packet together with the most recent total distance, which may be older
     * than the speed.
     */
    public interface onSpeedChanged {
        /**
         * Informs fragments that speed has been changed
         * @param speed - speed in kmph
         * @param distance - total lvehicle distance
         */
        void onSpeedChanged(double speed, BigInteger distance);
    }

    /**
     * Interface, used for notification about interface elements data change
     */
    public interface onGUIDataChaged {
        /**
         * Informs activity, that it should change unread message info in GUI
         * @param unreadedCounts - Count of currently unread messages
         */
        void onUnreadedMessageChanged(long unreadedCounts);
        /**
         * informs fragments that currently activty has been changed. Used for proper refreshing ui
         */
        void onActivityHasBeenChanged();
        /**
         * Informs fragments that order has been updated and must be refreshed
         */
        void onOrderHasBeenUpdated();
        /**
         * Informs fragments that order list has been changed and must be refreshed
         */
        void onOrderListHasBeenChanged();
    }

    /**
     * EDC BT device
     */
    private BluetoothDevice EDC;
    /**
     * EDC socket
     */
    private BluetoothSocket edcSocket;
    /**
     * EDC input strem
     */
    private InputStream edcInputStream;
    /**
     * EDC output stream
     */
    private OutputStream edcOutputStream;
    /**
     * EDC thread handling connection
     */
    private Thread workerThread;
    /**
     * BT adapter
     */
    private static BluetoothAdapter bluetoothAdapter;
    /**
     * Thread, which handles connection
     */
    private Thread edcThread;

    /**
     * Static so that a recreated service in the same process finds the running prompt loop and
     * does not start a second one.
     */
    static Thread threadBeep;

    /**
     * Used to prevent multiple beeping notification
     */
    private static final int notifyBreakTime = 60000;
    /**
     * Byte array reciver
     */
    private byte[] readBuffer;
    /**
     * Buffer stream position
     */
    private int readBufferPosition;
    /**
     * Stop worker if requested
     */
    private volatile boolean stopWorker;

    /**
     * Set in onCreate and read from other classes through the static field.
     */
    public static PackageManager packageManager;
    /**
     * How many connects failed
     */
    private int failedConnect = 0;
    /**
     * How many bluetooth restarts where required
     */
    private int BTRestarts = 0;
    /**
     * Lock to prevening restart bluetooth after atempts
     */
    private long BluetoothRestartLock = 0;
    /**
     * How many pairing requests where operated (max 3 after restart)
     */
    private static int failedPairing = 0;
    /**
     * Current tacho status
     */
    private static EDCStatus currentStatus = EDCStatus.Disconnected;
    /**
     * Pending command to send. Thi type of request has priority before usual
     */
    private static String pendingEDCCommand = null;
    /**
     * Time of last successfully processed EDC data
     */
    private static long lastEDCConnect = 0;

    /**
     * Order matters here: the static service reference, the preferences and the SDK instance must
     * exist before onStartCommand and the started threads use them.
     */
    @Override
    public void onCreate() {

        // Publishing the instance here lets static helpers such as externalUpdateGUI(GUI.MESSAGES)
        // use the service as a context.
        service = this;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferencesAsistent = new PreferencesAsistent(this);

        // This SDK instance is reused by onStartCommand, the callbacks, endOrder and the FTP
        // start-up query.
        proConnectSdk = new ProConnectSdk(this);
        // Scans the text status message list for an entry whose text is "KISS:", ignoring case,
        // and keeps its id as KISS_CHANNEL. When several entries match, the last one wins.
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                List<TextStatusMessage> types = proConnectSdk.getTextMessageClient().getTextStatusMessageList();
                boolean found = false;
                long channelID = 0;
                for(TextStatusMessage message : types){
                    if(message.text.equalsIgnoreCase("KISS:")){
                        found = true;
                        channelID = message.id;
                    }
                }
                // When no entry matches, a warning text message is sent and KISS_CHANNEL keeps its
                // default of 0.
                if(!found){
                    proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest("[UPOZORNĚNÍ] Komunikační kanál \"KISS\" nebyl v systému detekován! Kontaktujte správce systému"));
                }else{
                    KISS_CHANNEL = channelID;
                }
                return null;
            }
        });

        // Static, because the Bluetooth receivers and the admin diagnostic read the same adapter.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        packageManager = getPackageManager();

        // Must be assigned before showNotification below, which posts through it, and before
        // onDestroy cancels the notification.
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //set those values to current time, so reminder will not be showen immidietly after application start. It takes 5 min after aplication start.
        lastVehicleIsMovingVoid = System.currentTimeMillis();

        //RECEVER for reporting state of bluetooth
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        // All three receivers registered here are unregistered in onDestroy, so registration and
        // unregistration must stay paired.
        this.registerReceiver(bluetoothAdapterStateReceiver, filter);

        //RECEVER for reporting state of bluetooth pairing
        IntentFilter filterRefreshUpdate = new IntentFilter();
        // Pairing requests let bluetoothPairingReceiver inject the PIN, and bond state changes
        // move the EDC state machine out of Pairing.
        filterRefreshUpdate.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filterRefreshUpdate.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        this.registerReceiver(bluetoothPairingReceiver, filterRefreshUpdate);

        //DETECT CHARGER DISCONNECT
        IntentFilter filterCharger = new IntentFilter("android.intent.action.ACTION_POWER_DISCONNECTED");
        // On power disconnect BridgeConn.emergencySendPendingMessage is triggered through
        // unAttachCharger.
        this.registerReceiver(unAttachCharger, filterCharger);

        // The notification is only posted with notify, not through startForeground.
        showNotification();

        //start monitoring tacho
        startEDCManager();

        // Rewrites the config file from the current preferences at every service creation, so the
        // file matches the preferences even without admin commands.
        saveConfig();
        // Both this prompt thread and the FTP thread are guarded by static references, so each
        // starts only once per process.
        startNotifyService();

        startFTPManager();
    }

    /**
     * Runs on every start request. Each time it builds new callback objects, registers them with
     * the SDK so they replace the earlier ones, and handles pending item and dispo messages.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {

        // Widget configuration is written on every start request, before any SDK task runs.
        AuxiliaryClass.writeWidgetsConfig();

        // The callbacks are built here rather than in onCreate because they use
        // preferencesAsistent and proConnectSdk, which onCreate sets up.
        vehicleSpeedCallback = new VehicleSpeedCallback();
        totalDistanceCallback = new TotalDistanceCallback();
        driverChangeCallback = new DriverChangeCallback();
        newOrderCallback = new NewOrderCallback();
        textMessageCallback =  new TextMessageCallback();
        orderDeletedCallback = new OrderDeletedCallback();
        orderUpdatedCallback = new OrderUpdateCallback();

        // Registration and the pending-message scan run together in one SDK task, so messages that
        // arrive before registration are still handled by the scan.
        proConnectSdk.executeTask(new ProConnectTask<Void>() {
            @Override
            protected Void doInProConnectSdk(ProConnectSdk proConnectSdk) {
                proConnectSdk.getVehicleStatusClient().setOnVehicleSpeedChangedCallback(vehicleSpeedCallback);
                proConnectSdk.getVehicleStatusClient().setOnTotalDistanceChangedCallback(totalDistanceCallback);
                proConnectSdk.getDriverClient().setOnDriverChangedCallback(driverChangeCallback);
                proConnectSdk.getTextMessageClient().setOnNewTextMessageCallback(textMessageCallback);
                proConnectSdk.getOrderClient().setOnOrderDeletedCallback(orderDeletedCallback);
                proConnectSdk.getOrderClient().setOnNewOrderCallback(newOrderCallback);
                proConnectSdk.getOrderClient().setOnOrderUpdatedCallback(orderUpdatedCallback);

                // Each stored message is deleted before it is processed, so a failure inside
                // AuxiliaryClass still removes it. A message containing both markers is deleted
                // twice and processed by both handlers.
                List<TextMessage> messages = proConnectSdk.getTextMessageClient().getTextMessageList();
                for(TextMessage textMessage : messages){
                    //we resolve command message
                    String incommingCommand = textMessage.textMessage;

                    //Process command for ORDER part
                    if(incommingCommand.contains("#KISS-ITEMS")){
                        proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(textMessage.id));
                        AuxiliaryClass.processItems(APIService.this.getApplicationContext(), incommingCommand);
                    }
                    if(incommingCommand.contains("#KISS-DISPO:E")){
                        proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(textMessage.id));
                        AuxiliaryClass.processDispo(APIService.this.getApplicationContext(), incommingCommand);
                    }
                }
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
            }
        });

        // A sticky restart by the system delivers a null intent, so the cold-boot report is sent
        // only for explicit starts that carry the extra.
        if(intent != null) {
            // The cold-boot report is a RU message with ZACATEK end type, carrying the last
            // shutdown time "s", the boot time "r" and the vehicle object number "i".
            boolean coldboot = intent.getBooleanExtra("coldboot", false);
            if (coldboot) {
                Long sendShutTime = 0L;
                Long bootTime = System.currentTimeMillis();
                Log.d("AutoManager", "BOOT TIME: " + bootTime);

                Long lastShutdown = sharedPreferences.getLong("last_shutdown", 0L);
                Long lastUsedShutdown = sharedPreferences.getLong("last_used_shutdown", 0L);

                // A shutdown time is reported only once. If last_shutdown already equals
                // last_used_shutdown, sendShutTime stays 0, so a second boot after the same
                // shutdown sends the epoch instant formatted in local time.
                if (!lastShutdown.equals(lastUsedShutdown)) {
                    sendShutTime = lastShutdown;
                    sharedPreferences.edit().putLong("last_used_shutdown", lastShutdown).apply();
                }

                // Kept in a field so the SDK task below can add the vehicle parameter after the
                // time parameters.
                coldBootWFM = new WebFleetMessage("RU", WebFleetMessage.EndType.ZACATEK);
                // MMddHHmmss has no year, so for example 5 March 14:07:09 becomes "0305140709".
                coldBootWFM.parameters.add(new WebFleetMessage.Parameter("s", new SimpleDateFormat("MMddHHmmss").format(sendShutTime)));
                coldBootWFM.parameters.add(new WebFleetMessage.Parameter("r", new SimpleDateFormat("MMddHHmmss").format(bootTime)));

                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        // An object number that comes back null is sent as the text "null", so the
                        // message is still sent.
                        String vehicleID = proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber;
                        if (vehicleID == null) vehicleID = "null";
                        coldBootWFM.parameters.add(new WebFleetMessage.Parameter("i", vehicleID));
                        // The same setDontCheck(true) flag is used on the JI messages built in the
                        // first-speed check.
                        coldBootWFM.setDontCheck(true);
                        BridgeConn.sendWebfleetMessage(APIService.this, coldBootWFM);
                        Log.d("AutoManager", "MESSAGE SEND!");
                        return null;
                    }
                });
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is the
        // case that delivers the null intent handled above.
        return START_STICKY;
    }
    /**
     * Checks if activity is enabled to show, and if yes, shows activity and plays sound
     */
    private void startNotifyService(){
        // The static guard keeps one loop per process; the thread is never stopped, including in
        // onDestroy.
        if(APIService.threadBeep == null) {
            APIService.threadBeep = new Thread(new Runnable() {
                public void run() {
                    Log.d("THREADING", "BEEP: " + Thread.currentThread().getId());
                    // Polls every 500 ms; any exception is logged and the loop continues, so a
                    // failure in one pass never ends prompting.
                    while (true) {
                        try {
                            // While an activity is blocked, lastNotifyShow is pushed to now, so a
                            // prompt can appear only a full notifyBreakTime after the block ends.
                            if (!preferencesAsistent.isBlocked()) {
                                // A prompt needs the 60 s spacing to have passed, no activity
                                // dialog to be showing and some activity to be running.
                                if((APIService.lastNotifyShow <= System.currentTimeMillis() - notifyBreakTime) && !BridgeConn.isAnyActivityDialogShowing() && BridgeConn.isAnyActivityRunning()) {
                                    boolean showAccepted = false;
                                    // The preference is read on every pass, so a TACHO change from
                                    // an admin command applies without a restart.
                                    String tachoType = PreferenceManager.getDefaultSharedPreferences(APIService.this).getString("TACHO", "X");
                                    // With STR or VDO, driver 1 must be logged in according to the
                                    // last tacho reply; with edcData still null nothing is shown.
                                    // Every other mode always allows the prompt.
                                    if (tachoType.equals("STR") || tachoType.equals("VDO")) {
                                        if (APIService.edcData != null) {
                                            if (edcData.getDriver1() != EDCData.Activity.Unlogged) {
                                                showAccepted = true;
                                            }
                                        }
                                    }else{
                                        showAccepted = true;
                                    }

                                    // Use case "E" suppresses both the sound and the dialog.
                                    if(showAccepted && !preferencesAsistent.getUsecase().equals("E")) {
                                        APIService.lastNotifyShow = System.currentTimeMillis();
                                        BridgeConn.playNotification(getApplicationContext(), R.raw.notify);
                                        // The sound plays even when the dialog is already open;
                                        // only the dialog start is skipped.
                                        if (!DialogZadejteAktivitu.isShowing) {
                                            Intent i = new Intent(getApplicationContext(), DialogZadejteAktivitu.class);
                                            // A new task flag is needed because the activity is
                                            // started from the application context, not from an
                                            // activity.
                                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            getApplicationContext().startActivity(i);
                                        }
                                    }
                                }
                            } else {
                                lastNotifyShow = System.currentTimeMillis();
                            }
                            Thread.sleep(500);
                        } catch (Exception ex) {
                            Log.d("EX", ex.toString());
                        }
                    }
                }
            });
            APIService.threadBeep.start();
        }
    }

    /**
     * Used to stop notification dialog in LockTime
     * @param millis
     */
    public static void requestPauseEnterActivityDialog(int millis){
        requestLock = millis;
    }
    /**
     * Close notification dialog
     */
    public static void requestCloseEnterActivityDialog(){
        DialogZadejteAktivitu.requestHide();
    }

    /**
     * Holds the vehicle object number once the start-up query in startFTPManager returns; until
     * then it is null and uploads into object folders cannot be routed.
     */
    public String objectName;

    /**
     * Static for the same reason as threadBeep: one upload loop per process, never stopped.
     */
    static Thread ftpThread;

    /**
     * ftpthread upload data to FTP servers
     */
    private void startFTPManager() {
        // The thread and the vehicle-details query are started only when no upload thread exists
        // yet.
        if (APIService.ftpThread == null) {
            APIService.ftpThread = new Thread(new Runnable() {
                public void run() {
                    // One pass every 30 s; an exception is logged to Crashlytics and the loop
                    // continues.
                    while (true) {
                        try {
                            // isUploading is set by the running Upload task and cleared in its
                            // onPostExecute, so a new batch starts only after the previous task
                            // ends.
                            if (!isUploading) {
                                if (AuxiliaryClass.isNetworkAvailable(APIService.this)) {
                                    // Photos queue as files in images_for_upload under external
                                    // storage; a file leaves the queue only when
                                    // MyTransferListener deletes it after a completed transfer.
                                    String root = Environment.getExternalStorageDirectory().toString();
                                    File myDir = new File(root + "/images_for_upload");
                                    if (!myDir.exists()) myDir.mkdirs();
                                    // Every file present at this moment goes into a single Upload
                                    // task, so files added later wait for the next pass.
                                    if (myDir.listFiles().length > 0) {
                                        File[] files = myDir.listFiles();
                                        new Upload(files).execute();
                                    }
                                }
                            }
                            Thread.sleep(30000);
                        }catch (Exception ex){
                            Crashlytics.logException(ex);
                        }
                    }
                }
            });
            APIService.ftpThread.start();

            // Runs once together with thread creation, so objectName is fetched only at first
            // start-up.
            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                @Override
                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                    VehicleDetails vehicleDetails = proConnectSdk.getVehicleDetailsClient().getVehicleDetails();
                    if (vehicleDetails != null) {
                        // The check is on objectName, but the value stored through setObjectInfo
                        // is objectNumber.
                        if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectName != null) {
                            String vehicleInfo = proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber;
                            Log.v("APIService", "ObjectName: " + vehicleInfo + " ");
                            setObjectInfo(vehicleInfo);
                        }
                    } else {
                        Log.v("APIService", "ObjectName: null");
                    }
                    return null;
                }

                @Override
                protected void onFailure(ErrorInfo errorInfo) {
                    super.onFailure(errorInfo);
                }
            });
        }
    }

    /**
     * State of the Bluetooth link to the EDC unit. The manager thread, the Bluetooth receivers,
     * connect and pairing code and the EDCBTP admin command all write it.
     */
    private enum EDCStatus {
        Disconnected, Connected, Connecting,
        Pairing, RestartingAdapter
    }

    /**
     * Instance copy of the TACHO preference. The admin TACHO command updates it, so the EDC
     * manager loop switches mode without being restarted.
     */
    public String tachoType;

    /**
     * Start new thread, witch will manage EDC and notify activities about last results
     */
    public void startEDCManager(){
        // The preference is read once here; later changes reach the loop only through this field.
        tachoType = sharedPreferences.getString("TACHO", "X");
        // Each pass: idle when the mode is not VDO or STR; when Disconnected, enable the adapter,
        // restart it per the failure policy, or pair and connect; otherwise wait 10 s for the
        // worker to end the connection.
        edcThread = new Thread(new Runnable() {
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    try {

                        /*
                         * 1) DISCONNECTED - enable adapter, restart adapter after failed connects, pair or connect
                         * 2) PAIRING - wait for bond state change
                         * 3) otherwise - wait
                         */

                        if(!tachoType.equalsIgnoreCase("VDO") && !tachoType.equalsIgnoreCase("STR")){

                            // Non-tacho modes keep the thread alive and check again every 5 s, so
                            // switching TACHO to VDO starts polling within about 5 s.
                            Thread.sleep(5000);
                            continue;

                        }else if (currentStatus == EDCStatus.Disconnected) {

                            //check if adapter is enabled
                            if (!bluetoothAdapter.isEnabled()) {
                                // Enabling is asynchronous, so the loop waits 3 s and re-checks
                                // instead of connecting right away.
                                bluetoothAdapter.enable();
                                Thread.sleep(3000);
                                continue;
                            } else {
                                //if connectToEDC is required, we firts request bluetoothAdapter restart, when first unable to connect - mean 5 requests, 10 after first restart, 15 after second and 20 after 3 is activated restart lock.
                                if (failedConnect >= (BTRestarts + 1) * 5 && System.currentTimeMillis() > BluetoothRestartLock) {

                                    // During the 10-minute lock the condition above is false, so
                                    // plain connect attempts continue. After the lock expires with
                                    // failedConnect still at 20 or more, this branch clears the
                                    // lock and both counters, starting the cycle again at 5.
                                    if (BTRestarts >= 3) {//After 3 restarts the restart lock is set for 10 minutes; when it expires, all BT counters are reset
                                        if (System.currentTimeMillis() > BluetoothRestartLock && BluetoothRestartLock != 0) {
                                            BluetoothRestartLock = 0;
                                            failedConnect = 0;
                                            BTRestarts = 0;
                                        } else {
                                            BluetoothRestartLock = System.currentTimeMillis() + (1000 * 60 * 10);
                                        }
                                    } else {
                                        // BTRestarts is incremented only when the restart
                                        // completes, either in restartBluetooth or when the
                                        // adapter receiver sees STATE_ON.
                                        restartBluetooth();
                                    }

                                } else {
                                    // May connect, look up the bonded device, or start pairing,
                                    // depending on whether EDC and EDCBTA are known.
                                    connectToEDC();
                                }

                            }

                        } else if (currentStatus == EDCStatus.Pairing) {
                            //When pairing, there is need for waiting, until error happened
                            continue;
                        } else {
                            // Covers Connected, Connecting and RestartingAdapter. After a reply or
                            // a timeout the worker calls disconnectEDC, so the next pass
                            // reconnects and one request is sent roughly every 10 s plus connect
                            // time.
                            Thread.sleep(10000);
                        }
                    } catch (InterruptedException e) {
                        // onDestroy interrupts this thread; an interrupt during a sleep ends the
                        // loop here.
                        break;
                    } catch (Exception e) {
                        Log.e("TACHOAPI_MANAGER", e.toString());
                    }
                }
            }
        });
        edcThread.start();
    }
    /**
     * Pair BT and connect to device
     */
    public void connectToEDC(){
        // EDC is cleared when a new EDCBTA address is set by admin command, which forces this
        // lookup again.
        if(EDC == null){
            // With no EDCBTA stored nothing happens and the state stays Disconnected, so the
            // manager calls again on its next pass.
            String EDCBTA = sharedPreferences.getString("EDCBTA", null);
            if(EDCBTA != null) {
                EDC = null;
                Set<BluetoothDevice> bonedDevices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice bondedDevice : bonedDevices) {
                    if (bondedDevice.getAddress().equalsIgnoreCase(EDCBTA)) {
                        EDC = bondedDevice;
                        break;
                    }
                }
                if (EDC != null) {
                    // The recursion goes only one level deep, because EDC is now set and the call
                    // takes the connect branch.
                    connectToEDC();
                } else {
                    // Pairing moves the state to Pairing, and the pairing receiver later returns
                    // it to Disconnected so this lookup runs again.
                    pairBluetooth(EDCBTA);
                }
            }
        }else{
            // disconnectEDC below sets the state back to Disconnected, so during the blocking
            // connect the state reads Disconnected until the socket is open.
            currentStatus = EDCStatus.Connecting;
            try {
                // Closing first ends any old worker through stopWorker and releases the previous
                // socket before a new one is opened.
                disconnectEDC();
                Log.d("TACHOAPI_BT_CONNECT", "Openning socket...");
                // An RFCOMM socket is opened to the fixed service UUID, which the EDC unit is
                // expected to offer.
                edcSocket = EDC.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                // Blocks the manager thread until the connection succeeds or throws; a throw is
                // counted as one failed connect below.
                edcSocket.connect();
                edcOutputStream = edcSocket.getOutputStream();
                edcInputStream = edcSocket.getInputStream();
                currentStatus = EDCStatus.Connected;
                Log.e("TACHOAPI_BT_CONNECT", "Socket open");

                // A successful connection resets the whole restart policy, including an active
                // lock.
                failedConnect = 0;
                BTRestarts = 0;
                BluetoothRestartLock = 0;

                beginEDCListener();
            }catch(Exception ex){
                // Each failure raises failedConnect, which drives the thresholds of 5, 10, 15 and
                // 20 in the manager loop.
                Log.e("TACHOAPI_BT_CONNECT", ex.toString());
                currentStatus = EDCStatus.Disconnected;
                failedConnect++;
            }
        }
    }
    /**
     * Start listen result
     */
    void beginEDCListener()  {
        // Starts a reader for exactly one reply line and then sends the request; the line, a 5 s
        // timeout or an I/O error ends the connection through edcDataReceiver.
        Log.d("TACHOAPI_BT_LISTENER", "Connected");
        // The fields are reset on each connection so that bytes from an earlier connection never
        // join a new line.
        stopWorker = false;
        readBufferPosition = 0;
        readBuffer = new byte[1024];
        workerThread = new Thread(new Runnable()
        {
            public void run()
            {
                Log.d("TACHOAPI_BT_LISTENER", "EDCL: " + Thread.currentThread().getId());

                // Read start time for the 5 s reply timeout.
                Long initTime = System.currentTimeMillis();

                while(!Thread.currentThread().isInterrupted() && !stopWorker)
                {
                    try
                    {
                        // After 5 s without a complete line the worker stops and reports null,
                        // which edcDataReceiver uses to escalate a pending command.
                        if(initTime + 5000 < System.currentTimeMillis()){
                            stopWorker = true;
                            Log.d("TACHOAPI_BT_LISTENER", "TimeOut REACHED");
                            edcDataReceiver(null);
                        }
                        // available() is polled, so the loop never blocks on read and can notice
                        // stopWorker and the timeout.
                        int bytesAvailable = edcInputStream.available();
                        if(bytesAvailable > 0)
                        {
                            byte[] packetBytes = new byte[bytesAvailable];
                            edcInputStream.read(packetBytes);
                            for(int i=0;i<bytesAvailable;i++)
                            {
                                byte b = packetBytes[i];
                                // A carriage return ends a line; the bytes collected before it are
                                // decoded as US-ASCII and passed on without the terminator.
                                if(b == '\r')
                                {
                                    byte[] encodedBytes = new byte[readBufferPosition];
                                    System.arraycopy(readBuffer, 0, encodedBytes, 0, encodedBytes.length);
                                    // A line feed that follows the carriage return stays outside
                                    // this line; edcDataReceiver strips any leftover line feeds
                                    // anyway.
                                    String data = new String(encodedBytes, "US-ASCII");
                                    Log.d("TACHOAPI_BT_LISTENER", "Received: " + data);

                                    readBufferPosition = 0;

                                    //The variable data now contains our full command
                                    edcDataReceiver(data);
                                }
                                else if(readBufferPosition < readBuffer.length)
                                {
                                    // Bytes beyond the 1024-byte buffer are dropped until the next
                                    // carriage return, so an overlong line arrives truncated, not
                                    // as an error.
                                    readBuffer[readBufferPosition++] = b;
                                }
                            }
                        }
                    }
                    catch (IOException ex)
                    {
                        // Also reached when disconnectEDC closes the streams under a running read,
                        // so an outside disconnect is reported as a null reply.
                        stopWorker = true;
                        edcDataReceiver(null);
                    }
                }
            }
        });

        // The reader starts before the request is written so that a fast reply cannot be missed.
        workerThread.start();
        // Exactly one request is written per connection.
        sendEDCRequest();
    }
    /**
     * Send tacho request
     */
    void sendEDCRequest(){
        try{
            byte[] data;
            // A pending configuration or reset command replaces the regular GET request, so no
            // tacho data is polled while a command waits for confirmation.
            if(pendingEDCCommand == null){
                // Fixed GET request terminated by CR LF.
                data = "$PCAN,T,GET,#KI##,*3F\r\n".getBytes();
            }else{
                Log.d("TACHOAPI_SEND_REQUEST", "SENDING: " + pendingEDCCommand);
                // The stored command has no terminator, so CR LF is added here.
                data = (pendingEDCCommand + "\r\n").getBytes();
            }
            edcOutputStream.write(data);
        }catch (IOException ex){
            Log.e("TACHOAPI_SEND_REQUEST", ex.toString());
            // After a write failure the worker sees closed streams or times out and reports null
            // to edcDataReceiver.
            disconnectEDC();
        }
    }
    /**
     * Handle data from tacho or api
     * @param data
     */
    void edcDataReceiver(String data){
        // Called on the worker thread with one reply line, or with null after a timeout or I/O
        // error; either way the connection is closed first, so each connection carries one
        // exchange.
        Log.e("API_EDC", "RECEIVED - " + data);
        // Closing here also sets stopWorker, so the worker stops after the line it just delivered.
        disconnectEDC();
        if(data != null) {
            // Strips CR and LF left around the line so the fixed character positions below line
            // up.
            data = data.replace("\n", "").replace("\r", "");
            // GET replies are parsed by fixed positions: index 13 is the driver 1 activity digit,
            // 14 the driver 2 digit, 16–17 and 19–20 the durations, and "@"-separated fields 1 and
            // 2 the cards.
            if(data.contains("GET")){
                // The limit of -1 keeps trailing empty fields, so an empty driver 2 card still
                // yields an empty string instead of a shorter array.
                String[] splitt = data.split("@", -1);
                // Short or badly split replies are dropped: edcData, lastEDCConnect and the tacho
                // block flag all stay as they were.
                if(data.length() < 21 || splitt.length < 3){
                    Log.e("API_EDC", "Malformed GET response");
                    return;
                }
                EDCData edc = new EDCData();
                // Digits 0–3 map to Rest, Available, Work and Drive; any other character leaves
                // driver 1 at whatever a new EDCData starts with.
                String dr1 = data.substring(13, 14);
                switch(dr1){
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
                // Driver 2 uses the same digit mapping as driver 1.
                String dr2 = data.substring(14, 15);
                switch(dr2){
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
                // Cards come from fields 1 and 2 of the "@" split, so a reply whose text contains
                // extra "@" separators would shift these fields.
                edc.setCard1(splitt[1]);
                edc.setCard2(splitt[2]);
                // Durations are stored as the raw two-character substrings, without parsing.
                edc.setDurationDriver1(data.substring(16, 18));
                edc.setDurationDriver2(data.substring(19, 21));

                // An empty card field, or one exactly 18 characters long, marks that driver
                // Unlogged whatever its activity digit said.
                if(edc.getCard1().equals("") || edc.getCard1().length() == 18){
                    edc.setDriver1(EDCData.Activity.Unlogged);
                }
                if(edc.getCard2().equals("") || edc.getCard2().length() == 18){
                    edc.setDriver2(EDCData.Activity.Unlogged);
                }
                // The receive time shown in the admin GET and diagnostic replies.
                edc.setTimeStamp(System.currentTimeMillis());

                // Called before edcData is replaced, so a listener that reads APIService.edcData
                // here still sees the previous reply.
                if(APIService.onDriverChangedListener != null) APIService.onDriverChangedListener.onDriver1ChangedActivity();

                // Activity rules compare the previous and new replies. The first reply is compared
                // against a synthetic driver 1 Unlogged, so a driver already logged in at start-up
                // triggers the order dialog.
                if(APIService.edcData != null){
                    //check if activity has changed
                    driverActivityChanged(edcData, edc);
                }else{
                    //no data, we will try init
                    EDCData edcExample = new EDCData();
                    edcExample.setDriver1(EDCData.Activity.Unlogged);
                    driverActivityChanged(edcExample, edc);
                }

                //push final data
                APIService.edcData = edc;
                // Diagnostic timestamp of the last parsed GET reply.
                APIService.lastEDCConnect = System.currentTimeMillis();
                // A valid reply lifts the block set when an SDK driver lookup failed in
                // requestDriver.
                temporalyBlockedTACHO = false;

                // Listeners receive the new data only after edcData has been replaced, unlike the
                // onDriver1ChangedActivity call above.
                if(APIService.onDriverChangedListener != null) APIService.onDriverChangedListener.onEDCDriverChanged(edc);

            }else if(data.contains("SET")){
                // Only the exact acknowledgements for the T1 or T2 configuration clear the pending
                // command and send a confirmation message; any other SET reply leaves the command
                // pending.
                if(data.equalsIgnoreCase("$PCAN,T,SET,T1,P0+0,###,*37") || data.equalsIgnoreCase("$PCAN,T,SET,T2,P0+0,###,*34")){
                    BridgeConn.sendMessage(this.getApplicationContext(), "Jednotka EDC potvrdila konfiguraci tachografu.", BridgeConn.ReportingType.Always);
                    pendingEDCCommand = null;
                }
            }
        } else { //If data == null, some problem has raised
            // A null reply escalates a pending command. A configuration command becomes a unit
            // reset, and a reset is dropped. For example, admin VDO → T1 sent → timeout → reset
            // sent next cycle → timeout → normal GET polling resumes.
            if(pendingEDCCommand != null){
                // A null reply with no pending command changes nothing here, and the manager
                // simply reconnects on its next pass.
                if (pendingEDCCommand.equalsIgnoreCase("$PCAN,T,SET,T2,P0+0,###,*34") || pendingEDCCommand.equalsIgnoreCase("$PCAN,T,SET,T1,P0+0,###,*37")) {
                    Log.d("API_EDC", "EQ: RESETING EDC UNIT");
                    pendingEDCCommand = "$PCAN,C,PWR,RST,5F";
                }else if (pendingEDCCommand.equalsIgnoreCase("$PCAN,C,PWR,RST,5F")){
                    Log.d("API_EDC", "EQ: UNIT_RESETT");
                    pendingEDCCommand = null;
                }
            }
        }
    }

    /**
     * Called from the manager, worker, sender and onDestroy; it ignores close errors and leaves
     * the fields set, so a later connect replaces them.
     */
    void disconnectEDC(){
        stopWorker = true;
        try {
            if(edcOutputStream != null) edcOutputStream.close();
        }catch (IOException ioe){}
        try {
            if(edcInputStream != null) edcInputStream.close();
        }catch (IOException ioe){}
        try {
            if(edcSocket != null) edcSocket.close();
        }catch (IOException ioe){}
        currentStatus = EDCStatus.Disconnected;
        Log.d("TACHOAPI_DISCONNECT", "DISCONNECTED");
    }
    /**
     * BT adapter status reviever
     */
    private final BroadcastReceiver bluetoothAdapterStateReceiver = new BroadcastReceiver() {
        // Only an adapter restart started by restartBluetooth reacts to state changes; every other
        // transition is just logged.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_OFF");
                        // Step two of a restart: once the adapter is off, it is turned back on.
                        if(currentStatus == EDCStatus.RestartingAdapter) bluetoothAdapter.enable();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_TURNING_OFF");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_ON");
                        // Step three: the restart counts once the adapter is on, and failedConnect
                        // restarts from 0 against the next, higher threshold.
                        if(currentStatus == EDCStatus.RestartingAdapter){
                            BTRestarts++;
                            failedConnect = 0;
                            currentStatus = EDCStatus.Disconnected;
                        }
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_TURNING_ON");
                        break;
                    case BluetoothAdapter.STATE_CONNECTED:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_CONNECTED");
                        break;
                    case BluetoothAdapter.STATE_CONNECTING:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_CONNECTING");
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTING:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_DISCONNECTING");
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        Log.d("TACHOAPI_BTSTATE", ">>STATE_DISCONNECTED");
                        break;
                }
            }
        }
    };
    /**
     * Restart bluetoth adapter
     */
    public void restartBluetooth(){
        // Begins a restart cycle. When the adapter is on, only disable is called and the adapter
        // receiver finishes the cycle; when it is already off, the restart is counted immediately.
        try {
            currentStatus = EDCStatus.RestartingAdapter;
            if (bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.disable();
            } else {
                bluetoothAdapter.enable();
                BTRestarts++;
                failedConnect = 0;
                currentStatus = EDCStatus.Disconnected;
            }
        }catch (Exception ex){
            // A failure returns to Disconnected without counting a restart, so the next manager
            // pass retries.
            Log.e("TACHOAPI_BT_RESTART", ex.getMessage());
            currentStatus = EDCStatus.Disconnected;
        }
    }
    /**
     * BT adapter paring reviever
     */
    private final BroadcastReceiver bluetoothPairingReceiver = new BroadcastReceiver() {
        // Handles both pairing intents registered in onCreate: PIN injection for the EDC device,
        // and deciding the next state after a bond change.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // The PIN is injected only for the configured EDCBTA device and only while fewer than
            // 3 attempts have been made.
            if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
                try {
                    BluetoothDevice mDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                    // The "null" default string matches no device address, so nothing is injected
                    // while EDCBTA is unset.
                    if (mDevice.getAddress().equalsIgnoreCase(sp.getString("EDCBTA", "null")) && failedPairing < 3) {
                        // The PIN comes from the EDCBTP preference, which the EDCBTP admin command
                        // can change.
                        byte[] pinBytes = sp.getString("EDCBTP", "6103").getBytes();
                        // setPin is looked up by reflection on the device's runtime class with a
                        // byte[] parameter.
                        final Method m = mDevice.getClass().getMethod("setPin", (new byte[]{}).getClass());
                        Log.d("TACHOAPI_PAIRING", "INSERTING PIN");
                        // The counter rises before the invoke, so an attempt that throws still
                        // counts toward the limit of 3.
                        failedPairing++;
                        m.invoke(mDevice, pinBytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("TACHOAPI_PAIRING", e.toString());
                }
            } else if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                // After any bond change the bonded list decides the outcome: found → Disconnected
                // so the manager connects; not found under 3 attempts → Disconnected so pairing
                // repeats; at 3 → one warning message.
                Log.d("TACHOAPI_PAIRING", ">>ACTION_BOND_STATE_CHANGED");

                // Reads the static preferences field, while the PIN branch above uses the
                // receiver's context preferences.
                String EDCBTA = sharedPreferences.getString("EDCBTA", null);

                if(EDCBTA != null) {
                    boolean found = false;
                    Set<BluetoothDevice> bonedDevices = bluetoothAdapter.getBondedDevices();

                    for (BluetoothDevice bondedDevice : bonedDevices) {//test if device is in pairedDevices
                        if (bondedDevice.getAddress().equalsIgnoreCase(EDCBTA)) {
                            found = true;
                            break;
                        }
                    }

                    // A successful bond resets the attempt counter to 0.
                    if (found) {
                        currentStatus = EDCStatus.Disconnected;
                        failedPairing = 0;
                    } else if (failedPairing >= 3) {
                        //pairing failed, no retry required now, wait until pin changed
                        if(failedPairing == 3){
                            // Raising the counter to 4 makes the warning one-off; only a
                            // successful bond or the EDCBTP admin command resets it.
                            failedPairing++;
                            ProConnectSdk proConnectSdk = new ProConnectSdk(APIService.this);
                            proConnectSdk.executeTask(new ProConnectTask<Object>() {
                                @Override
                                protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                                    Log.d("proConnectOrderKISS", "[99 (" + System.currentTimeMillis() + ")]STARTING");
                                    // The message says the pairing limit was reached, most likely
                                    // due to a wrong PIN, and that pairing resumes after a PIN
                                    // change or a terminal restart.
                                    proConnectSdk.getTextMessageClient().sendTextMessage(new SendTextMessageRequest("Došlo k dosažení maximálního počtu pokusů o spárování jednotky EDC. Nejpravděpodobnější příčinou této chyby, je špatný PIN pro připojení jednotky. Další pokus o spárování bude proveden po změně PINu, nebo restartu navigačního terminálu"));
                                    Log.d("proConnectOrderKISS", "[99 (" + System.currentTimeMillis() + ")]finish");
                                    return null;
                                }

                                @Override
                                protected void onFailure(ErrorInfo errorInfo) {
                                    super.onFailure(errorInfo);
                                    Crashlytics.logException(new Exception("99 " + errorInfo.errorDescription));
                                    Log.d("proConnectOrderKISS", "[99 (" + System.currentTimeMillis() + ")]FAILURE " + errorInfo.errorDescription);
                                }
                            });

                        }
                    } else {
                        // With failedPairing at 1 or 2 the manager calls connectToEDC again, and
                        // because EDC is still null that call pairs again.
                        currentStatus = EDCStatus.Disconnected;//Next step will be: CONNECTION.
                    }

                }
            }
        }
    };
    /**
     * Pair bluetooth device
     * @param MAC
     */
    public void pairBluetooth(String MAC){
        // Pairing holds the manager loop until the pairing receiver moves the state on.
        currentStatus = EDCStatus.Pairing;
        try {
            // An address that getRemoteDevice rejects ends up in the catch below and returns the
            // state to Disconnected.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(MAC);
            device.createBond();
        }catch(Exception ex){
            Log.e("TACHOAPI_BT_PAIRING", ex.toString());
            currentStatus = EDCStatus.Disconnected;
        }
    }

    /**
     * Ends rest or waiting activity when the vehicle starts moving
     */
    void vehicleIsMoving(){
        // Called from the speed callback once the vehicle has moved for over 5 s. It ends blocked
        // ODPOCINEK or CEKANI activities with a KONEC message, while JIZDA and DOPRAVNI_ZACPA stay
        // blocked.
        String designation = preferencesAsistent.getBlockedDesignation();
        // The designation is read before the blocked check and compared in both branches, so a
        // blocked state with any other designation falls through the switch unchanged.
        if(preferencesAsistent.isBlocked() && !designation.equals("JIZDA") && !designation.equals("DOPRAVNI_ZACPA")) {
            switch (designation){
                case "ODPOCINEK":
                    // For ODPOCINEK the message is sent before unblocking; CEKANI below does it
                    // the other way round.
                    BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("OD", WebFleetMessage.EndType.KONEC));
                    BridgeConn.unblockActivity(APIService.this);
                    break;
                case "CEKANI":
                    BridgeConn.unblockActivity(APIService.this);
                    BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("CE", WebFleetMessage.EndType.KONEC));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called on each distance packet after a baseline exists. It shows the finish-activity dialog
     * for stationary-work activities once the vehicle has gone over 500 distance units since its
     * last stop and exceeded 35 km/h.
     */
    void distanceFromLastStopChanged(){
        // Example: baseline 120000, current 120600 gives 600; with a peak of 40 km/h and NAKLADKA
        // blocked, the sound plays and the dialog opens, provided the last caution was over 60 s
        // ago.
        if(distanceFromLastStop > 500 && maxReachedSpeed > 35) {
            String designation = preferencesAsistent.getBlockedDesignation();
            if (preferencesAsistent.isBlocked() && (designation.equals("PORUCHA/NEHODA") || designation.equals("NAKLADKA") || designation.equals("VYKLADKA") || designation.equals("TANKOVANI") || designation.equals("PRIPOJENI_NAVESU") || designation.equals("ODPOJENI_NAVESU"))) {
                // lastActivityCaution keeps the alert to once a minute; a stop lasting over 5 s
                // resets it to 0 so the next trip can alert at once.
                if (System.currentTimeMillis() > lastActivityCaution + (1000*60)) {
                    lastActivityCaution = System.currentTimeMillis();
                    BridgeConn.playNotification(getApplicationContext(), R.raw.notify2);
                    if (!DialogDokonceteAktivitu.isShowing) {
                        Intent i = new Intent(this, DialogDokonceteAktivitu.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    }
                }
            }
        }
    }
    /**
     * Time of last caution notification - used for caution openning breaktime - 60 sec
     */
    private long lastActivityCaution;
    /**
     * Run onDriverChange notify
     * @param previous data
     * @param activity current eeding data
     */
    private void driverActivityChanged(EDCData previous, EDCData activity){
        // Runs on the EDC worker thread for every parsed GET reply. It first ends blocks that no
        // longer match driver 1's activity, then starts Rest or Available blocks if nothing is
        // blocked, then handles login, logout and card swaps.
        if(activity.getDriver1() != EDCData.Activity.Rest && preferencesAsistent.getBlockedDesignation().equals("ODPOCINEK")){
            BridgeConn.unblockActivity(this);
        }
        if(activity.getDriver1() != EDCData.Activity.Available && preferencesAsistent.getBlockedDesignation().equals("CEKANI")){
            BridgeConn.unblockActivity(this);
        }
        // DOPRAVNI_ZACPA survives only while the tacho shows Work or Drive; any other activity
        // ends it with a DZ KONEC message and a toast.
        if(activity.getDriver1() != EDCData.Activity.Work && activity.getDriver1() != EDCData.Activity.Drive && preferencesAsistent.getBlockedDesignation().equals("DOPRAVNI_ZACPA")){
            BridgeConn.sendWebfleetMessage(this, new WebFleetMessage("DZ", WebFleetMessage.EndType.KONEC));
            showToast("Aktivita dopravní zácpa byla automaticky ukončena - Změněn režim tachografu");
            BridgeConn.unblockActivity(APIService.this);
        }

        if(activity.getDriver1() == EDCData.Activity.Rest && !preferencesAsistent.isBlocked()){
            BridgeConn.blockActivity(this, "Odpočinek", "ODPOCINEK");
            BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("OD", WebFleetMessage.EndType.ZACATEK));
        }

        if(activity.getDriver1() == EDCData.Activity.Available && !preferencesAsistent.isBlocked()){
            BridgeConn.blockActivity(this, "Čekání", "CEKANI");
            BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("CE", WebFleetMessage.EndType.ZACATEK));
        }

        //If driver logged in on the tachograph
        if(previous.getDriver1() == EDCData.Activity.Unlogged && activity.getDriver1() != EDCData.Activity.Unlogged){
            // A transition from Unlogged to any logged-in state prompts for a trip reason.
            dialogEnterOrder();
        }
        // Logout ends the active transportation; otherwise a card swap between the two slots also
        // ends it.
        if(previous.getDriver1() != EDCData.Activity.Unlogged && activity.getDriver1() == EDCData.Activity.Unlogged){
            endOrder();
        }else{
            try{
                // Example: previous card1 "A" and new card2 "A" means driver 1 moved to the second
                // slot, which counts as a swap. Any exception in this check is logged to
                // Crashlytics and the order is left as it is.
                if((!previous.getCard1().isEmpty() && previous.getCard1().equalsIgnoreCase(activity.getCard2())) || (!previous.getCard2().isEmpty() && previous.getCard2().equalsIgnoreCase(activity.getCard1()))){
                    endOrder();
                }
            }catch (Exception ex) {
                Crashlytics.logException(ex);
            }
        }
    }

    /**
     * Fetches the current order list in an SDK task and hands a copy to endActualTransportation on
     * the same task thread.
     */
    private void endOrder(){
        proConnectSdk.executeTask(new ProConnectTask<Object>() {
            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                ArrayList<Order> orders = new ArrayList<Order>();
                orders.addAll(proConnectSdk.getOrderClient().getOrderList());
                endActualTransportation(orders);
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
                Crashlytics.logException(new Exception("46 " + errorInfo.errorDescription));
            }
        });
    }
    /**
     * Ends actual active transport
     * @param orders orderlist from API
     */
    public void endActualTransportation(ArrayList<Order> orders){
        // Deletes all orders sharing the active transportation's base number, but only when every
        // one of them is FINISHED or CANCELLED; otherwise nothing changes.
        ArrayList<Order> output = new ArrayList<>();
        String base = null;
        // The active transportation is stored as text, and the text "null" means none is active.
        if(!preferencesAsistent.getActiveTransportation().equalsIgnoreCase("null")){
            base = AuxiliaryClass.getOrderBase(preferencesAsistent.getActiveTransportation());
        }
        // Order bases are compared without regard to case, using AuxiliaryClass.getOrderBase on
        // both numbers.
        if(base != null){

            //collect all orders with the same base as the active transportation
            for(Order order : orders) {
                String orderBase = AuxiliaryClass.getOrderBase(order.number);
                if (orderBase.equalsIgnoreCase(base)) {
                    output.add(order);
                }
            }

            // When no order matches the base, the list is empty and counts as all finished, but
            // the delete loop then runs zero times and the active transportation stays set.
            boolean allFinished = true;
            for (Order order : output) {
                if(order.orderState.technicalOrderState != TechnicalOrderState.FINISHED && order.orderState.technicalOrderState != TechnicalOrderState.CANCELLED){
                    allFinished = false;
                    break;
                }
            }

            if (allFinished) {
                //we only delete orders when we have finished all orders
                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        // The stored item data, the active transportation and the GUI refresh are
                        // repeated inside the loop, once per deleted order.
                        for (Order order : output) {
                            proConnectSdk.getOrderClient().deleteOrder(new DeleteOrderRequest(order.id));
                            // Writing null to the string set clears the stored items for that
                            // order number.
                            sharedPreferences.edit().putStringSet("ORDERKISS-ITEMS-DATA:" + order.number, null).apply();
                            preferencesAsistent.setActiveTransportation(null);
                            externalUpdateGUI(GUI.ORDER);
                        }
                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        Crashlytics.logException(new Exception("47 " + errorInfo.errorDescription));
                    }
                });
            }
        }
    }
    /**
     * Resets all caution data for stop caution
     */
    public static void resetStopWatchdog(){
        // Restarts the one-minute moving window that ends DOPRAVNI_ZACPA and sets the stored
        // unstop distance back to the -1 starting value.
        ZACPA_lastVehicleStop = System.currentTimeMillis();
        ZACPA_unstopDistance = BigInteger.valueOf(-1);
    }

    /**
     * Max speed reached since last stop
     */
    double maxReachedSpeed = 0d;
    /**
     * Used by VehicleSpeed callback to handle the first speed packet after start up
     */
    boolean firstSpeedCheck = true;
    /**
     * Class, which holds reference to thread checking for last stop
     */
    Thread vehicleStopThread;

    /**
     * Logs each transfer event; only a completed transfer deletes the local file, so aborted or
     * failed files stay queued for the next 30 s pass.
     */
    public class MyTransferListener implements FTPDataTransferListener {
        final File file;

        public MyTransferListener(File file){
            this.file = file;
        }
        @Override
        public void started() {

            Log.v("OrderKISSFTP", "started");
            // Transfer started

        }

        @Override
        public void transferred(int i) {

            Log.v("OrderKISSFTP", "transferred");
            // Yet other length bytes has been transferred since the last time this
            // method was called

        }

        /**
         * Deleting the local file is what takes it out of the upload queue.
         */
        @Override
        public void completed() {

            Log.v("OrderKISSFTP", "completed");
            try{
                // The delete result is not checked, so a file that cannot be deleted is uploaded
                // again on the next pass.
                file.delete();
            }catch(Exception ex){

            }
            // Transfer completed

        }

        @Override
        public void aborted() {

            Log.v("OrderKISSFTP", "aborted");
            // Transfer aborted

        }

        @Override
        public void failed() {

            Log.v("OrderKISSFTP", "failed");
            // Transfer failed

        }

    }
    boolean stopThreadAllowed = false;

    /**
     * Handles vehicle speed changes from ProConnectSDK
     */
    class VehicleSpeedCallback extends UiCallback<VehicleSpeed> {
        /**
         * Every speed packet updates the cached speed and the speed listener, runs a one-off
         * start-up check, and then the stop or moving logic, depending on whether the speed is
         * within BridgeConn.VEHICLE_SPEED_TOLERANCE.
         */
        @Override
        public void onUiResult(VehicleSpeed vehicleSpeed) {

            lastVehicleSpeed = vehicleSpeed.vehicleSpeedKmh;
            if (onVehicleSpeedChangeListener != null) {
                onVehicleSpeedChangeListener.onSpeedChanged(vehicleSpeed.vehicleSpeedKmh, lastTotalDistance);
            }

            //"firstSpeedCheck" is to unlog, if user was logged while vehicle is still stopped.
            if (firstSpeedCheck) {
                // firstSpeedCheck belongs to the service, not the callback, so only the first
                // packet after service creation runs this check even when onStartCommand rebuilds
                // the callbacks.
                firstSpeedCheck = false;

                // At start-up a stationary vehicle ends a JIZDA block left over from before, and a
                // moving one starts JIZDA at once, without the 5 s delay used later.
                if(vehicleSpeed.vehicleSpeedKmh <= BridgeConn.VEHICLE_SPEED_TOLERANCE.floatValue()){
                    if(preferencesAsistent.isBlocked()){
                        if(preferencesAsistent.getBlockedDesignation().equals("JIZDA")){
                            BridgeConn.unblockActivity(APIService.this);
                            WebFleetMessage wfm = new WebFleetMessage("JI", WebFleetMessage.EndType.KONEC);
                            wfm.setDontCheck(true);
                            // A stored value of 0 suppresses the message; the TACHO admin command
                            // sets 0 for tacho modes and 30 for mode "0".
                            if(preferencesAsistent.getSharedPreferences().getInt("sendMessageDelay-JI-STOP", 1) != 0){
                                BridgeConn.sendWebfleetMessage(APIService.this, wfm);
                            }
                        }
                    }
                }
                else {
                    // Only an empty block slot gets JIZDA, so an activity already blocked is never
                    // replaced by the start-up check.
                    if(!preferencesAsistent.isBlocked()){
                        BridgeConn.blockActivity(APIService.this, "Jízda", "JIZDA");
                        WebFleetMessage wfm = new WebFleetMessage("JI", WebFleetMessage.EndType.ZACATEK);
                        wfm.setDontCheck(true);
                        // Same suppression rule as the stop case, using the start-delay preference
                        // that mode "0" sets to 60.
                        if(preferencesAsistent.getSharedPreferences().getInt("sendMessageDelay-JI-START", 1) != 0){
                            BridgeConn.sendWebfleetMessage(APIService.this, wfm);
                        }
                    }
                }
            }

            // MEANING: VEHICLE STATE - STOP
            if (vehicleSpeed.vehicleSpeedKmh <= BridgeConn.VEHICLE_SPEED_TOLERANCE.floatValue()) {
                // Resetting to 0 makes the next distance packet the new baseline for
                // distanceFromLastStop, and the peak speed restarts with it.
                lastVehicleStop = 0;
                APIService.this.maxReachedSpeed = 0;
                vehicleIsMoving = false;
                //BACK UP AREA - FOR TELL, WHEN VEHICLE WAS LAST TIME MOVING, FOR BREAKING MOVE AS A PART OF ORDER DIALOG
                if(BridgeConn.isVehicleMoving){
                    // The moving-to-stopped transition time is recorded only on the change, not on
                    // every stop packet.
                    BridgeConn.isVehicleMovingLastChange = System.currentTimeMillis();
                }
                BridgeConn.isVehicleMoving = false;

                // Refreshed on every stop packet, so the moving branch's one-minute traffic-jam
                // check counts only continuous movement.
                ZACPA_lastVehicleStop = System.currentTimeMillis();
                //Vehicle has not moved for 5 seconds
                if (System.currentTimeMillis() > (lastVehicleMove + 5000)) {
                    //MEANING: IF DRIVE ACTIVITY IS BLOCKED - STOP IT
                    if (preferencesAsistent.isBlocked() && preferencesAsistent.getBlockedDesignation().equals("JIZDA")) {
                        // Reached once no moving packet has come for over 5 s; lastVehicleMove
                        // starts at -1, so the first stop after start-up qualifies at once.
                        BridgeConn.unblockActivity(APIService.this);
                        if(preferencesAsistent.getSharedPreferences().getInt("sendMessageDelay-JI-STOP", 1) != 0){
                            BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("JI", WebFleetMessage.EndType.KONEC));
                        }
                    }

                    lastActivityCaution = 0;//RESETING TIME TO ALLOW OPENNING ACTIVITY END DIALOG

                }

                //Stop watcher thread is only created once. If vehicle moves - interrupt.
                if (vehicleLastStop == -1) {
                    // Set only when it is -1 and reset to -1 only by moving packets, so one
                    // watcher thread exists per stop.
                    vehicleLastStop = System.currentTimeMillis();
                    vehicleStopThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                while (!Thread.currentThread().isInterrupted()) {
                                    if (vehicleLastStop < System.currentTimeMillis() - (1000 * BridgeConn.VEHICLE_STOP_DIALOG)) {
                                        // The watcher interrupts itself after
                                        // BridgeConn.VEHICLE_STOP_DIALOG seconds; the next sleep
                                        // then throws, and the exception is printed.
                                        vehicleStopThread.interrupt();
                                        vehicleStopThread = null;
                                    }
                                    Thread.sleep(250);
                                }
                            } catch (Exception exx) {
                                exx.printStackTrace();
                            }
                        }
                    });
                    vehicleStopThread.start();
                }

                //ORDER REMINDER
                if (System.currentTimeMillis() > (APIService.lastVehicleIsMovingVoid + 300000)) {
                    // The order reminder repeats at most every 5 minutes while stopped, because
                    // dialogEnterOrder resets lastVehicleIsMovingVoid on each call, for example at
                    // t+301 s after a stamp at t.
                    dialogEnterOrder();
                }
            } else {
                // The moving branch handles packets above the speed tolerance.
                Log.d("OrderKISSShowDialog", "Rychlostní paket - Vůz se pohybuje");
                // MEANING VEHICLE STATE: MOVING
                //BACK UP AREA - FOR TELL, WHEN VEHICLE WAS LAST TIME MOVING, FOR BREAKING MOVE AS A PART OF ORDER DIALOG
                if(!BridgeConn.isVehicleMoving){
                    // The stopped-to-moving transition time is recorded once, and the 5 s check
                    // below measures from it.
                    BridgeConn.isVehicleMovingLastChange = System.currentTimeMillis();
                }
                vehicleIsMoving = true;
                BridgeConn.isVehicleMoving = true;

                // Stop packets compare with this value to wait 5 s before ending JIZDA.
                lastVehicleMove = System.currentTimeMillis();

                //SETTING MAX REACHED SPEED IN TIME
                if (vehicleSpeed.vehicleSpeedKmh > maxReachedSpeed) {
                    // The peak since the last stop, which distanceFromLastStopChanged requires to
                    // be over 35 km/h.
                    maxReachedSpeed = vehicleSpeed.vehicleSpeedKmh;
                }

                // Example: movement begins at t; a packet at t+6 s with nothing blocked starts
                // JIZDA, sends JI ZACATEK without checking the delay preference, and closes the
                // enter-activity dialog.
                if ( System.currentTimeMillis() > (BridgeConn.isVehicleMovingLastChange + 5000) ) {

                    Log.d("OrderKISSShowDialog", "Rychlostní paket - Vůz se pohybuje déle jak 5 vteřin");
                    //MEANING: IF NOT ALREADY BLOCKED - BLOCK, SEND INFO TO WEBFLEET
                    if(!preferencesAsistent.isBlocked()) {
                        BridgeConn.blockActivity(APIService.this, "Jízda", "JIZDA");
                        BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("JI", WebFleetMessage.EndType.ZACATEK));
                        Log.d("DETECTSENDTIME", "Vznik události: " + new SimpleDateFormat("MMddHHmmss").format(System.currentTimeMillis()));
                        APIService.requestCloseEnterActivityDialog();
                    }

                    // The order dialog is offered while moving too, at most once every 60 s
                    // because dialogEnterOrder refreshes the stamp.
                    if ( System.currentTimeMillis() > (APIService.lastVehicleIsMovingVoid + 60000) ) {
                        Log.d("OrderKISSShowDialog", "Rychlostní paket - Splněna podmínka 1");
                        dialogEnterOrder();
                    }

                    // Rest and waiting blocks end only after 5 s of continuous movement, not on a
                    // single moving packet.
                    vehicleIsMoving();
                }

                vehicleLastStop = -1;//SET TO -1 TO RESET STOP DIALOG
                stopThreadAllowed = false;
                // Movement cancels the stop watcher, so the next stop starts a fresh one.
                if(vehicleStopThread != null){
                    vehicleStopThread.interrupt();
                    vehicleStopThread = null;
                }

                //END TRAFFIC JAM AFTER A MINUTE OF MOVING
                if(ZACPA_lastVehicleStop != -1 && ZACPA_lastVehicleStop < System.currentTimeMillis() - (1000*60)){
                    // After over a minute with only moving packets, DOPRAVNI_ZACPA ends with a DZ
                    // KONEC message and a toast; -1 keeps this from repeating until the next stop
                    // packet.
                    ZACPA_lastVehicleStop = -1;
                    if(preferencesAsistent.isBlocked() && preferencesAsistent.getBlockedDesignation().equals("DOPRAVNI_ZACPA")){
                        BridgeConn.unblockActivity(APIService.this);
                        BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("DZ", WebFleetMessage.EndType.KONEC));
                        showToast(getString(R.string.DP_ZRUSENA_JIZDA));
                    }
                }
            }
        }


        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("AcmeDBG", "Error Callback<VehicleSpeed> " + errorInfo.errorDescription);
            // A failed speed stream drops the watcher reference without interrupting the thread.
            vehicleStopThread = null;
        }
    }

    class TotalDistanceCallback extends UiCallback<TotalDistance> {
        @Override
        public void onUiResult(TotalDistance totalDistance) {
            // Cached for the speed listener, which receives it with each speed packet.
            lastTotalDistance = totalDistance.distanceM;
            // A baseline of 0, at start-up or after any stop packet, takes this reading as the new
            // baseline; later readings give the distance since that stop.
            if (lastVehicleStop == 0) {
                lastVehicleStop = totalDistance.distanceM.longValue();
            } else {
                //Counts distance from last totalDistance control
                distanceFromLastStop = totalDistance.distanceM.longValue() - lastVehicleStop;
                // Example: baseline 50000, reading 50420 → distanceFromLastStop 420, still below
                // the 500 needed for a caution.
                distanceFromLastStopChanged();
            }

            //STOP DIALOG LISTENER

            if(preferencesAsistent.isBlocked() && preferencesAsistent.getBlockedDesignation().equals("DOPRAVNI_ZACPA")){
                // While DOPRAVNI_ZACPA is blocked, the target is the reading plus
                // BridgeConn.VEHICLE_UNSTOP_DISTANCE, kept until an unblock path or
                // resetStopWatchdog sets -1 again.
                if(ZACPA_unstopDistance == BigInteger.valueOf(-1)) {
                    ZACPA_unstopDistance = totalDistance.distanceM.add(BigInteger.valueOf(BridgeConn.VEHICLE_UNSTOP_DISTANCE));
                }else{
                    // compareTo returns -1, 0 or 1, so this fires only once the reading is
                    // strictly beyond the target, for example 10501 against 10500.
                    if(totalDistance.distanceM.compareTo(ZACPA_unstopDistance) >= 1){
                        BridgeConn.unblockActivity(APIService.this);
                        BridgeConn.sendWebfleetMessage(APIService.this, new WebFleetMessage("DZ", WebFleetMessage.EndType.KONEC));
                        showToast(getString(R.string.DP_ZRUSENA_VZDALENOST));
                    }
                }
            }
            else{
                // With no traffic-jam block, the target is set back to -1 on every packet.
                ZACPA_unstopDistance = BigInteger.valueOf(-1);
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            // Like the speed failure, this drops the stop-watcher reference without stopping the
            // thread.
            vehicleStopThread = null;
        }
    }
    /**
     * Handles driver changes from ProConnectSDK
     */
    class DriverChangeCallback extends UiCallback<Driver> {
        @Override
        public void onUiResult(Driver driver) {
            // SDK driver changes reach the listener only in TACHO mode "0"; in tacho modes the
            // driver comes from EDC replies.
            if (sharedPreferences.getString("TACHO", "X").equalsIgnoreCase("0")  && APIService.onDriverChangedListener != null) {
                if(driver != null){
                    APIService.onDriverChangedListener.onAPIDriverChanged(driver.name);
                }else{
                    APIService.onDriverChangedListener.onAPIDriverChanged(null);
                }
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("AcmeDBG", "Error Callback<Driver> " + errorInfo.errorDescription);
        }
    }
    /**
     * Handles new orders from ProConnectSDK
     */
    class NewOrderCallback extends UiCallback<Order> {
        @Override
        public void onUiResult(Order order) {
            // A new order triggers onOrderHasBeenUpdated, while updates and deletions trigger
            // onOrderListHasBeenChanged.
            if (APIService.onGUIDataChagedListener != null) APIService.onGUIDataChagedListener.onOrderHasBeenUpdated();
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("AcmeDBG", "Error Callback<Order> " + errorInfo.errorDescription);
        }
    }

    class OrderUpdateCallback extends UiCallback<OrderUpdated> {
        @Override
        public void onUiResult(OrderUpdated order) {
            if (APIService.onGUIDataChagedListener != null)
                APIService.onGUIDataChagedListener.onOrderListHasBeenChanged();
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("AcmeDBG", "Error Callback<Order> " + errorInfo.errorDescription);
        }
    }
    /**
     * Handles incoming text messages and admin commands
     */
    class TextMessageCallback extends UiCallback<TextMessage> {
        /**
         * Messages marked #OrderKISS are admin commands; each is deleted, executed, and answered
         * with a #KISS-ADMIN status message. #KISS-DISPO:E and #KISS-ITEMS go to AuxiliaryClass,
         * and any other message refreshes the unread count.
         */
        @Override
        public void onUiResult(TextMessage textMessage) {
            //we resolve command message
            String incommingCommand = textMessage.textMessage;
            String reply = "";
            Log.v("APIService", "received text message");
            // The message is deleted before any parsing, so even an unknown or failing command
            // leaves no trace in the message list.
            if (incommingCommand.contains("#OrderKISS")) {
                proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(textMessage.id));
                // SET takes everything after the first ":" and splits it on ";" into KEY=VALUE
                // pairs; for example "TACHO=VDO;USECASE=M" runs two commands and builds one reply.
                if (incommingCommand.contains("#OrderKISS-SET:")) {
                    reply = "Příkaz přijat\n";
                    incommingCommand = incommingCommand.substring(incommingCommand.indexOf(":") + 1);
                    ArrayList<String> commands = new ArrayList<String>(Arrays.asList(incommingCommand.split(";")));
                    for (String command : commands) {
                        if (command == null) continue;
                        try {
                            // A pair without "=" makes indexOf return -1 and substring throw, so
                            // that pair is reported as a failed command while the others still
                            // run.
                            String prikaz = command.substring(0, command.indexOf('='));
                            String paramter = "";

                            try {
                                paramter = command.substring(command.indexOf('=') + 1);
                            } catch (Exception ex) {

                            }


                            //DECISON OF WHAT COMAND
                            if (prikaz.contentEquals("TACHO")) {
                                // TACHO, EDCBTA, EDCBTP and USECASE keys are matched with exact
                                // case, and the other keys ignore case.
                                if (paramter.equalsIgnoreCase("VDO") || paramter.equalsIgnoreCase("STR") || paramter.equalsIgnoreCase("0") ||paramter.equalsIgnoreCase("X")) {
                                    sharedPreferences.edit().putString("TACHO", paramter.toUpperCase()).apply();
                                    // Updating the instance copy makes the EDC manager loop follow
                                    // the new mode on its next pass.
                                    tachoType = paramter.toUpperCase();

                                    // Both JI delays are set to 0 first, which suppresses the
                                    // speed-driven JI messages that check them; mode "0" then sets
                                    // them to 60 and 30.
                                    preferencesAsistent.getSharedPreferences().edit().putInt("sendMessageDelay-JI-START", 0).apply();
                                    preferencesAsistent.getSharedPreferences().edit().putInt("sendMessageDelay-JI-STOP", 0).apply();

                                    if(paramter.equalsIgnoreCase("VDO")){
                                        // The configuration command goes out on the next EDC
                                        // connection instead of GET and stays pending until
                                        // acknowledged or escalated by a timeout.
                                        pendingEDCCommand = "$PCAN,T,SET,T1,P0+0,###,*37";
                                        reply = reply + "TACHO ==> \"" + paramter.toUpperCase()+ "\" - (Čeká se na potvrzení EDC)\n";
                                    }else if(paramter.equalsIgnoreCase("STR")){
                                        pendingEDCCommand = "$PCAN,T,SET,T2,P0+0,###,*34";
                                        reply = reply + "TACHO ==> \"" + paramter.toUpperCase() + "\" - (Čeká se na potvrzení EDC)\n";
                                    }

                                    // Reply lines depend on the mode: VDO or STR get a
                                    // waiting-for-confirmation line plus a plain line, X gets one
                                    // plain line, and "0" adds none.
                                    if(paramter.equalsIgnoreCase("0")){
                                        preferencesAsistent.getSharedPreferences().edit().putInt("sendMessageDelay-JI-START", 60).apply();
                                        preferencesAsistent.getSharedPreferences().edit().putInt("sendMessageDelay-JI-STOP", 30).apply();
                                    }else{
                                        reply = reply + "TACHO ==> \"" + paramter.toUpperCase() + "\"\n";
                                    }
                                    //force driver data update based on new settings
                                    requestDriver(getApplicationContext());
                                } else {
                                    reply = reply + "TACHO ==> NEPLATNÝ REŽIM TACHOGRAFU - NEZMĚNĚNO\n";
                                }

                            } else if (prikaz.contentEquals("EDCBTA")) {
                                // Clearing EDC forces connectToEDC to look up or pair the new
                                // address, and the address is stored uppercase.
                                if (AuxiliaryClass.isMACValid(paramter)) {
                                    sharedPreferences.edit().putString("EDCBTA", paramter.toUpperCase()).apply();
                                    reply = reply + "EDCBTA ==> \"" + paramter.toUpperCase() + "\"\n";
                                    EDC = null;
                                } else {
                                    reply = reply + "EDCBTA ==> NEPLATNÁ MAC ADRESA - NEZMĚNĚNO\n";
                                }
                            } else if (prikaz.contentEquals("EDCBTP")) {
                                // The PIN is stored as sent; resetting the attempt counter and the
                                // state lets pairing with the new PIN start on the next manager
                                // pass.
                                sharedPreferences.edit().putString("EDCBTP", paramter).apply();
                                reply = reply + "EDCBTP ==> \"" + paramter.toUpperCase() + "\"\n";
                                failedPairing = 0;
                                currentStatus = EDCStatus.Disconnected;
                            } else if (prikaz.contentEquals("USECASE")) {

                                if (paramter.equalsIgnoreCase("D") || paramter.equalsIgnoreCase("M") || paramter.equalsIgnoreCase("C") || paramter.equalsIgnoreCase("E")) {
                                    // The use case is stored in the case it was sent, although the
                                    // reply shows it uppercased.
                                    sharedPreferences.edit().putString("USECASE", paramter).apply();
                                    reply = reply + "USECASE ==> \"" + paramter.toUpperCase() + "\"\n";
                                } else {
                                    reply = reply + "USECASE ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            }  else if (prikaz.equalsIgnoreCase("MESSAGE_REPORTING_ACTIVITY")) {
                                if(paramter.equalsIgnoreCase("0")){
                                    sharedPreferences.edit().putBoolean("MESSAGE_REPORTING_ACTIVITY",false).apply();
                                    reply = reply +  "reportNormalMessage ==> \"" + paramter.toUpperCase() + "\"\n";
                                }else if(paramter.equalsIgnoreCase("1")){
                                    sharedPreferences.edit().putBoolean("MESSAGE_REPORTING_ACTIVITY",true).apply();
                                    reply = reply +  "reportNormalMessage ==> \"" + paramter.toUpperCase() + "\"\n";
                                }else{
                                    reply = reply +  "reportNormalMessage ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("REPORTING_DRIVE")) {
                                if(paramter.equalsIgnoreCase("0")){
                                    sharedPreferences.edit().putBoolean("REPORTING_DRIVE",false).apply();
                                    reply = reply +  "reportDrive ==> \"" + paramter.toUpperCase() + "\"\n";
                                }else if(paramter.equalsIgnoreCase("1")){
                                    sharedPreferences.edit().putBoolean("REPORTING_DRIVE",true).apply();
                                    reply = reply +  "reportDrive ==> \"" + paramter.toUpperCase() + "\"\n";
                                }else{
                                    reply = reply +  "reportDrive ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("REPORTING_REST")) {
                                if(paramter.equalsIgnoreCase("0")){
                                    sharedPreferences.edit().putBoolean("REPORTING_REST",false).apply();
                                    reply = reply +  "reportRest ==> \"" + paramter.toUpperCase() + "\"\n";
                                }else if(paramter.equalsIgnoreCase("1")){
                                    sharedPreferences.edit().putBoolean("REPORTING_REST",true).apply();
                                    reply = reply +  "reportRest ==> \"" + paramter.toUpperCase() + "\"\n";
                                }else{
                                    reply = reply +  "reportRest ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("REPORTING_AVAILABLE")) {
                                if(paramter.equalsIgnoreCase("0")){
                                    sharedPreferences.edit().putBoolean("REPORTING_AVAILABLE",false).apply();
                                    reply = reply +  "reportAvailable ==> \"" + paramter.toUpperCase() + "\"\n";
                                }else if(paramter.equalsIgnoreCase("1")){
                                    sharedPreferences.edit().putBoolean("REPORTING_AVAILABLE",true).apply();
                                    reply = reply +  "reportAvailable ==> \"" + paramter.toUpperCase() + "\"\n";
                                }else{
                                    reply = reply +  "v ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("JI")) {
                                try {
                                    // The value must parse as an int and is stored as the start
                                    // delay; the GET reply later shows it with a seconds suffix.
                                    int value = Integer.parseInt(paramter);
                                    preferencesAsistent.getSharedPreferences().edit().putInt("sendMessageDelay-JI-START", value).apply();
                                    reply = reply + "JI ==> " + String.valueOf(value) + "\n";
                                } catch (Exception ex) {
                                    reply = reply + "JI ==> NEPLATNÝ PARAMETR\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("JS")) {
                                try {
                                    int value = Integer.parseInt(paramter);
                                    preferencesAsistent.getSharedPreferences().edit().putInt("sendMessageDelay-JI-STOP", value).apply();
                                    reply = reply + "JS ==> " + String.valueOf(value) + "\n";
                                } catch (Exception ex) {
                                    reply = reply + "JS ==> NEPLATNÝ PARAMETR\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("FOTO")) {
                                if (paramter.equalsIgnoreCase("0")) {
                                    sharedPreferences.edit().putBoolean("FOTO", false).apply();
                                    reply = reply + "FOTO ==> \"" + paramter.toUpperCase() + "\"\n";
                                } else if (paramter.equalsIgnoreCase("1")) {
                                    sharedPreferences.edit().putBoolean("FOTO", true).apply();
                                    reply = reply + "FOTO ==> \"" + paramter.toUpperCase() + "\"\n";
                                } else if (paramter.equalsIgnoreCase("DELBUF")) {
                                    String root = Environment.getExternalStorageDirectory().toString();
                                    File myDir = new File(root + "/images_for_upload");
                                    Integer count = 0;
                                    if (myDir.exists()) {
                                        for (File nextFile : myDir.listFiles()) {
                                            nextFile.delete();
                                            count++;
                                        }
                                        reply = reply + "DELBUF ==> \"Vymazáno " + count + " fotek\"\n";
                                    } else {
                                        reply = reply + "DELBUF ==> \"! SLOŽKA NEEXISTUJE, NENÍ CO MAZAT !\"\n";
                                    }
                                } else {
                                    reply = reply + "FOTO ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("FFTP")) {
                                if (paramter.equalsIgnoreCase("FTP") || paramter.equalsIgnoreCase("SFTP")) {
                                    sharedPreferences.edit().putString("FFTP", paramter).apply();
                                    reply = reply + "FFTP ==> \"" + paramter.toUpperCase() + "\"\n";
                                } else {
                                    reply = reply + "FFTP ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("FDIR")) {
                                if (paramter.equalsIgnoreCase("0") || paramter.equalsIgnoreCase("V")) {
                                    sharedPreferences.edit().putString("FDIR", paramter).apply();
                                    reply = reply + "FDIR ==> \"" + paramter.toUpperCase() + "\"\n";
                                } else {
                                    reply = reply + "FDIR ==> \"! NEZNÁMÝ PARAMETR !\"\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("CURR")){
                                Log.v("APIService", "CURR message");
                                boolean good = true;
                                // Every comma-separated code must appear exactly, with matching
                                // case, in this list; one unknown code rejects the whole value,
                                // and each unknown code is reported.
                                List<String> currencys = Arrays.asList("CZK", "EUR", "PLN", "HUF", "CHF", "DKK", "GBP", "USD", "BGN", "HRK", "NOK", "RON", "RUB", "SEK", "TRY", "ALL", "RSD", "BYN", "UAH", "MDL");
                                for (final String p : paramter.split(",")) {
                                    if(!currencys.contains(p)) {
                                        Log.v("APIService", "CURR loop false " + p);
                                        good = false;
                                        reply = reply + "CURR ==> " + p + " je neevidovaná měna\n";
                                    }
                                }
                                if (good) {
                                    Log.v("APIService", "CURR good true");
                                    sharedPreferences.edit().putString("CURR", paramter).apply();
                                    reply = reply + "CURR ==> \"" + paramter + "\"\n";
                                }
                            } else if (prikaz.equalsIgnoreCase("TN")){
                                Log.v("APIService", "TN message");
                                // Same all-or-nothing check as CURR, against the list of fuel
                                // payment names.
                                List<String> FuelStations = Arrays.asList("OMV","SHELL","DFC","EW","CSADUH","CSADUB","VISA","Hotově","CCS","DKV","UTA","AS24","Q8", "OWN");
                                boolean good = true;

                                for (final String p : paramter.split(",")) {
                                    if(!FuelStations.contains(p)) {
                                        Log.v("APIService", "TN loop false " + p);
                                        good = false;
                                        reply = reply + "TN ==> " + p + " je neevidovaná stanice\n";
                                    }
                                }

                                if (good) {
                                    Log.v("APIService", "TN good true");
                                    sharedPreferences.edit().putString("TN", paramter).apply();
                                    reply = reply + "TN ==> \"" + paramter + "\"\n";
                                }
                            } else {
                                // Unknown keys only add a reply line; nothing is stored.
                                reply = reply + "NEZNÁMÝ PŘÍKAZ: \"" + prikaz + "\"\n";
                            }
                        } catch (Exception ex) {
                            // The catch covers one pair at a time, so one failing pair does not
                            // stop the remaining commands.
                            Crashlytics.logException(ex);
                            reply = reply + "CHYBA PŘI PROVÁDĚNÍ PŘÍKAZU \n" + command + "\"\n";
                        }
                    }

                    //WRITE CONFIG FILE
                    saveConfig();

                } else if (incommingCommand.contains("#OrderKISS-GET")) {
                    // GET replies with the current settings and the last tacho reply, using each
                    // preference's default when it is unset.
                    reply = "Požadavek přijat\n";
                    reply = reply + "TACHO: " + sharedPreferences.getString("TACHO", "0") + "\n";
                    reply = reply + "EDCBTA: " + sharedPreferences.getString("EDCBTA", "---") + "\n";
                    reply = reply + "USECASE: " + sharedPreferences.getString("USECASE", "D") + "\n";
                    reply = reply + "JS: " + sharedPreferences.getInt("sendMessageDelay-JI-STOP", 60) + "s \n";
                    reply = reply + "JI: " + sharedPreferences.getInt("sendMessageDelay-JI-START", 60) + "s \n";
                    // "D" or "R" is chosen from the build type and placed before the version name.
                    reply = reply +  "VERSION: " + (BuildConfig.BUILD_TYPE.equals("debug")?"D":"R") + BuildConfig.VERSION_NAME + "\n";
                    reply = reply + "reportNormalMessage: " + sharedPreferences.getBoolean("MESSAGE_REPORTING_ACTIVITY", true) + "\n";


                    reply = reply + "\nSTAV TACHOGRAFU: \n";

                    if(edcData == null){
                        reply = reply + "Dosud nezískáno";
                    }else{
                        // An empty card string shows the driver as not logged in, whatever
                        // activity was parsed for that slot.
                        if (!edcData.getCard1().equalsIgnoreCase("")) {
                            reply = reply + "Řidič 1: " + edcData.getCard1();
                            switch (edcData.getDriver1()) {
                                case Rest:
                                    reply = reply + "(Odpočinek)\n";
                                    break;
                                case Available:
                                    reply = reply + "(Pohotovost)\n";
                                    break;
                                case Work:
                                    reply = reply + "(Práce)\n";
                                    break;
                                case Drive:
                                    reply = reply + "(Jízda)\n";
                                    break;
                            }
                        } else {
                            reply = reply + "Řidič 1: Nepřihlášen\n";
                        }

                        if (!edcData.getCard2().equalsIgnoreCase("")) {
                            reply = reply + "Řidič 2: " + edcData.getCard2();
                            switch (edcData.getDriver2()) {
                                case Rest:
                                    reply = reply + "(Odpočinek)\n";
                                    break;
                                case Available:
                                    reply = reply + "(Pohotovost)\n";
                                    break;
                                case Work:
                                    reply = reply + "(Práce)\n";
                                    break;
                                case Drive:
                                    reply = reply + "(Jízda)\n";
                                    break;
                            }
                        } else {
                            reply = reply + "Řidič 2: Nepřihlášen\n";
                        }

                        reply = reply + "Získáno: " + new SimpleDateFormat("dd.MM. HH:mm").format(new Date(APIService.edcData.getTimeStamp())) + "\n";
                    }

                    // The PIN is included only when the whole message equals
                    // "#OrderKISS-GET:EDCBTP", ignoring case, not for a plain GET.
                    if(incommingCommand.equalsIgnoreCase("#OrderKISS-GET:EDCBTP")){
                        reply = reply + "EDCBTP: " + sharedPreferences.getString("EDCBTP", "6103") + "\n";
                    }

                }
                else if(incommingCommand.contains("#OrderKISS-RESTART")){
                    // Restarts the app's launch activity as a new task and ends the process; if
                    // any step throws, the reply stays empty and an empty #KISS-ADMIN: status is
                    // sent.
                    try {
                        PackageManager pm = getPackageManager();
                        Intent intent = pm.getLaunchIntentForPackage(getPackageName());
                        ComponentName componentName = intent.getComponent();
                        Intent mainIntent = IntentCompat.makeRestartActivityTask(componentName);
                        startActivity(mainIntent);
                        System.exit(0);
                    }catch(Exception ex){
                        Crashlytics.logException(ex);
                    }
                }
                else if(incommingCommand.contains("#OrderKISS-RESET")){
                    reply = "Příkaz přijat\n";
                    // The suffixes are checked in the order ACTIVITY, TRANSPORT, ALL, so only the
                    // first match runs; with no suffix the reply is just the acknowledgement.
                    if(incommingCommand.contains(":ACTIVITY")){
                        preferencesAsistent.resetActivityData();
                        reply = reply + "Data aktivit byla zresetována!\n";
                    }else if(incommingCommand.contains(":TRANSPORT")){
                        preferencesAsistent.resetTransportData();
                        reply = reply + "Data přeprav byla zresetována!\n";
                    }else if(incommingCommand.contains(":ALL")){
                        preferencesAsistent.resetAllData();
                        reply = reply + "Veškerá data byla zresetována!\n";
                    }
                }
                else if(incommingCommand.contains("#OrderKISS-DIAG:EDC")){
                    // Reports the adapter, EDC state machine, thread and counter values together
                    // with the last tacho reply, for remote troubleshooting.
                    try {
                        reply = "DIAGNOSTIKA EDC MODULU\n";
                        if (bluetoothAdapter != null) {
                            reply = reply + (bluetoothAdapter.isEnabled() ? "BTA: ON\n" : "BTA: OFF\n");
                        }
                        String tachoType = sharedPreferences.getString("TACHO", "X");

                        reply = reply + "EDC Type:"+tachoType+"\n";
                        reply = reply + (edcData == null ? "edcData: null\n" : "edcData: OK\n");
                        reply = reply + "EDCStatus:" + currentStatus.name() + "\n";
                        reply = reply + (pendingEDCCommand == null ? "pendingEDCCommand: null\n" : "pendingEDCCommand: "+ pendingEDCCommand +"\n");


                        reply = reply + (workerThread == null ? "WT: null\n" : "WT: OK\n");
                        if(workerThread != null) {
                            reply = reply + "WT ID:" + workerThread.getId() + "\n";
                            reply = reply + "WT AL:" + workerThread.isAlive() + "\n";
                            reply = reply + "WT IT:" + workerThread.isInterrupted() + "\n";
                        }

                        reply = reply + (stopWorker ? "WT ST: true\n" : "WT ST: false\n");

                        reply = reply + (edcThread == null ? "EDCT: null\n" : "EDCT: OK\n");
                        if(edcThread != null) {
                            reply = reply + "EDCT ID:" + edcThread.getId() + "\n";
                            reply = reply + "EDCT AL:" + edcThread.isAlive() + "\n";
                            reply = reply + "EDCT IT:" + edcThread.isInterrupted() + "\n";
                        }

                        reply = reply + "failedConnects:" + failedConnect + "\n";
                        reply = reply + "BTRestarts:" + BTRestarts +"\n";
                        reply = reply + "BluetoothRestartLock:" + BluetoothRestartLock +"\n";
                        reply = reply + "failedPairing:" + failedPairing +"\n";
                        reply = reply + "lastEDCConnect:" + lastEDCConnect + "\n";
                        reply = reply + "timeStamp:" + System.currentTimeMillis() + "\n";


                        reply = reply + "\nSTAV TACHOGRAFU: \n";

                        if(APIService.edcData == null){
                            reply = reply + "Dosud nezískáno";
                        }else {
                            if (!APIService.edcData.getCard1().equalsIgnoreCase("")) {
                                reply = reply + "Řidič 1: " + APIService.edcData.getCard1();
                                switch (APIService.edcData.getDriver1()) {
                                    case Rest:
                                        reply = reply + "(Odpočinek)\n";
                                        break;
                                    case Available:
                                        reply = reply + "(Pohotovost)\n";
                                        break;
                                    case Work:
                                        reply = reply + "(Práce)\n";
                                        break;
                                    case Drive:
                                        reply = reply + "(Jízda)\n";
                                        break;
                                }
                            } else {
                                reply = reply + "Řidič 1: Nepřihlášen\n";
                            }

                            if (!APIService.edcData.getCard2().equalsIgnoreCase("")) {
                                reply = reply + "Řidič 2: " + APIService.edcData.getCard2();
                                switch (APIService.edcData.getDriver2()) {
                                    case Rest:
                                        reply = reply + "(Odpočinek)\n";
                                        break;
                                    case Available:
                                        reply = reply + "(Pohotovost)\n";
                                        break;
                                    case Work:
                                        reply = reply + "(Práce)\n";
                                        break;
                                    case Drive:
                                        reply = reply + "(Jízda)\n";
                                        break;
                                }
                            } else {
                                reply = reply + "Řidič 2: Nepřihlášen\n";
                            }

                            reply = reply + "Získáno: " + new SimpleDateFormat("dd.MM. HH:mm").format(new Date(APIService.edcData.getTimeStamp())) + "\n";
                        }
                    }catch (Exception ex){
                        // Any exception replaces the whole reply, dropping the lines gathered so
                        // far.
                        reply = "\nDIAGNOSTIKA SELHALA\n"+ex.getMessage();
                    }
                }
                else {
                    reply = "Přijatý příkaz je neznámého formátu nebo není podporován!\n";
                }


                // An effectively final copy is needed because the anonymous task captures the
                // reply.
                String finalReply = reply;
                proConnectSdk.executeTask(new ProConnectTask<Object>() {
                    @Override
                    protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                        // Every admin reply goes out as a status message with id 4 and a
                        // #KISS-ADMIN: prefix.
                        proConnectSdk.getTextMessageClient().sendTextStatusMessage(new SendTextStatusMessageRequest(4L, "#KISS-ADMIN:"+ finalReply));
                        return null;
                    }

                    @Override
                    protected void onFailure(ErrorInfo errorInfo) {
                        super.onFailure(errorInfo);
                        Crashlytics.logException(new Exception("38 " + errorInfo.errorDescription));
                    }
                });

            } else if (incommingCommand.contains("#KISS-DISPO:E")) {
                //Order items
                AuxiliaryClass.processDispo(getApplicationContext(), incommingCommand);
                // Here the message is processed before it is deleted, the reverse of the order
                // used in onStartCommand.
                proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(textMessage.id));
            }else if(incommingCommand.contains("#KISS-ITEMS")){
                Log.v("KISS", "#KISS-ITEMS");
                AuxiliaryClass.processItems(getApplicationContext(), incommingCommand);
                proConnectSdk.getTextMessageClient().deleteTextMessage(new DeleteTextMessageRequest(textMessage.id));
            }else{
                // Ordinary messages only refresh the unread count shown by the GUI listener.
                APIService.requestUnreadedMessages(service);
            }
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("AcmeDBG", "Error Callback<TextMessage> " + errorInfo.errorDescription);
        }
    }
    /**
     * Notifies activities, that order list has changed
     */
    class OrderDeletedCallback extends UiCallback<OrderDeleted> {
        @Override
        public void onUiResult(OrderDeleted order) {
            // A deleted order triggers the same list refresh as an updated one.
            if (APIService.onGUIDataChagedListener != null)
                APIService.onGUIDataChagedListener.onOrderListHasBeenChanged();
        }

        @Override
        public void onUiFailure(ErrorInfo errorInfo) {
            Log.v("AcmeDBG", "Error Callback<Order> " + errorInfo.errorDescription);
        }
    }
    /**
     * Notofication manager
     */
    private NotificationManager mNM;
    // Unique Identification Number for the Notification.
    // We use it on Notification start, and to cancel it.
    private int NOTIFICATION = 225;

    /**
     * Set by a running Upload task and cleared in its onPostExecute; the FTP thread skips its pass
     * while it is true.
     */
    boolean isUploading = false;

    /**
     * Show orderkiss notification
     */
    private void showNotification() {

        // Create intent that will bring our app to the front, as if it was tapped in the app
        // launcher
        Intent showTaskIntent = new Intent(this, UpdateApp.class);

        // Tapping the notification opens UpdateApp.
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                showTaskIntent,
                0);

        // setOngoing keeps the user from swiping the notification away while the service runs.
        Notification.Builder notification = new Notification.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher) // the status icon
                .setTicker("APIService running") // the status text
                .setWhen(System.currentTimeMillis()) // the time stamp
                .setContentTitle("OrderKISS")
                .setContentText("APIService running") // the contents of the entry
                .setContentIntent(contentIntent) // The intent to send when the entry is clicked
                .setOngoing(true); // Make this notification appear in the 'Ongoing events' section.
        // From Android O a notification needs a channel, so the channel is created and assigned
        // before notify is called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String CHANNEL_ID = "Channel69";
            notification.setChannelId(CHANNEL_ID);

            CharSequence name = "OrderKiss4";
            int importance =  NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            mNM.createNotificationChannel(mChannel);
        }
        // Send the notification.
        mNM.notify(NOTIFICATION, notification.build());
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding returns a LocalBinder whose getService gives the running instance.
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Tears down what onCreate set up: the notification, the three receivers, the EDC manager
        // thread and the socket. The beep and FTP threads are static and keep running.
        super.onDestroy();
        // Cancel the persistent notification.

        mNM.cancel(NOTIFICATION);
        unregisterReceiver(bluetoothAdapterStateReceiver);
        unregisterReceiver(bluetoothPairingReceiver);
        unregisterReceiver(unAttachCharger);
        // Interrupting ends the manager loop at its next sleep, and disconnectEDC below then stops
        // any worker.
        edcThread.interrupt();
        disconnectEDC();
        // Sends a broadcast with this action name as the service shuts down.
        Intent broadcastIntent = new Intent("cz.melrorex.orderkiss.background.RestartSensorReceiver");
        sendBroadcast(broadcastIntent);
    }

    /**
     * Used from activities
     */
    private final IBinder mBinder = new APIService.LocalBinder();
    /**
     * Used to bind service with activity
     */
    public class LocalBinder extends Binder {
        /**
         * Package-private, so only classes in this package can reach the instance through the
         * binder.
         */
        APIService getService() {
            return APIService.this;
        }
    }

    private void showToast(final String toast) {
        // Toasts are raised from the EDC worker thread and the SDK callbacks, so showing is posted
        // to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());

        handler.post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), toast, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void dialogEnterOrder(){
        // The stamp is refreshed even when no dialog opens, so the 60 s and 5-minute reminder
        // checks in the speed callback measure from every call.
        APIService.lastVehicleIsMovingVoid = System.currentTimeMillis();
        // The trip-reason dialog is offered only when neither an active transportation nor another
        // order is set; the sound plays even if the dialog is already showing.
        if(!preferencesAsistent.isActiveTransportation() && !preferencesAsistent.isOtherOrder()) {
            //start activity
            BridgeConn.playNotification(getApplicationContext(), R.raw.notify2);
            if(!DialogZadejteDuvodJizdy.isShowing) {
                Intent i = new Intent(this, DialogZadejteDuvodJizdy.class);

                // Passes whether an activity dialog is already open, so the dialog can take that
                // into account.
                i.putExtra("isAnyActivityDialogShowing", BridgeConn.isAnyActivityDialogShowing());
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                APIService.this.startActivity(i);
            }
        }
    }

    /**
     * Writes the main settings as JSON into config.orderkiss at the root of external storage,
     * replacing any old file. Any error is only logged, so the preferences stay the source of
     * truth.
     */
    private void saveConfig(){
        try {
            final File configfile = new File(Environment.getExternalStorageDirectory(), "config.orderkiss");
            // The old file is deleted and recreated instead of overwritten.
            if(configfile.exists()){
                Log.v("TACHO", "CONFIG EXISTS, DELETING");
                configfile.delete();
            }

            // The defaults here decide what is written for settings that were never set, for
            // example TACHO "X" and FFTP "FTP".
            JSONObject orderKissConfig = new JSONObject();
            orderKissConfig.put("TACHO", sharedPreferences.getString("TACHO", "X"));
            orderKissConfig.put("EDCBTA", sharedPreferences.getString("EDCBTA", null));
            orderKissConfig.put("EDCBTP", sharedPreferences.getString("EDCBTP", "6103"));
            orderKissConfig.put("USECASE", sharedPreferences.getString("USECASE", "D"));
            orderKissConfig.put("MESSAGE_REPORTING_ACTIVITY", sharedPreferences.getBoolean("MESSAGE_REPORTING_ACTIVITY", true));
            orderKissConfig.put("REPORTING_DRIVE", sharedPreferences.getBoolean("REPORTING_DRIVE", true));
            orderKissConfig.put("REPORTING_REST", sharedPreferences.getBoolean("REPORTING_REST", true));
            orderKissConfig.put("REPORTING_AVAILABLE", sharedPreferences.getBoolean("REPORTING_AVAILABLE", true));
            orderKissConfig.put("FOTO", sharedPreferences.getBoolean("FOTO", false));
            orderKissConfig.put("FFTP", sharedPreferences.getString("FFTP", "FTP"));
            orderKissConfig.put("FDIR", sharedPreferences.getString("FDIR", "0"));


            Log.v("TACHO1", sharedPreferences.getString("TACHO", "X"));

            Log.v("TACHO", orderKissConfig.getString("TACHO"));
            Log.v("TACHO", orderKissConfig.getString("USECASE"));
            configfile.createNewFile();

            FileOutputStream fOut = new FileOutputStream(configfile);
            OutputStreamWriter myOutWriter =
                    new OutputStreamWriter(fOut);
            // The JSON text goes through AuxiliaryClass.encrypt before it is written.
            myOutWriter.append(AuxiliaryClass.encrypt(orderKissConfig.toString()));
            myOutWriter.close();

            fOut.close();
        }catch (Exception ex){
            Crashlytics.logException(ex);
        }
    }

    /**
     * Uploads one snapshot of queued files over one FTP connection, then clears isUploading in
     * onPostExecute so the FTP thread can start the next batch.
     */
    private class Upload extends AsyncTask<File, Void, String> {
        final File[] files;
        public Upload(File[] files){
            this.files = files;
        }


        /**
         * The varargs parameter is ignored; the files passed to the constructor are uploaded.
         */
        @Override
        protected String doInBackground(File... fileName) {
            try{
                isUploading = true;
                // StrictMode is relaxed for this worker thread only, allowing network access on
                // it.
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();

                StrictMode.setThreadPolicy(policy);
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(APIService.this);
                FTPClient client = new FTPClient();
                // SFTP in the preference selects ftp4j's FTPES security, explicit TLS on the FTP
                // connection, not SSH.
                if (sharedPreferences.getString("FFTP", "FTP").equalsIgnoreCase("SFTP")) {
                    client.setSecurity(FTPClient.SECURITY_FTPES);
                }
                // The thread waits half a second before connecting.
                Thread.sleep(500);
                try {
                    Log.d("doInBackground", sharedPreferences.getString("FTP_LOGIN", "null"));
                    // Host, login and password come from preferences, defaulting to the text
                    // "null"; the port is always 21.
                    client.connect(sharedPreferences.getString("FTP_DEST", "null"), 21);
                    client.login(sharedPreferences.getString("FTP_LOGIN", "null"), sharedPreferences.getString("FTP_PASS", "null"));
                    // Binary mode sends photos byte for byte.
                    client.setType(FTPClient.TYPE_BINARY);
                        for(File file : files) {
                            //options:
                            //root or folder by document type, subfolder based on object name

                            client.changeDirectory("/");
                            // In folder mode "V", names containing _DOC_PP_, _DOC_SJ, _DOC_NP or
                            // _DOC_NE go to Doprava/objectName, for example "x_DOC_SJ1.jpg" with
                            // objectName "X1" → /Doprava/X1. Other files, or FDIR "0", stay in the
                            // root.
                            if ((file.getName().contains("_DOC_PP_")
                                    || file.getName().contains("_DOC_SJ")
                                    || file.getName().contains("_DOC_NP")
                                    || file.getName().contains("_DOC_NE"))
                                    && sharedPreferences.getString("FDIR", "0").equals("V")) {

                                FTPFile[] currentContent = client.list();
                                Log.v("APIService", "currentDirectory content is");

                                if (!doesFTPDirExist(currentContent, "Doprava")) {
                                    client.createDirectory("Doprava");
                                }
                                client.changeDirectory("Doprava");
                                Log.v("APIService", "currentDirectory is " + client.currentDirectory());

                                currentContent = client.list();
                                if (!doesFTPDirExist(currentContent, objectName)) {
                                    // When the object folder is missing and objectName is the text
                                    // "null", the whole batch ends here and the remaining files
                                    // wait for a later pass.
                                    if(objectName.equals("null")){
                                        Log.v("APIService", "Objectname not retrieved yet, skipping the upload cycle");
                                        return null;
                                    }
                                    client.createDirectory(objectName);
                                }
                                client.changeDirectory(objectName);
                            } else if (file.getName().contains("_SER")
                                    && sharedPreferences.getString("FDIR", "0").equals("V")) {
                                FTPFile[] currentContent = client.list();
                                Log.v("APIService", "currentDirectory content is");


                                if (!doesFTPDirExist(currentContent, "Servis")) {
                                    client.createDirectory("Servis");
                                }
                                client.changeDirectory("Servis");
                                Log.v("APIService", "currentDirectory is " + client.currentDirectory());

                                currentContent = client.list();
                                if (!doesFTPDirExist(currentContent, objectName)) {
                                    if (objectName.equals("null")) {
                                        Log.v("APIService", "Objectname not retrieved yet, skipping the upload cycle");
                                        return null;
                                    }
                                    client.createDirectory(objectName);
                                }
                                client.changeDirectory(objectName);
                            } else if (file.getName().contains("_VYH_")
                                    && sharedPreferences.getString("FDIR", "0").equals("V")) {

                                FTPFile[] currentContent = client.list();
                                Log.v("APIService", "currentDirectory content is");

                                if (!doesFTPDirExist(currentContent, "Vyhrady")) {
                                    client.createDirectory("Vyhrady");
                                }
                                client.changeDirectory("Vyhrady");
                                Log.v("APIService", "currentDirectory is " + client.currentDirectory());

                                currentContent = client.list();
                                if (!doesFTPDirExist(currentContent, objectName)) {
                                    if (objectName.equals("null")) {
                                        Log.v("APIService", "Objectname not retrieved yet, skipping the upload cycle");
                                        return null;
                                    }

                                    client.createDirectory(objectName);
                                }
                                client.changeDirectory(objectName);
                            } else if (file.getName().contains("_CMR_")
                                    && sharedPreferences.getString("FDIR", "0").equals("V")) {

                                FTPFile[] currentContent = client.list();
                                Log.v("APIService", "currentDirectory content is");

                                if (!doesFTPDirExist(currentContent, "CMR")) {
                                    client.createDirectory("CMR");
                                }
                                client.changeDirectory("CMR");
                                Log.v("APIService", "currentDirectory is " + client.currentDirectory());

                                currentContent = client.list();
                                if (!doesFTPDirExist(currentContent, objectName)) {
                                    if (objectName.equals("null")) {
                                        Log.v("APIService", "Objectname not retrieved yet, skipping the upload cycle");
                                        return null;
                                    }
                                    client.createDirectory(objectName);
                                }
                                client.changeDirectory(objectName);
                            }

                            // Each file first goes back to "/" and then to its category folder, so
                            // folder choices from earlier files never carry over.
                            Log.v("APIService", "currentDirectory is " + client.currentDirectory());

                            //append when the file already exists on the server
                            if (doesFTPFileExist(client.list(), file.getName())) {
                                Log.v("APIService", "file already exists, appending to" + file.getName());
                                // The upload restarts at the remote file's size, so a partial
                                // earlier transfer resumes; for example 40000 bytes on the server
                                // out of 100000 local sends the rest from offset 40000.
                                client.upload(file, client.fileSize(file.getName()), new MyTransferListener(file));
                            } else {
                                Log.v("APIService", "file doesnt exist, creating new file in ftp server " + file.getName());
                                // New files are uploaded whole, and MyTransferListener deletes the
                                // local copy once the transfer completes.
                                client.upload(file, new MyTransferListener(file));
                            }
                        }

                    // disconnect(true) ends the session with a proper QUIT.
                    client.disconnect(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // After an error the connection is closed where possible; the returned
                        // text is not used, since onPostExecute only clears the flag.
                        client.disconnect(true);
                    } catch (Exception e2) {
                        return e2.toString();
                    }
                }

                return null;
            }catch(Exception ex){
                return ex.toString();
            }
        }

        @Override
        protected void onPostExecute(String result)  {
            // Clearing the flag here, not in doInBackground, means isUploading stays set until the
            // whole task has finished.
            isUploading = false;
        }

    }

    /**
     * Called from the SDK task during FTP start-up.
     */
    private void setObjectInfo (String objectInfo){
        objectName = objectInfo;
        Log.v("objectName", "set objectName to " + objectName);
    }


    /**
     * Matches only an exact, case-sensitive name whose type is directory, so a plain file with
     * that name does not count.
     */
    private boolean doesFTPDirExist (FTPFile[] currentContent, String dirToFind){
        for (FTPFile content: currentContent) {
            if(content.getName().equals(dirToFind) && content.getType() == FTPFile.TYPE_DIRECTORY){
                return(true);
            }
            Log.v("APIService", "Content name: " + content.getName() +" type: " + content.getType());
        }
        return(false);
    }

    /**
     * Matches only an exact name whose type is file, which decides whether the upload resumes or
     * starts from the beginning.
     */
    private boolean doesFTPFileExist (FTPFile[] currentContent, String fileToFind){
        for (FTPFile content: currentContent) {
            Log.v("APIService", "type: " + content.getType());
            if (content.getName().equals(fileToFind) && content.getType() == FTPFile.TYPE_FILE) {
                return (true);
            }
            Log.v("APIService", "Content name: " + content.getName() +" type: " + content.getType());
        }
        return(false);
    }

    /**
     * Unplugging the charger hands off to BridgeConn.emergencySendPendingMessage with the
     * application context.
     */
    private final BroadcastReceiver unAttachCharger = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            BridgeConn.emergencySendPendingMessage(context.getApplicationContext());
        }
    };

    /**
     * Built in onStartCommand for a cold boot, and completed with the vehicle number inside an SDK
     * task.
     */
    WebFleetMessage coldBootWFM;
}
