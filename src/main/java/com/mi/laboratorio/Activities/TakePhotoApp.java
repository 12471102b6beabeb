/*
 * Captures, previews and records one of three patient images for a lab customer visit: a patient
 * photo, an identity document picture or a signature, chosen by the BtnType extra. onCreate fills
 * the header from intent extras and shows any image already stored locally for this visit name and
 * control number, or else the remote URL. It may also open the camera, gallery or signature screen
 * at once when the matching flag extra is "true". A returned image goes through onActivityResult
 * into ImageCompressionAsyncTask, which writes a downscaled, rotated JPEG and calls setimage.
 * setimage switches the main button to "Guardar", and clicking it replaces the table row and marks
 * the visit step Completed; the button's text and the imagePath field carry the screen's state
 * between these steps.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.widget.ContentLoadingProgressBar;

import com.database.Database_Helper;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;
import com.squareup.picasso.Picasso;
import com.tools.ImageLoadingUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Fields are public and shared by the click listeners, the dialog callbacks and the inner
 * compression task; most are set once in onCreate from the intent extras or the layout.
 */
public class TakePhotoApp extends AppCompatActivity {

    public Uri mImageCaptureUri;
    /**
     * imagePath stays empty until an image has been processed, and the cancel button uses that
     * emptiness to choose between removing the stored image and retaking it. The three flags are
     * compared case-insensitively with "true".
     */
    public String imagePath = "", customerVisitName = "", patientCode, cameraFlag="", galleryFlag="",signatureFlag="", remoteImageUrl="",labCustomerVisitId="";

    public ImageLoadingUtils utils;
    public ImageView imageView;
    public Button cancelButton,signatureButton, galleryButton,takePhotoButton;
    public UtilityClass utility;
    public TextView nameText, controlNumberText,instructionText,serviceText;
    public Database_Helper databaseHelper;
    public SQLiteDatabase database;
    /**
     * Expected to be "Foto", "DPI" or "Signature". It selects the table, column, labels and file
     * prefixes everywhere below, and any other value leaves every one of those branches unmatched.
     */
    public String buttonType;
    /**
     * Set by createImageFile before the camera starts and read back in onActivityResult, because
     * the camera writes straight into that file and returns no path of its own.
     */
    public String tempFilePath;
    /**
     * Holds the path returned by the gallery or signature screen before it is copied into
     * imagePath for compression.
     */
    public  String selectedImagePath;
    public Toolbar toolbar;
    public ContentLoadingProgressBar progressBar;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell which
     * screen returned.
     */
    public static final int PICK_FROM_CAMERA = 202;

    public static final int PICK_FROM_GALLARY = 201;
    public static final int PICK_FROM_SIGN = 203;


