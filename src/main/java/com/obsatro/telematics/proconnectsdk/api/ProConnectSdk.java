package com.obsatro.telematics.proconnectsdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.obsatro.telematics.proconnectsdk.commons.AssertTool;
import com.obsatro.telematics.proconnectsdk.commons.BlockingCallback;
import com.obsatro.telematics.proconnectsdk.commons.InitializableClient;
import com.obsatro.telematics.proconnectsdk.commons.ProConnectSdkSubService;
import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.authentication.service.AuthenticationClient;
import com.obsatro.telematics.proconnectsdk.commons.connectionstatus.service.ConnectionStatusClient;
import com.obsatro.telematics.proconnectsdk.commons.custombinarydata.service.CustomBinaryDataClient;
import com.obsatro.telematics.proconnectsdk.commons.driver.service.DriverClient;
import com.obsatro.telematics.proconnectsdk.commons.onboarddiagnostics.service.OnBoardDiagnosticsClient;
import com.obsatro.telematics.proconnectsdk.commons.order.service.OrderClient;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.CallerIdentity;
import com.obsatro.telematics.proconnectsdk.commons.route.service.RouteClient;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.service.TextMessageClient;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.service.VehicleDetailsClient;
import com.obsatro.telematics.proconnectsdk.commons.vehiclestatus.service.VehicleStatusClient;
import com.obsatro.telematics.proconnectsdk.commons.version.service.VersionClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main class of the PRO.connect API, acting as an entry point for concurrency-safe access to all clients.
 */
public class ProConnectSdk {
    /** Action identifying the main TomTom daemon service. */
    private static final String DAEMON_SERVICE_ACTION = "com.obsatro.business.ttwd.TomTomWorkDaemonService";
    /** Package name identifying the TomTom PRO.connect NavPad NavApp.*/
    private static final String NAVPAD_NAVAPP_PACKAGE = "com.obsatro.navpad.navapp";
    /** Package name identifying the TomTom PRO.connect PND NavApp.*/ 
    private static final String PND_NAVAPP_PACKAGE = "com.obsatro.pnd.navapp";
    /** Meta data key for storing the API key in the AndroidManifest.xml of the including application.*/
    private static final String PRO_CONNECT_API_KEY_META_DATA_KEY = "com.obsatro.telematics.proconnectsdk.apikey";
    /** Package name identifying the TomTom PRO.connect SDK service.*/
    private static final String PRO_CONNECT_SERVICE_PACKAGE = "com.obsatro.telematics.proconnectsdk.service";
    /** Tag identifying logging output from the ProConnectSdk.*/
    private static final String LOG_TAG = ProConnectSdk.class.getName();
    
    /**
     * Holds at most one client per sub-service. Code that creates or clears entries also locks on
     * this map, so creation, binding and release do not interleave.
     */
    private final Map<ProConnectSdkSubService, AbstractClientImpl<?>> clientRegistry = new ConcurrentHashMap<ProConnectSdkSubService, AbstractClientImpl<?>>();
    private final CallerIdentity callerIdentity;
    private final Context context;
    /**
     * Becomes true once the first non-version client request completes a version call. Nothing
     * resets it, so it stays true for the life of this instance.
     */
    private volatile Boolean versionCheckOk = false;
    
    /**
     * Used to create clients for PRO.connect sub-services.
     */
    private interface ClientCreator {
        /**
         * Create and return a new {@link InitializableClient} instance
         * 
         * @return newly instantiated client for PRO.connect sub-service
         */
        AbstractClientImpl<?> create();
    }
    
    /**
     * Constructs the PRO.connect SDK.
     * 
     * @param context  the Android context from the user interface where this class is constructed.
     */
    public ProConnectSdk(final Context context) {
        this.context = AssertTool.notNull(context);
        // The services package is checked before the API key is read. A device without that
        // package therefore fails with IllegalStateException even if the manifest key is also
        // missing.
        checkProConnectSdkServiceInstalled();
        // Identity passed to every client: this app's package name plus the API key from its
        // manifest.
        callerIdentity = new CallerIdentity(this.context.getPackageName(), extractApiKey());
    }
    
