/*
 * Runs one "Scan Barcode" step of a lab customer visit. onCreate copies the visit name, patient
 * name, control number, service name, pcode and step name (BtnType) from the starting intent into
 * text views and fields, then wires the header popup menu, the back button and three scan buttons.
 * A camera scan goes through the ZXing IntentIntegrator, and its result returns in
 * onActivityResult, where findStepBarcode checks it against LabCustomerVisitSteps. A matched or
 * manual scan passes the visit values on to StepBaecodesuccess. The non-barcoded path marks the
 * step Pending and goes back to lbCustomerVisitData, as the back button does. Later methods read
 * the visit values back from the text views, so onCreate must fill them first.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

public class StepBarcodeScan extends Activity {

	public Button backButton, scanBarcodeButton, manualScanButton,
			manualScanNoButton;
	public static final int ZBAR_SCANNER_REQUEST = 0;
	public static final int ZBAR_QR_SCANNER_REQUEST = 1;
	public TextView scanLabel, visitName, patientName, controlNumber, serviceName;
	/**
	 * pcode is only passed along in bundles, while btnType is the step name that the queries match
	 * against StepName.
	 */
	public String pcode, btnType;
	public Database_Helper dbHelper;
	public SQLiteDatabase database;
	public PopupMenu optionsMenu;
	/**
	 * Starts empty, so every outgoing bundle carries a non-null SelectedVisite even when the
	 * incoming intent had none.
	 */
	public String selectedVisit = "";

	//
	// Runs when returning from a started activity
	//
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A scanned code that matches the step's BarcodeToScan goes on as the manual scan does;
		// another code, or a cancelled scan, stays on this screen.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		// parseActivityResult gives null for a request that isn't the integrator's, and
		// getContents is null for a cancelled scan. findStepBarcode returns "" when no row
		// matched, so a non-empty result means the scanned text equals a stored BarcodeToScan.
		// That call also beeps on a match.
		if (result != null && result.getContents() != null && !findStepBarcode(result.getContents()).equals("")) {
			// The bundle CreateMain builds holds only the screen's visit fields, so the success
			// screen gets the same extras whether the code came from the camera or the manual
			// button.
			CreateMain(result.getContents());
		}
	}

	//
	// Runs when the back button is pressed
	//
	@Override
	public void onBackPressed() {
		backevent();
	}

	  //
	  // Manual code scan: moves forward to the scan success screen
	  //  
	  private void CreateMain(String s){
		try{
			
			Intent intent = new Intent(getApplicationContext(),
					StepBaecodesuccess.class);
			// finish only marks this screen to close once the method returns, so the text views
			// below can still be read to fill the bundle, and this screen is not left on the back
			// stack.
			finish();
			Bundle dataBundle = new Bundle();
			dataBundle.putString("Ftype", visitName.getText().toString());
			dataBundle.putString("Pcode", pcode);
			dataBundle.putString("Fname", patientName.getText().toString());
			dataBundle.putString("ControlNum", controlNumber.getText()
					.toString());
			dataBundle.putString("Servicename", serviceName.getText()
					.toString());
			// Unlike the return paths to the visit data screen, this bundle also carries the step
			// name on to the next screen.
			dataBundle.putString("BtnType", btnType.toString());
			dataBundle.putString("SelectedVisite", selectedVisit);
			intent.putExtras(dataBundle);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		}catch(Exception ex){
			AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
		}		
	  }
	  
	  /**
	   * Static entry point that the button listeners use to reach the private method on a given
	   * host activity.
	   */
	  public static void launchCreateMain(StepBarcodeScan host,String s){
		  host.CreateMain(s);
	  }

	  
	//
	// Manual entry for non barcoded tests: marks the step pending and
	// returns to the visit data screen
	//
	private void CreateMain_no(String s) {
		try {
			// Takes the current user's number through the helper so that it can be recorded as
			// UploadedBy on the step.
			String userno = dbHelper
					.GetVal("Select Userno From UserTable");
			database = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("Status", "Pending");
			cv.put("UploadedBy", userno);
			 // The filter matches service, step name, visit and control number, limited to Scan
			 // Barcode actions. Every matching row becomes Pending. If no row matches, nothing is
			 // written but navigation still goes ahead.
			 database.update(
					"LabCustomerVisitSteps",
					cv,
					" ServiceName=? AND  StepName=? AND CustomerVisitName=?"
							+ " AND ControlNumber=?"
							+ " AND StepAction='Scan Barcode' ",
					new String[] { serviceName.getText().toString(),
							btnType.toString(),
							visitName.getText().toString(),
							controlNumber.getText().toString() });

			// Goes back to the visit data screen with the same extras that backevent sends, which
			// leave out BtnType.
			Intent intent = new Intent(getApplicationContext(),
					lbCustomerVisitData.class);
			finish();
			Bundle dataBundle = new Bundle();
			dataBundle.putString("Ftype", visitName.getText().toString());
			dataBundle.putString("Pcode", pcode);
			dataBundle.putString("Fname", patientName.getText().toString());
			dataBundle.putString("ControlNum", controlNumber.getText()
					.toString());
			dataBundle.putString("Servicename", serviceName.getText()
					.toString());
			dataBundle.putString("SelectedVisite", selectedVisit);
			intent.putExtras(dataBundle);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_slide_in_left,
					R.anim.activity_slide_out_right);
		} catch (Exception ex) {
			AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Static entry point used by the non-barcoded button listener.
	 */
	public static void launchCreateMainNo(StepBarcodeScan host, String s) {
		host.CreateMain_no(s);
	}

	//
	// Looks up the barcode for the current step and beeps when it is found
	//
	private String findStepBarcode(String s) {
		String barcode = "";

		try {
			database = dbHelper.getReadableDatabase();
			// Matching on BarcodeToScan itself means any row found holds exactly the scanned text.
			// The other conditions tie the match to this screen's step, visit and control number.
			String query = "select BarcodeToScan from LabCustomerVisitSteps Where BarcodeToScan=?"
					+ " And StepName=? AND CustomerVisitName=?"
					+ " AND ControlNumber=?"
					+ " AND StepAction='Scan Barcode'";

			Cursor c = database.rawQuery(query, new String[] { s,
					btnType.toString(), visitName.getText().toString(),
					controlNumber.getText().toString() });
			// After the loop, barcode holds the last row's value, which equals s because of the
			// WHERE clause. For example, scanning "ABC" returns "ABC" when a matching row exists
			// and "" otherwise.
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					try {
						do {
							barcode = c.getString(0).toString();

						} while (c.moveToNext());

						// Beeps for 200 ms at full alarm volume, and only after a match. barcode
						// is already set here, so a tone failure only shows a toast and still
						// returns the match.
						ToneGenerator toneG = new ToneGenerator(
								AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
						toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);

					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(),
								ex.getMessage().toString(), Toast.LENGTH_LONG)
								.show();
					}
				}
			}
			c.close();

		} catch (Exception ex) {
			AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
		}

		// "" stands for both "no matching row" and "the lookup threw", and onActivityResult treats
		// both as no match.
		return barcode;
	}

	//
	// Checks whether the device has a camera
	//
	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		// FEATURE_CAMERA is the rear-facing camera feature, which is why the scan button's toast
		// names the rear camera.
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}

	//
	// Returns to the visit data screen
	//
	private void backevent() {
		// Builds a new visit data screen from the text views instead of returning to an earlier
		// instance. BtnType is left out because that screen works at the visit level.
		Intent intent = new Intent(getApplicationContext(),
				lbCustomerVisitData.class);
		finish();
		Bundle bundle = new Bundle();
		bundle.putString("Ftype", visitName.getText().toString());
		bundle.putString("Pcode", pcode);
		bundle.putString("Fname", patientName.getText().toString());
		bundle.putString("ControlNum", controlNumber.getText().toString());
		bundle.putString("Servicename", serviceName.getText().toString());
		bundle.putString("SelectedVisite", selectedVisit);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_left,
				R.anim.activity_slide_out_right);
	}

	/**
	 * Static entry point used by the back button listener.
	 */
	public static void goBack(StepBarcodeScan host) {
		host.backevent();
	}

	//
	// Menu item click event (moves from this page to the selected page)
	//
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void Option() {
		// Each known item closes this screen and opens its target with the same slide animation.
		// Only menu6 passes data, namely the visit name as Ftype. An unknown id does nothing.
		optionsMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						int id = menuItem.getItemId();
						try {
							if (id == R.id.menu1) {
								Intent intent = new Intent(getApplicationContext(),
										Home.class);
								finish();
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} else if (id == R.id.menu2) {
								Intent intent = new Intent(getApplicationContext(),
										ChooseVisit.class);
								finish();
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} else if (id == R.id.menu3) {
								Intent intent = new Intent(getApplicationContext(),
										Downloadlogin.class);
								finish();
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} else if (id == R.id.menu4) {
								Intent intent = new Intent(getApplicationContext(),
										Uploadlogin.class);
								finish();
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} else if (id == R.id.menu5) {
								Intent intent = new Intent(getApplicationContext(),
										CleareData.class);
								finish();
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} else if (id == R.id.menu6) {
								Intent intent = new Intent(getApplicationContext(),
										PatientList.class);
								finish();
								Bundle bundle = new Bundle();
								bundle.putString("Ftype",
										visitName.getText().toString());
								intent.putExtras(bundle);
								startActivity(intent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} else {
							}
						} catch (Exception ex) {
							AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
						}

						// Returns true even after an error, so the click always counts as handled.
						return true;
					}
				});
	}

	//
	// Sets up the scan buttons
	//
	private void ScanCode() {

		scanBarcodeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					if (isCameraAvailable()) {
						// initiateScan launches the scanner, and its answer arrives later in
						// onActivityResult rather than here.
						new IntentIntegrator(StepBarcodeScan.this).initiateScan();
					} else {
						Toast.makeText(StepBarcodeScan.this,
								"Rear Facing Camera Unavailable",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception ex) {
					AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
				}

			}
		});

		//
		// For manual scan
		//
		manualScanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// The empty string takes the place of a scanned value, since CreateMain builds
					// its bundle from the screen.
					StepBarcodeScan.launchCreateMain(StepBarcodeScan.this, "");
				} catch (Exception ex) {
					AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
				}

			}
		});

		//
		// For manual scan for non barcoded tests.
		//
		manualScanNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Sends an empty string as well, since CreateMain_no reads everything it needs
					// from the text views and the database.
					StepBarcodeScan.launchCreateMainNo(StepBarcodeScan.this, "");
				} catch (Exception ex) {
					AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
				}

			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stepscanvisit);

		try {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			LayoutInflater inflater = LayoutInflater.from(this);
			View customView = inflater.inflate(R.layout.header, null);
			actionBar.setCustomView(customView);
			actionBar.setDisplayShowCustomEnabled(true);

			// right dropdown image button
			ImageButton imagebutton = (ImageButton) findViewById(R.id.imageButton);
			// The popup is anchored to the header's image button and filled from the main menu
			// resource before any click can show it.
			optionsMenu = new PopupMenu(this, imagebutton);
			// Inflating the Popup using xml file
			optionsMenu.getMenuInflater().inflate(R.menu.main,
					optionsMenu.getMenu());

			imagebutton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					optionsMenu.show();
				}
			});

			// Must run after optionsMenu is created, because it registers the listener on that
			// instance.
			Option();

			// Must be set before any scan button is used, since findStepBarcode and CreateMain_no
			// read through it.
			dbHelper = new Database_Helper(getApplicationContext());
			RelativeLayout root = (RelativeLayout) findViewById(R.id.FrameLayout1);

			backButton = (Button) findViewById(R.id.button1);
			scanBarcodeButton = (Button) findViewById(R.id.btnscanBarcode);
			manualScanButton = (Button) findViewById(R.id.btnScanmanual);
			manualScanNoButton = (Button) findViewById(R.id.btnScanmanualno);
			scanLabel = (TextView) findViewById(R.id.datapage1);
			Bundle extras = getIntent().getExtras();
			visitName = (TextView) findViewById(R.id.data);
			patientName = (TextView) findViewById(R.id.dataname1);
			controlNumber = (TextView) findViewById(R.id.datanum);
			serviceName = (TextView) findViewById(R.id.dataService);
			TextView txtCn = (TextView) findViewById(R.id.txtcno);

			// These six extras are required. A missing one makes getString return null, and the
			// toString call then throws. The catch below then skips the rest of setup, so the back
			// and scan buttons get no listeners.
			visitName.setText(extras.getString("Ftype").toString());
			patientName.setText(extras.getString("Fname").toString());
			controlNumber.setText(extras.getString("ControlNum").toString());
			serviceName.setText(extras.getString("Servicename").toString());
			pcode = extras.getString("Pcode").toString();
			btnType = extras.getString("BtnType").toString();
			scanLabel.setText("Scan Samples - "
					+ btnType.toString());

			// SelectedVisite is optional; without it the field keeps its empty default.
			if (extras.getString("SelectedVisite") != null) {
				selectedVisit = extras.getString("SelectedVisite")
						.toString();
			}

			//
			// back button on click
			//
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					StepBarcodeScan.goBack(StepBarcodeScan.this);

				}
			});

			ScanCode();

		} catch (Exception ex) {
			// Setup failures are only logged, so the screen still shows but may be partly wired.
			Log.e("LABCIFF", ex.getMessage().toString());
		}

	}

	/**
	 * Closes whatever dialog was stored in its public field, which must be assigned before the
	 * first click. Being static, it holds no reference to the activity.
	 */
	public static class DismissDialogListener implements View.OnClickListener
	{
		public Dialog dialog;

		@Override
		public void onClick(View view)
		{
			dialog.dismiss();
		}
	}

}
