/*
 * Shows one lab patient's details in a form, lets the user edit them, and writes them back to the
 * local SQLite tables. onCreate reads the launch extras, binds the views, builds the sex spinner
 * and the date-of-birth picker, and wires the back, save and popup-menu handlers. It then calls
 * PatientGetInfo, which fills the service spinner from LabCustomerDefinition and copies a stored
 * LabPatientsWo row into the fields. The save handler checks the email and the required fields,
 * then updates three tables keyed by the shared controlNumber, and moves on to
 * lbCustomerVisitDataWO with extras. Every screen change finishes this activity before starting
 * the next one and plays a slide animation.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class PatientInfoWO extends Activity {
	/**
	 * Created in onCreate before PatientGetInfo runs; every query and update in this class goes
	 * through it.
	 */
	public Database_Helper databaseHelper;
	/**
	 * Reassigned from databaseHelper before each query or update batch rather than opened once and
	 * kept.
	 */
	public SQLiteDatabase database;
	public EditText firstName1, firstName2, lastName1, lastName2,
			zoneField, homePhone, cellPhone, emailField, companyId,
			nationalId, marriedLastName,dobField;
	public Spinner sexSpinner, serviceSpinner;
	public Button backButton, saveButton;
	public PopupMenu optionsMenu;
	/**
	 * Taken from the optional SelectedVisite extra, empty when that extra is absent, and only
	 * forwarded to the next screen on save.
	 */
	public String selectedVisit = "";
	public TextView typeView;
	/**
	 * patientCode comes from the required Pcode extra and is only forwarded on save. controlNumber
	 * starts from the optional ConNum extra, or 0 without it. It is replaced by the ControlNumber
	 * of the loaded row when that column has a value, and it is the key for all three updates in
	 * the save handler.
	 */
	public int patientCode, controlNumber;
	/**
	 * sexOptions holds the two labels set in onCreate and turns a stored SEX value into a spinner
	 * position by indexOf. serviceNames is rebuilt from LabCustomerDefinition on each load and
	 * maps ServiceName the same way.
	 */
	public ArrayList<String> sexOptions = new ArrayList<String>(),
			serviceNames = new ArrayList<String>();
	/**
	 * Built once in onCreate starting on the current date; its callback writes the picked day into
	 * dobField.
	 */
	public DatePickerDialog dateDialog;

	/**
	 * Shows a blocking progress dialog around loadPatientInfo. The load itself is posted back to
	 * the UI thread because it reads into views.
	 */
	public class Loaddataintable extends AsyncTask<Void, Void, Void> {
		@SuppressWarnings("deprecation")
		public ProgressDialog pDialog;

		/** Called before the background thread begins */
		@SuppressWarnings("deprecation")
		@Override
		public void onPreExecute() {
			// Opens a readable handle before the dialog; PatientGetInfo asks databaseHelper for
			// one again before each of its queries.
			database = databaseHelper.getReadableDatabase();
			pDialog = new ProgressDialog(PatientInfoWO.this);
			pDialog.setMessage("Loading data...");
			pDialog.setTitle("Patient Info");
			pDialog.setIndeterminate(false);
			// Not cancelable, so only onPostExecute can dismiss it.
			pDialog.setCancelable(false);
			pDialog.show();
		}

		/**
		 * The code to run on the background thread. In general, you should be
		 * careful with what actions you take here, since you are not on the UI
		 * thread.
		 */
		@Override
		public Void doInBackground(Void... params) {
			try {
				// Views may only be changed on the UI thread, so the whole load is posted there.
				// This method returns right after posting, not after the load has finished.
				runOnUiThread(() -> PatientInfoWO.loadPatientInfo(PatientInfoWO.this));
			} catch (Exception e) {
				Log.e("Downloaddata", e.getMessage());
			}

			return null;
		}

		public void onPostExecute(Void result) {
			super.onPostExecute(result);
			pDialog.dismiss();
		}

	};

	/**
	 * Installs the field listeners, fills the service spinner and copies stored patient data into
	 * the form. Everything sits in one outer try, so an exception during listener setup or the
	 * service query skips the rest and is only logged. The row load has its own catch.
	 */
	private void PatientGetInfo() {

		try {
			// Clicking a field resets its background to R.drawable.edit_text. This undoes the
			// R.drawable.back highlight that the save handler puts on empty or invalid input.
			// dobField gets the same reset in onCreate.
			firstName1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					firstName1.setBackgroundResource(R.drawable.edit_text);
				}

			});

			lastName1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					lastName1.setBackgroundResource(R.drawable.edit_text);
				}

			});

			zoneField.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					zoneField.setBackgroundResource(R.drawable.edit_text);
				}

			});

			emailField.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					emailField.setBackgroundResource(R.drawable.edit_text);
				}

			});
			// Forces upper case as the user types. setText fires this watcher again, but on that
			// second pass the text already equals its upper-case form, so the if stops the loop.
			// Typing 'ana', for example, becomes 'ANA' after one extra pass. setSelection puts the
			// cursor back at the end because replacing the text moves it.
			firstName1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					try{
						String myString = arg0.toString();
						String upperText = myString.toUpperCase();
						if(!myString.equals(upperText))
						{
							firstName1.setText(upperText);
							firstName1.setSelection(firstName1.getText().toString().length());
						}
					}catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});
			// Same upper-casing rule as firstName1. The watchers for lastName1, lastName2 and
			// marriedLastName below repeat it unchanged.
			firstName2.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					try{
						String myString = arg0.toString();
						String upperText = myString.toUpperCase();
						if(!myString.equals(upperText))
						{
							firstName2.setText(upperText);
							firstName2.setSelection(firstName2.getText().toString().length());
						}
					}catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});
			lastName1.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					try{
						String myString = arg0.toString();
						String upperText = myString.toUpperCase();
						if(!myString.equals(upperText))
						{
							lastName1.setText(upperText);
							lastName1.setSelection(lastName1.getText().toString().length());
						}
					}catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});
			lastName2.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					try{
						String myString = arg0.toString();
						String upperText = myString.toUpperCase();
						if(!myString.equals(upperText))
						{
							lastName2.setText(upperText);
							lastName2.setSelection(lastName2.getText().toString().length());
						}
					}catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});
			marriedLastName.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					try{
						String myString = arg0.toString();
						String upperText = myString.toUpperCase();
						if(!myString.equals(upperText))
						{
							marriedLastName.setText(upperText);
							marriedLastName.setSelection(marriedLastName.getText().toString().length());
						}
					}catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});
			// Cleared first so that a repeated load does not add every service name a second time.
			serviceNames.clear();
			database = databaseHelper.getReadableDatabase();
			Cursor cur = database
					.rawQuery(
							"select CustomerName from LabCustomerDefinition",
							null);
			// With no rows the list stays empty and the service spinner has nothing to select.
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					try {
						// A read failure stops the loop, and the names already added stay in the
						// list.
						do {
							serviceNames.add(cur.getString(0));

						} while (cur.moveToNext());
					} catch (Exception e) {
						Log.e("Downloaddata", e.getMessage());

					}

				}
			}

			// The adapter must be set before the row load below, which selects ServiceName by its
			// index in serviceNames.
			ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, serviceNames);
			serviceAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			serviceSpinner.setAdapter(serviceAdapter);
			database = databaseHelper.getReadableDatabase();
			// limit 1 with no WHERE clause reads at most one row, whichever the database returns
			// first, so the do/while body below runs at most once.
			String qur = "select  FirstName1,FirstName2,LastName1,LastName2,SEX,ZONE,HomePhone,CellPhone,"
					+ "email1,ServiceName,PatientCompanyID,PatientNationalID,MarriedLastName,"
					+ "ControlNumber,DOB from LabPatientsWo  limit 1";

			try {
				Cursor curor = database.rawQuery(qur, null);

				if (curor.getCount() > 0) {
					if (curor.moveToFirst()) {
						try {
							do {
								// A column holding the text "null" or a real SQL NULL (which
								// String.valueOf turns into "null") is skipped and the field keeps
								// its current value.
								if (!String.valueOf(curor.getString(0)).equals("null")) {
									firstName1.setText(curor.getString(0));
								}
								if (!String.valueOf(curor.getString(1)).equals("null")) {
									firstName2.setText(curor.getString(1));
								}
								if (!String.valueOf(curor.getString(2)).equals("null")) {
									lastName1.setText(curor.getString(2));
								}
								if (!String.valueOf(curor.getString(3)).equals("null")) {
									lastName2.setText(curor.getString(3));
								}
								if (!String.valueOf(curor.getString(4)).equals("null")) {
									// indexOf gives -1 when the stored SEX text matches neither
									// label in sexOptions.
									sexSpinner.setSelection(sexOptions.indexOf(curor
											.getString(4)));
								}
								if (!String.valueOf(curor.getString(5)).equals("null")) {
									zoneField.setText(curor.getString(5));
								}
								if (!String.valueOf(curor.getString(6)).equals("null")) {
									homePhone.setText(curor.getString(6));
								}
								if (!String.valueOf(curor.getString(7)).equals("null")) {
									cellPhone.setText(curor.getString(7));
								}
								if (!String.valueOf(curor.getString(8)).equals("null")) {
									emailField.setText(curor.getString(8));
								}
								if (!String.valueOf(curor.getString(9)).equals("null")) {
									// As with SEX, a stored ServiceName that is not in
									// serviceNames gives an index of -1.
									serviceSpinner.setSelection(serviceNames
											.indexOf(curor.getString(9)));
								}
								if (!String.valueOf(curor.getString(10)).equals("null")) {
									companyId.setText(curor.getString(10));
								}
								if (!String.valueOf(curor.getString(11)).equals("null")) {
									nationalId.setText(curor.getString(11));
								}
								if (!String.valueOf(curor.getString(12)).equals("null")) {
									marriedLastName.setText(curor.getString(12));
								}
								if (!String.valueOf(curor.getString(13)).equals("null")) {
									// Replaces the value taken from the ConNum extra, so the save
									// handler updates the rows for this loaded control number.
									controlNumber = (curor.getInt(13));
								}
								if (!String.valueOf(curor.getString(14)).equals("null")) {
									// Overwrites the current date that onCreate placed in dobField
									// before calling this method.
									dobField.setText(curor.getString(14));
								}

							} while (curor.moveToNext());
						} catch (Exception e) {
							Log.e("Downloaddata", e.getMessage());

						}

					}
				} else {
					// With no stored row the form keeps the defaults from onCreate, including
					// today's date in dobField.
					Log.e("Downloaddata", "No Data Found");
				}
			} catch (Exception e) {
				Log.e("Downloaddata", e.getMessage());

			}
		} catch (Exception e) {
			Log.e("Downloaddata", e.getMessage());

		}

	}

	/**
	 * Static entry points let the async task's lambda and the back button's listener reach the
	 * private methods through an instance.
	 */
	public static void loadPatientInfo(PatientInfoWO patientInfoWO) {
		patientInfoWO.PatientGetInfo();
	}

	public static void navigateBack(PatientInfoWO patientInfoWO) {
		patientInfoWO.backevent();
	}

	/**
	 * Finishes this activity and opens Wo1 with no extras. The slide-in from the left is the
	 * reverse of the slide-in from the right used when moving forward.
	 */
	private void backevent() {
		Intent patientIntent = new Intent(getApplicationContext(),
				Wo1.class);
		finish();
		startActivity(patientIntent);
		overridePendingTransition(R.anim.activity_slide_in_left,
				R.anim.activity_slide_out_right);
	}

	@SuppressLint("NewApi")
	private void Option() {
		optionsMenu
				.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					public boolean onMenuItemClick(MenuItem item) {
						switch (item.getItemId()) {
						case R.id.menu1:
							try {
								Intent homeIntent = new Intent(
										getApplicationContext(), Home.class);
								finish();
								startActivity(homeIntent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} catch (Exception e) {
								AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
							}
							return true;

						case R.id.menu2:
							try {
								Intent chooseVisitIntent = new Intent(
										getApplicationContext(),
										ChooseVisit.class);
								finish();
								startActivity(chooseVisitIntent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} catch (Exception e) {
								AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
							}
							return true;

						case R.id.menu3:
							try {
								Intent downloadIntent = new Intent(
										getApplicationContext(),
										Downloadlogin.class);
								finish();
								startActivity(downloadIntent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} catch (Exception e) {
								AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
							}
							return true;

						case R.id.menu4:
							try {
								Intent uploadIntent = new Intent(
										getApplicationContext(),
										Uploadlogin.class);
								finish();
								startActivity(uploadIntent);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} catch (Exception e) {
								AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
							}
							return true;
						case R.id.menu5:
							try {
								Intent clear = new Intent(
										getApplicationContext(),
										CleareData.class);
								finish();
								startActivity(clear);
								overridePendingTransition(
										R.anim.activity_slide_in_right,
										R.anim.activity_slide_out_left);
							} catch (Exception e) {
								AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
							}
							return true;
						case R.id.menu6:
							// Passes the current Ftype label on, so PatientList receives the same
							// type this screen was opened with.
							Intent patientListIntent = new Intent(
									getApplicationContext(),
									PatientList.class);
							finish();
							Bundle bundle = new Bundle();
							bundle.putString("Ftype", typeView.getText().toString());
							patientListIntent.putExtras(bundle);
							startActivity(patientListIntent);
							overridePendingTransition(
									R.anim.activity_slide_in_right,
									R.anim.activity_slide_out_left);
							return true;
						default:
							return true;
						}

					}
				});
	}

	@Override
	public void onBackPressed() {
		// The device back key follows the same path as the on-screen back button.
		backevent();
	}

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patientinfowo);
		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);

		View mCustomView = mInflater.inflate(R.layout.header, null);

		mActionBar.setCustomView(mCustomView);
		mActionBar.setDisplayShowCustomEnabled(true);
		// Ftype and Pcode must be present and Pcode must be numeric. These reads are outside any
		// try, so a missing extra, or a Pcode such as 'A1', throws and onCreate fails. ConNum and
		// SelectedVisite are optional and leave their defaults, 0 and empty, when absent.
		Bundle extras = getIntent().getExtras();
		typeView = (TextView) findViewById(R.id.data);
		typeView.setText(extras.getString("Ftype").toString());
		patientCode = Integer.valueOf(extras.getString("Pcode")
				.toString());
		if (extras.getString("ConNum") != null)
			controlNumber = Integer.valueOf(extras.getString("ConNum")
					.toString());
		if (extras.getString("SelectedVisite") != null)
			selectedVisit = extras.getString("SelectedVisite")
					.toString();
		firstName1 = (EditText) findViewById(R.id.editname1);
		firstName2 = (EditText) findViewById(R.id.editname2);
		lastName1 = (EditText) findViewById(R.id.editlast1);
		lastName2 = (EditText) findViewById(R.id.editlast2);
		sexSpinner = (Spinner) findViewById(R.id.editsex);
		zoneField = (EditText) findViewById(R.id.editzone);
		homePhone = (EditText) findViewById(R.id.edithphone);
		cellPhone = (EditText) findViewById(R.id.editcphone);
		emailField = (EditText) findViewById(R.id.editemail);
		serviceSpinner = (Spinner) findViewById(R.id.editservice);
		companyId = (EditText) findViewById(R.id.editpid);
		nationalId = (EditText) findViewById(R.id.editdid);
		marriedLastName = (EditText) findViewById(R.id.editmarried);
		dobField = (EditText) findViewById(R.id.editdob);
		saveButton = (Button) findViewById(R.id.savebtn);
		databaseHelper = new Database_Helper(this.getApplicationContext());

		RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.FrameLayout1);
		backButton = (Button) findViewById(R.id.button1);
		ImageButton imgOptions = (ImageButton) findViewById(R.id.imageButton);
		// The options button starts hidden, so the popup menu configured below cannot be opened
		// from it until the button is made visible.
		imgOptions.setVisibility(View.GONE);
		optionsMenu = new PopupMenu(this, imgOptions);
		MenuInflater optionsMenuInflater = optionsMenu.getMenuInflater();
		optionsMenuInflater.inflate(R.menu.main, optionsMenu.getMenu());
		imgOptions.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				optionsMenu.show();
			}

		});
		Option();

		// The labels must be in place before PatientGetInfo runs, because the row load finds the
		// SEX position by indexOf on this list.
		sexOptions.clear();
		try {

			sexOptions.add("Femenino");
			sexOptions.add("Masculino");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, sexOptions);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sexSpinner.setAdapter(adapter);
			// The date of birth defaults to today in dd/MM/yyyy form, the same format the picker
			// callback writes.
			CharSequence s = DateFormat.format("dd/MM/yyyy", new Date());
			StringBuilder datestring = new StringBuilder(s.length()).append(s);

			Calendar newCalendar = Calendar.getInstance();
			// The picker starts on today's date. A date of birth loaded later into dobField does
			// not change where the picker opens.
			dateDialog = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {

						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar newDate = Calendar.getInstance();

							// monthOfYear from the picker and Calendar.set both count months from
							// zero, so index 2 means March in both and no adjustment is needed.
							newDate.set(year, monthOfYear, dayOfMonth);
							CharSequence s = DateFormat.format("dd/MM/yyyy",
									newDate.getTime());
							StringBuilder datestring = new StringBuilder(s
									.length()).append(s);

							dobField.setText(datestring.toString());

						}

					}, newCalendar.get(Calendar.YEAR),
					newCalendar.get(Calendar.MONTH),
					newCalendar.get(Calendar.DAY_OF_MONTH));

			dobField.setText(datestring.toString());
			dobField.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dateDialog.show();
					dobField.setBackgroundResource(R.drawable.edit_text);
				}

			});

			backButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					PatientInfoWO.navigateBack(PatientInfoWO.this);

				}

			});

			saveButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					if ((emailField.getText().length() > 0)
							&& !(emailField.getText().toString()
									.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+"))) {
						emailField.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.back));
						return;
					}
					// Required are the first name, the first last name, zone, national ID, date of
					// birth and a selection in both spinners. All other fields may be empty.
					if ((firstName1.getText().toString().length() > 0)
							&& (zoneField.getText().toString().length() > 0)
							&& (nationalId.getText().toString().length() > 0)
							&& (lastName1.getText().toString().length() > 0)
							&& (dobField.getText().toString().length() > 0)
							&& (!AppHelper.selectionEquals(sexSpinner, ""))
							&& (!AppHelper.selectionEquals(serviceSpinner, ""))) {
						try {
							database = databaseHelper.getWritableDatabase();

							// quotes are doubled so the name stays a valid SQL literal
							String ServiceID = databaseHelper
									.GetVal("Select ID from LabCustomerDefinition Where CustomerName='"
											+ serviceSpinner.getSelectedItem()
													.toString().replace("'", "''") + "'");
							ContentValues values = new ContentValues();
							values.put("FirstName1", firstName1
									.getText().toString());
							values.put("FirstName2", firstName2
									.getText().toString());
							values.put("LastName1", lastName1.getText()
									.toString());
							values.put("LastName2", lastName2.getText()
									.toString());
							values.put("SEX", sexSpinner
									.getSelectedItem().toString());
							values.put("ZONE", zoneField.getText()
									.toString());
							values.put("HomePhone", homePhone.getText()
									.toString());
							values.put("CellPhone", cellPhone.getText()
									.toString());
							values.put("email1", emailField.getText()
									.toString());
							values.put("DOB", dobField.getText()
									.toString());

							values.put("PatientCompanyID", companyId.getText()
									.toString());
							values.put("PatientNationalID", nationalId
									.getText().toString());
							values.put("ServiceName", serviceSpinner
									.getSelectedItem().toString());
							values.put("MarriedLastName",
									marriedLastName.getText().toString());
							values.put("CustomerVisitName",
									"Empleado llega a Lab");
							values.put("MarriedLastName",
									marriedLastName.getText().toString());
							// The where clause is built from the int controlNumber, so it contains
							// only digits. The returned count of changed rows is not checked, so a
							// control number with no matching row still reaches the success toast.
							database.update(
									"LabPatientsWo", values,
									"ControlNumber=" + controlNumber + " ", null);
							// Writes the chosen service name, and the ID looked up above, to the
							// visit-steps rows that have the same control number.
							database = databaseHelper.getWritableDatabase();
							ContentValues value = new ContentValues();
							value.put("ServiceName",
									serviceSpinner.getSelectedItem()
											.toString());
							value.put("ServiceID",
									ServiceID);
							database.update(
									"LabCustomerVisitStepsWo",
									value, "ControlNumber=" + controlNumber
											+ " ", null);
							// The third table gets the patient fields again, with the service
							// stored under CustomerName and fixed strings for CustomerVisit and
							// CustomerVisitName.
							database = databaseHelper.getWritableDatabase();
							ContentValues back = new ContentValues();
							back.put("CustomerVisit",
									"Visit-23");
							back.put("CustomerVisitName",
									"Empleado llega a Lab");

							back.put("FirstName1", firstName1
									.getText().toString());
							back.put("FirstName2", firstName2
									.getText().toString());
							back.put("LastName1", lastName1
									.getText().toString());
							back.put("LastName2", lastName2
									.getText().toString());
							back.put("SEX", sexSpinner
									.getSelectedItem().toString());
							back.put("ZONE", zoneField
									.getText().toString());
							back.put("HomePhone", homePhone
									.getText().toString());
							back.put("CellPhone", cellPhone
									.getText().toString());
							back.put("email1", emailField
									.getText().toString());
							back.put("DOB", dobField
									.getText().toString());

							back.put("PatientCompanyID",
									companyId.getText().toString());
							back.put("PatientNationalID", nationalId
									.getText().toString());
							back.put("MarriedLastName",
									marriedLastName.getText().toString());
							back.put("CustomerName",
									serviceSpinner.getSelectedItem().toString());
							// The three updates are separate calls, so if a later one throws, rows
							// written by the earlier ones stay changed.
							database.update(
									"LabWOPatients", back,
									"ControlNumber=" + controlNumber + " ", null);

							Toast.makeText(getApplicationContext(),
									"Update Successfully...", Toast.LENGTH_LONG)
									.show();
						} catch (Exception e) {
							// On any failure the handler stops here and the user stays on this
							// screen.
							AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
							return;
						}
						// Reached only after all three updates ran without an exception.
						Intent woPage = new Intent(getApplicationContext(),
								lbCustomerVisitDataWO.class);
						finish();
						Bundle extra1 = new Bundle();
						extra1.putString("Ftype", typeView.getText().toString());
						extra1.putString("Pcode",
								Integer.toString(patientCode));

						// Fname joins the first name and the first last name with a single space.
						extra1.putString("Fname",
								firstName1.getText().toString()
										+ " "
										+ lastName1.getText()
												.toString());
						extra1.putString("ControlNum",
								Integer.toString(controlNumber));
						extra1.putString("Servicename", serviceSpinner
								.getSelectedItem().toString());
						extra1.putString("SelectedVisite", selectedVisit);
						woPage.putExtras(extra1);
						startActivity(woPage);
						overridePendingTransition(
								R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
					} else {
						// Each empty required text field is highlighted, while an empty spinner
						// only raises a toast. Several messages can appear on one click.
						if (firstName1.getText().toString().length() == 0) {
							firstName1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.back));
						}
						if (lastName1.getText().toString().length() == 0) {
							lastName1.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.back));
						}
						if (zoneField.getText().toString().length() == 0) {
							zoneField.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.back));
						}
						if (dobField.getText().toString().length() == 0) {
							dobField.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.back));
						}
						if (AppHelper.selectionEquals(sexSpinner, "")) {
							Toast.makeText(getApplicationContext(),
									"Sex Required", Toast.LENGTH_LONG).show();
						}

						if (nationalId.getText().toString().length() == 0) {
							nationalId.setBackgroundDrawable(getResources()
									.getDrawable(R.drawable.back));
						}
						if (AppHelper.selectionEquals(serviceSpinner, "")) {
							Toast.makeText(getApplicationContext(),
									"Please Select Service", Toast.LENGTH_LONG)
									.show();
						}
					}
				}

			});
			// Runs last, so the sex adapter, the default date and databaseHelper are all in place.
			// Here the load runs directly on the UI thread, not through Loaddataintable.
			PatientGetInfo();
		} catch (Exception e) {
			// An exception in this setup block is reported, and the screen is left with only the
			// steps before it wired.
			AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
		}
	}
}
