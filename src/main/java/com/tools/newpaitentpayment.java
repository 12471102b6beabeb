/*
 * Lists the payments recorded for one patient visit and lets the user go back or start a new
 * payment. onCreate copies Ftype, Fname, ControlNum, Servicename and Pcode, plus the optional
 * SelectedVisite, from the launching intent into header text views and fields. LoadLable then
 * queries PatientPayments with patientCode and the shown visit type and control number, wraps each
 * row in a Listclass and binds the rows through ListAdapter. The back button, system back and
 * new-payment button each finish this activity and pass the same extras on, so the next screen can
 * rebuild the visit. The header views must be filled before LoadLable runs, because the query
 * reads its arguments from them.
 */
package com.tools;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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

public class newpaitentpayment extends Activity {

	public ListView listView;
	public ArrayList<Listclass> items = null;
	public ListAdapter adapter = null;
	public SQLiteDatabase db;
	public Database_Helper db_helper;
	public Button backButton,newPaymentButton;
	public PopupMenu menu;
	public TextView typeText, nameText, controlNumText, serviceText;
	/**
	 * Set from the Pcode extra; used as the PatientID query argument and sent on with every
	 * navigation that carries extras.
	 */
	public String patientCode;
	/**
	 * Stays empty unless the SelectedVisite extra is present, so the extras sent on always hold a
	 * non-null string.
	 */
	public String selectedVisit = "";
	
	/**
	 * Rebuilds items from PatientPayments for patientCode in this visit and control number, and
	 * binds a new adapter. With zero rows
	 * it shows "No Data Found" and still binds an empty adapter, so the list is cleared. Any
	 * exception is shown as a toast.
	 */
	private void LoadLable() {
		try {

			// A fresh list on each call, so a reload never appends to the old rows.
			items = new ArrayList<Listclass>();

			db = db_helper.getReadableDatabase();

			// The visit type and control number are read from the header text views at call time,
			// so the query uses what onCreate displayed.
			Cursor c = db.rawQuery(
					"SELECT  PaymentType,Amount "
							+ " FROM PatientPayments Where PatientID=? AND CustomerVisitName=? AND ControlNumber=?",
					new String[] { patientCode, typeText.getText().toString(), controlNumText.getText().toString() });

			if (c.getCount() > 0) {

				// getCount() > 0 already holds here, so moveToFirst is expected to land on the
				// first row.
				if (c.moveToFirst()) {
					try {
						// Serial numbers are 1-based and follow cursor order: three rows show 1,
						// 2, 3. The query has no ORDER BY, so that order is whatever SQLite
						// returns.
						int i = 1;
						do {
							// Column 0 is PaymentType and column 1 is Amount, matching the SELECT
							// order; both are kept as strings.
							Listclass listclass = new Listclass(c.getString(0),c.getString(1),String.valueOf(i));

							items.add(listclass);
							i=i+1;
						} while (c.moveToNext());

					} catch (Exception ex) {

						// An error partway through the loop keeps the rows already added, and the
						// adapter below still binds them.
						Toast.makeText(getApplicationContext(),
								ex.getMessage().toString(), Toast.LENGTH_LONG)
								.show();

					}

				}

			} else {

				Toast.makeText(getApplicationContext(), "No Data Found",
						Toast.LENGTH_LONG).show();
			}

			// The adapter is given the items list itself, so it shows exactly the rows built
			// above.
			adapter = new ListAdapter(newpaitentpayment.this,
					items);
			listView.setAdapter(adapter);

		} catch (Exception ex) {
			Toast.makeText(getApplicationContext(),
					ex.getMessage().toString(), Toast.LENGTH_LONG).show();

		}
	}

