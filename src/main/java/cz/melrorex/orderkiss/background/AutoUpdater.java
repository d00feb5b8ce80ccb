/*
 * Fetches an APK from the given URL on an AsyncTask thread into the app's private files directory.
 * Back on the main thread, it starts the system installer for that file through a content URI.
 * doInBackground returns either the file or null, and onPostExecute chooses between the installer
 * and an error toast from that single value.
 */
package cz.melrorex.orderkiss.background;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import cz.melrorex.orderkiss.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stáhne instalační balíček nové verze do úložiště aplikace a předá ho instalátoru balíčků.
 */
public class AutoUpdater {

    private final Activity activity;
    private final String apkUrl;

    public AutoUpdater(Activity activity, String apkUrl) {
        this.activity = activity;
        this.apkUrl = apkUrl;
    }

    /**
     * Downloads in the background; an earlier download is overwritten. The installer is handed
     * the file through the app's FileProvider. On failure only a toast is shown.
     */
    public void downloadAndInstallUpdate() {
        new Download().execute();
    }

    private class Download extends AsyncTask<Void, Void, File> {

        @Override
        protected File doInBackground(Void... params) {
            File apk = new File(activity.getFilesDir(), "update.apk");
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                // Any status other than 200, such as 404, ends the download with null before a
                // single byte is written.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    connection.disconnect();
                    return null;
                }
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(apk);
                // Copies in 8 KB chunks. read returns -1 only at the end of the stream, and write
                // uses read's count because the last chunk is usually shorter.
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                out.close();
                in.close();
                connection.disconnect();
                return apk;
            } catch (Exception ex) {
                // Network, file and URL errors all land here; the exception is logged, and the
                // null result leads to the toast.
                Crashlytics.logException(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(File apk) {
            if (apk == null) {
                Toast.makeText(activity, activity.getString(R.string.CHYBA_SITE) + " " + activity.getString(R.string.APLIKACI_NELZE_AKTUALIZOVAT), Toast.LENGTH_LONG).show();
                return;
            }
            // The authority must match the app's declared FileProvider, whose paths must cover
            // getFilesDir(); otherwise getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(activity, "cz.melrorex.orderkiss.fileprovider", apk);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // The installer runs in another app and cannot open this private file without the read
            // grant on the URI.
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(install);
        }
    }
}
