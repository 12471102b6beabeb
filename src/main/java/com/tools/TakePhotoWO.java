/*
 * Runs a screen that captures either a patient photo or a patient ID-document picture, picking
 * between them by the "BtnType" extra ("Foto" or "DPI"). onCreate reads the patient details from
 * the launching intent, picks the camera output file and shows any image already saved. The first
 * tap on clickpic opens the camera; onActivityResult then starts ImageCompressionAsyncTask, which
 * scales, rotates and rewrites the picture as a JPEG. onPostExecute hands the result to setimage,
 * which shows it and relabels the button "Guardar". A second tap stores the path in the database,
 * marks the visit step completed and returns through backevent. imagePath, mImageCaptureUri,
 * buttonType and patientCode are shared across these steps, so their order matters.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;
import com.mi.laboratorio.photouploadFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * Every navigation away from this screen finishes it before starting the next activity, so this
 * screen is not kept on the back stack.
 */
public class TakePhotoWO extends Activity {
    public String patientCode;
    public String buttonType;
    public Button clickpicCancle;
    public Button backButton,clickpic,click_gallery;
    public Database_Helper dbHelper;
    public TextView data,dataname,dataService,datanum,datapage1;
    public File outputFile;
    public ImageView imgFrame;
    public static final int PICK_FROM_CAMERA = 1;
    /**
     * Holds the file URI the camera writes to; it is saved in onSaveInstanceState and restored in
     * onCreate so onActivityResult can still find the file.
     */
    public Uri mImageCaptureUri;
    /**
     * Starts empty and always holds the path of the picture currently shown, which is the one the
     * save branch stores; setimage deletes the old file whenever it replaces a non-empty value.
     */
    public String imagePath = "";
    public String strGalleryImage;  //Gallery Image
    public PopupMenu popup;
    public SQLiteDatabase database;
    public ImageLoadingUtils utils;
    /**
     * compressImage runs on a background thread and calls this to report errors, so the toast is
     * posted to the UI thread.
     */
    private void DisplayMsg(final String Msg) {
        runOnUiThread(new Runnable() {

            public void run() {
                Toast.makeText(TakePhotoWO.this, Msg.toString(),
                        Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Needs popup to exist already, so onCreate calls it only after building the menu. Items menu1
     * to menu5 each open their own screen; menu6 falls through the try block to PatientList with
     * the current Ftype; any other id is consumed and does nothing.
     */
    @SuppressLint("NewApi")
	private  void Option()
    {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {

                int itemId = item.getItemId();
                try {
                    if (itemId == R.id.menu1) {
                        Intent Home = new Intent(getApplicationContext(),
                                Home.class);
                        finish();
                        startActivity(Home);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    }
                    if (itemId == R.id.menu2) {
                        Intent inte = new Intent(getApplicationContext(),
                                ChooseVisit.class);
                        finish();
                        startActivity(inte);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    }
                    if (itemId == R.id.menu3) {
                        Intent inte = new Intent(getApplicationContext(),
                                Downloadlogin.class);
                        finish();
                        startActivity(inte);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    }
                    if (itemId == R.id.menu4) {
                        Intent inte = new Intent(getApplicationContext(),
                                Uploadlogin.class);
                        finish();
                        startActivity(inte);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    }
                    if (itemId == R.id.menu5) {
                        Intent inte = new Intent(getApplicationContext(),
                                CleareData.class);
                        finish();
                        startActivity(inte);
                        overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                        return true;
                    }
                    // For menu6 control leaves the try block here and runs the PatientList code
                    // below it; an exception in any earlier branch is reported and the click is
                    // still consumed.
                    if (itemId != R.id.menu6) {
                        return true;
                    }
                } catch (Exception e) {

                    AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                    return true;
                }
                Intent inte = new Intent(getApplicationContext(),
                        PatientList.class);
                finish();
                //Converting to String
                Bundle b = new Bundle();
                String Ftype = data.getText().toString();
                b.putString("Ftype", Ftype);
                inte.putExtras(b);
                startActivity(inte);
                overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                return true;
            }
        });
    }

    // On Back Pressed
    @Override
    public void onBackPressed() {
        backevent();
    }

    /**
     * Returns to lbCustomerVisitDataWO and passes the same patient fields back, so that screen can
     * rebuild itself. SelectedVisite is always sent as "SECONDMODUAL".
     */
    private void backevent() {

        Intent stepsIntent = new Intent(getApplicationContext(),
                lbCustomerVisitDataWO.class);
        finish();
// Converting to String
        Bundle b = new Bundle();

        String Ftype = data.getText().toString();
        b.putString("Ftype", Ftype);
        String Pcode = patientCode;
        b.putString("Pcode", Pcode);
        String Fname = dataname.getText().toString();
        b.putString("Fname", Fname);
        String ControlNum = datanum.getText().toString();
        b.putString("ControlNum", ControlNum);
        String Servicename = dataService.getText().toString();
        b.putString("Servicename", Servicename);
        String VisitModual = "SECONDMODUAL";
        b.putString("SelectedVisite", VisitModual);
        stepsIntent.putExtras(b);
        startActivity(stepsIntent);
        //To make right slide transition after the activity start its used
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    /**
     * Formats the current time as two-digit day, month and four-digit year joined by hyphens; it
     * becomes part of every image file name.
     */
    private String getTodaysDate() {
        CharSequence todaysDate = DateFormat.format("dd-MM-yyyy", new Date().getTime());
        return todaysDate.toString();
    }

    /**
     * Called from onPostExecute on the UI thread. The delete runs before imagePath is overwritten,
     * so the file being replaced is removed while the new one is kept.
     */
    private void setimage(String strImage){
        try{
            if (imagePath !=""){
                File Image_delete = new File(imagePath);
                Image_delete.delete();
            }
        }
        catch(Exception e){
            AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
        }
        // Showing the cancel button and setting the text to "Guardar" moves clickpic's listener
        // from its capture branch to its save branch.
        clickpicCancle.setVisibility(View.VISIBLE);
        clickpic.setText("Guardar");
        imagePath = strImage;
        BitmapFactory.Options options = new BitmapFactory.Options();

        // The options are left at their defaults, so the compressed file, at most 612x816, is
        // decoded at full size.
        Bitmap bm = BitmapFactory.decodeFile(strImage,options);
        imgFrame.setImageBitmap(bm);
    }

    /**
     * The path to compress is passed in strings[0]. The result goes back to setimage on the UI
     * thread, and on failure it is the original path.
     */
    public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {

        public boolean fromGallery;
        public int requestCode;
        public ImageCompressionAsyncTask(boolean fromGallery, int requestCode) {
            this.fromGallery = fromGallery;
            this.requestCode = requestCode;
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

        @Override
        public String doInBackground(String... strings) {
            // strings[0] must be a file path, since both decodeFile and ExifInterface read it
            // directly. fromGallery and requestCode are only stored.
            String filePath = compressImage(strings[0]);
            return filePath;

        }

        /**
         * Returns the path of the new JPEG, or the input path if any step throws. The second case
         * also clears imagePath, so the later setimage call skips its delete and keeps the
         * original file.
         */
        public String compressImage(String imageUri) {
            String filePath = "";
            try {

                // Sets a 612x816 box with a 0.75 width-to-height ratio; the branches below compare
                // imgRatio to that value to decide which side to fit.
                float maxHeight = 816.0f;
                float maxWidth = 612.0f;
                Bitmap scaledBitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();

//      by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
//      you try the use the bitmap here, you will get null.
                options.inJustDecodeBounds = true;
                // This first decode only fills options.outWidth and outHeight, which are the
                // source size used for the fitting below.
                Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);

                int actualHeight = options.outHeight;
                int actualWidth = options.outWidth;

//      max Height and width values of the compressed image is taken as 816x612

                float imgRatio = (float) actualWidth / actualHeight;

//      width and height values are set maintaining the aspect ratio of the image

                if (actualHeight > maxHeight || actualWidth > maxWidth) {
                    // Narrower than the box, so the height is pinned. For a 1000x2000 source,
                    // imgRatio is 0.5, the width becomes (816/2000)*1000 = 408 and the height
                    // becomes 816.
                    if (imgRatio < 0.75f) {
                        actualWidth = (int) ((maxHeight / actualHeight) * actualWidth);
                        actualHeight = (int) maxHeight;
                    } else if (imgRatio > 0.75f) {
                        // Wider than the box, so the width is pinned. For a 3264x2448 source,
                        // imgRatio is about 1.33, the height becomes (612/3264)*2448 = 459 and the
                        // width becomes 612.
                        actualHeight = (int) ((maxWidth / actualWidth) * actualHeight);
                        actualWidth = (int) maxWidth;
                    } else {
                        // Exactly 0.75, for example 2448x3264, so the result is the full 612x816.
                        // Images already within the box skip all three branches and keep their
                        // size.
                        actualHeight = (int) maxHeight;
                        actualWidth = (int) maxWidth;
                    }
                }

/*
         setting inSampleSize value allows to load a scaled down version of the original image
 */

                options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);

//      inJustDecodeBounds set to false to load the actual bitmap
                options.inJustDecodeBounds = false;
                // The value from utils.calculateInSampleSize was stored just above, so this second
                // decode reads a reduced bitmap and then refills outWidth and outHeight with the
                // decoded size.
                options.inDither = false;

//      this options allow android to claim the bitmap memory if it runs low on memory
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inTempStorage = new byte[24 * 1024];
                try {
                    //  load the bitmap from its path
                    bmp = BitmapFactory.decodeFile(imageUri, options);
                } catch (OutOfMemoryError exception) {
                    DisplayMsg(exception.getMessage().toString());
                }
                // The target canvas is exactly actualWidth x actualHeight; if it cannot be
                // allocated, scaledBitmap stays null and the Canvas below throws into the outer
                // catch.
                try{
                    scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);}
                catch (OutOfMemoryError exception) {
                    scaledBitmap=null;
                    DisplayMsg(exception.getMessage().toString());
                }

                // These ratios map the decoded bitmap onto the target size. If a decode came out
                // 1632 wide for a 612 target, ratioX would be 612/1632 = 0.375.
                float ratioX = actualWidth / (float) options.outWidth;
                float ratioY = actualHeight / (float) options.outHeight;
                float middleX = actualWidth / 2.0f;
                float middleY = actualHeight / 2.0f;

                Matrix scaleMatrix = new Matrix();
                scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

                Canvas canvas = new Canvas(scaledBitmap);
                canvas.setMatrix(scaleMatrix);
                // The bitmap is drawn centred on the middle of the target and then scaled about
                // that middle point, so it fills the canvas. Filtering smooths the downscale.
                canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

//      check the rotation of the image and display it properly
                ExifInterface exif;
                // Reads the EXIF orientation from the original file, because the new bitmap
                // carries no metadata.
                try {
                    exif = new ExifInterface(imageUri);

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
                    // For ROTATE_90 or ROTATE_270 this swaps width and height, so a 612x459
                    // picture becomes 459x612. For other orientation values the matrix stays
                    // identity and only a copy is made.
                    scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
                } catch (IOException e) {
                    DisplayMsg(e.getMessage().toString());
                }

                // The JPEG is written at quality 100, so the size saving comes from the smaller
                // pixel size, not from stronger compression.
                FileOutputStream out = null;
                String filename = getFilename();
                try {
                    out = new FileOutputStream(filename);
                    scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

                } catch (FileNotFoundException e) {
                    DisplayMsg(e.getMessage().toString());
                    // Clearing imagePath here keeps setimage from deleting the original, which is
                    // returned so the screen can still show it.
                    imagePath = "";
                    return imageUri;
                }
                filePath = filename;
                return filePath;
            } catch (Exception ex) {
                DisplayMsg(ex.getMessage().toString());
                imagePath = "";
                return imageUri;
            }

        }

        /**
         * Runs on the UI thread after doInBackground and shows whichever path came back,
         * compressed or original.
         */
        @Override
        public void onPostExecute(String outputImagePath) {
            super.onPostExecute(outputImagePath);
            setimage(outputImagePath);
        }//onPostExecute() end

        /**
         * Builds the output path under LABCIFF_COMPRESS/Images on external storage and creates the
         * folders on first use. Spaces in the patient name become hyphens, and the date keeps one
         * file per patient, type and day. Any type other than "Foto" or "DPI" leaves the name
         * empty, so the path ends in a slash.
         */
        public String getFilename() {
            File file = new File(Environment.getExternalStorageDirectory().getPath(), "LABCIFF_COMPRESS/Images");
            if (!file.exists()) {
                file.mkdirs();
            }
            String PatName=dataname.getText().toString().replace(" ","-");
            String uriSting="";
            if(buttonType.toString().equals("Foto")){
                uriSting = "PHOTO-"+patientCode.toString()+"-"+PatName+"-"+ getTodaysDate()+".jpg";
            }else if(buttonType.toString().equals("DPI")){
                uriSting = "PICTURE-ID-"+patientCode.toString()+"-"+PatName+"-"+ getTodaysDate()+".jpg";
            }
            return (file.getAbsolutePath() + "/" + uriSting);
        }
    }

    /**
     * Only camera results with RESULT_OK are handled; a cancelled capture returns at once and
     * leaves the screen as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {

            case PICK_FROM_CAMERA:
                try{
                    // mImageCaptureUri was set when the camera was launched, or restored in
                    // onCreate. Setting imagePath before compressing means a successful
                    // compression makes setimage delete this camera file.
                    imagePath = mImageCaptureUri.getPath();
                    if (imagePath!= ""){
                        File imgFile = new  File(imagePath);

                        if(imgFile.exists()){
                            // If the camera reported success but left no file, nothing happens and
                            // no message is shown.
                            new ImageCompressionAsyncTask(false,requestCode).execute(imagePath);
                        }
                    }else
                    {
                        Toast.makeText(getApplicationContext(), "No Image Generated", Toast.LENGTH_LONG).show();
                    }
                }
                catch(Exception e)
                {
                    AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                }
                break;
        }}

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may outlive this screen; the capture URI comes back through onCreate.
        outState.putParcelable("mImageCaptureUri", mImageCaptureUri);
    }

    /**
     * The extras Ftype, Fname, ControlNum, Servicename, Pcode and BtnType must all be present, or
     * toString throws and the outer catch skips the rest of the setup, including every button
     * listener.
     */
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.takephotowo);
        if (savedInstanceState != null)
            mImageCaptureUri = savedInstanceState.getParcelable("mImageCaptureUri");
        try{
            ActionBar bar = getActionBar();
            bar.setDisplayShowHomeEnabled(false);
            bar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.header, null);
            bar.setCustomView(v);
            bar.setDisplayShowCustomEnabled(true);
            // The menu button is hidden here, so its popup can only be reached if it is made
            // visible again.
            ImageButton imb = (ImageButton) findViewById(R.id.imageButton);
            imb.setVisibility(View.GONE);
            popup = new PopupMenu(this, imb);
            popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
            imb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {

                    popup.show();
                }
            });
            Option();

            // utils must be set before any ImageCompressionAsyncTask runs, which includes the
            // gallery task started a few lines below.
            utils = new ImageLoadingUtils(TakePhotoWO.this);

            dbHelper = new Database_Helper(getApplicationContext());
            RelativeLayout FrameLayout1 = (RelativeLayout) findViewById(R.id.FrameLayout1);
            backButton = (Button) findViewById(R.id.button1);
            clickpic = (Button) findViewById(R.id.clickpic);
            clickpicCancle = (Button) findViewById(R.id.clickpiccancle);
            click_gallery = (Button) findViewById(R.id.clickpigalary);
            datapage1 = (TextView) findViewById(R.id.datapage1);
            imgFrame = (ImageView) findViewById(R.id.image);
            clickpicCancle.setVisibility(View.GONE);

            Bundle b = this.getIntent().getExtras();
            data = (TextView) findViewById(R.id.data);
            dataname = (TextView) findViewById(R.id.dataname1);
            datanum = (TextView) findViewById(R.id.datanum);
            dataService = (TextView) findViewById(R.id.dataService);
            data.setText(b.getString("Ftype").toString());
            dataname.setText(b.getString("Fname").toString());
            datanum.setText(b.getString("ControlNum").toString());
            dataService.setText(b.getString("Servicename").toString());
            patientCode = b.getString("Pcode").toString();
            buttonType = b.getString("BtnType").toString();
            // An image picked in the gallery screen comes back through this extra and is
            // compressed at once. The gallery button is hidden because an image is already chosen.
            if (b.getString("GallaryImg") != null) {
                strGalleryImage = b.getString("GallaryImg").toString();
                imagePath=strGalleryImage;
                click_gallery.setVisibility(View.GONE);
                new ImageCompressionAsyncTask(false,2).execute(imagePath);

            }



            if (b.getString("SelectedVisite") != null) {
                b.getString("SelectedVisite").toString();
            }
            // Builds the camera file name with the same pattern as getFilename, but in the LABCIFF
            // folder, so the raw capture and the compressed copy are kept in separate places.
            String fileString="";
            String PatName=dataname.getText().toString().replace(" ","-");
            if (buttonType.toString().equals("Foto")) {
                datapage1.setText("Toma de foto de Paciente");
                fileString = "PHOTO-"+patientCode.toString()+"-"+PatName+"-"+ getTodaysDate()+".jpg";
            }
            else if (buttonType.toString().equals("DPI")) {
                datapage1.setText("Toma de foto del DPI de Paciente");
                fileString = "PICTURE-ID-"+patientCode.toString()+"-"+PatName+"-"+ getTodaysDate()+".jpg";
            }
            File direct = new File(Environment.getExternalStorageDirectory() + File.separator + "LABCIFF" + File.separator);
            direct.mkdirs();
            outputFile = new File(direct, fileString);
            if (buttonType.toString().equals("Foto")) {
                clickpic.setText("Tomar Foto de Paciente");
                // Shows the path GetVal returns for the photo table as the saved image. A missing
                // path makes the decode return null and the frame stays empty.
                Bitmap bm = BitmapFactory.decodeFile(dbHelper.GetVal("Select PatientPhoto From PatientPhotoWO"));
                imgFrame.setImageBitmap(bm);
            }
            else if (buttonType.toString().equals("DPI")) {

                clickpic.setText("Tomar Foto de DPI");
                Bitmap bm = BitmapFactory.decodeFile(dbHelper.GetVal("Select DocumentoIDPicture From PatientDocumentIDPictureWO"));
                imgFrame.setImageBitmap(bm);
            }

            backButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    backevent();
                }
            });




            // Leaves for photouploadFragment with all patient fields and BtnType, so that screen
            // can later relaunch this one with GallaryImg set.
            click_gallery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent galleryIntent = new Intent(getApplicationContext(),
                            photouploadFragment.class);
                    //Converting to String
                    Bundle b = new Bundle();

                    String Ftype = data.getText().toString();
                    b.putString("Ftype", Ftype);
                    String Fname = dataname.getText().toString();
                    b.putString("Fname", Fname);
                    String ControlNum = datanum.getText().toString();
                    b.putString("ControlNum", ControlNum);
                    String Servicename = dataService.getText().toString();
                    b.putString("Servicename", Servicename);
                    String Pcode = patientCode.toString();
                    b.putString("Pcode", Pcode);
                    b.putString("BtnType", buttonType);
                    String VisitModual = "SECONDMODUAL";
                    b.putString("SelectedVisite",VisitModual);
                    galleryIntent.putExtras(b);
                    finish();
                    startActivity(galleryIntent);
                    //To make right slide transition after the activity start its used
                    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
                } });

            clickpic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // The button text is the state: the capture label, set in onCreate,
                        // launches the camera; "Guardar", set by setimage, saves. Any other text
                        // does nothing.
                        if (clickpic.getText().toString().equals("Tomar Foto de Paciente") || clickpic.getText().toString().equals("Tomar Foto de DPI")) {
                            mImageCaptureUri = Uri.fromFile(outputFile);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
                            intent.putExtra("return-data", true);
                            startActivityForResult(intent, PICK_FROM_CAMERA);
                            // The gallery button is hidden after the camera is launched, so both
                            // sources cannot be mixed for one image.
                            click_gallery.setVisibility(View.GONE);
                        }
                        else if (clickpic.getText().toString().equals("Guardar") && buttonType.toString().equals("Foto")) {

                            // The next ID comes from MAX plus one and is read before the delete
                            // below; afterwards the table would be empty and MAX would return no
                            // value.
                            int PatientPhotoWOCode=dbHelper.GetCode("Select MAX(PatientPhotoID) From PatientPhotoWO");
                            String UserNo=dbHelper.GetVal("Select Userno From UserTable");
                            database = dbHelper.getWritableDatabase();
                            // An empty where clause deletes every row, so the table only ever
                            // holds the latest saved photo.
                            database.delete("PatientPhotoWO", "", null);
                            database = dbHelper.getWritableDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("PatientPhoto", imagePath);
                            cv.put("PatientID", patientCode);
                            cv.put("PatientPhotoID", PatientPhotoWOCode+1);
                            cv.put("CustomerVisitName",data.getText().toString());

                            cv.put("ControlNumber", datanum.getText().toString());
                            cv.put("Addedby", UserNo);
                            database.insert("PatientPhotoWO", null, cv);
                            database = dbHelper.getWritableDatabase();
                            ContentValues cv1 = new ContentValues();
                            cv1.put("Status", "Completed");
                            cv1.put("UploadedBy", UserNo);

                            // Marks the visit step whose StepName equals the button type ("Foto"
                            // here) and whose action is 'Take Picture' as Completed by the current
                            // user.
                            database.update("LabCustomerVisitStepsWo", cv1, "StepName='"+buttonType.toString()+"' AND StepAction='Take Picture' ", null);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Photo Save Successfully...",
                                    Toast.LENGTH_LONG).show();
                            backevent();

                        }
                        else if (clickpic.getText().toString().equals("Guardar") && buttonType.toString().equals("DPI")) {

                            // Mirrors the photo save branch for the ID-document table, reading the
                            // next ID before the delete clears the table.
                            int PatientDocumentIDPictureWOID=dbHelper.GetCode("Select MAX(PatientDocID) From PatientDocumentIDPictureWO");
                            String UserNo=dbHelper.GetVal("Select Userno From UserTable");
                            database = dbHelper.getWritableDatabase();
                            database.delete("PatientDocumentIDPictureWO", "", null);
                            database = dbHelper.getWritableDatabase();
                            ContentValues cv = new ContentValues();
                            cv.put("DocumentoIDPicture", imagePath);
                            cv.put("PatientID", patientCode);
                            cv.put("PatientDocID", PatientDocumentIDPictureWOID+1);
                            cv.put("CustomerVisitName",data.getText().toString());

                            cv.put("ControlNumber", datanum.getText().toString());
                            cv.put("Addedby", UserNo);
                            database.insert("PatientDocumentIDPictureWO", null, cv);
                            database = dbHelper.getWritableDatabase();
                            ContentValues cv1 = new ContentValues();
                            cv1.put("Status", "Completed");
                            cv1.put("UploadedBy", UserNo);

                            // The same step update as the photo branch, but it matches StepName
                            // 'DPI'.
                            database.update("LabCustomerVisitStepsWo", cv1, "StepName='"+buttonType.toString()+"' AND StepAction='Take Picture' ", null);
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Photo Save Successfully...",
                                    Toast.LENGTH_LONG).show();
                            backevent();

                        }
                    } catch (Exception e) {

                        AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
                    }
                }
            });

            // Leaves without saving. The image file made so far stays on disk.
            clickpicCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backevent();

                }
            });





        }catch (Exception e) {
            AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
        }

    }
}