    /**
     * Extract the API key from the AndroidManifest of the including application.
     * 
     * @return the PRO.connect API key specified in the AndroidManifest.
     */
    private String extractApiKey() {
    	try {
            // Reads this application's own manifest meta-data. NameNotFoundException for its own
            // package is not expected and is rethrown as IllegalStateException.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = packageInfo.applicationInfo.metaData;
			// A manifest with no meta-data and one without the key entry both give the same
			// IllegalArgumentException. Bundle.getString also returns null when the key holds a
			// non-string value.
			if (metaData == null) { 
				throw new IllegalArgumentException("API key missing in meta-data of AndroidManifest.xml.");
			} else {
				String apiKey = metaData.getString(PRO_CONNECT_API_KEY_META_DATA_KEY);
				if (apiKey == null) {
					throw new IllegalArgumentException("API key missing in meta-data of AndroidManifest.xml.");
				} else {
					return apiKey;
				}
			}
		} catch (final PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
    }
    
    /**
     * Executes the {@link ProConnectTask}. Primarily offered as means to integrate with already
     * existing asynchronous callback mechanisms. If not the case another option is to just let your own
     * {@link Runnable}/{@link AsyncTask} implementation extend the {@link ProConnectTask} directly.
     * 
     * @param proConnectTask  the {@link ProConnectTask} to execute in a background thread. 
     */
    public void executeTask(final ProConnectTask<?> proConnectTask) {
        // Runs the task with this SDK as its single parameter, which ProConnectTask.doInBackground
        // requires. AsyncTask.execute must be called from the main thread.
        proConnectTask.execute(this);
    }
   
    /**
     * @return the {@link VersionClient}, used to obtain the version of the SDK.
     */
    public VersionClient getVersionClient() {
        // The version client is the only one created without the version check first. That check
        // calls this method itself, so requiring it here would recurse.
        return createIfAbsent(ProConnectSdkSubService.VERSION, new ClientCreator() {
            @Override
            public VersionClientImpl create() {
                return new VersionClientImpl(callerIdentity);
            }
        });
    }

    /**
     * @return the {@link OrderClient}, used to manage orders.
     */
    public OrderClient getOrderClient() {
        return createIfAbsent(ProConnectSdkSubService.ORDER, new ClientCreator() {
            @Override
            public OrderClientImpl create() {
                return new OrderClientImpl(callerIdentity);
            }
        });
    }

    /**
     * @return the {@link TextMessageClient}, used to manage text messages to and from the driver.
     */
    public TextMessageClient getTextMessageClient() {
        return createIfAbsent(ProConnectSdkSubService.TEXT_MESSAGE, new ClientCreator() {
            @Override
            public TextMessageClientImpl create() {
                return new TextMessageClientImpl(callerIdentity);
            }
        });
    }

    /**
     * @return the {@link CustomBinaryDataClient}, used to manage custom binary data.
     */
    public CustomBinaryDataClient getCustomBinaryDataClient() {
        return createIfAbsent(ProConnectSdkSubService.CUSTOM_BINARY_DATA, new ClientCreator() {
            @Override
            public CustomBinaryDataClientImpl create() {
                return new CustomBinaryDataClientImpl(callerIdentity);
            }
        });
    }
    
    /**
     * @return the {@link AuthenticationClient}, used for authentication purposes on the device.
     */
    public AuthenticationClient getAuthenticationClient() {
        return createIfAbsent(ProConnectSdkSubService.AUTHENTICATION, new ClientCreator() {
            @Override
            public AuthenticationClientImpl create() {
                return new AuthenticationClientImpl(callerIdentity);
            }
        });
    }
    
    /**
     * @return the {@link DriverClient}, used for managing driver profiles.
     */
    public DriverClient getDriverClient() {
        return createIfAbsent(ProConnectSdkSubService.DRIVER, new ClientCreator() {
            @Override
            public DriverClientImpl create() {
                return new DriverClientImpl(callerIdentity);
            }
        });
    }
    
    /**
     * @return the {@link VehicleStatusClient}, used for fetching information on the status of the vehicle.  
     */
    public VehicleStatusClient getVehicleStatusClient() {
        return createIfAbsent(ProConnectSdkSubService.VEHICLE_STATUS, new ClientCreator() {
            @Override
            public VehicleStatusClientImpl create() {
                return new VehicleStatusClientImpl(callerIdentity);
            }
        });
    }
    
    /**
     * @return the {@link ConnectionStatusClient}, used for querying the connection status.
     */
    public ConnectionStatusClient getConnectionStatusClient() {
        return createIfAbsent(ProConnectSdkSubService.CONNECTION_STATUS, new ClientCreator() {
            @Override
            public ConnectionStatusClientImpl create() {
                return new ConnectionStatusClientImpl(callerIdentity);
            }
        });
    }
    
    /**
     * @return the {@link VehicleDetailsClient}, used for providing detailed information on the vehicle itself.
     */
    public VehicleDetailsClient getVehicleDetailsClient() {
        return createIfAbsent(ProConnectSdkSubService.VEHICLE_DETAILS, new ClientCreator() {
            @Override
            public VehicleDetailsClientImpl create() {
                return new VehicleDetailsClientImpl(callerIdentity);
            }
        });
    }
    
    /**
     * @return the {@link OnBoardDiagnosticsClient}, used for invoking onboard diagnostics.
     */
    public OnBoardDiagnosticsClient getOnBoardDiagnosticsClient() {
        return createIfAbsent(ProConnectSdkSubService.ON_BOARD_DIAGNOSTICS, new ClientCreator() {
            @Override
            public OnBoardDiagnosticsClientImpl create() {
                return new OnBoardDiagnosticsClientImpl(callerIdentity);
            }
        });
    }
    
    /**
     * @return the {@link RouteClient}, used for requesting and receiving routes.
     */
    public RouteClient getRouteClient() {
        return createIfAbsent(ProConnectSdkSubService.ROUTE, new ClientCreator() {
            @Override
            public RouteClientImpl create() {
                return new RouteClientImpl(callerIdentity);
            }
        });
    }
    
    /**
     * Scans for a NavApp package. 
     * 
     * @return the package of the installed NavApp software. 
     */
    private String getNavAppPackage() {
        // The NavPad package wins if both are installed; the PND package is only tried when NavPad
        // is absent. If neither is present this throws IllegalStateException.
        try {
            context.getPackageManager().getPackageInfo(NAVPAD_NAVAPP_PACKAGE, PackageManager.GET_META_DATA);
            Log.d(LOG_TAG, "NavPad NavApp detected");
            return NAVPAD_NAVAPP_PACKAGE;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                context.getPackageManager().getPackageInfo(PND_NAVAPP_PACKAGE, PackageManager.GET_META_DATA);
                Log.d(LOG_TAG, "PND NavApp detected");
                return PND_NAVAPP_PACKAGE;
            } catch (PackageManager.NameNotFoundException ex) {
                Log.w(LOG_TAG, "No NavApp package info found");
            }
        }
        throw new IllegalStateException("NavApp not installed.");
    }
    
