/*
 * Takes or receives a patient photo or ID-document picture, shrinks it to fit 612x816, and records
 * its path in the local database for one visit name and control number. onCreate reads the visit
 * extras, names the capture file by button type, shows any image already stored, and wires the
 * buttons. The main button's label is the state: it first launches the camera and, once an image
 * is ready, saves it. A camera result or a GallaryImg extra starts ImageCompressionAsyncTask,
 * whose onPostExecute hands the compressed path to setimage, which replaces imagePath and switches
 * the label to save mode. Saving replaces the stored row, marks the matching visit step Completed
 * and returns to the step list.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.content.ContentValues;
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.mi.laboratorio.R;
import com.mi.laboratorio.photouploadFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class TakePhoto extends AppCompatActivity {

    /**
     * Request code for the camera intent; onActivityResult acts only on this code combined with
     * RESULT_OK.
     */
    public static final int PICK_FROM_CAMERA = 1;
    public SQLiteDatabase database;
    public ImageLoadingUtils utils;
    public Database_Helper databaseHelper;
    public TextView nameView, controlNumberView, serviceView, pageView;
    /**
     * File URI the camera writes to; it is kept in the saved instance state so a recreated
     * activity can still locate the capture in onActivityResult.
     */
    public Uri mImageCaptureUri;
    public Button takePhotoButton, cancelButton, galleryButton;
    public ImageView imageView;
    public String formType = "", selectedVisit = "";
    /**
     * Camera target under the LABCIFF folder, named in onCreate from button type, control number,
     * patient name and today's date.
     */
    public File imageFile;
    /**
     * imagePath first holds the source file (camera capture or gallery path); setimage deletes
     * that file and replaces the value with the compressed copy, which is what the save branches
     * store. buttonType is "Foto" or "DPI" and picks labels, file prefix and table.
     */
    public String imagePath = "", buttonType, galleryImagePath, patientCode;
    public Toolbar toolbar;

    /**
     * Posts the toast through runOnUiThread because the compression task calls this from its
     * background thread.
     */
    private void DisplayMsg(final String Message) {
        this.runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(TakePhoto.this, Message.toString(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the first column of the first row, or an empty string when no row matches; the
     * finally block closes the cursor on both paths, including when getString throws.
     */
    private String queryFirstValue(String sql, String[] args) {
        Cursor cursor = databaseHelper.getWritableDatabase().rawQuery(sql, args);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Zero-padded day-month-year joined by dashes, embedded in both file names, so a second
     * capture of the same kind on the same day reuses the same name.
     */
    private String getTodaysDate() {
        CharSequence todaysDate = DateFormat.format("dd-MM-yyyy", new Date().getTime());
        return todaysDate.toString();
    }

    /**
     * Cancelled or failed camera runs return early, leaving the current image and button label
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == PICK_FROM_CAMERA) {
            try {
                // getPath gives a file path here because the URI was built with Uri.fromFile;
                // after recreation it is the value restored in onCreate.
                imagePath = mImageCaptureUri.getPath();
                if (imagePath != "") {
                    // Only an existing file is compressed; if the camera wrote nothing, no task
                    // starts and the button stays in capture mode.
                    if (new File(imagePath).exists()) {
                        ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(false,requestCode);
                        imageCompressionAsyncTask.execute(imagePath);
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "No Image Generated", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
            }
        }
    }
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; the capture URI comes back through onCreate.
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
    }
    /**
     * Reached from the cancel button, the toolbar up arrow and both save branches.
     */
    public void onBackPressed() {
        // The step list closed itself when it opened this screen: go back to it with its extras.
        Intent intent = new Intent(getApplicationContext(), lbCustomerVisitData.class);
        // The extras are copied unchanged, so the step list reopens for the same visit and control
        // number.
        intent.putExtras(getIntent().getExtras());
        finish();
        startActivity(intent);
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takephoto);
        // Restored before anything else so that onActivityResult, which follows onCreate when the
        // activity was recreated, finds the capture URI.
        if (savedInstanceState != null)
            mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");

        try {
            Bundle bundleObject = getIntent().getExtras();
            // Ftype, Fname, ControlNum, Servicename, Pcode and BtnType are read with toString(),
            // so each must be present; Ftype is both the toolbar title and the CustomerVisitName
            // key in every query and update.
            formType = bundleObject.getString("Ftype").toString();

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            getSupportActionBar().setTitle(formType);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);

            // Supplies calculateInSampleSize to the compression task.
            utils = new ImageLoadingUtils(TakePhoto.this);
            databaseHelper = new Database_Helper(this.getApplicationContext());
            takePhotoButton = (Button) findViewById(R.id.clickpic);
            cancelButton = (Button) findViewById(R.id.clickpiccancle);
            galleryButton = (Button) findViewById(R.id.clickpigalary);
            pageView = (TextView) findViewById(R.id.datapage1);
            imageView = (ImageView) findViewById(R.id.image);
            // Cancel stays hidden until setimage shows it, that is, until an image is ready to
            // save.
            cancelButton.setVisibility(View.GONE);
            nameView = (TextView) findViewById(R.id.dataname1);
            controlNumberView = (TextView) findViewById(R.id.datanum);
            serviceView = (TextView) findViewById(R.id.dataService);
            nameView.setText(bundleObject.getString("Fname").toString());
            controlNumberView.setText(bundleObject.getString("ControlNum").toString());
            serviceView.setText(bundleObject.getString("Servicename").toString());
            patientCode = bundleObject.getString("Pcode").toString();
            buttonType = bundleObject.getString("BtnType").toString();
            // A GallaryImg extra makes that file the source: it becomes imagePath, is compressed
            // at once with request code 2, and the gallery button is hidden.
            if (bundleObject.getString("GallaryImg") != null) {
                galleryImagePath = bundleObject.getString("GallaryImg").toString();
                imagePath = galleryImagePath;
                galleryButton.setVisibility(View.GONE);
                ImageCompressionAsyncTask imageCompressionAsyncTask = new ImageCompressionAsyncTask(false,2);
                imageCompressionAsyncTask.execute(imagePath);
            }
            if (bundleObject.getString("SelectedVisite") != null)
                selectedVisit = bundleObject.getString("SelectedVisite").toString();
            // Spaces become dashes for the file name; for example control 123, name "A B" and type
            // Foto give PHOTO-123-A-B- followed by today's date and .jpg.
            String patientname = (nameView.getText().toString()).replace(" ", "-");
            String fileName = "";
            if (buttonType.toString().equals("Foto")) {
                pageView.setText("Toma de foto de Paciente");
                fileName = "PHOTO-" + controlNumberView.getText() + "-" + patientname + "-" + getTodaysDate() + ".jpg";
            } else if (buttonType.toString().equals("DPI")) {
                pageView.setText("Toma de foto del DPI de Paciente");
                fileName = "PICTURE-ID-" + controlNumberView.getText() + "-" + patientname + "-" + getTodaysDate() + ".jpg";
            }
            // Creates LABCIFF under external storage if needed; the camera writes imageFile into
            // it.
            File f = new File(Environment.getExternalStorageDirectory() + File.separator + "LABCIFF" + File.separator);
            f.mkdirs();

            imageFile = new File(f, fileName);
            Bitmap bitmap = null;
            if (buttonType.toString().equals("Foto")) {
                takePhotoButton.setText("Tomar Foto de Paciente");
                // Shows the image already saved for this visit and control number; with no row the
                // path is empty, decodeFile returns null and the view stays blank.
                String path = queryFirstValue("Select PatientPhoto From PatientPhoto Where CustomerVisitName=? AND ControlNumber=?", new String[]{formType, controlNumberView.getText().toString()});
                bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                imageView.setImageBitmap(bitmap);
            } else if (buttonType.toString().equals("DPI")) {
                takePhotoButton.setText("Tomar Foto de DPI");
                String path = queryFirstValue("Select DocumentoIDPicture From PatientDocumentIDPicture Where CustomerVisitName=? AND ControlNumber=?", new String[]{formType, controlNumberView.getText().toString()});
                bitmap = BitmapFactory.decodeFile(path, new BitmapFactory.Options());
                imageView.setImageBitmap(bitmap);
            }
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onBackPressed();
                }
            });
            // Forwards the visit extras to photouploadFragment, closes this screen, and slides to
            // the next one.
            galleryButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(getApplicationContext(), photouploadFragment.class);
                    // To pass any data to next activity
                    Bundle b = new Bundle();
                    b.putString("Ftype", formType);
                    b.putString("Fname", nameView.getText().toString());
                    b.putString("ControlNum", controlNumberView.getText().toString());
                    b.putString("Servicename", serviceView.getText().toString());
                    b.putString("Pcode", patientCode.toString());
                    b.putString("BtnType", buttonType);
                    b.putString("SelectedVisite", selectedVisit);
                    intent.putExtras(b);
                    // Start the next activity
                    finish();
                    startActivity(intent);
                    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                }
            });

            takePhotoButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        // The button text is the state: the two capture labels set in onCreate
                        // launch the camera, and "Guardar", set by setimage, saves. Changing any
                        // of these strings changes which branch runs.
                        if (takePhotoButton.getText().toString().equals("Tomar Foto de Paciente") || takePhotoButton.getText().toString().equals("Tomar Foto de DPI")) {
                            // The camera writes the full-size image to imageFile through
                            // EXTRA_OUTPUT; the URI is kept in the field for onActivityResult and
                            // onSaveInstanceState.
                            mImageCaptureUri = Uri.fromFile(imageFile);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            intent.putExtra("return-data", true);
                            startActivityForResult(intent, PICK_FROM_CAMERA);
                            // Once a capture has started, the gallery option is hidden.
                            galleryButton.setVisibility(View.GONE);
                        } else if (takePhotoButton.getText().toString().equals("Guardar") && buttonType.toString().equals("Foto")) {
                            String query;
                            int mid;
                            query = "Select MAX(PatientPhotoID) From PatientPhoto";
                            // The new id is one above the value GetCode returns for the current
                            // maximum, e.g. 41 gives 42.
                            mid = databaseHelper.GetCode(query);
                            String userNo = databaseHelper.GetVal("Select Userno From UserTable");
                            database = databaseHelper.getWritableDatabase();
                            // Removes any earlier photo row for this visit name and control
                            // number, so the insert below replaces it rather than adding a second.
                            database.delete("PatientPhoto", "CustomerVisitName=? AND ControlNumber=?", new String[]{formType, controlNumberView.getText().toString()});
                            database = databaseHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            // imagePath is the compressed copy written by the task, or the source
                            // path if compression failed.
                            values.put("PatientPhoto", imagePath);
                            values.put("PatientID", patientCode);
                            values.put("PatientPhotoID", Integer.valueOf(mid + 1));
                            values.put("CustomerVisitName", formType);
                            values.put("ControlNumber", controlNumberView.getText().toString());
                            values.put("Addedby", userNo);
                            database.insert("PatientPhoto", null, values);

                            database = databaseHelper.getWritableDatabase();
                            ContentValues values1 = new ContentValues();
                            values1.put("Status", "Completed");
                            values1.put("UploadedBy", userNo);
                            // Marks Completed the Take Picture step whose StepName equals the
                            // button type, for this service, visit name and control number.
                            database.update("LabCustomerVisitSteps", values1, "ServiceName=? AND  StepName=?" +
                                    " AND CustomerVisitName=? AND ControlNumber=?" +
                                    " AND StepAction='Take Picture' ", new String[]{serviceView.getText().toString(), buttonType.toString(), formType, controlNumberView.getText().toString()});

                            Toast.makeText(getApplicationContext(), "Photo Save Successfully...", Toast.LENGTH_LONG).show();
                            onBackPressed();
                        } else if (takePhotoButton.getText().toString().equals("Guardar") && buttonType.toString().equals("DPI")) {
                            String query;
                            int mid;
                            // Same sequence as the photo branch, on the document-ID table with its
                            // PatientDocID and DocumentoIDPicture columns.
                            query = "Select MAX(PatientDocID) From PatientDocumentIDPicture";
                            mid = databaseHelper.GetCode(query);
                            String userNo = databaseHelper.GetVal("Select Userno From UserTable");
                            database = databaseHelper.getWritableDatabase();
                            database.delete("PatientDocumentIDPicture", "CustomerVisitName=? AND ControlNumber=?", new String[]{formType, controlNumberView.getText().toString()});
                            database = databaseHelper.getWritableDatabase();
                            ContentValues values = new ContentValues();
                            values.put("DocumentoIDPicture", imagePath);
                            values.put("PatientID", patientCode);
                            values.put("PatientDocID", Integer.valueOf(mid + 1));
                            values.put("CustomerVisitName", formType);
                            values.put("ControlNumber", controlNumberView.getText().toString());
                            values.put("Addedby", userNo);
                            database.insert("PatientDocumentIDPicture", null, values);

                            database = databaseHelper.getWritableDatabase();
                            ContentValues values1 = new ContentValues();
                            values1.put("Status", "Completed");
                            values1.put("UploadedBy", userNo);
                            database.update("LabCustomerVisitSteps", values1, "ServiceName=? AND  StepName=?" +
                                    " AND CustomerVisitName=? AND ControlNumber=?" +
                                    " AND StepAction='Take Picture' ", new String[]{serviceView.getText().toString(), buttonType.toString(), formType, controlNumberView.getText().toString()});

                            Toast.makeText(getApplicationContext(), "Photo Save Successfully...", Toast.LENGTH_LONG).show();
                            onBackPressed();
                        }
                    } catch (Exception e) {
                        AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                   }
                }
            });

        } catch (Exception e) {
            AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
        }

    }
    /**
     * The toolbar up arrow returns to the step list the same way as back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Compresses one image path off the UI thread and passes the resulting path to setimage on the
     * UI thread.
     */
    public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        public boolean fromGallery;
        public int requestCode;

        public ImageCompressionAsyncTask(boolean fromGallery,int requestCode) {
            this.fromGallery = fromGallery;
            this.requestCode = requestCode;
        }

        @Override
        public String doInBackground(String... params) {
            String filePath = compressImage(params[0]);
            return filePath;
        }

        /**
         * Returns the compressed file's path, or the input path if anything fails; in that case
         * imagePath is cleared, so setimage keeps the source file and shows it.
         */
        public String compressImage(String imageUri) {

            String filePath = imageUri;
            Bitmap scaledBitmap = null;
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
                options.inJustDecodeBounds = true;
                Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
                int actualHeight = options.outHeight;
                int actualWidth = options.outWidth;
//      max Height and width values of the compressed image is taken as 612x816
                float maxHeight = 816.0f;
                float maxWidth = 612.0f;
                float imgRatio = (float) actualWidth / actualHeight;
                float maxRatio = maxWidth / maxHeight;
//      width and height values are set maintaining the aspect ratio of the image
                if (actualHeight > maxHeight || actualWidth > maxWidth) {
                    // A shape narrower than 3:4 fits the height: 2000x4000 has ratio 0.5 < 0.75,
                    // scale 816/4000 = 0.204, giving 408x816. A wider shape fits the width:
                    // 4000x3000 scales by 612/4000 = 0.153, giving 612x459. Exactly 3:4 becomes
                    // 612x816, and images within both limits keep their size.
                    if (imgRatio < maxRatio) {
                        imgRatio = maxHeight / actualHeight;
                        actualWidth = (int) (imgRatio * actualWidth);
                        actualHeight = (int) maxHeight;
                    } else if (imgRatio > maxRatio) {
                        imgRatio = maxWidth / actualWidth;
                        actualHeight = (int) (imgRatio * actualHeight);
                        actualWidth = (int) maxWidth;
                    } else {
                        actualHeight = (int) maxHeight;
                        actualWidth = (int) maxWidth;

                    }
                }

//      setting inSampleSize value allows to load a scaled down version of the original image
                options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);
