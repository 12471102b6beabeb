/*
 * Signs a user in against a web service and then pushes locally stored lab records and photo files
 * up to the server. The login button URL-encodes the credentials into a GET request. A Result
 * other than "0" is saved as the only row of UserTable, and if five core tables all hold rows, an
 * Uploaddata task starts. That task calls the Set* methods in a fixed order on a background
 * thread. Each method reads rows whose Uploaded flag is not 'True', builds a JSON array by string
 * concatenation, POSTs it and returns false on any failure. All of them share dbHelper and the
 * database field, so onCreate must create dbHelper before any of them run.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.database.FileUploader;
import com.mi.laboratorio.ConnectionDetector;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.RestClient;
import com.mi.laboratorio.Utils.RestClient.RequestMethod;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Uploadlogin extends Activity {
	public TextView emailEdit;
	public TextView passwordEdit;
	public Button loginButton;
	/**
	 * Created in onCreate; every database method below dereferences it, so nothing here may run
	 * before that assignment.
	 */
	public Database_Helper dbHelper;
	/**
	 * Reassigned by almost every method, from both the UI thread and the upload task, so it only
	 * ever holds the most recently opened handle; each method reads it right after setting it.
	 */
	public SQLiteDatabase database;
	public Button backButton;

	/**
	 * Its text is passed as the Ftype extra when the menu6 item opens PatientList.
	 */
	public TextView dataTextView;
	public PopupMenu popupmenu;

	/**
	 * Returns true at the first of the five tables whose row count is zero, checked in this order.
	 * For example, if LabCustomerVisits has rows but LabCustomerVisitsToService has none, it stops
	 * there and the upload is replaced by the not-found dialog.
	 */
	private boolean isDataMissing() {
		database = dbHelper.getReadableDatabase();

		int nC = dbHelper.GetCode("Select Count(*) From LabCustomerVisits");
		if (nC == 0) {
			return true;
		}
		nC = dbHelper.GetCode("Select Count(*) From LabCustomerVisitsToService");
		if (nC == 0) {
			return true;
		}
		nC = dbHelper.GetCode("Select Count(*) From LabCustomerServicesToCSSteps");
		if (nC == 0) {
			return true;
		}
		nC = dbHelper.GetCode("Select Count(*) From LabPatients");
		if (nC == 0) {
			return true;
		}
		nC = dbHelper.GetCode("Select Count(*) From LabCustomerVisitSteps");
		if (nC == 0) {
			return true;
		}

		return false;
	}

	/**
	 * Posts the toast through runOnUiThread, so the Set* methods can call it from the background
	 * thread; msg is final so the Runnable can capture it.
	 */
	private void DisplayMsg(final String msg) {
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(Uploadlogin.this, msg,
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Deletes every UserTable row before inserting, so the table always holds exactly the latest
	 * user number and repeated logins replace rather than add.
	 */
	private void LoginUser(String UserNo) {
		database = dbHelper.getWritableDatabase();
		database.delete("UserTable", null, null);

		ContentValues v = new ContentValues();
		v.put("Userno", UserNo);

		database.insert("UserTable", null, v);

	}

	/**
	 * Installs the popup menu handler; it dereferences popupmenu, so onCreate must create the menu
	 * before calling this. Items menu1 to menu5 each finish this screen and open another, passing
	 * an Ftype label in a Bundle.
	 */
	@SuppressLint("NewApi")
	private void Option() {
		popupmenu.setOnMenuItemClickListener(new OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {

				int id = item.getItemId();
				try {
				if (id == R.id.menu1) {
					Intent intent = new Intent(getApplicationContext(),
							Home.class);
					finish();
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_right,
							R.anim.activity_slide_out_left);
				} else if (id == R.id.menu2) {
					Intent intent = new Intent(getApplicationContext(),
							ChooseVisit.class);
					finish();

					Bundle b2 = new Bundle();

					b2.putString("Ftype", "Choose Visit");

					intent.putExtras(b2);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_right,
							R.anim.activity_slide_out_left);
				} else if (id == R.id.menu3) {
					Intent intent = new Intent(getApplicationContext(),
							Downloadlogin.class);
					finish();
					Bundle b2 = new Bundle();

					b2.putString("Ftype", "Download Data");

					intent.putExtras(b2);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_right,
							R.anim.activity_slide_out_left);
				} else if (id == R.id.menu4) {
					Intent intent = new Intent(getApplicationContext(),
							Uploadlogin.class);
					finish();

					Bundle b2 = new Bundle();

					b2.putString("Ftype", "Upload Data");

					intent.putExtras(b2);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_right,
							R.anim.activity_slide_out_left);
				} else if (id == R.id.menu5) {
					Intent intent = new Intent(getApplicationContext(),
							CleareData.class);
					finish();

					Bundle b2 = new Bundle();

					b2.putString("Ftype", "Clean Data In Cellphone");

					intent.putExtras(b2);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_right,
							R.anim.activity_slide_out_left);
				}
				// Only menu6 gets past this return and reaches the PatientList code below; unknown
				// ids also return true, without navigating.
				if (id != R.id.menu6) {
					return true;
				}
				} catch (Exception e) {
					AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					return true;
				}
				// The menu6 path sits outside the try, so an exception here is not caught by the
				// handler above.
				Intent intent = new Intent(getApplicationContext(),
						PatientList.class);
				finish();

				Bundle b2 = new Bundle();

				b2.putString("Ftype", dataTextView.getText().toString());

				intent.putExtras(b2);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_right,
						R.anim.activity_slide_out_left);
				return true;
			}
		});

	}

	/**
	 * Sends metadata for document ID pictures that are not yet flagged as uploaded. It returns
	 * true when there are no such rows or the server answers Result "Success", and false on any
	 * other answer or exception. It never sets the Uploaded flag; those rows are flagged per file
	 * by SetLabPatientPhoto, which the task runs afterwards.
	 */
	private boolean SetLabCustomerDOCID() {
		boolean b = true;
		try {
			String MyResponse="";
			String Data = "[";
			database = dbHelper.getReadableDatabase();
			Cursor c;

			// Uploaded<>'True' is not true for NULL in SQL, so the IS NULL branch is needed to
			// pick up rows that were never flagged.
			c = database
					.rawQuery(
							"select PatientID,DocumentoIDPicture,CustomerVisitName,ControlNumber,Addedby from PatientDocumentIDPicture Where Uploaded<>'True' OR  Uploaded IS NULL",
							null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						// Each row adds an object followed by a comma. JSONObject.quote escapes
						// and wraps the text values, while PatientID is written as a quoted number
						// string such as "42".
						Data += "{";
						Data += "\"PatientID\":\""
								+ String.valueOf(c.getInt(0)) + "\",";
						// Only the file name part of the stored path is sent; the file itself goes
						// up later through FileUploader.
						Data += "\"DocumentoIDPicture\":"
								+ JSONObject.quote(getfilename(c.getString(1))) + ",";
						Data += "\"CustomerVisitName\":" + JSONObject.quote(c.getString(2)) + ",";
						Data += "\"ControlNumber\":" + JSONObject.quote(c.getString(3)) + ",";
						Data += "\"Addedby\":" + JSONObject.quote(c.getString(4));
						
						Data += "},";
					} while (c.moveToNext());

					// Drops the trailing comma left by the last object. Two rows give
					// "[{..},{..}," and then "[{..},{..}]". This only runs after at least one row,
					// so the opening bracket is never removed.
					StringBuilder sb = new StringBuilder(Data);
					sb.deleteCharAt(sb.length() - 1);
					Data = sb.toString();
					Data += "]";

					// Call WebService To send Data
					RestClient client = new RestClient(
							"/api/upload/SetLabPatientDocumentPhoto");
					// A failure to post or parse is caught here, so it shows a toast and returns
					// false instead of reaching the outer handler.
					try{
							MyResponse = client.POST(Data);
							JSONObject jobject = new JSONObject(MyResponse);
							String Result = jobject.getString("Result");
							if (!Result.equals("Success")) {
								 b = false;
							}
					}catch( Exception ex){
						DisplayMsg(ex.getMessage().toString());
						 b = false;	
					}
				}

			}

		} catch (Exception ex) {
			 // The outer catch covers query and cursor errors; it shows the same kind of toast as
			 // DisplayMsg, inline.
			 final String msg=ex.getMessage().toString();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Uploadlogin.this,msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
			 b = false;
		}
		return b;
	}

	/**
	 * Same flow as SetLabCustomerDOCID, but reads unflagged PatientPhoto rows and posts them to
	 * the patient photo endpoint. It also leaves the Uploaded flag for SetLabPatientPhoto to set
	 * once each file is sent.
	 */
	private boolean SetLabCustomerPhoto() {
		boolean b = true;
		try {

			String MyResponse="";
			String Data = "[";
			database = dbHelper.getReadableDatabase();
			Cursor c;

			c = database
					.rawQuery(
							"select PatientID,PatientPhoto,CustomerVisitName,ControlNumber,Addedby from PatientPhoto Where Uploaded<>'True' OR  Uploaded IS NULL",
							null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						Data += "{";
						Data += "\"PatientID\":\""
								+ String.valueOf(c.getInt(0)) + "\",";
						Data += "\"PatientPhoto\":"
								+ JSONObject.quote(getfilename(c.getString(1))) + ",";
						Data += "\"CustomerVisitName\":" + JSONObject.quote(c.getString(2)) + ",";
						Data += "\"ControlNumber\":" + JSONObject.quote(c.getString(3)) + ",";
						Data += "\"Addedby\":" + JSONObject.quote(c.getString(4));
						Data += "},";
					} while (c.moveToNext());

					StringBuilder sb = new StringBuilder(Data);
					sb.deleteCharAt(sb.length() - 1);
					Data = sb.toString();
					Data += "]";

					// Call WebService To send Data
					RestClient client = new RestClient(
							"/api/upload/SetLabPatientPhoto");
					
					try{
						MyResponse = client.POST(Data);
						JSONObject jobject = new JSONObject(MyResponse);
						String Result = jobject.getString("Result");
						if (!Result.equals("Success")) {
							b = false;
						}
					}catch(Exception ex){
						DisplayMsg(ex.getMessage().toString());
						b = false;
					}
					

				}
			}

		} catch (Exception ex) {
			final String msg=ex.getMessage().toString();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Uploadlogin.this,msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
			b = false;
		}
		return b;
	}

	/**
	 * Sends unflagged PatientPayments rows. On a "Success" reply it flags them with the same
	 * condition the query used, so the flagged set matches the selected set. With no pending rows
	 * it returns true without calling the server.
	 */
	private boolean SetLabCustomerVisitPayments() {

		boolean b = true;
		try {
			String MyResponse="";
			String Data = "[";
			database = dbHelper.getReadableDatabase();
			Cursor c;

			c = database
					.rawQuery(
							"select PatientID,Amount,PaymentType,CustomerVisitName,ControlNumber,Addedby from PatientPayments Where Uploaded<>'True' OR  Uploaded IS NULL",
							null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						Data += "{";
						Data += "\"PatientID\":\""
								+ String.valueOf(c.getInt(0)) + "\",";
						// Amount is read as a float and sent as a quoted string; a stored 12.5
						// goes out as "12.5".
						Data += "\"Amount\":\""
								+ String.valueOf(c.getFloat(1)) + "\",";
						Data += "\"PaymentType\":" + JSONObject.quote(c.getString(2)) + ",";
						Data += "\"CustomerVisitName\":"
								+ JSONObject.quote(c.getString(3)) + ",";
						Data += "\"ControlNumber\":" + JSONObject.quote(c.getString(4)) + ",";
						Data += "\"Addedby\":" + JSONObject.quote(c.getString(5));
						Data += "},";
					} while (c.moveToNext());

					StringBuilder sb = new StringBuilder(Data);
					sb.deleteCharAt(sb.length() - 1);
					Data = sb.toString();
					Data += "]";

					// Call WebService To send Data
					RestClient client = new RestClient(
							"/api/upload/SetLabCustomerVisitPayments");
					try{
						MyResponse = client.POST(Data);
						JSONObject jobject = new JSONObject(MyResponse);
						String Result = jobject.getString("Result");
						if (Result.equals("Success")) {
							database = dbHelper
									.getWritableDatabase();
							ContentValues v = new ContentValues();
							v.put("Uploaded", "True");
							database.update("PatientPayments", v,
									"Uploaded<>'True' OR  Uploaded IS NULL", null);
							b = true;
						} else {
							b = false;
						}
					}catch(Exception ex){
						DisplayMsg(ex.getMessage().toString());
						b = false;
					}
					

				}
			}

		} catch (Exception ex) {
			final String msg=ex.getMessage().toString();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Uploadlogin.this,msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
			b = false;
		}
		return b;
	}

	/**
	 * Sends only visit steps with Status 'Completed' that are not yet flagged. On a "Success"
	 * reply it sets Uploaded to 'True' and stamps UplaodedDate; any other reply or exception
	 * returns false and leaves the rows unflagged for the next attempt.
	 */
	private boolean SetLabCustomerVisitSteps() {
		boolean b = true;
		try {
			String MyResponse="";
			String Data = "[";
			database = dbHelper.getReadableDatabase();
			Cursor c;

			c = database
					.rawQuery(
							"select ID,CustomerVisit,CustomerVisitName,PatientID,ControlNumber,ServiceName,Sequence,StepName,StepDescription,StepAction,StepType,StepTypeSpanish,BarcodeToScan,Status,UploadedBy,ServiceID from LabCustomerVisitSteps Where (Uploaded<>'True' OR  Uploaded IS NULL) AND Status='Completed'",
							null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						Data += "{";
						// PatientID comes from column 3 of the query; column 0 (ID) is selected
						// but not written into the JSON.
						Data += "\"PatientID\":\""
								+ String.valueOf(c.getInt(3)) + "\",";
						Data += "\"CustomerVisit\":" + JSONObject.quote(c.getString(1)) + ",";
						Data += "\"CustomerVisitName\":" + JSONObject.quote(c.getString(2)) + ",";
						Data += "\"ControlNumber\":" + JSONObject.quote(c.getString(4)) + ",";
						Data += "\"ServiceName\":" + JSONObject.quote(c.getString(5)) + ",";
						Data += "\"Sequence\":" + JSONObject.quote(c.getString(6)) + ",";
						Data += "\"StepName\":" + JSONObject.quote(c.getString(7)) + ",";
						Data += "\"StepDescription\":" + JSONObject.quote(c.getString(8)) + ",";
						Data += "\"StepAction\":" + JSONObject.quote(c.getString(9)) + ",";
						Data += "\"StepType\":" + JSONObject.quote(c.getString(10)) + ",";
						Data += "\"StepTypeSpanish\":" + JSONObject.quote(c.getString(11)) + ",";
						Data += "\"BarcodeToScan\":" + JSONObject.quote(c.getString(12)) + ",";
						Data += "\"Status\":" + JSONObject.quote(c.getString(13)) + ",";
						Data += "\"UploadedBy\":" + JSONObject.quote(c.getString(14)) + ",";
						Data += "\"ServiceID\":" + JSONObject.quote(c.getString(15));
						Data += "},";
					} while (c.moveToNext());

					StringBuilder sb = new StringBuilder(Data);
					sb.deleteCharAt(sb.length() - 1);
					Data = sb.toString();
					Data += "]";

					// Call WebService To send Data
					RestClient client = new RestClient(
							"/api/upload/SetLabCustomerVisitStep");
					try{
						MyResponse = client.POST(Data);
						JSONObject jobject = new JSONObject(MyResponse);
						String Result = jobject.getString("Result");
						// Taken after the reply is parsed; getTime stores it as milliseconds since
						// the epoch.
						Date dateNow = new Date();
						if (Result.equals("Success")) {
							database = dbHelper
									.getWritableDatabase();
							ContentValues v = new ContentValues();
							v.put("Uploaded", "True");
							v.put("UplaodedDate", dateNow.getTime());
							database.update("LabCustomerVisitSteps", v,
									"Uploaded<>'True' OR  Uploaded IS NULL",
									null);
							b = true;
						} else {
							b = false;
						}
					}catch(Exception ex){
						DisplayMsg(ex.getMessage().toString());
						b=false;
					}
				}
			}

		} catch (Exception ex) {
			DisplayMsg(ex.getMessage().toString());
			b = false;
		}
		return b;
	}

	/**
	 * Sends patient rows joined to their visit steps by ControlNumber. Distinct collapses the
	 * repeated patient rows the join produces when a patient has several steps. On a "Success"
	 * reply, every LabPatients row not yet flagged gets Uploaded set to 'True'.
	 */
	private boolean SetLabPatient() {
		boolean b = true;
		try {
			String MyResponse="";
			String Data = "[";
			database = dbHelper.getReadableDatabase();
			Cursor c;

			c= database.rawQuery("select Distinct L.CustomerVisitName,L.CustomerName,L.CustomerLocation,L.PortalID,L.PatientID,L.ControlNumber,L.FirstName1,L.FirstName2,L.LastName1,L.LastName2,L.SEX,L.ZONE,L.HomePhone,L.CellPhone,L.email1,L.DOB,L.PatientCompanyID,L.PatientNationalID,L.CompanyLocation,L.ServiceName,L.CustomerVisitStepsGenerated,L.MarriedLastName,L.PatientServiced from LabPatients As L Left OUter Join LabCustomerVisitSteps AS L1 On L.ControlNumber=L1.ControlNumber  Where L.Uploaded<>'True' OR  L.Uploaded IS NULL AND L1.Status='Completed'",
					null);
			if (c.getCount() > 0) {
				
				if (c.moveToFirst()) {
					do {
						Data += "{";
						Data += "\"CustomerVisitName\":"
								+ JSONObject.quote(c.getString(0)) + ",";
						Data += "\"CustomerName\":" + JSONObject.quote(c.getString(1)) + ",";
						Data += "\"CustomerLocation\":" + JSONObject.quote(c.getString(2)) + ",";
						
						Data += "\"PortalID\":" + JSONObject.quote(c.getString(3)) + ",";
						// PatientID is read with getInt and quoted, so a stored 7 is sent as "7".
						Data += "\"PatientID\":\"" + String.valueOf(c.getInt(4)) + "\",";
						Data += "\"ControlNumber\":" + JSONObject.quote(c.getString(5)) + ",";
						Data += "\"FirstName1\":" + JSONObject.quote(c.getString(6)) + ",";
						Data += "\"FirstName2\":" + JSONObject.quote(c.getString(7)) + ",";
						Data += "\"LastName1\":" + JSONObject.quote(c.getString(8)) + ",";
						Data += "\"LastName2\":" + JSONObject.quote(c.getString(9)) + ",";
						Data += "\"SEX\":" + JSONObject.quote(c.getString(10)) + ",";
						Data += "\"ZONE\":" + JSONObject.quote(c.getString(11)) + ",";
						Data += "\"HomePhone\":" + JSONObject.quote(c.getString(12)) + ",";
						Data += "\"CellPhone\":" + JSONObject.quote(c.getString(13)) + ",";
						Data += "\"email1\":" + JSONObject.quote(c.getString(14)) + ",";
						Data += "\"DOB\":" + JSONObject.quote(c.getString(15)) + ",";
						Data += "\"PatientCompanyID\":" + JSONObject.quote(c.getString(16)) + ",";
						Data += "\"PatientNationalID\":" + JSONObject.quote(c.getString(17)) + ",";
						Data += "\"CompanyLocation\":" + JSONObject.quote(c.getString(18)) + ",";
						Data += "\"ServiceName\":" + JSONObject.quote(c.getString(19)) + ",";
						Data += "\"CustomerVisitStepsGenerated\":" + JSONObject.quote(c.getString(20)) + ",";
						Data += "\"MarriedLastName\":" + JSONObject.quote(c.getString(21)) + ",";
						Data += "\"PatientServiced\":" + JSONObject.quote(c.getString(22));
						Data += "},";
					} while (c.moveToNext());

					StringBuilder sb = new StringBuilder(Data);
					sb.deleteCharAt(sb.length() - 1);
					Data = sb.toString();
					Data += "]";

					// Call WebService To send Data
					RestClient client = new RestClient(
							"/api/upload/SetLabPatient");

					
					try{
						MyResponse = client.POST(Data);
						JSONObject jobject = new JSONObject(MyResponse);
						String Result = jobject.getString("Result");
						if (Result.equals("Success")) {
							database = dbHelper
									.getWritableDatabase();
							ContentValues v = new ContentValues();
							v.put("Uploaded", "True");
							database.update("LabPatients", v,
									"Uploaded<>'True' OR  Uploaded IS NULL",
									null);
							b = true;
						} else {
							b = false;
						}
					}catch(Exception ex){
						DisplayMsg(ex.getMessage().toString());
					    b = false;	
						
					}
					

				}
			}

		} catch (Exception ex) {
			DisplayMsg(ex.getMessage().toString());
			b = false;
		}
		return b;
	}

	/**
	 * Uploads the actual image files in two passes, first PatientPhoto and then
	 * PatientDocumentIDPicture. For each unflagged row whose file exists on disk, it streams the
	 * file under its bare file name and flags that single row by its ID when the reply is
	 * "Success". Rows whose file is missing are skipped without changing the result and stay
	 * unflagged.
	 */
	private boolean SetLabPatientPhoto() {
		boolean b = true;
		try {
			String filepath = "";
			database = dbHelper.getReadableDatabase();
			Cursor c;
			c = database
					.rawQuery(
							"Select PatientPhotoID,PatientID,PatientPhoto,CustomerVisitName,ControlNumber from PatientPhoto Where Uploaded<>'True' OR  Uploaded IS NULL",
							null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						// The per-row try means one failed file sets b to false but does not stop
						// the remaining rows from being tried.
						try {
							filepath = c.getString(2);
							File f = new File(filepath);
							if (f.exists()) {

								FileInputStream fis = new FileInputStream(
										c.getString(2));

								FileUploader uploader = new FileUploader("https://api.upload-service.example//api/upload/PhotoPost",
										getfilename(c.getString(2)), "");

								String response = uploader.Send_Now(fis);
								JSONObject jobject = new JSONObject(response);
								String result = jobject
										.getString("Result");

								if (result.equals("Success")) {
									SQLiteDatabase sqldb = dbHelper
											.getWritableDatabase();
									ContentValues v = new ContentValues();
									v.put("Uploaded", "True");
									// Flags by primary key, so only the row just sent is marked
									// while the read cursor stays open on the rest.
									sqldb.update("PatientPhoto", v,
											"PatientPhotoID="
													+ c.getInt(0), null);
								} else {
									b = false;
								}
							}
						} catch (Exception ex) {
							DisplayMsg(ex.getMessage().toString());
							b = false;
						}

					} while (c.moveToNext());

				}
			}

			// The first cursor is closed before c is reused for the second table's query.
			c.close();
			database = dbHelper.getReadableDatabase();
			c = database
					.rawQuery(
							"Select PatientDocID,PatientID,DocumentoIDPicture,CustomerVisitName,ControlNumber from PatientDocumentIDPicture Where Uploaded<>'True' OR  Uploaded IS NULL",
							null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					do {
						try {
							filepath = c.getString(2);
							File f = new File(filepath);
							if (f.exists()) {

								FileInputStream fis = new FileInputStream(
										c.getString(2));

								FileUploader uploader = new FileUploader("https://api.upload-service.example//api/upload/PhotoPost",
										getfilename(c.getString(2)), "");

								String response = uploader.Send_Now(fis);
								JSONObject jobject = new JSONObject(response);
								String result = jobject
										.getString("Result");

								if (result.equals("Success")) {
									SQLiteDatabase sqldb = dbHelper
											.getWritableDatabase();
									ContentValues v = new ContentValues();
									v.put("Uploaded", "True");
									sqldb.update("PatientDocumentIDPicture", v,
											"PatientDocID="
													+ c.getInt(0), null);
								} else {
									b = false;
								}
							}
						} catch (Exception ex) {
							DisplayMsg(ex.getMessage().toString());
							b = false;
						}

					} while (c.moveToNext());

				}
			}
			c.close();

		} catch (Exception ex) {
			final String msg=ex.getMessage().toString();
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(Uploadlogin.this,msg, Toast.LENGTH_SHORT)
							.show();
				}
			});
			b = false;
		}
		return b;
	}

	/**
	 * Used by both the back key and the back button; it opens samplepickup with the left-slide
	 * animation, the reverse of the forward transitions used elsewhere.
	 */
	private void backevent() {
		Intent intent = new Intent(getApplicationContext(), samplepickup.class);
		finish();
		startActivity(intent);
		overridePendingTransition(
				R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}

	/**
	 * Returns the text after the last '/'. For example, "/sdcard/x/img1.jpg" gives "img1.jpg". A
	 * path with no '/' gives an empty string, and a null path throws, which the callers' catch
	 * blocks turn into a false result.
	 */
	private String getfilename(String path) {
		String filename = "";
		int s = path.lastIndexOf("/");
		if (s != -1) {
			filename = path.substring(s + 1);
		}
		return filename;
	}

	/**
	 * Shown when isDataMissing reports an empty table. The confirm button finishes this screen and
	 * opens Downloadlogin with Ftype "Download Data"; the dialog is never dismissed on its own and
	 * goes away with the activity.
	 */
	public void showNotFoundDialog() {
		final Dialog dialog = new Dialog(Uploadlogin.this);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// setting custom layout to dialog
		dialog.setContentView(R.layout.customedailogbox);
		dialog.setTitle("PATIENT NOT FOUND");
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		TextView messageText = (TextView) dialog
				.findViewById(R.id.CustextView1);
		messageText.setText("Please Frist Download Data...");

		Button confirmButton = (Button) dialog.findViewById(R.id.Cusbtnconfirm);
		confirmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						Downloadlogin.class);
				finish();

				Bundle b2 = new Bundle();

				b2.putString("Ftype", "Download Data");

				intent.putExtras(b2);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_right,
						R.anim.activity_slide_out_left);

			}
		});

		dialog.show();
	}

	@Override
	public void onBackPressed() {
		backevent();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadlogin);
		try {
		ActionBar actionBar = getActionBar();

		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.header, null);

		actionBar.setCustomView(v);
		actionBar.setDisplayShowCustomEnabled(true);

		// EditText views are stored in TextView fields; only getText is used on them later.
		emailEdit = (EditText) findViewById(R.id.editemail);
		passwordEdit = (EditText) findViewById(R.id.editpwd);

		dbHelper = new Database_Helper(getApplicationContext());
		dataTextView = (TextView) findViewById(R.id.data);

		loginButton = (Button) findViewById(R.id.btnlogin);
		dataTextView.setText("Subir informaci\ufffdn");
		ImageButton img = (ImageButton) findViewById(R.id.imageButton);
		// The menu must exist before Option() is called below, because Option attaches its
		// listener to this instance.
		popupmenu = new PopupMenu(this, img);
		popupmenu.getMenuInflater().inflate(R.menu.main, popupmenu.getMenu());
		img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupmenu.show();
			}
		});
		Option();

		loginButton.setText("Subir información");
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.FrameLayout1);
		backButton = (Button) findViewById(R.id.button1);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				backevent();

			}
		});
		loginButton.setOnClickListener(new OnClickListener() {

			@SuppressLint("ShowToast")
			@Override
			public void onClick(View v) {

				try {
				Toast toast;

				ConnectionDetector cd = new ConnectionDetector(
						getApplicationContext());
				Boolean isInternetPresent = cd.isConnectingToInternet();
				// Checks run in order: connectivity first, then both fields non-empty; each
				// failure shows its own toast and sends no request.
				if (isInternetPresent) {
					if (emailEdit.getText().toString().length() != 0
							&& passwordEdit.getText().toString().length() != 0) {
						// Both values are URL-encoded as UTF-8, so characters such as '&' or
						// spaces cannot break the query string; "a&b" becomes "a%26b".
						RestClient client = new RestClient(
								"api/security/getauthenticate?UserName="
										+ URLEncoder.encode(emailEdit.getText().toString(), "UTF-8")
										+ "&Password="
										+ URLEncoder.encode(passwordEdit.getText().toString(), "UTF-8"));
						// Android refuses network calls on the main thread, so the request runs on
						// its own thread and the answer is read once it has ended.
						Thread request = new Thread(new Runnable() {
							public void run() {
								try {
									client.Execute(RequestMethod.GET);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						request.start();
						request.join();

						// If Execute threw, the error was only printed inside the thread, and
						// whatever response the client holds decides the outcome; text that is not
						// JSON ends in the JSONException toast.
						String response = client.getResponse();

						JSONObject jobject;
						try {

							jobject = new JSONObject(response);
							String userNo = jobject.getString("Result");

							// A Result of "0" means the login was rejected; any other value is
							// taken as the user number and stored before the data check.
							if (!userNo.equals("0")) {

								LoginUser(userNo);
								// The upload only starts when all five core tables have rows;
								// otherwise the user is sent to download data first.
								if (!isDataMissing()) {
									Uploaddata ud = new Uploaddata();
									ud.execute();
								} else {
									showNotFoundDialog();
								}
							} else {
								Toast.makeText(getApplicationContext(),
										"LogIn Fail", Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {

							toast = Toast.makeText(getApplicationContext(), e
									.getMessage().toString(), Toast.LENGTH_LONG);

							toast.show();
						}
					} else {
						toast = Toast.makeText(getApplicationContext(),
								"Please Fill Up Information...",
								Toast.LENGTH_LONG);
						toast.show();
					}
				} else {
					toast = Toast.makeText(getApplicationContext(),
							"Please Check Internet Connection",
							Toast.LENGTH_LONG);
					toast.show();
				}
				} catch (Exception ex ) {
					AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
				}

			}
		});
		}catch (Exception ex ) {
			AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Runs the upload off the UI thread. onPreExecute, on the UI thread, disables the login button
	 * and shows a non-cancelable progress dialog. doInBackground runs the Set* methods and records
	 * the outcome in failed. onPostExecute closes the dialog, re-enables the button and leaves the
	 * screen only on success.
	 */
	public class Uploaddata extends AsyncTask<Void, Void, Void> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
		 * write visible to the UI thread.
		 */
		public Boolean failed = false;
		public ProgressDialog pDialog;
		

		/**
		 * Before starting background thread Show Progress Bar Dialog
		 * */
		@Override
		public void onPreExecute() {

			// create a instance of SQLite Database
			database = dbHelper.getReadableDatabase();

			loginButton.setEnabled(false);

			// Create a progressBar
			pDialog = new ProgressDialog(Uploadlogin.this);
			pDialog.setMessage("Uploading data...");
			pDialog.setTitle("Upload");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			// Show progressBar
			pDialog.show();

		}

		/**
		 * Uploading data in background thread
		 * */
		@Override
		public Void doInBackground(Void... params) {
			Boolean bPatientService;
			Boolean bCustomerVisitSteps;
			Boolean bVisitPayments;
			Boolean bDocID;
			Boolean bPhoto;
			Boolean bPatientPhoto;

			try {
			 // Patients go first and their visit steps second. Then the photo and document
			 // metadata are sent before SetLabPatientPhoto uploads the files and flags those rows,
			 // and payments come last. A failed step shows its own toast but never stops the later
			 // steps.
			 bPatientService = SetLabPatient();   // upload the patients

				if (!bPatientService) {
					
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Uploadlogin.this,
									"Uploading Patients Info Data Fail..", Toast.LENGTH_SHORT)
									.show();
						}
					});
					
				}
				
			 bCustomerVisitSteps = SetLabCustomerVisitSteps();         // Upload the visit steps

			if (!bCustomerVisitSteps) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Uploadlogin.this,
								"Uploading CustomerVisitSteps Info Data Fail..", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

			 bPhoto = SetLabCustomerPhoto();

			if (!bPhoto) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Uploadlogin.this,
								"Uploading Photo Info Data Fail..", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

			 bDocID = SetLabCustomerDOCID();

			if (!bDocID) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(Uploadlogin.this,
								"Uploading DOCID Info Data Fail..", Toast.LENGTH_SHORT)
								.show();
					}
				});
			}
			
			 bPatientPhoto= SetLabPatientPhoto();
				
				if (!bPatientPhoto) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Uploadlogin.this,
									"Uploading Photo Files Fail..", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}
			 
			 bVisitPayments = SetLabCustomerVisitPayments();
				
				if (!bVisitPayments) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(Uploadlogin.this,
									"Uploading Payment Data Fail", Toast.LENGTH_SHORT)
									.show();
						}
					});
				}

				// Any single false result marks the run as failed. For example, only the payments
				// failing still sets failed to true, so the screen stays open.
				failed = !(bPatientService && bCustomerVisitSteps && bPhoto && bDocID && bPatientPhoto && bVisitPayments);
				// The work-order call is gated on the first five results only; payments are left
				// out, so it is still posted when only the payments upload fails.
				if ((bPatientService) && (bCustomerVisitSteps && bPhoto && bDocID && bPatientPhoto)) {
					RestClient client = new RestClient("/api/upload/CreateWO");
					try {
						// A fixed body of "[{}]" is posted; its result is not checked, and only an
						// exception is shown.
						client.POST("[{}]");
					} catch (Exception e) {
						DisplayMsg(e.getMessage().toString());
					}
				}

			} catch (Exception ex) {
				// An exception escaping any step stops the remaining steps and marks the run as
				// failed.
				failed = true;
				String err = ex.getMessage();
				Log.e("Upload", err);
			}
			return null;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			// dismiss the dialog once uploading is done
			pDialog.dismiss();
			loginButton.setEnabled(true);
			
			// On failure the screen stays open so the user can retry after the per-step toasts; on
			// success it shows a confirmation and returns to samplepickup.
			if (!failed) {
				Toast toast = Toast.makeText(getApplicationContext(),
						"Data Uploading Successfully....", Toast.LENGTH_LONG);
				toast.show();
				
								
				Intent intent = new Intent(getApplicationContext(),
						samplepickup.class);
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_right,
						R.anim.activity_slide_out_left);
			}
		}
		
	}
}
