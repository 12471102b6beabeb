/*
 * Lets a user attach one patient image (a photo, an ID picture or a signature, chosen by the
 * "BtnType" extra) to a lab visit and records it in the local SQLite database. onCreate reads the
 * visit extras, shows any existing image, and may auto-click one hidden button to start the
 * camera, GalleryActivity or SignatureActivity. onActivityResult passes the returned file path to
 * ImageCompressionAsyncTask, which writes a downscaled, rotated JPEG and calls setimage to preview
 * it. setimage also relabels pictureButton "Guardar", so the next click saves the image; the
 * cancel dialog deletes it and resets the step to Pending.
 */
package com.mi.laboratorio.Activities;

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
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

public class TakePhotoWOApp  extends AppCompatActivity {
	/**
	 * Opened fresh with getWritableDatabase before each write; the save and cancel handlers share
	 * this field.
	 */
	public Database_Helper databaseHelper;
	public SQLiteDatabase database;
	public TextView nameText, controlNumberText, serviceText, headerText;
	public Button pictureButton, cancelButton, galleryButton,signButton;
	public ImageView imageView;
	public Uri mImageCaptureUri;
	public UtilityClass utilityHelper;
	/**
	 * imagePath holds the compressed file that "Guardar" stores; tempImagePath holds the camera's
	 * output file, because the camera result intent does not carry that path back.
	 */
	public String patientCode,visitType="", imagePath = "", buttonType,isCameraImage="",isGalleryImage="",isSignImage="",
			selectedImagePath,imageSource="",tempImagePath;
	public ContentLoadingProgressBar progressBar;
	/**
	 * Request codes that onActivityResult switches on, one per image source.
	 */
	public static final int PICK_FROM_CAMERA = 202, PICK_FROM_GALLARY = 201,PICK_FROM_SIGN = 203;
	public ImageLoadingUtils utils;
	public Toolbar toolbar;
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.takephoto_app);
		try {
			Bundle extras = getIntent().getExtras();
			// Each extra read with toString() below must be present; a missing one throws, and the
			// catch at the end of onCreate skips the rest of the setup.
			visitType = extras.getString("Ftype").toString();
			toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setTitle(visitType);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			utilityHelper = new UtilityClass(this);
			utils = new ImageLoadingUtils(this);
			databaseHelper = new Database_Helper(getApplicationContext());
			pictureButton =  findViewById(R.id.clickpic);
			signButton =  findViewById(R.id.clickSign);
			cancelButton =  findViewById(R.id.clickpiccancle);
			galleryButton =  findViewById(R.id.clickpigalary);
			headerText =  findViewById(R.id.datapage1);
			imageView = findViewById(R.id.image);
			progressBar = findViewById(R.id.pbImageLoad);
			cancelButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			nameText = findViewById(R.id.dataname1);
			controlNumberText =  findViewById(R.id.datanum);
			serviceText = findViewById(R.id.dataService);
			nameText.setText(extras.getString("Fname").toString());
			controlNumberText.setText(extras.getString("ControlNum").toString());
			serviceText.setText(extras.getString("Servicename").toString());
			patientCode = extras.getString("Pcode").toString();
			buttonType = extras.getString("BtnType").toString();
			isCameraImage = extras.getString("isImageCamera").toString();
			isGalleryImage = extras.getString("isImageGalley").toString();
			isSignImage = extras.getString("isImageSign").toString();
			imageSource = extras.getString("isImage").toString();
			String SelectedVisite =extras.getString("SelectedVisite")!=null ? extras.getString("SelectedVisite").toString() : "";

			// The button label set here is also the state that the pictureButton click handler
			// tests, so these strings must match the ones checked there.
			if (buttonType.toString().equals("Foto")) {
				pictureButton.setText("Tomar Foto de Paciente");
			} else if (buttonType.toString().equals("DPI")) {
				pictureButton.setText("Tomar Foto de DPI");
			}else if (buttonType.toString().equals("Signature")) {
				pictureButton.setText("Tomar Foto de Signature");
			}
			// A non-URL source is treated as a local file and can be cancelled from this screen; a
			// remote URL is only displayed, so the cancel button stays hidden.
			if (!imageSource.equalsIgnoreCase("")) {
				if (!URLUtil.isValidUrl(imageSource)){
					File file = new File(imageSource);
					Picasso.get().load(file).placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_launcher).fit().into(imageView, new com.squareup.picasso.Callback() {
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
				} else {
					Picasso.get().load(imageSource).placeholder(R.drawable.ic_place_holder).error(R.drawable.ic_launcher).fit().into(imageView, new com.squareup.picasso.Callback() {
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
				imageView.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
			// All three action buttons start hidden; they are driven by the performClick calls at
			// the end of onCreate, and setimage reveals pictureButton once an image is ready.
			pictureButton.setVisibility(View.GONE);
			galleryButton.setVisibility(View.GONE);
			signButton.setVisibility(View.GONE);
			galleryButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
				// GalleryActivity is started with an empty bundle; the chosen path comes back in
				// the "GallaryImg" result extra.
				Intent intent = new Intent(getApplicationContext(), GalleryActivity.class); Bundle extras = new Bundle(); intent.putExtras(extras); startActivityForResult(intent, PICK_FROM_GALLARY);
			}});
			signButton.setOnClickListener(new View.OnClickListener() {public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), SignatureActivity.class);
				Bundle extras = new Bundle();
				// SignatureActivity receives the visit details; its result arrives as
				// "SignatureImg" under PICK_FROM_SIGN.
				extras.putString("Ftype", visitType);
				extras.putString("Fname", nameText.getText().toString());
				extras.putString("ControlNumber", controlNumberText.getText().toString());
				extras.putString("ServiceName", serviceText.getText().toString());
				extras.putString("Pcode", patientCode.toString());
				extras.putString("SelectedVisit", visitType);
				extras.putString("LabCustomerVisitID", patientCode);
				intent.putExtras(extras);
				startActivityForResult(intent, PICK_FROM_SIGN);
			}});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showCancelDialog();
				}
			});
			pictureButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// The label decides the action: a capture label opens the camera, and
						// "Guardar", set by setimage after compression, saves the prepared image.
						if (pictureButton.getText().toString().equals("Tomar Foto de Paciente") || pictureButton.getText().toString().equals("Tomar Foto de DPI") ) {
							startCameraCapture(TakePhotoWOApp.this);
						} else {
							int maxId;
							String userNo="";
							if (pictureButton.getText().toString().equals("Guardar") && buttonType.toString().equals("Foto") ) {
								// The next ID is the current maximum plus one, read before the
								// table is cleared; for example, a max of 4 yields ID 5.
								maxId = databaseHelper.GetCode("Select MAX(PatientPhotoID) From PatientPhotoWO");
								userNo = databaseHelper.GetVal("Select Userno From UserTable");
								database= databaseHelper.getWritableDatabase();
								// An empty where clause makes SQLiteDatabase.delete remove every
								// row, so the table holds only the row inserted next.
								database.delete("PatientPhotoWO", "", null);
								database= databaseHelper.getWritableDatabase();
								ContentValues contentValues = new ContentValues();
								contentValues.put("PatientPhoto",imagePath);
								contentValues.put("PatientID", patientCode);
								contentValues.put("PatientPhotoID", maxId + 1);
								contentValues.put("CustomerVisitName",visitType);
								contentValues.put("ControlNumber",controlNumberText.getText().toString());
								contentValues.put("Addedby",userNo);
								database.insert("PatientPhotoWO", null, contentValues);

								database= databaseHelper.getWritableDatabase();
								ContentValues contentValuesStepFlage = new ContentValues();
								contentValuesStepFlage.put("Status","Completed");
								contentValuesStepFlage.put("UploadedBy",userNo);
								contentValuesStepFlage.put("StepFlag",imagePath);
								// Marks the visit step named after buttonType as Completed and
								// stores the image path as its StepFlag.
								database.update("LabCustomerVisitStepsWo",contentValuesStepFlage,"StepName=? AND StepAction='Take Picture' ", new String[]{buttonType.toString()});
								utilityHelper.showCustomToast("Photo Save Successfully...");
								finish();
							} else if (pictureButton.getText().toString().equals("Guardar") && buttonType.toString().equals("DPI") ) {
								// Same save sequence as the photo branch, but using the
								// document-ID picture table and its ID column.
								maxId = databaseHelper.GetCode("Select MAX(PatientDocID) From PatientDocumentIDPictureWO");
								userNo = databaseHelper.GetVal("Select Userno From UserTable");
								database= databaseHelper.getWritableDatabase();
								database.delete("PatientDocumentIDPictureWO", "", null);
								database= databaseHelper.getWritableDatabase();
								ContentValues contentValues = new ContentValues();
								contentValues.put("DocumentoIDPicture",imagePath);
								contentValues.put("PatientID", patientCode);
								contentValues.put("PatientDocID", maxId + 1);
								contentValues.put("CustomerVisitName",visitType);
								contentValues.put("ControlNumber",controlNumberText.getText().toString());
								contentValues.put("Addedby",userNo);
								database.insert("PatientDocumentIDPictureWO", null, contentValues);

								database= databaseHelper.getWritableDatabase();
								ContentValues contentValuesStepFlage = new ContentValues();
								contentValuesStepFlage.put("Status","Completed");
								contentValuesStepFlage.put("StepFlag",imagePath);
								contentValuesStepFlage.put("UploadedBy",userNo);
								database.update("LabCustomerVisitStepsWo",contentValuesStepFlage,"StepName=? AND StepAction='Take Picture' ", new String[]{buttonType.toString()});
								utilityHelper.showCustomToast("Photo Save Successfully...");
								finish();
							} else if (pictureButton.getText().toString().equals("Guardar") && buttonType.toString().equals("Signature") ) {
								// The signature branch targets the "Take Signature" step action
								// instead of "Take Picture".
								maxId = databaseHelper.GetCode("Select MAX(PatientSignatureID) From PatientSignaturePictureWO");
								userNo = databaseHelper.GetVal("Select Userno From UserTable");
								database= databaseHelper.getWritableDatabase();
								database.delete("PatientSignaturePictureWO", "", null);
								database= databaseHelper.getWritableDatabase();
								ContentValues contentValues = new ContentValues();
								contentValues.put("SignaturePicture",imagePath);
								contentValues.put("PatientID", patientCode);
								contentValues.put("PatientSignatureID", maxId + 1);
								contentValues.put("CustomerVisitName",visitType);
								contentValues.put("ControlNumber",controlNumberText.getText().toString());
								contentValues.put("Addedby",userNo);
								database.insert("PatientSignaturePictureWO", null, contentValues);

								database= databaseHelper.getWritableDatabase();
								ContentValues contentValuesStepFlage = new ContentValues();
								contentValuesStepFlage.put("Status","Completed");
								contentValuesStepFlage.put("StepFlag",imagePath);
								contentValuesStepFlage.put("UploadedBy",userNo);
								database.update("LabCustomerVisitStepsWo",contentValuesStepFlage,"StepName=? AND StepAction='Take Signature' ", new String[]{buttonType.toString()});
								utilityHelper.showCustomToast("Signature Save Successfully...");
								finish();
							}
						}
					} catch (Exception e) {
						// Any database failure is shown as a toast, and the activity stays open.
						utilityHelper.showCustomToast(e.getMessage());
					}
				}
			});

			// Only the first true flag is acted on, checked in the order camera, gallery,
			// signature; onActivityResult closes the screen if that launched activity returns
			// without a result.
			if(isCameraImage.equalsIgnoreCase("true")) {
				pictureButton.performClick();
			} else if(isGalleryImage.equalsIgnoreCase("true")) {
				galleryButton.performClick();
			} else if(isSignImage.equalsIgnoreCase("true")) {
				signButton.performClick();
			}
		} catch (Exception exception) {
			utilityHelper.showCustomToast(exception.getMessage());
		}
	}
	/**
	 * Builds a uniquely named empty JPEG in the app's external Pictures folder for the camera to
	 * write into, and updates the header text to match the image type.
	 */
	private File createImageFile() throws IOException {
		String patientName = nameText.getText().toString().replace(" ","-");
		String imageFileName = "";
		if (buttonType.toString().equals("Foto")) {
			headerText.setText("Toma de foto de Paciente");
			imageFileName = "PHOTO-" + controlNumberText.getText() + "-"+getTodaysDate();
		} else if (buttonType.toString().equals("DPI")) {
			headerText.setText("Toma de foto del DPI de Paciente");
			imageFileName = "PICTURE-ID-" + controlNumberText.getText() + "-"+getTodaysDate();
		}	else if (buttonType.toString().equals("Signature")) {
			headerText.setText("Toma de foto del SIGNATURE de Paciente");
			imageFileName = "SIGNATURE-ID-" + controlNumberText.getText() + "-"+getTodaysDate();
		}
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// createTempFile inserts random digits between the prefix and ".jpg", so two captures in
		// the same second still get distinct files.
		File image = File.createTempFile(imageFileName, ".jpg", storageDir);
		// Saved because the PICK_FROM_CAMERA branch reads the image from this path, not from the
		// result intent.
		tempImagePath = image.getAbsolutePath();
		return image;
	}

	private String getTodaysDate() {
		// The pattern gives day-month-year followed directly by a 12-hour hour, then minutes and
		// seconds, with no separator between year and hour.
		return DateFormat.format("dd-MM-yyyyhhmmss", new Date().getTime()).toString();
	}

	public static String todaysDateOf(TakePhotoWOApp imageCaptureActivity) {
		return imageCaptureActivity.getTodaysDate();
	}

	public static void startCameraCapture(TakePhotoWOApp imageCaptureActivity) {
		imageCaptureActivity.openCameraIntent();
	}
	/**
	 * If no camera app resolves, or the temp file cannot be created, the method returns without
	 * launching anything and shows no message.
	 */
	private void openCameraIntent() {
		Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (pictureIntent.resolveActivity(getPackageManager()) != null){
			File photoFile = null;
			try {
				photoFile = createImageFile();
			} catch (IOException ex) {
			}
			if (photoFile != null) {
				// The authority string must match a FileProvider declared for the app; the content
				// URI lets the camera app write into the app-private file.
				Uri photoURI = FileProvider.getUriForFile(this,"com.mi.laboratorio.provider",photoFile);
				pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,photoURI);
				startActivityForResult(pictureIntent, PICK_FROM_CAMERA);
			}
		}
	}
	/**
	 * Runs compressImage off the UI thread and hands the resulting path to setimage in
	 * onPostExecute.
	 */
	public class ImageCompressionAsyncTask extends AsyncTask<String, Void, String> {
		public boolean fromGallery;
		public int intflage;
		public ImageCompressionAsyncTask(boolean fromGallery,int intflage) {
			this.fromGallery = fromGallery;
			this.intflage = intflage;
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
			// Only the first argument is processed.
			return compressImage(strings[0]);
		}
		public String compressImage(String filePath) {
			try {
				String compressedImagePath = null;
				Bitmap scaledBitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				//by setting this field as true, the actual bitmap pixels are not loaded in the memory. Just the bounds are loaded. If
				// you try the use the bitmap here, you will get null.
				options.inJustDecodeBounds = true;
				// With inJustDecodeBounds set, this call only fills outWidth and outHeight; it
				// returns no bitmap.
				Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
				int actualHeight = options.outHeight;
				int actualWidth = options.outWidth;
				//max Height and width values of the compressed image is taken as 816x612
				float maxHeight = 816.0f;
				float maxWidth = 612.0f;
				float imgRatio = actualWidth / actualHeight;
				float maxRatio = maxWidth / maxHeight;
				//width and height values are set maintaining the aspect ratio of the image
				if (actualHeight > maxHeight || actualWidth > maxWidth) {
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
				//setting inSampleSize value allows to load a scaled down version of the original image
				options.inSampleSize = utils.calculateInSampleSize(options, actualWidth, actualHeight);
				//inJustDecodeBounds set to false to load the actual bitmap
				options.inJustDecodeBounds = false;
				//this options allow android to claim the bitmap memory if it runs low on memory
				options.inDither = false;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// A 24 KB scratch buffer handed to the decoder for its temporary work.
				options.inTempStorage = new byte[24 * 1024];
				try {
					//load the bitmap from its path
					bmp = BitmapFactory.decodeFile(filePath, options);
				} catch (OutOfMemoryError exception) {
					showMessage(TakePhotoWOApp.this, exception.getMessage().toString());
				}
				try {
					scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
				} catch (OutOfMemoryError exception) {
					showMessage(TakePhotoWOApp.this, exception.getMessage().toString());
				}
				// The ratios map the sampled bitmap onto the exact target size; scaling about the
				// centre and drawing the bitmap centred fills the target canvas.
				float ratioX = actualWidth / (float) options.outWidth;
				float ratioY = actualHeight / (float) options.outHeight;
				float middleX = actualWidth / 2.0f;
				float middleY = actualHeight / 2.0f;
				Matrix scaleMatrix = new Matrix();
				scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
				Canvas canvas = new Canvas(scaledBitmap);
				canvas.setMatrix(scaleMatrix);
				// FILTER_BITMAP_FLAG gives bilinear filtering while scaling.
				canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
				try {
					ExifInterface exif = new ExifInterface(filePath);
					// EXIF orientation 6, 3 and 8 are turned into 90, 180 and 270 degree
					// rotations, so the saved JPEG displays upright; any other value leaves the
					// image as drawn.
					int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
					Matrix matrix = new Matrix();
					if (orientation == 6) {
						matrix.postRotate(90);
					} else if (orientation == 3) {
						matrix.postRotate(180);
					} else if (orientation == 8) {
						matrix.postRotate(270);
					}
					// Creating the bitmap with a rotation matrix swaps width and height for 90 and
					// 270 degrees.
					scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);
				} catch (IOException exception) {
					showMessage(TakePhotoWOApp.this, exception.getMessage().toString());
				}
				FileOutputStream outputStream = null;
				compressedImagePath = getFilename();
				try {
					outputStream = new FileOutputStream(compressedImagePath);
					// Quality 100 keeps full JPEG quality; the size reduction comes only from the
					// pixel dimensions.
					scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				} catch (FileNotFoundException exception) {
					showMessage(TakePhotoWOApp.this, exception.getMessage().toString());
				}
				return compressedImagePath;
			} catch (Exception exception) {
				showMessage(TakePhotoWOApp.this, exception.getMessage().toString());
				imagePath ="";
				return filePath;
			}
		}
		/**
		 * The name follows the same pattern as createImageFile but without random digits, so two
		 * compressions of the same type within one second target the same file.
		 */
		public String getFilename() {
			// Compressed images go under LABCIFF_COMPRESS/Images in the app's own external
			// pictures folder (not shared storage), created on first use.
			File mediaStorageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath(), "LABCIFF_COMPRESS/Images");
			if (!mediaStorageDir.exists()) {
				mediaStorageDir.mkdirs();
			}
			String FileName = "";
			String patientName = nameText.getText().toString().replace(" ","-");
			if (buttonType.toString().equals("Foto")) {
				FileName = "PHOTO-" + controlNumberText.getText() + "-"+todaysDateOf(TakePhotoWOApp.this)+".jpg";
			} else if (buttonType.toString().equals("DPI")) {
				FileName = "PICTURE-ID-" + controlNumberText.getText() + "-"+todaysDateOf(TakePhotoWOApp.this)+".jpg";
			}	else if (buttonType.toString().equals("Signature")) {
				FileName = "SIGNATURE-" + controlNumberText.getText() + "-"+todaysDateOf(TakePhotoWOApp.this)+".jpg";
			}
			return mediaStorageDir.getAbsolutePath() + "/" + FileName;
		}
		@Override
		public void onPostExecute(String imagePath) {
			super.onPostExecute(imagePath);
			// Runs on the UI thread, so setimage can update the views directly.
			applyImage(TakePhotoWOApp.this,imagePath);
		}
	}
	public static void applyImage(TakePhotoWOApp imageCaptureActivity, String imagePath) {
		imageCaptureActivity.setimage(imagePath);
	}
	public static void showMessage(TakePhotoWOApp imageCaptureActivity, String message) {
		imageCaptureActivity.DisplayMsg(message);
	}
	/**
	 * Posts to the UI thread because compressImage calls it from the background thread, where a
	 * Toast cannot be shown.
	 */
	private void DisplayMsg(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {Toast.makeText(TakePhotoWOApp.this, message.toString(), Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Sets "Guardar" and imagePath even when decoding fails; in that case only the toast appears,
	 * and pictureButton keeps its previous visibility.
	 */
	private void setimage(String imagePath) {
		pictureButton.setText("Guardar");
		this.imagePath = imagePath;
		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, new BitmapFactory.Options());
		if (bitmap != null) {
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageBitmap(bitmap);
			cancelButton.setVisibility(View.VISIBLE);
			pictureButton.setVisibility(View.VISIBLE);
			galleryButton.setVisibility(View.GONE);
		}else {
			utilityHelper.showCustomToast("No Image Created");
		}
	}
	/**
	 * Confirming discards the saved image for the current type and resets its step; dismissing the
	 * dialog changes nothing.
	 */
	public void showCancelDialog() {
		try {
			AlertDialog.Builder alert;
			alert = new AlertDialog.Builder(this);
			alert.setCancelable(true);
			alert.setTitle("Confirmar");
			alert.setMessage(R.string.cancelPhoto);
			alert.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					String userNo = databaseHelper.GetVal("Select Userno From UserTable");
					database= databaseHelper.getWritableDatabase();
					if (buttonType.toString().equals("Foto")) {
						pictureButton.setText("Tomar Foto de Paciente");
						// The photo and ID branches clear their whole table, while the signature
						// branch deletes only rows matching this visit name and control number.
						database.delete("PatientPhotoWO", "", null);
						utilityHelper.showCustomToast("Photo Removed Successfully...");
					} else if (buttonType.toString().equals("DPI")) {
						pictureButton.setText("Tomar Foto de DPI");
						database.delete("PatientDocumentIDPictureWO", "", null);
						utilityHelper.showCustomToast("DPI Removed Successfully...");
					}	else if (buttonType.toString().equals("Signature")) {
						pictureButton.setText("Tomar Foto de Signature");
						database.delete("PatientSignaturePictureWO","CustomerVisitName=? AND ControlNumber=?", new String[]{visitType, controlNumberText.getText().toString()});
						utilityHelper.showCustomToast("Signature Removed Successfully...");
					}
					database= databaseHelper.getWritableDatabase();
					ContentValues contentValues = new ContentValues();
					// Returns the step to Pending with an empty StepFlag; the step action in the
					// where clause must match the one used when saving.
					contentValues.put("Status","Pending");
					contentValues.put("StepFlag","");
					contentValues.put("UploadedBy",userNo);
					if (buttonType.toString().equals("Signature")) {
						database.update("LabCustomerVisitStepsWo",contentValues,"StepName=? AND StepAction='Take Signature' ", new String[]{buttonType.toString()});
					} else {
						database.update("LabCustomerVisitStepsWo",contentValues,"StepName=? AND StepAction='Take Picture' ", new String[]{buttonType.toString()});
					}
					imageView.setImageBitmap(null);
					imageView.setVisibility(View.GONE);
					cancelButton.setVisibility(View.GONE);
					galleryButton.setVisibility(View.GONE);
					pictureButton.setVisibility(View.GONE);
					// The screen closes after a cancel, so the view resets above only matter until
					// it finishes.
					finish();
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).setIcon(R.mipmap.ic_launcher_round);
			AlertDialog alertDialog = alert.create();
			alertDialog.show();
		} catch (NumberFormatException ex) {
			ex.printStackTrace();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			if (resultCode != RESULT_OK) {
				// In auto-launch mode all buttons are hidden, so a cancelled capture leaves
				// nothing to do and the screen closes; otherwise it stays open.
				if(isCameraImage.equalsIgnoreCase("true") || isGalleryImage.equalsIgnoreCase("true") || isSignImage.equalsIgnoreCase("true")) {
					finish();
				}
				return;
			}
			switch (requestCode) {
				case PICK_FROM_CAMERA:
					// The camera writes to the file made by createImageFile, so the path is taken
					// from tempImagePath, and compression starts only if that file exists.
					imagePath = tempImagePath;
					if (imagePath != "") {
						File file = new File(imagePath);
						if (file.exists()){
							new ImageCompressionAsyncTask(false,requestCode).execute(imagePath);
						}
					}else {
						utilityHelper.showCustomToast("No Image Generated");
					}
					break;
				case PICK_FROM_GALLARY:
					// Gallery and signature results carry a file path as a string extra; an absent
					// or empty extra shows a toast and leaves the current image in place.
					if (data.getStringExtra("GallaryImg") != null && !data.getStringExtra("GallaryImg").equalsIgnoreCase("")) {
						selectedImagePath = data.getStringExtra("GallaryImg");
						imagePath = selectedImagePath;
						galleryButton.setVisibility(View.GONE);
						new ImageCompressionAsyncTask(false,2).execute(imagePath);
					}else {
						utilityHelper.showCustomToast("No Image Selected");
					}
					break;
				case PICK_FROM_SIGN:
					if (data.getStringExtra("SignatureImg") != null && !data.getStringExtra("SignatureImg").equalsIgnoreCase("")) {
						selectedImagePath = data.getStringExtra("SignatureImg");
						imagePath = selectedImagePath;
						galleryButton.setVisibility(View.GONE);
						new ImageCompressionAsyncTask(false,2).execute(imagePath);
					}else {
						utilityHelper.showCustomToast("No Image Selected");
					}
					break;

			}
		} catch (Exception e) {
			utilityHelper.showCustomToast(e.getMessage());
		}
	}
	@Override
	public boolean onSupportNavigateUp() {
		// onBackPressed finishes the activity, so the toolbar's up arrow behaves like the back
		// key.
		onBackPressed();
		return super.onSupportNavigateUp();
	}
}