//      inJustDecodeBounds set to false to load the actual bitmap
                options.inJustDecodeBounds = false;
//      this options allow android to claim the bitmap memory if it runs low on memory
                options.inDither = false;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // 24 KB scratch buffer for the decoder.
                options.inTempStorage = new byte[24 * 1024];
                try {
//        load the bitmap from its path
                    bmp = BitmapFactory.decodeFile(filePath, options);

                } catch (OutOfMemoryError exception) {
                    DisplayMsg(exception.getMessage().toString());

                }
                try {
                    // Blank canvas at the target size; the decoded bitmap is drawn into it below.
                    scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError exception) {
                    DisplayMsg(exception.getMessage().toString());
                }
                // These ratios map the decoded size onto the target size; scaling about the canvas
                // centre, with the bitmap drawn centred on that same point, stretches it to cover
                // the canvas.
                float ratioX = actualWidth / (float) options.outWidth;
                float ratioY = actualHeight / (float) options.outHeight;
                float middleX = actualWidth / 2.0f;
                float middleY = actualHeight / 2.0f;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                // Bitmap filtering smooths the downscale.
                canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
//      check the rotation of the image and display it properly
                try {
                    ExifInterface exif;
                    exif = new ExifInterface(filePath);

                    // The source file's EXIF orientation picks the rotation; any value other than
                    // 90, 180 or 270 leaves the matrix as identity, so the pixels are not turned.
                    int orientation = exif.getAttributeInt(
                            ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                    Matrix matrix = new Matrix();
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                    }
                    // The rotation is built into the pixels because the JPEG written below carries
                    // no EXIF orientation.
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                } catch (IOException e) {
                    // An unreadable EXIF only shows a message; the unrotated bitmap is still
                    // written.
                    DisplayMsg(e.getMessage().toString());
                }
                FileOutputStream out = null;
                // The output goes to LABCIFF_COMPRESS/Images with the same name as the capture, so
                // a repeat on the same day overwrites the earlier copy.
                String filename = getFilename();
                try {
                    out = new FileOutputStream(filename);
                    // Quality 100 keeps full JPEG quality; the size reduction comes from the
                    // scaling above.
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (FileNotFoundException e) {
                    DisplayMsg(e.getMessage().toString());
                    // Clearing imagePath stops setimage from deleting the source, which is then
                    // shown and saved as it is.
                    imagePath= "";
                    return filePath;
                }

                return filename;
            } catch (Exception e) {
                DisplayMsg(e.getMessage().toString());
                imagePath= "";
            }
            return filePath;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            // Runs on the UI thread, so setimage can update views.
            setimage(s);
        }

        /**
         * Builds the output path from the same parts as the capture name in onCreate, creating the
         * folder when it is missing.
         */
        public String getFilename() {
            String patientname;
            String fileName = "";
            String folderPath = (Environment.getExternalStorageDirectory().getPath() + "/LABCIFF_COMPRESS/Images");
            File file = new File(folderPath);
            if (!file.exists())
                file.mkdirs();
            patientname = (nameView.getText().toString()).replace(" ", "-");
            if (buttonType.toString().equals("Foto")) {
                fileName = "PHOTO-" + controlNumberView.getText() + "-" + patientname + "-" + getTodaysDate() + ".jpg";
            } else if (buttonType.toString().equals("DPI")) {
                fileName = "PICTURE-ID-" + controlNumberView.getText() + "-" + patientname + "-" + getTodaysDate() + ".jpg";
            }
            return (file.getAbsolutePath() + "/" + fileName);

        }

        private String getRealPathFromURI(String contentURI) {
            Uri contentUri = Uri.parse(contentURI);
            Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
            if (cursor == null) {
                return contentUri.getPath();
            } else {
                cursor.moveToFirst();
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                return cursor.getString(index);
            }
        }
    }

    /**
     * Deletes the file at the previous imagePath, which is the camera capture or gallery source
     * handed to the task, so only the compressed copy remains, then switches to save mode and
     * shows the new image. The parameter shadows the field, hence this.imagePath.
     */
    private void setimage(String imagePath) {
        if (this.imagePath != ""){
            try {
                File file = new File(this.imagePath);
                file.delete();
            }catch (Exception e) {
                AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
            }
        }
        cancelButton.setVisibility(View.VISIBLE);
        // From here a click on the main button takes one of the save branches in the listener set
        // in onCreate.
        takePhotoButton.setText("Guardar");
        this.imagePath = imagePath;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
        imageView.setImageBitmap(bitmap);
    }

}
