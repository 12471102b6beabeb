/*
 * Shows, adds and deletes the payments a patient has made for one visit, which are kept in the
 * local SQLite table PatientPayments. onCreate reads the patient and visit from the intent extras,
 * builds the views and calls LoadPaymentData, which reloads every matching row into the shared
 * payments list. ListAdapter then filters that list to either normal or additional-product
 * payments, depending on showAdditional, and fills in the per-tab total. Saving from the payment
 * dialog and confirming a delete each write to the database and then call refreshPayments, so the
 * list and both totals are always rebuilt from the table.
 */
package com.mi.laboratorio.Activities;

import com.mi.laboratorio.Utils.AppHelper;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.ArrayList;

public class NewPatientPaymentApp extends AppCompatActivity  {
    public SQLiteDatabase database;
    public Database_Helper dbHelper;
    /**
     * visitType comes from the "Ftype" extra and is used both as the toolbar title and as
     * CustomerVisitName on new rows; patientCode matches PatientID in queries and inserts.
     */
    public String visitType = "", patientCode;
    public Button newPaymentButton;
    public TextView nameView, controlNumberView, serviceView, noDataView, normalPayTab, additionalPayTab, totalView, allTotalView;
    public View normalPayView, additionalPayView;
    public GridLayoutManager gridLayoutManager;
    public RecyclerView listView;
    public Dialog paymentDialog;
    /**
     * The adapter's data and dataTmp start as this same list object, so clearing and refilling it
     * in LoadPaymentData is seen by the adapter without passing a new list.
     */
    public ArrayList<Listclass> payments = new ArrayList<>();
    public ListAdapter adapter = null;
    public Toolbar toolbar;
    public String paymentType = "";
    /**
     * Selects the tab: false shows normal payments, true shows additional-product payments; its
     * text form "false" or "true" is the filter string.
     */
    public boolean showAdditional = false ;
    public UtilityClass utility ;
    /**
     * listTotal is the sum for the rows of the current tab only; paymentTotal is the sum for all
     * rows loaded for this patient and control number.
     */
    public double listTotal = 0.00, paymentTotal =  0.00;
    public LinearLayout totalLayout, allTotalLayout ;

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpatientpayment_app);
        // All setup is inside one try, so a missing extra makes toString throw and skips the
        // remaining view lookups and the first load; the error is only logged.
        try {
            Bundle b = getIntent().getExtras();
            visitType = b.getString("Ftype").toString();
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(visitType);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            utility = new UtilityClass(this);
            dbHelper = new Database_Helper(getApplicationContext());
            TextView titleView = (TextView) findViewById(R.id.datapage1);
            additionalPayView = findViewById(R.id.viewAdditionalPay);
            normalPayView = findViewById(R.id.viewNormalPay);
            normalPayTab =  (TextView) findViewById(R.id.tvNormalPay);
            additionalPayTab =  (TextView) findViewById(R.id.tvAdditionalPay);
            nameView = (TextView) findViewById(R.id.dataname1);
            controlNumberView = (TextView) findViewById(R.id.datanum);
            serviceView = (TextView) findViewById(R.id.dataService);
            noDataView = (TextView)findViewById(R.id.tvNoData);
            totalView = (TextView)findViewById(R.id.tvTotal);
            allTotalView = (TextView)findViewById(R.id.tvAllTotal);
            totalLayout = (LinearLayout)findViewById(R.id.llTotal);
            allTotalLayout = (LinearLayout)findViewById(R.id.llAllTotal);
            listView = (RecyclerView) findViewById(R.id.rvDataList);
            nameView.setText(b.getString("Fname").toString());
            controlNumberView.setText(b.getString("ControlNumber").toString());
            serviceView.setText(b.getString("ServiceName").toString());
            patientCode = b.getString("Pcode").toString();
            newPaymentButton = (Button) findViewById(R.id.newpayment);
            // The selected visit is read but not used further
            if (b.getString("SelectedVisit") != null)
                b.getString("SelectedVisit").toString();
            // One column, vertical, so the grid manager lays out a plain list.
            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
            listView.setLayoutManager(gridLayoutManager);
            adapter = new ListAdapter(this, payments);
            listView.setAdapter(adapter);
            // The adapter must be attached before this call, because loading ends by running the
            // adapter's filter.
            LoadPaymentData();
        } catch (Exception e) {
            Log.e("LABCIFF", e.getMessage().toString());
        }
        normalPayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdditional = false ;
                // The filter runs asynchronously; its publishResults redraws the list and
                // recomputes the tab total, while the tab colours and underline views change here
                // at once.
                adapter.getFilter().filter(String.valueOf(showAdditional));
                normalPayView.setVisibility(View.VISIBLE);
                additionalPayView.setVisibility(View.GONE);
                normalPayTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                additionalPayTab.setTextColor(getResources().getColor(R.color.colorPrimary50));
            }
        });
        additionalPayTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdditional = true ;
                normalPayTab.setTextColor(getResources().getColor(R.color.colorPrimary50));
                additionalPayTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                adapter.getFilter().filter(String.valueOf(showAdditional));
                normalPayView.setVisibility(View.GONE);
                additionalPayView.setVisibility(View.VISIBLE);
            }
        });
        newPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPaymentDialog() ;
            }
        });
    }

    /**
     * Rebuilds payments from the rows whose PatientID and ControlNumber match this screen, sums
     * all amounts into paymentTotal, then reapplies the current tab filter so the list and tab
     * total follow.
     */
    private void LoadPaymentData() {
        try {
            // Clearing first keeps rows from a previous load from being shown twice after a save
            // or delete.
            payments.clear();
            database = dbHelper.getReadableDatabase();
            paymentTotal = 0.00;
            Cursor cursor = database.rawQuery("SELECT  " +
                    "ID" + "," +
                    "PaymentType" + "," +
                    "Amount" + "," +
                    "IsForAdditionalProduct" + "  " +
                    "FROM " + "PatientPayments" +
                    " Where PatientID=?" +
                    " AND ControlNumber=?",
                    new String[]{patientCode, controlNumberView.getText().toString()});
            if (cursor.getCount()>0) {
                if (cursor.moveToFirst()) {
                    // count numbers rows 1, 2, 3… in query order and is stored as the row's
                    // serialNo.
                    int count = 1;
                    try {
                        do {
                            // Columns follow the SELECT order: 0 is ID, 1 is PaymentType, 2 is
                            // Amount, 3 is IsForAdditionalProduct. Boolean.parseBoolean gives true
                            // only for "true" in any case, so null or any other text counts as a
                            // normal payment.
                            Listclass payment = new Listclass(cursor.getString(0), cursor.getString(1),
                                    cursor.getString(2), String.valueOf(count++),Boolean.parseBoolean(cursor.getString(3)));
                            // Amounts are stored as text; for example rows "10" and "2.5" give
                            // paymentTotal 12.5. A row that does not parse stops the loop here, so
                            // rows read before it stay in the list and the error is shown as a
                            // toast.
                            paymentTotal = paymentTotal + Double.parseDouble(cursor.getString(2));
                            payments.add(payment);
                        } while (cursor.moveToNext());
                    } catch (Exception e) {
                        utility.showCustomToast(e.getMessage().toString());
                    }
                }
            }
            database.close();
            // The overall total bar is hidden while the sum is exactly zero, which includes the
            // case of no rows.
            if (paymentTotal == 0) {
                allTotalLayout.setVisibility(View.GONE);
            } else {
                allTotalLayout.setVisibility(View.VISIBLE);
            }
            // String.valueOf(double) prints the shortest form, so 12.5 shows as "$ 12.5" and 10 as
            // "$ 10.0".
            allTotalView.setText("$ " + String.valueOf(paymentTotal));
            adapter.getFilter().filter(String.valueOf(showAdditional));
        } catch (Exception e) {
            AppHelper.showError(e, utility);
        }
        
    }
    /**
     * Builds a fresh dialog each time; the chosen payment type is kept in the field paymentType by
     * the radio listener and read when Save is pressed.
     */
    public void showPaymentDialog(){
        paymentDialog = new Dialog(this);
        paymentDialog.setContentView(R.layout.payment_patient_dialog);
        paymentDialog.setCancelable(true);
       final AppCompatEditText  amountView = (AppCompatEditText )paymentDialog.findViewById(R.id.etAmt);
        Button save = (Button) paymentDialog.findViewById(R.id.BtnConfirm);
       final AppCompatCheckBox additionalCheckBox = (AppCompatCheckBox)paymentDialog.findViewById(R.id.cbAdditional);
        RadioGroup paymentTypeGroup=(RadioGroup)paymentDialog.findViewById(R.id.rgPay);
       final RadioButton cheque=(RadioButton)paymentDialog.findViewById(R.id.rBtnCheque);
       final RadioButton cash=(RadioButton)paymentDialog.findViewById(R.id.rBtnCash);
       final RadioButton creditCard=(RadioButton)paymentDialog.findViewById(R.id.rBtnCreditCard);
       final RadioButton debitCard=(RadioButton)paymentDialog.findViewById(R.id.rBtnDebitCard);
       final RadioButton credit30=(RadioButton)paymentDialog.findViewById(R.id.rBtnCredit30);
       // Reset so a type chosen in an earlier dialog does not count as a choice in this one.
       paymentType = "";
        paymentTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The stored payment type is the radio button's visible label, not its id.
                if (checkedId == R.id.rBtnCheque)
                    paymentType = cheque.getText().toString();
                else if (checkedId == R.id.rBtnCash)
                    paymentType = cash.getText().toString();
                else if (checkedId == R.id.rBtnCreditCard)
                    paymentType = creditCard.getText().toString();
                else if (checkedId == R.id.rBtnDebitCard)
                    paymentType = debitCard.getText().toString();
                else if (checkedId == R.id.rBtnCredit30)
                    paymentType = credit30.getText().toString();
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a number (digits with at most one decimal point) is taken here. The text is
                // stored as entered and is parsed as a double each time the list loads.
                if (!amountView.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    amountView.setError("Please Enter Amount");
                    amountView.requestFocus();
                    return;
                }
                else if(paymentType.equalsIgnoreCase("")){
                    utility.showCustomToast("Please Select payment  optio");
                    return;
                }
                // The new ID is one more than the largest ID in the table, read just before the
                // insert.
                int lastId = dbHelper.GetCode("Select MAX(ID) From PatientPayments");
                String user = dbHelper.GetVal("Select Userno From UserTable");
                database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("ID", lastId + 1);
                values.put("PatientID", patientCode);
                values.put("Amount", amountView.getText().toString());
                values.put("CustomerVisitName", visitType);
                values.put("ControlNumber", controlNumberView.getText().toString());
                values.put("PaymentType",paymentType);
                // The flag is written as the text "true" or "false", matching what
                // Boolean.parseBoolean reads back in LoadPaymentData.
                if (additionalCheckBox.isChecked() ){
                    values.put("IsForAdditionalProduct", "true");
                    // Setting showAdditional to the new row's flag before the refresh makes the
                    // reload filter to the tab that contains the payment just saved.
                    showAdditional = true ;
                }else {
                    values.put("IsForAdditionalProduct", "false");
                    showAdditional = false ;
                }
                values.put("Addedby", user);
                database.insert("PatientPayments", null, values);
                database.close();
                utility.showCustomToast("Payment Save Successfully...");
                // Reloads after the insert so both totals include the new amount.
                refreshPayments(NewPatientPaymentApp.this);
                if(showAdditional){
                    normalPayTab.setTextColor(getResources().getColor(R.color.colorPrimary50));
                    additionalPayTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    normalPayView.setVisibility(View.GONE);
                    additionalPayView.setVisibility(View.VISIBLE);
                }else{
                    normalPayTab.setTextColor(getResources().getColor(R.color.colorPrimary));
                    additionalPayTab.setTextColor(getResources().getColor(R.color.colorPrimary50));
                    normalPayView.setVisibility(View.VISIBLE);
                    additionalPayView.setVisibility(View.GONE);
                }
                // Called while the dialog is still showing, so the field still has a window token
                // to hide the keyboard for.
                hideSoftKeyboard(amountView);
                paymentDialog.dismiss();
            }
        });
        paymentDialog.show();
    }
    /**
     * Lets the inner adapter and listeners reach the private LoadPaymentData through the activity
     * instance they hold.
     */
    public static void refreshPayments(NewPatientPaymentApp activity) {
        activity.LoadPaymentData();
    }
    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Handles the toolbar up arrow by going back, the same as the back key.
        onBackPressed();
        return super.onSupportNavigateUp();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Holds two references: dataTmp is the full list (the activity's payments) and data is what is
     * drawn, either that same list or a filtered copy.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        public ArrayList<Listclass> data = new ArrayList<>();
        public ArrayList<Listclass> dataTmp = new ArrayList<>();
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView amountView, typeView,serialView;
            public ImageView deleteView ;
            public ViewHolder(View v) {
                super(v);
                amountView = (TextView) v.findViewById(R.id.paamt);
                typeView = (TextView) v.findViewById(R.id.patype);
                serialView = (TextView) v.findViewById(R.id.psno);
                deleteView = (ImageView) v.findViewById(R.id.ivDelete);
            }
        }
        public ListAdapter(Context c, ArrayList<Listclass> data) {
            this.data = data;
            this.dataTmp = data;
            context = c;
        }
        /**
         * Asks for confirmation, then deletes the payment by its ID and reloads from the table;
         * Cancel leaves everything unchanged.
         */
        public void confirmRemove(final Listclass payment){
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewPatientPaymentApp.this);
                builder.setCancelable(true);
                builder.setTitle("Confirmar");
                builder.setMessage(getResources().getString(R.string.cancelPayment)+" amt : "+payment.getAmount()+" with " + payment.getType() +" Payment?");
                builder.setPositiveButton("Continue",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Removing from data removes from payments too when no filtered copy
                            // is in use, because both refer to the same list.
                            data.remove(payment);
                            database = dbHelper.getWritableDatabase();
                            database.delete("PatientPayments", "ID=?", new String[]{payment.getId()});
                            database.close();
                            // The reload refilters asynchronously, so the empty or list visibility
                            // set just below is set again in publishResults from the refiltered
                            // rows.
                            refreshPayments(NewPatientPaymentApp.this);
                            utility.showCustomToast("Payment Removed Successfully...");
                            if(data.size()==0) {
                                noDataView.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                                listView.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                builder.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.setIcon(R.mipmap.ic_launcher_round);
                AlertDialog alert_dialog = builder.create();
                alert_dialog.show();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.newpaitenstsub, parent, false);
            return new ViewHolder(v);
        }
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ViewHolder vh = (ViewHolder) holder;
            final Listclass payment = data.get(position);
            vh.amountView.setText(payment.getAmount().toString());
            vh.typeView.setText(payment.getType().toString());
            // The serial shown is the position within the current tab, so it runs 1, 2, 3… within
            // each filtered list.
            vh.serialView.setText(String.valueOf(position+1));
            // A new listener is set at each bind so the icon always removes the payment currently
            // bound to this row.
            vh.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   confirmRemove(payment);
                }
            });
        }
        @Override
        public int getItemCount() {
            return data.size();
        }
        @Override
        public int getItemViewType(int position) {
            // Returning the position gives every row its own view type, so a holder is only reused
            // for the same position.
            return position;
        }
        // Filters payments by their additional-product flag ("true" / "false")
        public Filter getFilter() {
            return new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence charSequence) {
                    // An empty string restores the full list; the tabs always pass "true" or
                    // "false", so one of the two subsets is always chosen.
                    String charString = charSequence.toString();
                    if (charString.isEmpty()) {
                        data = dataTmp;
                    } else {
                        ArrayList<Listclass> filteredList = new ArrayList<>();
                        for (Listclass row : dataTmp) {
                            // Compares the row flag as text; with filter "true", rows flagged
                            // true, false, true leave two rows, since "false" does not contain
                            // "true".
                            if (String.valueOf(row.isAdditional()).toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                        data = filteredList;
                    }
                    // performFiltering runs on a worker thread; publishResults then applies the
                    // result on the main thread.
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = data;
                    return filterResults;
                }
                @Override
                public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    data = (ArrayList<Listclass>) filterResults.values;
                    notifyDataSetChanged();
                    // Recomputed from zero each time so the tab total only reflects the rows now
                    // shown; for example "10" and "2.5" show "$ 12.5".
                    listTotal = 0.00 ;
                    // When the tab has no rows, the list and its total are replaced by the no-data
                    // text.
                    if(data.size()==0) {
                        noDataView.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        totalLayout.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        totalLayout.setVisibility(View.VISIBLE);
                        for (int i = 0; i <data.size(); i++) {
                            listTotal = listTotal + Double.parseDouble(data.get(i).getAmount());
                        }
                    }
                    totalView.setText("$ "+String.valueOf(listTotal));
                }
            };
        }
    }
    /**
     * One row of PatientPayments as read for display: ID, payment type and amount as text, its
     * load order number and the additional-product flag.
     */
    public class Listclass {
        public String id, type, amount,serialNo;
        public boolean isAdditional;

        public Listclass(String id, String type, String amount,String serialNo,boolean isAdditional) {
            this.id = id;
            this.type = type;
            this.amount = amount;
            this.serialNo = serialNo;
            this.isAdditional = isAdditional;
        }

        public String getId() {
            return id;
        }
        public String getType() {
            return type;
        }
        public String getAmount() {
            return amount;
        }
        public String getSerialNo() {
            return serialNo;
        }
        public boolean isAdditional() {
            return isAdditional;
        }
        public void setAdditional(boolean additional) {
            isAdditional = additional;
        }
        public void setId(String id) {
            this.id = id;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }
    }
}
