/*
 * Confirms a finished barcode-scan step for one patient's service and records it as completed.
 * onCreate shows the visit, name, control number and service from the intent extras, and keeps the
 * patient code, step name ("BtnType") and selected visit for later use. Continue marks the
 * matching "Scan Barcode" row in LabCustomerVisitSteps as Completed, stamped with the user number,
 * and then opens lbCustomerVisitData. Back returns to StepBarcodeScan with the same extras, so
 * that screen can be rebuilt. The popup menu gives the same shared navigation targets.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

public class StepBaecodesuccess extends Activity {

	public PopupMenu popup;
	public Button backButton;
	public Button continueButton;
	public TextView visitName;
	public TextView Fname;
	public TextView ControlNum;
	public TextView stepName;
	public TextView dataService;
	/**
	 * patientCode holds the "Pcode" extra and btntype holds the "BtnType" extra; btntype is used
	 * as the StepName in the update.
	 */
	public String patientCode, btntype;
	public String selectedVisit="";
	public Database_Helper helper;
	public SQLiteDatabase db;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stepscanvisitmsg);
		try{
			ActionBar ab =getActionBar();
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = LayoutInflater.from(this);
			View v = inflator.inflate(R.layout.header, null);
			ab.setCustomView(v);
			ab.setDisplayShowCustomEnabled(true);
			
			ImageButton imagebutton=(ImageButton)findViewById(R.id.imageButton);
			
			popup = new PopupMenu(this, imagebutton); 
		    MenuInflater inflate = popup.getMenuInflater();
		    inflate.inflate(R.menu.main, popup.getMenu());
		    imagebutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popup.show();
				}
			});
		    // The popup has to be built before Option(), because Option only attaches the click
		    // listener to it.
		    Option();
		    
		    
			// The helper is created here and used later by ContinueListener.
			helper = new Database_Helper(getApplicationContext());

			RelativeLayout relative = (RelativeLayout) findViewById(R.id.FrameLayout1);
			backButton = (Button) findViewById(R.id.button1);
			continueButton = (Button) findViewById(R.id.BtnContinue);
			stepName = (TextView) findViewById(R.id.datapage1);

			Bundle bundle = getIntent().getExtras();
			visitName = (TextView) findViewById(R.id.data);
			Fname = (TextView) findViewById(R.id.dataname1);
			ControlNum = (TextView) findViewById(R.id.datanum);
			dataService = (TextView) findViewById(R.id.dataService);
			// Extras are read in order. A missing one stops the remaining reads at that point; the
			// error is logged, and the button listeners below are still attached.
			try{
				visitName.setText(bundle.getString("Ftype").toString());
				Fname.setText(bundle.getString("Fname").toString());
				ControlNum.setText(bundle.getString("ControlNum").toString());
				dataService.setText(bundle.getString("Servicename").toString());
				patientCode = bundle.getString("Pcode").toString();
				btntype = bundle.getString("BtnType").toString();
				// The step title shows the step name, for example "Scan Samples - Blood" when
				// BtnType is "Blood".
				stepName.setText("Scan Samples - "+btntype.toString());
				if(bundle.getString("SelectedVisite")!=null)
			    {

			    	selectedVisit = bundle.getString("SelectedVisite").toString();

			    }
			}catch(Exception e){
				Log.e("error",e.getMessage().toString());
			}
			backButton.setOnClickListener(new BackListener());
			continueButton.setOnClickListener(new ContinueListener());
		}
		catch(Exception e){
			Toast.makeText(this, e.getMessage().toString(),Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("NewApi")
	private void Option( ){
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) 
			{
				switch (item.getItemId()) {
				case R.id.menu1:
					try
					{
						Intent myintent = new Intent(getApplicationContext(), Home.class);
						finish();
						startActivity(myintent);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
					}
					catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);

					}
					return true;
				case R.id.menu2:
					try
					{
						Intent myintent = new Intent(getApplicationContext(), ChooseVisit.class);
						finish();
						startActivity(myintent);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
					}
					catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);

					}
					return true;

				case R.id.menu3:
					try
					{
						Intent myintent = new Intent(getApplicationContext(), Downloadlogin.class);
						finish();
						startActivity(myintent);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
					}
					catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);

					}
					return true;

				case R.id.menu4:
					try
					{
						Intent myintent = new Intent(getApplicationContext(), Uploadlogin.class);
						finish();
						startActivity(myintent);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
					}
					catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);

					}
					return true;

				case R.id.menu5:
					try
					{
						Intent myintent = new Intent(getApplicationContext(), CleareData.class);
						finish();
						startActivity(myintent);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
					}
					catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
					return true;

				// Goes to the patient list rather than reloading this screen, passing the visit
				// label as "Ftype". PatientList stores it as selectedVisit.
				case R.id.menu6:
				{
					// Refresh page
					Intent myintent =new Intent(getApplicationContext(),PatientList.class);
					finish();
					Bundle bundle=new Bundle();
					bundle.putString("Ftype",visitName.getText().toString());
					myintent.putExtras(bundle);
					startActivity(myintent);
					overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
					return true;
				}

				default:
					return true; 	
				}
			}
		});}
	class BackListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v){
			goBack(StepBaecodesuccess.this);
		}

	}

	public static void goBack(StepBaecodesuccess activity){
		activity.backevent();
	}


	/**
	 * Rebuilds the scan screen's input from the shown labels and the stored fields, including
	 * BtnType, so StepBarcodeScan gets the same values this screen received.
	 */
	private void backevent(){
		Intent myintent = new Intent(getApplicationContext(), StepBarcodeScan.class);
		finish();
		Bundle bundle = new Bundle();
		bundle.putString("Ftype", visitName.getText().toString());
		bundle.putString("Pcode", patientCode);
		bundle.putString("Fname", Fname.getText().toString());
		bundle.putString("ControlNum", ControlNum.getText().toString());
		bundle.putString("Servicename", dataService.getText().toString());
		bundle.putString("BtnType", btntype);
		bundle.putString("SelectedVisite", selectedVisit);
		myintent.putExtras(bundle);
		startActivity(myintent);
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}

	/**
	 * Back takes the same path as the back button, so it always returns to StepBarcodeScan.
	 */
	@Override
	public void onBackPressed(){
		backevent();
	}

	class ContinueListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v){
			try
			{
				// The user number comes from GetVal on UserTable and is written into UploadedBy.
				String userNo			= helper.GetVal("Select Userno From UserTable");
				db = helper.getWritableDatabase();
				ContentValues updateCols = new ContentValues();
				updateCols.put("Status", "Completed");
				updateCols.put("UploadedBy", userNo);
				// Only rows matching all four shown values and the 'Scan Barcode' action are
				// updated. The control number is bound as the label text, so the label must hold
				// exactly the stored value.
				db.update("LabCustomerVisitSteps" , updateCols, 
						" ServiceName=? AND  StepName=? AND CustomerVisitName=? AND ControlNumber=? AND StepAction='Scan Barcode' ",
						new String[] { dataService.getText().toString(), btntype.toString(), visitName.getText().toString(), ControlNum.getText().toString() });

				Toast.makeText(getApplicationContext(),"Step Completed Successfully...", Toast.LENGTH_LONG).show();
				// Returns to the visit data screen with the same extras except BtnType, because
				// the step is now complete.
				Intent myintent=new Intent(getApplicationContext(), lbCustomerVisitData.class);
				finish();
				Bundle bundle=new Bundle();
				bundle.putString("Ftype", visitName.getText().toString());
				bundle.putString("Pcode", patientCode);
				bundle.putString("Fname", Fname.getText().toString());
				bundle.putString("ControlNum", ControlNum.getText().toString());
				bundle.putString("Servicename", dataService.getText().toString());
				bundle.putString("SelectedVisite", selectedVisit);
				myintent.putExtras(bundle);
				startActivity(myintent);
				overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
			}

			catch (Exception e) 
			{
				AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
			}
		}
	}
}
