/*
 * Shows the additional lab products for one customer visit, lets the user mark each one as paid,
 * and keeps a running count and total. Each onResume first reloads the payment rows stored for the
 * visit name and control number. It then reloads the visit's products and tags each one Completed
 * or Pending by matching group and product name against those payments, and rebuilds the category
 * list. The category spinner copies matching products from the full list into a filtered list,
 * which the RecyclerView adapter shows. Toggling a row inserts or deletes a payment row in the
 * local SQLite database, updates that product's status in place and recomputes the totals.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.ArrayList;
import java.util.LinkedList;

import org.json.JSONObject;

public class AdditionalPaymentApp extends AppCompatActivity {

    /**
     * Supplies both the readable database used by LoadLocalData and the writable one used by the
     * row toggles.
     */
    public Database_Helper dbh;

    public TextView tvDataname, tvDatanum, tvDataService, tvCnt, tvTotal, tvNoData;
    public Button btnClose;
    /**
     * VisitName starts as the Ftype extra and is replaced by SelectedVisit when that extra exists;
     * it is the CustomerVisitName key for every payment query, insert and delete.
     */
    public String Pcode, VisitName = "";
    public RecyclerView rvDataList;
    /**
     * Picks the list or grid row layout in onCreateViewHolder and is also the span count; with 1
     * the grid behaves as a single-column list.
     */
    public int columnCount = 1;
    public Toolbar toolbar;
    public StepGridListAdapter mAdapter;
    /**
     * Holds whichever handle was opened last; LoadLocalData closes the one it opens after both
     * queries.
     */
    public SQLiteDatabase db;
    /**
     * Every product of the visit, each a JSONObject with ID, LabCustomerVisitID, Price,
     * MobileAppGroup, ProductName, masterID and Status; setPaymentValue sums over this list.
     */
    public LinkedList<JSONObject> lLProducts = new LinkedList<>();
    /**
     * Payment rows for the current visit name and control number, read only while products are
     * being tagged.
     */
    public LinkedList<JSONObject> lLPayments = new LinkedList<>();
    /**
     * Holds the same JSONObject instances as lLProducts, so a status changed through the adapter
     * is seen by setPaymentValue.
     */
    public LinkedList<JSONObject> lLFilteredProducts = new LinkedList<>();
    public GridLayoutManager gridLayoutManager;
    public ImageView ivCart;
    /**
     * Index 0 is always "All", followed by each distinct group once; spinner positions are used
     * directly as indices into this list.
     */
    public ArrayList<String> mCategories = new ArrayList<>();
    public Spinner drpMainCategory;
    public ArrayAdapter<String> arrAdapMainCategory;
    public UtilityClass utility;
    /**
     * Selects the products; payments are instead selected by visit name and control number.
     */
    public String VisitId = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_additional_payment_app);

        // The extras must carry Ftype, Fname, ControlNumber, ServiceName, Pcode and
        // LabCustomerVisitID, because calling toString on a missing value throws here.
        Bundle bundle = getIntent().getExtras();
        VisitName = bundle.getString("Ftype").toString();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The title is set from Ftype before the SelectedVisit override below, so the title can
        // differ from the visit name used in queries.
        getSupportActionBar().setTitle(VisitName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled (true);

        dbh = new Database_Helper(getApplicationContext());

        utility = new UtilityClass(this);

        tvDataname = (TextView)findViewById(R.id.dataname1);
        tvDatanum = (TextView)findViewById(R.id.datanum);
        tvDataService = (TextView)findViewById(R.id.dataService);
        tvCnt = (TextView)findViewById(R.id.tvCnt);
        tvTotal = (TextView)findViewById(R.id.tvTotal);
        Button ppayment = (Button)findViewById(R.id.ppayment);
        Button dpayment = (Button)findViewById(R.id.dpatient);
        Button btnAddPay = (Button) findViewById(R.id.btnAddPay);
        btnClose = (Button) findViewById(R.id.btnClose);
        rvDataList = findViewById(R.id.rvDataList);

        ivCart = findViewById(R.id.ivCart);
        tvNoData = findViewById(R.id.tvNoData);
        drpMainCategory = findViewById(R.id.snrMainCategory);

        if (bundle.getString("SelectedVisit") != null) {
            VisitName = bundle.getString("SelectedVisit").toString();
        }
        tvDataname.setText(bundle.getString("Fname").toString());
        // Every later query, insert and delete reads the control number back from this view, so
        // the view also acts as its storage.
        tvDatanum.setText(bundle.getString("ControlNumber").toString());
        tvDataService.setText(bundle.getString("ServiceName").toString());
        Pcode = bundle.getString("Pcode").toString();
        VisitId = bundle.getString("LabCustomerVisitID").toString();

        gridLayoutManager = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
        rvDataList.setLayoutManager(gridLayoutManager);
        // Position 0 keeps every product; any other position keeps products whose group equals
        // that category ignoring case. For example, with categories [All, Blood, Urine], position
        // 2 keeps only the Urine products.
        drpMainCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The filtered list is only filled here, so the RecyclerView shows nothing until
                // the spinner reports a selection.
                lLFilteredProducts.clear();
                for (int i1 = 0; i1 < lLProducts.size(); i1++) {
                    if (i == 0 || lLProducts.get(i1).optString("MobileAppGroup").equalsIgnoreCase(mCategories.get(i))) {
                        lLFilteredProducts.add(lLProducts.get(i1));
                    }
                }
                // mAdapter exists by then, because LoadLocalData creates it in onResume before the
                // user can pick anything.
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Passes the same keys it received, except LabCustomerVisitID, and sends VisitName as both
        // Ftype and SelectedVisit, so the next screen opens with the resolved visit name.
        ivCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cartIntent = new Intent(getApplicationContext(), AdditionalPaymentListApp.class);
                Bundle bun = new Bundle();
                bun.putString("Ftype", VisitName);
                bun.putString("Fname", tvDataname.getText().toString());
                bun.putString("ControlNumber", tvDatanum.getText().toString());
                bun.putString("ServiceName", tvDataService.getText().toString());
                bun.putString("Pcode", Pcode);
                bun.putString("SelectedVisit", VisitName);
                cartIntent.putExtras(bun);
                startActivity(cartIntent);
            }
        });
    }

    /**
     * Reloads on every resume so that payment changes made on the cart screen show up when the
     * user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        LoadLocalData();
    }

    /**
     * Payments must be loaded before products, because each product's masterID and Status come
     * from matching against lLPayments.
     */
    private void LoadLocalData() {
        db = dbh.getReadableDatabase();
        Cursor cur;
        lLPayments.clear();
        // get payments
        {
            String qrY = "select ID,LabCustomerVisitID,Price,MobileAppGroup,ProductName,masterID,CustomerVisitName,ControlNumber from " +
                    "LabCustomerMobileProductsPayment where " +
                    "CustomerVisitName=? AND " +
                    "ControlNumber=?";
            cur = db.rawQuery(qrY, new String[]{VisitName, tvDatanum.getText().toString()});
            try {
                // An empty result leaves lLPayments empty, so every product will be tagged
                // Pending.
                if (cur.getCount() > 0) {
                    if (cur.moveToFirst()) {
                        do {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ID", cur.getString(0));
                            jsonObject.put("LabCustomerVisitID", cur.getString(1));
                            jsonObject.put("Price", cur.getString(2));
                            jsonObject.put("MobileAppGroup", cur.getString(3));
                            jsonObject.put("ProductName", cur.getString(4));
                            jsonObject.put("masterID", cur.getString(5));
                            jsonObject.put("CustomerVisitName", cur.getString(6));
                            jsonObject.put("ControlNumber", cur.getString(7));
                            lLPayments.add(jsonObject);
                        } while (cur.moveToNext());
                    }
                }
            } catch (Exception ex) {
                // A failed read shows the exception message, and the products are still loaded and
                // tagged using whatever payments were read.
                utility.showCustomToast(ex.getMessage().toString());
            } finally {
                cur.close();
            }
        }
        lLProducts.clear();
        // get all products
        {
            String qrY = "select ID,LabCustomerVisitID,Price,MobileAppGroup,ProductName from " +
                    "LabCustomerMobileProducts where " +
                    "LabCustomerVisitID=?";
            cur = db.rawQuery(qrY, new String[]{VisitId});
            try {
                // With no products the list is hidden and the dialog is shown, but the steps below
                // still run, leaving only "All" as a category and totals of zero.
                if (cur.getCount() <= 0) {
                    rvDataList.setVisibility(View.GONE);
                    tvNoData.setVisibility(View.VISIBLE);
                    showNotFoundDialog();
                } else {
                    if (cur.moveToFirst()) {
                        do {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("ID", cur.getString(0));
                            jsonObject.put("LabCustomerVisitID", cur.getString(1));
                            jsonObject.put("Price", cur.getString(2));
                            jsonObject.put("MobileAppGroup", cur.getString(3));
                            jsonObject.put("ProductName", cur.getString(4));
                            // Stays "0" when no payment matches. The loop does not stop at the
                            // first match, so the last match wins: payments with IDs 5 and 9 both
                            // for Blood/CBC give "9".
                            String masterID = "0";
                            for (int j = 0; j < lLPayments.size(); j++) {
                                if (lLPayments.get(j).optString("MobileAppGroup").equalsIgnoreCase(cur.getString(3)) &&
                                        lLPayments.get(j).optString("ProductName").equalsIgnoreCase(cur.getString(4))) {
                                    masterID = lLPayments.get(j).optString("ID");
                                }
                            }
                            jsonObject.put("masterID", masterID);
                            // Status depends only on whether a matching payment was found, not on
                            // price or any other field.
                            jsonObject.put("Status", masterID.equalsIgnoreCase("0") ? "Pending" :  "Completed");
                            lLProducts.add(jsonObject);
                        } while (cur.moveToNext());
                    }
                }
            } catch (Exception ex) {
                utility.showCustomToast(ex.getMessage().toString());
            } finally {
                cur.close();
                // Both queries share this one handle, so it is closed only after the second
                // cursor.
                db.close();
            }
        }

        // Deduplication ignores case, so "blood" and "Blood" become one category, and the first
        // spelling seen is the one kept. Because "All" is added first, a group named "all" merges
        // into it.
        mCategories.clear();
        mCategories.add("All");
        for (int k = 0; k < lLProducts.size(); k++) {
            boolean isNewCategory = true;
            for(int m = 0; m < mCategories.size(); m++) {
                if(lLProducts.get(k).optString("MobileAppGroup").equalsIgnoreCase(mCategories.get(m))) {
                    isNewCategory = false;
                }
            }
            if(isNewCategory) {
                mCategories.add(lLProducts.get(k).optString("MobileAppGroup"));
            }
        }

        // A new adapter is created on each load, so the category list always matches the products
        // just read.
        arrAdapMainCategory = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, mCategories);
        arrAdapMainCategory.setDropDownViewResource(R.layout.simple_textview);
        drpMainCategory.setAdapter(arrAdapMainCategory);

        // lLFilteredProducts is not cleared here; its contents are replaced only when the spinner
        // listener runs.
        mAdapter = new StepGridListAdapter(this, lLFilteredProducts);
        rvDataList.setAdapter(mAdapter);

        setPaymentValue();
    }

    /**
     * Choosing OK finishes the activity. Because the dialog is cancelable, dismissing it another
     * way leaves the empty screen open.
     */
    public void showNotFoundDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setTitle("Confirmar");
            builder.setMessage("Pruebas Adicionale" + " not found.");
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(
                                DialogInterface dialog,
                                int which) {
                            finish();
                        }
                    }).setIcon(R.mipmap.ic_launcher_round);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (NumberFormatException e) {    //Catch exceptions
            e.printStackTrace();    //Prints the stack trace
        }
    }

    /**
     * Counts and sums Completed products across the whole lLProducts list, so the totals ignore
     * the category filter. For example, completed prices "150" and "75.5" give a count of 2 and "$
     * 225.5". A price that is not numeric makes parseDouble throw.
     */
    public void setPaymentValue() {
        double priceValue = 0.0;
        int count = 0;
        for(int i = 0; i < lLProducts.size(); i++) {
            if(lLProducts.get(i).optString("Status").equalsIgnoreCase("Completed")) {
                count++;
                priceValue += Double.parseDouble(lLProducts.get(i).optString("Price"));
            }
        }
        tvCnt.setText(String.valueOf(count));
        tvTotal.setText("$ " + String.valueOf(priceValue));
    }

    /**
     * Inflates a new row on every call instead of reusing convertView, and shows the string at
     * that position in tvTitle.
     */
    public class CustomAdapter extends BaseAdapter {

        public LayoutInflater inflater;
        public LinkedList<String> items;
        public CustomAdapter(Context context, LinkedList<String> items) {
            this.items=items;
            inflater=LayoutInflater.from(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=inflater.inflate(R.layout.item_main_product, null);
            TextView textView=view.findViewById(R.id.tvTitle);
            textView.setText(items.get(position));
            return view;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }

    /**
     * Keeps a reference to the list it is given rather than a copy, so the spinner listener's
     * changes appear after notifyDataSetChanged.
     */
    public class StepGridListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Activity activity;
        public LinkedList<JSONObject> items = new LinkedList<>();

        public StepGridListAdapter(Activity act, LinkedList<JSONObject> products) {
            this.activity = act;
            this.items = products;
        }

        /**
         * Each position has its own view type, so a holder is never reused for another position.
         * The value passed to onCreateViewHolder as viewType is this view type.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * viewType is not used: both branches build the same holder type, and only the layout
         * changes with columnCount.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh;
            View v;
            if(columnCount == 1) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_sub_list, parent, false);
                vh = new MyViewHomeHolder(v);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_sub_grid, parent, false);
                vh = new MyViewHomeHolder(v);
            }
            return vh;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // The cast always succeeds, because onCreateViewHolder only ever returns
            // MyViewHomeHolder.
            final MyViewHomeHolder myHolder = (MyViewHomeHolder) holder;
            final JSONObject item = items.get(position);
            myHolder.tvTitle.setText(item.optString("ProductName") + " - " + item.optString("Price"));

            // The toggle is set here before the listener is attached. This works because the
            // listener is a click listener rather than a checked-change listener, so these
            // setChecked calls never write to the database.
            if(item.optString("Status").equalsIgnoreCase("Completed")) {
                myHolder.rBtnManual.setChecked(true);
                myHolder.llStep.setBackgroundResource(R.drawable.btn_done);
            } else {
                myHolder.rBtnManual.setChecked(false);
                myHolder.llStep.setBackgroundResource(R.drawable.btn_not_done);
            }

            myHolder.rBtnManual.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The ToggleButton has already flipped its state when onClick runs, so checked
                    // means the user has just turned the product on.
                    boolean checked = ((ToggleButton) v).isChecked();
                    try {
                        if (checked) {
                            // The user number returned by GetVal is stored in the Addedby column
                            // of the new payment row.
                            String userNo = dbh.GetVal("Select Userno From UserTable");
                            db = dbh.getWritableDatabase();

                            ContentValues contentValues = new ContentValues();
                            contentValues.put("PatientID", Pcode);
                            // The payment's masterID column stores the product's ID, while the
                            // product's own masterID field stores the payment row's ID after a
                            // reload.
                            contentValues.put("masterID", item.optString("ID"));
                            contentValues.put("LabCustomerVisitID", item.optString("LabCustomerVisitID"));
                            contentValues.put("Price", item.optString("Price"));
                            contentValues.put("MobileAppGroup", item.optString("MobileAppGroup"));
                            contentValues.put("ProductName", item.optString("ProductName"));
                            contentValues.put("CustomerVisitName", VisitName);
                            contentValues.put("ControlNumber", tvDatanum.getText().toString());
                            contentValues.put("Addedby", userNo);

                            db.insert("LabCustomerMobileProductsPayment", null, contentValues);
                            utility.showCustomToast("Product added successfully");
                            item.put("Status", "Completed");
                            // Makes the same change to the object stored at this position in
                            // items, the list the rows are drawn from.
                            items.get(position).put("Status", "Completed");
                        } else {
                            dbh.GetVal("Select Userno From UserTable");
                            db = dbh.getWritableDatabase();

                            // Matches on group, product name, visit name and control number, so
                            // one untoggle removes every payment row for that product, including
                            // duplicates.
                            db.delete("LabCustomerMobileProductsPayment",
                                    "MobileAppGroup=? AND " +
                                            "ProductName=? AND " +
                                            "CustomerVisitName=? AND " +
                                            "ControlNumber=?"
                                    , new String[]{item.optString("MobileAppGroup"), item.optString("ProductName"),
                                            VisitName, tvDatanum.getText().toString()});
                            utility.showCustomToast("Product removed successfully");
                            item.put("Status", "Pending");
                            items.get(position).put("Status", "Pending");
                        }
                        // Rebinds every row so that backgrounds and toggle states follow the new
                        // Status.
                        notifyDataSetChanged();
                    } catch (Exception e) {
                        AppHelper.showError(e, utility);
                    }
                    // Recomputed even when the database call failed, using the in-memory statuses
                    // as they stand.
                    setPaymentValue();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Holds the three views that onBindViewHolder fills in for one product row.
         */
        public class MyViewHomeHolder extends RecyclerView.ViewHolder {
            public TextView tvTitle;
            public LinearLayout llStep;
            public ToggleButton rBtnManual;
            public MyViewHomeHolder(View v) {
                super(v);
                llStep = v.findViewById(R.id.llStep);
                tvTitle = v.findViewById(R.id.tvTitle);
                rBtnManual = v.findViewById(R.id.rBtnManual);
            }
        }
    }
}
