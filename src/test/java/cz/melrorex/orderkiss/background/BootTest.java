/*
 * Sends shutdown and boot broadcasts to the application and checks the RU lines the service sends,
 * which kiss collects. Each boot must report the last shutdown time, formatted as MMddHHmmss. The
 * test then destroys the APIService instance held in its static field and checks that a new
 * instance replaces it without leaving the old instance's receivers registered.
 */
package cz.melrorex.orderkiss.background;

import static cz.melrorex.orderkiss.TransportsTest.kiss;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.preference.PreferenceManager;

import cz.melrorex.orderkiss.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.List;

/** Job 26: the terminal shutting down and booting, and the service started again when it ends. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {

    @Test
    public void eachBootReportsTheLastShutdownOnceAndAnEndedServiceStartsAgain() {
        Device device = new Device();
        device.application.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        device.run();
        // The shutdown receiver stores the time in milliseconds under "last_shutdown". The default
        // of 0 would mean nothing was stored.
        long shutdown = PreferenceManager.getDefaultSharedPreferences(device.application).getLong("last_shutdown", 0);
        assertTrue(shutdown > 0);

        device.application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.run();
        List<String> reports = kiss(device, "RU");
        assertEquals(1, reports.size());
        // The pattern fixes the layout of the line: the shutdown time after s, ten digits after r,
        // and iMR017 last.
        assertTrue(reports.get(0), reports.get(0).matches("RU10;s" + time(shutdown) + ";r\\d{10};iMR017;"));

        // the system ends the service
        Service service = APIService.service;
        service.onDestroy();
        device.run();
        assertNotSame(service, APIService.service);
        // Restarting the service must not send a second RU line by itself.
        assertEquals(1, kiss(device, "RU").size());
        // the ended service's receivers are gone: only the new one's is left
        assertEquals(1, shadowOf(device.application).getReceiversForIntent(new Intent(Intent.ACTION_POWER_DISCONNECTED)).size());

        // booting again with no shutdown in between: no shutdown time
        device.application.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.run();
        // The second boot's line is at index 1. With no shutdown stored, the test expects the
        // epoch, time(0), formatted the same way.
        assertTrue(kiss(device, "RU").get(1).contains(";s" + time(0) + ";"));
    }

    private static String time(long millis) {
        // Formats in the JVM default time zone, so the expected text matches what the app produces
        // in the same run. For example, 0 gives the epoch's month, day and time in that zone.
        return new SimpleDateFormat("MMddHHmmss").format(millis);
    }
}
