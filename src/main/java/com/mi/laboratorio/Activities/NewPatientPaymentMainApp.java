/*
 * Shows and edits the payments recorded for one patient visit, kept in the local SQLite table
 * PatientPayments. onCreate reads the patient details from the intent extras, then LoadPaymentData
 * refills the shared payments list, sums every amount, and asks the adapter's filter to keep only
 * normal or only additional payments, following showingAdditional. The filter's publishResults
 * swaps in the visible list, sums the visible amounts and switches between the list and the
 * empty-state view. Adding through showPaymentDialog and deleting through showCancelConfirmation
 * both write to the database and then call refreshPaymentData, so both totals are recomputed from
 * the table rather than adjusted in memory.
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

public class NewPatientPaymentMainApp extends AppCompatActivity {
    public Toolbar toolbar;
    public UtilityClass utility;
    public Dialog paymentDialog;
    /**
     * Intent extra "Ftype"; used as the toolbar title and stored as CustomerVisitName with each
     * new payment.
     */
    public String visitType = "";
    /**
     * Intent extra "Pcode"; together with the shown control number it selects which
     * PatientPayments rows belong to this screen.
     */
    public String patientCode;
    /**
     * The full, unfiltered list for this patient. The adapter holds this same object as dataTmp,
     * so LoadPaymentData refilling it in place is what the filter sees on its next pass.
     */
    public ArrayList<Listclass> payments = new ArrayList<>();
    public RecyclerView recyclerView;
    public ListAdapter adapter = null;
    public String paymentType = "";
    public GridLayoutManager gridLayoutManager;
    public TextView nameView, controlNumberView, serviceView, noDataView, totalView;
    public Database_Helper dbHelper;
    public SQLiteDatabase database;
    public Button newPaymentButton;

    public Button additionalPayButton;
    public Button normalPayButton;
    /**
     * Selects the tab: false shows rows whose IsForAdditionalProduct is "false", true shows those
     * stored as "true". It is passed to the filter as String.valueOf, so the constraint is always
     * "true" or "false".
     */
    public boolean showingAdditional = false;

    public TextView allTotalView;
    /**
     * Sum of the amounts on the current tab only, recomputed in publishResults; allTotal is the
     * sum over every row of this patient and control number.
     */
    public double filteredTotal = 0;
    public double allTotal = 0;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newpatientpayment_main_app);
        // Each bundle value is read with toString(), so a missing extra throws; the catch only
        // logs it, and the click listeners below are still attached after the try.
        try {
            Bundle bundle = getIntent().getExtras();
            visitType = bundle.getString("Ftype").toString();
            toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(visitType);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            utility = new UtilityClass(NewPatientPaymentMainApp.this);
            dbHelper = new Database_Helper(getApplicationContext());
            TextView nameTitleView = findViewById(R.id.datapage1);
            normalPayButton = findViewById(R.id.tvNormalPay);
            additionalPayButton = findViewById(R.id.tvAdditionalPay);
            nameView = findViewById(R.id.dataname1);
            controlNumberView = findViewById(R.id.datanum);
            serviceView = findViewById(R.id.dataService);
            noDataView = findViewById(R.id.tvNoData);
            totalView = findViewById(R.id.tvTotal);
            allTotalView = findViewById(R.id.tvAllTotal);
            recyclerView = findViewById(R.id.rvDataList);
            nameView.setText(bundle.getString("Fname").toString());
            controlNumberView.setText(bundle.getString("ControlNumber").toString());
            serviceView.setText(bundle.getString("ServiceName").toString());
            patientCode = bundle.getString("Pcode").toString();
            newPaymentButton = findViewById(R.id.newpayment);
            if (bundle.getString("SelectedVisit") != null) {
                bundle.getString("SelectedVisit").toString();
            }

            // A one-column vertical grid, which lays the payments out as a plain list.
            gridLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(gridLayoutManager);
            adapter = new ListAdapter(NewPatientPaymentMainApp.this, payments);
            recyclerView.setAdapter(adapter);
            // Runs after the adapter is attached, because LoadPaymentData ends by filtering
            // through the adapter.
            LoadPaymentData();
        } catch (Exception e) {

            Log.e("LABCIFF", e.getMessage().toString());
        }

        // Each tab only flips showingAdditional, swaps the tab backgrounds and re-filters; no
        // database read happens here.
        normalPayButton.setOnClickListener(view -> {
            showingAdditional = false;
            normalPayButton.setBackgroundResource(R.drawable.tab_selected);
            additionalPayButton.setBackgroundResource(R.drawable.tab_not_selected);
            adapter.getFilter().filter(String.valueOf(showingAdditional));
        });

        additionalPayButton.setOnClickListener(view -> {
            showingAdditional = true;
            normalPayButton.setBackgroundResource(R.drawable.tab_not_selected);
            additionalPayButton.setBackgroundResource(R.drawable.tab_selected);
            adapter.getFilter().filter(String.valueOf(showingAdditional));
        });

        newPaymentButton.setOnClickListener(view -> showPaymentDialog());

    }

    /**
     * Reloads every payment of this patient and control number, sums all of them into `allTotal`,
     * then reapplies the current tab filter so the list and the tab total match the database.
     */
    private void LoadPaymentData() {
        try {
            payments.clear();
            // A fresh readable handle is opened on every reload and closed once the rows are read.
            database = dbHelper.getReadableDatabase();

            // Reset before summing, so repeated reloads do not add onto the previous total.
            allTotal = 0;

            // Parameters are bound through the selection arguments; the control number comes from
            // the text view filled from the intent.
            Cursor cursor = database.rawQuery("SELECT  ID,PaymentType,Amount,IsForAdditionalProduct  FROM PatientPayments Where PatientID=? AND ControlNumber=?", new String[]{patientCode, controlNumberView.getText().toString()});

            if (cursor.getCount() > 0) {
                // i gives each row a 1-based serial in query order; the list itself numbers rows
                // by adapter position instead.
                int i = 0;
                if (cursor.moveToFirst()) {
                    // A row whose amount does not parse stops the loop here: a toast is shown and
                    // later rows are neither listed nor counted, while earlier rows stay in
                    // allTotal.
                    try {
                        do {
                            // IsForAdditionalProduct is stored as the text "true" or "false";
                            // Boolean.parseBoolean turns "true" (any case) into true and anything
                            // else, null included, into false.
                            Listclass payment = new Listclass(cursor.getString(0), cursor.getString(1), cursor.getString(2), String.valueOf(i + 1), Boolean.parseBoolean(cursor.getString(3)));
                            allTotal += Double.parseDouble(cursor.getString(2));

                            payments.add(payment);
                            i++;
                        } while (cursor.moveToNext());
                    } catch (Exception e) {
                        utility.showCustomToast(e.getMessage().toString());
                    }
                }
            }
            database.close();

            allTotalView.setText(String.valueOf(allTotal));

            // Re-applies the current tab so the visible rows and the tab total reflect the rows
            // just loaded.
            adapter.getFilter().filter(String.valueOf(showingAdditional));
        } catch (Exception exception) {
            AppHelper.showError(exception, utility);
        }
    }

    /**
     * One payment row as read from PatientPayments, with the amount kept as text so it shows
     * exactly as entered.
     */
    public class Listclass {
        public String id;
        public String type;
        public String amount;
        public String serialNumber;
        public boolean isAdditional;

        public Listclass(String id, String type, String amount, String serialNumber, boolean isAdditional) {
            this.id = id;
            this.type = type;
            this.amount = amount;
            this.serialNumber = serialNumber;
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

        public String getSerialNumber() {
            return serialNumber;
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

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }
    }

    /**
     * Binds the filtered view of the payments; data is what is shown, dataTmp is the full list the
     * filter picks from.
     */
    public class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public Context context;
        public ArrayList<Listclass> data = new ArrayList<>();
        public ArrayList<Listclass> dataTmp = new ArrayList<>();

        /**
         * Both fields start as the same list object, the activity's payments; data is replaced by
         * a new list on each filter pass, dataTmp is not.
         */
        public ListAdapter(Context context, ArrayList<Listclass> arrayList) {
            this.data = arrayList;
            this.dataTmp = arrayList;
            this.context = context;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView amountView;
            public ImageView deleteIcon;
            public TextView typeView;
            public TextView serialView;

            public ViewHolder(View view) {
                super(view);
                amountView = view.findViewById(R.id.paamt);
                typeView = view.findViewById(R.id.patype);
                serialView = view.findViewById(R.id.psno);
                deleteIcon = view.findViewById(R.id.ivDelete);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        /**
         * Returning the position gives each row its own view type, so RecyclerView only reuses a
         * holder for the same position.
         */
        @Override
        public int getItemViewType(int i) {
            return i;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ViewHolder holder = (ViewHolder) viewHolder;
            final Listclass item = data.get(i);
            holder.amountView.setText(item.getAmount().toString());
            holder.typeView.setText(item.getType().toString());
            // The number shown is the position within the current tab, so after filtering it
            // restarts at 1 instead of using the row's stored serial.
            holder.serialView.setText(String.valueOf(i + 1));

            // The listener captures this row's item, so the dialog acts on the payment that was
            // tapped even if the list changes later.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showCancelConfirmation(item);
                }
            });


        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.newpaitenstsub, parent, false);
            return new ViewHolder(view);
        }

        public void showCancelConfirmation(final Listclass item) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(NewPatientPaymentMainApp.this);
                builder.setCancelable(true);
                builder.setTitle("Confirmar");

                builder.setMessage(getResources().getString(R.string.cancelPayment) + " amt : " + item.getAmount() + " with " + item.getType() + " Payment?");
                builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The row is dropped from the visible list first; the database delete and
                        // the reload that follows rebuild both lists and both totals from the
                        // table.
                        data.remove(item);
                        database = dbHelper.getWritableDatabase();
                        // The row is matched by its ID column alone, the key assigned when the
                        // payment was added.
                        database.delete("PatientPayments", "ID=" + item.getId(), null);
                        database.close();
                        refreshPaymentData(NewPatientPaymentMainApp.this);
                        utility.showCustomToast("Payment Removed Successfully...");
                        // Switches between the empty-state text and the list using the visible
                        // list as it stands after the reload call.
                        if (data.size() == 0) {
                            noDataView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }

                ).setIcon(R.mipmap.ic_launcher_round);
                builder.create().show();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        /**
         * A new Filter is built on each call; the constraint is String.valueOf(showingAdditional).
         */
        public Filter getFilter() {
            return new Filter() {


                @Override
                public void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Filter.filter runs performFiltering off the main thread and then
                    // publishResults on the main thread, so the view and total updates happen
                    // here.
                    data = (ArrayList) filterResults.values;
                    notifyDataSetChanged();

                    filteredTotal = 0;

                    if (data.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);

                        // Example: visible amounts "100" and "50.5" give a tab total of 150.5; an
                        // empty tab shows 0.0.
                        for (int i = 0; i < data.size(); i++) {
                            filteredTotal += Double.parseDouble(data.get(i).getAmount());
                        }
                    }

                    totalView.setText(String.valueOf(filteredTotal));
                }

                @Override
                public Filter.FilterResults performFiltering(CharSequence charSequence) {
                    ArrayList<Listclass> arrayList;

                    String charString = charSequence.toString();
                    // An empty constraint would keep every row; the calls in this activity always
                    // pass "true" or "false".
                    if (charString.isEmpty()) {
                        arrayList = dataTmp;
                    } else {
                        arrayList = new ArrayList<>();

                        // The constraint is "true" or "false" and is matched against the additional-payment flag
                        for (Listclass next : dataTmp) {

                            // Matching "true" against "false" in either direction gives no match,
                            // so each payment lands on exactly one tab.
                            if (String.valueOf(next.isAdditional()).toLowerCase().contains(charString.toLowerCase())) {
                                arrayList.add(next);
                            }
                        }
                    }
                    data = arrayList;
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = data;
                    return filterResults;
                }
            };
        }
    }

    /**
     * The keyboard is closed through the given view's window token, so the view must still be
     * attached when this is called.
     */
    public void hideSoftKeyboard(View editText) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Static entry point used by the adapter and the dialog to reload data into the given
     * activity.
     */
    public static void refreshPaymentData(NewPatientPaymentMainApp activity) {
        activity.LoadPaymentData();
    }

    public void showPaymentDialog() {
        paymentDialog = new Dialog(NewPatientPaymentMainApp.this);
        paymentDialog.setContentView(R.layout.payment_patient_dialog);
        paymentDialog.setCancelable(true);
        AppCompatEditText etAmt = paymentDialog.findViewById(R.id.etAmt);
        Button BtnConfirm = paymentDialog.findViewById(R.id.BtnConfirm);
        AppCompatCheckBox cbAdditional = paymentDialog.findViewById(R.id.cbAdditional);
        RadioGroup rgPay = paymentDialog.findViewById(R.id.rgPay);
        RadioButton rBtnCheque = paymentDialog.findViewById(R.id.rBtnCheque);
        RadioButton rBtnCash = paymentDialog.findViewById(R.id.rBtnCash);
        RadioButton rBtnCreditCard = paymentDialog.findViewById(R.id.rBtnCreditCard);
        RadioButton rBtnDebitCard = paymentDialog.findViewById(R.id.rBtnDebitCard);
        // Cleared on every open, so an earlier dialog's choice cannot satisfy the check on
        // Confirm.
        paymentType = "";
        // The stored payment type is the label text of the checked button; the fifth option is
        // looked up when it is chosen rather than held in a variable.
        rgPay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rBtnCheque) {
                    paymentType = rBtnCheque.getText().toString();
                } else if (checkedId == R.id.rBtnCash) {
                    paymentType = rBtnCash.getText().toString();
                } else if (checkedId == R.id.rBtnCreditCard) {
                    paymentType = rBtnCreditCard.getText().toString();
                } else if (checkedId == R.id.rBtnDebitCard) {
                    paymentType = rBtnDebitCard.getText().toString();
                } else if (checkedId == R.id.rBtnCredit30) {
                    paymentType = ((RadioButton) paymentDialog.findViewById(R.id.rBtnCredit30)).getText().toString();
                }
            }
        });
        BtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a number (digits with at most one decimal point) is taken; the text is
                // stored as entered, and the totals parse it as a double on reload.
                if (!etAmt.getText().toString().trim().matches("\\d+\\.?\\d*|\\.\\d+")) {
                    etAmt.setError("Please Enter Amount");
                    etAmt.requestFocus();
                    return;
                }
                // Checked after the amount, so a dialog with neither value set first reports the
                // amount.
                if (paymentType.equalsIgnoreCase("")) {
                    utility.showCustomToast("Please Select payment  optio");
                    return;
                }
                // The new ID is one more than what GetCode returns for the current MAX(ID).
                int LastId = dbHelper.GetCode("Select MAX(ID) From PatientPayments");
                String user = dbHelper.GetVal("Select Userno From UserTable");
                database = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("ID", LastId + 1);
                values.put("PatientID", patientCode);
                values.put("Amount", etAmt.getText().toString());
                values.put("CustomerVisitName", visitType);
                values.put("ControlNumber", controlNumberView.getText().toString());
                values.put("PaymentType", paymentType);
                // The checkbox is stored as the text "true" or "false", the form that
                // LoadPaymentData reads back with Boolean.parseBoolean, and it also moves the
                // screen to the tab the new payment belongs to.
                if (cbAdditional.isChecked()) {
                    values.put("IsForAdditionalProduct", "true");
                    showingAdditional = true;
                } else {
                    values.put("IsForAdditionalProduct", "false");
                    showingAdditional = false;
                }
                values.put("Addedby", user);
                database.insert("PatientPayments", null, values);
                database.close();
                utility.showCustomToast("Payment Save Successfully...");
                // The reload filters using the showingAdditional value just set, so the new
                // payment is visible on the tab selected below.
                refreshPaymentData(NewPatientPaymentMainApp.this);
                if (showingAdditional) {
                    normalPayButton.setBackgroundResource(R.drawable.tab_not_selected);
                    additionalPayButton.setBackgroundResource(R.drawable.tab_selected);
                } else {
                    normalPayButton.setBackgroundResource(R.drawable.tab_selected);
                    additionalPayButton.setBackgroundResource(R.drawable.tab_not_selected);
                }
                // The keyboard is hidden before the dialog is dismissed, while the amount field
                // still has a window token.
                hideSoftKeyboard(etAmt);
                paymentDialog.dismiss();
            }
        });
        paymentDialog.show();
    }

}
