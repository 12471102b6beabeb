/*
 * Downloads lab data from a server into the local SQLite database once the user logs in on this
 * screen. The button handler checks both fields and calls attemptLogin, whose callback passes the
 * returned user number to handleLoginResult. That method stores the number in UserTable and counts
 * rows not yet uploaded in four tables; it then either shows a blocking dialog or calls
 * downloadAll. downloadAll clears the database and enqueues five Retrofit requests, each filling
 * one table. The inner AsyncTask runs the same check and download on a background thread through
 * the blocking sync methods, which use RestClient, and the code that touches the database shares
 * the database and databaseHelper fields.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.database.Database_Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.ApiInterface;
import com.mi.laboratorio.Utils.Glob;
import com.mi.laboratorio.Utils.RestClient;
import com.mi.laboratorio.Utils.UtilityClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Login screen that starts the data download; it is both the Retrofit callback target and the
 * outer instance used by the Downloaddata task.
 */
public class Downloadlogin extends AppCompatActivity {
	
	public Button loginButton;
	/**
	 * Declared as TextView but assigned the EditText from R.id.editemail in onCreate; attemptLogin
	 * sends its text as the user ID.
	 */
	public TextView emailInput;
	public TextView passwordInput;
	/**
	 * Reassigned each time a method opens the database through databaseHelper, so it always holds
	 * whichever handle was opened last.
	 */
	public SQLiteDatabase database;
	/**
	 * Created in onCreate; every sync, fetch and login-result method relies on it, so none of them
	 * may run before onCreate.
	 */
	public Database_Helper databaseHelper;

    public Toolbar toolbar;

	/**
	 * Rebuilt from Glob.BASE_URL at the start of every fetch method and attemptLogin, so each call
	 * overwrites the previous instance.
	 */
	public Retrofit retrofit;
	public ApiInterface apiInterface;
	/**
	 * Shows and stops the progress dialog, checks the network and shows toasts; it is built in
	 * onCreate with this activity as its context.
	 */
	public UtilityClass utilityClass;

