/*
 * Offers three ways to pick a patient under a title that arrives in the "Ftype" extra, and passes
 * that title on to whichever screen is chosen. onCreate builds the header and popup menu, shows
 * the title, wires the back button and finds the list. It then calls Createmenu, which fills
 * items, binds the adapter and installs the tap handler. Each row carries "a" (label), "b"
 * (selector "1" to "3") and "c" (image), but only "a" and "c" are shown. "b" is read back by
 * parsing the row map's text. Back goes to ChooseVisit.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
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

import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Visitepage extends Activity {
	public ListView listView =null;
	public SimpleAdapter adapter=null;
	/**
	 * Holds a single image. Createmenu uses it for all three rows through index i, which stays 0.
	 */
	public static int[] prgmImages={ R.drawable.p1};
	public TextView titleView;
	public Button backButton;
	public PopupMenu popupMenu;

	public Visitepage() {
	}
	
	public List<Map<String, String>> items = null;

	/**
	 * Needs listView assigned first, so onCreate calls it last, right after finding the list.
	 */
	private void Createmenu(){
		int i=0;
		items = new ArrayList<>();
			Map<String, String> map = new HashMap<>();
			map.put("a", "Escanear Etiqueta de Paciente");
			map.put("b", "1");
			map.put("c", Integer.toString(prgmImages[i]));
			items.add(map);

			Map<String, String> map1 = new HashMap<>();
			map1.put("a", "Buscar Paciente en BDatos");
			map1.put("b", "2");
			map1.put("c", Integer.toString(prgmImages[i]));
			items.add(map1);

			Map<String, String> map2 = new HashMap<>();
			map2.put("a", "Ingresar Datos del Paciente");
			map2.put("b", "3");
			map2.put("c", Integer.toString(prgmImages[i]));
			items.add(map2);


		// "b" is left out of the bound keys, so the selector is not shown. It still stays in each
		// row map for the tap handler to read.
		String[] s=new String[]{"a", "c"};
		int[] id=new int[]{R.id.Pt1, R.id.imageView1};
		adapter=new SimpleAdapter(this, items, R.layout.visitsub, s, id);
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
				// Uses the same text parsing as Tools: "{a=…, b=2, c=…}" yields found "2". A piece
				// without "=" throws, and the catch reports it.
				try {
					//Remove { and } from the string
					String str = value.substring(1, value.length() - 1);

					//Convert string to array
					String[] properties = str.split(",");

					Map<String, String> map = new HashMap<>();
					for (String property : properties) {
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
				Intent intent = null;
				if(found.equals("1")){
					// Selector "1" opens BarcodeScan, "2" opens PatientList and "3" opens
					// CreatePatient. Each branch finishes this screen and passes the current title
					// as "Ftype".
					intent = new Intent(getApplicationContext(), BarcodeScan.class);
					finish();

					//Create a bundle object
					Bundle bundle = new Bundle();
					// The title goes on under "Ftype", the key this screen got its own title
					// from.
					bundle.putString("Ftype", titleView.getText().toString());
					intent.putExtras(bundle);//Add the parameters to bundle as key value pairs
				}else if(found.equals("2")){
					intent = new Intent(getApplicationContext(), PatientList.class);
					finish();

					Bundle bundle = new Bundle();
					bundle.putString("Ftype", titleView.getText().toString());
					intent.putExtras(bundle);
				}else if(found.equals("3")){
					intent = new Intent(getApplicationContext(), CreatePatient.class);
					finish();

					//Create a bundle object
					Bundle bundle = new Bundle();
					bundle.putString("Ftype", titleView.getText().toString());
					intent.putExtras(bundle);//Add the parameters to bundle as key value pairs
				}else{
					// An unrecognised selector returns before finish(), so the screen stays open
					// and intent is never used null.
					return;
				}
				// Reached only when one of the three branches set intent.
				startActivity(intent);
				overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
			}
		});


	}

	/**
	 * Works like the Tools menu handler, except menu6 forwards this screen's title as "Ftype".
	 * titleView is read only when an item is clicked, so it can still be unset when Option runs.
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
							finish();
							startActivity(intent);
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
					// The exception is reported and the handler returns early, so the menu6 check
					// is skipped.
					AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
					return true;
				}
				if (id == R.id.menu6) {
					Intent intent = new Intent(getApplicationContext(), PatientList.class);
					finish();
					Bundle bundle = new Bundle();
					bundle.putString("Ftype", titleView.getText().toString());
					intent.putExtras(bundle);//Add the parameters to bundle as key value pairs
					startActivity(intent);
					overridePendingTransition(R.anim.activity_slide_in_right, R.anim.activity_slide_out_left);
				}
				return true;
			}
		});

	}


	/**
	 * Gives the anonymous back-button listener access to the private backevent.
	 */
	public static void goBack(Visitepage activity){
		activity.backevent();
	}

	/**
	 * Back leads to ChooseVisit rather than Home, using the reverse slide pair.
	 */
	private void backevent(){
		Intent intent = new Intent(getApplicationContext(), ChooseVisit.class);
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
	}

	/**
	 * System back takes the same route as the on-screen back button.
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
		setContentView(R.layout.visitpage);
		// Any setup failure is reported through AppHelper, and the steps after it, such as
		// building the list, do not run.
		try{
			//actionbar header
			ActionBar mactionbar = getActionBar();
			mactionbar.setDisplayShowHomeEnabled(false);
			mactionbar.setDisplayShowTitleEnabled(false);
			LayoutInflater mInflater = LayoutInflater.from(this);
			@SuppressLint("InflateParams") View mCustomView = mInflater.inflate(R.layout.header, null);
			mactionbar.setCustomView(mCustomView);
			mactionbar.setDisplayShowCustomEnabled(true);
			ImageButton menuButton = (ImageButton) findViewById(R.id.imageButton);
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

		// Called before titleView is assigned. This is possible because the handler reads
		// titleView only when an item is clicked.
		Option();
		//Get the parameters passed to this page
		Bundle bundle = getIntent().getExtras();

		//Load parameters values from bundle
		titleView = (TextView) findViewById(R.id.data);
		// The title from the incoming extra is also what every forward navigation sends on as
		// "Ftype".
		titleView.setText(bundle.getString("Ftype").toString());

		final RelativeLayout layout = (RelativeLayout) findViewById(R.id.FrameLayout1);
		backButton = (Button) findViewById(R.id.button1);
		backButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				goBack(Visitepage.this);
			}
		});
		// The list must be found before Createmenu sets its adapter and tap handler.
		listView = (ListView) findViewById(R.id.listSrvReportvisitpage);
		Createmenu();

	}catch(Exception e){
		AppHelper.reportError(e, getApplicationContext(), Toast.LENGTH_LONG);
	}
}
}
