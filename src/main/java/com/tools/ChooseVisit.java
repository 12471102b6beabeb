/*
 * Lists every name in LabCustomerVisits. Tapping one finishes this screen and opens Visitepage
 * with that name under "Ftype". onCreate sets up the same custom action bar and popup menu used by
 * the other screens and fixes the header text to "Choose Visit". It then creates the database
 * helper before Loaddata reads from it, fills the ListView and attaches the tap handler. The back
 * button and the system back key both return to samplepickup.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseVisit  extends Activity {
	public Button backhome;
	public ListView visitListView;
	
    /**
     * One map per visit row: "a" holds the name, "b" holds the constant "1", and "c" holds the
     * drawable id as text. The adapter reads exactly these keys.
     */
    public List<Map<String, String>> visitSelectList = null;
    public SimpleAdapter visitselectImgadapter;
    public SQLiteDatabase sql;
    public Database_Helper loadDatabase;
    /**
     * Its text is set once to "Choose Visit", and that is the value menu6 sends as "Ftype".
     */
    public TextView visitModeTextView;
    
    public PopupMenu popup;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		// All setup is in one try, so a failure skips everything after it, including loading the
		// list.
		try
		{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
	    actionBar.setDisplayShowTitleEnabled(false);
	    LayoutInflater mInflater = LayoutInflater.from(ChooseVisit.this);
	    View mCustomView = mInflater
	       .inflate(R.layout.header, null);
	    actionBar.setCustomView(mCustomView);
	    actionBar.setDisplayShowCustomEnabled(true);
		    final ImageButton imgbtn1 = (ImageButton) findViewById(R.id.imageButton);
		    popup = new PopupMenu(ChooseVisit.this, imgbtn1);
		    popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());
		    imgbtn1.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    popup.show();
		    }
		    });
		    Option();
		visitModeTextView=(TextView) findViewById(R.id.data);
		visitModeTextView.setText("Choose Visit");
		loadDatabase=new Database_Helper(getApplicationContext());
		RelativeLayout l1=(RelativeLayout) findViewById(R.id.FrameLayout1);
		backhome=(Button)findViewById(R.id.button1);
		backhome.setOnClickListener(new View.OnClickListener() {
		public void onClick(View arg0) {
			goBack(ChooseVisit.this);
		}
		});
		// Must follow the creation of loadDatabase, because Loaddata opens the database through
		// it.
		Loaddata();
	}
	catch(Exception f)
	{AppHelper.reportError(f,getApplicationContext(),Toast.LENGTH_LONG);}
	
		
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
			     startActivity(nextScreen);
			     overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
			     return true;
			  }
	      else if (id == R.id.menu3) {
			  		Intent nextScreen = new Intent(getApplicationContext(), Downloadlogin.class);
			        finish();
				    startActivity(nextScreen);
				    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				    return true;
				}
	      else if (id == R.id.menu4) {
			   		Intent nextScreen = new Intent(getApplicationContext(), Uploadlogin.class);
			        finish();
				    startActivity(nextScreen);
				    overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				    return true;
				}
	      else if (id == R.id.menu5) {
		   		Intent nextScreen = new Intent(getApplicationContext(), CleareData.class);
		        finish();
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
	      b1.putString("Ftype",visitModeTextView.getText().toString());
	      nextScreen.putExtras(b1);
	      startActivity(nextScreen);
	      overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
	      return true;
	    }
	});
	}
	
	
	/**
	 * Reads all visit names, builds the maps, binds them through a SimpleAdapter and then attaches
	 * the tap handler in a second try.
	 */
	private void Loaddata(){
		try{
		    visitListView  = (ListView)findViewById(R.id.listSrvReportTool);
		 	
			
			 // A single image shared by every row. Stored as text under "c", it is parsed back to
			 // an int by SimpleAdapter and shown as a resource image.
			 int[] visitselectImgList = {R.drawable.c1};
		        
			 visitSelectList = new ArrayList<Map<String, String>>(); 
		        Map<String, String> item =null;
               
				sql= loadDatabase.getReadableDatabase();
				Cursor cur1 = sql.rawQuery("select CustomerVisitName from LabCustomerVisits",null);
				
				
				int count=cur1.getCount();
				// With zero rows no adapter is set and "No Data Found" is shown. The tap handler
				// is still attached below.
				if(count>0){
					if (cur1.moveToFirst()) {
						try{
						do {
							
							 item = new HashMap<String, String>();
							 item.put( "a", cur1.getString(0).toString());
							 item.put( "b", "1");
							 item.put( "c", Integer.toString(visitselectImgList[0]));
						    	 visitSelectList.add( item );
						       
						    }while(cur1.moveToNext());
						}
						catch(Exception t1){
							// Rows added before the failing row stay in the list, and the adapter
							// is still built from them.
							Toast.makeText(getApplicationContext(), t1.getMessage().toString(), Toast.LENGTH_LONG).show();
						}
						}
	        
		      
		        // The keys and view ids are paired by position, so "a" goes to Pt1, "b" to Pt2 and
		        // "c" to imageView1. Both arrays must keep the same length and order.
		        visitselectImgadapter = new SimpleAdapter(this, visitSelectList, R.layout.toollistsub,
				  new String[] { "a", "b", "c"}, 
				  new int[] {R.id.Pt1 ,R.id.Pt2,R.id.imageView1}  );
	            visitListView.setAdapter(visitselectImgadapter);
	            visitselectImgadapter.notifyDataSetChanged();
				}
				else{
					Toast.makeText(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG).show();
				}
		}
	         catch(Exception e)
		    {
		    	AppHelper.reportError(e,getApplicationContext(),Toast.LENGTH_LONG);
		    	// Returning here skips the listener setup, so list taps do nothing after a load
		    	// failure.
		    	return;
	        }
       
       try{
    	   
        visitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,  View view, final int position, long id) {
            	
            	 // getItemAtPosition returns the row's map, and visitName is its whole value under key "a",
            	 // so a visit name with a comma or an equals sign is passed on unchanged.
            	 Object row= visitListView.getItemAtPosition(position);
      	    	
      	    	String visitName="";
      	    	
                   try{
      	     	   visitName=((Map<String,String>) row).get("a");
                   }
                   catch(Exception f){AppHelper.reportError(f,getApplicationContext(),Toast.LENGTH_LONG);}
                   
              // If the lookup above threw, visitName is still "" and Visitepage opens with an empty
              // visit name.
              Intent nextScreen = new Intent(getApplicationContext(), Visitepage.class);
	       
	        // The screen is finished before Visitepage starts, so going back from there does not
	        // return to this list.
	        finish();
	        Bundle b1=new Bundle();
	    	b1.putString("Ftype",visitName);
	        nextScreen.putExtras(b1);
	        startActivity(nextScreen);
	     
	       overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);

	
    }
            });
            }catch(Exception f){AppHelper.reportError(f,getApplicationContext(),Toast.LENGTH_LONG);}
                  
        
		
	}
	/**
	 * Lets the anonymous back-button listener reach backevent on the given activity.
	 */
	private static void goBack(ChooseVisit activity)
	{
		activity.backevent();
	}
	/**
	 * Opens samplepickup without extras and with the left-slide animation pair used for backward
	 * moves.
	 */
	private void backevent(){
		Intent nextScreen = new Intent(getApplicationContext(), samplepickup.class);
	    finish();
	    startActivity(nextScreen);
	    overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}
	/**
	 * Replaces the default back behaviour so that back goes to samplepickup as well.
	 */
	public void onBackPressed() {
		backevent();
		
	}
}
