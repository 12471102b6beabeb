/*
 * Shows a two-row tools list under a custom action-bar header and sends each row tap, popup-menu
 * choice or back action to another screen, finishing this one first. onCreate builds the header,
 * creates the popup menu and hands it to Option, then fills items with maps keyed "a" (label), "b"
 * (selector) and "c" (image resource id as text). A SimpleAdapter binds those maps to the row
 * views. A tap gets the selector back by parsing the row map's text form. The back button and
 * system back both go through backevent to Home.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tools extends Activity {
	public SimpleAdapter adapter=null;
	public ListView listView =null;
	public TextView titleView;
	public Button backButton;
	public SharedPreferences Preferences;
	public PopupMenu popupMenu;

	/**
	 * prgmNameList and prgmImages are read by index: entry 0 pairs "Recoger Muestras" with
	 * R.drawable.tools and entry 1 pairs the photo entry with R.drawable.push. onCreate reads only
	 * indexes 0 and 1.
	 */
	public static String[] prgmNameList={"Recoger Muestras","Toma de Fotos de OT"};
	public static int[] prgmImages={ R.drawable.tools,R.drawable.push};

	public Tools() {

	}
	
	/**
	 * Stays null until onCreate builds it. The adapter reads rows from this list, so a change to
	 * it needs notifyDataSetChanged to show.
	 */
	public List<Map<String, String>> items = null;

	/**
	 * Installs the popup menu's click handler, so popupMenu must already exist. onCreate creates
	 * it just before the call. Entries menu1 to menu5 each finish this screen and open a fixed
	 * screen with a forward slide. menu6 is checked after the switch and opens PatientList with an
	 * empty "Ftype".
	 */
	@SuppressLint("NewApi")
	private void Option(){

		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				int id = item.getItemId();
				try {
					switch (id) {

						case R.id.menu1:
							Intent intent = new Intent(getApplicationContext(), Home.class);
							// Finishing before starting takes this screen off the back stack, so
							// backing out of the target does not return here.
							finish();
							startActivity(intent);
							// The slide pair must be set right after startActivity and finish for
							// Android to apply it to this switch.
							overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
							break;

						case R.id.menu2:
							intent = new Intent(getApplicationContext(), ChooseVisit.class);
							finish();
							startActivity(intent);
							overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
							break;

						case R.id.menu3:
							intent = new Intent(getApplicationContext(), Downloadlogin.class);
							finish();
							startActivity(intent);
							overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
							break;

						case R.id.menu4:
							intent = new Intent(getApplicationContext(), Uploadlogin.class);
							finish();
							startActivity(intent);
							overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
							break;

						case R.id.menu5:
							intent = new Intent(getApplicationContext(), CleareData.class);
							finish();
							startActivity(intent);
							overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
							break;
					}
				} catch (Exception e) {
					// Returning here marks the click handled and skips the menu6 check below.
					AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					return true;
				}
				if (id == R.id.menu6) {
					Intent intent = new Intent(getApplicationContext(), PatientList.class);
					finish();
					Bundle bundle = new Bundle();
					// PatientList gets an empty "Ftype" from this screen, while Visitepage passes
					// its title under the same key.
					bundle.putString("Ftype", "");
					intent.putExtras(bundle);
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				}
				return true;
			}
		});

	}

	/**
	 * The static helper lets the anonymous back-button listener reach the private backevent
	 * through the activity instance.
	 */
	public static void goBack(Tools activity){
		activity.backevent();
	}

	/**
	 * Always returns to Home. It uses the left-slide pair, the reverse of the forward animations
	 * used elsewhere in this class.
	 */
	private void backevent(){
		Intent intent = new Intent(getApplicationContext(), Home.class);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}
	/**
	 * Replaces the default back behaviour, so system back also goes to Home with the same
	 * animation instead of only closing this screen.
	 */
	@Override
	public void onBackPressed() {
		backevent();
	}


	
	@SuppressLint("NewApi")
	@SuppressWarnings("WeakerAccess")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tools);
		// Opens the private "LB" preferences file and keeps it in the Preferences field.
		Preferences = getSharedPreferences("LB", MODE_PRIVATE);
		Preferences.edit();

		// Any exception during setup is reported through AppHelper and the remaining steps are
		// skipped, so the screen may show with only some parts wired.
		try{
			//actionbar header
			ActionBar mactionbar = getActionBar();
			mactionbar.setDisplayShowHomeEnabled(false);
			mactionbar.setDisplayShowTitleEnabled(false);
			LayoutInflater mInflater = LayoutInflater.from(this);
			@SuppressLint("InflateParams") View mCustomView = mInflater.inflate(R.layout.header, null);
			mactionbar.setCustomView(mCustomView);
			mactionbar.setDisplayShowCustomEnabled(true);
			//create the object of class Database Helper class
			Database_Helper dbHelper = new Database_Helper(getApplicationContext());

			ImageButton menuButton = (ImageButton) findViewById(R.id.imageButton);
			// The popup is anchored to the header's menu button and inflated once from
			// R.menu.main. Each button click shows that same instance.
			popupMenu = new PopupMenu(this,menuButton);
			Menu menu = popupMenu.getMenu();
			MenuInflater miflater = popupMenu.getMenuInflater();
			miflater.inflate(R.menu.main, menu);
			menuButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View arg0) {
					popupMenu.show();
				}
			});

			// Must run after popupMenu is assigned, because Option sets the listener on it
			// directly.
			Option();
			backButton = (Button) findViewById(R.id.button1);
			listView = (ListView) findViewById(R.id.listSrvReportTool);
			titleView = (TextView) findViewById(R.id.data);
			titleView.setText("Herramientas");
			final RelativeLayout layout = (RelativeLayout) findViewById(R.id.FrameLayout1);

			backButton.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					goBack(Tools.this);
				}
			});
			items = new ArrayList<Map<String, String>>();
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("a", prgmNameList[0]);
			// "b" is the selector the tap handler reads: "1" opens samplepickup and "2" opens Wo1.
			map1.put("b", "1");
			// The drawable id is stored as decimal text. SimpleAdapter turns a string bound to an
			// ImageView into an image resource when the string parses as an integer.
			map1.put("c", Integer.toString(prgmImages[0]));
			items.add(map1);

			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("a", prgmNameList[1]);
			map2.put("b", "2");
			map2.put("c", Integer.toString(prgmImages[1]));
			items.add(map2);

			// The keys and view ids pair up by position: "a" goes to Pt1, "b" to Pt2 and "c" to
			// imageView1.
			String[] s=new String[]{"a", "b", "c"};
			int[] id=new int[]{R.id.Pt1, R.id.Pt2, R.id.imageView1};
			adapter=new SimpleAdapter(this, items, R.layout.toollistsub,
					s, id);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			//handle select list
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@SuppressWarnings("unchecked")
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					// getting value from selected ListItem
					String value= listView.getItemAtPosition(arg2).toString();
					//Call required pages
					String found ="";
					// getItemAtPosition returns the row's map, and its toString reads like
					// {a=Recoger Muestras, b=1, c=…} in HashMap order. Dropping the braces,
					// splitting on "," and then on "=", and trimming turns " b=1" into key "b" and
					// value "1". This only works while labels contain no "," or "=".
					try {
						//Remove { and } from the string
						String str = value.substring(1, value.length() - 1);

						//Convert string to array
						String[] properties = str.split(",");

						Map<String, String> map = new HashMap<String, String>();
						for (String property : properties) {
							// A piece without "=" makes entry[1] throw. The catch below reports
							// it, and found keeps whatever value it had reached.
							String[] entry = property.split("=");
							//set key and property as string value
							map.put(entry[0].trim(), entry[1].trim());
							if(entry[0].trim().equals("b")){
								found=entry[1].trim();
							}
						}
					} catch (Exception e) {
						AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					}

					// An empty or unknown selector returns before finish, so this screen stays
					// open and intent is never used while null.
					Intent intent = null;
					if(found.equals("1")){
						intent = new Intent(getApplicationContext(), samplepickup.class);
					}else if(found.equals("2")){
						intent = new Intent(getApplicationContext(), Wo1.class);
					}else{
						return;
					}
					//call required class
					finish();
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				}
			});
		}catch(Exception e){
			AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
		}
	}
}