    @Override
    @SuppressLint("NewApi")
    public void onCreate( Bundle savedInstanceState) {
        // The layout must be set before any findViewById call below.
        super.onCreate(savedInstanceState);  setContentView(R.layout.takephoto_app);
        try {
           // Each extra read with toString() must be present. A missing one throws
           // NullPointerException, which the outer catch hands to AppHelper.showError, leaving the
           // screen partly set up.
           Bundle bundle = getIntent().getExtras();
            customerVisitName = bundle.getString("Ftype").toString();
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(customerVisitName);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //to show back buttom
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            utility = new UtilityClass(this);
            utils = new ImageLoadingUtils(this);
            databaseHelper = new Database_Helper(getApplicationContext());
            takePhotoButton = (Button) findViewById(R.id.clickpic);
            cancelButton = (Button) findViewById(R.id.clickpiccancle);
            galleryButton = (Button) findViewById(R.id.clickpigalary);
            signatureButton = (Button) findViewById(R.id.clickSign);
            instructionText = (TextView) findViewById(R.id.datapage1);
            imageView = (ImageView) findViewById(R.id.image);
            progressBar = findViewById(R.id.pbImageLoad);
            // The cancel button stays hidden until there is a local image to remove or a processed
            // image to retake.
            cancelButton.setVisibility(View.GONE);
            nameText = (TextView) findViewById(R.id.dataname1);
            controlNumberText = (TextView) findViewById(R.id.datanum);
            serviceText = (TextView) findViewById(R.id.dataService);

            nameText.setText(bundle.getString("Fname").toString());
            controlNumberText.setText(bundle.getString("ControlNum").toString());
            serviceText.setText(bundle.getString("Servicename").toString());
            patientCode = bundle.getString("Pcode").toString();
            labCustomerVisitId = bundle.getString("LabCustomerVisitID").toString();
            buttonType = bundle.getString("BtnType").toString();
            cameraFlag = bundle.getString("isImageCamera").toString();
            galleryFlag = bundle.getString("isImageGalley").toString();
            signatureFlag = bundle.getString("isImageSign").toString();
            remoteImageUrl = bundle.getString("isImage").toString();
            if(bundle.getString("SelectedVisite")!=null)
            {
                String selectedVisit = bundle.getString("SelectedVisite").toString();
            }

            // All action buttons start hidden. setimage later reveals takePhotoButton and the
            // cancel button, and the flag extras below drive the pickers through performClick even
            // while their buttons stay hidden.
            imageView.setVisibility(View.VISIBLE);
            takePhotoButton.setVisibility(View.GONE);
            galleryButton.setVisibility(View.GONE);
            signatureButton.setVisibility(View.GONE);
            // Each branch follows the same pattern. The label set here is later matched by its
            // text in the click handler, and a locally stored path for this visit name and control
            // number wins over the remote URL.
            if (buttonType.toString().equals("Foto")) {
                takePhotoButton.setText("Tomar Foto de Paciente");
                // queryValue returns "" both for no row and for a NULL column, so an empty string
                // here means nothing is saved locally.
                String filePath = queryValue("Select PatientPhoto From PatientPhoto Where CustomerVisitName=? AND ControlNumber=?", customerVisitName, controlNumberText.getText().toString());
                if(!filePath.equalsIgnoreCase(""))
                {
                    File imageFile = new File(filePath);

                    // Picasso loads asynchronously. Both callbacks hide the progress bar, so it
                    // disappears whether or not the file decodes, and the placeholder covers a
                    // missing file.
                    Picasso.get()
                            .load(imageFile)
                            .placeholder(R.drawable.ic_place_holder)
                            .error(R.drawable.ic_place_holder)
                            .fit()
                            .into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                    // Only a locally stored image can be removed from this screen, so the cancel
                    // button is shown here but hidden for the remote image.
                    cancelButton.setVisibility(View.VISIBLE);
                }
                else
                {
                 if(!remoteImageUrl.equalsIgnoreCase(""))
                 {
                     // The dialog does not block. The remote load below starts anyway, and
                     // choosing Continue in the dialog closes the screen.
                     if(!utility.isNetworkAvailable())
                     {
                         showNoInternetDialog();
                     }
                     Picasso.get()
                             .load(remoteImageUrl)
                             .placeholder(R.drawable.ic_place_holder)
                             .error(R.drawable.ic_place_holder)
                             .fit()
                             .into(imageView, new com.squareup.picasso.Callback() {
                                 @Override
                                 public void onSuccess() {
                                     progressBar.setVisibility(View.GONE);
                                 }

                                 @Override
                                 public void onError(Exception e) {
                                     progressBar.setVisibility(View.GONE);
                                 }
                             });
                     cancelButton.setVisibility(View.GONE);
                 }
                 else
                 {
                     // With nothing to load, the progress bar is hidden directly instead of by a
                     // Picasso callback.
                     progressBar.setVisibility(View.GONE);
                 }
                }
            }
            else if(buttonType.toString().equals("DPI"))
            {
                takePhotoButton.setText("Tomar Foto de DPI");
                // Same lookup as for the photo, against the document picture table and its column.
                String filePath = queryValue("Select DocumentoIDPicture From PatientDocumentIDPicture Where CustomerVisitName=? AND ControlNumber=?", customerVisitName, controlNumberText.getText().toString());
                if(!filePath.equalsIgnoreCase(""))
                {
                    File imageFile = new File(filePath);

                    Picasso.get()
                            .load(imageFile)
                            .placeholder(R.drawable.ic_place_holder)
                            .error(R.drawable.ic_place_holder)
                            .fit()
                            .into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                    cancelButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(!remoteImageUrl.equalsIgnoreCase(""))
                    {
                        if(!utility.isNetworkAvailable())
                        {
                            showNoInternetDialog();
                        }
                        Picasso.get()
                                .load(remoteImageUrl)
                                .placeholder(R.drawable.ic_place_holder)
                                .error(R.drawable.ic_place_holder)
                                .fit()
                                .into(imageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });
                        cancelButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }
            else if(buttonType.toString().equals("Signature"))
            {
                // This label matches neither the camera branch nor the save branch of the
                // takePhotoButton handler. For signatures, that button only acts once setimage has
                // changed its text to Guardar.
                takePhotoButton.setText("Tomar Foto de Signature");
                // Same lookup as for the photo, against the signature table and its column.
                String filePath = queryValue("Select SignaturePicture From PatientSignaturePicture Where CustomerVisitName=? AND ControlNumber=?", customerVisitName, controlNumberText.getText().toString());
                if(!filePath.equalsIgnoreCase(""))
                {
                    File imageFile = new File(filePath);

                    Picasso.get()
                            .load(imageFile)
                            .placeholder(R.drawable.ic_place_holder)
                            .error(R.drawable.ic_place_holder)
                            .fit()
                            .into(imageView, new com.squareup.picasso.Callback() {
                                @Override
                                public void onSuccess() {
                                    progressBar.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    progressBar.setVisibility(View.GONE);
                                }
                            });
                    cancelButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    if(!remoteImageUrl.equalsIgnoreCase(""))
                    {
                        if(!utility.isNetworkAvailable())
                        {
                            showNoInternetDialog();
                        }
                        Picasso.get()
                                .load(remoteImageUrl)
                                .placeholder(R.drawable.ic_place_holder)
                                .error(R.drawable.ic_place_holder)
                                .fit()
                                .into(imageView, new com.squareup.picasso.Callback() {
                                    @Override
                                    public void onSuccess() {

                                        progressBar.setVisibility(View.GONE);

                                    }

                                    @Override
                                    public void onError(Exception e) {
                                        progressBar.setVisibility(View.GONE);

                                    }
                                });
                        cancelButton.setVisibility(View.GONE);
                    }
                    else
                    {
                        progressBar.setVisibility(View.GONE);
                    }
                }

            }

             galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The gallery screen gets an empty bundle and must return the chosen path in
                    // the GallaryImg extra, which is read under PICK_FROM_GALLARY.
                    Intent  galleryIntent = new Intent(getApplicationContext(),GalleryActivity.class) ;
                    Bundle bundle1 = new Bundle();
                    galleryIntent.putExtras(bundle1);
                    startActivityForResult(galleryIntent, PICK_FROM_GALLARY);
                }
            });
            signatureButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the visit header values along. The drawn signature's path must come
                    // back in the SignatureImg extra, which is read under PICK_FROM_SIGN.
                    Intent  iSignature = new Intent(getApplicationContext(),SignatureActivity.class) ;
                    Bundle bundle1 = new Bundle();
                    bundle1.putString("Ftype", customerVisitName);
                    bundle1.putString("Fname", nameText.getText().toString());
                    bundle1.putString("ControlNumber", controlNumberText.getText().toString());
                    bundle1.putString("ServiceName", serviceText.getText().toString());
                    bundle1.putString("Pcode", patientCode.toString());
                    bundle1.putString("SelectedVisit", customerVisitName);
                    bundle1.putString("LabCustomerVisitID", labCustomerVisitId);
                    iSignature.putExtras(bundle1);
                    startActivityForResult(iSignature, PICK_FROM_SIGN);
                }
            });
          cancelButton.setOnClickListener(new View.OnClickListener() {

                // Nothing picked yet: ask to remove the stored image; otherwise retake it the same way
                public void onClick(View v) {

                    if (imagePath.equalsIgnoreCase("")) {
                        showCancelConfirmation();
                    }
                    else
                    {
                        // A retake uses the same source that opened the screen, checking camera,
                        // then gallery, then signature. If no flag is set, a non-empty imagePath
                        // makes this button do nothing.
                        if(cameraFlag.equalsIgnoreCase("true")) {
                            launchCameraIntent(TakePhotoApp.this);
                        }
                        else if(galleryFlag.equalsIgnoreCase("true")) {
                            galleryButton.performClick();
                        }
                        else if(signatureFlag.equalsIgnoreCase("true")) {
                            signatureButton.performClick();
                        }
                    }
                }
            });

         // The button's text serves as its state. The two "Tomar Foto" labels launch the camera,
         // and "Guardar", set by setimage, saves imagePath under the current buttonType.
         takePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (takePhotoButton.getText().toString().equals("Tomar Foto de Paciente")|| takePhotoButton.getText().toString().equals("Tomar Foto de DPI")) {
                            launchCameraIntent(TakePhotoApp.this);

                        }
                        else if (takePhotoButton.getText().toString().equals("Guardar") && buttonType.toString().equals("Foto")) {
                           // The MAX is read before the delete, so replacing the row that held the
                           // highest ID still gives a fresh ID. For example, MAX 7 gives the new
                           // row ID 8.
                           int  maxPhotoId = databaseHelper.GetCode("Select MAX(PatientPhotoID) From PatientPhoto");
                           String UserNo = databaseHelper.GetVal("Select Userno From UserTable");

                           database = databaseHelper.getWritableDatabase();
                            // Any earlier row for this visit name and control number is removed
                            // before inserting, so this save leaves just the new one.
                            database.delete("PatientPhoto", "CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName, controlNumberText.getText().toString()});

                            database = databaseHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("PatientPhoto", imagePath);
                            values.put("PatientID", patientCode);
                            values.put("PatientPhotoID", maxPhotoId+1);
                            values.put("CustomerVisitName",customerVisitName);
                            values.put("ControlNumber",controlNumberText.getText().toString());
                            values.put("Addedby",UserNo);
                            database.insert("PatientPhoto", null, values);


                            // Marks the matching step row Completed, keyed by service name, step
                            // name equal to buttonType and the Take Picture action. If no row
                            // matches, the update changes nothing.
                            database = databaseHelper.getWritableDatabase();
                            ContentValues values1 = new ContentValues();
                            values1.put("Status", "Completed");
                            values1.put("UploadedBy", UserNo);
                            database.update("LabCustomerVisitSteps", values1, "ServiceName=? AND  StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Take Picture' ", new String[]{serviceText.getText().toString(), buttonType.toString(), customerVisitName, controlNumberText.getText().toString()});
                            utility.showCustomToast("Photo Save Successfully...");
                            // Closing returns to the caller; the saved row is the only result
                            // handed back.
                            finish();
                        } else if (takePhotoButton.getText().toString().equals("Guardar") && buttonType.toString().equals("DPI")) {
                            // Mirrors the photo save against the document picture table, using
                            // PatientDocID as the incremented key.
                            int  maxDocId = databaseHelper.GetCode("Select MAX(PatientDocID) From PatientDocumentIDPicture");
                            String UserNo = databaseHelper.GetVal("Select Userno From UserTable");

                            database = databaseHelper.getWritableDatabase();
                            database.delete("PatientDocumentIDPicture", "CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName, controlNumberText.getText().toString()});

                            database = databaseHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("DocumentoIDPicture", imagePath);
                            values.put("PatientID", patientCode);
                            values.put("PatientDocID", maxDocId+1);
                            values.put("CustomerVisitName",customerVisitName);
                            values.put("ControlNumber",controlNumberText.getText().toString());
                            values.put("Addedby",UserNo);
                            database.insert("PatientDocumentIDPicture", null, values);
                            database = databaseHelper.getWritableDatabase();
                            ContentValues values1 = new ContentValues();
                            values1.put("Status", "Completed");
                            values1.put("UploadedBy", UserNo);
                            database.update("LabCustomerVisitSteps", values1, "ServiceName=? AND  StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Take Picture' ", new String[]{serviceText.getText().toString(), buttonType.toString(), customerVisitName, controlNumberText.getText().toString()});
                            utility.showCustomToast("DPI Save Successfully...");
                            finish();
                        }
                        else if (takePhotoButton.getText().toString().equals("Guardar") && buttonType.toString().equals("Signature")) {
                            // Mirrors the photo save against the signature table, except that the
                            // step update keys on the Take Signature action instead of Take
                            // Picture.
                            int  maxSignatureId = databaseHelper.GetCode("Select MAX(PatientSignatureID) From PatientSignaturePicture");
                            String UserNo = databaseHelper.GetVal("Select Userno From UserTable");

                            database = databaseHelper.getWritableDatabase();
                            database.delete("PatientSignaturePicture", "CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName, controlNumberText.getText().toString()});

                            database = databaseHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("SignaturePicture", imagePath);
                            values.put("PatientID", patientCode);
                            values.put("PatientSignatureID", maxSignatureId+1);
                            values.put("CustomerVisitName",customerVisitName);
                            values.put("ControlNumber",controlNumberText.getText().toString());
                            values.put("Addedby",UserNo);
                            database.insert("PatientSignaturePicture", null, values);
                            database = databaseHelper.getWritableDatabase();
                            ContentValues values1 = new ContentValues();
                            values1.put("Status", "Completed");
                            values1.put("UploadedBy", UserNo);
                            database.update("LabCustomerVisitSteps", values1, "ServiceName=? AND  StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Take Signature' ", new String[]{serviceText.getText().toString(), buttonType.toString(), customerVisitName, controlNumberText.getText().toString()});

                            utility.showCustomToast("Signature Save Successfully...");
                            finish();
                        }

                    }catch(Exception e)
                    {
                        // Any database or text error shows as a toast and the screen stays open,
                        // so the user can try saving again.
                        utility.showCustomToast(e.getMessage());
                    }
                }
            });
            // When the caller asked for a source, it opens at once, and only one source runs,
            // checked camera first. The camera goes through takePhotoButton, so its label must
            // already have been set above.
            if(cameraFlag.equalsIgnoreCase("true")) {
                takePhotoButton.performClick();
            }
            else if(galleryFlag.equalsIgnoreCase("true")) {
                galleryButton.performClick();
            }
            else if(signatureFlag.equalsIgnoreCase("true")) {
                signatureButton.performClick();
            }
        } catch (Exception e) {
             // Any failure during setup, including a missing extra, ends here and leaves the
             // activity open in whatever state was reached.
             AppHelper.showError(e, utility);
        }
    }

    /**
     * Runs compressImage off the UI thread and hands the resulting path to setimage on the UI
     * thread in onPostExecute.
     */
    public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        public boolean fromGallery;
        public int intflage;
        public ImageCompressionAsyncTask(boolean fromGallery,int intflage) {

            this.fromGallery = fromGallery;
            this.intflage = intflage;
        }

        @Override
        public String doInBackground(String... params) {

            // Only the first parameter is used, as the source file path.
            return compressImage(params[0]);

        }
        @Override
        public void onPostExecute(String imagePath) {
            super.onPostExecute(imagePath);
            setimage(imagePath);


        }
        /**
         * Fits the image into a 612 by 816 box keeping its aspect ratio, draws it into a new ARGB
         * bitmap, applies the EXIF rotation and writes a quality-100 JPEG to getFilename(). It
         * returns that new path, or the input path if an exception escapes the inner catches.
         */
        public String compressImage(String imageUri) {
            try {
                 BitmapFactory.Options options = new BitmapFactory.Options();
                // A bounds-only decode fills outWidth and outHeight without allocating pixels, so
                // the bitmap returned by this first call is null.
                options.inJustDecodeBounds = true;
                Bitmap scaledBitmap = null;
                Bitmap unscaledBitmap = BitmapFactory.decodeFile(imageUri, options);
                int actualHeight = options.outHeight;
                int actualWidth = options.outWidth;

                float imgRatio = actualWidth / actualHeight;
                float maxRatio = 612.0f / 816.0f;


                float maxHeight = 816.0f;
                float maxWidth = 612.0f;
                int sHeight = 0;
                int sWidth = 0;
                // Only images larger than the box in either side are shrunk; smaller ones keep
                // their own size.
                if (actualHeight > maxHeight || actualWidth > maxWidth) {
                    // width and height values are set maintaining the aspect ratio of the image

                    if (imgRatio < maxRatio) {
                        // Height-limited case. For a 3000x4000 image, the integer division above
                        // gives 0, which is below 0.75, so the scale is 816/4000 = 0.204, sWidth
                        // is 612 and sHeight is 816.
                        imgRatio = (float) maxHeight / actualHeight;
                        sWidth = (int) (imgRatio * actualWidth);
                        sHeight = (int) maxHeight;
                    } else if (imgRatio > maxRatio) {
                        // Width-limited case. For a 4000x3000 image, the integer division gives 1,
                        // so the scale is 612/4000 = 0.153, sHeight is 459 and sWidth is 612.
                        imgRatio = (float) maxWidth / actualWidth;
                        sHeight = (int) (imgRatio * actualHeight);
                        sWidth = (int) maxWidth;
                    } else {
                        sHeight = (int) maxHeight;
                        sWidth = (int) maxWidth;
                    }
                }
                else
                {
                    sHeight = actualHeight;
                    sWidth = actualWidth;
                }

                // The sample size comes from utils using the target size. The exact fit to sWidth
                // by sHeight is done afterwards by the canvas matrix.
                options.inSampleSize = utils.calculateInSampleSize(options, sWidth, sHeight);

                // inJustDecodeBounds set to false to load the actual bitmap
                options.inJustDecodeBounds = false;

                // this options allow android to claim the bitmap memory if it runs low on memory
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inTempStorage = new byte[24 * 1024];

                try {
                    //  load the bitmap from its path
                    unscaledBitmap = BitmapFactory.decodeFile(imageUri, options);
                } catch (OutOfMemoryError exception) {
                    // This code runs on the background thread, so messages go through
                    // showToastMessage, which posts the toast to the UI thread.
                    showToastMessage(TakePhotoApp.this, exception.getMessage().toString());
                }
                try {
                    scaledBitmap = Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError exception) {
                    showToastMessage(TakePhotoApp.this, exception.getMessage().toString());
                }

                // After the real decode, outWidth and outHeight hold the sampled size, so these
                // ratios map whatever the sampler produced onto the target. For example, 1000x750
                // decoded for a 612x459 target gives 0.612 on both axes.
                float ratioX = sWidth/ (float) options.outWidth;
                float ratioY = sHeight/ (float) options.outHeight;
                float middleX = sWidth/ 2.0f;
                float middleY = sHeight/ 2.0f;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                // The bitmap is drawn centred on the target's midpoint and the matrix scales about
                // that same point, so it fills the target. For example, 1000x750 is drawn at
                // (-194, -145.5), and scaling by 0.612 about (306, 229.5) maps that corner to (0,
                // 0).
                canvas.drawBitmap(unscaledBitmap, middleX - unscaledBitmap.getWidth() / 2, middleY - unscaledBitmap.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

                // check the rotation of the image and display it properly
                ExifInterface exif;

                try {

                    exif = new ExifInterface(imageUri);
                    int orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, 0);
                    Matrix matrix = new Matrix();
                    // EXIF orientation values 6, 3 and 8 mean rotate 90, 180 and 270 degrees. Any
                    // other value, including the default 0, leaves the matrix as identity and the
                    // image unrotated.
                    if (orientation == 6) {
                        matrix.postRotate(90);
                    } else if (orientation == 3) {
                        matrix.postRotate(180);
                    } else if (orientation == 8) {
                        matrix.postRotate(270);
                    }
                    // A rotation by 90 or 270 degrees swaps the sides, so a 612x459 bitmap becomes
                    // 459x612.
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                            scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                            matrix, true);
                } catch (IOException exception) {
                    showToastMessage(TakePhotoApp.this, exception.getMessage().toString());
                }
                FileOutputStream out = null;
                // Each call builds a name from the current timestamp, so a retake writes a new
                // file instead of overwriting the previous compressed one.
                String filename = getFilename();
                try {
                    out = new FileOutputStream(filename);

                    // write the compressed bitmap at the destination specified by filename.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (FileNotFoundException exception) {
                    showToastMessage(TakePhotoApp.this, exception.getMessage().toString());
                }
                return  filename;
            }
            catch (Exception e)
            {
                showToastMessage(TakePhotoApp.this, e.getMessage().toString());
                // On failure, imagePath is cleared and the original path is returned, so setimage
                // then previews, and a later save stores, the uncompressed source path.
                imagePath = "";
            }
            return imageUri;
        }
        /**
         * Resolves a content URI to a filesystem path through the MediaStore DATA column and reads
         * the first row. When the resolver returns no cursor, it falls back to the URI's own path.
         */
        private String getRealPathFromURI(String contentURI) {
            Uri uri = Uri.parse(contentURI);
            Cursor cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor == null) {
                return uri.getPath();
            } else {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            }
        }
        /**
         * Output goes under SAMPLEAPP_COMPRESS/Images in the app's own external pictures folder
         * (not shared storage), named by type prefix, control number and timestamp. The directory
         * is created on first use.
         */
        public String getFilename() {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), "SAMPLEAPP_COMPRESS/Images");
            if (!file.exists()) {
                file.mkdirs();
            }
            String fileName = "";
            if (buttonType.toString().equals("Foto")) {
                fileName = "PHOTO-" + controlNumberText.getText()+"-"+getDateStamp(TakePhotoApp.this) + ".jpg";
            }
            else if(buttonType.toString().equals("DPI"))
            {
                fileName = "PICTURE-ID-" + controlNumberText.getText()+"-"+getDateStamp(TakePhotoApp.this) + ".jpg";
            }
            else if(buttonType.toString().equals("Signature"))
            {
                fileName = "SIGNATURE-" + controlNumberText.getText()+"-"+getDateStamp(TakePhotoApp.this) + ".jpg";
            }

            return file.getAbsolutePath() + "/" + fileName;

        }
    }
    /**
     * Runs a one-column query with bound arguments and returns the first row's first value, or ""
     * when there is no row or that value is NULL. The cursor is closed in every case, even if
     * reading throws.
     */
    private String queryValue(String sql, String... args) {
        Cursor cursor = databaseHelper.getWritableDatabase().rawQuery(sql, args);
        try {
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return "";
        } finally {
            cursor.close();
        }
    }
    /**
     * Posts the toast to the UI thread, so the compression task can call it from its background
     * thread.
     */
    private void DisplayMsg(final String Message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                utility.showCustomToast(Message.toString());
            }
        });

    }
    /**
     * Asks before deleting the stored image for this visit name and control number. Continue
     * deletes the row from the type's table, sets the step back to Pending with the same keys used
     * on save, clears the view and finishes; Cancel only dismisses.
     */
    public void showCancelConfirmation() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(TakePhotoApp.this);
            builder.setCancelable(true);
            builder.setTitle("Confirmar");
            // Used only in the prompt text; DPI shares the word "photo".
            String type = "photo";
            if (buttonType.toString().equals("Foto")) {
               type = "photo";
            } else if (buttonType.toString().equals("DPI")) {
               type = "photo";
            }
             else if (buttonType.toString().equals("Signature")) {
               type = "signature";
            }

            builder.setMessage(getResources().getString(R.string.cancelPhoto)+" "+type+"?");

            builder.setPositiveButton(
                    "Continue",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The user number is read first so it can be recorded as UploadedBy on
                            // the Pending update below.
                            String UserNo = databaseHelper.GetVal("Select Userno From UserTable");
                            database = databaseHelper.getWritableDatabase();

                            if (buttonType.toString().equals("Foto")) {
                               takePhotoButton.setText("Tomar Foto de Paciente");
                                // remove previous patient Photo
                                database.delete("PatientPhoto", "CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName, controlNumberText.getText().toString()});
                                utility.showCustomToast("Photo Removed Successfully...");
                            }
                            else if (buttonType.toString().equals("DPI")) {
                                takePhotoButton.setText("Tomar Foto de DPI");
                                // remove previous patient DPI picture
                                database.delete("PatientDocumentIDPicture", "CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName, controlNumberText.getText().toString()});
                                utility.showCustomToast("DPI Removed Successfully...");
                            }
                            else if (buttonType.toString().equals("Signature")) {
                                takePhotoButton.setText("Tomar Foto de Signature");
                                // remove previous patient signature
                                database.delete("PatientSignaturePicture", "CustomerVisitName=? AND ControlNumber=?", new String[]{customerVisitName, controlNumberText.getText().toString()});
                                utility.showCustomToast("Signature Removed Successfully...");
                            }

                            database = databaseHelper.getWritableDatabase();
                            ContentValues values1 = new ContentValues();
                            values1.put("Status", "Pending");
                            values1.put("UploadedBy", UserNo);
                            // Signature steps use the Take Signature action and the other types
                            // use Take Picture, matching the keys written when saving.
                            if (buttonType.toString().equals("Signature")) {
                                database.update("LabCustomerVisitSteps", values1, "ServiceName=? AND  StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Take Signature' ", new String[]{serviceText.getText().toString(), buttonType.toString(), customerVisitName, controlNumberText.getText().toString()});
                            }
                            else
                            {
                                database.update("LabCustomerVisitSteps", values1, "ServiceName=? AND  StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Take Picture' ", new String[]{serviceText.getText().toString(), buttonType.toString(), customerVisitName, controlNumberText.getText().toString()});
                            }

                            // Change bitmap to null
                            imageView.setImageBitmap(null);
                            imageView.setVisibility(View.GONE);
                            cancelButton.setVisibility(View.GONE);
                            takePhotoButton.setVisibility(View.GONE);
                            galleryButton.setVisibility(View.GONE);
                            finish();
                        }
                    });

            builder.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setIcon(R.mipmap.ic_launcher_round);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } catch (NumberFormatException error) {
            error.printStackTrace();
        }

    }
    /**
     * Continue closes the screen. Cancel keeps it open, and the remote image load already started
     * in onCreate carries on.
     */
    public void showNoInternetDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(TakePhotoApp.this);
            builder.setCancelable(true);
            builder.setTitle("Confirmar");
            builder.setMessage(R.string.noInterNet);
            builder.setPositiveButton(
                    "Continue",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            builder.setNegativeButton(
                    "Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.setIcon(R.mipmap.ic_launcher_round);

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } catch (NumberFormatException error) {
            error.printStackTrace();
        }

    }


    /**
     * Writes a bitmap as a quality-100 JPEG named fileName in DirName on external storage, first
     * deleting any existing file of that name. Write errors are only printed.
     */
    private void createDirectoryAndSaveFile(Bitmap bitmap, String fileName) {
        if (!new File(Environment.getExternalStorageDirectory() + "/DirName").exists()) {
            new File("/sdcard/DirName/").mkdirs();
        }
        File file = new File("/sdcard/DirName/", fileName);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the empty file the camera app will write into, in the app's external pictures
     * folder, records it in tempFilePath for onActivityResult and sets the instruction text for
     * the type. createTempFile inserts a generated number between the prefix and .jpg, so repeated
     * captures within one second still get distinct files.
     */
    private File createImageFile() throws IOException {
        String imageFileName = "";
        String patientName = nameText.getText().toString().replace(" ","-");
        if (buttonType.toString().equals("Foto")) {
            instructionText.setText("Toma de foto de Paciente");
            imageFileName = "PHOTO-" + controlNumberText.getText()+"-"+ getTodaysDate();
        }
        else if(buttonType.toString().equals("DPI"))
        {
            instructionText.setText("Toma de foto del DPI de Paciente");
            imageFileName = "PICTURE-ID-" + controlNumberText.getText()+"-"+ getTodaysDate();
        }
        else if(buttonType.toString().equals("Signature"))
        {
            instructionText.setText("Toma de foto del SIGNATURE de Paciente");
            imageFileName = "SIGNATURE-ID-" + controlNumberText.getText()+"-"+ getTodaysDate();
        }
            File image = File.createTempFile(
                imageFileName,  // prefix
                ".jpg",         // suffix
                getExternalFilesDir(Environment.DIRECTORY_PICTURES)      // directory
        );
        tempFilePath = image.getAbsolutePath();

        return image;
    }

    private String getTodaysDate() {

        // The day-month-year part is followed directly by hhmmss. Here hh is the 12-hour hour, so
        // the same clock reading in the morning and afternoon gives the same stamp.
        final String DATE_FORMAT_NOW = "dd-MM-yyyyhhmmss";
        return DateFormat.format(DATE_FORMAT_NOW, new Date().getTime()) + "";
    }

    /**
     * Starts the camera only when some app handles ACTION_IMAGE_CAPTURE and the target file was
     * created; otherwise nothing happens and no result arrives. The file is shared through
     * FileProvider under the com.mi.laboratorio.provider authority, which has to match the
     * provider declared for the app.
     */
    private void openCameraIntent() {
            Intent pictureIntent = new Intent(
                    MediaStore.ACTION_IMAGE_CAPTURE);
            if(pictureIntent.resolveActivity(getPackageManager()) != null){
                //Create a file to store the image
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File

                }
                if (photoFile != null) {
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.mi.laboratorio.provider",
                            photoFile);
                    pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(pictureIntent,
                            PICK_FROM_CAMERA);}
    }
    }


    /**
     * Switches the main button to Guardar and stores the path before decoding, so both happen even
     * when the decode returns null. The buttons are made visible only for a file that decodes.
     */
    private void setimage(String imagePathName) {
        takePhotoButton.setText("Guardar");

        imagePath = imagePathName;

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Decodes the already downscaled file at full size for display.
        Bitmap thumbnail = BitmapFactory.decodeFile(imagePath, options);
        if (thumbnail != null) {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(thumbnail);
            cancelButton.setVisibility(View.VISIBLE);
            takePhotoButton.setVisibility(View.VISIBLE);
            galleryButton.setVisibility(View.GONE);
        } else {
            utility.showCustomToast("No Image Created");
        }
    }



