/*
 * Sends a settings text message to the device, then reads config.orderkiss from external storage
 * as Base64-encoded UTF-8 JSON and checks the received keys next to the TACHO default. Clearing
 * the default shared preferences and starting the device again stands for a reinstall, and the
 * values must then come back from the file. Each read uses a default that differs from the
 * expected value, so a missing key fails.
 */
package cz.melrorex.orderkiss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 27: the configuration file config.orderkiss on the terminal's storage. */
@RunWith(RobolectricTestRunner.class)
public class TerminalFilesTest {

    @Test
    public void theConfigurationIsKeptAsBase64JsonAndComesBackOnANewInstall() throws Exception {
        Device device = new Device();
        device.start();
        device.terminal.receiveTextMessage("#OrderKISS-SET:USECASE=C;EDCBTP=4711;REPORTING_REST=0");
        device.run();

        File file = new File(Environment.getExternalStorageDirectory(), "config.orderkiss");
        JSONObject config = new JSONObject(new String(Base64.decode(Files.readAllBytes(file.toPath()), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("X", config.getString("TACHO"));
        assertEquals("C", config.getString("USECASE"));
        assertEquals("4711", config.getString("EDCBTP"));
        // getBoolean passes only if the message's 0 was stored as boolean false, not as a string.
        assertFalse(config.getBoolean("REPORTING_REST"));

        // installed anew: the app's data are gone, the file on the storage is not
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(device.application);
        // commit writes at once, so the cleared preferences are in place before the next start
        // reads them.
        prefs.edit().clear().commit();
        device.start();
        assertEquals("C", prefs.getString("USECASE", "D"));
        assertEquals("4711", prefs.getString("EDCBTP", "6103"));
        assertFalse(prefs.getBoolean("REPORTING_REST", true));
    }
}
