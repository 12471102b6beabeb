/*
 * Lets the user pick exactly one image from the device gallery and returns its file path to the
 * calling activity. onCreate reads the patient extras, loads every image path from MediaStore
 * newest first, and shows them in a grid of thumbnails with checkboxes. ImageAdapter records which
 * positions are checked. btnChoosePhotosClick collects them, refuses any count but one, and sends
 * the chosen path back with the same patient extras through setResult.
 */
package com.mi.laboratorio.Activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;

public class PhotoUploadGalaryApp extends AppCompatActivity {

	public String formType = "";
	public ImageAdapter imageAdapter;
	public DisplayImageOptions options;
	public Toolbar toolbar;
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public Button selectPhotoButton;
	/**
	 * Paths from the MediaStore DATA column, ordered newest first. ImageAdapter holds this same
	 * list object.
	 */
	public ArrayList<String> imageUrls;

	public String serviceName;
	public String patientCode;
	public String patientName;
	public String controlNumber;
	public String buttonType;
	public String selectedVisit;
	public UtilityClass utility;

	private String getfilename(String path) {
		String fileName = "";
		int at = path.lastIndexOf("/");
		if (at != -1) {
			fileName = path.substring(at + 1);
		}
		return fileName;
	}

	public void btnChoosePhotosClick(View v) {

		ArrayList<String> selectedItems = imageAdapter.getCheckedItems();

			// Anything but exactly one checked image is refused. Otherwise the checked path is
			// returned as "GallaryImg".
			if (selectedItems.size() != 1) {
				utility.showCustomToast("Please Select Only One Image");
			}
			else
			{
				Log.d(PhotoUploadGalaryApp.class.getSimpleName(), "Selected Items: " + selectedItems.toString());
				Intent data;
				// Both branches put the same keys. In the first, the literal visit name equals
				// selectedVisit, so only the second can pass a null visit when none was given.
				if("SECONDMODUAL".equals(selectedVisit))
				{
					data = new Intent();
					Bundle bundle1 = new Bundle();
					bundle1.putString("Ftype", formType);
					bundle1.putString("Fname", patientName);
					bundle1.putString("ControlNum", controlNumber);
					bundle1.putString("Servicename", serviceName);
					bundle1.putString("Pcode", patientCode);
					bundle1.putString("BtnType",buttonType);
					bundle1.putString("SelectedVisite", "SECONDMODUAL");
					bundle1.putString("GallaryImg", selectedItems.get(0));
					data.putExtras(bundle1);
				}
				else
				{
					data = new Intent();
					Bundle bundle1 = new Bundle();
					bundle1.putString("Ftype", formType);
					bundle1.putString("Fname", patientName);
					bundle1.putString("ControlNum", controlNumber);
					bundle1.putString("Servicename", serviceName);
					bundle1.putString("Pcode", patientCode);
					bundle1.putString("BtnType",buttonType);
					bundle1.putString("SelectedVisite", selectedVisit);
					bundle1.putString("GallaryImg", selectedItems.get(0));
					data.putExtras(bundle1);
				}

				// RESULT_OK and the extras go back to whichever activity started this one for a
				// result.
				setResult(Activity.RESULT_OK, data);
				finish();
			}




	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.galary_image_grid_app);
		Database_Helper databaseHelper = new Database_Helper(
				getApplicationContext());
		utility = new UtilityClass(this);
		Bundle extras = getIntent().getExtras();
		formType = extras.getString("Ftype").toString();

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setTitle(formType);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		selectPhotoButton = (Button) findViewById(R.id.btnSelectPhoto);
		// These extras are required, since toString on a missing one throws. "SelectedVisite" is
		// optional, and selectedVisit stays null without it.
		patientCode = extras.getString("Pcode").toString();
		patientName = extras.getString("Fname").toString();
		controlNumber = extras.getString("ControlNum").toString();
		serviceName = extras.getString("Servicename").toString();
		patientCode =  extras.getString("Pcode").toString();
		buttonType = extras.getString("BtnType").toString();
		if(extras.getString("SelectedVisite")!=null)
			selectedVisit = extras.getString("SelectedVisite").toString();

