/*
 * Shows the signed-in user's transactions in a single-column list fetched from the server, with
 * separate panels for no connection and no data. onCreateView inflates the layout, initView binds
 * the views and reads the saved user JSON, and initAction wires pull-to-refresh and the retry
 * button. A network check then either starts loadTransactions or shows the no-internet panel.
 * loadTransactions refills llTransactionsList, the list object given to the adapter, and failures
 * and empty results are shown through setLayoutVisibility.
 */
package com.mi.laboratorio.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.mi.laboratorio.Adaptors.FragmentTransactionsAdapter;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.ApiInterface;
import com.mi.laboratorio.Utils.Config;
import com.mi.laboratorio.Utils.Glob;
import com.mi.laboratorio.Utils.PrefManager;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class FragmentTransactions extends Fragment {

    public View view;
    public RecyclerView rvTournamentList;
    public FragmentTransactionsAdapter adapter;
    public GridLayoutManager gridLayoutManager;
    public LinearLayout linear_layout_no_internet;
    public LinearLayout linear_layout_no_data;
    public Button button_try_again;
    public SwipeRefreshLayout srTournamentList;
    public UtilityClass utilityClass;
    public ApiInterface apiInterface;

    public Retrofit retrofit;
    public PrefManager prefManager;
    /**
     * Saved user record whose user ID and token are sent with the transactions request; it starts
     * as an empty object, so optString returns "" when nothing was parsed.
     */
    public JSONObject userInfo;

    /**
     * loadTransactions clears and refills this same object rather than replacing it, so the
     * instance passed to the adapter's constructor in initView stays the one that changes.
     */
    public LinkedList<JSONObject>
            llTransactionsList = new LinkedList<>();


    public FragmentTransactions() {
        userInfo = new JSONObject();
    }

    private void initAction() {
        // Pull-to-refresh and the retry button run the same check. With a connection they start a
        // load, show only the list and stop the spinner. Without one they show only the
        // no-internet panel.
        srTournamentList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (utilityClass.isNetworkAvailable()) {
                    loadTransactions();
                    setLayoutVisibility(View.GONE, View.GONE, View.VISIBLE, false);
                } else {
                    setLayoutVisibility(View.VISIBLE, View.GONE, View.GONE, false);
                }
            }
        });

        button_try_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (utilityClass.isNetworkAvailable()) {
                    loadTransactions();
                    setLayoutVisibility(View.GONE, View.GONE, View.VISIBLE, false);
                } else {
                    setLayoutVisibility(View.VISIBLE, View.GONE, View.GONE, false);
                }
            }
        });
    }

    /**
     * Must run after view is inflated and before initAction, because both use the views found
     * here; onCreateView keeps that order.
     */
    private void initView() {
        prefManager = new PrefManager(getActivity());
        utilityClass = new UtilityClass(getActivity());
        try {
            // When the stored string is not valid JSON the exception is ignored and userInfo keeps
            // the constructor's empty object, so the request goes out with an empty ID and token.
            userInfo = new JSONObject(prefManager.getString(Config.KEY_USER, ""));
        } catch (JSONException e) {

        }

        srTournamentList = view.findViewById(R.id.srTournamentList);
        rvTournamentList = view.findViewById(R.id.rvTournamentList);
        linear_layout_no_internet = (LinearLayout) view.findViewById(R.id.linear_layout_page_error);
        linear_layout_no_data = (LinearLayout) view.findViewById(R.id.linear_layout_no_data);
        button_try_again = (Button) view.findViewById(R.id.btn_try_again);

        // A span count of 1 makes the grid a plain vertical list.
        gridLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
        rvTournamentList.setLayoutManager(gridLayoutManager);
        adapter = new FragmentTransactionsAdapter(getActivity(), llTransactionsList);
        rvTournamentList.setAdapter(adapter);

    }

    /**
     * Arguments in order are the no-internet panel, the no-data panel, the list, and whether the
     * refresh spinner shows. The list parameter shadows the field, hence this.rvTournamentList
     * below. Example: (GONE, VISIBLE, GONE, false) shows only the no-data panel.
     */
    private void setLayoutVisibility(int lnNoNetwork, int llNoData, int rvTournamentList, Boolean b) {
        linear_layout_no_internet.setVisibility(lnNoNetwork);
        linear_layout_no_data.setVisibility(llNoData);
        this.rvTournamentList.setVisibility(rvTournamentList);
        srTournamentList.setRefreshing(b);
    }

    public void loadTransactions() {
        // Both onResponse and onFailure stop this dialog first.
        utilityClass.showProgressDialog("Retrieving Transactions list...\n Please wait...");

        // A new Retrofit client and service are built on every load.
        retrofit = new Retrofit.Builder().baseUrl(Glob.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create()).build();
        apiInterface = retrofit.create(ApiInterface.class);

        Call<JsonObject> call = apiInterface.getTransactionsList(
                userInfo.optString(Config.KEY_USER_ID),
                userInfo.optString(Config.KEY_TOKEN));

        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                utilityClass.stopProgressDialog();
                try {
                    // A null body becomes the text "null", which is not a JSON object, so it
                    // throws JSONException and ends in the no-data panel.
                    JSONObject jsonObject = new JSONObject(String.valueOf(response.body()));
                    // Status "1" is success and "0" shows the server message; any other value
                    // changes nothing on screen.
                    if (jsonObject.optString(Config.KEY_RESPONSE_STATUS).equals("1")) {
                        JSONArray jsonArray = jsonObject.optJSONArray(Config.KEY_DATA);
                        // A missing data array makes optJSONArray return null, so length() throws
                        // NullPointerException, which is caught below as no data.
                        if (jsonArray.length() > 0) {
                            // Old rows are dropped only when the new array has at least one entry.
                            // An empty array leaves the old rows in the list but hides the list
                            // behind the no-data panel.
                            llTransactionsList.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                llTransactionsList.add(jsonArray.optJSONObject(i));
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            setLayoutVisibility(View.GONE, View.VISIBLE, View.GONE, false);
                        }
                    } else if (jsonObject.getString(Config.KEY_RESPONSE_STATUS).equals("0")) {
                        utilityClass.showCustomToast(jsonObject.getString(Config.KEY_RESPONSE_MESSAGE));
                        setLayoutVisibility(View.GONE, View.VISIBLE, View.GONE, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("userJson", "e.getMessage():- " + e.getMessage());
                    setLayoutVisibility(View.GONE, View.VISIBLE, View.GONE, false);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Log.d("userJson", "e.getMessage():- " + e.getMessage());
                    setLayoutVisibility(View.GONE, View.VISIBLE, View.GONE, false);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Network errors show the no-data panel, not the no-internet one.
                Log.d("userJson API CAll", "e.getMessage():- " + t.getMessage());
                utilityClass.stopProgressDialog();
                setLayoutVisibility(View.GONE, View.VISIBLE, View.GONE, false);

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        view = layoutInflater.inflate(R.layout.fragment_select_visit, viewGroup, false);


        initView();
        initAction();

        // The first load on creation happens only when a connection is available.
        if (utilityClass.isNetworkAvailable()) {
            loadTransactions();
        } else {
            setLayoutVisibility(View.VISIBLE, View.GONE, View.GONE, false);
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

}
