/*
 * Drives start-up through MainActivity on a Robolectric device and checks where it ends. A normal
 * start lands on the main menu with the current order, removes old orders and sends a version
 * report only once. A missing permission makes it ask, then either go on or close. While the old
 * package is installed, start-up stops at an offer to open that package's uninstall page. Each
 * test builds a fresh Device, uses its terminal as the store of orders and sent status messages,
 * and reads results through device.screen and the Robolectric shadows.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.MenuHlaseniTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.obsatro.telematics.proconnectsdk.commons.Version;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.textmessage.parcelable.SendTextStatusMessageRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 1: the start-up from MainActivity to the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startReportsTheVersionOnceDeletesOldOrdersAndOpensTheMenu() {
        Device device = new Device();
        Order old = new Order(Version.CURRENT);
        old.number = "T23001-1";
        // The received time is 31 days back: 31 × 24 × 3600 × 1000 ms = 2 678 400 000. That is
        // above Integer.MAX_VALUE, so the L on 31 keeps the product in long. The assertion below
        // expects an order this old to be deleted at start.
        old.receivedTime = System.currentTimeMillis() - 31L * 24 * 3600 * 1000;
        device.terminal.addOrder(old);

        device.start();

        MenuHlaseni menu = device.screen(MenuHlaseni.class);
        // Neither T24117-1 nor order 201 is added here, so they come with every new Device, and
        // the menu must show that order as the actual command.
        assertTrue(text(menu, R.id.menu_hlaseni_actual_command).contains("T24117-1"));
        assertNull(device.terminal.getOrder(old.id));
        assertNotNull(device.terminal.getOrder(201));
        // Only the first sent status message is read; its statusId and optional text form the
        // version report.
        SendTextStatusMessageRequest report = device.terminal.getSentTextStatusMessages().get(0);
        assertEquals(16L, (long) report.statusId);
        // The build here is a release build (BuildConfig.BUILD_TYPE).
        assertEquals("#OrderKISS installed-version R1.4.14", report.optionalText);

        // A second start must not report again: the count of sent status messages stays at one.
        device.start();
        assertEquals(1, device.terminal.getSentTextStatusMessages().size());
    }

    @Test
    public void withoutPermissionsItAsksAndGoesOnOnceGranted() {
        Device device = new Device();
        // Denying CAMERA alone is enough to send MainActivity into its permission request; setup()
        // takes it through create, start and resume.
        shadowOf(device.application).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // The request carries seven permissions, so the activity asks for its whole set at once,
        // not only the denied one.
        assertEquals(7, shadowOf(main.get()).getLastRequestedPermission().requestedPermissions.length);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main.get()).getNextStartedActivity().getAction());
        // The shadow recorded the request as one started activity with the platform's permission
        // action; the null here shows nothing else was started.
        assertNull(shadowOf(main.get()).getNextStartedActivity());

        shadowOf(device.application).grantPermissions(Manifest.permission.CAMERA);
        // Request code 1 with result 0 (PERMISSION_GRANTED) plays the system's answer. The shadow
        // grant comes first, so any re-check of the permission passes too.
        main.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // The same controller is handed to device.show, after which the menu is expected as the
        // current screen.
        device.show(main);
        assertNotNull(device.screen(MenuHlaseni.class));
    }

    @Test
    public void aDeniedPermissionIsNotAskedAgainAndTheStartCloses() {
        Device device = new Device();
        shadowOf(device.application).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Reading the permission request here empties the queue, so the null after the denial
        // means the refusal started nothing new.
        assertNotNull(shadowOf(main.get()).getNextStartedActivity());
        main.get().onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        // With -1 (PERMISSION_DENIED) the activity finishes instead of asking again.
        assertTrue(main.get().isFinishing());
    }

    /** Job 2: while the old package is installed, only its uninstall page is offered. */
    @Test
    public void withTheOldVersionInstalledItOnlyOffersItsUninstallPage() {
        Device device = new Device();
        // A PackageInfo under the old package name, with an ApplicationInfo carrying the same
        // name, is installed in the shadow package manager so the app sees that package as
        // present.
        PackageInfo old = new PackageInfo();
        old.packageName = "cz.pallasoftware.orderkiss";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        shadowOf(device.application.getPackageManager()).installPackage(old);

        device.start();
        // MainActivity stays the screen in this case, and its openSettings button is the only way
        // on.
        device.screen(MainActivity.class).findViewById(R.id.openSettings).performClick();
        device.run();
        // The last intent in device.others is the one the click produced. It opens the system
        // app-details page for the old package, addressed by a package: URI.
        Intent settings = device.others.get(device.others.size() - 1);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:cz.pallasoftware.orderkiss", settings.getDataString());
        // With the old package present, neither the menu nor the version report happens.
        assertNull(device.screen(MenuHlaseni.class));
        assertTrue(device.terminal.getSentTextStatusMessages().isEmpty());
    }
}
