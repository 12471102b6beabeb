/*
 * Activity form that registers a new patient on a lab customer visit; it is opened with the visit
 * name and a control number in its extras. onCreate wires the header popup menu, the sex spinner,
 * a date-of-birth picker and the save and back buttons, then starts Loaddataintable. That task has
 * PatientGetInfo run on the UI thread, which adds upper-casing and highlight-reset listeners and
 * fills the service spinner with the visit's services. Save checks the email format and the
 * required fields, then inserts a LabPatients row. It copies each step of the chosen service into
 * LabCustomerVisitSteps with consecutive IDs, flags the patient's steps as generated when the copy
 * raises no exception, and opens the visit data screen. The visit name shown in dt keys every
 * query, and the dbs field is one handle that several methods reassign.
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

public class NewPatientInfo extends Activity {
	public Button savebtn,backbtn;
	public Database_Helper helper_db;
	public PopupMenu popup;
	/**
	 * Shared database handle: the save handler sets it to the writable and then the readable
	 * database, and both PatientGetInfo and onPreExecute reassign it.
	 */
	public SQLiteDatabase dbs;
	/**
	 * Holds the visit name from the "Ftype" extra; its text is the CustomerVisitName used in every
	 * lookup and insert and in the extras passed to the next screen.
	 */
	public TextView dt;
	public EditText firstname, secondfirst, fistlast, secondlast, zone, hphone, cphone, email, dob, companyId, nationalId, married;
	public Spinner sex, service;
	/**
	 * Control number from the "ConNum" extra; it is stored on the patient row and every step row,
	 * and it prefixes each barcode.
	 */
	public int controlnume;
	/**
	 * Backing list of the service spinner, cleared and refilled by PatientGetInfo.
	 */
	public ArrayList<String> serviceNames = new ArrayList<String>();
	/**
	 * Backing list of the sex spinner; its blank first entry is what the required-field check
	 * treats as no selection.
	 */
	public ArrayList<String> sexs = new ArrayList<String>();
    public DatePickerDialog picker;
	
	
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	setContentView(R.layout.patientinfo);
	
	final ActionBar actionbar = getActionBar();
    actionbar.setDisplayShowHomeEnabled(false);
	actionbar.setDisplayShowTitleEnabled(false);
	// Hides the icon and title and shows the inflated header layout in their place.
	actionbar.setCustomView(LayoutInflater.from(this).inflate(com.mi.laboratorio.R.layout.header,null));
    actionbar.setDisplayShowCustomEnabled(true);
	
	ImageButton menubtn = (ImageButton) findViewById(R.id.imageButton);
	// The popup is anchored to the menu button and filled from the main menu, and each tap shows
	// it; Option supplies the item handling.
	popup = new PopupMenu(NewPatientInfo.this,menubtn);
	MenuInflater inflater = popup.getMenuInflater();
	inflater.inflate(com.mi.laboratorio.R.menu.main,popup.getMenu());
	menubtn.setOnClickListener(new View.OnClickListener(){
	
	@Override
	public void onClick(View v){
	popup.show();
	
	}
	
	});
	
	// Option only registers the listener; dt is read when an item is clicked, and by then onCreate
	// has assigned it.
	Option();
	// Precondition: the launching intent carries both "Ftype" and "ConNum", because these lines
	// run outside any try block.
	Bundle b = getIntent().getExtras();
	dt = (TextView)findViewById(com.mi.laboratorio.R.id.data);
	dt.setText(b.getString("Ftype").toString());
	// ConNum must be decimal integer text, such as "1205" giving 1205; anything else makes
	// Integer.valueOf throw before the form is built.
	controlnume=Integer.valueOf(b.getString("ConNum").toString());
	
	firstname = (EditText) this.findViewById(com.mi.laboratorio.R.id.editname1);
	secondfirst = (EditText) this.findViewById(com.mi.laboratorio.R.id.editname2);
	fistlast = (EditText) this.findViewById(com.mi.laboratorio.R.id.editlast1);
	secondlast = (EditText) this.findViewById(com.mi.laboratorio.R.id.editlast2);
	
	sex = (Spinner) this.findViewById(com.mi.laboratorio.R.id.editsex);
	zone = (EditText) this.findViewById(com.mi.laboratorio.R.id.editzone);
	hphone = (EditText) this.findViewById(com.mi.laboratorio.R.id.edithphone);
	cphone = (EditText) this.findViewById(com.mi.laboratorio.R.id.editcphone);
	email = (EditText) this.findViewById(com.mi.laboratorio.R.id.editemail);
	service = (Spinner) this.findViewById(com.mi.laboratorio.R.id.editservice);
	companyId = (EditText) this.findViewById(com.mi.laboratorio.R.id.editpid);
	nationalId = (EditText) this.findViewById(com.mi.laboratorio.R.id.editdid);
	married = (EditText) this.findViewById(com.mi.laboratorio.R.id.editmarried);
	dob = (EditText) this.findViewById(com.mi.laboratorio.R.id.editdob);
	
	savebtn = (Button) this.findViewById(com.mi.laboratorio.R.id.savebtn);
	
	
	helper_db = new Database_Helper(getApplicationContext());
	
	RelativeLayout lo = (RelativeLayout)findViewById(com.mi.laboratorio.R.id.FrameLayout1);
	
	backbtn = (Button) this.findViewById(com.mi.laboratorio.R.id.button1);
	
	// Clearing first keeps exactly three entries (blank, Femenino, Masculino), and because the
	// blank comes first the spinner starts on it.
	sexs.clear();
	try{
		 sexs.add("");
			sexs.add("Femenino");
			sexs.add("Masculino");
			ArrayAdapter<String> dataadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, sexs);
			dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sex.setAdapter(dataadapter);
		
			final CharSequence d = DateFormat.format("dd/MM/yyyy", new Date().getTime());
			StringBuilder dd = new StringBuilder(d.length()).append(d);
			
			 // Today's day, month and year become the picker's starting date.
			 final Calendar cldr = Calendar.getInstance();
		        int day = cldr.get(Calendar.DAY_OF_MONTH);
		        int month = cldr.get(Calendar.MONTH);
		        int year = cldr.get(Calendar.YEAR);

		 picker = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
		    @Override
		    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
		       

		    	// monthOfYear is zero-based like Calendar's month, so it goes into set unchanged;
		    	// for example day 5 with monthOfYear 2 formats as "05/03/" followed by the year.
		    	Calendar c = Calendar.getInstance();
		    	c.set(year, monthOfYear, dayOfMonth);
		    	
		     final CharSequence d1 = DateFormat.format("dd/MM/yyyy",c.getTime());
		     
		StringBuilder d2 = new StringBuilder(d1.length()).append(d1);

		dob.setText(d2.toString());
		
		    }
		}, year, month, day);
		
		// Tapping the field opens the picker and clears any red highlight left by a failed save.
		dob.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				picker.show();
				dob.setBackgroundResource(R.drawable.edit_text);
			}
		});
	
		   backbtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				NewPatientInfo.goBack(NewPatientInfo.this);
			   }});
	  
		   
		   savebtn.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
		
		if(email.getText().length()>0)
	   if(!email.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")){
		   email.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		   return;
	   }
		
		// Required: first name, first last name, zone, date of birth, and a non-blank selection in
		// both spinners.
		if((firstname.getText().toString().length()>0)
				&&(zone.getText().toString().length()>0)
				&&(fistlast.getText().toString().length()>0)
				&&(dob.getText().toString().length()>0)
				&&!(AppHelper.selectionEquals(sex, ""))
				&&!(AppHelper.selectionEquals(service, ""))
				)
		{
	try{
		
		dbs = helper_db.getWritableDatabase();
		// Each visit lookup reads the first row for the visit name; when there is no row, queryInt
		// gives 0 and queryString gives "".
		int portalid = queryInt("Select PortalID From LabCustomerVisits Where CustomerVisitName=?", dt.getText().toString());
		String customerLocation = queryString("Select CustomerLocation From LabCustomerVisits Where CustomerVisitName=?", dt.getText().toString());
		String customerName = queryString("Select CustomerName From LabCustomerVisits Where CustomerVisitName=?", dt.getText().toString());
		// The service id is looked up by service name alone.
		String ServiceId=queryString("Select ServiceID from LabCustomerVisitsToService Where ServiceName=?", service.getSelectedItem().toString());
		ContentValues values = new ContentValues();
		values.put("FirstName1",firstname.getText().toString());
		values.put("FirstName2",secondfirst.getText().toString());
		values.put("LastName1",fistlast.getText().toString());
		values.put("LastName2", secondlast.getText().toString());
		values.put("SEX", sex.getSelectedItem().toString());
		values.put("ZONE", zone.getText().toString());
		values.put("HomePhone", hphone.getText().toString());
		values.put("CellPhone", cphone.getText().toString());
		values.put("email1", email.getText().toString());
		values.put("DOB",dob.getText().toString());
		values.put("PatientCompanyID", companyId.getText().toString());
		values.put("PatientNationalID", nationalId.getText().toString());
		values.put("ServiceName", service.getSelectedItem().toString());
		values.put("MarriedLastName", married.getText().toString());
		values.put("ControlNumber", controlnume);
		values.put("CustomerVisitName", dt.getText().toString());
		// A new patient starts as not serviced with PatientID 0, and it carries copies of the
		// visit's customer name and location.
		values.put("PatientServiced", "No");
		values.put("PortalID", portalid);
		values.put("PatientID", 0);
		values.put("CustomerName", customerName);
		values.put("CustomerLocation", customerLocation);
		dbs.insert("LabPatients",null,values);
		
		
		// insert visit steps....
		int id = helper_db.GetCode("Select MAX(ID) From LabCustomerVisitSteps ") + 1;
		String customerVisit = queryString("Select CustomerVisit From LabCustomerVisits Where CustomerVisitName=?", dt.getText().toString());
		dbs = helper_db.getReadableDatabase();
		// Column 0 is the service name, column 1 the Sequence and column 2 the step name; there is
		// no ORDER BY, so IDs follow the row order the query returns.
		Cursor cur = dbs.rawQuery("select CustomerServiceName,Sequence,CustomerServiceStep from LabCustomerServicesToCSSteps Where CustomerServiceName=?", new String[]{service.getSelectedItem().toString()});
		if(cur.getCount() > 0)
		   {
			if(cur.moveToFirst())
			   {
			       try{
				      do{
					// Takes the step's description, action and types from existing step rows that
					// have the same StepName.
					Cursor cur1 = helper_db.getReadableDatabase().rawQuery("Select Distinct StepDescription,StepAction,StepType,StepTypeSpanish From LabCustomerVisitSteps Where (NOT PatientID Is Null Or PatientID<>'') AND StepName=?", new String[]{String.valueOf(cur.getString(2))});
					String stepDescription = "";
					String stepAction = "";
					String stepType = "";
					String stepTypeSpanish = "";
					// When several distinct rows match, the loop overwrites the values so the last
					// row wins; when none match, all four stay "".
					if(cur1.getCount() > 0)
					 {
						if(cur1.moveToFirst())
							{
							do
							{
								stepDescription = cur1.getString(0);
								stepAction = cur1.getString(1);
								stepType = cur1.getString(2);
								stepTypeSpanish = cur1.getString(3);
							}while(cur1.moveToNext());
							}
					 }
					
					cur1.close();
				
					String barcodeToScan = "";
					// Only barcode steps get a value, made of the control number and the sequence,
					// so control 1205 with Sequence 3 gives "1205.3".
					if(stepType.equals("Barcode"))
						{
							barcodeToScan = controlnume + "." + cur.getInt(1);
						}
					else
						{
							barcodeToScan = "";
						}
					  
				            ContentValues values1 = new ContentValues();
			                // Each step row takes the next id: if the MAX(ID) lookup yielded 40,
			                // id began at 41, and three steps get 41, 42 and 43.
			                values1.put("ID",String.valueOf(id++));
		                 	values1.put("CustomerVisit",customerVisit);
		                 	values1.put("CustomerVisitName",dt.getText().toString());
			                values1.put("ControlNumber",String.valueOf(controlnume));
		                 	values1.put("ServiceName",service.getSelectedItem().toString());
		                 	values1.put("Sequence",cur.getInt(1));
		                 	values1.put("StepName",cur.getString(2));
		                 	values1.put("StepDescription",stepDescription);
		                 	values1.put("StepAction",stepAction);
		                 	values1.put("StepType",stepType);
		                 	values1.put("StepTypeSpanish",stepTypeSpanish);
		                 	values1.put("BarcodeToScan",barcodeToScan);
		                 	values1.put("Status","Pending");
		                 	values1.put("ServiceId",ServiceId);
		                 	dbs.insert("LabCustomerVisitSteps",null,values1);
				}while(cur.moveToNext());
				
				// The update goes through the writable handle because the loop left dbs on the
				// readable one.
				dbs = helper_db.getWritableDatabase();
                ContentValues generatedValues = new ContentValues();
    			generatedValues.put("CustomerVisitStepsGenerated", "True");
                // Runs only if every step row was inserted without an exception. It flags this
                // visit's LabPatients rows that carry this control number.
                dbs.update("LabPatients", generatedValues, "CustomerVisitName=? AND ControlNumber=" + controlnume + " " , new String[]{dt.getText().toString()});
			
			   }catch(Exception ex){
				   // A failure while copying steps shows its message. Rows already inserted stay,
				   // and execution continues to the success toast and navigation below.
				   Toast t = Toast.makeText(getApplicationContext(), ex.getMessage().toString(), Toast.LENGTH_LONG);
				   t.show();
			   }
			}
	}
	else
	{
		// The service has no steps: the patient row is kept, and the save still goes on to the
		// success path.
		Toast t = Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG);
		t.show();
		
	}		
		
		
		
				// This is reached after the patient insert, whatever the outcome of the step copy.
				Toast t=Toast.makeText(getApplicationContext(), "Inserted Successfully...", Toast.LENGTH_LONG);
				t.show();
				
				// The next screen gets the visit name, Pcode "0", the first name and first last
				// name joined by a space, the control number and the service.
				Intent i = new Intent(getApplicationContext(),lbCustomerVisitData.class);		
				finish();
				Bundle bun = new Bundle();
				bun.putString("Ftype",dt.getText().toString());
				bun.putString("Pcode","0");
				bun.putString("Fname",firstname.getText().toString() + " " + fistlast.getText().toString());
				bun.putString("ControlNum", Integer.toString(controlnume));
				bun.putString("Servicename",service.getSelectedItem().toString());
				i.putExtras(bun);
				startActivity(i);
				NewPatientInfo.this.overridePendingTransition(R.anim.activity_slide_in_right,
						R.anim.activity_slide_out_left);
	}
	catch(Exception e){
		// An exception here reports the error and keeps the form open; inserts that already
		// happened are not undone.
		AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
		return;
	}
				}
	else
	{
		// Each empty required text field gets the red background; the click listeners from
		// PatientGetInfo and dob's listener reset it.
		if(firstname.getText().toString().length() == 0){
			firstname.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		}
		if(fistlast.getText().toString().length() == 0){
			fistlast.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		}
		if(zone.getText().toString().length() == 0){
			zone.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		}

		if(dob.getText().toString().length() == 0){
			dob.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));
		}

		// The spinners cannot be highlighted, so a toast stands in.
		if(AppHelper.selectionEquals(sex, "")){
			Toast.makeText(getApplicationContext(), "Sex Required", Toast.LENGTH_LONG).show();
		}
		
		if(AppHelper.selectionEquals(service, "")){
			Toast.makeText(getApplicationContext(), "Please Select Service", Toast.LENGTH_LONG).show();
		}
	}
}
});
  
	// Started after all listeners are set; the task fills the service spinner and adds the field
	// listeners.
	new Loaddataintable().execute();
	
	}
	catch(Exception e){
		AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
	}
	
	
	}
	   
	   
	    /**
	     * Maps the header menu items to screens, closing this activity before each start: menu1
	     * Home, menu2 ChooseVisit, menu3 Downloadlogin, menu4 Uploadlogin, menu5 CleareData.
	     */
	    @SuppressLint("NewApi")
		private void Option() {
	    	
	    	popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
	    		
	    		public boolean onMenuItemClick(MenuItem item){
				
	    			int id = item.getItemId();
	    			
	    		try{
	    			
	    			
	    			if(id==R.id.menu1){
	    			
	    			Intent myintent = new Intent(getApplicationContext(),Home.class);
	    			finish();
	    			startActivity(myintent);
	    			
	    			NewPatientInfo.this.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	    			
	    			return true;
	    			
	    			}
	    			
	    			else if(id==R.id.menu2){
	    				
	    			Intent myintent = new Intent(getApplicationContext(),ChooseVisit.class);
	    			finish();
	    			startActivity(myintent);
	    			
	    			NewPatientInfo.this.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	    			
	    			return true;
	    			}
	    			
	    			else if(id==R.id.menu3){
	    				
	    			Intent myintent = new Intent(getApplicationContext(),Downloadlogin.class);
	    			finish();
	    			startActivity(myintent);
	    			
	    			NewPatientInfo.this.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	    			
	    			return true;
	    			}
	    			
	    			else if(id==R.id.menu4){
	    				
	    			Intent myintent = new Intent(getApplicationContext(),Uploadlogin.class);
	    			finish();
	    			startActivity(myintent);
	    			
	    			NewPatientInfo.this.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	    			
	    			return true;
	    			}
	    			
	    			else if(id==R.id.menu5){
	    				
	    			Intent myintent = new Intent(getApplicationContext(),CleareData.class);
	    			finish();
	    			startActivity(myintent);
	    			
	    			NewPatientInfo.this.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	    			return true;
	    			}
	    			
	    			else if(id!=R.id.menu6){
	    				return true;
	    			}
	    			
	    		}catch(Exception e){
	    			AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
	    			return true;
	    		}
	    			
	    				// PatientList receives the current visit name as "Ftype".
	    				Intent myintent = new Intent(getApplicationContext(),PatientList.class);
	 	    			finish();
	 	    			
	 	    			Bundle bun = new Bundle();
	 					bun.putString("Ftype", dt.getText().toString());
	 					myintent.putExtras(bun);
	 	    			
	 	    			startActivity(myintent);
	 	    			
	 	    			NewPatientInfo.this.overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	 	    			return true;
	    		}
	    		
	    	});
	    	
	    }
	
	
	
	/**
	 * Runs on the UI thread through Loaddataintable; it attaches listeners to views that onCreate
	 * must already have assigned.
	 */
	private void PatientGetInfo(){
		try{
			
			// A click removes the red validation highlight that the save handler set.
			firstname.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					firstname.setBackgroundResource(R.drawable.edit_text);
				}
			});
			
			fistlast.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					fistlast.setBackgroundResource(R.drawable.edit_text);
				}
			});
			
			
			zone.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					zone.setBackgroundResource(R.drawable.edit_text);
				}
			});
			
			email.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v){
					email.setBackgroundResource(R.drawable.edit_text);
				}
			});
			
			// Upper-cases as the user types: setText fires afterTextChanged again, but the text is
			// then already upper case, so the check ends the cycle, and setSelection puts the
			// cursor back at the end. Typing "m" becomes "M" with the cursor after it.
			firstname.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s){
					try{
						String str = s.toString();
						if(!str.equals(str.toUpperCase())){
							String strs = str.toUpperCase();
							firstname.setText(strs);
							firstname.setSelection(firstname.getText().toString().length());
						}
					}catch(Exception e){
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
				
			});
			
			secondfirst.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s){
					try{
						String str = s.toString();
						if(!str.equals(str.toUpperCase())){
							String strs = str.toUpperCase();
							secondfirst.setText(strs);
							secondfirst.setSelection(secondfirst.getText().toString().length());
						}
					}catch(Exception e){
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
				
			});
			
			fistlast.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s){
					try{
						String str = s.toString();
						if(!str.equals(str.toUpperCase())){
							String strs = str.toUpperCase();
							fistlast.setText(strs);
							fistlast.setSelection(fistlast.getText().toString().length());
						}
					}catch(Exception e){
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
				
			});
			
			secondlast.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s){
					try{
						String str = s.toString();
						if(!str.equals(str.toUpperCase())){
							String strs = str.toUpperCase();
							secondlast.setText(strs);
							secondlast.setSelection(secondlast.getText().toString().length());
						}
					}catch(Exception e){
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
			});
			
			married.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s){
					try{
						String str = s.toString();
						if(!str.equals(str.toUpperCase())){
							String strs = str.toUpperCase();
							married.setText(strs);
							married.setSelection(married.getText().toString().length());
						}
					}catch(Exception e){
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					
				}
			});
			

			// Clearing first means a second run does not duplicate the services.
			serviceNames.clear();
			
			  dbs = helper_db.getReadableDatabase();
			  
			  // Only services linked to this visit name are listed, and no blank entry is added
			  // here.
			  Cursor cur = dbs.rawQuery("select ServiceName from LabCustomerVisitsToService Where CustomerVisitName=?",new String[]{dt.getText().toString()});
			  
			  if(cur.getCount()>0)
			  {
				  if(cur.moveToFirst()){
					 try{
			  do{
				  
				  serviceNames.add(cur.getString(0));
				  
			  	}while(cur.moveToNext());
			  
			  }
				 catch(Exception ex){
						// If reading a row fails, the names already added are kept and the spinner
						// is still filled below.
						Log.e("Downloaddata", ex.getMessage());
					}
	
		}
			  }
			  
			// Creating adapter for spinner
				ArrayAdapter<String> dataadapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, serviceNames);
				dataadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				service.setAdapter(dataadapter);
		
	}
	catch(Exception ex){
			Log.e("Downloaddata", ex.getMessage());
	}
}
	/**
	 * Returns the first column of the first row, or 0 when there are no rows; finally closes the
	 * cursor even if reading throws.
	 */
	private int queryInt(String sql, String... args){
		Cursor c = helper_db.getReadableDatabase().rawQuery(sql, args);
		try{
			return c.moveToFirst() ? c.getInt(0) : 0;
		}finally{
			c.close();
		}
	}
	
	/**
	 * Same as queryInt, but it returns the text of the first column, or "" when there are no rows.
	 */
	private String queryString(String sql, String... args){
		Cursor c = helper_db.getReadableDatabase().rawQuery(sql, args);
		try{
			return c.moveToFirst() ? c.getString(0) : "";
		}finally{
			c.close();
		}
	}
	
	/**
	 * Static entry point used by the back button's listener.
	 */
	public static void goBack(NewPatientInfo nfi){
		nfi.backevent();
	}
	
	
	/**
	 * Static entry point used by Loaddataintable to run PatientGetInfo.
	 */
	public static void loadPatientInfo(NewPatientInfo npi){
		npi.PatientGetInfo();
	}
	
	/**
	 * Returns to CreatePatient with the visit name, sliding in the opposite direction to the
	 * forward screens.
	 */
	private void backevent(){
		Intent i = new Intent(getApplicationContext(),CreatePatient.class);
		finish();
		
		Bundle bun = new Bundle();
		bun.putString("Ftype", dt.getText().toString());
		i.putExtras(bun);
		
		startActivity(i);
		
		NewPatientInfo.this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}
	
	/**
	 * The back key takes the same path as the back button instead of simply finishing.
	 */
	@Override
	public void onBackPressed(){
		backevent();
	}
	
	public class Loaddataintable extends AsyncTask<Void,Void,Void>{
		
		public ProgressDialog pDialog;

		@Override
		public void onPreExecute() {
			// Runs on the UI thread before doInBackground; the dialog cannot be cancelled, so the
			// form is blocked until onPostExecute.
			dbs = helper_db.getReadableDatabase();
			 pDialog = new ProgressDialog(NewPatientInfo.this);
			 pDialog.setMessage("Loading data...");
			 pDialog.setTitle("Patient Info");
			 pDialog.setIndeterminate(false);
			 pDialog.setCancelable(false);
			 pDialog.show();
			 
		}

		@Override
		public Void doInBackground(Void... params) {
			try{
				// The form's views are set up on the UI thread; the dialog closes after that.
				runOnUiThread(() -> NewPatientInfo.loadPatientInfo(NewPatientInfo.this));
			}
			catch(Exception ex){
				Log.e("Downloaddata", ex.getMessage());
			}
			
			return null;
		}
		
		@Override
		public void onPostExecute(final Void params){
			super.onPostExecute(params);
			pDialog.dismiss();
		}
		
	}


}
