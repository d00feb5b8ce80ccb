/*
 * Feeds speed and odometer readings to the terminal double and checks how the service turns them
 * into the driver's activity. Five seconds of movement blocks the activity as JIZDA, and stopping
 * ends it. Distance moved ends a rest or a jam, or raises a warning when a breakdown is left open.
 * Instead of waiting in real time, the tests move a static timestamp back by 5001 ms between two
 * identical readings, so the second reading sees more than 5 s passed. The stop uses
 * APIService.lastVehicleMove, and the start uses BridgeConn.isVehicleMovingLastChange via drive.
 * idle(device, 61) passes the 60 s report delays, and sent lists the lines sent so far.
 */
package cz.melrorex.orderkiss.background;

import static cz.melrorex.orderkiss.ActivitiesTest.idle;
import static cz.melrorex.orderkiss.ActivitiesTest.open;
import static cz.melrorex.orderkiss.ActivitiesTest.sent;
import static cz.melrorex.orderkiss.ActivitiesTest.tap;
import static cz.melrorex.orderkiss.MenuHlaseniTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cz.melrorex.orderkiss.Activities;
import cz.melrorex.orderkiss.Device;
import cz.melrorex.orderkiss.MenuHlaseni;
import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.dialogs.DialogDokonceteAktivitu;
import cz.melrorex.orderkiss.other.BridgeConn;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 20: the vehicle's speed and odometer from the terminal, and what they do to the driver's activity. */
@RunWith(RobolectricTestRunner.class)
public class MovementTest {

    @Test
    public void drivingIsBlockedAsJizdaAndReportedWhenItStartsAndEnds() {
        Device device = new Device();
        device.start();
        MenuHlaseni menu = device.screen(MenuHlaseni.class);
        device.terminal.setSpeed(0);
        // Going from 0 to 50 starts the movement, but it is no drive until 5 s have passed.
        device.terminal.setSpeed(50);
        device.run();
        // a drive once the vehicle has moved for 5 s
        assertFalse(new PreferencesAsistent(device.application).isBlocked());
        drive(device, 50);
        assertEquals("JIZDA", new PreferencesAsistent(device.application).getBlockedDesignation());
        assertTrue(text(menu, R.id.menu_hlaseni_actualactivity).endsWith("Jízda"));
        // a drive is reported once it has lasted the set time (JI, 60 s by default)
        assertEquals(List.of(), sent(device));
        idle(device, 61);
        assertEquals(List.of("JI10;"), sent(device));

        // it ends after 5 s at a standstill (the last move is put 5 s back), reported once the stop
        // has lasted JS (60 s)
        device.terminal.setSpeed(0);
        // Shifting back the last move by 5001 ms lets the next zero reading count as a standstill
        // of more than 5 s.
        APIService.lastVehicleMove -= 5001;
        device.terminal.setSpeed(0);
        device.run();
        // "----" is what the menu shows once no activity is running.
        assertEquals("----", text(menu, R.id.menu_hlaseni_actualactivity));
        idle(device, 61);
        assertEquals(List.of("JI10;", "JI20;"), sent(device));
    }

    @Test
    public void movingEndsARestAndAJamAfterItsDistanceAndWarnsOfWorkLeftOpen() {
        Device device = new Device();
        Activities activities = open(device);
        PreferencesAsistent prefs = new PreferencesAsistent(device.application);
        device.terminal.setSpeed(0);
        // Sets the odometer to 100000 m. Every distance below is measured from this reading or a
        // later one.
        device.terminal.setOdometer(100000);

        tap(device, activities, "ODPOCINEK");
        idle(device, 61);
        // Driving ends the rest, which unblocks the activity and sends OD20 after the OD10 sent at
        // the 60 s mark.
        drive(device, 20);
        assertFalse(prefs.isBlocked());
        assertEquals(List.of("OD10;", "OD20;"), sent(device));

        // the first reading in a jam sets where it ends: 3000 m on
        device.terminal.setSpeed(0);
        tap(device, activities, "DOPRAVNI_ZACPA");
        // The first reading after the tap, 101000, sets the jam's end at 101000 + 3000 = 104000.
        // At 104000 it is still blocked, and only 104001 ends it.
        device.terminal.setOdometer(101000);
        device.terminal.setOdometer(104000);
        device.run();
        assertEquals("DOPRAVNI_ZACPA", prefs.getBlockedDesignation());
        device.terminal.setOdometer(104001);
        device.run();
        assertFalse(prefs.isBlocked());
        assertEquals(device.application.getString(R.string.DP_ZRUSENA_VZDALENOST), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("OD10;", "OD20;", "DZ10;", "DZ20;"), sent(device));

        // a breakdown left open: more than 500 m from the stop, above 35 km/h, raises the warning
        tap(device, activities, "PORUCHA/NEHODA");
        device.terminal.setSpeed(0);
        // The stop is recorded at 105000. At 105500 the vehicle is exactly 500 m away, which is
        // not more than 500, so no dialog appears. At 105501 the dialog naming the breakdown
        // opens, with the speed at 40, above 35.
        device.terminal.setOdometer(105000);
        device.terminal.setSpeed(40);
        device.terminal.setOdometer(105500);
        device.run();
        assertNull(device.screen(DialogDokonceteAktivitu.class));
        device.terminal.setOdometer(105501);
        device.run();
        assertTrue(Device.describe(device.screen(DialogDokonceteAktivitu.class)).contains(device.application.getString(R.string.PORUCHA_NEHODA)));
    }

    /**
     * The vehicle moving at that speed for more than 5 s: on the app's clock, the real one, the
     * start of the move is put 5 s back.
     */
    public static void drive(Device device, double kmh) {
        // The first reading records the change in movement at the current time.
        device.terminal.setSpeed(kmh);
        device.run();
        // Moving that time back by 5001 ms makes the identical second reading see more than 5 s of
        // movement, so the drive begins without a real wait.
        BridgeConn.isVehicleMovingLastChange -= 5001;
        device.terminal.setSpeed(kmh);
        device.run();
    }
}

