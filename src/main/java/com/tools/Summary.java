/*
 * Shows, for each distinct step name in LabCustomerVisitSteps, how many of that step's rows have
 * Status 'Completed'. onCreate opens the database helper, finds the list view and calls LoadLable.
 * LoadLable runs a single query, wraps each row in a Listclass and hands the list to ListAdapter.
 * ListAdapter draws each row with alternating background colors and keeps an unfiltered copy of
 * the rows for its filter method.
 */
package com.tools;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.Database_Helper;
import com.mi.laboratorio.R;

import java.util.ArrayList;

public class Summary extends Activity {

	public ListView listView;
	//
	// Adapter for the Item List in Listview
	//
	public class ListAdapter extends ArrayAdapter<Listclass> {

		public Context context;
		public ArrayList<Listclass> data = new ArrayList<Listclass>();
		/**
		 * data is the list handed to the ArrayAdapter superclass, so changing it changes what is
		 * shown. arraylist is a separate full copy taken at construction, which filter rebuilds
		 * data from.
		 */
		public ArrayList<Listclass> arraylist = new ArrayList<Listclass>();

		/**
		 * Two translucent ARGB colors that alternate by row: position 0 takes the first, position
		 * 1 the second, and position 2 the first again.
		 */
		public int[] colors = new int[] { 0x303399FF, 0x03000066 };

		public ListAdapter(Context context, ArrayList<Listclass> data) {
			super(context, R.layout.summarysub, data);
			this.data = data;
			this.arraylist = new ArrayList<Listclass>();
			this.arraylist.addAll(data);
			this.context = context;
		}

		/**
		 * Rows are kept when their lowercased step or total contains the text as given, so callers
		 * need to pass lowercase text. Empty text keeps every row.
		 */
		public void filter(CharSequence sequence) {
			sequence = sequence.toString();
			data.clear();
			for (Listclass row : arraylist) {
				if (row.getStep().toString().toLowerCase()
						.contains(sequence)
						||( row.getTotal().toString().toLowerCase()
								.contains(sequence)	)
						) {
					data.add(row);
				}
			}
			notifyDataSetChanged();
		}

		@Override
		public Filter getFilter() {
			return null;
		}

		public class ViewHolder {
			public TextView stepView;
			public TextView totalView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder = null;

			// Indexes data, which after filter may hold fewer rows than arraylist.
			Listclass lc = data.get(position);

			// A recycled row already carries its ViewHolder in its tag, so the lookups happen only
			// when a new row is inflated.
			if (view == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.summarysub, null);
				viewHolder = new ViewHolder();
				viewHolder.stepView = (TextView) view
						.findViewById(R.id.pstep);
				viewHolder.totalView = (TextView) view
						.findViewById(R.id.ptotstep);

				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}

			viewHolder.stepView
					.setText(lc.getStep().toString());
			viewHolder.totalView.setText(lc.getTotal().toString());

			// Example: position 5 with two colors gives 5 % 2 = 1, so the second color.
			int colorPos = position % colors.length;
			view.setBackgroundColor(colors[colorPos]);

			return view;
		}
	}

	//
	// To store the Values which are displayed in Item List
	//
	public class Listclass {
		public String step, total;

		public Listclass(String step, String total) {
			this.step = step;
			this.total = total;
		}

		public String getStep() {
			return step;
		}

		public String getTotal() {
			return total;
		}

		public void setStep(String st) {
			this.step = st;
		}

		public void setTotal(String tot) {
			this.total = tot;
		}
	}

	public ArrayList<Listclass> items = new ArrayList<Listclass>();
	public ListAdapter adapter = null;

	//
	// Loads the step totals from the local database
	//
	private void LoadLable() {
		try {
			items = new ArrayList<Listclass>();

			database = dbHelper.getReadableDatabase();
			// Lists each distinct step name, left-joined to a per-step count of Completed rows.
			// The CASE turns a missing count into 0, so a step with no completed rows still
			// appears. For a step with three rows of which two are Completed, the total is 2.
			String query = "Select Distinct P.Stepname,Case When L.Tot Is Null Then 0 Else L.Tot End AS Ab From LabCustomerVisitSteps "
					+ "  AS P Left Outer Join (SELECT StepName,Count(Status) AS Tot  FROM LabCustomerVisitSteps  Where Status='Completed' Group By StepName ) AS L On P.StepName=L.StepName Order By P.Sequence";

			Cursor c = database.rawQuery(query, null);
			if (c.getCount() > 0) {
				if (c.moveToFirst()) {
					try {
						do {
							// The count is read as a string, so totals reach the adapter as text
							// such as "0" or "2".
							Listclass lc = new Listclass(c.getString(0),
									c.getString(1));
							items.add(lc);
						} while (c.moveToNext());
					} catch (Exception ex) {
						Toast.makeText(getApplicationContext(),
								ex.getMessage().toString(), Toast.LENGTH_LONG)
								.show();
					}
				}
			} else {
				// With no rows, the toast appears, but an empty adapter is still attached below.
				Toast.makeText(getApplicationContext(), "No Data Found",
						Toast.LENGTH_LONG).show();
			}
			adapter = new ListAdapter(this, items);
			listView.setAdapter(adapter);

		} catch (Exception ex) {
			AppHelper.reportError(ex, getApplicationContext(), Toast.LENGTH_LONG);
		}
	}

	public SQLiteDatabase database;
	public Database_Helper dbHelper;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.summary);

		try {
			// Must be set before LoadLable, which opens the database through it.
			dbHelper = new Database_Helper(getApplicationContext());
			listView = (ListView) findViewById(R.id.listSummary);
			LoadLable();
		} catch (Exception ex) {
			Toast.makeText(Summary.this, ex.getMessage().toString(),
					Toast.LENGTH_SHORT).show();
		}
	}
}
