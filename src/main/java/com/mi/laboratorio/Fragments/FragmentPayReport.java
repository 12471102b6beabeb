/*
 * Builds a payment summary screen from the local SQLite database. onCreateView calls initView,
 * which finds the views, attaches the listeners and fills a spinner with "All" plus each visit
 * name in LabCustomerVisits. Choosing a spinner entry stores it in selectedCategory and calls
 * refresh, which runs initAction to reload itemList with per-payment-type counts and sums from
 * PatientPayments. The rows not flagged as additional product are read first, then the flagged
 * ones. The adapter is built on the same itemList and is handed a filter string "flag,category",
 * so both the tab choice and the spinner choice reach it.
 */
package com.mi.laboratorio.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.SummryMainActivityApp;
import com.mi.laboratorio.Adaptors.FragmentPayReportAdapter;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.PrefManager;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

public class FragmentPayReport extends Fragment {

    public View view;
    public Button serviceButton;
    public ImageView servicesImage, listViewImage;
    /**
     * Holds one JSONObject per grouped payment row; the adapter is constructed with this same list
     * object, so initAction refills it in place rather than replacing it.
     */
    public LinkedList<JSONObject> itemList = new LinkedList<>();
    public TextView noDataText, amountText, countText, normalPayText, additionalPayText;
    public View normalPayView, additionalPayView;
    public FragmentPayReportAdapter adapter;
    public RecyclerView rvDataList;
    public UtilityClass utility;
    public GridLayoutManager gridLayoutManager;
    /**
     * Column count of the grid, toggled between 1 and 2 by listViewImage.
     */
    public int gridSpan = 1;
    /**
     * Running totals added to in initAction for every parsed row of both queries.
     */
    public int totalCount = 0;
    public double totalAmount = 0;
    public LinearLayout totalLayout;
    /**
     * False while the normal-pay tab is chosen and true for the additional-pay tab; it forms the
     * first half of every filter string.
     */
    public boolean additionalFlag = false;

    public Database_Helper dbHelper;
    public SQLiteDatabase readableDb;
    public Spinner categorySpinner;
    public ArrayAdapter<String> spinnerAdapter;
    public ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Spinner choice; "All" is compared case-insensitively and selects the queries without a
     * visit-name condition.
     */
    public String selectedCategory = "All";


    /**
     * DateFormat's hh gives a 12-hour clock hour, so the text carries no AM/PM marker.
     */
    private String getTodaysDate() {
        final String DATE_FORMAT_NOW = "dd-MM-yyyy_hh_mm_ss";
        return DateFormat.format(DATE_FORMAT_NOW, new Date().getTime()).toString();
    }

