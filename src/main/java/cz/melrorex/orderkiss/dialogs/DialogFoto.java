/*
 * Shows a dialog-style activity that lets the user take up to MAX_PHOTO photos, one at a time,
 * with an external camera app and returns their file paths to the caller. Step1 draws the prompt,
 * and the positive button goes through TakePicture and createImageFile, which reserve a file and
 * remember its path. onActivityResult then adds that path to output and calls Step1 again. The
 * negative button, or reaching the limit, returns the list with RESULT_OK through end, while the
 * storno button asks for confirmation and returns RESULT_CANCELED with no list. The pending path
 * and the list survive recreation through onSaveInstanceState and onCreate.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DialogFoto extends Activity {

    /**
     * Cap on photos per session; Step1 hands over to end once output holds this many, so the
     * caller receives at most five paths.
     */
    private final int MAX_PHOTO = 5;

    private String titleName = "";
    private String popisKomodity = "";
    private String subtitleText = "";
    private String altSubtitleText = "";

    public String objectName;

    /**
     * Static flag other code can read; set in onResume and cleared only in onDestroy, so it stays
     * true while the camera app covers the dialog.
     */
    public static boolean isShowing = false;

    /**
     * Path of the file handed to the camera; set before the camera starts and read back in
     * onActivityResult, because the result intent itself is not used.
     */
    private String mCurrentPhotoPath;
    private File image;

    private String stornoText;
    private ProConnectSdk proConnectSdk;
    PreferencesAsistent preferencesAsistent;

    /**
     * Absolute paths of the photos the camera confirmed, in the order taken; sent back to the
     * caller as the "data" extra.
     */
    private final ArrayList<String> output = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Tapping outside must not close the dialog, since that would bypass both end and the
        // storno confirmation.
        setFinishOnTouchOutside(false);
        Intent incommingIntent = getIntent();
        Log.v("FOTO", "before intent extras");
        // A missing extra replaces the empty-string default with null; for SUBTITLE_TEXT that null
        // selects the built prompt in Step1.
        titleName = incommingIntent.getStringExtra("TITLE_NAME");
        subtitleText = incommingIntent.getStringExtra("SUBTITLE_TEXT");
        altSubtitleText = incommingIntent.getStringExtra("ALT_SUBTITLE_TEXT");
        stornoText = incommingIntent.getStringExtra("STORNO_TEXT");
        popisKomodity = incommingIntent.getStringExtra("POPIS_KOMODITY");
        Log.v("FOTO", "after intent extras");
        // Recreated while the camera app covered it: the pending path and the photos taken so far.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            output.addAll(savedInstanceState.getStringArrayList("output"));
        }



        // Runs on every creation, so a recreated dialog comes back on the prompt screen with the
        // restored photo count.
        Step1();
    }

    /**
     * Rebuilds the whole content view on each call so the subtitle matches the current count; with
     * five photos the view is skipped and end returns the list at once.
     */
    private void Step1() {
        if (output.size() < MAX_PHOTO) {
            setContentView(R.layout.uni_dialog_2but);
            // Fixes the window size in pixels to give the activity its dialog shape.
            getWindow().setLayout(921, 475);

            TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
            TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
            Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
            Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
            Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

            title.setText(titleName);
            Log.v("FOTO", "before if");
            if (subtitleText == null) {
                // Question built from string resources; the middle word is empty for the first
                // photo and becomes the lowercased DALSI text once any photo exists.
                subtitle.setText(getString(R.string.PORIDIT) + " " + (output.size()>0?getString(R.string.DALSI):"").toLowerCase() + " " + getString(R.string.FOTO) + "?");
            }
            else
            {
                Log.v("FOTO", "before else");
                // Caller-supplied texts: SUBTITLE_TEXT before the first photo, ALT_SUBTITLE_TEXT
                // after it.
                if (output.size() == 0)
                {
                    subtitle.setText(subtitleText);
                }
                else
                {
                    subtitle.setText(altSubtitleText);
                }
                Log.v("FOTO", "end of if blocks");
            }

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TakePicture();
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing here returns whatever output holds, which may be an empty list.
                    end();
                }
            });

            storno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    stornoDialog();
                }
            });
        } else
            end();
    }

    /**
     * Does nothing when no camera app resolves the intent, and only shows an error when the file
     * cannot be created; the dialog then stays as it is. Resetting image first keeps the check
     * below from seeing the previous shot's file.
     */
    private void TakePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            image = null;
            try {
                image = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                Toast.makeText(this, getString(R.string.FOTO_ERROR), Toast.LENGTH_LONG).show();
            }
            // Continue only if the File was successfully created
            if (image != null) {
                // getUriForFile only accepts the authority of a FileProvider registered in the
                // manifest; the content URI lets the camera app write into this app's pictures
                // folder.
                Uri photoURI = FileProvider.getUriForFile(this, "cz.melrorex.orderkiss.fileprovider", image);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // Request code 0 is never checked; onActivityResult looks only at the result code.
                startActivityForResult(takePictureIntent, 0);
            }
        }
    }

    /**
     * Names the file from the current second, and createTempFile adds a unique part, so two shots
     * in the same second still get different files; it also sets image and mCurrentPhotoPath as
     * side effects.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp;
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for onActivityResult
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed shot is recorded; after a cancel the reserved path is not added and the
        // prompt simply returns.
        if (resultCode == Activity.RESULT_OK) {
            // add to photos
            try {
                // Relies on mCurrentPhotoPath, which onCreate restores if the dialog was recreated
                // while the camera was open.
                image = new File(mCurrentPhotoPath);
                output.add(image.getAbsolutePath());
            } catch (Exception ex) {
                Crashlytics.logException(ex);
                Toast.makeText(this, getString(R.string.FOTO_ERROR), Toast.LENGTH_LONG).show();
            }

            // returns back to step 1
            Step1();
        } else
            Step1();
    }

    private void end() {
        Intent data = new Intent();
        // ArrayList goes through the Serializable overload of putExtra under the "data" key.
        data.putExtra("data", output);
        setResult(RESULT_OK, data);
        finish();
    }

    private void finallyStorno() {
        Intent data = new Intent();
        // Cancel carries an empty intent, so the caller gets no paths even when photos were
        // already taken.
        setResult(RESULT_CANCELED, data);
        finish();
    }

    private void stornoDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        // TEXT
        builder1.setMessage(stornoText);
        // Back or an outside tap only closes this question and leaves the photo dialog open.
        builder1.setCancelable(true);
        // YES
        builder1.setPositiveButton(getString(R.string.ANO),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finallyStorno();
                    }
                });
        // NO
        builder1.setNegativeButton(getString(R.string.NE),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        DialogFoto.isShowing = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved because the system may destroy this activity while the camera runs; without it the
        // pending path and the count would be lost on return.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        outState.putStringArrayList("output", output);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogFoto.isShowing = false;
    }

    private void setObjectInfo(String info) {
        objectName = info;
        Log.v("objectName", "set objectName to "+objectName);
    }
}
