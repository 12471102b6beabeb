/*
 * Shows the customer visits from the local LabCustomerVisits table as a one-column RecyclerView
 * list. onCreateView inflates the layout and wires the views and listeners. It hands the adapter
 * the same llVisitList that getVisitList later clears and refills, so each reload only needs a
 * notify. onResume, swipe-to-refresh and the try-again button all reload through getVisitList; the
 * latter two then show the list and stop the refresh spinner. The settings icon opens the settings
 * login screen only while the network is available.
 */
package com.mi.laboratorio.Fragments;

import com.mi.laboratorio.Utils.AppHelper;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.MainActivityApp;
import com.mi.laboratorio.Activities.SettingLoginApp;
import com.mi.laboratorio.Adaptors.FragmentChooseVisitAdapter;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.PrefManager;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONObject;

public class FragmentChooseVisit extends Fragment {
    public View view;
    public FragmentChooseVisitAdapter visitAdapter;
    public TextView titleView;
    public ImageView settingView;
    public RecyclerView rvTournamentList;
    public LinearLayout linear_layout_no_internet, linear_layout_no_data;
    public Button button_try_again;
    public GridLayoutManager gridLayoutManager;
    public SwipeRefreshLayout srTournamentList;
    public LinkedList<JSONObject> llTransactionsList = new LinkedList<>();
    /**
     * Shared with visitAdapter, so replace its contents, never the reference, or the adapter keeps
     * showing the old list.
     */
    public LinkedList<JSONObject> llVisitList = new LinkedList<>();
    /**
     * Reassigned from databaseHelper on every getVisitList call and closed again in its finally
     * block.
     */
    public SQLiteDatabase database;
    public Database_Helper databaseHelper;
    public UtilityClass utilityClass;


    public FragmentChooseVisit() {
        new JSONObject();
    }
    /**
     * Rebuilds llVisitList from LabCustomerVisits. The adapter holds this same list instance, so
     * clearing and refilling it here changes what the adapter shows once it is notified. On an
     * empty table the emptied list is shown with a snack bar.
     */
    private void getVisitList() {

        try {
            llVisitList.clear();
            database = databaseHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select CustomerVisitName,LabCustomerVisitID from LabCustomerVisits", null);
            // Holds a single drawable, so every entry gets the same icon id under key c.
            int[] logos = new int[]{ R.drawable.c1};
            try {
                // The list was already cleared above, so the empty branch still notifies the
                // adapter, which blanks any rows shown before.
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        // A failure on one row ends the loop, but the rows read so far stay in the
                        // list and are still shown, because this catch lets control reach the
                        // notify below.
                        try {
                            do {
                                JSONObject jsonObject = new JSONObject();
                                // Columns are read by position in select order: 0 is the name and
                                // 1 the ID, and both are stored as strings.
                                jsonObject.put("CustomerVisitName", cursor.getString(0).toString());
                                jsonObject.put("LabCustomerVisitID", cursor.getString(1).toString());
                                jsonObject.put("b", "1");
                                jsonObject.put("c", Integer.toString(logos[0]));
                                llVisitList.add(jsonObject);
                            } while (cursor.moveToNext());
                        } catch (Exception e) {
                            utilityClass.showCustomToast(e.getMessage().toString());
                        }
                    }
                    visitAdapter.notifyDataSetChanged();
                } else {
                    visitAdapter.notifyDataSetChanged();
                    utilityClass.showSnackBar(MainActivityApp.myCoordinator, "No Data Found");
                }

            } catch (Exception e) {
                utilityClass.showCustomToast(e.getMessage().toString());
            } finally {
                // Closing in finally releases the cursor and the database even when building the
                // list fails.
                cursor.close();
                database.close();
            }
        } catch (Exception e) {
            AppHelper.showError(e, utilityClass);
        }

    }


    private void getCheckDownload() {

        try {
            // Runs from onCreateView, before onResume's getVisitList refills the list it empties
            // here.
            llVisitList.clear();
            SQLiteDatabase database = databaseHelper.getReadableDatabase();
            Cursor cursor = database.rawQuery("select CustomerVisitName from LabCustomerVisits", null);
            int[] logos = new int[]{ R.drawable.c1};
            try {
                cursor.getCount();
            } catch (Exception e) {

            } finally {
                cursor.close();
                database.close();
            }
        } catch (Exception e) {
            AppHelper.showError(e, utilityClass);
        }
    }


    private void initAction() {
        srTournamentList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload runs synchronously, so the list is current before the error and
                // no-data layouts are hidden, the list is shown and the spinner stops.
                getVisitList();
                setLayoutVisibility(View.GONE, View.GONE, View.VISIBLE, false);
            }
        });

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVisitList();
                setLayoutVisibility(View.GONE, View.GONE, View.VISIBLE, false);
            }
        });

        getCheckDownload();
    }

    /**
     * Must run after the view is inflated, because every lookup goes through it, and before
     * initAction, whose listeners use the views and databaseHelper created here.
     */
    private void initView() {
        new PrefManager(getActivity());
        utilityClass = new UtilityClass(getActivity());
        databaseHelper=new Database_Helper(getActivity());
        titleView = (TextView) view.findViewById(R.id.tvTitle);
        settingView = (ImageView) view.findViewById(R.id.ivSetting);
        srTournamentList = (SwipeRefreshLayout) view.findViewById(R.id.srTournamentList);
        rvTournamentList = (RecyclerView) view.findViewById(R.id.rvTournamentList);
        linear_layout_no_internet = (LinearLayout) view.findViewById(R.id.linear_layout_page_error);
        linear_layout_no_data = (LinearLayout) view.findViewById(R.id.linear_layout_no_data);
        button_try_again = (Button) view.findViewById(R.id.btn_try_again);


        // With one span in the vertical direction, the grid acts as a plain single-column list.
        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        rvTournamentList.setLayoutManager(gridLayoutManager);

        visitAdapter = new FragmentChooseVisitAdapter(getActivity(), llVisitList);
        rvTournamentList.setAdapter(visitAdapter);

        titleView.setText("Choose Visit");

        settingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a network the tap does nothing and shows no message.
                if (utilityClass.isNetworkAvailable()) {
                    Intent intent = new Intent(getActivity(), SettingLoginApp.class);
                    getActivity().startActivity(intent);
                }
            }
        });


    }

    /**
     * Callers pass View visibility constants for the error layout, the no-data layout and the
     * list, then the spinner state.
     */
    private void setLayoutVisibility(int linearErrorVisibility, int linearNoDataVisibility, int recyclerViewVisibility, Boolean refreshloading) {
        linear_layout_no_internet.setVisibility(linearErrorVisibility);
        linear_layout_no_data.setVisibility(linearNoDataVisibility);
        rvTournamentList.setVisibility(recyclerViewVisibility);
        srTournamentList.setRefreshing(refreshloading);
    }

    /**
     * The order matters: initView must create the helper, adapter and views before initAction
     * attaches listeners to them and runs getCheckDownload.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_select_visit, container, false);
        initView();

        initAction();
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads each time the fragment comes back to the foreground, for example after the
        // settings screen closes, so the list matches the local table.
        getVisitList();
    }
}