	@SuppressLint("NewApi")
	private void Option() {
		// Must run after menu is created in onCreate. Each handled item finishes this activity and
		// starts its target with a right-to-left slide. Only menu6 passes data: the current visit
		// type as Ftype.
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

					b.putString("Ftype", typeText.getText().toString());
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
	 * Row model for one payment: its type, amount and serial number.
	 */
	public class Listclass {
		public String paymentType;
		public String amount;
		/**
		 * The 1-based display position assigned in LoadLable, not a database column.
		 */
		public String serialNo;
		
		public Listclass(String paymentType, String amount, String serialNo) {
			this.paymentType = paymentType;
			this.amount = amount;
			this.serialNo = serialNo;
		}

		public String getPaymentType() {
			return paymentType;
		}

		public String getAmount() {
			return amount;
		}
		
		public String getSerialNo() {
			return serialNo;
		}
		
		public void setPaymentType(String paymentType) {
			this.paymentType = paymentType;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}
		
		public void setSerialNo(String serialNo) {
			this.serialNo = serialNo;
		}

	}

	/**
	 * Binds Listclass rows into the newpaitenstsub layout and reuses inflated rows through a
	 * ViewHolder kept in the row tag.
	 */
	public class ListAdapter extends ArrayAdapter<Listclass> {
		public ArrayList<Listclass> data = new ArrayList<Listclass>();
		public Context context;

		/**
		 * Alternating row backgrounds, picked by position modulo the array length.
		 */
		public int[] colors = { 0x303399FF, 0x03000066 };

		public ListAdapter(Context context, ArrayList<Listclass> Data) {
			super(context, R.layout.newpaitenstsub, Data);
			this.data = Data;
			this.context = context;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View row = convertView;
			final ViewHolder holder;
			// Indexes data, the same list passed to super, so positions line up with the adapter's
			// count.
			Listclass listclass = data.get(pos);

			// Only a new row is inflated and has its three text views looked up; a recycled row
			// takes the holder from its tag.
			if (convertView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				row = inflater.inflate(R.layout.newpaitenstsub, null);
				holder = new ViewHolder();
				holder.amountView = (TextView) row
						.findViewById(R.id.paamt);
				holder.typeView = (TextView) row
						.findViewById(R.id.patype);
				holder.serialView = (TextView) row
						.findViewById(R.id.psno);


				row.setTag(holder);
			} else {
				holder = (ViewHolder) row.getTag();
			}

			holder.amountView.setText(listclass.getAmount().toString());
			holder.typeView.setText(listclass.getPaymentType().toString());
			holder.serialView.setText(listclass.getSerialNo().toString());
			

			// With two colors, even positions get the first and odd positions the second; for
			// example pos 3 gives 3 % 2 = 1. The color is set on every bind, so a recycled row
			// never keeps its old stripe.
			int colorPos = pos % colors.length;
			row.setBackgroundColor(colors[colorPos]);
			return row;
		}

		public class ViewHolder {
			public TextView amountView;
			public TextView typeView;
			public TextView serialView;
		}
	}
	
	/**
	 * Returns to lbCustomerVisitData with the six extras this screen received, rebuilt from the
	 * header views and fields, so that screen can reopen the same visit. The left-to-right slide
	 * marks going back.
	 */
	private void backevent()
	{

		Intent intent = new Intent(getApplicationContext(),lbCustomerVisitData.class);
		finish();
		
		Bundle b = new Bundle();
		
		b.putString("Ftype", typeText.getText().toString());
		b.putString("Pcode", patientCode);
		b.putString("Fname", nameText.getText().toString());
		b.putString("ControlNum", controlNumText.getText().toString());
		b.putString("Servicename", serviceText.getText().toString());
		b.putString("SelectedVisite", selectedVisit);
		intent.putExtras(b);
		startActivity(intent);
		overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);

	}
/**
 * Static entry point used by the back button's listener; it only delegates to backevent.
 */
public static void runBackEvent(newpaitentpayment activity) {
		
		activity.backevent();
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
		setContentView(R.layout.newpatientpayment);
		try {

			// The custom header replaces the title. The popup's anchor button is looked up after
			// this header is set.
			ActionBar bar = getActionBar();
			bar.setDisplayShowHomeEnabled(false);
			bar.setDisplayShowTitleEnabled(false);
			bar.setCustomView(LayoutInflater.from(this).inflate(
					R.layout.header, null));
			bar.setDisplayShowCustomEnabled(true);

			final ImageButton button = (ImageButton) findViewById(R.id.imageButton);

			menu = new PopupMenu(newpaitentpayment.this, button);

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

			// Created before LoadLable, which opens the readable database through it.
			db_helper = new Database_Helper(getApplicationContext());

			RelativeLayout RLayout = (RelativeLayout) findViewById(R.id.FrameLayout1);

			 backButton = (Button) findViewById(R.id.button1);

			TextView p = (TextView) findViewById(R.id.datapage1);

			// A missing bundle, or a missing Ftype, Fname, ControlNum, Servicename or Pcode,
			// throws on toString and lands in the catch below, which skips LoadLable.
			Bundle extras = getIntent().getExtras();

			typeText = (TextView) findViewById(R.id.data);
			nameText = (TextView) findViewById(R.id.dataname1);
			controlNumText = (TextView) findViewById(R.id.datanum);
			serviceText = (TextView) findViewById(R.id.dataService);
			listView = (ListView) findViewById(R.id.listSrvReportTool);

			typeText.setText(extras.getString("Ftype")
					.toString());
			nameText
					.setText(extras.getString("Fname").toString());

			controlNumText.setText(extras
					.getString("ControlNum").toString());
			serviceText.setText(extras
					.getString("Servicename").toString());
			patientCode = extras.getString("Pcode").toString();
			
			newPaymentButton = (Button) findViewById(R.id.newpayment);

			// SelectedVisite is optional and is copied only when present.
			if (extras.getString("SelectedVisite") != null) {

				selectedVisit = extras.getString("SelectedVisite").toString();
			}
			
			
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					runBackEvent(newpaitentpayment.this);
				}
			});

			// Runs last, so the header views already hold the query arguments.
			LoadLable();

		} catch (Exception ex) {
			// Setup failures here are logged, not shown to the user.
			Log.e("LABCIFF", ex.getMessage().toString());
		}
		// Opens confirmpayment with the same extras backevent sends, so the payment screen knows
		// the patient, visit and control number. This screen is finished rather than kept
		// underneath.
		newPaymentButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						confirmpayment.class);
				finish();

				Bundle b = new Bundle();
				b.putString("Ftype", typeText.getText().toString());
				b.putString("Fname", nameText.getText().toString());
				b.putString("ControlNum", controlNumText.getText().toString());
				b.putString("Servicename", serviceText.getText().toString());
				b.putString("Pcode", patientCode.toString());
				b.putString("SelectedVisite", selectedVisit);
				intent.putExtras(b);
				startActivity(intent);

				overridePendingTransition(R.anim.activity_slide_in_right,
						R.anim.activity_slide_out_left);
			}
		});

	}



}