		String[] projection = { MediaStore.MediaColumns.DATA,
				MediaStore.Images.Media._ID };
		// managedQuery leaves the cursor to the activity's lifecycle, so it is not closed here.
		// The rows come sorted by date taken, latest first.
		Cursor cursor = managedQuery(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
				null, "datetaken DESC");

		this.imageUrls = new ArrayList<String>();

		// Builds the path list once. Images added after the screen opens are not shown.
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			int dataColumnIndex = cursor
					.getColumnIndex(MediaStore.MediaColumns.DATA);
			this.imageUrls.add(cursor.getString(dataColumnIndex));
		}

		options = new DisplayImageOptions.Builder()
				.showStubImage(R.mipmap.ic_launcher)
				.showImageForEmptyUri(R.mipmap.ic_launcher)
				.cacheInMemory().cacheOnDisc().build();

		this.imageAdapter = new ImageAdapter(this, this.imageUrls);

		// The shared ImageLoader must be initialised before the grid asks the adapter for views,
		// because getView calls displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		GridView gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(imageAdapter);

		selectPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btnChoosePhotosClick(v);
			}
		});
	}

	@Override
	public void onStop() {
		// Halts pending image loads when the screen is no longer visible.
		imageLoader.stop();
		super.onStop();
	}

	/**
	 * Grid adapter that shows a thumbnail and checkbox per path and keeps the checked state by
	 * position, so a recycled row shows its own state.
	 */
	public class ImageAdapter extends BaseAdapter {
		public ArrayList<String> imageUrls;

		public LayoutInflater inflater;

		public SparseBooleanArray checkedStates;

		public Context context;
		public ImageAdapter(Context context, ArrayList<String> imageUrls) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
			this.checkedStates = new SparseBooleanArray();
			this.imageUrls = new ArrayList<String>();
			this.imageUrls = imageUrls;
		}

		@Override
		public int getCount() {
			// Counts the outer list, which is the same object stored in this adapter's imageUrls.
			return PhotoUploadGalaryApp.this.imageUrls.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_multiphoto_item,
                        null);
			}
			final CheckBox imageCheckBox = (CheckBox) convertView
					.findViewById(R.id.checkBox1);
			final ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			String imageUri="";

			imageUri = "file://" + PhotoUploadGalaryApp.this.imageUrls.get(position);

			PhotoUploadGalaryApp.this.imageLoader.displayImage(imageUri, imageView,
					PhotoUploadGalaryApp.this.options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							Animation anim = AnimationUtils.loadAnimation(
									PhotoUploadGalaryApp.this, R.anim.fade_in);
							imageView.setAnimation(anim);
							anim.start();
						}
					});

			// The tag is set before setChecked. If a reused row's shared listener fires, it then
			// writes the stored value back under the new position instead of the old one.
			imageCheckBox.setTag(position);
			imageCheckBox.setChecked(this.checkedStates.get(position));
			imageCheckBox.setOnCheckedChangeListener(this.checkListener);

			return convertView;
		}

		/**
		 * A single listener is shared by all rows. It reads the row position from the tag instead
		 * of capturing it.
		 */
		public CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ImageAdapter.this.checkedStates.put(
						(Integer) buttonView.getTag(), isChecked);
			}
		};

		/**
		 * Walks positions in order and returns the paths whose state is true. Positions never
		 * touched read as false.
		 */
		public ArrayList<String> getCheckedItems() {
			ArrayList<String> checkedItems = new ArrayList<String>();
			for (int i = 0; i < this.imageUrls.size(); i++) {
				if (this.checkedStates.get(i)) {
					checkedItems.add(this.imageUrls.get(i));
				}
			}
			return checkedItems;
		}
	}

	@Override
	public boolean onSupportNavigateUp() {
		// Up behaves like Back, so the activity finishes without setting a result.
		onBackPressed();
		return super.onSupportNavigateUp();
	}
}