    /**
     * Checks whether the PRO.connect SDK Services are installed on the device. 
     */
    private void checkProConnectSdkServiceInstalled() {
        try {
            context.getPackageManager().getPackageInfo(PRO_CONNECT_SERVICE_PACKAGE, PackageManager.GET_META_DATA);
        } catch (final PackageManager.NameNotFoundException e) {
            Log.w(LOG_TAG, "PRO.connect Services not installed.", e);
            throw new IllegalStateException("Services component of PRO.connect SDK not installed.");
        }
    }
    
    @SuppressWarnings("unchecked") 
    private <C extends InitializableClient> C createIfAbsent(final ProConnectSdkSubService subService, final ClientCreator clientCreator) {
        // Before any client other than the version client is handed out, getVersion runs once per
        // SDK instance. It is re-checked under the lock so threads arriving together run it once.
        // If it throws, the flag stays false and the next request tries again.
        if (!versionCheckOk && subService != ProConnectSdkSubService.VERSION) {
            synchronized (this) {
                if (!versionCheckOk) {
                    getVersionClient().getVersion();
                    versionCheckOk = true;
                }
            }
        }
        // Fast path without locking for a client that is already registered. The connected
        // callback is fired again so this caller still goes through the same blocking wait.
        AbstractClientImpl<?> client = clientRegistry.get(subService);
        // Every getter blocks the calling thread until the client reports back. Call the getters
        // from a background thread, for example through ProConnectTask.
        final BlockingCallback<C> cb = BlockingCallback.create();
        if (client == null) {
            synchronized (clientRegistry) {
                // Re-checked under the lock so two threads racing for the same sub-service create
                // only one client.
                client = clientRegistry.get(subService);
                if (client == null) {
                    client = clientCreator.create();
                    clientRegistry.put(subService, client);
                }
                // A thread that lost the creation race also reaches this point, registers its own
                // callback and binds the existing client. The callback is registered before
                // binding so it is in place when the connection is reported.
                client.setOnClientConnected(cb);
                createAndBind(subService, client);
            }
        } else {
            client.setOnClientConnected(cb);
            client.fireOnClientConnected();
        }
        // Unchecked cast. Each getter's creator returns the Impl matching that getter's declared
        // client type, and C relies on that pairing.
        return (C) cb.waitForResult();
    }

