/*
 * Shows one patient's record for a visit, lets the user edit it, and writes it back to the local
 * SQLite database. onCreate reads the visit name, patient code, control number and optional
 * selected visit from the launching intent. It wires the views, popup menu and date picker, then
 * starts Loaddataintable, which posts PatientGetInfo to the UI thread to fill the service spinner
 * and the form from LabPatients. Saving validates the form, updates the LabPatients row and the
 * matching LabCustomerVisitSteps rows keyed by visit name and control number, then opens
 * lbCustomerVisitData. The back button and system back return to BarcodeScan, and the popup menu
 * items open other screens.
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
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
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

public class PatientInfo extends Activity {
	public EditText firstName1Field,
			firstName2Field,
			lastName1Field,
			lastName2Field,
			zoneField,
			homePhoneField,
			cellPhoneField,
			emailField,
			nationalIdField,
			companyIdField,
			marriedLastNameField,
			dobField;
	public Button saveButton, backButton;
	public Spinner sexSpinner, serviceSpinner;
	public TextView visitNameView;
	/**
	 * The order of these two entries matters, because a loaded SEX value is turned back into a
	 * spinner position with indexOf on this list.
	 */
	public ArrayList<String> sexOptions = new ArrayList<String>();
	/**
	 * Filled from LabCustomerVisitsToService for the current visit, and used both as the service
	 * spinner's data and to map a stored ServiceName back to a position.
	 */
	public ArrayList<String> serviceOptions = new ArrayList<String>();
	public DatePickerDialog datePicker;
	/**
	 * Only carried through to the next screen's extras; no query here uses it.
	 */
	public int patientCode;
	/**
	 * Part of the key of every LabPatients and LabCustomerVisitSteps query and update here, always
	 * together with the visit name shown in visitNameView.
	 */
	public int controlNumber;
	public String selectedVisit;
	public Database_Helper dbHelper;
	/**
	 * Reassigned before each read or write from dbHelper, so it holds whichever database handle
	 * was fetched last.
	 */
	public SQLiteDatabase database;
	public PopupMenu optionsMenu;

	@SuppressLint("NewApi") @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patientinfo);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomView = mInflater.inflate(R.layout.header, null);
		actionBar.setCustomView(mCustomView);
		actionBar.setDisplayShowCustomEnabled(true);

		// The extras must be present, and Pcode and ConNum must hold decimal integers, or
		// Integer.valueOf throws; these reads happen before the try block below.
		Bundle bundle = getIntent().getExtras();
		visitNameView = (TextView) findViewById(R.id.data);
		// visitNameView's text doubles as the visit key, so later queries read it back from this
		// view instead of keeping a separate field.
		visitNameView.setText(bundle.getString("Ftype").toString());
		patientCode = Integer.valueOf(bundle.getString("Pcode").toString());
		controlNumber = Integer.valueOf(bundle.getString("ConNum").toString());
		// An empty selectedVisit means no visit was selected, and backevent then sends the visit name
		// instead.
		if (bundle.getString("SelectedVisite") != null) {
			selectedVisit = bundle.getString("SelectedVisite").toString();
		} else {
			selectedVisit = "";
		}

		firstName1Field = (EditText) findViewById(R.id.editname1);
		firstName2Field = (EditText) findViewById(R.id.editname2);
		lastName1Field = (EditText) findViewById(R.id.editlast1);
		lastName2Field = (EditText) findViewById(R.id.editlast2);
		sexSpinner = (Spinner) findViewById(R.id.editsex);
		zoneField = (EditText) findViewById(R.id.editzone);
		homePhoneField = (EditText) findViewById(R.id.edithphone);
		cellPhoneField = (EditText) findViewById(R.id.editcphone);
		emailField = (EditText) findViewById(R.id.editemail);
		serviceSpinner = (Spinner) findViewById(R.id.editservice);
		companyIdField = (EditText) findViewById(R.id.editpid);
		nationalIdField = (EditText) findViewById(R.id.editdid);
		marriedLastNameField = (EditText) findViewById(R.id.editmarried);
		dobField = (EditText) findViewById(R.id.editdob);
		saveButton = (Button) findViewById(R.id.savebtn);
		dbHelper = new Database_Helper(getApplicationContext());

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.FrameLayout1);

		backButton = (Button) findViewById(R.id.button1);

		ImageButton img = (ImageButton) findViewById(R.id.imageButton);
		// The menu is anchored to the image button, so it pops up next to it when the button is
		// tapped.
		optionsMenu = new PopupMenu(PatientInfo.this, img);

		optionsMenu.getMenuInflater().inflate(R.menu.main, optionsMenu.getMenu());
		img.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				optionsMenu.show();
			}
		});
		// Must run after optionsMenu is created, since Option only attaches the item listener to
		// that existing menu.
		Option();
		// Clearing first keeps the list at exactly the two entries added next, even if onCreate
		// runs again on the same instance.
		sexOptions.clear();

		try {
			sexOptions.add("Femenino");
			sexOptions.add("Masculino");
			ArrayAdapter<String> sexAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, sexOptions);
			sexAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sexSpinner.setAdapter(sexAdapter);

			// Today's date as two-digit day, two-digit month and four-digit year, separated by
			// slashes; it becomes the default date of birth text.
			String d = "dd/MM/yyyy";
			Date date = new Date();
			CharSequence s = DateFormat.format(d, date);
			StringBuilder sb = new StringBuilder(s.length()).append(s);

			Calendar cal = Calendar.getInstance();
			// The picker opens on today. Calendar months are zero-based and onDateSet hands that
			// same zero-based month back into Calendar.set, so the formatted month comes out right
			// without any adjustment.
			datePicker = new DatePickerDialog(this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							Calendar newDate = Calendar.getInstance();
							newDate.set(year, monthOfYear, dayOfMonth);
							String d = "dd/MM/yyyy";
							CharSequence s = DateFormat.format(d,
									newDate.getTime());

							StringBuilder sb = new StringBuilder(s.length())
									.append(s);

							dobField.setText(sb.toString());
						}
					}, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH));
			// Prefilling today means the required date-of-birth check passes unless the user
			// clears the field; a stored DOB overwrites this when the record loads.
			dobField.setText(sb.toString());

			// Tapping the field opens the picker and restores the normal background, undoing the
			// red marker set by a failed save.
			dobField.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					datePicker.show();
					dobField.setBackgroundResource(R.drawable.edit_text);
				}
			});

			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					PatientInfo.returnToScanner(PatientInfo.this);
				}
			});

			saveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Drawable background;

					// Email is optional: the pattern is only applied when the field has text. The
					// pattern needs a local part, an @, a label, and at least one dot followed by
					// another label, so a value with no dot after the @ fails. A failing value
					// marks the email field and returns before the required fields are checked.
					if (emailField.getText().length() > 0) {
						String EMAIL_PATTERN = "[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+";
						if (!emailField.getText().toString().matches(EMAIL_PATTERN)) {

							background = getResources().getDrawable(R.drawable.back);
							emailField.setBackgroundDrawable(background);
							return;
						}
					}

					// Required: first name 1, zone, last name 1, date of birth, and both spinners
					// must pass the AppHelper.selectionEquals check against an empty string.
					// Second names, phones, IDs and married name may be empty.
					if (firstName1Field.getText().toString().length() > 0 && zoneField.getText().toString().length() > 0
							&& lastName1Field.getText().toString().length() > 0 && dobField.getText().toString().length() > 0
							&& !AppHelper.selectionEquals(sexSpinner, "") && !AppHelper.selectionEquals(serviceSpinner, "")) {
						try {
							database = dbHelper.getWritableDatabase();
							// Quotes are doubled so the service name stays inside the SQL literal
							String serviceID = dbHelper.GetVal("Select ServiceID from LabCustomerVisitsToService Where ServiceName='"
									+ serviceSpinner.getSelectedItem().toString().replace("'", "''") + "'");
							ContentValues cv = new ContentValues();
							cv.put("FirstName1", firstName1Field.getText().toString());
							cv.put("FirstName2", firstName2Field.getText().toString());
							cv.put("LastName1", lastName1Field.getText().toString());
							cv.put("LastName2", lastName2Field.getText().toString());
							cv.put("SEX", sexSpinner.getSelectedItem().toString());
							cv.put("ZONE", zoneField.getText().toString());
							cv.put("HomePhone", homePhoneField.getText().toString());
							cv.put("CellPhone", cellPhoneField.getText().toString());
							cv.put("email1", emailField.getText().toString());
							cv.put("DOB", dobField.getText().toString());
							cv.put("PatientCompanyID", companyIdField.getText().toString());
							cv.put("PatientNationalID", nationalIdField.getText().toString());
							cv.put("ServiceName", serviceSpinner.getSelectedItem().toString());
							cv.put("MarriedLastName", marriedLastNameField.getText().toString());
							// The visit name is bound as a parameter, while controlNumber is an
							// int placed straight into the clause. The returned row count is not
							// checked, so a match of zero rows still reaches the success toast.
							database.update("LabPatients", cv, "CustomerVisitName=?"
									+ " AND ControlNumber="
									+ controlNumber + " ",
									new String[] { visitNameView.getText().toString() });

							// The second update runs outside any transaction with the first, so if
							// it throws, the LabPatients change above is already written.
							database = dbHelper.getWritableDatabase();
							cv = new ContentValues();
							cv.put("ServiceName", serviceSpinner.getSelectedItem().toString());
							cv.put("ServiceID", serviceID);
							// Only this visit's step rows with that number get the new service.
							database.update("LabCustomerVisitSteps", cv, "CustomerVisitName=? AND ControlNumber="
									+ controlNumber + " ", new String[] { visitNameView.getText().toString() });

							Toast t = Toast.makeText(getApplicationContext(), "Update Successfully...", Toast.LENGTH_LONG);
							t.show();
						} catch (Exception e) {
							AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
							return;
						}

						// Runs only after both updates succeed. It hands the next screen the visit
						// name, patient code, the first name 1 plus last name 1 joined by a space,
						// control number, service and the selected visit.
						Intent intt = new Intent(getApplicationContext(), lbCustomerVisitData.class);
						// finish only marks this activity to close, so starting the next activity
						// afterwards in the same handler still works.
						finish();
						Bundle b = new Bundle();
						b.putString("Ftype", visitNameView.getText().toString());
						b.putString("Pcode", Integer.toString(patientCode));
						b.putString("Fname", firstName1Field.getText().toString() + " "
								+ lastName1Field.getText().toString());
						b.putString("ControlNum", Integer.toString(controlNumber));
						b.putString("Servicename", serviceSpinner.getSelectedItem().toString());
						b.putString("SelectedVisite", selectedVisit);
						intt.putExtras(b);
						startActivity(intt);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
					} else {
						// Every empty required field is marked, not just the first, so the user
						// sees all of them at once. The spinners get a toast instead, since they
						// carry no background marker.
						if (firstName1Field.getText().toString().length() == 0) {
							background = getResources().getDrawable(R.drawable.back);
							firstName1Field.setBackgroundDrawable(background);
						}
						if (lastName1Field.getText().toString().length() == 0) {
							background = getResources().getDrawable(R.drawable.back);
							lastName1Field.setBackgroundDrawable(background);
						}
						if (zoneField.getText().toString().length() == 0) {
							background = getResources().getDrawable(R.drawable.back);
							zoneField.setBackgroundDrawable(background);
						}
						if (dobField.getText().toString().length() == 0) {
							background = getResources().getDrawable(R.drawable.back);
							dobField.setBackgroundDrawable(background);
						}
						if (AppHelper.selectionEquals(sexSpinner, "")) {
							Toast t = Toast.makeText(getApplicationContext(), "Sex Required", Toast.LENGTH_LONG);
							t.show();
						}
						if (AppHelper.selectionEquals(serviceSpinner, "")) {
							Toast t = Toast.makeText(getApplicationContext(), "Please Select Service", Toast.LENGTH_LONG);
							t.show();
						}
					}
				}
			});
			// Started last so that both the sex adapter and the listeners exist before the load
			// maps stored values onto the spinners.
			new Loaddataintable().execute();
		} catch (Exception e) {
			AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Shows a blocking progress dialog around the posted load of the service list and patient
	 * record.
	 */
	public class Loaddataintable extends AsyncTask<Void, Void, Void> {
		public ProgressDialog pDialog;

		@Override
		public void onPreExecute() {
			// onPreExecute runs on the UI thread, so the dialog is created and shown here and not
			// in doInBackground.
			database = dbHelper.getReadableDatabase();
			pDialog = new ProgressDialog(PatientInfo.this);
			pDialog.setMessage("Loading data...");
			pDialog.setTitle("Patient Info");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(false);
			pDialog.show();
		}

		@Override
		public Void doInBackground(Void... params) {
			// Returns whatever loadData returns, which is always null.
			return loadData();
		}

		public Void loadData() {
			try {
				// PatientGetInfo sets listeners, adapters and field text, which Android only
				// allows on the UI thread, so the call is posted there and doInBackground returns
				// once it is queued.
				runOnUiThread(() -> PatientInfo.loadPatientInfo(PatientInfo.this));
			} catch (Exception e) {
				Log.e("Downloaddata", e.getMessage());
			}
			return null;
		}

		// Once Background thread is completed, dismiss the Dialog
		@Override
		public void onPostExecute(Void v) {
			super.onPostExecute(v);
			// The dialog is not cancelable, so this dismissal is the only way it closes.
			pDialog.dismiss();
		}
	}

	/**
	 * Attaches the click handling to the popup menu; it needs optionsMenu to have been created and
	 * inflated first.
	 */
	@SuppressLint("NewApi") private void Option() {

		optionsMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				Intent in = null;
				// Items menu1 to menu5 each finish this screen and open a fixed target with no
				// extras. An id that matches none of menu1 to menu6 returns true and does nothing.
				int id = item.getItemId();
				try {

					if (id == R.id.menu1) {
						in = new Intent(getApplicationContext(), Home.class);
						finish();
						startActivity(in);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
						return true;

					} else if (id == R.id.menu2) {
						in = new Intent(getApplicationContext(),ChooseVisit.class);
						finish();
						startActivity(in);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
						return true;

					} else if (id == R.id.menu3) {
						in = new Intent(getApplicationContext(),
								Downloadlogin.class);
						finish();
						startActivity(in);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
						return true;

					} else if (id == R.id.menu4) {
						in = new Intent(getApplicationContext(),
								Uploadlogin.class);
						finish();
						startActivity(in);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
						return true;

					} else if (id == R.id.menu5) {
						in = new Intent(getApplicationContext(),
								CleareData.class);
						finish();
						startActivity(in);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
						return true;

					} else if (id != R.id.menu6) {
						return true;
					}
				} catch (Exception e) {
					// An exception while navigating is reported and the click still counts as
					// handled.
					AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					return true;
				}
				// Only R.id.menu6 reaches this point
				in = new Intent(getApplicationContext(), PatientList.class);
				finish();
				Bundle b = new Bundle();
				// The patient list is the only menu target that receives the visit name, under the
				// same Ftype key this screen was started with.
				b.putString("Ftype", visitNameView.getText().toString());
				in.putExtras(b);
				startActivity(in);
				overridePendingTransition(R.anim.activity_slide_in_right,
						R.anim.activity_slide_out_left);
				return true;
			}

		});
	}

	/**
	 * Attaches the field listeners, fills the service spinner for this visit, then copies the
	 * stored patient row into the form. It is called only through loadPatientInfo on the UI
	 * thread.
	 */
	private void PatientGetInfo() {

		try {

			// A click on a field that a failed save marked restores its normal background.
			firstName1Field.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					firstName1Field.setBackgroundResource(R.drawable.edit_text);
				}
			});
			lastName1Field.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					lastName1Field.setBackgroundResource(R.drawable.edit_text);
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

			// Forces uppercase. setText inside afterTextChanged fires this watcher again, but the
			// second pass finds the text already uppercase and stops. The cursor is moved to the
			// end because setText resets it. For example, typing "ana" leaves "ANA" with the
			// cursor after the last letter.
			firstName1Field.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {
						String value = s.toString();
						if (!value.equals(value.toUpperCase())) {
							firstName1Field.setText(value.toUpperCase());
							firstName1Field.setSelection(firstName1Field.getText().toString().length());
						}
					} catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});
			// Same uppercase rule as first name 1.
			firstName2Field.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {

						String value = s.toString();
						if (!value.equals(value.toUpperCase())) {
							firstName2Field.setText(value.toUpperCase());
							firstName2Field.setSelection(firstName2Field.getText()
									.toString().length());
						}
					} catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});

			// Same uppercase rule as first name 1.
			lastName1Field.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {

						String value = s.toString();
						if (!value.equals(value.toUpperCase())) {
							lastName1Field.setText(value.toUpperCase());
							lastName1Field.setSelection(lastName1Field.getText()
									.toString().length());
						}
					} catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});
			// Same uppercase rule as first name 1.
			lastName2Field.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {

						String value = s.toString();
						if (!value.equals(value.toUpperCase())) {
							lastName2Field.setText(value.toUpperCase());
							lastName2Field.setSelection(lastName2Field.getText()
									.toString().length());
						}
					} catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});
			// Same uppercase rule as first name 1.
			marriedLastNameField.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					try {

						String value = s.toString();
						if (!value.equals(value.toUpperCase())) {
							marriedLastNameField.setText(value.toUpperCase());
							marriedLastNameField.setSelection(marriedLastNameField
									.getText().toString().length());
						}
					} catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}
			});

			// Cleared so that a repeated load does not list each service twice.
			serviceOptions.clear();
			database = dbHelper.getReadableDatabase();
			// Every service linked to this visit name becomes one spinner entry, in cursor order.
			Cursor cur = database
					.rawQuery(
							"select ServiceName from LabCustomerVisitsToService Where CustomerVisitName=?",
							new String[] { visitNameView.getText().toString() });
			int count = cur.getCount();
			if (count > 0) {
				if (cur.moveToFirst()) {
					try {
						do {
							serviceOptions.add(cur.getString(0));
						} while (cur.moveToNext());
					} catch (Exception e) {
						Log.e("Downloaddata", e.getMessage());
					}
				}
			}
			// The adapter is set even when no service was found, which leaves the spinner empty.
			ArrayAdapter<String> serviceAdapter = new ArrayAdapter<String>(
					this, android.R.layout.simple_spinner_item, serviceOptions);
			serviceAdapter
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			serviceSpinner.setAdapter(serviceAdapter);

			database = dbHelper.getReadableDatabase();
			// The query keys on the same visit name and control number as the save, so the form
			// always loads the row that saving overwrites.
			Cursor ce = database
					.rawQuery(
							"select FirstName1,FirstName2,LastName1,LastName2,SEX,ZONE,HomePhone,CellPhone,email1,ServiceName,PatientCompanyID,PatientNationalID,MarriedLastName,ControlNumber,DOB from LabPatients Where CustomerVisitName=?"
									+ " AND ControlNumber="
									+ controlNumber + " ",
							new String[] { visitNameView.getText().toString() });
			int ccount = ce.getCount();
			// If several rows match, each one is copied in turn and the values of the last row
			// remain.
			if (ccount > 0) {
				if (ce.moveToFirst()) {
					try {
						do {
							// The literal text "null" or a real SQL NULL (which String.valueOf
							// turns into "null") marks an unset column, and that field keeps its
							// current content.
							if (!String.valueOf(ce.getString(0)).equals("null")) {
								firstName1Field.setText(ce.getString(0));
							}
							if (!String.valueOf(ce.getString(1)).equals("null")) {
								firstName2Field.setText(ce.getString(1));
							}
							if (!String.valueOf(ce.getString(2)).equals("null")) {
								lastName1Field.setText(ce.getString(2));
							}
							if (!String.valueOf(ce.getString(3)).equals("null")) {
								lastName2Field.setText(ce.getString(3));
							}
							if (!String.valueOf(ce.getString(4)).equals("null")) {
								// The stored text must equal "Femenino" or "Masculino" exactly for
								// indexOf to find it; otherwise indexOf gives -1.
								sexSpinner.setSelection(sexOptions.indexOf(ce
										.getString(4)));
							}
							if (!String.valueOf(ce.getString(5)).equals("null")) {
								zoneField.setText(ce.getString(5));
							}
							if (!String.valueOf(ce.getString(6)).equals("null")) {
								homePhoneField.setText(ce.getString(6));
							}
							if (!String.valueOf(ce.getString(7)).equals("null")) {
								cellPhoneField.setText(ce.getString(7));
							}
							if (!String.valueOf(ce.getString(8)).equals("null")) {
								emailField.setText(ce.getString(8));
							}
							if (!String.valueOf(ce.getString(9)).equals("null")) {
								// The stored service is found only if it appears in
								// serviceOptions, which is why the service list is loaded before
								// this query.
								serviceSpinner.setSelection(serviceOptions
										.indexOf(ce.getString(9)));
							}
							if (!String.valueOf(ce.getString(10)).equals("null")) {
								companyIdField.setText(ce.getString(10));
							}
							if (!String.valueOf(ce.getString(11)).equals("null")) {
								nationalIdField.setText(ce.getString(11));
							}
							if (!String.valueOf(ce.getString(12)).equals("null")) {
								marriedLastNameField.setText(ce.getString(12));
							}
							if (!String.valueOf(ce.getString(13)).equals("null")) {
								// The WHERE clause already required this same number, so the value
								// read back equals the one already held.
								controlNumber = ce.getInt(13);
							}
							if (!String.valueOf(ce.getString(14)).equals("null")) {
								dobField.setText(ce.getString(14));
							}
						} while (ce.moveToNext());
					} catch (Exception e) {
						Log.e("Downloaddata", e.getMessage());
					}
				}
			} else {
				// With no matching row, the fields keep their defaults, including today's date as
				// date of birth.
				Toast t = Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG);
				t.show();
			}

		} catch (Exception e) {
			Log.e("Downloaddata", e.getMessage());
		}
	}

	/**
	 * Static entry point, used by the back button's listener to reach the private backevent.
	 */
	public static void returnToScanner(PatientInfo p) {
		p.backevent();

	}

	/**
	 * Static entry point, used by Loaddataintable to reach the private PatientGetInfo.
	 */
	public static void loadPatientInfo(PatientInfo p) {
		p.PatientGetInfo();

	}

	/**
	 * Returns to BarcodeScan with "Ftype" set to selectedVisit, or to the visit name when selectedVisit is
	 * empty. The left-hand slide animations mark a backward move, while forward moves slide right.
	 */
	private void backevent() {
		// This activity is finished first and a new BarcodeScan is started, rather than returning
		// to an existing one on the back stack.
		Intent intent2 = new Intent(getApplicationContext(),
				BarcodeScan.class);
		finish();
		Bundle b1 = new Bundle();

		b1.putString("Ftype",
				selectedVisit.equals("") ? visitNameView.getText().toString() : selectedVisit);
		intent2.putExtras(b1);
		startActivity(intent2);
		overridePendingTransition(
				R.anim.activity_slide_in_left,
				R.anim.activity_slide_out_right);
	}

	/**
	 * super is not called, so the default back handling is replaced by backevent, which does its
	 * own finish.
	 */
	@Override
	public void onBackPressed() {
		backevent();
	}

}
