/*
 * Shows a dialog that starts an "other drive" of one of two kinds, each with its own type code (0
 * or 1) and prefix (SJ or NP), unless one is already running. A choice marks the drive in
 * PreferencesAsistent at once, then an SDK task reads the vehicle's object number. From the
 * prefix, that number and the time it builds a drive number, stores it, sends a Webfleet start
 * message carrying it and asks APIService to refresh the order view. The activity finishes right
 * after any button press without waiting for the task.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.objects.WebFleetMessage;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.text.SimpleDateFormat;

public class DialogJinaJizda extends Activity {

    public static boolean isShowing = false;

    PreferencesAsistent preferencesAsistent;
    ProConnectSdk proConnectSdk;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tapping outside just closes the dialog, since nothing changes until one of the drive
        // buttons is pressed.
        setFinishOnTouchOutside(true);

        preferencesAsistent = new PreferencesAsistent(this);
        proConnectSdk = new ProConnectSdk(this);

        setContentView(R.layout.dialog_jina_jizda);
        getWindow().setLayout(921, 475);

        Button storno = (Button) findViewById(R.id.dialog_pripojeninavesu_storno);
        Button servisniJizda = (Button) findViewById(R.id.dialog_jina_jizda_servisni);
        Button prepravaJizda = (Button) findViewById(R.id.dialog_jina_jizda_preprava);

        servisniJizda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one other drive may run at a time; if one is active, a toast reports it and
                // no preference changes.
                if (!preferencesAsistent.isOtherOrder()) {
                    // The flags are set on the UI thread before the SDK task starts, so a later
                    // tap already sees a drive running.
                    preferencesAsistent.setOtherOrder(true);
                    preferencesAsistent.setOtherOrderType(0);
                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                            // Falls back to UNKNOWN when the SDK returns no details or no object
                            // number.
                            String spz = "UNKNOWN"; {
                                VehicleDetails vehicleDetails = proConnectSdk.getVehicleDetailsClient().getVehicleDetails();

                                if (vehicleDetails != null)
                                    if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber != null) spz = proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber;
                            }

                            final String jina = spz;

                            // The rest is posted from the SDK task to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Prefix, object number and a ten-digit month-to-second time;
                                    // for example, an unknown vehicle gives SJ_UNKNOWN_ followed
                                    // by those ten digits, with no year.
                                    String num = new StringBuilder("SJ_").append(jina).append("_").append(new SimpleDateFormat("MMddHHmmss").format(System.currentTimeMillis())).toString();
                                    preferencesAsistent.setOtherOrderNumber(num);

                                    // Start message of type SJ with the drive number as parameter
                                    // p, matching the stored number.
                                    WebFleetMessage webFleetMessage = new WebFleetMessage("SJ", WebFleetMessage.EndType.ZACATEK);
                                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", num));

                                    BridgeConn.sendWebfleetMessage(DialogJinaJizda.this, webFleetMessage);

                                    // Makes the order screen show the newly started drive.
                                    APIService.externalUpdateGUI(APIService.GUI.ORDER);
                                }
                            });

                            return null;
                        }
                    });
                } else
                    Toast.makeText(DialogJinaJizda.this, getResources().getString(R.string.JIZ_PROBIHA_JINA_JIZDA), Toast.LENGTH_SHORT).show();
                // Finishes without waiting for the SDK task, which still posts its work
                // afterwards.
                finish();
            }
        });

        prepravaJizda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!preferencesAsistent.isOtherOrder()) {
                    preferencesAsistent.setOtherOrder(true);
                    // Same flow as the service button, with type code 1 and the NP prefix in both
                    // the number and the message.
                    preferencesAsistent.setOtherOrderType(1);
                    proConnectSdk.executeTask(new ProConnectTask<Object>() {
                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                            String spz = "UNKNOWN";
                            {
                                VehicleDetails vehicleDetails = proConnectSdk.getVehicleDetailsClient().getVehicleDetails();

                                if (vehicleDetails != null)
                                    if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber != null) spz = proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber;
                            }

                            final String jina = spz;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String num = new StringBuilder("NP_").append(jina).append("_").append(new SimpleDateFormat("MMddHHmmss").format(System.currentTimeMillis())).toString();
                                    preferencesAsistent.setOtherOrderNumber(num);

                                    WebFleetMessage webFleetMessage = new WebFleetMessage("NP", WebFleetMessage.EndType.ZACATEK);
                                    webFleetMessage.parameters.add(new WebFleetMessage.Parameter("p", num));
                                    BridgeConn.sendWebfleetMessage(DialogJinaJizda.this, webFleetMessage);
                                    APIService.externalUpdateGUI(APIService.GUI.ORDER);
                                }
                            });

                            return null;
                        }
                    });
                } else
                    Toast.makeText(DialogJinaJizda.this, getResources().getString(R.string.JIZ_PROBIHA_JINA_JIZDA), Toast.LENGTH_SHORT).show();
                finish();
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves without touching any preference.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogJinaJizda.isShowing = true;
    }

    /**
     * Cleared on pause rather than on destroy, so the flag is false whenever another window covers
     * the dialog.
     */
    @Override
    protected void onPause() {
        super.onPause();
        DialogJinaJizda.isShowing = false;
    }
}