    /**
     * Starts the daemon service (if not already started) and binds the client to its sub-service.
     * 
     * @param subService  the {@link ProConnectSdkSubService} relating to the {@link InitializableClient} 
     * @param client      the client to bind to the sub-service.
     */
    private void createAndBind(final ProConnectSdkSubService subService, final AbstractClientImpl<?> client) {
        final Intent ttwdServiceIntent = new Intent(DAEMON_SERVICE_ACTION);
        try {
            // If no NavApp package is found, the error is only logged. The intent is then left
            // without a package and startService is still called.
            ttwdServiceIntent.setPackage(getNavAppPackage());
        } catch (IllegalStateException e) {
            Log.e(LOG_TAG, "Unable to determine NavApp package name", e);
        }
        context.startService(ttwdServiceIntent);

        Log.i(LOG_TAG, "Binding client '" + client.getClass().getSimpleName() + "_" + Version.CURRENT + "' to sub-service '" + subService + "'.");
        // Each sub-service has its own intent action, resolved inside the services package.
        // BIND_AUTO_CREATE creates the service if it is not already running.
        Intent intent = new Intent(subService.intentAction);
        intent.setPackage(PRO_CONNECT_SERVICE_PACKAGE);
        context.bindService(intent, client, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds from all the services. 
     */
    public void release() {
    	synchronized (clientRegistry) {
	        // Each client is invalidated before it is unbound. A failed unbind is logged so the
	        // remaining clients are still released.
	        for (final AbstractClientImpl<?> client : clientRegistry.values()) {
	            client.invalidate();
	            try {
	                context.unbindService(client);
	            } catch (Exception e) {
	                Log.w(LOG_TAG, "Failure during unbinding client '" + client.getClass().getSimpleName() + "', continuing...", e);
	            } 
	        }
	        // Later getters create and bind fresh clients. The version check flag is not reset, so
	        // the check does not run again.
	        clientRegistry.clear();
    	}
    }
}
