/*
 * Replaces the inherited gallery's result with a hand-off: the chosen path goes back to the caller
 * as an extra, along with a copy of the caller's own extras.
 */
package com.mi.laboratorio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mi.laboratorio.Activities.PhotoUploadGalaryApp;
import com.tools.TakePhoto;
import com.tools.TakePhotoWO;

import java.util.ArrayList;

/**
 * The gallery of the old photo screens. TakePhoto and TakePhotoWO close themselves and open this
 * screen; it is PhotoUploadGalaryApp's grid, but instead of answering a result it opens the caller
 * again with the extras it sent, plus "GallaryImg", the chosen file's path. TakePhotoWO is the
 * caller that sends SelectedVisite "SECONDMODUAL".
 */
public class photouploadFragment extends PhotoUploadGalaryApp {

    private void openCaller(String galleryImage) {
        Intent intent = new Intent(getApplicationContext(),
                "SECONDMODUAL".equals(selectedVisit) ? TakePhotoWO.class : TakePhoto.class);
        // Copies every extra this screen was opened with, so the caller gets its own values back.
        Bundle bundle = new Bundle(getIntent().getExtras());
        // Back passes null, so no GallaryImg is added; a GallaryImg already in the incoming extras
        // is passed on unchanged.
        if (galleryImage != null) {
            bundle.putString("GallaryImg", galleryImage);
        }
        intent.putExtras(bundle);
        // Finishing before startActivity takes this screen off the back stack, so Back on the
        // caller does not return here.
        finish();
        startActivity(intent);
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    public void btnChoosePhotosClick(View v) {
        ArrayList<String> selectedItems = imageAdapter.getCheckedItems();
        // Zero images and two or more are both refused; only exactly one checked image goes back.
        if (selectedItems.size() != 1) {
            utility.showCustomToast("Please Select Only One Image");
            return;
        }
        openCaller(selectedItems.get(0));
    }

    /** The caller closed itself, so Back opens it again without an image. */
    @Override
    public void onBackPressed() {
        openCaller(null);
    }
}
