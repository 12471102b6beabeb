/*
 * Tests the picture flows that read the phone's gallery. photos fills FlowHelper.PHOTOS and
 * registers MediaStoreStandIn under the media-store authority, so the gallery screens list exactly
 * those files. The DPI test goes from TakePhotoApp to GalleryActivity to AlbumImagesActivity. It
 * then passes each result back down the chain by hand, as the system would, and checks the saved
 * picture and the step's status. The upload-gallery test drives PhotoUploadGalaryApp's one-image
 * rule. Each test begins with FlowHelper.newProcess, so providers and FileProvider roots are
 * fresh.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.db;
import static com.mi.laboratorio.PatientListAppFlow.row;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static com.mi.laboratorio.PatientListAppFlow.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.mi.laboratorio.Activities.AlbumImagesActivity;
import com.mi.laboratorio.Activities.GalleryActivity;
import com.mi.laboratorio.Activities.PhotoUploadGalaryApp;
import com.mi.laboratorio.Activities.TakePhotoApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GalleryAppTest {

    @Before
    public void newProcess() throws Exception {
        FlowHelper.newProcess();
    }

    static void photos(String... names) throws Exception {
        // PHOTOS is static, so the previous test's paths must go before new ones are added.
        FlowHelper.PHOTOS.clear();
        for (String name : names) {
            FlowHelper.PHOTOS.add(PhotoAppTest.galleryFile(name));
        }
        Robolectric.setupContentProvider(FlowHelper.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        // Read permission is granted so the gallery screens are allowed to query the media store.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * A RecyclerView has no real size under Robolectric, so the list is measured and laid out at
     * 1080 by 2000 after settle(); only then are child views created, and child 0 is the first
     * row.
     */
    static View first(RecyclerView list) {
        settle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list.getChildAt(0);
    }

    @Test
    public void aDpiPickedFromAGalleryAlbumIsSavedAndCompletesItsStep() throws Exception {
        photos("IMG_0001.jpg");
        TakePhotoApp photo = PhotoAppTest.open(StepsAppTest.steps101(), "DPI", R.id.ivGallery);

        settle();
        // PhotoAppTest.open pressed R.id.ivGallery, whose pick request is taken here.
        ShadowActivity.IntentForResult pick = shadowOf(photo).getNextStartedActivityForResult();
        // Built from the pick intent, so the gallery gets the extras TakePhotoApp sent.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, pick.intent).setup().get();
        row(gallery.albumList, R.id.tv_album_name, "Camera").performClick();
        settle();
        ShadowActivity.IntentForResult open = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("Camera", open.intent.getStringExtra("album_name"));
        AlbumImagesActivity album = Robolectric.buildActivity(AlbumImagesActivity.class, open.intent).setup().get();
        // Tapping the first image finishes the album screen with its path in GallaryImg.
        first(album.rcv_album_images).performClick();
        assertTrue(album.isFinishing());
        assertEquals(FlowHelper.PHOTOS.get(0), shadowOf(album).getResultIntent().getStringExtra("GallaryImg"));

        // Results go back in reverse order, album to gallery and then gallery to photo, each by
        // the request intent that started it; the gallery finishes as it forwards the pick.
        shadowOf(gallery).receiveResult(open.intent, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        assertTrue(gallery.isFinishing());
        shadowOf(photo).receiveResult(pick.intent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        PhotoAppTest.waitForSave(photo);
        photo.takePhotoButton.performClick();

        // The saved picture's name contains PICTURE-ID- and the control number 101.
        assertTrue(db().GetVal("Select DocumentoIDPicture From PatientDocumentIDPicture Where ControlNumber=101").contains("PICTURE-ID-101-"));
        assertEquals("Completed", status(NORTE, 101, "DPI"));
    }

    @Test
    public void theUploadGalleryReturnsTheOneCheckedImage() throws Exception {
        photos("IMG_0002.jpg", "IMG_0003.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoUploadGalaryApp.class);
        intent.putExtra("Ftype", NORTE);
        intent.putExtra("Pcode", "501");
        intent.putExtra("Fname", "Maria Lopez");
        intent.putExtra("ControlNum", "101");
        intent.putExtra("Servicename", "Examen General");
        intent.putExtra("BtnType", "Foto");
        PhotoUploadGalaryApp screen = Robolectric.buildActivity(PhotoUploadGalaryApp.class, intent).setup().get();
        GridView grid = screen.findViewById(R.id.gridview);
        // The grid is never laid out, so the rows come straight from the adapter. The assertions
        // below show that clicking these boxes changes the screen's selection.
        CheckBox second = grid.getAdapter().getView(1, null, grid).findViewById(R.id.checkBox1);
        CheckBox firstBox = grid.getAdapter().getView(0, null, grid).findViewById(R.id.checkBox1);
        // With no box checked, the screen refuses with a toast and stays open.
        screen.selectPhotoButton.performClick();
        assertEquals("Please Select Only One Image", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        // The reset ensures that the toast checked next comes from the second attempt.
        ShadowToast.reset();
        // Two checked boxes are refused with the same message.
        second.performClick();
        firstBox.performClick();
        screen.selectPhotoButton.performClick();
        assertEquals("Please Select Only One Image", ShadowToast.getTextOfLatestToast());

        // Unchecking the first box leaves only index 1 checked, which is returned. ControlNum is
        // passed back unchanged.
        firstBox.performClick();
        screen.selectPhotoButton.performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(FlowHelper.PHOTOS.get(1), shadowOf(screen).getResultIntent().getStringExtra("GallaryImg"));
        assertEquals("101", shadowOf(screen).getResultIntent().getStringExtra("ControlNum"));
    }
}
