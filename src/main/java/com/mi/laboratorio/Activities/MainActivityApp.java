/*
 * Tab host for the newer screens. onCreate adds six tabs, and each selection calls showTab, which
 * builds one fragment transaction over the container. Each fragment is tagged with its tab title,
 * so TAB_TITLES decides both the labels and how fragments are found again. Answers from the
 * download and clear screens arrive through onActivityResult, and Back always returns to Home by
 * starting it anew.
 */
package com.mi.laboratorio.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.mi.laboratorio.Fragments.FragmentChooseVisit;
import com.mi.laboratorio.Fragments.FragmentLocalData;
import com.mi.laboratorio.Fragments.FragmentPayReport;
import com.mi.laboratorio.Fragments.FragmentStepReport;
import com.mi.laboratorio.Fragments.FragmentTransactions;
import com.mi.laboratorio.Fragments.FragmentWorkOrderPhoto;
import com.mi.laboratorio.Home;
import com.mi.laboratorio.R;

/**
 * Host of the new screens: a row of tabs over one container that shows one fragment at a time.
 * A fragment is added the first time its tab is chosen and is then only hidden and shown, so it
 * stays attached while its server calls run.
 */
public class MainActivityApp extends AppCompatActivity {

    /** The screen's CoordinatorLayout, where the fragments show their snackbars. */
    public static View myCoordinator;

    /** Request codes FragmentLocalData starts DownloadLoginApp and CleareDataApp with. */
    private static final int REQUEST_DOWNLOAD = 1001;
    private static final int REQUEST_CLEAR = 1002;

    /**
     * Order matters: a tab's index picks its fragment in newFragment, and showTab's rebuild rule
     * uses indexes 2 and 3. Reordering the titles must be matched in both places.
     */
    private static final String[] TAB_TITLES = {"Escoger Visita", "Datos del Celular", "Resumen-Cuadre",
            "Resumen de Pasos", "Toma de Fotos de OT", "Transacciones"};

    public Toolbar toolbar;
    public TabLayout tabLayout;

    /**
     * Maps a tab index to a new fragment. Any index from 5 up falls to the default, the
     * transactions screen.
     */
    private Fragment newFragment(int position) {
        switch (position) {
            case 0:
                return new FragmentChooseVisit();
            case 1:
                return new FragmentLocalData();
            case 2:
                return new FragmentPayReport();
            case 3:
                return new FragmentStepReport();
            case 4:
                return new FragmentWorkOrderPhoto();
            default:
                return new FragmentTransactions();
        }
    }

    /**
     * Hides every added fragment but the chosen one, adding the chosen one on first use. The two
     * reports (tabs 2 and 3) query only when they are made, so they are made again each time they
     * are chosen and show the figures as they are now. The tag is the tab's title, so fragments
     * restored after a configuration change are found again.
     */
    private void showTab(int position) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Example: choosing tab 3 when tabs 0 and 3 were already added removes and re-adds tab 3
        // and hides tab 0, all in the one commit below.
        for (int i = 0; i < TAB_TITLES.length; i++) {
            Fragment fragment = fragmentManager.findFragmentByTag(TAB_TITLES[i]);
            if (i == position) {
                // Removing and adding in the same transaction replaces the report under the same
                // tag, so the new one runs its queries again.
                if (fragment != null && (i == 2 || i == 3)) {
                    transaction.remove(fragment);
                    fragment = null;
                }
                if (fragment == null) {
                    transaction.add(R.id.mainAppContainer, newFragment(i), TAB_TITLES[i]);
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
        }
        // commit is asynchronous; the change takes effect when the transaction runs on the main
        // thread.
        transaction.commit();
        getSupportActionBar().setTitle(TAB_TITLES[position]);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_app_host);
        // Kept in a static field so fragments can reach it without a reference to this activity.
        // It is replaced each time the activity is created.
        myCoordinator = findViewById(R.id.mainAppCoordinator);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tabLayout = (TabLayout) findViewById(R.id.mainAppTabs);
        for (String title : TAB_TITLES) {
            // TabLayout selects the first tab as it is added, before the listener below exists, so
            // that first selection calls nothing.
            tabLayout.addTab(tabLayout.newTab().setText(title));
        }
        // Reselecting the current tab does nothing, so tapping an open report does not refresh it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // The initial fragment must be shown by hand, because the first tab's selection happened
        // before the listener was attached.
        showTab(tabLayout.getSelectedTabPosition());
    }

    /**
     * FragmentLocalData starts the download (1001) and the clear screen (1002) from this activity,
     * so their answers come here. FragmentChooseVisit and FragmentLocalData reload themselves when
     * this screen resumes, and the reports are made again when their tab is chosen. After a
     * download (DownloadLoginApp answers isDownload "true") the visit list is shown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled answers and unknown request codes are ignored.
        if (resultCode != RESULT_OK || (requestCode != REQUEST_DOWNLOAD && requestCode != REQUEST_CLEAR)) {
            return;
        }
        // Selecting tab 0 fires onTabSelected and thus showTab(0). If tab 0 is already current,
        // onTabReselected runs instead, and that does nothing.
        if (requestCode == REQUEST_DOWNLOAD && data != null && "true".equals(data.getStringExtra("isDownload"))) {
            tabLayout.getTabAt(0).select();
        }
    }

    /** Back and Up return to Home, which closed itself when it opened this screen. */
    @Override
    public void onBackPressed() {
        // super is not called, so Back never pops a back stack. This activity always ends, and a
        // new Home starts.
        Intent intent = new Intent(getApplicationContext(), Home.class);
        finish();
        startActivity(intent);
        // The slide runs left-to-right, the reverse of the animation Home uses to open this
        // screen.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
