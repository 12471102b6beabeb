/*
 * Screen that takes a work-order number, downloads that order's patient record from a REST
 * endpoint on a background task, stores it in local SQLite tables, then opens the patient info
 * screen. onCreate wires the buttons; the download button checks for non-empty input and starts a
 * Downloaddata task. That task disables the button and shows a progress dialog, then fetches and
 * inserts rows off the UI thread and calls downloadCustomerDefinitions. Finally it either passes
 * the stored WO, PatientID and ControlNumber to PatientInfoWO or shows the failure dialog. The db
 * field is shared across these steps and reassigned at each stage.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.RestClient;
import com.mi.laboratorio.Utils.RestClient.RequestMethod;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wo1 extends Activity  {

	/**
	 * Shared handle reassigned by onPreExecute, doInBackground and downloadCustomerDefinitions, so
	 * it holds whichever database was opened last.
	 */
	public SQLiteDatabase db;
	public Database_Helper dbcon;
	public Button btnbackbtn,btndownload;
	public EditText workOrderInput;
	public SharedPreferences prefs;
	public TextView titleText;
	public PopupMenu popup;

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wo1);
		prefs = getSharedPreferences("LB", Context.MODE_PRIVATE);
		Editor editor = prefs.edit();
		
		try {
			// Everything from here to the end of the try depends on this helper; if any setup step
			// throws, the remaining fields stay null and the error is only reported.
			dbcon	= new Database_Helper(getApplicationContext());
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);

			LayoutInflater actionBarInflater = LayoutInflater.from(this);
			View actionBarView = actionBarInflater.inflate(R.layout.header,null);
			actionBar.setCustomView(actionBarView);
			actionBar.setDisplayShowCustomEnabled(true);
			
			// The settings button is hidden, but the popup is still built on it so that Option()
			// has a menu to attach its item handler to.
			ImageButton btnSettings = (ImageButton) findViewById(R.id.imageButton);
			btnSettings.setVisibility(View.GONE);
			
			popup = new PopupMenu(Wo1.this, btnSettings);
            popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
            
            btnSettings.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popup.show();
                }
            });
			// Must run after popup is assigned, because Option() sets its listener on that field
			// and would fail on null.
			Option();	
			btnbackbtn			= (Button) findViewById(R.id.button1);
			btndownload			= (Button) findViewById(R.id.btnlogin);
			workOrderInput		    = (EditText) findViewById(R.id.editemail);
			titleText	= (TextView) findViewById(R.id.data);
			titleText.setText("Herramientas");
			RelativeLayout Rl = (RelativeLayout) findViewById(R.id.FrameLayout1);


			btnbackbtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					goBack(Wo1.this);
				}
			});

			

			btndownload.setOnClickListener(new OnClickListener() {

				@SuppressWarnings("static-access")
				@Override
				public void onClick(View v) {

					// Only an exactly empty string is rejected; a lone space, for example, is not
					// equal to "" and still starts a download.
					if(workOrderInput.getText().toString().equals("") == false) {
				
						Downloaddata dwntask = new Downloaddata();
						dwntask.execute();
					
					} 
					else {
					
						// The same dialog serves both empty input and a failed download, and its
						// OK button clears the input either way.
						showNotFoundDialog("Please Enter W.O. No.");
					}
				}
			});





		} catch (Exception ex) {
			// Any setup failure, including a missing view, is reported through AppHelper rather
			// than crashing the activity.
			AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
		}

	}

	@Override
    public void onBackPressed() {
          
		// The back key is routed to the same handler as the on-screen back button, which opens
		// Tools instead of simply returning.
		backevent();
        
    }
	
	@SuppressLint("NewApi")
	private void Option()
	{

		
	
		
		// Items menu1 to menu5 each finish this screen and open their own activity. menu6 falls
		// out of the try and opens PatientList with an empty Ftype, and every other id is consumed
		// without doing anything.
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() { 
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				
				try {
					if(item.getItemId() == R.id.menu1)
					{
						Intent i = new Intent(getApplicationContext(), Home.class);
						finish();
						startActivity(i);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
						return true;
					}
					
					if(item.getItemId() == R.id.menu2)
					{
						Intent i = new Intent(getApplicationContext(), ChooseVisit.class);
						finish();
						startActivity(i);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
						return true;
					}
					
					if(item.getItemId() == R.id.menu3)
					{
						Intent i = new Intent(getApplicationContext(), Downloadlogin.class);
						finish();
						startActivity(i);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
						return true;
					}
					
					if(item.getItemId() == R.id.menu4)
					{
						Intent i = new Intent(getApplicationContext(), Uploadlogin.class);
						finish();
						startActivity(i);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
						return true;
					}
					
					if(item.getItemId() == R.id.menu5)
					{
						Intent i = new Intent(getApplicationContext(), CleareData.class);
						finish();
						startActivity(i);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
						return true;
					}
					
					// Returning here means only menu6 reaches the PatientList code below the try.
					if(item.getItemId() != R.id.menu6)
					{
						return true;
					}
				} catch (Exception ex) {
					AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
					return true;
				}

				// This block lies outside the try, so an exception here is not passed to
				// AppHelper.reportError.
				Intent i = new Intent(getApplicationContext(), PatientList.class);
				finish();
				Bundle dataBundle = new Bundle();
				dataBundle.putString("Ftype", "");
				i.putExtras(dataBundle);
				startActivity(i);
				overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				return true;
			}
		});
		
	}
	
	public static void goBack(Wo1 activity)
	{
		activity.backevent();
	}
	
	/**
	 * finish() runs before startActivity so this screen leaves the back stack; the left-slide
	 * animations play the transition in the opposite direction to the forward menu items.
	 */
	private void backevent() {
		Intent i = new Intent(getApplicationContext(), Tools.class);
		finish();
		startActivity(i);
		overridePendingTransition( R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}

	/**
	 * Static entry point used by Downloaddata from its background thread.
	 */
	public static void showMessage(Wo1 activity, String msg) {
		activity.DisplayMsg(msg);
	}
	
	
	public void showNotFoundDialog(String msg) {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customedailogbox);
		dialog.setTitle("WORK ORDER NOT FOUND");
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		final TextView messageText = (TextView) dialog.findViewById(R.id.CustextView1);
		messageText.setText(msg);
		messageText.setWidth(250);
		Button okButton = (Button) dialog.findViewById(R.id.Cusbtnconfirm);
		okButton.setText("OK");
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the field means the user retypes the number after every failure.
				workOrderInput.setText("");
				dialog.dismiss();
			}
		});

		dialog.show();
	}
	
	private void DisplayMsg(String msg) {
		// Posted to the UI thread because the callers run inside doInBackground, and a Toast must
		// be shown from the main thread.
		Wo1.this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Wo1.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * One instance is created per click. Disabling the button in onPreExecute keeps a second task
	 * from starting until onPostExecute re-enables it.
	 */
	public class Downloaddata extends AsyncTask<Void, Void, Void> {

		public ProgressDialog pDialog;
		/**
		 * Set by a Status other than "true" and by a network, parse or insert exception, so
		 * onPostExecute then shows the dialog instead of the success path.
		 */
		public Boolean failed = false;
		/**
		 * Holds the server's Message field even when Status is "true"; it is only shown on failure
		 * and stays "" if parsing fails before Message is read.
		 */
		public String msg = "";
		@SuppressLint("DefaultLocale")
		@Override
		public void onPreExecute() {
			// Opened on the UI thread before the background work; doInBackground later replaces it
			// with a writable handle.
			db = dbcon.getReadableDatabase();
			btndownload.setEnabled(false);

			// creat dialog
			pDialog = new ProgressDialog(Wo1.this);
			pDialog.setMessage("Downloading data...");
			pDialog.setTitle("Download");
			pDialog.setIndeterminate(false);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pDialog.setCancelable(false);
			pDialog.show();

		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// Runs before the request, so it happens even when the download later fails.
				dbcon.ResetWODatabase();
	            // The typed text is appended as is; entering 1234 requests
	            // api/WODownload/GetLabWODetails?WO=1234.
	            String strURL = "api/WODownload/GetLabWODetails?WO=" + workOrderInput.getText().toString();
	            RestClient client = new RestClient(strURL);
	            // A request failure is only printed; the JSON parse below then fails on whatever
	            // response the client holds, which sets failed.
	            try {
	                  client.Execute(RequestMethod.GET);
	            } catch (Exception e) {
	                  e.printStackTrace();
	            }
	            String response = client.getResponse();
	            
	            
				try {
					
					
					JSONObject obj = new JSONObject(response);
					String strStatus = obj.getString("Status");
					msg=obj.getString("Message");
					
					// Status is compared as a string, so only the exact text "true" takes the
					// insert path.
					if(strStatus.equals("true") )
					{
						 
						 // Result and its two nested objects arrive as JSON text and are parsed
						 // again from strings.
						 obj =new JSONObject(obj.getString("Result"));
						 JSONObject woPatient =new JSONObject(obj.getString("LabWOPatient"));
						 JSONObject labPatient =new JSONObject(obj.getString("LabPatient"));
							   
					     db = dbcon.getWritableDatabase();
					     ContentValues values1 = new ContentValues();
					     
					     values1.put("CustomerVisitName", labPatient.getString("CustomerVisitName"));
					     values1.put("CustomerName", labPatient.getString("CustomerName"));
			       		 values1.put("CustomerLocation", labPatient.getString("CustomerLocation"));
					     values1.put("PortalID", labPatient.getInt("PortalID"));
					     
					     // The literal text "null" becomes 0, an empty string becomes 0, and
					     // anything else is parsed; for example "57" gives 57. A non-numeric ID
					     // throws NumberFormatException, which the outer catch turns into failed.
					     String numberText="0";
					     numberText= labPatient.getString("ID");
					     if ( !labPatient.getString("ID").equals("null"))
					     {
							numberText= labPatient.getString("ID");
					     }
						 else
						 {
							numberText= "0"; 
						 }
					    	 
						 if(numberText.equals("")==false)
							values1.put("PatientID",  Integer.parseInt(numberText));
						 else
							values1.put("PatientID",  0);
					     labPatient.getString("ControlNumber");
					     
						 String strControlNumber;
				    	 // Unlike the ID, an empty ControlNumber is not handled and makes parseInt
				    	 // throw into the outer catch.
				    	 if ( !labPatient.getString("ControlNumber").equals("null"))
				    	 {
							strControlNumber= labPatient.getString("ControlNumber");
				    	 }
						 else
						 {
							strControlNumber= "0"; 
						 }
				    	 values1.put("ControlNumber",  Integer.parseInt( strControlNumber));
						 
					     values1.put("FirstName1", labPatient.getString("FirstName1"));
					     values1.put("FirstName2", labPatient.getString("FirstName2"));
					     values1.put("LastName1", labPatient.getString("LastName1"));
					     values1.put("LastName2", labPatient.getString("LastName2"));
					     values1.put("SEX", labPatient.getString("Sex"));
					     values1.put("ZONE", labPatient.getString("Zone"));
					     values1.put("HomePhone", labPatient.getString("HomePhone"));
					     values1.put("CellPhone", labPatient.getString("CellPhone"));
					     values1.put("email1", labPatient.getString("Email1"));
					     values1.put("DOB", labPatient.getString("DOB"));
					     values1.put("PatientCompanyID", labPatient.getString("PatientCompanyID"));
					     values1.put("PatientNationalID", labPatient.getString("PatientNationalID"));
					     // ServiceName comes from the work-order object's CustomerName, not from
					     // the patient object.
					     values1.put("ServiceName",  woPatient.getString("CustomerName"));
					     values1.put("PatientServiced", labPatient.getString("PatientServiced"));
					     values1.put("MarriedLastName", labPatient.getString("MarriedLastName"));
					   
					     db.insert("LabPatientsWo", null, values1);
					   	 // table 2
					     db = dbcon.getWritableDatabase();
					     ContentValues values = new ContentValues();
					 	       
					       values.put("CustomerVisitName", woPatient.getString("CustomerVisitName"));
					       values.put("CustomerVisit", woPatient.getString("CustomerVisit"));
					       values.put("CustomerName", woPatient.getString("CustomerName"));
					       // This is the patient object's ID (or "0") computed above, not the
					       // work-order object's own PatientID.
					       values.put("PatientID", numberText);
					       woPatient.getString("PatientID");
					     
							 // numberText is reused here for the work-order ControlNumber, with
							 // the same "null" to "0" rule.
							 numberText="0";
							 
							 
					    	 if ( !woPatient.getString("ControlNumber").equals("null"))
					    	 {
								numberText= woPatient.getString("ControlNumber");
					    	 }
							 else
							 {
								numberText= "0"; 
							 }
						     
					     // Kept apart from numberText so both step rows below carry the work order's
					     // control number.
					     String woControlNumber=numberText;
					     values.put("ControlNumber",numberText );
					     values.put("FirstName1", woPatient.getString("FirstName1"));
					     values.put("FirstName2", woPatient.getString("FirstName2"));
					     values.put("LastName1", woPatient.getString("LastName1"));
					     values.put("LastName2", woPatient.getString("LastName2"));
					     values.put("SEX", woPatient.getString("Sex"));
					     values.put("ZONE", woPatient.getString("Zone"));
					     values.put("HomePhone", woPatient.getString("HomePhone"));
					     values.put("CellPhone", woPatient.getString("CellPhone"));
					     values.put("email1", woPatient.getString("Email1"));
					     values.put("DOB", woPatient.getString("DOB"));
					     values.put("PatientCompanyID", woPatient.getString("PatientCompanyID"));
					     values.put("PatientNationalID", woPatient.getString("PatientNationalID"));
					     values.put("MarriedLastName", woPatient.getString("MarriedLastName"));
					     values.put("WO", woPatient.getString("WO"));
					     
					    db.insert("LabWOPatients", null, values);
					    
					    // table 3 
					    db = dbcon.getWritableDatabase();
					    ContentValues values2 = new ContentValues();
	                   	 // Two fixed pending steps, Foto with ID 1 and DPI with ID 2, are added
	                   	 // for visit Visit-23, both with Sequence 1. getInt on PatientID throws if
	                   	 // the value is not numeric, for example "null", and the outer catch then
	                   	 // marks the download failed.
	                   	 values2.put("ID", 1);
                         values2.put("CustomerVisit", "Visit-23");
                         values2.put("CustomerVisitName", "Empleado llega a Lab");
                         values2.put("PatientID", woPatient.getInt("PatientID"));
                         values2.put("ControlNumber", woControlNumber);
                         values2.put("Sequence", 1);
                         values2.put("StepName", "Foto");
                         values2.put("StepDescription", "Foto");
                         values2.put("StepAction", "Take Picture");
                         values2.put("StepType", "Photo Picture");
                         values2.put("Status", "Pending");
                         db.insert("LabCustomerVisitStepsWo", null, values2);
                         
                         db = dbcon.getWritableDatabase();
       				  	    ContentValues values3 = new ContentValues();
              	            values3.put("ID", 2);
                            values3.put("CustomerVisit", "Visit-23");
                            values3.put("CustomerVisitName", "Empleado llega a Lab");
                            values3.put("PatientID", woPatient.getInt("PatientID"));
                            values3.put("ControlNumber", woControlNumber);
                            values3.put("Sequence", 1);
                            values3.put("StepName", "DPI");
                            values3.put("StepDescription", "DPI");
                            values3.put("StepAction", "Take Picture");
                            values3.put("StepType", "Document Picture");
                            values3.put("Status", "Pending");
                            db.insert("LabCustomerVisitStepsWo", null, values3);
					    // Called from the background thread, so its network call also runs off the
					    // UI thread. Its own failures only show a toast and never set failed.
					    downloadCustomerDefinitions();
					}
					else
					{
						failed=true;
					}
				} catch (JSONException e) {
					failed=true;
					showMessage(Wo1.this,e.getMessage().toString());
				}
	            
	            
	            
			} catch (Exception ex) {
				failed=true;
				showMessage(Wo1.this,ex.getMessage().toString());
			}
			return null;
		}

		@SuppressLint("UseValueOf")
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
			btndownload.setEnabled(true);

			// On success the values just inserted are read back through GetVal and sent as the
			// Ftype (WO), Pcode (PatientID) and ConNum (ControlNumber) extras that PatientInfoWO
			// receives.
			if(failed==false){
				Toast.makeText(Wo1.this.getApplicationContext(), "Data Downloaded Successfully....",Toast.LENGTH_LONG).show();	   
			    Intent i = new Intent(getApplicationContext(), PatientInfoWO.class);
			    // Finished before starting the next screen, matching the other transitions in this
			    // class.
			    finish();
			    Bundle dataBundle = new Bundle();
		        dataBundle.putString("Ftype",dbcon.GetVal("Select  WO From LabWOPatients"));
		        dataBundle.putString("Pcode",dbcon.GetVal("Select  PatientID From LabWOPatients"));
		        dataBundle.putString("ConNum",dbcon.GetVal("Select  ControlNumber From LabWOPatients"));
		        i.putExtras(dataBundle);
				startActivity(i);
				overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
		    }
			    else
			    showNotFoundDialog(msg);
			}

	}
	
	
	
	
	/**
	 * Uses the PortalID of the LabPatientsWo row just inserted as the site id; a PortalID of 5
	 * requests api/WODownload/GetLabCustomerDefinition?SiteID=5.
	 */
	public void downloadCustomerDefinitions(){
		 String strPortalId=dbcon.GetVal("Select PortalID From LabPatientsWo");
	 	 String strURL = "api/WODownload/GetLabCustomerDefinition?SiteID=" + strPortalId;
         RestClient client = new RestClient(strURL);
         try {
               client.Execute(RequestMethod.GET);
         } catch (Exception e) {
               e.printStackTrace();
         }
         String response = client.getResponse();
 		
 		 try {
			JSONObject obj2 = new JSONObject(response);
			String strs=obj2.getString("Status");
			
			if(strs.equals("true"))
			{
				// Each element of Result becomes one LabCustomerDefinition row tagged with that
				// site id string; rows are inserted as they arrive, with no duplicate check.
				JSONArray jArray = new JSONArray(obj2.getString("Result"));
				     for (int i = 0; i < jArray.length(); i++) {
					      JSONObject obj = jArray.getJSONObject(i);
					     
					      db	= dbcon.getWritableDatabase();
		                  ContentValues values = new ContentValues();
	                      values.put("ID", obj.getString("ID"));
	                      values.put("SiteID",strPortalId);
			              values.put("CustomerName", obj.getString("CustomerName"));
			              db.insert("LabCustomerDefinition", null, values);
					}
			}
			else
			{
				 // A non-"true" status is only shown as a toast; the work-order download above
				 // still counts as successful.
				 DisplayMsg(obj2.getString("Message"));
			}
			
		} catch (JSONException e) {
				DisplayMsg(e.getMessage().toString());
		       }

	}

}