	/**
	 * Posts the toast through runOnUiThread because it is also called from the sync methods, which
	 * run inside doInBackground on a worker thread where a Toast cannot be shown directly.
	 */
	private void showMessage(final String text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(Downloadlogin.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Blocking download of the service-to-step links into LabCustomerServicesToCSSteps; it is
	 * called only from doInBackground and must stay off the UI thread.
	 */
	private void syncServiceSteps() {
		// Create Http request (Get)
		RestClient lobjclient = new RestClient("api/download/GetLabCustomerServicesToCSSteps");

		// Execute Http Request (Get)
		try {
			lobjclient.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// use response
		try {
			String response = lobjclient.getResponse();
			// region Parse Response
			if (response.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(response);

				for (int index = 0; index < jsonArray.length(); index++) {
					final JSONObject aObject = jsonArray.getJSONObject(index);
					// A writable handle is fetched for each row and stored in the shared database
					// field before the insert.
					database = databaseHelper.getWritableDatabase();
					ContentValues values = new ContentValues();
					// getInt and getString throw JSONException when a key is missing, which ends
					// the loop; rows inserted before that stay in the table and the message goes
					// to showMessage.
					values.put("LabCustomerServicesToCSStepID", aObject.getInt("LabCustomerServicesToCSStepID"));
					values.put("CustomerServiceName", aObject.getString("CustomerServiceName"));
					values.put("Sequence", aObject.getString("Sequence"));
					values.put("CustomerServiceStep", aObject.getString("CustomerServiceStep"));
					database.insert("LabCustomerServicesToCSSteps", null, values);
				}
			}
			// endregion
		} catch (Exception ex) {
			showMessage(ex.getMessage().toString());
		}
	}

	/**
	 * Blocking download of customer visits into LabCustomerVisits, keeping the server's key names
	 * as column names; it is called first by doInBackground.
	 */
	private void syncCustomerVisits() {
		// Create Http request (Get)
		RestClient lobjclient = new RestClient("api/download/GetLabCustomerVisits");

		// Execute Http Request (Get)
		try {
			lobjclient.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// use response
		try {
			String response = lobjclient.getResponse();
			// region Parse Response
			if (response.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(response);

				for (int index = 0; index < jsonArray.length(); index++) {
					final JSONObject aObject = jsonArray.getJSONObject(index);

					database = databaseHelper.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("CustomerVisit", aObject.getString("CustomerVisit"));
					values.put("CustomerVisitName", aObject.getString("CustomerVisitName"));
					values.put("PortalID", aObject.getInt("PortalID"));
					values.put("CustomerName", aObject.getString("CustomerName"));
					values.put("CustomerLocation", aObject.getString("CustomerLocation"));
					database.insert("LabCustomerVisits", null, values);
				}
			}
			// endregion
		} catch (Exception ex) {
			showMessage(ex.getMessage().toString());
		}
	}

	/**
	 * Blocking download of visit steps into LabCustomerVisitSteps; it is the same table whose
	 * Uploaded column is checked before any download starts.
	 */
	private void syncVisitSteps() {
		// Create Http request (Get)
		RestClient lobjclient = new RestClient("api/download/GetLabCustomerVisitsSteps");

		// Execute Http Request (Get)
		try {
			lobjclient.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// use response
		try {
			String response = lobjclient.getResponse();
			// region Parse Response
			if (response.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(response);

				for (int index = 0; index < jsonArray.length(); index++) {
					final JSONObject aObject = jsonArray.getJSONObject(index);

					database = databaseHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					// The server's LabCustomerVisitStepID is stored in the local ID column; every
					// other key maps to a column with the same name.
					cv.put("ID", aObject.getInt("LabCustomerVisitStepID"));
					cv.put("CustomerVisit", aObject.getString("CustomerVisit"));
					cv.put("CustomerVisitName", aObject.getString("CustomerVisitName"));
					cv.put("PatientID", aObject.getInt("PatientID"));
					cv.put("ControlNumber", aObject.getInt("ControlNumber"));
					cv.put("ServiceName", aObject.getString("ServiceName"));
					cv.put("Sequence", aObject.getString("Sequence"));
					cv.put("StepName", aObject.getString("StepName"));
					cv.put("StepDescription", aObject.getString("StepDescription"));
					cv.put("StepAction", aObject.getString("StepAction"));
					cv.put("StepType", aObject.getString("StepType"));
					cv.put("StepTypeSpanish", aObject.getString("StepTypeSpanish"));
					cv.put("BarcodetoScan", aObject.getString("BarcodetoScan"));
					cv.put("Status", aObject.getString("Status"));
					cv.put("ServiceID", aObject.getString("ServiceID"));
					database.insert("LabCustomerVisitSteps", null, cv);
				}
			}
			// endregion
		} catch (Exception ex) {
			showMessage(ex.getMessage().toString());
		}
	}

	/**
	 * Blocking download of visit-to-service links into LabCustomerVisitsToService.
	 */
	private void syncVisitsToService() {
		// Create Http request (Get)
		RestClient lobjclient = new RestClient("api/download/GetLabCustomerVisitsToService");

		// Execute Http Request (Get)
		try {
			lobjclient.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// use response
		try {
			String response = lobjclient.getResponse();
			// region Parse Response
			if (response.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(response);

				for (int index = 0; index < jsonArray.length(); index++) {
					final JSONObject aObject = jsonArray.getJSONObject(index);

					database = databaseHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					// The server keys carry a Link suffix that is dropped here, so for example
					// CustomerVisitLinkLabCustomerVisit is stored as CustomerVisit.
					cv.put("CustomerVisit", aObject.getString("CustomerVisitLinkLabCustomerVisit"));
					cv.put("CustomerVisitName", aObject.getString("CustomerVisitNameLinkLabCustomerVisit"));
					cv.put("ServiceName", aObject.getString("ServiceNameLinkLabCustomerService"));
					cv.put("ServiceID", aObject.getString("ServiceIDLinkLabCustomerService"));
					database.insert("LabCustomerVisitsToService", null, cv);
				}
			}
			// endregion
		} catch (Exception ex) {
			showMessage(ex.getMessage().toString());
		}
	}

	/**
	 * Blocking download of patient rows into LabPatients, renaming a few keys on the way in.
	 */
	private void syncPatients() {
		// Create Http request (Get)
		RestClient lobjclient = new RestClient("api/download/GetLabPatients");

		// Execute Http Request (Get)
		try {
			lobjclient.Execute(RestClient.RequestMethod.GET);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// use response
		try {
			String response = lobjclient.getResponse();

			// region Parse Response
			if (response.startsWith("[")) {
				JSONArray jsonArray = new JSONArray(response);

				for (int index = 0; index < jsonArray.length(); index++) {
					final JSONObject aObject = jsonArray.getJSONObject(index);
					database = databaseHelper.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("CustomerVisitName", aObject.getString("CustomerVisitName"));
					values.put("CustomerName", aObject.getString("CustomerName"));
					values.put("CustomerLocation", aObject.getString("CustomerLocation"));
					values.put("PortalID", aObject.getInt("PortalID"));
					// The server's ID key becomes PatientID, and Sex, Zone and Email1 become SEX,
					// ZONE and email1; the other keys keep their names.
					values.put("PatientID", aObject.getInt("ID"));
					values.put("ControlNumber", aObject.getInt("ControlNumber"));
					values.put("FirstName1", aObject.getString("FirstName1"));
					values.put("FirstName2", aObject.getString("FirstName2"));
					values.put("LastName1", aObject.getString("LastName1"));
					values.put("LastName2", aObject.getString("LastName2"));
					values.put("SEX", aObject.getString("Sex"));
					values.put("ZONE", aObject.getString("Zone"));
					values.put("HomePhone", aObject.getString("HomePhone"));
					values.put("CellPhone", aObject.getString("CellPhone"));
					values.put("email1", aObject.getString("Email1"));
					values.put("DOB", aObject.getString("DOB"));
					values.put("PatientCompanyID", aObject.getString("PatientCompanyID"));
					values.put("PatientNationalID", aObject.getString("PatientNationalID"));
					values.put("ServiceName", aObject.getString("ServiceName"));
					values.put("PatientServiced", aObject.getString("PatientServiced"));
					values.put("MarriedLastName", aObject.getString("MarriedLastName"));
					database.insert("LabPatients", null, values);
				}
			}
			// endregion
		} catch (Exception ex) {
			showMessage(ex.getMessage().toString());
		}
	}

	/**
	 * Called with the non-"0" Result from the login response; it keeps exactly one row in
	 * UserTable and then decides whether downloading is allowed.
	 */
	private void handleLoginResult(String result) {
		database = databaseHelper.getReadableDatabase();
		// Deleting every row first means the insert below leaves only the newest user number in
		// UserTable.
		database.delete("UserTable", null, null);

		ContentValues cv = new ContentValues();
		cv.put("Userno", result);
		database.insert("UserTable", null, cv);

		try {
			
			Boolean uploadPending = false;

			// Each query counts rows whose Uploaded is not 'True'. The IS NULL test is needed
			// because NULL<>'True' is itself NULL in SQL and would not match. For example,
			// PatientPhoto rows with Uploaded 'True' and NULL give a count of 1, which sets
			// uploadPending. Once set, the later lines keep it true.
			uploadPending = (databaseHelper.GetCode("Select Count(PatientID) From PatientPhoto Where Uploaded<>'True' OR  Uploaded IS NULL") != 0) ? true : uploadPending;
			uploadPending = (databaseHelper.GetCode("Select Count(PatientID) From PatientDocumentIDPicture Where Uploaded<>'True' OR  Uploaded IS NULL") != 0) ? true : uploadPending;
			uploadPending = (databaseHelper.GetCode("Select Count(PatientID) From PatientPayments Where Uploaded<>'True' OR  Uploaded IS NULL") != 0) ? true : uploadPending;
			uploadPending = (databaseHelper.GetCode("Select Count(PatientID) From LabCustomerVisitSteps Where Uploaded<>'True' OR  Uploaded IS NULL") != 0) ? true : uploadPending;

			// Only download when nothing is left to upload
			if(uploadPending == false)
			{
				downloadAll();
			}
			else
			{
				showPatientNotFoundDialog();
			}
		}
		catch (Exception e)
		{
			showMessage(e.getMessage().toString());
		}

	}

	/**
	 * Clears the local tables and enqueues five Retrofit calls one after another without waiting.
	 * Their callbacks run whenever each response arrives, so the tables may fill in any order.
	 */
	public void downloadAll() {
		// Only the success callback in fetchServiceSteps stops this dialog; a failure callback in
		// any fetch method also stops it.
		utilityClass.showProgressDialog("Downloading details...\n Please wait...");
		// Both reset calls run before any request is enqueued, so the inserts in the callbacks
		// land in tables that have already been emptied.
		databaseHelper.ResetDatabase();
		databaseHelper.ResetDatabaseWithTrueValue();

		// INSERT CUSTOMERVISITS
		fetchCustomerVisits();

		//LabCustomerVisitSteps
		fetchVisitSteps();

		//fetch patients
		fetchPatients();

		//LabCustomerVisitsToService
		fetchVisitsToService();

		//LabCustomerServicesToCSSteps
		fetchServiceSteps();
	}

	/**
	 * Downloads the service-to-step links and, on an HTTP 200, also ends the whole download by
	 * dismissing the progress dialog and opening samplepickup.
	 */
	public void fetchServiceSteps(){
		retrofit = new Retrofit.Builder()
				.baseUrl(Glob.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		apiInterface = retrofit.create(ApiInterface.class);
		apiInterface.getLabCustomerServicesToCSSteps().enqueue(new Callback<JsonArray>() {
			@Override
			public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
				// The dialog is stopped for any response code, before the body is parsed.
				utilityClass.stopProgressDialog();
				try {
					if (response.code() == 200) {
						// The Gson JsonArray body is turned back into text and parsed again with
						// org.json. A null body becomes the text "null", which throws
						// JSONException and is only logged.
						JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
						// An empty array skips the inserts but still reaches the success toast and
						// the move to samplepickup below.
						if (jsonArray.length() > 0) {

							for (int index = 0; index < jsonArray.length(); index++) {

								final JSONObject aObject = jsonArray.getJSONObject(index);
								database = databaseHelper.getWritableDatabase();
								ContentValues values = new ContentValues();
								values.put("LabCustomerServicesToCSStepID", aObject.getInt("LabCustomerServicesToCSStepID"));
								values.put("CustomerServiceName", aObject.getString("CustomerServiceName"));
								values.put("Sequence", aObject.getString("Sequence"));
								values.put("CustomerServiceStep", aObject.getString("CustomerServiceStep"));
								database.insert("LabCustomerServicesToCSSteps", null, values);
							}
						}

						Toast.makeText(getApplicationContext(), "Data Downloaded Successfully....", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(getApplicationContext(), samplepickup.class);
						// finish() before startActivity removes this screen from the back stack,
						// so Back from samplepickup does not return here.
						finish();
						startActivity(intent);
						overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
					} else {
						Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("userJson", "e.getMessage():- " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Call<JsonArray> call, Throwable t) {
				Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
				utilityClass.stopProgressDialog();
			}
		});
	}

	/**
	 * Downloads customer visits into LabCustomerVisits; it inserts rows only and never moves to
	 * another screen.
	 */
	public void fetchCustomerVisits() {
		retrofit = new Retrofit.Builder()
				.baseUrl(Glob.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		apiInterface = retrofit.create(ApiInterface.class);
		apiInterface.getLabCustomerVisit().enqueue(new Callback<JsonArray>() {
			@Override
			public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
				// Non-200 codes only show a toast, and a parse error is only logged; the progress
				// dialog is left for another callback to stop.
				try {
					if (response.code() == 200) {
						JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
						if (jsonArray.length() > 0) {

							for (int index = 0; index < jsonArray.length(); index++) {

								final JSONObject aObject = jsonArray.getJSONObject(index);
								database = databaseHelper.getWritableDatabase();
								ContentValues values = new ContentValues();
								values.put("CustomerVisit", aObject.getString("CustomerVisit"));
								values.put("CustomerVisitName", aObject.getString("CustomerVisitName"));
								values.put("PortalID", aObject.getInt("PortalID"));
								values.put("CustomerName", aObject.getString("CustomerName"));
								values.put("CustomerLocation", aObject.getString("CustomerLocation"));
								database.insert("LabCustomerVisits", null, values);
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "No Response ", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("userJson", "e.getMessage():- " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Call<JsonArray> call, Throwable t) {
				Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
				utilityClass.stopProgressDialog();
			}
		});
	}

	/**
	 * Downloads visit steps into LabCustomerVisitSteps, with the same key mapping as
	 * syncVisitSteps.
	 */
	public void fetchVisitSteps() {
		retrofit = new Retrofit.Builder()
				.baseUrl(Glob.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		apiInterface = retrofit.create(ApiInterface.class);
		apiInterface.getLabCustomerVisitSteps().enqueue(new Callback<JsonArray>() {
			@Override
			public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
				try {
					if (response.code() == 200) {
						JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
						if (jsonArray.length() > 0) {

							for (int index = 0; index < jsonArray.length(); index++) {

								final JSONObject aObject = jsonArray.getJSONObject(index);
								database = databaseHelper.getWritableDatabase();
								ContentValues cv = new ContentValues();
								cv.put("ID", aObject.getInt("LabCustomerVisitStepID"));
								cv.put("CustomerVisit", aObject.getString("CustomerVisit"));
								cv.put("CustomerVisitName", aObject.getString("CustomerVisitName"));
								cv.put("PatientID", aObject.getInt("PatientID"));
								cv.put("ControlNumber", aObject.getInt("ControlNumber"));
								cv.put("ServiceName", aObject.getString("ServiceName"));
								cv.put("Sequence", aObject.getString("Sequence"));
								cv.put("StepName", aObject.getString("StepName"));
								cv.put("StepDescription", aObject.getString("StepDescription"));
								cv.put("StepAction", aObject.getString("StepAction"));
								cv.put("StepType", aObject.getString("StepType"));
								cv.put("StepTypeSpanish", aObject.getString("StepTypeSpanish"));
								cv.put("BarcodetoScan", aObject.getString("BarcodetoScan"));
								cv.put("Status", aObject.getString("Status"));
								cv.put("ServiceID", aObject.getString("ServiceID"));
								database.insert("LabCustomerVisitSteps", null, cv);
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("userJson", "e.getMessage():- " + e.getMessage());
				}

			}

			@Override
			public void onFailure(Call<JsonArray> call, Throwable t) {
				Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
				utilityClass.stopProgressDialog();
			}
		});
	}

	/**
	 * Downloads visit-to-service links into LabCustomerVisitsToService, dropping the Link suffix
	 * from the keys as syncVisitsToService does.
	 */
	public void fetchVisitsToService() {
		retrofit = new Retrofit.Builder()
				.baseUrl(Glob.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		apiInterface = retrofit.create(ApiInterface.class);
		apiInterface.getLabCustomerVisitsToService().enqueue(new Callback<JsonArray>() {
			@Override
			public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
				try {
					if (response.code() == 200) {
						JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
						if (jsonArray.length() > 0) {

							for (int index = 0; index < jsonArray.length(); index++) {

								final JSONObject aObject = jsonArray.getJSONObject(index);
								database = databaseHelper.getWritableDatabase();
								ContentValues cv = new ContentValues();
								cv.put("CustomerVisit", aObject.getString("CustomerVisitLinkLabCustomerVisit"));
								cv.put("CustomerVisitName", aObject.getString("CustomerVisitNameLinkLabCustomerVisit"));
								cv.put("ServiceName", aObject.getString("ServiceNameLinkLabCustomerService"));
								cv.put("ServiceID", aObject.getString("ServiceIDLinkLabCustomerService"));
								database.insert("LabCustomerVisitsToService", null, cv);
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("userJson", "e.getMessage():- " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Call<JsonArray> call, Throwable t) {
				Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
				utilityClass.stopProgressDialog();
			}
		});
	}

	/**
	 * Downloads patient rows into LabPatients, with the same key renames as syncPatients.
	 */
	public void fetchPatients() {
		retrofit = new Retrofit.Builder()
				.baseUrl(Glob.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		apiInterface = retrofit.create(ApiInterface.class);
		apiInterface.getLabPatients().enqueue(new Callback<JsonArray>() {
			@Override
			public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
				try {
					if (response.code() == 200) {
						JSONArray jsonArray = new JSONArray(String.valueOf(response.body()));
						if (jsonArray.length() > 0) {

							for (int index = 0; index < jsonArray.length(); index++) {

								final JSONObject aObject = jsonArray.getJSONObject(index);
								database = databaseHelper.getWritableDatabase();
								ContentValues values = new ContentValues();
								values.put("CustomerVisitName", aObject.getString("CustomerVisitName"));
								values.put("CustomerName", aObject.getString("CustomerName"));
								values.put("CustomerLocation", aObject.getString("CustomerLocation"));
								values.put("PortalID", aObject.getInt("PortalID"));
								values.put("PatientID", aObject.getInt("ID"));
								values.put("ControlNumber", aObject.getInt("ControlNumber"));
								values.put("FirstName1", aObject.getString("FirstName1"));
								values.put("FirstName2", aObject.getString("FirstName2"));
								values.put("LastName1", aObject.getString("LastName1"));
								values.put("LastName2", aObject.getString("LastName2"));
								values.put("SEX", aObject.getString("Sex"));
								values.put("ZONE", aObject.getString("Zone"));
								values.put("HomePhone", aObject.getString("HomePhone"));
								values.put("CellPhone", aObject.getString("CellPhone"));
								values.put("email1", aObject.getString("Email1"));
								values.put("DOB", aObject.getString("DOB"));
								values.put("PatientCompanyID", aObject.getString("PatientCompanyID"));
								values.put("PatientNationalID", aObject.getString("PatientNationalID"));
								values.put("ServiceName", aObject.getString("ServiceName"));
								values.put("PatientServiced", aObject.getString("PatientServiced"));
								values.put("MarriedLastName", aObject.getString("MarriedLastName"));
								database.insert("LabPatients", null, values);
							}
						}
					} else {
						Toast.makeText(getApplicationContext(), "No Response", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("userJson", "e.getMessage():- " + e.getMessage());
				}

			}

			@Override
			public void onFailure(Call<JsonArray> call, Throwable t) {
				Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
				utilityClass.stopProgressDialog();
			}
		});
	}

	/**
	 * Blocking dialog shown when local data still waits for upload; its only button leaves this
	 * screen for Home.
	 */
	public void showPatientNotFoundDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customedailogbox);
		dialog.setTitle("PATIENT NOT FOUND");
		// Stretches the dialog to the full screen width; without it the custom layout would wrap
		// its content.
		dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		TextView messageText=(TextView)dialog. findViewById(R.id.CustextView1);
		messageText.setText(R.string.DownloadFail);
		// setWidth takes pixels, so the message is 250 pixels wide whatever the screen density.
		messageText.setWidth(250);

		Button continueButton = (Button)dialog.findViewById(R.id.Cusbtnconfirm);
		continueButton.setText("Continue");
		continueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent home_intent = new Intent(getApplicationContext(), Home.class);
				// The activity finishes before Home starts, and the dialog is dismissed last so it
				// is not left attached to a finished window.
				finish();
				startActivity(home_intent);
				overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Sends the user ID and password and, on a non-"0" Result, goes on to handleLoginResult; it
	 * needs utilityClass, databaseHelper and both inputs from onCreate.
	 */
	public void attemptLogin() {
		utilityClass.showProgressDialog("Login...\n Please wait...");

		retrofit = new Retrofit.Builder()
				.baseUrl(Glob.BASE_URL)
				.addConverterFactory(GsonConverterFactory.create())
				.build();
		apiInterface = retrofit.create(ApiInterface.class);
		apiInterface.loginApp(emailInput.getText().toString(), passwordInput.getText().toString()).enqueue(new Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				// The login dialog is stopped before handleLoginResult, which may start its own
				// download dialog.
				utilityClass.stopProgressDialog();
				try {
					if (response.code() == 200) {
						JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
						// optString returns an empty string when Result is missing, which is not
						// "0", so such a response also reaches handleLoginResult with an empty
						// user number.
						if (jsonObject.optString("Result").equalsIgnoreCase("0")) {
							Toast.makeText(getApplicationContext(), "LogIn Fail", Toast.LENGTH_LONG).show();
						} else {
							handleLoginResult(jsonObject.optString("Result"));
						}
					} else {
						// Any code other than 200 is reported as wrong login details, whatever the
						// server's reason.
						Toast.makeText(getApplicationContext(), "Wrong login details", Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.d("userJson", "e.getMessage():- " + e.getMessage());
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
				utilityClass.stopProgressDialog();
			}
		});
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}
	
	/**
	 * Sets up the toolbar, inputs, helpers and button handler; every field used by the other
	 * methods is assigned here, and any exception during setup is passed to AppHelper.reportError.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		try
		{
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
			getSupportActionBar().setTitle("Bajar Info. al Celular");
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
			utilityClass = new UtilityClass(Downloadlogin.this);
			emailInput = (EditText) findViewById(R.id.editemail);
	        passwordInput = (EditText) findViewById(R.id.editpwd);
			databaseHelper = new Database_Helper(getApplicationContext());
	        loginButton = (Button) findViewById(R.id.btnlogin);
			loginButton.setText("Bajar Info. al Celular");
	        
	        loginButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The network check runs first, so the fields are validated only when a
					// connection is present.
					if (utilityClass.isNetworkAvailable()) {

						View focusView = null;

						// UserID and password are required
						if (emailInput.getText().toString().trim().isEmpty()) {
							emailInput.setError("Please Enter UserID");
							focusView = emailInput;
							focusView.requestFocus();
						} else if (passwordInput.getText().toString().trim().isEmpty()) {
							passwordInput.setError("Please Enter Password");
							focusView = passwordInput;
							focusView.requestFocus();
						} else {
							attemptLogin();
						}
					} else {
						utilityClass.showToast("Please check the internet connection!!!");
					}
				}
			});
		}
		catch(Exception le)
		{
			AppHelper.reportError(le, getApplicationContext(), Toast.LENGTH_LONG);
		}
	}

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

	/**
	 * Background version of the login-result flow: it checks for pending uploads, clears the
	 * tables and runs the five blocking sync methods in order, keeping the UI thread free.
	 */
	public class Downloaddata extends AsyncTask<Void, String, Void> 
	{
		/**
		 * Set by doInBackground on the worker thread and read by onPostExecute on the UI thread
		 * after the task ends.
		 */
		public Boolean uploadPending=false;

        public ProgressDialog pDialog;
		@Override
		public void onPreExecute() {
			database = databaseHelper.getReadableDatabase();
			// The button stays disabled until onPostExecute, so a second tap cannot start another
			// download while one runs.
			loginButton.setEnabled(false);

			this.pDialog = new ProgressDialog(Downloadlogin.this);
			this.pDialog.setMessage("Downloading data...");
			this.pDialog.setTitle("Download");
            this.pDialog.setIndeterminate(false);
			// The dialog cannot be cancelled, so the user must wait for doInBackground to finish.
			this.pDialog.setCancelable(false);
			this.pDialog.show();
		}

		@Override
		public Void doInBackground(Void... params) 
		{
			try
			{
				// Stop at the first table that still has data to upload
				if (databaseHelper.GetCode("Select Count(PatientID) From PatientPhoto Where Uploaded<>'True' OR  Uploaded IS NULL") != 0)
				{
					uploadPending=true;
					return null;
				}
				if (databaseHelper.GetCode("Select Count(PatientID) From PatientDocumentIDPicture Where Uploaded<>'True' OR  Uploaded IS NULL") != 0)
				{
					uploadPending=true;
					return null;
				}
				if (databaseHelper.GetCode("Select Count(PatientID) From PatientPayments Where Uploaded<>'True' OR  Uploaded IS NULL") != 0)
				{
					uploadPending=true;
					return null;
				}
				if (databaseHelper.GetCode("Select Count(PatientID) From LabCustomerVisitSteps Where Uploaded<>'True' OR  Uploaded IS NULL") != 0)
				{
					uploadPending=true;
					return null;
				}

				// Reset runs only after all four checks pass, and before the syncs so they insert
				// into emptied tables.
				databaseHelper.ResetDatabase();
				databaseHelper.ResetDatabaseWithTrueValue();

				//CustomerVisits
				syncCustomerVisits();

				//LabCustomerVisitSteps
				syncVisitSteps();

				//fetch patients
				syncPatients();

				//LabCustomerVisitsToService
				syncVisitsToService();

				//fetch service_steps
				syncServiceSteps();
			}
			catch(Exception e)
			{
				// Exceptions thrown by the checks or resets are shown through showMessage, which
				// posts to the UI thread because this runs on the worker thread.
				showMessage(e.getMessage().toString());
			}
			return null;
		}

		@Override
		public void onPostExecute(Void result) 
		{
			super.onPostExecute(result);
			// The dialog is dismissed and the button re-enabled before either result screen is
			// shown.
			this.pDialog.dismiss();
			loginButton.setEnabled(true);
			if(uploadPending==true||result==null)
			{
				showPatientNotFoundDialog();
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Data Downloaded Successfully....", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(getApplicationContext(), samplepickup.class);
				finish();
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
			}
		}
	}	
}