    /**
     * Reloads itemList from two grouped queries on PatientPayments and then applies the current
     * tab and category filter to the adapter. It opens the readable database here and closes it in
     * the second finally block, so the first cursor must be closed before that point.
     */
    private void initAction() {
        
        readableDb = dbHelper.getReadableDatabase();
        // Cleared before reading so the rows from an earlier category choice do not remain next to
        // the new ones.
        itemList.clear();
        String sql;
        String[] sqlArgs = null;
        if(selectedCategory.equalsIgnoreCase("All")){
              // Groups by PaymentType, so each row is one payment type with its row count and
              // summed Amount; ID, IsForAdditionalProduct and CustomerVisitName are not
              // aggregated, so SQLite takes them from one row of the group.
              sql="SELECT  ID,PaymentType,COUNT(PaymentType),SUM(Amount),IsForAdditionalProduct,CustomerVisitName  FROM PatientPayments where IsForAdditionalProduct = 'false' group by PaymentType";
        }
        else{
              sql="SELECT  ID,PaymentType,COUNT(PaymentType),SUM(Amount),IsForAdditionalProduct,CustomerVisitName  FROM PatientPayments where IsForAdditionalProduct = 'false' AND CustomerVisitName=? group by PaymentType";
              // The visit name is bound as a parameter for the single ? placeholder in the query.
              sqlArgs = new String[]{selectedCategory};
        }

        Cursor normalPaydata = readableDb.rawQuery(sql, sqlArgs);
        try {
            // With no matching rows, nothing is added and the cursor is still closed in finally.
            if (normalPaydata.getCount() > 0) {

                if (normalPaydata.moveToFirst()) {
                    try {
                        do {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ID", normalPaydata.getString(0));
                            jsonObject.put("PaymentType", normalPaydata.getString(1));
                            jsonObject.put("PaymentTypeCount", normalPaydata.getString(2));
                            jsonObject.put("Amount", normalPaydata.getString(3));
                            jsonObject.put("IsForAdditionalProduct", normalPaydata.getString(4));
                            jsonObject.put("CustomerVisitName", normalPaydata.getString(5));

                            // Counts and sums arrive as strings; a sum may have decimals ("12.5").
                            // If a value does not parse, the inner catch shows a toast and skips
                            // the remaining rows of this cursor, while rows already added stay.
                            totalCount = totalCount + Integer.parseInt(jsonObject.optString("PaymentTypeCount"));
                            totalAmount = totalAmount + Double.parseDouble(jsonObject.optString("Amount"));

                            itemList.add(jsonObject);
                        } while (normalPaydata.moveToNext());
                    } catch (Exception e) {
                        // Shown on the UI thread, because initAction is reached from the spinner
                        // listener.
                        Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }

                }

            }
        } catch (Exception ex) {


        } finally {
            // Closed here so that only the second cursor is still open when the database is closed
            // later.
            normalPaydata.close();
        }


        String sqlQry;
        String[] sqlQryArgs = null;
        if(selectedCategory.equalsIgnoreCase("All")){
            // Same grouping as the first query, but only for rows whose flag is the text 'true'.
            // Their items are appended after the normal ones in the same list.
            sqlQry="SELECT  ID,PaymentType,COUNT(PaymentType),SUM(Amount),IsForAdditionalProduct,CustomerVisitName  FROM PatientPayments where IsForAdditionalProduct = 'true'  group by PaymentType";
        }
        else{
            sqlQry="SELECT  ID,PaymentType,COUNT(PaymentType),SUM(Amount),IsForAdditionalProduct,CustomerVisitName  FROM PatientPayments where IsForAdditionalProduct = 'true' AND CustomerVisitName=? group by PaymentType";
            sqlQryArgs = new String[]{selectedCategory};
        }
            
        Cursor additionalPayData = readableDb.rawQuery(sqlQry, sqlQryArgs);
        try {
            if (additionalPayData.getCount() > 0) {

                if (additionalPayData.moveToFirst()) {
                    try {
                        do {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ID", additionalPayData.getString(0));
                            jsonObject.put("PaymentType", additionalPayData.getString(1));
                            jsonObject.put("PaymentTypeCount", additionalPayData.getString(2));
                            jsonObject.put("Amount", additionalPayData.getString(3));
                            jsonObject.put("IsForAdditionalProduct", additionalPayData.getString(4));
                            jsonObject.put("CustomerVisitName", additionalPayData.getString(5));

                            totalCount = totalCount + Integer.parseInt(jsonObject.optString("PaymentTypeCount"));
                            totalAmount = totalAmount + Double.parseDouble(jsonObject.optString("Amount"));
                            itemList.add(jsonObject);
                        } while (additionalPayData.moveToNext());
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }

                }


            }
            // Sends the filter text the adapter receives, for example "false,All" on the normal
            // tab with no category chosen. It runs even when the second query returned no rows.
            adapter.getFilter().filter(additionalFlag + "," + selectedCategory);
        } catch (Exception ex) {
            utility.showCustomToast(ex.getMessage().toString());
        } finally {
            additionalPayData.close();
            // Closes the handle opened at the start of initAction; the next refresh opens it again
            // through dbHelper.
            readableDb.close();

        }

    }

