/*
 * Stores the FTP account in preferences, starts the service and puts a photo into
 * images_for_upload on external storage. It then opens a CompanyFtp server over a temporary folder
 * and wakes the upload thread. The test passes when the photo is deleted locally and the same
 * bytes are on the server under Doprava/MR017/. Both tests share upload() and differ only in FFTP
 * and in whether the server refuses plain connections.
 */
package cz.melrorex.orderkiss.background;

import static cz.melrorex.orderkiss.ActivitiesTest.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;
import android.preference.PreferenceManager;

import cz.melrorex.orderkiss.CompanyFtp;
import cz.melrorex.orderkiss.Device;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Job 24: the photos waiting in images_for_upload go to the company's FTP server. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void photoGoesToTheVehiclesFolderOfItsKindAndIsDeleted() throws Exception {
        upload("FTP", false);
    }

    /** FFTP=SFTP: to a server that takes secure connections only, over TLS. */
    @Test
    public void withSecureTransferSetThePhotoGoesOverTls() throws Exception {
        upload("SFTP", true);
    }

    private void upload(String protocol, boolean secureOnly) throws Exception {
        Device device = new Device();
        // The same account values that activation stores in UpdateAppTest, with FDIR and FFTP
        // added. apply() is enough because the service reads them after start().
        PreferenceManager.getDefaultSharedPreferences(device.application).edit()
                .putString("FTP_DEST", "ftp.vendor.example").putString("FTP_LOGIN", "mr017")
                .putString("FTP_PASS", "heslo 4417").putString("FDIR", "V").putString("FFTP", protocol).apply();
        // a new app process: the upload thread of an earlier test's service is not this one's
        APIService.ftpThread = null;
        device.start();

        File photo = new File(Environment.getExternalStorageDirectory(), "images_for_upload/KISS_MR017_250312_101530_7_DOC_PP_T24117.jpg");
        byte[] jpeg = "JPEG of the delivery note".getBytes(StandardCharsets.UTF_8);
        // Creates the upload folder first, since the test's external storage starts empty.
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), jpeg);
        // The server accepts only this login and password, so the upload proves the stored account
        // was used.
        try (CompanyFtp ftp = new CompanyFtp(folder.getRoot(), "mr017", "heslo 4417", secureOnly)) {
            // the upload thread looks every 30 s: wake it now
            APIService.ftpThread.interrupt();
            // Waits for the local delete, then runs the main looper so that remaining work
            // finishes before the server closes.
            until(device, () -> !photo.exists());
            device.run();
        }
        // Read from the server's folder after closing, by the photo's own file name, under
        // Doprava/MR017.
        assertArrayEquals(jpeg, Files.readAllBytes(new File(folder.getRoot(), "Doprava/MR017/" + photo.getName()).toPath()));
        assertFalse(photo.exists());
    }
}
