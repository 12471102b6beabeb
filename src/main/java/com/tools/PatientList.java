/*
 * Shows every stored lab patient in a searchable list and hands the chosen one on to the
 * patient-info screen. onCreate builds the header and popup menu, reads the optional "Ftype" extra
 * into selectedVisit, then calls LoadLable. LoadLable reads all rows from LabPatients into
 * Listclass objects and binds them to a ListAdapter. It also wires typing in the search box to the
 * adapter's filter. Tapping a row stores it in selectedPatient and opens a confirm dialog, whose
 * button starts PatientInfo with that patient's data. Each navigation finishes this activity
 * before starting the next one.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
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

public class PatientList extends Activity {
	public Button backButton;
	public ListView lv;
	public ListAdapter patientAdapter = null;
	public TextView data;
	public PopupMenu popup;
	public Database_Helper helper;
	public SQLiteDatabase db;
	public EditText inputSearch;
	/**
	 * Holds the "Ftype" extra from the launching intent, or stays empty when that extra is absent;
	 * it is passed on to PatientInfo as "SelectedVisite".
	 */
	public String selectedVisit="";
	/**
	 * Rebuilt by each LoadLable call. The same list object becomes the adapter's backing list, so
	 * the adapter's filter adds and removes its entries in place.
	 */
	public ArrayList<Listclass> patients = new ArrayList<Listclass>();
	/**
	 * Set by the row click listener just before the confirm dialog opens; Showdailogbox and its
	 * confirm button read it.
	 */
	public Listclass selectedPatient;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentpatient);
		try
		{
			// Replaces the standard action bar title with the inflated header layout, which holds
			// the menu image button looked up below.
			ActionBar ab =getActionBar();
			ab.setDisplayShowHomeEnabled(false);
			ab.setDisplayShowTitleEnabled(false);
			LayoutInflater inflator = LayoutInflater.from(this);
			View v = inflator.inflate(R.layout.header, null);
			ab.setCustomView(v);
			ab.setDisplayShowCustomEnabled(true);
			
			ImageButton imagebutton=(ImageButton)findViewById(R.id.imageButton);
			
			// The popup has to exist before Option() runs, because Option only attaches the item
			// listener to this field.
			popup = new PopupMenu(this, imagebutton); 
		    MenuInflater inflate = popup.getMenuInflater();
		    inflate.inflate(R.menu.main, popup.getMenu());
		    imagebutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popup.show();
				}
			});
		    Option();
		    
		    
		    Bundle bundle = getIntent().getExtras(); 
		    // The extra is optional; without it selectedVisit keeps its empty default.
		    if(bundle.getString("Ftype")!=null)
		    {
		    	selectedVisit = bundle.getString("Ftype").toString();
		    }
			data=(TextView) findViewById(R.id.data);
			data.setText("TODOS LOS PACIENTES");
			// helper and lv must both be assigned before LoadLable, which queries through helper
			// and binds the adapter to lv.
			helper = new Database_Helper(getApplicationContext());
			RelativeLayout relative = (RelativeLayout) findViewById(R.id.FrameLayout1);
			backButton = (Button) findViewById(R.id.button1);
			backButton.setOnClickListener(new BackButtonListener());

			lv = (ListView) findViewById(R.id.listSrvpatientlist);
			LoadLable();
		}
		catch (Exception e) 
		{
			// Any failure during setup is shown only as a short toast, and the steps after the
			// failing one are skipped.
			Toast.makeText(this,e.getMessage().toString(),Toast.LENGTH_SHORT).show();
		}
	}




	class BackButtonListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v){
			goBack(PatientList.this);
		}
	}

	/**
	 * Returns to ChooseVisit with a left-slide animation. Calling finish() removes this screen
	 * from the back stack, so the user cannot come back to it with Back.
	 */
	private void backevent(){
		Intent myintent = new Intent(getApplicationContext(), ChooseVisit.class);
		finish();
		startActivity(myintent);
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}

	/**
	 * Back takes the same path as the on-screen back button, so it always opens ChooseVisit rather
	 * than whatever screen came before.
	 */
	@Override
	public void onBackPressed(){
		backevent();
	}

	private void LoadLable()
	{
		try
		{
			// A fresh list is made on each call, so rows from an earlier load are not carried
			// over.
			patients = new ArrayList<Listclass>();
			db = helper.getReadableDatabase();
			// Rows come back sorted by FirstName1, then LastName1, and serial numbers are given in
			// that order.
			String selectQuery = "SELECT  PatientID,FirstName1,LastName1,ControlNumber,CustomerVisitName,FirstName2,LastName2 FROM LabPatients  Order By FirstName1,LastName1 ";
			Cursor cc = db.rawQuery(selectQuery, null);
			// Each row gets a 1-based running serial: the first row is "1", the third is "3".
			// Filtering later keeps these values, so a filtered list can show serials with gaps,
			// such as 2 and 5.
			int serialNumber=0;
			if(cc.getCount()>0){
				if (cc.moveToFirst()) {
					try
					{
						do{
							serialNumber++;

							// Cursor columns are mapped by position: 1 and 2 give the first names,
							// 0 the patient id, 3 the control number as an int, and 4, 5 and 6
							// give the visit name, second first name and second last name.
							Listclass item = new Listclass(cc.getString(1),cc.getString(2),cc.getString(0),cc.getInt(3),String.valueOf(serialNumber),cc.getString(4),cc.getString(5),cc.getString(6)
									);
							patients.add(item);
						} while (cc.moveToNext());
					}
					catch (Exception e)
					{
						Toast.makeText(getApplicationContext(),e.getMessage().toString(),Toast.LENGTH_LONG).show();
					}
				}
			}
			else
			{
				// When the table is empty, the adapter below is still set, with an empty list.
				Toast.makeText(getApplicationContext(),"No Data Found",Toast.LENGTH_LONG).show();
			}

			// The adapter keeps a full copy of patients for filtering, so it must be built after
			// the list is filled.
			patientAdapter = new ListAdapter(this, patients);
			lv.setAdapter(patientAdapter);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// selected item
					selectedPatient=(Listclass) lv.getItemAtPosition(position);
					showConfirmDialog(PatientList.this);
				}
			});

			// Filter the list as the search text changes
			inputSearch = (EditText) findViewById(R.id.inputSearch);
			inputSearch.addTextChangedListener(new TextWatcher() {

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				// Every edit filters again over the full copy using the whole current text, so
				// deleting characters widens the results again.
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					String text = inputSearch.getText().toString();
					patientAdapter.filter(text);
				}
			});

		}
		catch (Exception e) {
			AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Each menu entry finishes this screen and opens another. Every branch returns true, including
	 * unknown ids, so no click is passed on to other handlers.
	 */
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

				// Reopens this same screen to reload the list, passing the header label text as
				// "Ftype". onCreate then stores that text in selectedVisit.
				case R.id.menu6:
				{
					// Refresh page
				Intent myintent =new Intent(getApplicationContext(),PatientList.class);
				finish();
				Bundle bundle=new Bundle();
				bundle.putString("Ftype",data.getText().toString());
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



	
	
	/**
	 * Builds a full-width confirm dialog from a custom layout. It reads selectedPatient, so it is
	 * only opened after a row click has set that field.
	 */
	private void Showdailogbox(){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.customedailogbox);
		dialog.setTitle("PATIENT NOT FOUND");
		
		
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView text = (TextView)dialog.findViewById(R.id.CustextView1);
		// Shows the names in the order FirstName1, FirstName2, LastName1, LastName2, each
		// separated by a space.
		text.setText("Favor confirmar que el paciente seleccionado es\n" +
				selectedPatient.getFirstName1()+" " +selectedPatient.getFirstName2()+" "+selectedPatient.getLastName1()+" "+selectedPatient.getLastName2());
		text.setWidth(250);
		
		
		final Button dialogButton = (Button) dialog.findViewById(R.id.Cusbtnconfirm);
		dialogButton.setBackgroundResource(R.drawable.green);
		dialogButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only moves on when a patient is selected. PatientInfo receives the patient's visit
			// name as "Ftype", its id as "Pcode", its control number as text in "ConNum", and this
			// screen's selectedVisit as "SelectedVisite".
			if(selectedPatient!=null)
			{
		
			Intent i=new Intent(getApplicationContext(),PatientInfo.class);
		finish();
		Bundle b=new Bundle();
		b.putString("Ftype",selectedPatient.getVisitName());
		b.putString("Pcode",selectedPatient.getPatientId());
		b.putString("ConNum",String.valueOf(selectedPatient.getControlNumber()));
		b.putString("SelectedVisite",selectedVisit);
		i.putExtras(b);
		startActivity(i);
		overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
			dialog.dismiss();
			}
	
		}
		});

	dialog.show();
		
	
	}
	
	/**
	 * One patient row. Each field keeps the constructor argument of the same name; visitName holds
	 * the row's CustomerVisitName.
	 */
	public class Listclass {
		public String firstName1;
		public String lastName1;
		public String patientId;
		public int controlNumber;
		public String serialNumber;
		public String visitName;
		public String firstName2;
		public String lastName2;
	     public Listclass(String firstName1, String lastName1, String patientId,int controlNumber,String serialNumber,String visitName,String firstName2,String lastName2) 
	    {
	        this.firstName1= firstName1;
	        this.lastName1=lastName1;
	        this.patientId=patientId;
	        this.controlNumber=controlNumber;
	        this.serialNumber=serialNumber;
	        this.visitName=visitName;
	        this.firstName2=firstName2;
	        this.lastName2=lastName2;
	        
	        }

		public String getFirstName1(){
			return firstName1;    
		}
		public String getLastName1(){
			return lastName1;    
	    }
		public String getPatientId(){
			return patientId;    
	    }
		public int getControlNumber(){
	        return controlNumber;    
	    }
		public String getSerialNumber(){
	        return serialNumber;    
	    }
		public String getVisitName(){
	        return visitName;    
	    }
		public String getFirstName2(){
			return firstName2;    
		}
		public String getLastName2(){
			return lastName2;    
		}

	    public void setFirstName1(String firstName1) {
	        this.firstName1 = firstName1;
	    }
	    public void setLastName1(String lastName1) {
	        this.lastName1 = lastName1;
	    }
	    public void setPatientId(String patientId) {
	        this.patientId = patientId;
	    }
	    public void setControlNumber(int controlNumber) {
	        this.controlNumber = controlNumber;
	    }
	    public void setSerialNumber(String serialNumber) {
	        this.serialNumber = serialNumber;
	    }
	    public void setVisitName(String visitName) {
	        this.visitName = visitName;
	    }
	    public void setFirstName2(String firstName2) {
	        this.firstName2 = firstName2;
	    }
	    public void setLastName2(String lastName2) {
	        this.lastName2 = lastName2;
	    }
	    
	}

	/**
	 * Binds patients to rows of the newpaitenstsub layout and filters them itself by first and
	 * last name.
	 */
	public class ListAdapter extends ArrayAdapter<Listclass> 
	    {
	        /**
	         * This is the same list object the caller passed in, which is also the list the
	         * ArrayAdapter superclass displays, so changing it changes what is shown.
	         */
	        public ArrayList<Listclass> data = new ArrayList<Listclass>();
	        /**
	         * Row backgrounds alternate between these two colours by position.
	         */
	        public int[] colors = new int[] { 0x303399FF, 0x03000066 };
	        /**
	         * A snapshot of every row taken when the adapter is built; filter always searches this
	         * copy, never the shown list.
	         */
	        public ArrayList<Listclass> arraylist= new ArrayList<Listclass>();
	        public Context context;
	        
	        public ListAdapter(Context context, ArrayList<Listclass> data) 
	        {
	            super(context, R.layout.newpaitenstsub, data);
	            this.data = data;
	            arraylist = new ArrayList<Listclass>();
		        arraylist.addAll(data);
		        this.context = context;
		        
	      }

	      /**
	       * Reuses a recycled row and its ViewHolder when one is given, so findViewById runs only
	       * when a row is first inflated. Each row shows FirstName1, LastName1 and the serial.
	       */
	      @Override
	      public View getView(int position, View convertView, ViewGroup parent) 
	      {
	          View row = convertView;
	          ViewHolder holder = null;
	          Listclass patient = data.get(position);
	          if (row == null) {	        
              row = LayoutInflater.from(context).inflate( R.layout.newpaitenstsub, null);
              holder = new ViewHolder();
              holder.firstNameView = (TextView) row.findViewById(R.id.paamt);
              holder.lastNameView = (TextView) row.findViewById(R.id.patype);
              holder.serialView= (TextView) row.findViewById(R.id.psno);
              row.setTag(holder);
	          } 
	          else 
	          {
	          holder = (ViewHolder) row.getTag();
	          }	          
	          holder.firstNameView.setText(patient.getFirstName1().toString());
	          holder.lastNameView.setText(patient.getLastName1().toString());
	          holder.serialView.setText(patient.getSerialNumber().toString());
	          // The row at position 0 gets colors[0], position 1 gets colors[1], and position 2
	          // wraps to colors[0] again.
	          int colorPos = position % colors.length;
	          row.setBackgroundColor(colors[colorPos]);
	          return row;
	      }
	    public class ViewHolder {
	            public TextView firstNameView;
	            public TextView lastNameView;
	            public TextView serialView;
	         
	       
	    }

	        /**
	         * Matches rows whose lowercased FirstName1 or LastName1 contains the lowercased text.
	         * For example, "AN" becomes "an" and matches "Ana" and "Hernandez". Empty text matches
	         * every row, which brings back the full list.
	         */
	        public void filter(CharSequence charSequence) {
	        	String charText = charSequence.toString().toLowerCase();
	        	data.clear();
	    		for (Listclass patient : arraylist) {
	    			if (patient.getFirstName1().toString().toLowerCase()
	    					.contains(charText)||patient.getLastName1().toString().toLowerCase()
	    					.contains(charText)) {
	    				data.add(patient);
	    			}
	    		}
	            notifyDataSetChanged();
	    	}

			@Override
			public Filter getFilter() {
				return null;
			}
	    }


	/**
	 * Static entry points that inner listeners use to reach this activity's private navigation and
	 * dialog methods.
	 */
	public static void goBack(PatientList act){
		act.backevent();
	}
	public static void showConfirmDialog(PatientList act){
		
		act.Showdailogbox();
	}

}
