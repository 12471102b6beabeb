/*
 * Shows an album's images in a three-column grid, titled from the album_name extra. onCreate sets
 * up the toolbar and calls initView only when Share.RestartAppForOnlyStorage returns true.
 * initView builds the grid from the list held in Share.lst_album_image rather than from the
 * intent.
 */
package com.mi.laboratorio.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.animation.Animation;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.Adaptors.PhoneAlbumImagesAdapter;
import com.mi.laboratorio.R;
import com.mi.laboratorio.Utils.GridSpacingItemDecoration;
import com.mi.laboratorio.Utils.Share;

import java.util.ArrayList;

public class AlbumImagesActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public long mLastClickTime = 0;
    public String ProductKey = "";
    public String LicenseKey = "";
    /**
     * Static reference to the most recently created instance, assigned in onCreate so other code
     * can reach this screen.
     */
    public static AlbumImagesActivity activity;
    public Activity mContext;
    public Animation rotation;

    public ProgressDialog upgradeDialog;

    public RecyclerView rcv_album_images;
    public PhoneAlbumImagesAdapter albumAdapter;
    public GridLayoutManager gridLayoutManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumimages);

        mContext = this;
        activity = this;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(getIntent().getExtras().getString("album_name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // When this returns false, initView is skipped and the grid gets no layout manager or
        // adapter.
        if (Share.RestartAppForOnlyStorage(this)) {
            initView();
        }
    }

    private void initView() {
        rcv_album_images = (RecyclerView) findViewById(R.id.rcv_album_images);
        gridLayoutManager = new GridLayoutManager(AlbumImagesActivity.this, 3);
        rcv_album_images.setLayoutManager(gridLayoutManager);
        rcv_album_images.addItemDecoration(new GridSpacingItemDecoration(3, 10, true));
        try {
            // The adapter is handed the list object from Share itself, so it shows whatever that
            // list holds when this screen opens. An exception here is only logged, which leaves
            // the grid empty.
            ArrayList<String> arrayList = Share.lst_album_image;
            albumAdapter = new PhoneAlbumImagesAdapter(AlbumImagesActivity.this, arrayList);
            rcv_album_images.setAdapter(albumAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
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
}
