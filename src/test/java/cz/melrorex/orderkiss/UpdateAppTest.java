/*
 * Drives the settings screen under Robolectric through a shared Device, which shows each built
 * activity and hands it back by class. Each BackOffice, opened over the test's temporary folder,
 * serves the version numbers, files and activation data that the screen asks for. Each test acts
 * through clicks, long presses or spinner selections, then calls device.run() so that posted work
 * finishes before it checks preferences, toasts, dialogs, the download manager, or the intents
 * gathered in device.others. Checks made after a try block depend on the work having finished
 * while that BackOffice was still open.
 */
package cz.melrorex.orderkiss;

import static cz.melrorex.orderkiss.ActivitiesTest.click;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/** Jobs 28-31: the settings screen (UpdateApp) against the back office. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    /**
     * Gives each test a fresh directory for BackOffice to serve, so an apk or manual written for
     * one test is never seen by another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * JUnit makes a new instance for every test method, so each test gets its own Device and none
     * of its state carries over.
     */
    private final Device device = new Device();

    private UpdateApp open() {
        // Runs the activity through its full setup lifecycle before handing it to the device, so
        // its views and listeners exist when the test touches them.
        device.show(Robolectric.buildActivity(UpdateApp.class).setup());
        return device.screen(UpdateApp.class);
    }

    @Test
    public void languageChoiceIsStoredAndApplied() {
        // Position 3 must give "uk". The later steps rely on position 2 giving the Russian texts
        // and position 0 the Czech ones.
        UpdateApp settings = open();
        ((Spinner) settings.findViewById(R.id.lang_spinner)).setSelection(3);
        // The spinner's selection callback is posted to the main looper, so the preference and
        // configuration are read only after run().
        device.run();
        assertEquals("uk", PreferenceManager.getDefaultSharedPreferences(device.application).getString("language", null));
        assertEquals("uk", settings.getResources().getConfiguration().locale.getLanguage());

        // Resetting the JVM default locale shows that opening the screen again brings back
        // Ukrainian from the stored "language" preference, and not from the locale left over.
        Locale.setDefault(Locale.ROOT);
        UpdateApp again = open();
        assertEquals(3, ((Spinner) again.findViewById(R.id.lang_spinner)).getSelectedItemPosition());
        assertEquals("uk", Locale.getDefault().getLanguage());

        // the app's texts in русский, then in Čeština again
        ((Spinner) again.findViewById(R.id.lang_spinner)).setSelection(2);
        device.run();
        assertEquals("Погрузка", loadingTile());
        ((Spinner) open().findViewById(R.id.lang_spinner)).setSelection(0);
        device.run();
        assertEquals("Nakládka", loadingTile());
    }

    /** The loading tile's text on the Activities screen, opened from the start. */
    private String loadingTile() {
        // Opens Activities anew so that it takes up the language stored last, then reads the text
        // of the entry whose designation is NAKLADKA.
        Activities screen = ActivitiesTest.open(device);
        return screen.rewrited.get(ActivitiesTest.indexOf(screen, "NAKLADKA")).getText();
    }

    @Test
    public void releaseCheckOnTheThirdTapSaysCurrentThenInstallsANewerRelease() throws Exception {
        // Only the release apk exists in the folder. Its content names 1.4.15, so the final check
        // can tell which build ended up in update.apk.
        Files.write(folder.getRoot().toPath().resolve("orderkiss4_release.apk"), "release 1.4.15".getBytes(StandardCharsets.UTF_8));
        UpdateApp settings = open();
        try (BackOffice office = new BackOffice(folder.getRoot(), "1.4.14", "1.4.20")) {
            click(device, R.id.update_app_btn);
            // The first two taps only give the "Neplatná volba" toast. The check itself runs on
            // the third tap.
            click(device, R.id.update_app_btn);
            assertEquals("Neplatná volba", ShadowToast.getTextOfLatestToast());
            click(device, R.id.update_app_btn);
            // With 1.4.14 on offer, the check reports that the version is already current and
            // starts nothing.
            assertEquals(settings.getString(R.string.JIZ_AKTUALNI_VERZE), ShadowToast.getTextOfLatestToast());
        }
        // No installer intent was started while no newer release was offered.
        assertTrue(device.others.isEmpty());

        try (BackOffice office = new BackOffice(folder.getRoot(), "1.4.15", "1.4.20")) {
            // One more tap runs the check, this time against 1.4.15, which does start an install.
            click(device, R.id.update_app_btn);
        }
        // The apk is expected to be copied into the app's files directory as update.apk and opened
        // with a VIEW intent carrying the package-archive MIME type.
        Intent installer = device.others.get(0);
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("release 1.4.15", new String(Files.readAllBytes(new File(settings.getFilesDir(), "update.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void debugCheckAfterTheLongPressesOffersTheDebugBuild() throws Exception {
        // Only the debug apk is written, and its content names 1.4.20, the second version the back
        // office offers.
        Files.write(folder.getRoot().toPath().resolve("orderkiss4_debug.apk"), "debug 1.4.20".getBytes(StandardCharsets.UTF_8));
        UpdateApp settings = open();
        try (BackOffice office = new BackOffice(folder.getRoot(), "1.4.14", "1.4.20")) {
            View update = settings.findViewById(R.id.update_app_btn);
            // The sequence needed is four long presses on the update button, one on the config
            // button, then four more on the update button. After only three of the last group, no
            // dialog exists yet.
            for (int press = 0; press < 4; press++) update.performLongClick();
            settings.findViewById(R.id.update_app_config).performLongClick();
            for (int press = 0; press < 3; press++) update.performLongClick();
            device.run();
            assertNull(ShadowDialog.getLatestDialog());
            update.performLongClick();
            device.run();
            // Confirming the download dialog fetches the debug apk and leads to the same installer
            // intent as a release.
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_ok).performClick();
            device.run();
        }
        assertEquals("application/vnd.android.package-archive", device.others.get(0).getType());
        assertEquals("debug 1.4.20", new String(Files.readAllBytes(new File(settings.getFilesDir(), "update.apk").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void activationStoresTheFtpAccountAndARefusedCodeStoresNothing() throws Exception {
        // TACHO is stored before the screen opens so the config dialog can be seen showing the
        // stored preferences.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(device.application);
        preferences.edit().putString("TACHO", "VDO").apply();
        open();
        try (BackOffice office = new BackOffice(folder.getRoot(), "1.4.14", "1.4.14")) {
            // Registers one valid code, K-4417, along with the server, login and password that
            // activating it should store.
            office.activation("K-4417", "ftp.vendor.example", "mr017", "heslo 4417");

            click(device, R.id.update_app_config);
            Dialog config = ShadowDialog.getLatestDialog();
            assertEquals("VDO", ((TextView) config.findViewById(R.id.dialog_config_view_TACHO)).getText().toString());
            ((EditText) config.findViewById(R.id.activate_code)).setText("K-0000");
            // K-0000 is not registered, so the attempt fails with the failure toast and no
            // FTP_DEST is written.
            config.findViewById(R.id.activate_button).performClick();
            device.run();
            assertEquals("Aktivace systému OrderKISS FTP selhala.", ShadowToast.getTextOfLatestToast());
            assertFalse(preferences.contains("FTP_DEST"));

            click(device, R.id.update_app_config);
            // The dialog is opened again, and the newest one is taken, because the refused attempt
            // leaves the earlier one out of use.
            config = ShadowDialog.getLatestDialog();
            ((EditText) config.findViewById(R.id.activate_code)).setText("K-4417");
            config.findViewById(R.id.activate_button).performClick();
            device.run();
        }
        // A successful activation writes all three account values, which UploadTest later reads as
        // FTP_DEST, FTP_LOGIN and FTP_PASS.
        assertEquals("Aktivace systému OrderKISS FTP byla úspěšně dokončena.", ShadowToast.getTextOfLatestToast());
        assertEquals("ftp.vendor.example", preferences.getString("FTP_DEST", null));
        assertEquals("mr017", preferences.getString("FTP_LOGIN", null));
        assertEquals("heslo 4417", preferences.getString("FTP_PASS", null));
    }

    @Test
    public void manualIsDownloadedWhereTheHelpReadsIt() throws Exception {
        // A minimal PDF is encoded as ISO-8859-1, so each character is one byte and the bytes can
        // be compared exactly with what arrives.
        byte[] pdf = "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n%%EOF\n".getBytes(StandardCharsets.ISO_8859_1);
        Files.write(folder.getRoot().toPath().resolve("manual.pdf"), pdf);
        UpdateApp settings = open();
        try (BackOffice office = new BackOffice(folder.getRoot(), "1.4.14", "1.4.14")) {
            click(device, R.id.update_app_manual);
        }
        // Robolectric's download manager shadow records every enqueued request, so the URI and
        // destination can be inspected.
        ShadowDownloadManager downloads = shadowOf((DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals("https://app.vendor.example/orderkiss/manual.pdf", request.getUri().toString());
        // the download manager writes only to external storage
        File manual = new File(settings.getExternalFilesDir(null), "manual.pdf");
        // The request's destination must be the exact file the help screen reads in the external
        // files directory.
        assertEquals(manual.getPath(), request.getDestination().getPath());
        // The content matching byte for byte shows that the bytes served by the back office
        // arrived in that file.
        assertArrayEquals(pdf, Files.readAllBytes(manual.toPath()));
        assertEquals(settings.getString(R.string.STAHOVANI_DOKONCENO), ShadowToast.getTextOfLatestToast());
    }
}
