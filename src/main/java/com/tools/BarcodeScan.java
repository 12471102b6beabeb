/*
 * Takes a patient ID, either scanned as a barcode through the ZXing IntentIntegrator or typed into
 * a text field, and looks it up in LabPatients within the visit whose name arrives in the "Ftype"
 * extra. onCreate builds the custom action bar and popup menu, shows the visit name in
 * visitModeTextView and wires the buttons through ScanCode. Both input paths meet in FindPatient:
 * a match opens PatientInfo with the visit name, the ID text and the row's control number, and no
 * match shows a dialog. visitModeTextView is the shared state that every query and every outgoing
 * intent reads, so it must be filled before any handler runs.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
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
import com.mi.laboratorio.Utils.AppHelper;

public class BarcodeScan extends Activity {
	public PopupMenu popup;
	public Button backhome,btnscanner,btnmanual;
	public EditText Editdatamanual;
	/**
	 * Holds the handle GetPatientInfo opened most recently; each lookup replaces it.
	 */
	public SQLiteDatabase sql;
    /**
     * Created in onCreate. Both GetPatientInfo and CreateMain use it, so it must exist before
     * either button is pressed.
     */
    public Database_Helper loadDatabase;
    /**
     * Shows the current visit name. The patient queries match on its text, and it is passed on as
     * "Ftype" by back navigation, by menu6 and by CreateMain.
     */
    public TextView visitModeTextView;
    
    public static final int ZBAR_SCANNER_REQUEST = 0;
    public static final int ZBAR_QR_SCANNER_REQUEST = 1;
    
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanvisit);
		
		// All setup is in one try. If a step throws, every step after it is skipped, so controls
		// found later are left without listeners.
		try{
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
		    actionBar.setDisplayShowTitleEnabled(false);
		    LayoutInflater mInflater = LayoutInflater.from(BarcodeScan.this);
		    View mCustomView = mInflater
		       .inflate(R.layout.header, null);
		    actionBar.setCustomView(mCustomView);
		    actionBar.setDisplayShowCustomEnabled(true);
		    // The popup is anchored to the header's image button. Option must run after the popup
		    // exists because it attaches its listener to that popup.
		    final ImageButton imgbtn1 = (ImageButton) findViewById(R.id.imageButton);
		    popup = new PopupMenu(BarcodeScan.this, imgbtn1);
		    popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
		    imgbtn1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    popup.show();
		    }
		    });
		    Option();
		    loadDatabase=new Database_Helper(getApplicationContext());
			RelativeLayout l1=(RelativeLayout) findViewById(R.id.FrameLayout1);
			backhome=(Button)findViewById(R.id.button1);
			btnscanner=(Button)findViewById(R.id.btnscanBarcode);
			btnmanual=(Button)findViewById(R.id.btnScanmanual);
			Editdatamanual =(EditText)findViewById(R.id.editdatamanual);
			Bundle bundle= getIntent().getExtras();
			visitModeTextView=(TextView) findViewById(R.id.data);
			// getString returns null when the caller sent no "Ftype", and toString on that null
			// throws into the catch below.
			visitModeTextView.setText(bundle.getString("Ftype").toString());
			backhome.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				goBack(BarcodeScan.this);
			}
			});
			// Runs after the buttons are looked up, because it sets listeners on btnscanner and
			// btnmanual.
			ScanCode();
		}catch(Exception f)
		{AppHelper.reportError(f,getApplicationContext(),Toast.LENGTH_LONG);}
		
	}
	/** The scanner's answer goes the typed path's way; a cancelled scan has no contents and does nothing. */
	@Override
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// parseActivityResult returns null for a request code that does not belong to the
		// integrator, so unrelated results are ignored.
		IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
		if (result != null && result.getContents() != null) {
			try {
				FindPatient(result.getContents());
			} catch (Exception e) {
				AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
			}
		}
	}

	
	@SuppressLint("NewApi")
	private void Option()
	{
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

	    @Override
	    public boolean onMenuItemClick(MenuItem item) {
	     int id = item.getItemId();
	     try{
	      if (id == R.id.menu1) {
		      Intent nextScreen = new Intent(getApplicationContext(), Home.class);
		      finish();
		      startActivity(nextScreen);
		      overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		      return true;
	      } 
	      else if (id == R.id.menu2) {
			   	 Intent nextScreen = new Intent(getApplicationContext(), ChooseVisit.class);
			     finish();
			     Bundle b1=new Bundle();
		  		 b1.putString("Ftype", "Choose Visit");
			     nextScreen.putExtras(b1);
			     startActivity(nextScreen);
			     overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
			     return true;
			  }
	      else if (id == R.id.menu3) {
			  		Intent nextScreen = new Intent(getApplicationContext(), Downloadlogin.class);
			        finish();
			        Bundle b1=new Bundle();
			    	b1.putString("Ftype", "Download Data");
				    nextScreen.putExtras(b1);
				    startActivity(nextScreen);
				    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				    return true;
				}
	      else if (id == R.id.menu4) {
			   		Intent nextScreen = new Intent(getApplicationContext(), Uploadlogin.class);
			        finish();
			        Bundle b1=new Bundle();
			    	b1.putString("Ftype", "Upload Data");
				    nextScreen.putExtras(b1);
				    startActivity(nextScreen);
				    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				    return true;
				}
	      else if (id == R.id.menu5) {
		   		Intent nextScreen = new Intent(getApplicationContext(), CleareData.class);
		        finish();
		        Bundle b1=new Bundle();
		    	b1.putString("Ftype", "Clean Data In Cellphone");
			    nextScreen.putExtras(b1);
			    startActivity(nextScreen);
			    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
			    return true;
				}
	      else if (id != R.id.menu6)
	      return true;
	      }catch(Exception e)
	      {AppHelper.reportError(e,getApplicationContext(),Toast.LENGTH_LONG);
	      return true;}
	      // menu6: open the patient list of the current visit
	      Intent nextScreen = new Intent(getApplicationContext(), PatientList.class);
	      finish();
	      Bundle b1=new Bundle();
	      // The current visit name is passed, so the patient list opens for the same visit.
	      b1.putString("Ftype",visitModeTextView.getText().toString());
	      nextScreen.putExtras(b1);
	      startActivity(nextScreen);
	      overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	      return true;
	    }
	});
	}
	
	
	 /**
	  * Sets the click handlers for the two buttons. The scan result comes back later through
	  * onActivityResult, while the typed text goes straight to FindPatient.
	  */
	 private void ScanCode(){
		 
		 btnscanner.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
             try {
            	 if (!isCameraAvailable()) {
                     Toast.makeText(BarcodeScan.this, "Rear Facing Camera Unavailable", Toast.LENGTH_SHORT).show();
                 } else {
                     // Starts the scanner activity. Its answer arrives asynchronously in
                     // onActivityResult, not here.
                     new IntentIntegrator(BarcodeScan.this).initiateScan();
                 }
              
             } catch(Exception e) {
            	 AppHelper.reportError(e,getApplicationContext(),Toast.LENGTH_LONG);
             }
         }
     });
		 btnmanual.setOnClickListener(new View.OnClickListener() {
	         public void onClick(View view) {
	             try {
	          	 // Only the exact empty string is refused here. Any other text, including spaces,
	          	 // goes on to FindPatient.
	          	 if(!Editdatamanual.getText().toString().equals("")){
					FindPatient(Editdatamanual.getText().toString());
	          	 }
	          	 else{
	          		Toast.makeText(getApplicationContext(), "Please Enter Patient ID..", Toast.LENGTH_LONG).show();	
	          	   }
	              
	             } catch(Exception e) {
	            	 AppHelper.reportError(e,getApplicationContext(),Toast.LENGTH_LONG);
	             }
	         }
	     });
	}
	 
	 
	   
	/**
	 * The typed and the scanned ID go the same way. Integer.valueOf throws on text that is not a
	 * whole number in int range, so such input goes to the caller's catch and no lookup runs.
	 */
	private void FindPatient(String code){
		// For example, "007" parses to 7 and matches PatientID 7, but CreateMain later receives
		// "007".
		String foundId=GetPatientInfo(Integer.valueOf(code));
		// GetPatientInfo also returns "" when it catches a database error, so a failed query shows
		// the same not-found dialog.
		if(foundId.equals("")){
			PatientNotFound();
		}
		else{
			// The text is passed exactly as given, while the lookup above matched its
			// parsed int value.
			CreateMain(code);
		}
	}

	/**
	 * The visit name is bound as a query argument and the int ID is placed into the SQL text. The
	 * method returns the matching PatientID as text, or "" when nothing matched or the query
	 * failed.
	 */
	private String GetPatientInfo(int patientId){
		String foundId="";
		try{
			sql = loadDatabase.getReadableDatabase();
			Cursor cur1 = sql.rawQuery("select PatientID from LabPatients" +
			" Where CustomerVisitName=? AND PatientID="+patientId+"",
			new String[]{visitModeTextView.getText().toString()});
			int count=cur1.getCount();
			if(count>0){
				if (cur1.moveToFirst()) {
					try{
				    // Each pass overwrites foundId, so with several matching rows the last one
				    // read is kept.
				    do {
				    	foundId=cur1.getString(0).toString();
				    } while (cur1.moveToNext());
					// foundId is already set when the tone is created, so a failure here only
					// shows a toast and the match is still returned.
					ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, ToneGenerator.MAX_VOLUME);
					// Plays a 200 ms alert as audible confirmation that a match was found.
					toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
				    }
					 catch(Exception t1){
							Toast.makeText(getApplicationContext(), t1.getMessage().toString(), Toast.LENGTH_LONG).show();
					 } 
				}
			}
			cur1.close();
			
		}
		catch(Exception f1){AppHelper.reportError(f1,getApplicationContext(),Toast.LENGTH_LONG);}
		
		return foundId;
		
	}
	
	/**
	 * Fetches the control number through GetCode, with the visit name quoted by sqlEscapeString
	 * and PCode placed into the SQL as given. GetCode's int result travels as text in "ConNum".
	 */
	private void CreateMain(String PCode)
	{
		int ConNumber=loadDatabase.GetCode("Select ControlNumber From LabPatients" +
		" Where CustomerVisitName="+DatabaseUtils.sqlEscapeString(visitModeTextView.getText().toString())+" AND PatientID="+PCode+"");
				   
                  Intent intent = new Intent(getApplicationContext(),PatientInfo.class);
                  // finish only marks this screen to close, so the intent is still started after
                  // it.
                  finish();
			      Bundle b1=new Bundle();
		    	  b1.putString("Ftype", visitModeTextView.getText().toString());
		    	  b1.putString("Pcode", PCode);
		    	  b1.putString("ConNum",String.valueOf(ConNumber));
			      intent.putExtras(b1);
			      startActivity(intent);
			      overridePendingTransition(R.anim.activity_slide_in_right,
			        R.anim.activity_slide_out_left);
	}
	
	/**
	 * Replaces the default back behaviour, so back returns to Visitepage with the visit name
	 * instead of simply popping this screen.
	 */
	public void onBackPressed() {
		backevent();
		
	}
	private void backevent(){
		// Uses the left-slide animation pair, the reverse of the forward transitions used
		// elsewhere in this screen.
		final Intent intent = new Intent(getApplicationContext(),Visitepage.class);
		finish();
		Bundle b1=new Bundle();
	    b1.putString("Ftype", visitModeTextView.getText().toString());
	    intent.putExtras(b1);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}
	/**
	 * Lets the anonymous back-button listener reach backevent on the given activity.
	 */
	private static void goBack(BarcodeScan activity)
	{
		activity.backevent();
	}
	
	
	
	/**
	 * Builds the dialog fresh on each call. Its confirm button only dismisses it.
	 */
	public void PatientNotFound(){
		 final Dialog dialog = new Dialog(BarcodeScan.this);
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		 dialog.setContentView(R.layout.customedailogbox);
		 dialog.setTitle("PATIENT NOT FOUND"); 
		 // Stretches the dialog to full width while its height follows the content.
		 dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		 Button ok=(Button)dialog.findViewById(R.id.Cusbtnconfirm);
		 ok.setOnClickListener(new View.OnClickListener() {
		 public void onClick(View arg0) {
		 dialog.dismiss(); 
		}
		});
		dialog.show();
	}
	public boolean isCameraAvailable() {
        PackageManager pm = getPackageManager();
        // FEATURE_CAMERA refers to a back-facing camera, so a device that has only a front camera
        // gets the "Rear Facing Camera Unavailable" toast.
        return pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }
 }
