/*
 * Shows a fixed five-entry menu for sample pickup and routes each tap to another screen. onCreate
 * sets up the header popup, which Option wires. Createmenu then counts the LabCustomerVisitSteps
 * rows marked uploaded, builds the five Listclass rows with icons from rowIcons and binds them
 * with ListAdapter. The click listener dispatches on each row's title text, so the titles built in
 * Createmenu must match exactly the strings compared in the listener and in getView. The upload
 * entry is gated by two counts from the database, and back navigation returns to Tools.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

import java.util.ArrayList;

public class samplepickup extends Activity {

	public ListView listView;
	/**
	 * Replaced by Createmenu; this initial empty list exists only until that runs.
	 */
	public ArrayList<Listclass> items=new ArrayList<Listclass>();
	public ListAdapter adapter = null;
	public Database_Helper db_helper;
	public PopupMenu menu;
	public TextView titleText;
	public Button backButton;
	public SharedPreferences preferences;
	/**
	 * Drawable ids in the same order as the rows Createmenu builds: index i is the icon for the
	 * row with code i+1.
	 */
	public static int[] rowIcons = {
		R.drawable.sch1,  
		R.drawable.sd1,
		R.drawable.su1,
		R.drawable.sc1,
		R.drawable.summary,};
	
	/**
	 * Builds the five rows. uploadedCount is the number of visit steps with Uploaded='True'. It is copied
	 * into every row, but only the upload row reads it in getView.
	 */
	private void Createmenu() {

		db_helper.getReadableDatabase();

		int uploadedCount = 0;

		// Counted once, when the menu is built. The upload click recounts at tap time, so the
		// green highlight and the upload gate can disagree if the data change while this screen is
		// open.
		uploadedCount = db_helper
				.GetCode("Select Count(*) From LabCustomerVisitSteps Where Uploaded='True'");

		// Each row stores its icon as the decimal string of a drawable id, and getView parses it
		// back.
		items =new ArrayList<Listclass>();

		Listclass listclass;

		

		// row 1 / item 1

		listclass = new Listclass("Escoger Visita",
				"1", Integer.toString(rowIcons[0]), String.valueOf(uploadedCount));
		items.add(listclass);
		
		listclass = new Listclass("Bajar Info. al Celular",
				"2", Integer.toString(rowIcons[1]), String.valueOf(uploadedCount));
		items.add(listclass);
		
		listclass = new Listclass("Subir Info. del Celular al Servidor",
				"3", Integer.toString(rowIcons[2]), String.valueOf(uploadedCount));
		items.add(listclass);
		
		listclass = new Listclass("Limpiar Info. del Celular",
				"4", Integer.toString(rowIcons[3]), String.valueOf(uploadedCount));
		items.add(listclass);
		
		listclass = new Listclass("Resumen-Cuadre",
				"5", Integer.toString(rowIcons[4]), String.valueOf(uploadedCount));
		items.add(listclass);
		
		

		// The adapter is built on the list just filled, so every rebuild replaces the rows shown.
		adapter = new ListAdapter(samplepickup.this, items);

		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		

	}

	@SuppressLint("NewApi")
	private void Option() {
		// The same routing as the payment screen's popup. Here menu6 sends titleText's text, the
		// fixed screen title, as Ftype.
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				switch (item.getItemId()) {
				case R.id.menu1:
					try {

						Intent intent = new Intent(getApplicationContext(),
								Home.class);
						finish();
						startActivity(intent);

						overridePendingTransition(
								R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);

					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(),
								ex.getMessage().toString(), Toast.LENGTH_LONG).show();
					}

					return true;

				case R.id.menu2:
					try {

						Intent intent = new Intent(getApplicationContext(),
								ChooseVisit.class);
						finish();
						startActivity(intent);

						overridePendingTransition(
								R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);

					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(),
								ex.getMessage().toString(), Toast.LENGTH_LONG).show();
					}
					return true;

				case R.id.menu3:
					try {

						Intent intent = new Intent(getApplicationContext(),
								Downloadlogin.class);
						finish();
						startActivity(intent);

						overridePendingTransition(
								R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);

					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(),
								ex.getMessage().toString(), Toast.LENGTH_LONG).show();
					}
					return true;

				case R.id.menu4:
					try {

						Intent intent = new Intent(getApplicationContext(),
								Uploadlogin.class);
						finish();
						startActivity(intent);

						overridePendingTransition(
								R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);

					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(),
								ex.getMessage().toString(), Toast.LENGTH_LONG).show();
					}

					return true;

				case R.id.menu5:
					try {

						Intent intent = new Intent(getApplicationContext(),
								CleareData.class);
						finish();
						startActivity(intent);

						overridePendingTransition(
								R.anim.activity_slide_in_right,
								R.anim.activity_slide_out_left);

					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(),
								ex.getMessage().toString(), Toast.LENGTH_LONG).show();
					}

					return true;

				case R.id.menu6:
					Intent intent = new Intent(getApplicationContext(),
							PatientList.class);
					finish();

					Bundle b = new Bundle();

					b.putString("Ftype", titleText.getText().toString());
					intent.putExtras(b);
					startActivity(intent);

					overridePendingTransition(
							R.anim.activity_slide_in_right,
							R.anim.activity_slide_out_left);

					return true;

				default:
					break;
				}

				// Unknown item ids are also reported as handled.
				return true;
			}
		});

	}

	/**
	 * Row model. title is both the label and the key matched by the click listener and getView;
	 * code is the 1-based row number shown as the subtitle; imageId is a drawable id as a string;
	 * count is the uploaded-step count as a string.
	 */
	public class Listclass {
		public String title;
		public String code;
		public String imageId;
		public String count;

		public Listclass(String title, String code, String imageId, String count) {
			this.title = title;
			this.code = code;
			this.imageId = imageId;
			this.count = count;
		}

		public String getTitle() {
			return title;
		}

		public String getCode() {
			return code;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setCode(String code) {
			this.code = code;
		}

	}

	public class ListAdapter extends ArrayAdapter<Listclass> {
		public ArrayList<Listclass> data = new ArrayList<Listclass>();
		/**
		 * A copy of the rows taken at construction; getView reads only data.
		 */
		public ArrayList<Listclass> arraylist= new ArrayList<Listclass>();
		
		public Context context;

		public int[] colors = { 0x303399FF, 0x03000066 };

		public ListAdapter(Context context, ArrayList<Listclass> Data) {
			super(context, R.layout.toollistsub, Data);
			this.data = Data;
			this.arraylist = new ArrayList<Listclass>();
			 this.arraylist.addAll(data);
			this.context = context;
		}

		@Override
	    public Filter getFilter() {
	        return null;
	    }
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewHolder holder;
			Listclass listclass = data.get(pos);

			// Only a new row is inflated and has its views looked up; a recycled row takes the
			// holder from its tag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				row = inflater.inflate(R.layout.toollistsub, null);
				holder = new ViewHolder();
				holder.titleText = (TextView) row
						.findViewById(R.id.Pt1);
				holder.subtitleText = (TextView) row
						.findViewById(R.id.Pt2);
				holder.iconView = (ImageView) row.findViewById(R.id.imageView1);

				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			holder.titleText.setText(listclass.getTitle()
					.toString());
			holder.subtitleText.setText(listclass.getCode()
					.toString());
			// parseInt reverses the Integer.toString in Createmenu; a non-numeric imageId would
			// throw here.
			holder.iconView.setImageResource(Integer.parseInt(listclass.imageId));

			// Even positions get the first color and odd positions the second. The color is set on
			// every bind, so a recycled row drops any green from its earlier use.
			int colorPos = pos % colors.length;
			row.setBackgroundColor(colors[colorPos]);
			// Only the upload row, matched by exact title, can override the stripe: a count of "3"
			// turns it green, while "0" keeps the stripe.
			if(listclass.getTitle().equals("Subir Info. del Celular al Servidor"))
			{
				if(Integer.parseInt(listclass.count)>0)
				row.setBackgroundColor(getResources().getColor(R.drawable.green));
			}
			return row;
		}

		public class ViewHolder {
			public TextView titleText;
			public TextView subtitleText;
			public ImageView iconView;
		}
	}
	/**
	 * Back always finishes this screen and opens Tools with no extras and a left-to-right slide.
	 */
	private void backevent()
	{

		Intent intent = new Intent(getApplicationContext(),Tools.class);
		finish();
		
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);

	}
	
