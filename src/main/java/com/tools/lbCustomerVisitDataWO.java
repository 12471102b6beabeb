/*
 * Shows the steps of a work-order lab visit and sends the visit's locally stored data to the
 * server. onCreate reads the patient fields from the launching Intent and fills the header text
 * views, then loadSteps fills a ListView from LabCustomerVisitStepsWo, where each row button opens
 * a photo or barcode-scan screen and carries those fields forward. The upload button starts the
 * Uploaddata task only when the steps named Foto and DPI are both Completed. The task runs five
 * upload methods in a fixed order on a worker thread, each reading its own SQLite table and
 * posting JSON or picture files. Only when all five succeed does it call ResetWODatabase and go to
 * Home; every navigation finishes this activity before starting the next one.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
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
import com.database.FileUploader;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.RestClient;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class lbCustomerVisitDataWO extends Activity{
    
    /**
     * Shared handle reassigned by loadSteps, each upload method and onPreExecute, so it holds
     * whichever readable or writable database was opened last; nothing here closes it.
     */
    public SQLiteDatabase database;
    public Database_Helper db = null;
    public Button backButton;
    public TextView typeText,nameText,controlNumberText,serviceText;
    /**
     * Patient code from the "Pcode" extra, passed unchanged to every screen this activity opens.
     */
    public String PatientCode;
    /**
     * Stays "" unless the launching Intent carries a "SelectedVisite" extra; backevent and the
     * barcode-scan row pass it on as they found it.
     */
    public String SelectedVisite = "";
    public PopupMenu popup;
    public ListView stepList;
    public ListAdapter adapter = null;
    /**
     * Rows of the step list; ListAdapter keeps a reference to this same list rather than a copy.
     */
    public ArrayList<Listclass> ListData = null;
    public Button uploadButton;

    /**
     * Endpoint for the raw picture files in SetLabCustomerPhoto; the JSON uploads go through
     * RestClient with their own relative paths instead.
     */
    private static final String SERVER_PATH = "https://api.sample-host.example//api/upload/PhotoPost";
    
    
    /**
     * These static wrappers let the Uploaddata task reach the private upload and navigation
     * methods through an explicit activity reference; each one only forwards the call and its
     * result.
     */
    public static void invokeBackEvent(lbCustomerVisitDataWO cls)
    {
        cls.backevent();
    }
    
    public static boolean callSetLabPatient(lbCustomerVisitDataWO cls)
    {
        return cls.SetLabPatient();
    }
    
    public static boolean callSetLabWOPatient(lbCustomerVisitDataWO cls)
    {
        return cls.SetLabWOPatient();
    }
    
    public static boolean callSetLabCustomerPhoto(lbCustomerVisitDataWO cls)
    {
        return cls.SetLabCustomerPhoto();
    }
    
    public static boolean callSetLabCustomerWoPhoto(lbCustomerVisitDataWO cls)
    {
        return cls.SetLabCustomerWoPhoto();
    }
    
    public static boolean callSetLabCustomerWoDocId(lbCustomerVisitDataWO cls)
    {
        return cls.SetLabCustomerWoDOCID();
    }
    
    /**
     * Returns the text after the last '/', so "/sdcard/pics/a.jpg" gives "a.jpg". A path with no
     * '/' gives an empty string, and a path ending in '/' also gives an empty string because the
     * substring starts past the end.
     */
    private String getfilename(String SourceString)
    {
        int pos=SourceString.lastIndexOf("/");
        String newstring ="";
        if(pos!=-1)
        {
        newstring = SourceString.substring(pos+1);
        }
        return newstring;
    }
    
    @Override
    public void onBackPressed() {
    	backevent();
    }
    
    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lbcustomervisitdatawo);
        try 
        {
        		
                // The action bar shows only the inflated header layout; the default icon and title
                // are turned off first so just the custom view remains.
                ActionBar actionBar = getActionBar();
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setDisplayShowTitleEnabled(false);
                LayoutInflater inflater = LayoutInflater.from(this);
                View customNav = inflater.inflate(R.layout.header, null);
                actionBar.setCustomView(customNav);
                actionBar.setDisplayShowCustomEnabled(true);
                        
                ImageButton btn = (ImageButton)findViewById(R.id.imageButton);
                
                // The menu button is hidden, although the popup and its listener are still set up.
                btn.setVisibility(View.GONE);
                // The popup is anchored to the hidden button, so it is only ever shown through
                // that button's click listener.
                popup = new PopupMenu(this, btn);
                MenuInflater menuInflater = popup.getMenuInflater();
                menuInflater.inflate(R.menu.main, popup.getMenu());
                btn.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) 
                    {
                        popup.show();
                    }
                });
                 
                // Must run after popup is assigned, because Option attaches its item listener to
                // that popup.
                Option();
                
                // The helper must exist before loadSteps, which reads the steps table through it
                // and wires the upload button's status checks.
                db = new Database_Helper(getApplicationContext());
                RelativeLayout frame1 = (RelativeLayout) findViewById(R.id.FrameLayout1);
                backButton = (Button) findViewById(R.id.button1);
                stepList = (ListView) findViewById(R.id.CusVisiteSteplist);
                Bundle extra =getIntent().getExtras();
                typeText = (TextView)findViewById(R.id.data);
                nameText = (TextView)findViewById(R.id.dataname1);
                controlNumberText = (TextView)findViewById(R.id.datanum);
                serviceText = (TextView)findViewById(R.id.dataService);
                uploadButton =(Button)findViewById(R.id.dpatient);
                // The only optional extra; the four text extras and "Pcode" below have toString
                // called on them directly, so a missing one throws and lands in the catch.
                if(extra.getString("SelectedVisite")!=null )
                {
                    SelectedVisite=  extra.getString("SelectedVisite").toString();
                }
                typeText.setText(extra.getString("Ftype").toString());
                nameText.setText(extra.getString("Fname").toString());
                controlNumberText.setText(extra.getString("ControlNum").toString());
                serviceText.setText(extra.getString("Servicename").toString());
                PatientCode = extra.getString("Pcode").toString();
                backButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        backevent();
                    }
                });
                
                // Called last because it needs stepList, uploadButton and db, all assigned above.
                loadSteps();
       } 
       catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
        } 
    }
    
    private void backevent()
    {
        // finish only marks the activity for closing, so the lines after it still run and can read
        // the text views to build the extras.
        Intent Previous = new Intent(getApplicationContext(),PatientInfoWO.class);
        finish();
        Bundle b1 =new Bundle();
        b1.putString("Ftype", typeText.getText().toString());
        b1.putString("Pcode", (String)PatientCode);
        // The control number goes out under "ConNum", while this activity itself receives it under
        // "ControlNum".
        b1.putString("ConNum", controlNumberText.getText().toString());
        b1.putString("SelectedVisite", SelectedVisite);
        Previous.putExtras(b1);
        startActivity(Previous);
        overridePendingTransition( R.anim.activity_slide_in_left, R.anim.activity_slide_out_right );
        
    }
    
    private void GotoPage()
    {
        Intent gotopage = new Intent(getApplicationContext(),Visitepage.class);
        finish();
        Bundle b =new Bundle();
        b.putString("Ftype", !SelectedVisite.equals("") ?  SelectedVisite : typeText.getText().toString());
        b.putString("Pcode", (String)PatientCode);
        gotopage.putExtras(b);
        gotopage.putExtras(b);
        startActivity(gotopage);
        overridePendingTransition( R.anim.activity_slide_in_left, R.anim.activity_slide_out_right );
        
    }
    
    private void loadSteps()
    {
        try {
                ListData = new ArrayList<Listclass>();
                database = db.getReadableDatabase();
                // DISTINCT collapses duplicate step rows that agree on name, status and action;
                // the list follows the Sequence column.
                String querystr ="select distinct StepName,Status,StepAction from LabCustomerVisitStepsWo  Order By Sequence";
                Cursor csr = database.rawQuery(querystr, null);
                // An empty table gives a "No Data Found" toast, but the adapter is still set with
                // the empty list and the upload button is still wired below.
                if(csr.getCount()>0)
                {
                    if (csr.moveToFirst()) 
                    {
                        try {
                            do 
                            {
                                // Cursor columns 0, 1 and 2 map to step name, status and action in
                                // the order the query selects them.
                                Listclass cl = new Listclass(
                                csr.getString(0),//STepname
                                csr.getString(1),// Status
                                csr.getString(2));//StepAction
                                ListData.add(cl);                               
                            } 
                            while (csr.moveToNext());
                         }
                        catch(Exception ex)
                        {
                            Toast.makeText( getApplicationContext(),ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                        }
                    } 
                }
                else {
                    Toast.makeText( getApplicationContext(),"No Data Found", Toast.LENGTH_LONG).show();
                }
            // The adapter is rebuilt from ListData on each call, so statuses reflect the table as
            // it is when this screen opens.
            adapter = new ListAdapter(this, ListData);
            stepList.setAdapter(adapter);
            uploadButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // the DPI status is only queried once the photo step is completed
                    if(db.GetVal("Select Status From LabCustomerVisitStepsWo Where StepName='Foto' ").equals("Completed")
                            && db.GetVal("Select Status From LabCustomerVisitStepsWo Where StepName='DPI'").equals("Completed"))
                    {
                    	// The five uploads then run off the UI thread; the button stays disabled
                    	// until the task finishes.
                    	new Uploaddata().execute();
                    }
                    else
                    {
                    	// Shown when either picture step is not yet Completed, so no upload
                    	// starts.
                    	showValidationDialog();
                    }
                }
            });
       }
       catch(Exception ex)
       {
          Toast.makeText(getApplicationContext(), ex.getMessage().toString(), Toast.LENGTH_LONG).show();
       }
    }
    public void showValidationDialog(){
    	final Dialog dailog=new Dialog(lbCustomerVisitDataWO.this);
    	// The no-title feature is requested before setContentView so the dialog shows only the
    	// custom layout.
    	dailog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dailog.setContentView(R.layout.customedailogbox);
    	dailog.setTitle("VALIDATION");
    	// Full width, height fitted to content; this must follow setContentView to apply to the
    	// inflated layout.
    	dailog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
    	TextView text=(TextView)dailog.findViewById(R.id.CustextView1);
    	// Tells the user that the patient photo or the document photo has not been taken yet.
    	text.setText("No se ha completado, falta tomar la foto del paciente y/o la foto del DPI\ufffd");
    	text.setWidth(250);
    	Button okButton=(Button)dailog.findViewById(R.id.Cusbtnconfirm);
    	okButton.setText("OK");
    	okButton.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// The dialog holds no state, so dismissing it is all the OK button needs to do.
				dailog.dismiss();
			}
		});
    	dailog.show();
    }
    
    /**
     * Plain row model with one step's name, status and action as read from
     * LabCustomerVisitStepsWo; the setters are not called in this activity.
     */
    public class Listclass {
        public String stepName; 
        public String status;
        public String stepAction;

        public Listclass(
            String stepName, 
            String status,
            String stepAction)
        {
        this.stepName = stepName;
        this.status =status;
        this.stepAction = stepAction;
        }

        public String getStepaction() {
            return  stepAction;
        }

        public String getStepName() {
            return stepName;
        }
        
        public String getStatus(){
            return status;
        }

        public void setStepaction(String stepAction) {
            this.stepAction = stepAction;
        }
        
        public void setStepName(String stepName) {
            this.stepName = stepName;
        }
       
        public void setStatus(String status) {
            this.status = status;
        }
    }
    
    /**
     * Binds each Listclass to one button row and routes the button click by the step's action
     * text.
     */
    public class ListAdapter extends ArrayAdapter<Listclass> {
        
        public ArrayList<Listclass> data = new ArrayList<Listclass>();
        public Context context;
        public ListAdapter(Context context, ArrayList<Listclass> ListData) {
            super(context, R.layout.lbcustomervisitdatasubwo, ListData);
            // The field now points at the activity's ListData, so the list created in the field
            // initializer is dropped.
            this.data = ListData;
            this.context = context;
        }

        /**
         * Caches the row button, and its own background, so recycled views skip findViewById.
         */
        public class ViewHolder {
            public Button button;
            public Drawable background;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Read on every call, whether the row view is new or recycled.
            final Listclass ListItem = data.get(position);
            // Only freshly inflated rows get a holder and a click listener; recycled rows reuse
            // both from their tag.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.lbcustomervisitdatasubwo, null);
                viewHolder = new ViewHolder();
                viewHolder.button = (Button) convertView.findViewById(R.id.labcusstepsubbtn);
                // The original background is captured before any green color is applied, so it can
                // be restored when a recycled row shows a step that is not completed.
                viewHolder.background = viewHolder.button.getBackground();
                // One listener per inflated row; it reads the current step from the button tag, so
                // it follows whatever step the row is later rebound to.
                viewHolder.button.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The step bound last to this (possibly recycled) row.
                        Listclass ListItem = (Listclass) v.getTag();
                        try {
                            // Step actions are matched as exact strings, case included.
                            if(ListItem.getStepaction().toString().equals("Take Picture"))
                            {
                                // Every needed field is copied into the bundle because the target
                                // screen is started after this one finishes.
                                Intent GoPhoto = new Intent(getApplicationContext(),TakePhotoWO.class);
                                finish();
                                Bundle b1 = new Bundle();
                                b1.putString("Ftype", typeText.getText().toString());
                                b1.putString("Fname", nameText.getText().toString());
                                b1.putString("ControlNum", controlNumberText.getText().toString());
                                b1.putString("Servicename", serviceText.getText().toString());
                                b1.putString("Pcode",(String) PatientCode.toString());
                                b1.putString("BtnType", (String) ListItem.getStepName().toString());
                                // The photo screen always receives "SECONDMODUAL" here, whereas
                                // the barcode branch below passes the current SelectedVisite
                                // through.
                                b1.putString("SelectedVisite", "SECONDMODUAL");
                                GoPhoto.putExtras(b1);
                                startActivity(GoPhoto);
                                outerActivity().overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left );                               
                            }
                            else if(ListItem.getStepaction().toString().equals("Scan Barcode")) {
                                Intent ScanDoc = new Intent(getApplicationContext(),StepBarcodeScan.class);
                                finish();
                                Bundle b2 = new Bundle();
                                b2.putString("Ftype", typeText.getText().toString());
                                b2.putString("Fname", nameText.getText().toString());
                                b2.putString("ControlNum", controlNumberText.getText().toString());
                                b2.putString("Servicename", serviceText.getText().toString());
                                b2.putString("Pcode",(String) PatientCode.toString());
                                b2.putString("BtnType", (String) ListItem.getStepName().toString());
                                // Unlike the photo branch, the stored visit selection is forwarded
                                // as it is, which may be "".
                                b2.putString("SelectedVisite", SelectedVisite);
                                ScanDoc.putExtras(b2);
                                startActivity(ScanDoc);
                                outerActivity().overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left );
                                
                            }
                            else {
                                // Any other action leaves the row button without effect.
                                return;
                            }
                        }  
                        catch(Exception ex)
                        {
                        Toast.makeText(getApplicationContext(), ex.getMessage().toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                // The holder rides on the row view so later getView calls for this recycled view
                // can skip findViewById.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.button.setText(ListItem.getStepName().toString());
            // The tag is refreshed on every bind; the click listener depends on it holding the
            // step currently shown.
            viewHolder.button.setTag(ListItem);
            // Completed steps are colored green; every other status restores the saved background,
            // otherwise a recycled row could keep a green color from an earlier step.
            if(ListItem.getStatus().toString().equals("Completed")){
                viewHolder.button.setBackgroundColor(getResources().getColor(R.drawable.green));
            } else {
                viewHolder.button.setBackground(viewHolder.background);
            }
            return convertView;
        }
        /**
         * Gives the inner listener an explicit reference to the enclosing activity for the
         * transition call.
         */
        final lbCustomerVisitDataWO outerActivity() {
        return lbCustomerVisitDataWO.this;
        }
    }
    
    @SuppressLint("NewApi")
    private void Option() {
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() 
        {
            public boolean onMenuItemClick(MenuItem item) 
            {
                int id = item.getItemId();
                try 
                {
                    // Items menu1 to menu5 open their screens without extras and return at once.
                    if (id == R.id.menu1) 
                    {
                        Intent Home = new Intent(getApplicationContext(),Home.class);
                        finish();
                        startActivity(Home);
                        overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left );
                        return true;
                    }                   
                    
                    else if (id == R.id.menu2) {
                            Intent choosevist = new Intent(getApplicationContext(),ChooseVisit.class);
                            finish();
                            startActivity(choosevist);
                            overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left );
                            return true;
                    }
                    
                    else if (id == R.id.menu3) {
                            Intent download = new Intent(getApplicationContext(),Downloadlogin.class);
                            finish();
                            startActivity(download);
                            overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left );
                            return true;
                    }    
                    
                    else if (id == R.id.menu4) {
                            Intent upload = new Intent(getApplicationContext(),Uploadlogin.class);
                            finish();
                            startActivity(upload);
                            overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left );
                            return true;
                    }
                    
                    else if (id == R.id.menu5) {
                            Intent clear = new Intent(getApplicationContext(),CleareData.class);
                            finish();
                            startActivity(clear);
                            overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left );
                            return true;
                    }
                    
                    else if (id != R.id.menu6) {
                       return true;
                    }           
                    
                }     
                catch (Exception e) {
                    // Exceptions are reported and the click is still reported as handled.
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    return true;
                }       
                // Reached only for menu6; the list screen is given the current "Ftype" text.
                Intent back = new Intent(getApplicationContext(),PatientList.class);
                finish();
                Bundle b =new Bundle();
                b.putString("Ftype", typeText.getText().toString());
                back.putExtras(b);
                startActivity(back);
                overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left );
                return true;
            }
        });
    }
    
    /**
     * Reads the patient rows, sends one JSON body to /api/WOUpload/SetLabPatient, and on a "true"
     * Status marks the table as uploaded. An empty table skips the request and returns true; any
     * exception is toasted and gives false.
     */
    private boolean SetLabPatient(){
        try {
            database = db.getReadableDatabase();
            String json = "";
            // Column positions matter: the object below reads indices 4, 6 to 17, 0, 19 and 21, so
            // adding or reordering selected columns shifts every field.
            String querystr = "select Distinct L.CustomerVisitName,L.CustomerName,L.CustomerLocation,L.PortalID,L.PatientID,L.ControlNumber,L.FirstName1,L.FirstName2,L.LastName1,L.LastName2,L.SEX,L.ZONE,L.HomePhone,L.CellPhone,L.email1,L.DOB,L.PatientCompanyID,L.PatientNationalID,L.CompanyLocation,L.ServiceName,L.CustomerVisitStepsGenerated,L.MarriedLastName,L.PatientServiced from LabPatientsWo As L Left OUter Join LabCustomerVisitStepsWo AS L1 On L.ControlNumber=L1.ControlNumber";
            // The query has no Uploaded filter, so every row in LabPatientsWo is read and sent on
            // each run.
            Cursor csr = database.rawQuery(querystr, null);
            if(csr.getCount()>0)
            {
                if (csr.moveToFirst()) 
                {
                    do 
                    {
                        // One JSON object is appended per cursor row, with no separator or
                        // enclosing array added.
                        json=json+"{";
                        // PatientID is read as an integer and then written as a quoted string; the
                        // other fields go through JSONObject.quote, which escapes quotes and
                        // control characters.
                        json=json+"\"PatientID\":\""+ (String.valueOf(csr.getInt(4)))+"\",";
                        json=json+"\"FirstName1\":"+ JSONObject.quote(csr.getString(6))+",";
                        json=json+"\"FirstName2\":"+ JSONObject.quote(csr.getString(7))+",";
                        json=json+"\"LastName1\":"+ JSONObject.quote(csr.getString(8))+",";
                        json=json+"\"LastName2\":"+ JSONObject.quote(csr.getString(9))+",";
                        json=json+"\"MarriedLastName\":"+ JSONObject.quote(csr.getString(21))+",";
                        json=json+"\"SEX\":"+ JSONObject.quote(csr.getString(10))+",";
                        json=json+"\"ZONE\":"+ JSONObject.quote(csr.getString(11))+",";
                        json=json+"\"HomePhone\":"+ JSONObject.quote(csr.getString(12))+",";
                        json=json+"\"CellPhone\":"+ JSONObject.quote(csr.getString(13))+",";
                        json=json+"\"email1\":"+ JSONObject.quote(csr.getString(14))+",";
                        json=json+"\"DOB\":"+ JSONObject.quote(csr.getString(15))+",";
                        json=json+"\"PatientCompanyID\":"+ JSONObject.quote(csr.getString(16))+",";
                        json=json+"\"PatientNationalID\":"+ JSONObject.quote(csr.getString(17))+",";
                        json=json+"\"CustomerVisitName\":"+ JSONObject.quote(csr.getString(0))+",";
                        json=json+"\"CustomerName\":"+ JSONObject.quote(csr.getString(19));
                        json=json+"}";
                                             
                    }
                    while(csr.moveToNext());
                    StringBuilder SB = new StringBuilder(json);
                    String JSONValue = SB.toString();
                    RestClient client =  new RestClient("/api/WOUpload/SetLabPatient");
                    String result = client.POST(JSONValue);
                    JSONObject jsonResp = new JSONObject(result);
                    // The server reply must be a JSON object whose "Status" string is exactly
                    // "true"; otherwise its "Message" is toasted and the method returns false.
                    if(jsonResp.getString("Status").equals("true")==false){
                        DisplayMsg(jsonResp.getString("Message"));
                        return false;
                    }
                    else
                    {
                        database = db.getWritableDatabase();
                        ContentValues cv = new  ContentValues();
                        cv.put("Uploaded", "True");
                        // Only rows not already marked 'True', including rows where Uploaded is
                        // NULL, are updated.
                        database.update("LabPatientsWo", cv,"Uploaded<>'True' OR  Uploaded IS NULL" , null);
                    }
                }
            }
            // Also reached when the cursor is empty, so a table with no rows counts as a success.
            return true;
        }
        catch(Exception e){
                DisplayMsg(e.getMessage().toString());
                return false;
        }
    }
    
    /**
     * Same flow as SetLabPatient, but for LabWOPatients and /api/WOUpload/SetLabWOPatient, and it
     * marks nothing as uploaded on success.
     */
    private boolean SetLabWOPatient(){
        try {
            database = db.getReadableDatabase();
            String json = "";
            // NULL placeholder columns keep the same positions as the SetLabPatient query, so
            // index 4 is WO, 21 is MarriedLastName and 23 is CustomerVisit.
            String querystr = "select Distinct L.CustomerVisitName,L.CustomerName,L.CustomerLocation,Null As PortalID,L.WO,L.ControlNumber,L.FirstName1,L.FirstName2,L.LastName1,L.LastName2,L.SEX,L.ZONE,L.HomePhone,L.CellPhone,L.email1,L.DOB,L.PatientCompanyID,L.PatientNationalID,Null As CompanyLocation,Null As ServiceName,Null As CustomerVisitStepsGenerated,L.MarriedLastName,Null As PatientServiced,CustomerVisit from LabWOPatients As L";
            Cursor csr = database.rawQuery(querystr, null);
            if(csr.getCount()>0)
            {
                if (csr.moveToFirst()) 
                {
                    do 
                    {
                        json=json+"{";
                        // WO is sent as a quoted string, unlike PatientID in SetLabPatient, which
                        // is read as an integer first.
                        json=json+"\"WO\":"+ JSONObject.quote(csr.getString(4))+",";
                        json=json+"\"FirstName1\":"+ JSONObject.quote(csr.getString(6))+",";
                        json=json+"\"FirstName2\":"+ JSONObject.quote(csr.getString(7))+",";
                        json=json+"\"LastName1\":"+ JSONObject.quote(csr.getString(8))+",";
                        json=json+"\"LastName2\":"+ JSONObject.quote(csr.getString(9))+",";
                        json=json+"\"MarriedLastName\":"+ JSONObject.quote(csr.getString(21))+",";
                        json=json+"\"SEX\":"+ JSONObject.quote(csr.getString(10))+",";
                        json=json+"\"ZONE\":"+ JSONObject.quote(csr.getString(11))+",";
                        json=json+"\"HomePhone\":"+ JSONObject.quote(csr.getString(12))+",";
                        json=json+"\"CellPhone\":"+ JSONObject.quote(csr.getString(13))+",";
                        // The key here is "Email1", while SetLabPatient sends "email1"; each
                        // endpoint receives its key as written.
                        json=json+"\"Email1\":"+ JSONObject.quote(csr.getString(14))+",";
                        json=json+"\"DOB\":"+ JSONObject.quote(csr.getString(15))+",";
                        json=json+"\"PatientCompanyID\":"+ JSONObject.quote(csr.getString(16))+",";
                        json=json+"\"PatientNationalID\":"+ JSONObject.quote(csr.getString(17))+",";
                        json=json+"\"CustomerVisitName\":"+ JSONObject.quote(csr.getString(0))+",";
                        json=json+"\"CustomerName\":"+ JSONObject.quote(csr.getString(1))+",";
                        // Last field, so no trailing comma before the closing brace.
                        json=json+"\"CustomerVisit\":"+ JSONObject.quote(csr.getString(23));
                        json=json+"}";
                        
                    }
                    while(csr.moveToNext());
                    StringBuilder SB = new StringBuilder(json);
                    String JSONValue = SB.toString();
                    RestClient client =  new RestClient("/api/WOUpload/SetLabWOPatient");
                    String result = client.POST(JSONValue);
                    JSONObject jsonResp = new JSONObject(result);
                    // Same rule as SetLabPatient: any "Status" other than "true" is a failure,
                    // with the server's "Message" shown.
                    if(jsonResp.getString("Status").equals("true")==false){
                        DisplayMsg(jsonResp.getString("Message"));
                        return false;
                    }
                }
            }
            return true;
        }
        catch(Exception e){
                DisplayMsg(e.getMessage().toString());
                return false;
        }
    }
    
    /**
     * First uploads each patient photo file, then each document-ID picture file. Returns false
     * when a picture fails to upload or something outside the per-row handlers throws.
     */
    private boolean SetLabCustomerPhoto(){
        // Starts true and is only ever set to false, so a single failed picture in either table
        // makes the whole method report failure.
        boolean sent = true;
        try {
            database = db.getReadableDatabase();
            // Every row in the table is read whatever its Uploaded value, so pictures already sent
            // are sent again on the next run.
            String querystr = "Select PatientPhotoID,PatientID,PatientPhoto,CustomerVisitName,ControlNumber from PatientPhotoWO";
            Cursor csr = database.rawQuery(querystr, null);
            if (csr.getCount() > 0) {
                if (csr.moveToFirst()) {
                    do {
                         // A per-row try keeps one unreadable file or bad response from stopping
                         // the remaining rows. Errors are shown as toasts and make the method
                         // return false.
                         try 
                         {
                            File file = new File(csr.getString(2));
                            // A row whose file no longer exists is skipped without changing sent,
                            // so missing files do not count as failures.
                            if (file.exists()) 
                            {
                                FileInputStream is = new FileInputStream(csr.getString(2));
                                // The server receives only the file name, the same name
                                // SetLabCustomerWoPhoto later posts in its JSON.
                                FileUploader fs = new FileUploader(SERVER_PATH,getfilename(csr.getString(2)), "");
                                String response =  fs.Send_Now(is);
                                JSONObject jsonResp = new JSONObject(response);
                                // Success means the response JSON has "Result" equal to "Success";
                                // only then is this row marked uploaded.
                                if(jsonResp.getString("Result").equals("Success"))
                                { 
                                    database=db.getWritableDatabase();
                                    ContentValues cv =new  ContentValues();
                                    
                                    cv.put("Uploaded", "True");
                                    // The update targets just this row by its integer ID, so other
                                    // rows keep their Uploaded value.
                                    database.update("PatientPhotoWO", cv, "PatientPhotoID="+csr.getInt(0), null);
                                }
                                else
                                {
                                    sent = false;
                                }
                            }
                        }
                        catch(Exception E)
                            {
                            DisplayMsg(E.getMessage().toString());
                            sent = false;
                        }
                    } 
                    while (csr.moveToNext());
                }
         }
        // The photo cursor is closed before the same variable is reused for the document-picture
        // table.
        csr.close();
        
        database = db.getReadableDatabase();
        // Second pass, with the same per-file rules, over the document-ID pictures.
        querystr = "Select PatientDocID,PatientID,DocumentoIDPicture,CustomerVisitName,ControlNumber from PatientDocumentIDPictureWo";
        csr = database.rawQuery(querystr, null);
        if (csr.getCount() > 0) {
            if (csr.moveToFirst()) {
                do {
                     try 
                     {
                        File file = new File(csr.getString(2));
                        if (file.exists()) 
                        {
                            
                            FileInputStream is = new FileInputStream(csr.getString(2));
                            FileUploader fs = new FileUploader(SERVER_PATH,getfilename(csr.getString(2)), "");
                            String response =  fs.Send_Now(is);
                            JSONObject jsonResp = new JSONObject(response);
                            if(jsonResp.getString("Result").equals("Success"))
                            { 
                                database=db.getWritableDatabase();
                                ContentValues cv =new  ContentValues();
                                
                                cv.put("Uploaded", "True");
                                // SQLite table names are case-insensitive, so this is the same
                                // table SetLabCustomerWoDOCID reads as PatientDocumentIDPictureWO.
                                database.update("PatientDocumentIDPictureWo", cv, "PatientDocID="+csr.getInt(0), null);
                            }
                            else
                            {
                                sent = false;
                            }
                        }
                    }
                    catch(Exception E)
                        {
                        DisplayMsg(E.getMessage().toString());
                        sent = false;
                    }
                } 
                while (csr.moveToNext());
            }
     }       
        csr.close();
        // True only if no picture in either table failed to upload and no exception occurred.
        return sent;
        }
    catch(Exception e){
            // Failures outside the per-row handlers, such as a query error, end the whole method
            // here; the toast is posted to the UI thread because this runs on the task's worker
            // thread.
            final String Msg = e.getMessage().toString();
            runOnUiThread(new Runnable() {
                public void run() { Toast.makeText(lbCustomerVisitDataWO.this, Msg, Toast.LENGTH_SHORT).show(); }
            });
            return false;
    }
    }
    
    /**
     * Posts a JSON array describing every photo row to /api/upload/SetLabPatientPhoto. An empty
     * table sends nothing and returns true; a reply whose "Result" is not "Success" returns false
     * without a message, leaving the report to Uploaddata.
     */
    private boolean SetLabCustomerWoPhoto(){
        try {
            String json = "[";
            database = db.getReadableDatabase();
            String querystr = "select PatientID,PatientPhoto,CustomerVisitName,ControlNumber,Addedby from PatientPhotoWO";
            Cursor csr = database.rawQuery(querystr, null);
            if(csr.getCount()>0)
            {
                if (csr.moveToFirst()) 
                {                     
                            do
                            {
                                json=json+"{";
                                json=json+"\"PatientID\":\""+ (String.valueOf(csr.getInt(0)))+"\",";
                                // Only the file name is sent, not the device path, matching the
                                // name given to the file upload in SetLabCustomerPhoto.
                                json=json+"\"PatientPhoto\":"+ JSONObject.quote(getfilename(csr.getString(1)))+",";
                                json=json+"\"CustomerVisitName\":"+ JSONObject.quote(csr.getString(2))+",";
                                json=json+"\"ControlNumber\":"+ JSONObject.quote(csr.getString(3))+",";
                                json=json+"\"Addedby\":"+ JSONObject.quote(csr.getString(4));
                                // Each object ends with a comma so rows can be joined without
                                // tracking the last one; the final comma is removed after the
                                // loop.
                                json=json+"},";                        
                            }
                            while(csr.moveToNext());
                            
                     StringBuilder SB = new StringBuilder(json);
                     // Drops the last comma before closing the array; for two rows "[{a},{b},"
                     // becomes "[{a},{b}" and then "[{a},{b}]".
                     SB.deleteCharAt(SB.length()-1);         
                     json=SB.toString()+"]";
                     RestClient client =  new RestClient("/api/upload/SetLabPatientPhoto");
                     String result = client.POST(json);
                     JSONObject jsonResp = new JSONObject(result);
                     // Any "Result" other than exactly "Success" counts as a failure.
                     if(jsonResp.getString("Result").equals("Success")!=true)
                     {
                         return false;
                     }  
                }
            }
            // Reached when there are no rows or the server answered "Success".
            return true;
            }
        catch(Exception e){
                 final String Msg = e.getMessage().toString();
                 runOnUiThread(new Runnable() {
                    public void run() { Toast.makeText(lbCustomerVisitDataWO.this, Msg, Toast.LENGTH_SHORT).show(); }
                });
                return false;
        }   
    }
        
    /**
     * Same array-building flow as SetLabCustomerWoPhoto, for the document-ID pictures and
     * /api/upload/SetLabPatientDocumentPhoto.
     */
    private boolean SetLabCustomerWoDOCID(){
        try {
            String json = "[";
            database = db.getReadableDatabase();
            // Reads the same table that SetLabCustomerPhoto uploaded files from, since SQLite
            // matches table names regardless of case.
            String querystr = "select PatientID,DocumentoIDPicture,CustomerVisitName,ControlNumber,Addedby from PatientDocumentIDPictureWO";
            Cursor csr = database.rawQuery(querystr, null);
            if(csr.getCount()>0)
            {
                if (csr.moveToFirst()) 
                {                     
                            do
                            {
                                json=json+"{";
                                json=json+"\"PatientID\":\""+ (String.valueOf(csr.getInt(0)))+"\",";
                                // As with the photos, only the file name after the last '/' is
                                // sent.
                                json=json+"\"DocumentoIDPicture\":"+ JSONObject.quote(getfilename(csr.getString(1)))+",";
                                json=json+"\"CustomerVisitName\":"+ JSONObject.quote(csr.getString(2))+",";
                                json=json+"\"ControlNumber\":"+ JSONObject.quote(csr.getString(3))+",";
                                json=json+"\"Addedby\":"+ JSONObject.quote(csr.getString(4));
                                json=json+"},";                        
                            }
                            while(csr.moveToNext());
                            
                     StringBuilder SB = new StringBuilder(json);
                     // Removes the trailing comma left by the last object, as in the photo method.
                     SB.deleteCharAt(SB.length()-1);         
                     json=SB.toString()+"]";
                     RestClient client =  new RestClient("/api/upload/SetLabPatientDocumentPhoto");
                     String result = client.POST(json);
                     JSONObject jsonResp = new JSONObject(result);
                     if(jsonResp.getString("Result").equals("Success")!=true)
                     {
                         return false;
                     }  
                }
            }
            // No rows, or a "Success" reply, both count as success.
            return true;
            }
        catch(Exception e){
                 final String Msg = e.getMessage().toString();
                 runOnUiThread(new Runnable() {
                    public void run() { Toast.makeText(lbCustomerVisitDataWO.this, Msg, Toast.LENGTH_SHORT).show(); }
                });
                return false;
        }
    }
    
    
    /**
     * Toasts must be shown on the UI thread, and the upload methods that call this run inside the
     * task's background work.
     */
    private void DisplayMsg(final String Msg){
        runOnUiThread(new Runnable() {
            public void run() { Toast.makeText(lbCustomerVisitDataWO.this, Msg.toString(), Toast.LENGTH_SHORT).show(); }
        });
    }
    
    
    /**
     * Runs the five uploads in order on a worker thread, then on the UI thread either resets the
     * local WO data and goes Home, or stays here so the upload can be tried again.
     */
    public class Uploaddata extends AsyncTask<Void,Void,Void>
    {
        /**
         * Created in onPreExecute and dismissed in onPostExecute, so it must not be touched before
         * the task executes.
         */
        public ProgressDialog pDialog ;
        /**
         * Written in doInBackground and read in onPostExecute; true means at least one step failed
         * or an exception escaped.
         */
        public Boolean failed=false;
        @Override
        public Void doInBackground(Void...params)
        {
            try 
            {
                // Each step runs even when an earlier one failed; a failure only adds its own
                // toast and is combined into failed at the end.
                Boolean patientsSent=callSetLabPatient(lbCustomerVisitDataWO.this);
                if(patientsSent==false){
                    runOnUiThread(new Runnable() {
                        public void run() { Toast.makeText(lbCustomerVisitDataWO.this, "Uploading Patients Info Data Fail..", Toast.LENGTH_SHORT).show(); }
                    });
                }
                
                Boolean woPatientsSent=callSetLabWOPatient(lbCustomerVisitDataWO.this);
                if(woPatientsSent==false){
                    runOnUiThread(new Runnable() {
                        public void run() { Toast.makeText(lbCustomerVisitDataWO.this, "Uploading Work order Info Data Fail..", Toast.LENGTH_SHORT).show(); }
                    });
                }

                // Picture files are sent before the two JSON steps that describe them by file
                // name.
                Boolean pictureFilesSent =callSetLabCustomerPhoto(lbCustomerVisitDataWO.this);
                if(pictureFilesSent==false)
                {
                    runOnUiThread(new Runnable() {
                        public void run() { Toast.makeText(lbCustomerVisitDataWO.this, "Uploading Photo Info Data Fail..", Toast.LENGTH_SHORT).show(); }
                    });
                }
                
                Boolean photosSent =callSetLabCustomerWoPhoto(lbCustomerVisitDataWO.this);
                if(photosSent==false)
                {
                    runOnUiThread(new Runnable() {
                        public void run() { Toast.makeText(lbCustomerVisitDataWO.this, "Photo data upload fail", Toast.LENGTH_SHORT).show(); }
                    });
                }

                Boolean docIdsSent =callSetLabCustomerWoDocId(lbCustomerVisitDataWO.this);
                if(docIdsSent==false)
                {
                    runOnUiThread(new Runnable() {
                        public void run() { Toast.makeText(lbCustomerVisitDataWO.this, "DocId data upload fail", Toast.LENGTH_SHORT).show(); }
                    });
                }
                
                // failed is true when any step failed. The ternary binds last, so this reads (all
                // five results true) ? false : true. For example, all five true gives false; one
                // false result anywhere gives true.
                failed=patientsSent.booleanValue() && woPatientsSent.booleanValue() && pictureFilesSent.booleanValue() && photosSent.booleanValue() && docIdsSent.booleanValue() == true ? false : true;
            }
            catch (Exception ex)
            {
                // An exception that escapes the steps marks the whole run as failed, so
                // onPostExecute neither resets data nor leaves the screen.
                Log.e("Upload",ex.getMessage());
                failed =true;
            }
            return null;
         }
         
        @Override  
        public void onPostExecute(Void p)
        {
            super.onPostExecute(p);
            // The dialog is dismissed and the button re-enabled whatever the outcome, so a failed
            // run can be retried.
            pDialog.dismiss();
            uploadButton.setEnabled(true);
            if (failed == false)
            { 
                // Only a fully successful run hands the local WO data to ResetWODatabase; after
                // any failure the tables stay as they are for the next attempt.
                db.ResetWODatabase();
                Toast.makeText(getApplicationContext(), "Data Uploading Successfully....", Toast.LENGTH_LONG).show();
                 
                Intent Home = new Intent(getApplicationContext(),Home.class);
                finish();
                startActivity(Home);
                overridePendingTransition( R.anim.activity_slide_in_right, R.anim.activity_slide_out_left );
                 
            }

         }
        @Override    
        public void onPreExecute()
         {
            // Runs on the UI thread before doInBackground; disabling the button here blocks a
            // second task from starting while one is running.
            database = db.getReadableDatabase();
            uploadButton.setEnabled(false);
            pDialog = new ProgressDialog(lbCustomerVisitDataWO.this);
            pDialog.setMessage("Uploading data...");
            pDialog.setTitle("Upload");
            pDialog.setIndeterminate(false);
            // Not cancelable, so the user cannot dismiss the dialog while the upload is in
            // progress.
            pDialog.setCancelable(false);
            pDialog.show();
         }
         
    }
}