/**
 * A cancelled or failed pick closes the screen only when a flag launched it automatically; a
 * manually started pick just returns to the current state.
 */
@Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (resultCode != RESULT_OK) {
            try {
                if(cameraFlag.equalsIgnoreCase("true")||galleryFlag.equalsIgnoreCase("true")||signatureFlag.equalsIgnoreCase("true")) {
                    finish();
                }
                return;
            }catch(Exception e)
            {
                utility.showCustomToast(e.getMessage());
            }
            return;
        }
        switch (requestCode) {
            case PICK_FROM_CAMERA:
                try {

                        // The camera returns no path, so the file prepared by createImageFile is
                        // used. Compression starts only if the camera actually wrote to that file.
                        imagePath = tempFilePath;
                        if(imagePath!="") {
                            File compressFile = new File(imagePath);
                            if (compressFile.exists()) {
                                new ImageCompressionAsyncTask(false, requestCode).execute(imagePath);
                            }
                        }
                        else
                        {
                            utility.showCustomToast("No Image Generated");
                        }


                        } catch (Exception e) {
                        utility.showCustomToast(e.getMessage());

                    }
                    break;
            case PICK_FROM_GALLARY:
                try {

                        // The gallery screen reports its choice in GallaryImg, and a null or empty
                        // value counts as nothing selected. A null data Intent throws inside the
                        // try and shows as a toast.
                        if (data.getStringExtra("GallaryImg") != null && !data.getStringExtra("GallaryImg").equalsIgnoreCase("")) {
                        selectedImagePath =  data.getStringExtra("GallaryImg");
                            imagePath = selectedImagePath;
                            galleryButton.setVisibility(View.GONE);
                            new ImageCompressionAsyncTask(false, 2).execute(imagePath);
                    }
                    else
                        {
                        utility.showCustomToast("No Image Selected");
                         }
                    break;
                }catch(Exception e)
                    {
                         utility.showCustomToast(e.getMessage());
                  }
                break;
            case PICK_FROM_SIGN:
                try {
                    // Same handling as the gallery result, reading the SignatureImg extra returned
                    // by the signature screen.
                    if (data.getStringExtra("SignatureImg") != null && !data.getStringExtra("SignatureImg").equalsIgnoreCase("")) {
                        selectedImagePath =  data.getStringExtra("SignatureImg");
                        imagePath = selectedImagePath;
                        galleryButton.setVisibility(View.GONE);
                        new ImageCompressionAsyncTask(false, 2).execute(imagePath);
                    }
                    else
                    {
                        utility.showCustomToast("No Image Selected");
                    }
                    break;
                }catch(Exception e)
                {
                    utility.showCustomToast(e.getMessage());
                }




        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();

           }
    /**
     * The toolbar's up arrow behaves like back, which finishes this activity before the superclass
     * call.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    /**
     * These static wrappers let the inner task and the listeners reach private instance methods
     * through an explicit activity reference.
     */
    public static void launchCameraIntent(TakePhotoApp activity) {
        activity.openCameraIntent();
    }
    public static void showToastMessage(TakePhotoApp activity, String message) {
        activity.DisplayMsg(message);
    }
    public static String getDateStamp(TakePhotoApp activity) {
        return activity.getTodaysDate();
    }
    public static void showImageFromPath(TakePhotoApp activity, String imagePathName) {
        activity.setimage(imagePathName);
    }
}