/**
 * Static entry point used by the back button's listener; it only delegates to backevent.
 */
public static void runBackEvent(samplepickup UM) {
		
		UM.backevent();
	}

	


@Override
public void onBackPressed() {
	// System back takes the same path as the on-screen back button.
	backevent();

}
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		// Preferences file LB, opened in private mode before the try block.
		preferences = getSharedPreferences("LB", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		try {
			// Created first so Createmenu can query through it.
			db_helper = new Database_Helper(getApplicationContext());

			ActionBar bar = getActionBar();
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowTitleEnabled(false);
			bar.setCustomView(LayoutInflater.from(this).inflate(
					R.layout.header, null));
			bar.setDisplayShowCustomEnabled(true);

			final ImageButton button = (ImageButton) findViewById(R.id.imageButton);

			menu = new PopupMenu(samplepickup.this, button);

			// Inflating the Popup using xml file
			menu.getMenuInflater().inflate(R.menu.main, menu.getMenu());

			// show the popup when the header button is tapped
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					menu.show();
				}
			});

			// Attaches the menu listener, so it has to follow the menu's creation.
			Option();

			listView = (ListView) findViewById(R.id.listSrvReportTool);

			RelativeLayout RLayout = (RelativeLayout) findViewById(R.id.FrameLayout1);

			backButton = (Button) findViewById(R.id.button1);

			titleText = (TextView) findViewById(R.id.data);


			// This text is also what menu6 sends as Ftype.
			titleText.setText("Recoger Muestras");
			// Needs listView and db_helper, both set above.
			Createmenu();



			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runBackEvent(samplepickup.this);
				}
			});


			
			
			// Dispatch is by title text, not by position or code, so reordering the rows does not
			// change where each one leads.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			     @Override
			    public void onItemClick(AdapterView<?> parent, View v, int i, long l) {
			        // getItemAtPosition returns the adapter's Listclass for the tapped row.
			        Listclass row= (Listclass) listView.getItemAtPosition(i);
			        
			        // Download is the only branch that does not finish this screen, so coming back
			        // from it lands here again.
			        if (row.getTitle().equals("Bajar Info. al Celular")) {
			        	
			        
			        Intent intent = new Intent(getApplicationContext(),Downloadlogin.class);
			        
			        Bundle b = new Bundle();
			        
			        b.putString("Ftype", (row.getTitle()));
			       
			        intent.putExtras(b);
					startActivity(intent);
				
					}
			        
			        else if (row.getTitle().equals("Limpiar Info. del Celular")) {
			        	
			            
				        Intent intent = new Intent(getApplicationContext(),CleareData.class);
				        finish();
				        Bundle b = new Bundle();
				        
				        b.putString("Ftype", (row.getTitle()));
				       
				        intent.putExtras(b);
						startActivity(intent);
					
						}
			        
			        else if (row.getTitle().equals("Subir Info. del Celular al Servidor")) {
			        	Intent intent; 
			        	
			        	// Upload gate. If some steps are uploaded and none have Uploaded null, it
			        	// opens upload. If some are uploaded and some are still null, it blocks
			        	// with a toast. If none are uploaded, it opens upload regardless. Example:
			        	// uploadedCount=3 and unsentCount=2 shows the toast and stays here.
			        	int uploadedCount = db_helper.GetCode("Select Count(*) From LabCustomerVisitSteps Where Uploaded='True'");
			        	
			        	int unsentCount = db_helper.GetCode("Select Count(*) From LabCustomerVisitSteps Where Uploaded Is Null");
			        	
			        	if(uploadedCount>0)
			        	{
			        		if(unsentCount==0)
			        		{
							 intent = new Intent(getApplicationContext(),Uploadlogin.class);
							finish();
							Bundle b1 = new Bundle();
							b1.putString("Ftype", (row.getTitle()));
							intent.putExtras(b1);
							startActivity(intent);
							
			        		}
			        		else
			        		{
			        			// The return skips the slide at the end of the listener, since no
			        			// activity was started.
			        			Toast.makeText(getApplicationContext(), "Please Frist Clear Data", Toast.LENGTH_LONG).show();
			        			return;
			        		}
			        	}
			        	else
			        	{
			        	 intent = new Intent(getApplicationContext(),Uploadlogin.class);
				        finish();
				        Bundle b = new Bundle();
				        
				        b.putString("Ftype", (row.getTitle()));
				       
				        intent.putExtras(b);
						startActivity(intent);
			        	}
					}
			        else if (row.getTitle().equals("Escoger Visita")) {
			        	
			            
				        Intent intent = new Intent(getApplicationContext(),ChooseVisit.class);
				        finish();
				        Bundle b = new Bundle();
				        
				        b.putString("Ftype", (row.getTitle()));
				       
				        intent.putExtras(b);
						startActivity(intent);
					
						}
			        else if (row.getTitle().equals("Resumen-Cuadre")) {
			        	
			            
				        // Summary is started without extras.
				        Intent intent = new Intent(getApplicationContext(),Summary.class);
				        finish();
						startActivity(intent);
					
						}
			        else {
			        	// Unmatched titles return early, so no transition is applied.
			        	return;
			        }
			        
			        // A shared slide for every branch that started an activity.
			        overridePendingTransition(
							R.anim.activity_slide_in_right,
							R.anim.activity_slide_out_left);
			     
			    }
			});

		} catch (Exception ex) {
			// Any setup failure is shown as a toast; the views wired before the failure stay
			// active.
			Toast.makeText(getApplicationContext(),
					ex.getMessage().toString(), Toast.LENGTH_LONG).show();
		}

	}


}
