/*
 * Drives one simulated device through two reminders. First, the activity dialog appears by itself,
 * is dismissed, and appears again once the stored last-reminder time is moved back past a minute.
 * Then driving with no transport brings up the reason-for-drive dialog, whose transport button
 * leads to the transports screen, while an active transport makes the same due reminder pass
 * silently. Both reminders are timed from static fields of APIService, which the test shifts back
 * by 60001 ms so a minute counts as gone without waiting.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.ActivitiesTest.until;
import static cz.melrorex.orderkiss.background.MovementTest.drive;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cz.melrorex.orderkiss.background.APIService;
import cz.melrorex.orderkiss.dialogs.DialogZadejteAktivitu;
import cz.melrorex.orderkiss.dialogs.DialogZadejteDuvodJizdy;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

/** Job 21: the reminders to set an activity and to give the reason for a drive. */
@RunWith(RobolectricTestRunner.class)
// Robolectric keeps one sandbox (class loader) per configuration, and the app's statics in it,
// among them the reminder thread that APIService starts once per process and its last reminder
// time. A package of its own here (it holds no classes) gives this test a fresh sandbox, as a new
// process on the terminal.
@Config(instrumentedPackages = "cz.melrorex.orderkiss.reminders")
public class RemindersTest {

    @Test
    public void withNoActivityItAsksForOneAndDrivingWithNoTransportAsksWhy() throws Exception {
        Device device = new Device();
        device.start();
        // the reminder thread looks twice a second
        until(device, () -> device.screen(DialogZadejteAktivitu.class) != null);
        // The first dialog is kept so the later wait can tell a newly shown dialog from this one
        // by identity rather than by class.
        DialogZadejteAktivitu answered = device.screen(DialogZadejteAktivitu.class);
        answered.findViewById(R.id.uni_dialog_warning_ok).performClick();
        device.run();
        assertFalse(DialogZadejteAktivitu.isShowing);
        // and again once its minute has passed (on the real clock, so the last reminder is put back)
        Field last = APIService.class.getDeclaredField("lastNotifyShow");
        last.setAccessible(true);
        // lastNotifyShow is a private static field, so reflection with a null receiver reads and
        // writes it; subtracting 60001 leaves it just over a minute in the past.
        last.setLong(null, last.getLong(null) - 60001);
        until(device, () -> device.screen(DialogZadejteAktivitu.class) != answered);
        device.screen(DialogZadejteAktivitu.class).findViewById(R.id.uni_dialog_warning_ok).performClick();
        device.run();

        // driving more than a minute after the last reminder of the reason
        APIService.lastVehicleIsMovingVoid -= 60001;
        device.terminal.setSpeed(0);
        drive(device, 50);
        device.screen(DialogZadejteDuvodJizdy.class).findViewById(R.id.dialog_vystraha_preprava).performClick();
        device.run();
        assertNotNull(device.screen(ZacatekPrepravy.class));

        // not while a transport is active
        new PreferencesAsistent(device.application).setActiveTransportation("T24117");
        APIService.lastVehicleIsMovingVoid -= 60001;
        // The number of screens before the speed change; an equal number afterwards shows that no
        // reminder dialog was pushed.
        int shown = device.screens.size();
        device.terminal.setSpeed(55);
        device.run();
        assertEquals(shown, device.screens.size());
        // it was due, and passed over
        assertTrue(APIService.lastVehicleIsMovingVoid > System.currentTimeMillis() - 1000);
    }
}
