/*
 * Lists the additional product payments stored locally for one patient visit and lets the user
 * delete them one at a time. onCreate reads the intent extras, fills the header views and calls
 * LoadLocalData. LoadLocalData queries LabCustomerMobileProductsPayment by visit name and by the
 * control number already shown in dataNo, and turns each row into a JSONObject. The inner adapter
 * and setPaymentValue share that one llTransactionsList, so a delete in the adapter changes the
 * list the totals are summed from. setPaymentValue has to run after each change to the list to
 * keep the count, total and empty-state views in step.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.app.Activity;
import android.content.DialogInterface;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONObject;

public class AdditionalPaymentListApp extends AppCompatActivity {
    /**
     * Opened readable for the query and writable for deletes; LoadLocalData closes it once the
     * rows are read.
     */
    public SQLiteDatabase myDatabase;
    public Database_Helper myHelper;
    public Toolbar toolbar;
    public LinearLayout llAllTotal;
    public TextView dataName, dataNo, dataService, tvCnt, tvTotal, tvNoData;
    public UtilityClass utility;
    /**
     * Set first from Ftype and then possibly from SelectedVisit; its final value is the
     * CustomerVisitName filter for the query.
     */
    public String visitName = "";
    public RecyclerView rvDataList;
    public StepGridListAdapter stepGridListAdapter;
    public GridLayoutManager gridLayoutManager;
    /**
     * With 1, the GridLayoutManager lays out one item per row; onCreateViewHolder inflates the
     * same layout whatever this holds.
     */
    public int columnCount = 1;
    public Button close;
    /**
     * Rows of the payment table as JSON, shared by reference with the adapter and read by
     * setPaymentValue for the totals.
     */
    public LinkedList<JSONObject> llTransactionsList = new LinkedList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_additional_payment_list_app);
        Bundle Extra = getIntent().getExtras();
        // Ftype, Fname, ControlNumber, ServiceName and Pcode are each read with toString(), so
        // each of them must be present in the extras.
        visitName = Extra.getString("Ftype").toString();
        //Setup toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(visitName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myHelper = new Database_Helper(getApplicationContext());
        utility = new UtilityClass(this);
        dataName = (TextView) findViewById(R.id.dataname1);
        dataNo = (TextView) findViewById(R.id.datanum);
        dataService = (TextView) findViewById(R.id.dataService);
        tvCnt = (TextView) findViewById(R.id.tvCnt);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        Button ppayment = (Button) findViewById(R.id.ppayment);
        Button dpatient = (Button) findViewById(R.id.dpatient);
        Button btnAddPay = (Button) findViewById(R.id.btnAddPay);
        close = (Button) findViewById(R.id.btnClose);

        rvDataList = ((RecyclerView) findViewById(R.id.rvDataList));
        tvNoData = ((TextView) findViewById(R.id.tvNoData));
        llAllTotal = ((LinearLayout) findViewById(R.id.llAllTotal));
        // SelectedVisit replaces visitName only after the toolbar title has been set from Ftype.
        // The query and the delete filter by this value, while the title keeps showing Ftype.
        if (Extra.getString("SelectedVisit") != null) {
            visitName = Extra.getString("SelectedVisit").toString();
        }
        dataName.setText(Extra.getString("Fname").toString());
        // LoadLocalData reads the control number back from this view, so its text must be set
        // before the query runs.
        dataNo.setText(Extra.getString("ControlNumber").toString());
        dataService.setText(Extra.getString("ServiceName").toString());
        String patientCode = Extra.getString("Pcode").toString();

        gridLayoutManager = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
        rvDataList.setLayoutManager(gridLayoutManager);
        // Runs only after dataNo and visitName hold their final values, since the query filters by
        // both.
        LoadLocalData();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }


    /**
     * Rebuilds llTransactionsList from the database, sets a new adapter over it and refreshes the
     * totals. Each row becomes a JSONObject keyed by its column names, plus a fixed Status of
     * Completed. The rowid is kept so that a later delete can target that exact row. A failure
     * while reading shows its message in a toast and keeps whatever rows were already added.
     */
    private void LoadLocalData() {
        myDatabase = myHelper.getReadableDatabase();
        // Cleared first so that calling this again doesn't append duplicates of rows already
        // listed.
        llTransactionsList.clear();
        String myPath = "select ID,LabCustomerVisitID,Price,MobileAppGroup,ProductName,masterID" +
                ",CustomerVisitName,ControlNumber,rowid " +
                "from LabCustomerMobileProductsPayment " +
                "where " +

                "CustomerVisitName=? " +
                "AND ControlNumber=?";
        // Both filters are bound as parameters. For example, visit X with control number 12
        // returns only rows whose CustomerVisitName is X and whose ControlNumber is 12.
        Cursor myCursor = myDatabase.rawQuery(myPath, new String[]{visitName, dataNo.getText().toString()});
        try {
            if (myCursor.getCount() > 0) {
                if (myCursor.moveToFirst()) {
                    try {
                        do {
                            JSONObject row = new JSONObject();
                            row.put("ID", myCursor.getString(0));
                            row.put("LabCustomerVisitID", myCursor.getString(1));
                            row.put("Price", myCursor.getString(2));
                            row.put("MobileAppGroup", myCursor.getString(3));
                            row.put("ProductName", myCursor.getString(4));
                            row.put("masterID", myCursor.getString(5));
                            row.put("CustomerVisitName", myCursor.getString(6));
                            row.put("ControlNumber", myCursor.getString(7));
                            row.put("rowid", myCursor.getString(8));
                            row.put("Status", "Completed");
                            llTransactionsList.add(row);
                        }
                        while (myCursor.moveToNext());
                    } catch (Exception ex) {
                        utility.showCustomToast(ex.getMessage().toString());
                    }
                }
            }
        } catch (Exception ex) {
            utility.showCustomToast(ex.getMessage().toString());
        } finally {
            // Closed in finally so the cursor and database are released even when a row fails to
            // convert.
            myCursor.close();
            myDatabase.close();
        }
        // Built even when no rows were found, so an adapter is set and setPaymentValue can switch
        // to the empty-state view.
        stepGridListAdapter = new StepGridListAdapter(AdditionalPaymentListApp.this, llTransactionsList);
        rvDataList.setAdapter(stepGridListAdapter);
        setPaymentValue();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * Binds each JSON row to a list item showing its number, product name, group and price, with a
     * delete icon that asks for confirmation.
     */
    public class StepGridListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Activity activity;
        /**
         * Replaced in the constructor by the activity's list, so both refer to the same
         * LinkedList.
         */
        public LinkedList<JSONObject> llTransactionsList = new LinkedList<>();

        public StepGridListAdapter(Activity activity, LinkedList<JSONObject> llTransactionsList) {
            this.activity = activity;
            this.llTransactionsList = llTransactionsList;
        }

        public class MyViewHomeHolder extends RecyclerView.ViewHolder {
            public TextView tvSrNo, tvTitle, tvProductType, tvAmt;
            public ImageView ivDelete;

            public MyViewHomeHolder(View view) {
                super(view);
                tvSrNo = (TextView) view.findViewById(R.id.tvSrNo);
                tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                tvProductType = (TextView) view.findViewById(R.id.tvProductType);
                tvAmt = (TextView) view.findViewById(R.id.tvAmt);
                ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            }
        }


        @Override
        public int getItemViewType(int position) {
            // Returning the position makes each row its own view type, so RecyclerView reuses a
            // holder only for the same position.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            int layoutRes;
            View view;
            // Both branches inflate the same item layout, so columnCount does not change the item
            // view.
            if (columnCount == 1) {

                layoutRes = R.layout.item_additional_pay_list;
            } else {

                layoutRes = R.layout.item_additional_pay_list;
            }
            view = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            return new StepGridListAdapter.MyViewHomeHolder(view);

        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            final StepGridListAdapter.MyViewHomeHolder holder = (StepGridListAdapter.MyViewHomeHolder) viewHolder;
            final JSONObject item = llTransactionsList.get(position);
            holder.tvTitle.setText(item.optString("ProductName"));
            holder.tvProductType.setText(item.optString("MobileAppGroup"));

            // The price is shown as stored; for example, 12.5 becomes "$ 12.5".
            holder.tvAmt.setText("$ " + item.optString("Price"));
            // Numbering is one-based, so position 0 shows 1.
            holder.tvSrNo.setText(position + 1 + "");

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item and position are captured when the row is bound, and they are
                    // passed to the dialog as they were then.
                    showRemoveDialog(item, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return llTransactionsList.size();
        }

        /**
         * The delete matches the tapped entry's rowid (the rows carry no ID of their own), so only
         * that database row is removed, as only that entry leaves the in-memory list.
         */
        public void showRemoveDialog(final JSONObject item, final int position) {

            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(AdditionalPaymentListApp.this);
                builder.setCancelable(true).setTitle("Confirmar")
                        .setMessage(getResources().getString(R.string.removeProduct) + " " + item.optString("ProductName") + " ?")
                        .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    myDatabase = myHelper.getWritableDatabase();
                                    // Deletes by the rowid as text, which is the value
                                    // LoadLocalData stored for this entry.
                                    myDatabase.delete("LabCustomerMobileProductsPayment",
                                            "rowid=?",
                                            new String[]{item.optString("rowid")});

                                    utility.showCustomToast("Product removed successfully");
                                    // Removing by position keeps the shared list in step with the
                                    // table. notifyDataSetChanged then redraws all rows, so the
                                    // numbers in tvSrNo follow the new order.
                                    llTransactionsList.remove(position);
                                    notifyDataSetChanged();
                                } catch (Exception ex) {
                                    AppHelper.showError(ex, utility);
                                }

                                // Runs whether or not the delete succeeded, so the count and total
                                // follow the list as it now stands.
                                setPaymentValue();
                            }
                        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });

                AlertDialog dialog = builder.create();
                dialog.setIcon(R.mipmap.ic_launcher_round);

                dialog.show();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Counts the listed entries and sums their Price strings as doubles. For example, prices 10.5
     * and 4 give 2 items and "$ 14.5". An empty list hides the totals row and the list and shows
     * tvNoData instead, with the count 0 and the total "$ 0.0".
     */
    public void setPaymentValue() {


        int totItems = 0;
        double totPrice = 0;
        if (llTransactionsList.size() > 0) {
            for (int i = 0; i < llTransactionsList.size(); i++) {
                totItems++;
                totPrice = totPrice + Double.parseDouble(llTransactionsList.get(i).optString("Price"));
            }

            llAllTotal.setVisibility(View.VISIBLE);
            rvDataList.setVisibility(View.VISIBLE);
            tvNoData.setVisibility(View.GONE);
        } else {
            llAllTotal.setVisibility(View.GONE);
            rvDataList.setVisibility(View.GONE);
            tvNoData.setVisibility(View.VISIBLE);
        }

        tvCnt.setText(String.valueOf(totItems));
        tvTotal.setText("$ " + String.valueOf(totPrice));
    }
}
