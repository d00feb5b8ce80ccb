/*
 * Shows a dialog-style activity in which the user picks one of two photo categories, takes a photo
 * with an external camera app, and repeats until five photos, a camera cancel, the storno button
 * or the back key. Each TakePicture call records the category in types and reserves a file, whose
 * path onActivityResult adds to output, and Step1 redraws the choice after each shot. Each of
 * those exits goes through end or finallyStorno. Both call FetchVehicleDetails, which reads the
 * vehicle's object number from the ProConnect SDK and hands it to queueImagesUpload. That writes
 * every photo as a compressed JPEG into a shared upload folder, named by vehicle, time and
 * category. Only end returns the paths to the caller.
 */
package cz.melrorex.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;
import com.obsatro.telematics.proconnectsdk.commons.vehicledetails.parcelable.VehicleDetails;

import cz.melrorex.orderkiss.R;
import cz.melrorex.orderkiss.other.PreferencesAsistent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DialogFoto2 extends Activity {

    /**
     * Step1 calls end once output reaches this many photos.
     */
    private final int MAX_PHOTO = 5;

    private String titleName = "";

    /**
     * Static flag readable elsewhere; true from onResume until onDestroy, including while the
     * camera app is on top.
     */
    public static boolean isShowing = false;

    /**
     * Path of the photo the camera is currently writing; read back in onActivityResult because the
     * result intent is not used.
     */
    private String mCurrentPhotoPath;
    private File image;

    private String stornoText;
    ProConnectSdk proConnectSdk;
    PreferencesAsistent preferencesAsistent;

    private final ArrayList<String> output = new ArrayList<>();

    /**
     * Category per TakePicture call, 0 from the positive button and 1 from the negative one;
     * queueImagesUpload reads it by the same index it uses for output.
     */
    private ArrayList<Integer> types = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        Intent incommingIntent = getIntent();
        titleName = incommingIntent.getStringExtra("TITLE_NAME");
        stornoText = incommingIntent.getStringExtra("STORNO_TEXT");
        // Recreated while the camera app covered it: the pending path, the photos taken so far
        // and their categories.
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
            output.addAll(savedInstanceState.getStringArrayList("output"));
            // Replaces the list object with the saved one rather than appending to it, as is done
            // for output.
            types = savedInstanceState.getIntegerArrayList("types");
        }

        // Both helpers must exist before any exit, because FetchVehicleDetails reads the
        // active-drive flags and runs an SDK task.
        preferencesAsistent = new PreferencesAsistent(this);

        proConnectSdk = new ProConnectSdk(this);

        Step1();
    }

    private void Step1() {
        // Content view is rebuilt after each return from the camera; with five photos it is
        // skipped and end runs.
        if (output.size() < MAX_PHOTO) {
            setContentView(R.layout.uni_dialog_2text_square);
            // Fixes the window size in pixels to give the activity its dialog shape.
            getWindow().setLayout(921, 475);

            TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
            TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
            Button positive = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
            Button negative = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
            Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

            title.setText(titleName);
            subtitle.setText("Vyber vhodnou kategorii");

            // Both buttons take a photo; they differ only in the category passed to TakePicture.
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TakePicture(0);
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TakePicture(1);
                }
            });

            storno.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Leaves at once with RESULT_CANCELED; finallyStorno still queues the photos
                    // already taken.
                    finallyStorno();
                }
            });
        } else
            end();
    }

    private void TakePicture(int type) {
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
                // manifest; the content URI lets the camera write into this app's pictures folder.
                Uri photoURI = FileProvider.getUriForFile(this, "cz.melrorex.orderkiss.fileprovider", image);
                // The category is stored before the camera starts, so this entry exists even if
                // the shot is then cancelled.
                types.add(type);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                // The category is also attached to the camera intent as "type"; onActivityResult
                // does not read it back.
                takePictureIntent.putExtra("type", type);
                startActivityForResult(takePictureIntent, 0);
            }
        }
    }

    /**
     * Names the file from the current second, and createTempFile adds a unique part; it also sets
     * image and mCurrentPhotoPath as side effects.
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
        // A confirmed shot is kept and the choice is shown again; a cancelled camera ends the
        // whole dialog through finallyStorno.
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
            finallyStorno();
    }

    private void end() {
        // Started before the result is set, so the photos are queued for upload and the caller
        // also gets their original paths.
        FetchVehicleDetails();

        Intent data = new Intent();
        data.putExtra("data", output);
        setResult(RESULT_OK, data);
        finish();
    }

    private void finallyStorno() {

        // Cancel queues the photos taken so far as well; only the result differs, RESULT_CANCELED
        // without paths.
        FetchVehicleDetails();

        Intent data = new Intent();
        setResult(RESULT_CANCELED, data);
        finish();
    }

    /**
     * Asks with stornoText whether to cancel; yes leads to finallyStorno, while no or dismissing
     * only closes the question.
     */
    private void stornoDialog() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        // TEXT
        builder1.setMessage(stornoText);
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
        DialogFoto2.isShowing = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
        outState.putStringArrayList("output", output);
        // Saved alongside the paths so that categories and photos keep their index pairing after
        // recreation.
        outState.putIntegerArrayList("types", types);
    }

    /**
     * The back key leaves as the storno button does, so the photos taken still reach the upload
     * folder.
     */
    @Override
    public void onBackPressed() {
        finallyStorno();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogFoto2.isShowing = false;
    }


    /**
     * Looks up the vehicle object number through the ProConnect SDK and queues the uploads inside
     * the task. With no details at all, or when the task fails, the literal "null" goes into the
     * file names. With details but no object number, nothing is queued.
     */
    private void FetchVehicleDetails() {

        Log.v("DialogFoto2", "QueueImageUpload started");

        Log.v("DialogFoto2", "QueueImageUpload types: " + types);
        Log.v("DialogFoto2", "QueueImageUpload active transportaion: " + preferencesAsistent.isActiveTransportation());
        Log.v("DialogFoto2", "QueueImageUpload active service drive: " + preferencesAsistent.isActiveServisDrive());
        Log.v("DialogFoto2", "QueueImageUpload active other drive: " + preferencesAsistent.isActiveOtherTransportation());

        proConnectSdk.executeTask(new ProConnectTask<Object>() {

            @Override
            protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {

                // This first lookup only decides the branch; the object number itself is read
                // through fresh getVehicleDetails calls below.
                VehicleDetails vehicleDetails = proConnectSdk.getVehicleDetailsClient().getVehicleDetails();

                final String stringNumber;

                if (vehicleDetails != null) {
                    if (proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber != null) {
                        stringNumber = proConnectSdk.getVehicleDetailsClient().getVehicleDetails().objectNumber;
                        Log.v("DialogFoto2", "ObjectNumber: " + stringNumber + " ");
                        queueImagesUpload(stringNumber);
                    }
                } else {
                    Log.v("DialogFoto2", "ObjectNumber: null");
                    queueImagesUpload("null");
                }
                // The task result is not used; all the work happens as side effects.
                return null;
            }

            @Override
            protected void onFailure(ErrorInfo errorInfo) {
                super.onFailure(errorInfo);
                // Without the vehicle details the photos are queued as with none at all.
                queueImagesUpload("null");
            }
        });
    }

    // Stores each taken photo, JPEG-compressed, in the upload folder under a name built from
    // the vehicle, the time and the photo category
    private void queueImagesUpload(String vehicleInfo) {

        Log.v("DialogFoto2", "QueueImageUpload vehicle info: " + vehicleInfo + " ");

        // Shared external storage root, not the app's private pictures folder where the camera
        // wrote the originals.
        String root = Environment.getExternalStorageDirectory().toString();
        Log.v("DialogFoto2", "QueueImageUpload root directory: " + root);
        File myDir = new File(root + "/images_for_upload");


        if (!myDir.exists()) {
            // mkdirs also creates any missing parent folders.
            myDir.mkdirs();
        }

        // Position in types, advanced together with the output loop.
        int index = 0;

        for (String image : output) {
            File oldFile = new File(image);
            File newFile;

            // Category of the photo at the same position; for example, after tapping positive then
            // negative, types is [0, 1] and the second photo gets the _SER tag.
            int type = types.get(index);
            // Each name is KISS_, the vehicle, a timestamp with milliseconds, a category tag and
            // the original extension; for category 0 the tag depends on the active drive, checked
            // in the order transportation, service drive, other drive, none, and only the first
            // adds the active transportation value.
            switch (type) {
                case 0:
                    if (preferencesAsistent.isActiveTransportation())
                        newFile = new File(myDir + "/KISS_" + vehicleInfo + "_" + new SimpleDateFormat("yyMMdd_HHmmss_S").format(Calendar.getInstance().getTime()) + "_DOC_PP_" + preferencesAsistent.getActiveTransportation() + image.substring(image.lastIndexOf(".")));
                    else if (preferencesAsistent.isActiveServisDrive())
                        newFile = new File(myDir + "/KISS_" + vehicleInfo + "_" + new SimpleDateFormat("yyMMdd_HHmmss_S").format(Calendar.getInstance().getTime()) + "_DOC_SJ" + image.substring(image.lastIndexOf(".")));
                    else if (preferencesAsistent.isActiveOtherTransportation())
                        newFile = new File(myDir + "/KISS_" + vehicleInfo + "_" + new SimpleDateFormat("yyMMdd_HHmmss_S").format(Calendar.getInstance().getTime()) + "_DOC_NP" + image.substring(image.lastIndexOf(".")));
                    else
                        newFile = new File(myDir + "/KISS_" + vehicleInfo + "_" + new SimpleDateFormat("yyMMdd_HHmmss_S").format(Calendar.getInstance().getTime()) + "_DOC_NE" + image.substring(image.lastIndexOf(".")));
                    break;

                case 1:
                    // For example, vehicle "null" gives KISS_null_, then the timestamp, then _SER
                    // and .jpg, with the extension cut from the camera file path at its last dot.
                    newFile = new File(myDir + "/KISS_" + vehicleInfo + "_" + new SimpleDateFormat("yyMMdd_HHmmss_S").format(Calendar.getInstance().getTime()) + "_SER" + image.substring(image.lastIndexOf(".")));
                    break;

                default:
                    // Any other category value is still saved, tagged _UNKNOWN.
                    newFile = new File(myDir + "/KISS_" + vehicleInfo + "_" + new SimpleDateFormat("yyMMdd_HHmmss_S").format(Calendar.getInstance().getTime()) + "_UNKNOWN" + image.substring(image.lastIndexOf(".")));
                    break;
            }

            try {
                // Re-encodes the photo as JPEG at quality 50; the original stays where the camera
                // wrote it, and an unreadable image makes decodeFile return null, so compress
                // throws.
                Bitmap bitmap = BitmapFactory.decodeFile(image);

                OutputStream outStream = new BufferedOutputStream(new FileOutputStream(newFile));
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
                } finally {
                    // Closed in finally so the file handle is released even when compress throws.
                    outStream.close();
                }

                Log.v("DialogFoto2", "QueueImageUpload try");
            } catch (Exception ex) {
                Log.d("RATEST", ex.getMessage());
                // When decoding or writing fails, the original file is renamed into the upload
                // folder instead, so the photo still arrives uncompressed.
                oldFile.renameTo(newFile);
            }

            Log.v("DialogFoto2", "QueueImageUpload For loop");

            index++;
        }
    }
}
