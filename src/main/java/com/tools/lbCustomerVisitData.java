/*
 * Shows the ordered steps of one customer visit for one patient and routes the user on from there.
 * onCreate reads the visit name, customer name, control number, service name and patient code from
 * the launching intent's extras into header views. LoadLable then queries LabCustomerVisitSteps by
 * visit name and control number into Listclass rows, and ListAdapter renders each row as a button.
 * Completed steps are coloured green, and picture or barcode steps open their own pages. The
 * payment, back, menu and "patient not found" actions each finish this activity and start the next
 * page, passing these values on as Bundle extras.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

import java.util.ArrayList;

public class lbCustomerVisitData extends Activity {
	//Class Variables
	public Database_Helper dbHelper;
	/**
	 * Holds whichever handle was opened last: the readable one in LoadLable, or the writable one
	 * in the dialog's confirm handler.
	 */
	public SQLiteDatabase database;
	/**
	 * Rebuilt on each LoadLable call; ListAdapter keeps this same list object as its data.
	 */
	public ArrayList<Listclass> stepsList = null;
	public ListAdapter stepAdapter = null;
	public TextView visitType , customerName, controlNumber,	serviceName;
	public ListView stepListvw;
	public Button btnBack,BtnPayment, btnPatient;
	public PopupMenu pmenu;
	/**
	 * An empty string means no "SelectedVisite" extra arrived; the value is forwarded unchanged to
	 * the payment, step and back pages.
	 */
	public String patientCode, selectedVisits ="";

	/**
	 * Opens Visitepage with "Ftype" set to selectedVisits when that is non-empty, otherwise to the
	 * shown visit type; for example selectedVisits "" and visit type "Blood" give "Blood".
	 */
	private void GotoPage() {
		// Navigate to Visit page
		Intent Visiteintent = new Intent(getApplicationContext(),
				Visitepage.class);
		// finish() only schedules the close, so the view reads below still run against this
		// activity.
		finish();
		String visitName = "";		
		Bundle b2 = new Bundle();
		
		if(!selectedVisits.equals("")){
			visitName = selectedVisits;
		}
		else{
			visitName = visitType.getText().toString();	
		}
		b2.putString("Ftype", visitName);
		b2.putString("Pcode", patientCode);
		Visiteintent.putExtras(b2);
		Visiteintent.putExtras(b2);
		startActivity(Visiteintent);
		overridePendingTransition(R.anim.activity_slide_in_left,
				R.anim.activity_slide_out_right);
	}

	/**
	 * Back does not pop to the previous activity; it always opens PatientInfo through backevent.
	 */
	@Override
	public void onBackPressed() {
		//Go to PatientInfo Page
		backevent();
	}

	/**
	 * The required extras are Ftype, Fname, ControlNum, Servicename and Pcode; a missing one makes
	 * toString() throw, the catch shows a toast, and the remaining setup is skipped.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lbcustomervisitdata);
		try {
			getActionBar().setDisplayShowHomeEnabled(false);
			getActionBar().setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = LayoutInflater.from(this);
			View v = inflator.inflate(R.layout.header, null);
			getActionBar().setCustomView(v);
			getActionBar().setDisplayShowCustomEnabled(true);
			ImageButton menuButton = (ImageButton) findViewById(R.id.imageButton);
			pmenu = new PopupMenu(this, menuButton);
			pmenu.getMenuInflater().inflate(R.menu.main, pmenu.getMenu());
			menuButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pmenu.show();
				}
			});
			// Must come after pmenu is created, because Option attaches its item listener to that
			// menu.
			Option();
			// Created before LoadLable, which queries through this helper.
			dbHelper = new Database_Helper(getApplicationContext());
			RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.FrameLayout1);
			btnBack = (Button) findViewById(R.id.button1);
			stepListvw = (ListView) findViewById(R.id.CusVisiteSteplist);
			Bundle b = this.getIntent().getExtras();
			visitType = (TextView) findViewById(R.id.data);
			customerName = (TextView) findViewById(R.id.dataname1);
			controlNumber = (TextView) findViewById(R.id.datanum);
			serviceName = (TextView) findViewById(R.id.dataService);
			BtnPayment = (Button) findViewById(R.id.ppayment);
			btnPatient =(Button)findViewById(R.id.dpatient);
			// The extra is optional; it is copied only when present, otherwise the field keeps its
			// "" default.
			if(b.getString("SelectedVisite")!=null){
				selectedVisits=b.getString("SelectedVisite").toString();
			}
			visitType.setText(b.getString("Ftype").toString());
			customerName.setText(b.getString("Fname").toString());
			controlNumber.setText(b.getString("ControlNum").toString());
			serviceName.setText(b.getString("Servicename").toString());
			patientCode = b.getString("Pcode").toString();
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					backevent();
				}
			});
			// Loads the visit steps
			LoadLable();
		} catch (Exception err) {
			Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * This Method loads the visit steps into the list;
	 */
	private void LoadLable() {
		Listclass step;
		try {
			stepsList = new ArrayList<Listclass>();
			database = dbHelper.getReadableDatabase();
			// DISTINCT spans all three columns, so duplicate step rows with the same name, status
			// and action show once. The query depends on the visit type and control number
			// TextViews, so they must already be filled, as onCreate does.
			Cursor cur = database.rawQuery("select distinct StepName,Status,StepAction from LabCustomerVisitSteps Where CustomerVisitName=? AND ControlNumber=? Order By Sequence", new String[]{visitType.getText().toString(), controlNumber.getText().toString()});
			// An empty result only shows "No Data Found". The empty adapter and the button
			// listeners below are still set up.
			if (cur.getCount() > 0) {
				if (cur.moveToFirst()) {
					// If a row fails to read, the rows already added stay in stepsList and are
					// still shown.
					try {
						do {
							step = new Listclass(cur.getString(0), cur.getString(1),cur.getString(2));
							stepsList.add(step);
						} while (cur.moveToNext());
					} 
					catch (Exception err1) {
						Toast.makeText(getApplicationContext(),err1.getMessage().toString(), Toast.LENGTH_LONG).show();
					}
				}
			} else {
				Toast.makeText(getApplicationContext(), "No Data Found",	Toast.LENGTH_LONG).show();
			}
			// The adapter wraps stepsList itself rather than a copy made here.
			stepAdapter = new ListAdapter(this, stepsList);
			stepListvw.setAdapter(stepAdapter);
			
			//Goto Payment Page
			BtnPayment.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent Paymentintent = new Intent(getApplicationContext(),newpaitentpayment.class);
					finish();
					Bundle b = new Bundle();
					
					b.putString("Ftype", visitType.getText().toString());
					b.putString("Fname", customerName.getText().toString());
					b.putString("ControlNum", controlNumber.getText().toString());
					b.putString("Servicename", serviceName.getText().toString());
					
					b.putString("Pcode", patientCode.toString());
					b.putString("SelectedVisite", selectedVisits);
					Paymentintent.putExtras(b);
					startActivity(Paymentintent);
					overridePendingTransition(R.anim.activity_slide_in_right,R.anim.activity_slide_out_left);
				}
			});
			//Paatient not Found
			btnPatient.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showNotFoundDialog();
					
				}
			});
		} catch (Exception err) {
			Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Items menu1 to menu5 each open their page and return true. Only menu6 reaches the
	 * PatientList code after the if chain, and it passes only the visit type as "Ftype". Any other
	 * id returns true without navigating.
	 */
	@SuppressLint("NewApi")
	private void Option() {
		// Popup Short cut menu
		pmenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				try {
					if ((id == R.id.menu1)) {
						Intent iHome = new Intent(getApplicationContext(),
								Home.class);
						finish();
						startActivity(iHome);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
					} else if ((id == R.id.menu2)) {
						Intent ichooseVisite = new Intent(getApplicationContext(),ChooseVisit.class);
						finish();
						startActivity(ichooseVisite);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
					} else if ((id == R.id.menu3)) {
						Intent idownload = new Intent(getApplicationContext(),Downloadlogin.class);
						finish();
						startActivity(idownload);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
					} else if ((id == R.id.menu4)) {
						Intent iupload = new Intent(getApplicationContext(),Uploadlogin.class);
						finish();
						startActivity(iupload);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
					} else if ((id == R.id.menu5)) {
						Intent iclear = new Intent(getApplicationContext(),
								CleareData.class);
						finish();
						startActivity(iclear);
						overridePendingTransition(R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
					}
					if (id != R.id.menu6) {
						return true;
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
					return true;
				}
				Intent i = new Intent(getApplicationContext(),
						PatientList.class);
				finish();
				Bundle b = new Bundle();
				b.putString("Ftype", visitType.getText().toString());
				i.putExtras(b);
				startActivity(i);
				overridePendingTransition(
						R.anim.activity_slide_in_right,
						R.anim.activity_slide_out_left);
				return true;
			}
		});
	}

	/**
	 * Holds one result row of the step query. The constructor order (name, status, action) matches
	 * query columns 0, 1 and 2.
	 */
	public class Listclass {
		public String _Stepaction, _StepName, _Status;

		public Listclass(String stepName, String status, String stepAction) {
			_StepName = stepName;
			_Status = status;
			_Stepaction = stepAction;
		}

		public String getStepaction() {
			return _Stepaction;
		}

		public String getStepName() {
			return _StepName;
		}

		public String getStatus() {
			return _Status;
		}

		public void setStepaction(String stepAction) {
			_Stepaction = stepAction;
		}

		public void setStepName(String stepName) {
			_StepName = stepName;
		}

		public void setStatus(String status) {
			_Status = status;
		}

	}

	/* List Builder */
	public class ListAdapter extends ArrayAdapter<Listclass> {
		public ArrayList<Listclass> data = new ArrayList<Listclass>();
		public Context context;

		public ListAdapter(Context context, ArrayList<Listclass> data) {
			// The layout file for every row of ListView
			super(context, R.layout.lbcustomervisitdatasub_list, data);
			this.data = data;
			this.context = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;
			ViewHolder holder = null;
			// Read on every call, because a recycled row may now show a different step.
			final Listclass step = data.get(position);
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				row = inflater.inflate(R.layout.lbcustomervisitdatasub_list,
						null);
				holder = new ViewHolder();
				holder.button = (Button) row.findViewById(R.id.labcusstepsubbtn);
				// The button's original background is saved once per inflated row, so a reused row
				// can drop the green colour again.
				holder.background = holder.button.getBackground();
				
				//Goto Particular Steps
				holder.button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Listclass step = (Listclass) v.getTag();
						try {
						 // Only the actions "Take Picture" and "Scan Barcode" navigate. Any other
						 // action returns before the transition, so the button does nothing, and a
						 // null action lands in the catch as a toast.
						 if (step.getStepaction().toString().equals("Take Picture")) {
								Intent stepIntent = new Intent(
										getApplicationContext(), TakePhoto.class);
								finish();
								Bundle b = new Bundle();
								b.putString("Ftype", visitType.getText().toString());
								b.putString("Fname", customerName.getText().toString());
								b.putString("ControlNum", controlNumber.getText().toString());
								b.putString("Servicename", serviceName.getText().toString());
								b.putString("Pcode", patientCode.toString());
								b.putString("BtnType", step.getStepName().toString());
								b.putString("SelectedVisite", selectedVisits);
								stepIntent.putExtras(b);
								startActivity(stepIntent);
							}
						else if(step.getStepaction().toString().equals("Scan Barcode"))
						{
							Intent stepIntent = new Intent(
									getApplicationContext(), StepBarcodeScan.class);
							finish();
							Bundle b = new Bundle();
							b.putString("Ftype", visitType.getText().toString());
							b.putString("Fname", customerName.getText().toString());
							b.putString("ControlNum", controlNumber.getText().toString());
							b.putString("Servicename", serviceName.getText().toString());
							b.putString("Pcode", patientCode.toString());
							b.putString("BtnType", step.getStepName().toString());
							b.putString("SelectedVisite", selectedVisits);
							stepIntent.putExtras(b);
							startActivity(stepIntent);
						}
						else {
							return;
						}
						overridePendingTransition(
								R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);
						} catch (Exception err) {
							Toast.makeText(getApplicationContext(), err.getMessage().toString(), Toast.LENGTH_LONG).show();
						}
					}

				});
				row.setTag(holder);
			}
			else {
				holder = (ViewHolder) row.getTag();
			}
			holder.button.setTag(step);
			holder.button.setText(step.getStepName().toString());
			// Only a status of exactly "Completed" changes the button colour; any other step gets
			// the button's own background back, as a reused row may have been green.
			if (step.getStatus().toString().equals("Completed")) {
				holder.button.setBackgroundColor(getResources().getColor(R.drawable.green));
			} else {
				holder.button.setBackground(holder.background);
			}
			return row;
		}

		public class ViewHolder {
			public Button button;
			public Drawable background;
		}
	}

	/**
	 * Returns to PatientInfo and passes the control number under the key "ConNum", unlike the
	 * "ControlNum" key sent to the payment and step pages.
	 */
	private void backevent(){
		Intent i = new Intent(getApplicationContext(), PatientInfo.class);
		finish();
		Bundle b = new Bundle();
		b.putString("Ftype", visitType.getText().toString());
		b.putString("Pcode", patientCode);
		b.putString("ConNum", controlNumber.getText().toString());
		b.putString("SelectedVisite", selectedVisits);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
	}
	
	/**
	 * Counts steps of this visit and control number whose Status is exactly 'Pending'; any other
	 * or null status is not counted. The cursor is closed in finally even if reading fails.
	 */
	private int pendingStepCount() {
		Cursor cur = dbHelper.getReadableDatabase().rawQuery("select Count(Status) from LabCustomerVisitSteps Where CustomerVisitName=? AND ControlNumber=? AND Status='Pending'", new String[]{visitType.getText().toString(), controlNumber.getText().toString()});
		try {
			return cur.moveToFirst() ? cur.getInt(0) : 0;
		} finally {
			cur.close();
		}
	}

	/**
	 * On confirm, LabPatients rows for this visit and control number get PatientServiced
	 * "Completed" when no steps are pending, otherwise "Partially". For example, two pending steps
	 * give "Partially". Both paths then go to Visitepage.
	 */
	public void showNotFoundDialog() {
		
		// custom dialog
		final Dialog dialog = new Dialog(lbCustomerVisitData.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customedailogbox);
		dialog.setTitle("PATIENT NOT FOUND");
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// set the custom dialog components - text and button
		TextView text = (TextView) dialog.findViewById(R.id.CustextView1);
		text.setText(R.string.StepDoneMeg);
		
		Button bconfirm = (Button) dialog.findViewById(R.id.Cusbtnconfirm);
		bconfirm.setBackgroundResource(R.drawable.green);
		bconfirm.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View view) {
				
				// The pending count is re-read at click time, so steps completed on other pages
				// since this screen loaded are taken into account.
				if(pendingStepCount()==0){
				database= dbHelper.getWritableDatabase();
				ContentValues values = new ContentValues();
				values.put("PatientServiced", "Completed");
				database.update("LabPatients", values, "CustomerVisitName=? AND ControlNumber=?", new String[]{visitType.getText().toString(), controlNumber.getText().toString()});
				GotoPage();
				}else{
					if(pendingStepCount()==0)
					return;
					database= dbHelper.getWritableDatabase();
					ContentValues values = new ContentValues();
					values.put("PatientServiced", "Partially");
					database.update("LabPatients", values, "CustomerVisitName=? AND ControlNumber=?", new String[]{visitType.getText().toString(), controlNumber.getText().toString()});
					GotoPage();
				}
			}
		});
		
		dialog.show();
	}
}
