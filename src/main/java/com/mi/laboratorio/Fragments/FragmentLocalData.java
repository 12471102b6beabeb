/*
 * Local-data screen for downloading data to the phone, uploading it to the server and clearing it.
 * Three cards start DownloadLoginApp, UploadLoginApp and CleareDataApp. Before starting their
 * screens, the download and clear cards consult checkEditData and checkUploadData. When that local
 * work is not fully uploaded, they show a pending-upload alert instead. onResume combines
 * checkData, checkEditData and checkUploadData to color the three buttons and to show or hide a
 * status text. Each check sends a series of SQL strings to Database_Helper.GetCode and treats any
 * nonzero result as a hit.
 */
package com.mi.laboratorio.Fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.database.Database_Helper;
import com.mi.laboratorio.Activities.CleareDataApp;
import com.mi.laboratorio.Activities.DownloadLoginApp;
import com.mi.laboratorio.Activities.UploadLoginApp;
import com.mi.laboratorio.Adaptors.FragmentLocalDataAdapter;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.PrefManager;
import com.mi.laboratorio.Utils.UtilityClass;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentLocalData extends Fragment {
    public View view;
    public FragmentLocalDataAdapter dataAdapter;
    public CardView downloadCard, uploadCard, clearCard;
    public RecyclerView rvDataList;
    /**
     * Shared with dataAdapter; initAction appends the menu entries here, and the adapter reads
     * this same instance.
     */
    public LinkedList<JSONObject> dataList = new LinkedList<>();
    public GridLayoutManager gridLayoutManager;
    /**
     * Icons in menu order: index 0 download, 1 upload, 2 delete, read by position in initAction.
     */
    public static int[] prgmImages = {
            R.drawable.ic_download,
            R.drawable.ic_upload,
            R.drawable.ic_delete
    };
    public TextView notificationText, versionText;
    public LinearLayout downloadLayout, submitLayout, clearLayout;
    /**
     * Stays null until initView runs, and the checks used by onResume and the card listeners need
     * it set.
     */
    public Database_Helper databaseHelper=null;
    public FragmentLocalData() {
    }
    /**
     * True when any of the six tables gives a nonzero GetCode result, and every query runs even
     * after one hits. If a call throws, the stack trace is printed and the value reached so far is
     * returned; a failure on the first query returns false.
     */
    private boolean checkData() {

        Boolean blnData = false;
        try {


            // The empty if-branches leave the flag as it is, so a zero result can never reset an
            // earlier hit.
            if(databaseHelper.GetCode("Select Count(*) From PatientPhoto")==0) {

            } else {
                blnData = true;

            }
            if(databaseHelper.GetCode("Select Count(*) From PatientDocumentIDPicture")==0) {
            } else {
                blnData = true;

            }


            if(databaseHelper.GetCode("Select Count(*) From PatientPayments")==0) {
            } else {
                blnData = true;

            }

            if(databaseHelper.GetCode("Select Count(*) From LabCustomerVisitSteps")==0) {
            } else {
                blnData = true;

            }
            if(databaseHelper.GetCode("Select Count(*) From LabPatients")==0) {
            } else {
                blnData = true;

            }
            if(databaseHelper.GetCode("Select Count(*) From LabCustomerMobileProducts")==0) {
            } else {
                blnData = true;

            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return blnData;
    }
    /**
     * True when any of the five queries, on completed visit steps, payments, patients not marked
     * uploaded or product payments, gives a nonzero GetCode result. Exceptions are swallowed
     * without a trace and the value reached so far is returned. The download and clear cards go
     * straight to their screens when this is false.
     */
    private boolean checkEditData() {

        Boolean blnData = false;
        try {


            if(databaseHelper.GetCode("select Distinct L.CustomerVisitName, L.PatientID,L.ControlNumber,L.FirstName1, L.PatientServiced from LabPatients As L Left OUter Join LabCustomerVisitSteps AS L1 On L.ControlNumber=L1.ControlNumber  Where  L1.Status='Completed'")==0) {
            } else {
                blnData = true;

            }
            if(databaseHelper.GetCode("select ID,CustomerVisit,CustomerVisitName,PatientID,ControlNumber,ServiceName,Sequence,StepName,StepDescription,StepAction,StepType,StepTypeSpanish,BarcodeToScan,Status,UploadedBy,ServiceID from LabCustomerVisitSteps Where  Status='Completed'")==0) {
            } else {
                blnData = true;

            }
            if(databaseHelper.GetCode("Select Count(*) From PatientPayments")==0) {
            } else {
                blnData = true;

            }
            if(databaseHelper.GetCode("Select Count(*) From LabPatients Where Uploaded<>'True' OR  Uploaded IS NULL")==0) {
            } else {
                blnData = true;

            }

            if(databaseHelper.GetCode("Select Count(*) From LabCustomerMobileProductsPayment")==0) {
            } else {
                blnData = true;

            }



        } catch (Exception e) {
        }
        return blnData;
    }
    // True when something has been uploaded and nothing is still pending upload.
    private boolean checkUploadData() {

        Boolean blnData = false;
        // If a query throws, the empty catch returns the flag as set so far, so a failure before
        // the pending checks can leave it true.
        try {

            // These seven queries can only raise the flag, so one uploaded row in any of the
            // tables is enough to make it true.
            if(databaseHelper.GetCode("Select Count(PatientID) From PatientPhoto Where Uploaded = 'True'")==0) {
            } else {
                blnData = true;

            }
            if(databaseHelper.GetCode("Select Count(PatientID) From PatientDocumentIDPicture Where Uploaded = 'True'")==0) {

            } else {
                blnData = true;

            }

            if(databaseHelper.GetCode("Select Count(PatientID) From PatientSignaturePicture Where Uploaded = 'True'")==0) {

            } else {
                blnData = true;

            }


            if(databaseHelper.GetCode("Select Count(PatientID) From PatientPayments Where Uploaded = 'True'")==0) {

            } else {
                blnData = true;

            }

            if(databaseHelper.GetCode("Select Count(PatientID) From LabCustomerMobileProductsPayment Where Uploaded = 'True'")==0) {

            } else {
                blnData = true;

            }
            if(databaseHelper.GetCode("Select Count(PatientID) From LabCustomerVisitSteps Where Uploaded = 'True'")==0) {

            } else {
                blnData = true;

            }
            if(databaseHelper.GetCode("Select Count(PatientID) From LabPatients Where Uploaded = 'True'")==0) {

            } else {
                blnData = true;

            }
            // The pending checks run after all the uploaded checks and can only lower the flag, so
            // any pending row wins. For example, with one uploaded and one pending LabPatients
            // row, the flag is set to true at the uploaded check and back to false here.
            if(databaseHelper.GetCode("Select Count(*) From PatientPayments Where Uploaded<>'True' OR  Uploaded IS NULL")==0) {

            } else {
                blnData = false;

            }
            if(databaseHelper.GetCode("Select Count(*) From LabPatients Where Uploaded<>'True' OR  Uploaded IS NULL")==0) {

            } else {
                blnData = false;

            }

            if(databaseHelper.GetCode("Select Count(*) From LabCustomerMobileProductsPayment Where Uploaded<>'True' OR  Uploaded IS NULL")==0) {

            } else {
                blnData = false;

            }
            if(databaseHelper.GetCode("Select Count(PatientID) From PatientPhoto Where Uploaded<>'True' OR  Uploaded IS NULL")==0) {

            } else {
                blnData = false;

            }
            if(databaseHelper.GetCode("Select Count(PatientID) From PatientDocumentIDPicture Where Uploaded<>'True' OR  Uploaded IS NULL")==0) {

            } else {
                blnData = false;

            }
            if(databaseHelper.GetCode("Select Count(PatientID) From PatientSignaturePicture Where Uploaded<>'True' OR  Uploaded IS NULL")==0) {

            } else {
                blnData = false;

            }

        } catch (Exception e) {
        }
        return blnData;
    }

    /**
     * Appends the three fixed menu entries without clearing dataList first. Key a holds the label,
     * b a position from 1 to 3, and c the icon resource id as text.
     */
    private void initAction() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("a", "Bajar Info. al Celular");
            jsonObject.put("b", "1");
            jsonObject.put("c", Integer.toString(prgmImages[0]));
            dataList.add(jsonObject);

            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("a", "Subit Info. del Celular al Servidor");
            jsonObject1.put("b", "2");
            jsonObject1.put("c", Integer.toString(prgmImages[1]));
            dataList.add(jsonObject1);

            JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("a", "Limpiar Info. Del Celular");
            jsonObject2.put("b", "3");
            jsonObject2.put("c", Integer.toString(prgmImages[2]));
            dataList.add(jsonObject2);

            // One notify after all three adds is enough, because the adapter already holds
            // dataList.
            dataAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up views from the inflated view, so onCreateView must inflate first. It also creates
     * databaseHelper, which the card listeners and onResume use.
     */
    private void initView() {

        new PrefManager(getActivity());
        new UtilityClass(getActivity());
        downloadCard = (CardView) view.findViewById(R.id.cvDownload);
        uploadCard = (CardView) view.findViewById(R.id.cvUpload);
        clearCard = (CardView) view.findViewById(R.id.cvClear);
        rvDataList = (RecyclerView) view.findViewById(R.id.rvDataList);
        notificationText = (TextView) view.findViewById(R.id.tvNotification);
        versionText = (TextView) view.findViewById(R.id.tvVersion);
        downloadLayout = (LinearLayout) view.findViewById(R.id.llDownload);
        submitLayout = (LinearLayout) view.findViewById(R.id.llSubmit);
        clearLayout = (LinearLayout) view.findViewById(R.id.llClear);


        // One span, vertical: a single-column list of the menu entries.
        gridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        rvDataList.setLayoutManager(gridLayoutManager);
        dataAdapter = new FragmentLocalDataAdapter(getActivity(), dataList);
        rvDataList.setAdapter(dataAdapter);

        databaseHelper=new Database_Helper(getActivity());
        downloadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent;
                Bundle bundle;
                // When there is no edit data, or all of it is uploaded, the download login opens
                // at once. Otherwise it opens only through the alert's Continue. Canceling the
                // alert starts nothing.
                if(checkEditData()) {
                    if(checkUploadData()) {
                        intent = new Intent(getActivity(), DownloadLoginApp.class);
                        bundle = new Bundle();
                        bundle.putString("Ftype", "Bajar Info. al Celular");
                        intent.putExtras(bundle);
                        // Started on the activity, so the 1001 result arrives in the activity's
                        // onActivityResult rather than this fragment's.
                        getActivity().startActivityForResult(intent, 1001);
                    }else {
                        DownloadConfirmClickListener onContinue = new DownloadConfirmClickListener();
                        // The listener reaches the activity through this field when Continue is
                        // tapped.
                        onContinue.fragment = FragmentLocalData.this;
                        showUploadPendingDialog(onContinue);
                    }
                }else {
                    intent = new Intent(getActivity(), DownloadLoginApp.class);
                    bundle = new Bundle();
                    bundle.putString("Ftype", "Bajar Info. al Celular");
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 1001);
                }


            }
        });
        uploadCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Upload runs no data checks and expects no result back.
                Intent intent = new Intent(getActivity(), UploadLoginApp.class);
                Bundle bundle = new Bundle();
                bundle.putString("Ftype", "Subit Info. del Celular al Servidor");
                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        });


        clearCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent;
                Bundle bundle;
                // Uses the same checks as the download card. The pending case passes null, so the
                // dialog's default Continue action is the only way on to the clear screen.
                if(checkEditData()) {
                    if(checkUploadData()) {
                        intent = new Intent(getActivity(), CleareDataApp.class);
                        bundle = new Bundle();
                        bundle.putString("Ftype", "Limpiar Info. Del Celular");
                        intent.putExtras(bundle);
                        // The 1002 result also goes to the activity, not to this fragment.
                        getActivity().startActivityForResult(intent, 1002);
                    }else {
                        showUploadPendingDialog(null);
                    }
                }else {

                    intent = new Intent(getActivity(), CleareDataApp.class);
                    bundle = new Bundle();
                    bundle.putString("Ftype", "Limpiar Info. Del Celular");
                    intent.putExtras(bundle);
                    getActivity().startActivityForResult(intent, 1002);
                }

            }
        });


        try {
            // On success the early return skips the v1.1 fallback below. The fallback is shown
            // only when the lookup throws one of the two caught exceptions.
            versionText.setText("App Version: v" + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);
            return;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NumberFormatException e){
            e.printStackTrace();
        }

        versionText.setText("App Version: v1.1");
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_local_data, container, false);

        // initView must run before initAction, which notifies the adapter that initView creates.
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

        if(databaseHelper !=null) {
            databaseHelper=new Database_Helper(getActivity());
        }
        // Without local data, download is green and the other two white; the status text is set
        // but stays hidden.
        if (!checkData()) {
            downloadLayout.setBackgroundResource(R.drawable.btn_green);
            submitLayout.setBackgroundResource(R.drawable.btn_white_click);
            clearLayout.setBackgroundResource(R.drawable.btn_white_click);
            notificationText.setText("Download not done.");
            notificationText.setVisibility(View.GONE);
        } else {
            // With edit data, pending uploads turn submit green and clear red and show the
            // warning; once everything is uploaded, only clear is green.
            if (checkEditData()) {
                if(!checkUploadData()) {
                    downloadLayout.setBackgroundResource(R.drawable.btn_white_click);
                    submitLayout.setBackgroundResource(R.drawable.btn_green);
                    clearLayout.setBackgroundResource(R.drawable.btn_red);
                    notificationText.setVisibility(View.VISIBLE);
                    notificationText.setText("Upload is pending. Please process upload first before download/delete the data.");
                }else {

                    downloadLayout.setBackgroundResource(R.drawable.btn_white_click);
                    submitLayout.setBackgroundResource(R.drawable.btn_white_click);
                    clearLayout.setBackgroundResource(R.drawable.btn_green);
                    notificationText.setVisibility(View.GONE);
                }
            } else {
                // Data is present but there is no edit data: all three buttons are white and this
                // text is set but hidden.
                notificationText.setText("Download done, Again download to overwrite Data.");
                downloadLayout.setBackgroundResource(R.drawable.btn_white_click);
                submitLayout.setBackgroundResource(R.drawable.btn_white_click);
                clearLayout.setBackgroundResource(R.drawable.btn_white_click);
                notificationText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cancelable alert. Continue runs onContinue (the download card's DownloadConfirmClickListener);
     * without one it opens the clear-data screen with request code 1002, through the activity.
     */
    public void showUploadPendingDialog(DialogInterface.OnClickListener onContinue){
        try{
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Back or a tap outside dismisses the alert without running any action, since Continue
            // is its only button.
            builder.setCancelable(true);
            builder.setTitle("Alert!");
            builder.setMessage("Upload is pending. Please process upload first before download/delete the data.");
            builder.setPositiveButton("Continue", onContinue != null ? onContinue :
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int id) {

                            Intent intent;
                            Bundle bundle;
                            intent = new Intent(getActivity(), CleareDataApp.class);
                            bundle = new Bundle();
                            bundle.putString("Ftype", "Limpiar Info. Del Celular");
                            intent.putExtras(bundle);
                            getActivity().startActivityForResult(intent, 1002);
                        }
                    });

            builder.setIcon(R.mipmap.ic_launcher_round);
            AlertDialog alert1 = builder.create();
            alert1.show();
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
    }
}
