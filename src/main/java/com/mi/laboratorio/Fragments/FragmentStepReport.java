/*
 * Builds a workflow report screen from the local SQLite database in two tabs. The normal tab lists
 * each visit step name with its count of completed rows, and the additional tab lists each mobile
 * product with its count of payment rows. initView wires the views and fills a category spinner
 * with "All" and each visit name. Each spinner selection sets selectedCategory and calls refresh,
 * which runs initAction. initAction rebuilds itemList from both queries, refreshes the adapter
 * that shares the list, toggles the no-data text and then filters with "flag,category".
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
import com.mi.laboratorio.Adaptors.FragmentStepReportAdapter;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.PrefManager;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONObject;

public class FragmentStepReport extends Fragment {

    public View view;
    public Button serviceButton;
    public ImageView servicesImage, listViewImage;
    /**
     * Shared with the adapter, which is constructed on this list. Each entry stores a name under
     * "a", a count under "b", a tab flag and a visit name.
     */
    public LinkedList<JSONObject> itemList = new LinkedList<>();
    public TextView noDataText, normalPayText, additionalPayText;
    public View normalPayView, additionalPayView;
    public FragmentStepReportAdapter adapter;
    public RecyclerView rvDataList;
    public UtilityClass utility;
    public GridLayoutManager gridLayoutManager;
    /**
     * Grid column count, switched between 1 and 2 by listViewImage.
     */
    public int gridSpan = 1;

    /**
     * Names which tab is active and is sent as the first part of the adapter filter text.
     */
    public boolean additionalFlag = false;
    public Database_Helper dbHelper;
    public SQLiteDatabase readableDb;
    public Spinner categorySpinner;
    public ArrayAdapter<String> spinnerAdapter;
    public ArrayList<String> categoryNames = new ArrayList<>();
    /**
     * Spinner choice; "All", compared case-insensitively, selects the queries without a visit-name
     * condition.
     */
    public String selectedCategory = "All";


    /**
     * The hh pattern is the 12-hour hour in Android's DateFormat, and the text has no AM/PM part.
     */
    private String getTodaysDate() {
        final String DATE_FORMAT_NOW = "dd-MM-yyyy_hh_mm_ss";
        return DateFormat.format(DATE_FORMAT_NOW, new Date().getTime()).toString();
    }

    /**
     * Refills itemList from the step query and then the product query, opening the readable
     * database at the start and closing it in the final finally block. The first cursor is closed
     * before the second query runs.
     */
    private void initAction() {
        
        // Cleared first so a new category choice replaces the earlier rows instead of adding to
        // them.
        itemList.clear();
        readableDb = dbHelper.getReadableDatabase();
        String sql;
        String[] sqlArgs = null;
        if(selectedCategory.equalsIgnoreCase("All")){
            // Each distinct step name is left-joined to its count of 'Completed' rows, and CASE
            // turns a missing count into 0. For example, step X with 3 completed rows gives (X,
            // 3), and step Y with none gives (Y, 0). Rows are ordered by the Sequence column.
            sql="Select Distinct P.Stepname,Case When L.Tot Is Null Then 0 Else L.Tot End AS Ab From LabCustomerVisitSteps " +
            "  AS P Left Outer Join (SELECT StepName,Count(Status) AS Tot  FROM LabCustomerVisitSteps  Where Status='Completed' " +
            "Group By StepName ) AS L On P.StepName=L.StepName Order By P.Sequence";
        }
        else{
            // Adds CustomerVisitName as a third column and filters by visit both inside the count
            // subquery and in the outer WHERE.
            sql="Select Distinct P.Stepname,Case When L.Tot Is Null Then 0 Else L.Tot End AS Ab,P.CustomerVisitName From LabCustomerVisitSteps " +
            " AS P   Left Outer Join (SELECT StepName,Count(Status) AS Tot  FROM LabCustomerVisitSteps  Where Status='Completed'" +
            "  AND  CustomerVisitName=? Group By StepName ) AS L On P.StepName=L.StepName  where  P.CustomerVisitName=? Order By P.Sequence";
            // The visit name is bound twice because the query has two ? placeholders.
            sqlArgs = new String[]{selectedCategory, selectedCategory};
        }
        Cursor normalPaydata = readableDb.rawQuery(sql, sqlArgs);
        try {
            if (normalPaydata.getCount() > 0) {

                if (normalPaydata.moveToFirst()) {
                    try {
                        do {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("a", normalPaydata.getString(0));
                            jsonObject.put("b", normalPaydata.getString(1));
                            jsonObject.put("IsForAdditionalProduct", "false");
                            // Only the category query has a third column, so the "All" case stores
                            // the literal "All" instead of reading column 2.
                            if(selectedCategory.equalsIgnoreCase("All")){
                                jsonObject.put("CustomerVisitName", "All");
                            }else{
                                jsonObject.put("CustomerVisitName", normalPaydata.getString(2));
                            }
                           
                            // Steps whose count is "0" are left out, so in the example above only
                            // X reaches the list.
                            if (!jsonObject.optString("b").equalsIgnoreCase("0")) {
                                itemList.add(jsonObject);
                            }
                        } while (normalPaydata.moveToNext());
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }

                }

            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage().toString(), Toast.LENGTH_LONG).show();

        } finally {
            normalPaydata.close();
        }




        String sqlQry;
        String[] sqlQryArgs = null;
        if (selectedCategory.equalsIgnoreCase("All")) {
            // Counts payment rows per ProductName, and CustomerVisitName comes from one row of
            // each group. These entries are all marked "true" so the additional tab's filter can
            // tell them from step rows.
            sqlQry = "SELECT  ProductName,COUNT(ProductName), CustomerVisitName  FROM LabCustomerMobileProductsPayment group by ProductName";

        }
        else {
            sqlQry = "SELECT  ProductName,COUNT(ProductName), CustomerVisitName  FROM LabCustomerMobileProductsPayment where  CustomerVisitName=? group by ProductName";
            sqlQryArgs = new String[]{selectedCategory};
        }
        Cursor additionalPayData = readableDb.rawQuery(sqlQry, sqlQryArgs);
        try {
            if (additionalPayData.getCount() > 0) {

                if (additionalPayData.moveToFirst()) {
                    try {
                        do {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("a", additionalPayData.getString(0));
                            jsonObject.put("b", additionalPayData.getString(1));
                            jsonObject.put("IsForAdditionalProduct", "true");
                            jsonObject.put("CustomerVisitName", additionalPayData.getString(2));
                            itemList.add(jsonObject);
                        } while (additionalPayData.moveToNext());
                    } catch (Exception e) {
                        Toast.makeText(getActivity(), e.getMessage().toString(), Toast.LENGTH_LONG).show();
                    }

                }


            }
            // Dropping cached item views before notifyDataSetChanged makes the RecyclerView create
            // fresh ones for the rebuilt list.
            rvDataList.getRecycledViewPool().clear();
            adapter.notifyDataSetChanged();

            // Shows the no-data text when both queries added nothing, and in that case skips the
            // filter call.
            if (itemList.size() == 0) {
                noDataText.setVisibility(View.VISIBLE);
                rvDataList.setVisibility(View.GONE);
            } else {
                noDataText.setVisibility(View.GONE);
                rvDataList.setVisibility(View.VISIBLE);

                rvDataList.getRecycledViewPool().clear();
                // Applies the current tab and category, for example "false,All" when the screen
                // first opens.
                adapter.getFilter().filter(additionalFlag + "," + selectedCategory);
            }

        } catch (Exception ex) {
            utility.showCustomToast(ex.getMessage().toString());
        } finally {
            additionalPayData.close();
            // Closes the handle opened at the start of initAction; a later refresh opens a new one
            // through dbHelper.
            readableDb.close();

        }

    }

    /**
     * Depends on view having been inflated by onCreateView, since all lookups go through it.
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

        categorySpinner = view.findViewById(R.id.snrMainCategory);

        normalPayText = view.findViewById(R.id.tvNormalPay);
        additionalPayText = view.findViewById(R.id.tvAdditionalPay);

        normalPayView = view.findViewById(R.id.viewNormalPay);
        additionalPayView = view.findViewById(R.id.viewAdditionalPay);

        LinearLayout totalLayout = view.findViewById(R.id.llAllTotal);

        gridLayoutManager = new GridLayoutManager(getActivity(), gridSpan, GridLayoutManager.VERTICAL, false);
        rvDataList.setLayoutManager(gridLayoutManager);

        // The adapter receives the no-data text view and the list along with itemList.
        adapter = new FragmentStepReportAdapter(getActivity(), itemList, noDataText
                 , rvDataList);
        rvDataList.setAdapter(adapter);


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
                // Toggles between one and two columns, and the icon shows the layout that the next
                // tap will switch to.
                if (gridSpan == 1) {
                    gridSpan = 2;
                    listViewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_list));
                } else {
                    gridSpan = 1;
                    listViewImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_module));
                }

                // Only the span count changes here; the adapter is not told about the new column
                // count.
                gridLayoutManager.setSpanCount(gridSpan);

            }
        });


        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes categoryNames directly, because the spinner adapter is built
                // from that list.
                selectedCategory = categoryNames.get(i);
                refresh(FragmentStepReport.this);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        normalPayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the step counts: it clears the flag, drops cached views, filters, and
                // moves the underline and bright text to the normal tab.
                additionalFlag = false;
                rvDataList.getRecycledViewPool().clear();
                adapter.getFilter().filter(additionalFlag + ","+selectedCategory);
                normalPayView.setVisibility(View.VISIBLE);
                additionalPayView.setVisibility(View.GONE);
                normalPayText.setTextColor(getResources().getColor(R.color.white));
                additionalPayText.setTextColor(getResources().getColor(R.color.white50));
            }
        });

        additionalPayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the product counts: it sets the flag, swaps the tab colours, drops cached
                // views, filters with "true,category" and swaps the underline views.
                additionalFlag = true;
                normalPayText.setTextColor(getResources().getColor(R.color.white50));
                additionalPayText.setTextColor(getResources().getColor(R.color.white));
                rvDataList.getRecycledViewPool().clear();
                adapter.getFilter().filter(additionalFlag + "," + selectedCategory);
                normalPayView.setVisibility(View.GONE);
                additionalPayView.setVisibility(View.VISIBLE);
            }
        });

        // initView uses its own database handle for the spinner names and closes it in the finally
        // block below.
        readableDb = dbHelper.getReadableDatabase();

        String sql = "select CustomerVisitName,LabCustomerVisitID from LabCustomerVisits";
        Cursor data = readableDb.rawQuery(sql, null);

        categoryNames.clear();
        // "All" goes first, so it is spinner position 0 and the default selection.
        categoryNames.add("All");

        try {
            // If LabCustomerVisits has no rows, the spinner gets no adapter and no selection
            // event, so initAction is not started from here.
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
                // Attaching the adapter makes the Spinner report its first selection, "All", which
                // calls refresh and runs the first initAction.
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
        view = inflater.inflate(R.layout.fragment_step_report, container, false);
        initView();

        return view;
    }

    /**
     * Static helper that runs initAction on the given instance, used by the spinner listener with
     * FragmentStepReport.this.
     */
    public static void refresh(FragmentStepReport stepReport) {
        stepReport.initAction();
    }

    @Override
    public void onPause() {
        super.onPause();

    }
}
