/*
 * Runs the barcode-scan step of a customer visit. It receives the visit's identifiers as intent
 * extras, shows them, and offers three ways on. The camera button launches the ZXing scanner, and
 * onActivityResult accepts a code only if findStepBarcode finds it among the step's expected
 * barcodes in LabCustomerVisitSteps. The manual button goes to the success screen without a scan,
 * while the 'no' button marks the step Pending and returns to the visit data screen. The
 * identifiers live in TextViews and fields set in onCreate, and every navigation method reads them
 * back to rebuild the extras for the next screen.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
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
import com.tools.ChooseVisit;
import com.tools.CleareData;
import com.tools.Downloadlogin;
import com.tools.PatientList;
import com.tools.StepBaecodesuccess;
import com.tools.Uploadlogin;
import com.tools.lbCustomerVisitData;

public class StepBarcodeScanApp extends Activity{


	public Button scanButton;
	public Button manualScanButton;
	public Button manualNoButton;
	public Database_Helper dbHelper;
	public SQLiteDatabase database;
	public Button backButton;
	public TextView samplesView;
	/**
	 * The text of ftypeView and controlNumView doubles as stored state: it is the
	 * CustomerVisitName and ControlNumber used in the SQL filters and forwarded in extras.
	 */
	public TextView ftypeView;
	public TextView fnameView;
	public TextView controlNumView;
	public TextView serviceView;
	public PopupMenu optionsMenu;
	public static final int ZBAR_SCANNER_REQUEST = 0;
	public static final int ZBAR_QR_SCANNER_REQUEST = 1;
	public String patientCode;
	/**
	 * Holds the BtnType extra, which is used as the StepName filter in both the lookup and the
	 * update of LabCustomerVisitSteps.
	 */
	public String buttonType;
	/**
	 * Starts as "" so that forwarding it in extras never puts null when the caller sent no
	 * SelectedVisite.
	 */
	public String selectedVisit="";


	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stepscanvisit);

		// If a required extra is missing, getString returns null and toString throws. The catch
		// only logs, so the remaining steps, including ScanCode wiring the buttons, never run.
		try
		{
			ActionBar actionBar = getActionBar();

			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			LayoutInflater inflater = LayoutInflater.from(this);
			View header = inflater.inflate(R.layout.header, null);
			actionBar.setCustomView(header);

			actionBar.setDisplayShowCustomEnabled(true);

			ImageButton settings = (ImageButton) findViewById(R.id.imageButton);
			optionsMenu = new PopupMenu(this, settings);
			// We need to use the MenuInflater to get the Menu object
			optionsMenu.getMenuInflater().inflate(R.menu.main, optionsMenu.getMenu());
			// Add the listener to the button
			settings.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Show the menu every time the user clicks the button
					optionsMenu.show();
				}
			});
			// Must run after optionsMenu is created, because it attaches the item listener to that
			// menu.
			Option();
			dbHelper=new Database_Helper(getApplicationContext());
			RelativeLayout frame=(RelativeLayout)findViewById(R.id.FrameLayout1); 

			backButton=(Button)findViewById(R.id.button1);
			scanButton=(Button)findViewById(R.id.btnscanBarcode);
			manualScanButton=(Button)findViewById(R.id.btnScanmanual);
			manualNoButton = (Button)findViewById(R.id.btnScanmanualno);
			samplesView=(TextView)findViewById(R.id.datapage1);
			Bundle extras = this.getIntent().getExtras();

			ftypeView=(TextView)findViewById(R.id.data);
			fnameView=(TextView)findViewById(R.id.dataname1);
			controlNumView=(TextView)findViewById(R.id.datanum);
			serviceView=(TextView)findViewById(R.id.dataService); 
			TextView controlNumberLabel =(TextView)findViewById(R.id.txtcno); 


			ftypeView.setText(extras.getString("Ftype").toString());
			fnameView.setText(extras.getString("Fname").toString());
			controlNumView.setText(extras.getString("ControlNum").toString());
			serviceView.setText(extras.getString("Servicename").toString());
			patientCode=extras.getString("Pcode").toString();
			buttonType=extras.getString("BtnType").toString();
			samplesView.setText("Scan Samples - "+buttonType);
			// SelectedVisite is the only optional extra; it is checked for null before toString.
			if(extras.getString("SelectedVisite")!=null)
			{
				selectedVisit=extras.getString("SelectedVisite").toString();
			}
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					goBack(StepBarcodeScanApp.this);

				}
			});

			// Wired last, so the buttons only respond once every view and identifier above has
			// been set.
			ScanCode();
		}

		catch(Exception ee)
		{  
			Log.e("LABCIFF",ee.getMessage().toString()); 
		} 
	}

	/**
	 * Maps popup entries to screens. menu1 to menu5 each finish this activity and open a screen
	 * with no extras. Any other id except menu6 is consumed with no action, and menu6 falls
	 * through to the summary below.
	 */
	private void Option()

	{
		optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				try

				{			
					if(id ==  R.id.menu1){


						Intent home = new Intent(getApplicationContext(),Home.class);						
						finish();
						startActivity(home);
						overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
						return true;

					}
					if(id ==  R.id.menu2){


						Intent chooseVisit = new Intent(getApplicationContext(),ChooseVisit.class);	
						finish();
						startActivity(chooseVisit);
						overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
						return true;

					}
					if(id ==  R.id.menu3){


						Intent download = new Intent(getApplicationContext(),Downloadlogin.class);						
						finish();
						startActivity(download);
						overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
						return true;

					}

					if(id ==  R.id.menu4){


						Intent upload = new Intent(getApplicationContext(),Uploadlogin.class);						
						finish();
						startActivity(upload);
						overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
						return true;

					}

					if(id ==  R.id.menu5){


						Intent cleardata = new Intent(getApplicationContext(),CleareData.class);						
						finish();
						startActivity(cleardata);
						overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
						return true;

					}
					// Returning true here reports the click as handled even though nothing
					// happens.
					if(id !=  R.id.menu6){
						return true;
					}

				} // try
				catch(Exception ex)
				{
					AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);  
					return true;
				}

				// Summary (menu6) is opened outside the error handling above
				Intent summary = new Intent(getApplicationContext(),PatientList.class);						
				finish();
				// The patient list gets only the visit type, not the patient or control number.
				Bundle summaryExtras = new Bundle();
				summaryExtras.putString("Ftype",ftypeView.getText().toString());
				summary.putExtras(summaryExtras);
				startActivity(summary);
				overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
				return true; 
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {  
		// A scanned code that matches the step's BarcodeToScan goes on as the manual scan does;
		// another code, or a cancelled scan, stays on this screen.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		// findStepBarcode returns "" both on no match and on a query error, so either case keeps
		// the user here. It also beeps on a match as a side effect of this check.
		if (result != null && result.getContents() != null && !findStepBarcode(result.getContents()).equals("")) {
			openSuccessScreen(this, result.getContents());
		}
	}

	/**
	 * Attaches the three button handlers. Each handler catches its own exceptions and reports them
	 * through AppHelper, so a failure shows a message instead of crashing.
	 */
	private void ScanCode()
	{
		scanButton.setOnClickListener(new View.OnClickListener() {



			@Override
			public void onClick(View v) {

				try
				{
					
					
					// Without a camera the scanner intent is never started, and only a short toast
					// is shown.
					if (isCameraAvailable()) {
						new IntentIntegrator(StepBarcodeScanApp.this).initiateScan();
					} else {
						
						Toast.makeText(StepBarcodeScanApp.this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
					}
				}
				
				
				
					catch(Exception e){  
					    AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);      
				    }

			}
		});

		manualScanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{  

					// Skips scanning entirely and goes straight to the success screen with an
					// empty code.
					openSuccessScreen(StepBarcodeScanApp.this, "");
				}
				catch(Exception e){  
					AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);      
				} 

			}
		});

		manualNoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try{  

					// Marks this step Pending and returns to the visit data screen, without any
					// scan.
					openVisitDataAfterUpdate(StepBarcodeScanApp.this, "");
				}
				catch(Exception e){  
					AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);      
				} 
			}
		});

	}


	public boolean isCameraAvailable() {
		PackageManager pm = getPackageManager();
		// FEATURE_CAMERA refers to the rear-facing camera, which matches the toast shown when it
		// is absent.
		return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
	}



	/**
	 * Finds the code among the current step's rows, filtered on StepName = buttonType,
	 * CustomerVisitName = the ftype text, ControlNumber = the control number text, and StepAction
	 * 'Scan Barcode'. Because the WHERE clause equates BarcodeToScan with the input, every
	 * returned row holds the same value, so the loop ends with the input itself. Example: scanning
	 * "X1" when the step has a row with BarcodeToScan "X1" returns "X1" and beeps, while an
	 * unknown code returns "". Any failure is reported and yields "".
	 */
	private String  findStepBarcode(String serialBarcode )  
	{
		String matchedBarcode = "";

		try{

			database=dbHelper.getReadableDatabase();
			Cursor c=database.rawQuery("select BarcodeToScan from LabCustomerVisitSteps Where BarcodeToScan=? And StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Scan Barcode'",
					new String[]{serialBarcode, buttonType, ftypeView.getText().toString(), controlNumView.getText().toString()});

			if(c.getCount()>0) 
			{
				if(c.moveToFirst())
				{
					try{
						do{
							matchedBarcode=c.getString(0).toString();

						}while(c.moveToNext());


						// Plays a 200 ms alert tone on the alarm stream at full volume to confirm
						// the match.
						ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
						toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);

					}
					catch(Exception e){
						Toast.makeText(getApplicationContext(), e.getMessage().toString(),Toast.LENGTH_LONG).show();

					}

				}}
			c.close();
		}
		catch(Exception e){
			AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);      
		}

		return matchedBarcode;

	}

	/**
	 * The static wrappers let anonymous listeners reach the private navigation methods through an
	 * explicit activity reference.
	 */
	public static void goBack(StepBarcodeScanApp activity)
	{
		activity.backevent();
	}

	/**
	 * Returns to the visit data screen with the identifiers it needs to reload the same visit.
	 * BtnType is not passed, and the left-slide animation marks a backward move.
	 */
	private void backevent()
	{
		Intent i = new Intent(getApplicationContext(),lbCustomerVisitData.class);	
		// Finishing before the start removes this screen from the back stack, so pressing back on
		// the next screen does not return here.
		finish();
		Bundle data = new Bundle();
		data.putString("Ftype", ftypeView.getText().toString());
		data.putString("Pcode",patientCode);
		data.putString("Fname", fnameView.getText().toString());
		data.putString("ControlNum", controlNumView.getText().toString());
		data.putString("Servicename", serviceView.getText().toString());
		data.putString("SelectedVisite", selectedVisit);
		i.putExtras(data);
		startActivity(i);
		overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
	}

	public static void openSuccessScreen(StepBarcodeScanApp activity,String barcode)
	{
		activity.CreateMain(barcode);
	}

	/**
	 * Opens the success screen and forwards every identifier, including BtnType, so that screen
	 * knows which step was scanned.
	 */
	private void CreateMain(String barcode)
	{

		try {
			Intent i = new Intent(getApplicationContext(),StepBaecodesuccess.class);	
			finish();
			Bundle data = new Bundle();
			data.putString("Ftype", ftypeView.getText().toString());
			data.putString("Pcode",patientCode);
			data.putString("Fname", fnameView.getText().toString());
			data.putString("ControlNum", controlNumView.getText().toString());
			data.putString("Servicename", serviceView.getText().toString());
			data.putString("BtnType", buttonType);
			data.putString("SelectedVisite", selectedVisit);
			i.putExtras(data);
			startActivity(i);
			overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
		} catch (Exception e) {
			AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);      

		}
	}

	public static void openVisitDataAfterUpdate(StepBarcodeScanApp activity,String barcode)
	{
		activity.CreateMain_no(barcode);
	}

	/**
	 * Looks up the user number, then sets Status 'Pending' and UploadedBy on the matching rows,
	 * and then goes back to the visit data screen with the same extras backevent sends.
	 */
	private void CreateMain_no(String barcode)
	{
		try {
			String Userno="";

			Userno=dbHelper.GetVal("Select Userno From UserTable");


			database=dbHelper.getWritableDatabase();
			ContentValues values = new ContentValues();

			values.put("Status", "Pending");
			values.put("UploadedBy", Userno);

			// This filter also includes ServiceName, unlike the barcode lookup. Every 'Scan
			// Barcode' row of this step for the visit and control number is updated, not just one.
			database.update("LabCustomerVisitSteps", values," ServiceName=? AND  StepName=? "+
					"AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Scan Barcode' ",
					new String[]{serviceView.getText().toString(), buttonType, ftypeView.getText().toString(), controlNumView.getText().toString()});


			Intent i = new Intent(getApplicationContext(),lbCustomerVisitData.class);	
			finish();
			Bundle data = new Bundle();
			data.putString("Ftype", ftypeView.getText().toString());
			data.putString("Pcode",patientCode);
			data.putString("Fname", fnameView.getText().toString());
			data.putString("ControlNum", controlNumView.getText().toString());
			data.putString("Servicename", serviceView.getText().toString());
			data.putString("SelectedVisite", selectedVisit);
			i.putExtras(data);
			startActivity(i);
			overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);

		} catch (Exception e) {
			AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);      

		}
	}


	@Override
	public void onBackPressed()
	{
		// The system back key takes the same route as the on-screen back button instead of simply
		// finishing.
		backevent();
	}

}