    /**
     * Must run after onCreateView has inflated view, because every findViewById call uses that
     * field.
     */
    private void initView() {

        dbHelper = new Database_Helper(getActivity());
        new PrefManager(getActivity());
        utility = new UtilityClass(getActivity());
        serviceButton = view.findViewById(R.id.btnService);
        rvDataList = view.findViewById(R.id.rvDataList);

        servicesImage = view.findViewById(R.id.ivServices);
        listViewImage = view.findViewById(R.id.ivListView);

        noDataText = view.findViewById(R.id.tvNoData);
        amountText = view.findViewById(R.id.tvAmt);
        countText = view.findViewById(R.id.tvCnt);
        categorySpinner = view.findViewById(R.id.snrMainCategory);

        normalPayText = view.findViewById(R.id.tvNormalPay);
        additionalPayText = view.findViewById(R.id.tvAdditionalPay);

        normalPayView = view.findViewById(R.id.viewNormalPay);
        additionalPayView = view.findViewById(R.id.viewAdditionalPay);

        totalLayout = view.findViewById(R.id.llAllTotal);

        gridLayoutManager = new GridLayoutManager(getActivity(), gridSpan, GridLayoutManager.VERTICAL, false);
        rvDataList.setLayoutManager(gridLayoutManager);

        // The adapter receives the total and no-data text views, the list and the total layout
        // along with itemList.
        adapter = new FragmentPayReportAdapter(getActivity(), itemList, gridSpan, amountText, countText, noDataText
                , rvDataList, totalLayout);
        rvDataList.setAdapter(adapter);


        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Index i matches categoryNames because the spinner adapter is built directly from
                // that list.
                selectedCategory = categoryNames.get(i);
                refresh(FragmentPayReport.this);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        serviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SummryMainActivityApp.class);
                startActivity(intent);
            }
        });

        servicesImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SummryMainActivityApp.class);
                startActivity(intent);
            }
        });

        listViewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between one and two columns: 1 becomes 2, and 2 becomes 1.
                if (gridSpan == 1) {
                    gridSpan = 2;
                } else {
                    gridSpan = 1;
                }

                adapter.setGrid(gridSpan);
                gridLayoutManager.setSpanCount(gridSpan);
                // Setting the same adapter again makes the RecyclerView bind every item again
                // after setGrid has changed the span it was given.
                rvDataList.setAdapter(adapter);
                gridLayoutManager.setSpanCount(gridSpan);

            }
        });

        normalPayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the normal-pay tab: it clears the flag, filters with it, shows the
                // normal tab's underline view and dims the other tab's text.
                additionalFlag = false;
                adapter.getFilter().filter(additionalFlag + "," + selectedCategory);
                normalPayView.setVisibility(View.VISIBLE);
                additionalPayView.setVisibility(View.GONE);
                normalPayText.setTextColor(getResources().getColor(R.color.white));
                additionalPayText.setTextColor(getResources().getColor(R.color.white50));
            }
        });

        additionalPayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the normal tab: it sets the flag to true, swaps the text colours and
                // underline views, and filters with "true,category".
                additionalFlag = true;
                normalPayText.setTextColor(getResources().getColor(R.color.white50));
                additionalPayText.setTextColor(getResources().getColor(R.color.white));
                adapter.getFilter().filter(additionalFlag + "," + selectedCategory);
                normalPayView.setVisibility(View.GONE);
                additionalPayView.setVisibility(View.VISIBLE);
            }
        });

        // initView opens its own database handle and closes it in the finally block below,
        // separate from the one in initAction.
        readableDb = dbHelper.getReadableDatabase();

        String sql = "select CustomerVisitName,LabCustomerVisitID from LabCustomerVisits";
        Cursor data = readableDb.rawQuery(sql, null);

        categoryNames.clear();
        // "All" is added first so it sits at spinner position 0, ahead of the visit names.
        categoryNames.add("All");
        try {
            // With an empty LabCustomerVisits table, no adapter is set on the spinner, so no
            // selection event fires and initAction is not reached from here.
            if (data.getCount() > 0) {

                if (data.moveToFirst()) {
                    try {
                        do {
                            categoryNames.add(data.getString(0).toString());
                        } while (data.moveToNext());
                    } catch (Exception e) {
                        utility.showCustomToast(e.getMessage().toString());
                    }
                }

                spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.simple_spinner_textview, categoryNames);
                spinnerAdapter.setDropDownViewResource(R.layout.simple_textview);
                // Once it has an adapter, the Spinner reports its first selection (position 0,
                // "All") through onItemSelected, which is what runs the first initAction.
                categorySpinner.setAdapter(spinnerAdapter);
            }


        } catch (Exception ex) {
            utility.showCustomToast(ex.getMessage().toString());
        } finally {
            data.close();
            readableDb.close();

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_pay_report, container, false);
        initView();

        return view;
    }

    /**
     * Static entry point that runs initAction on the given instance; the spinner listener uses it
     * with FragmentPayReport.this.
     */
    public static void refresh(FragmentPayReport payReport) {
        payReport.initAction();
    }


    @Override
    public void onPause() {
        super.onPause();

    }
}
