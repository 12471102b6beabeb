/*
 * Builds the album list with one MediaStore image query before the grid is shown. loadAlbums fills
 * albums, and onCreate hands that vector to PhoneAlbumAdapter in a two-column grid.
 * onActivityResult passes a good result from AlbumImagesActivity straight back as this screen's
 * own. A cancelled pick leaves this screen open so the user can choose another album.
 */
package com.mi.laboratorio.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.Adaptors.PhoneAlbumAdapter;
import com.mi.laboratorio.R;
import com.mi.laboratorio.model.PhoneAlbum;
import com.mi.laboratorio.model.PhonePhoto;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * Picks a gallery image for TakePhotoApp and TakePhotoWOApp (their request 201). It lists the
 * phone's image albums (MediaStore buckets); PhoneAlbumAdapter opens AlbumImagesActivity on an
 * album, and the path chosen there comes back here under "GallaryImg" and is handed on to the
 * caller as this screen's own result.
 */
public class GalleryActivity extends AppCompatActivity {

    /** The request code PhoneAlbumAdapter starts AlbumImagesActivity with. */
    private static final int PICK_FROM_ALBUM = 201;

    public Toolbar toolbar;
    public RecyclerView albumList;
    /**
     * Filled once in onCreate before the adapter is made; the adapter holds this same vector.
     */
    public Vector<PhoneAlbum> albums = new Vector<>();

    /**
     * One album per bucket, in the order of their newest image; each album's photos newest first,
     * the newest one its cover. Paths are file paths, as AlbumImagesActivity expects.
     */
    private void loadAlbums() {
        // The cursor is read by index in this order: 0 is the bucket id, 1 the bucket name, and 2
        // the file path.
        String[] projection = {MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.DATA};
        // Sorting newest first means the first row seen for a bucket is its newest photo, and that
        // photo becomes the cover.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor leaves albums empty, so the grid shows nothing.
        if (cursor == null) {
            return;
        }
        // The map finds a bucket's album quickly, while the vector keeps the order in which
        // buckets first appear. For example, rows from buckets A, B, A give albums [A, B], with A
        // holding two photos.
        Map<String, PhoneAlbum> byBucket = new HashMap<>();
        while (cursor.moveToNext()) {
            String path = cursor.getString(2);
            PhoneAlbum album = byBucket.get(cursor.getString(0));
            if (album == null) {
                album = new PhoneAlbum();
                album.setName(cursor.getString(1));
                album.setCoverUri(path);
                byBucket.put(cursor.getString(0), album);
                albums.add(album);
            }
            PhonePhoto photo = new PhonePhoto();
            photo.setPhotoUri(path);
            album.getAlbumPhotos().add(photo);
        }
        cursor.close();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_albums);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Galería");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Albums must be loaded before the adapter is created; the query runs on the main thread.
        loadAlbums();
        albumList = (RecyclerView) findViewById(R.id.rcv_albums);
        albumList.setLayoutManager(new GridLayoutManager(this, 2));
        albumList.setAdapter(new PhoneAlbumAdapter(this, albums));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 201 with RESULT_OK is passed on. The Intent, with its "GallaryImg" extra,
        // goes to the caller unchanged.
        if (requestCode == PICK_FROM_ALBUM && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
