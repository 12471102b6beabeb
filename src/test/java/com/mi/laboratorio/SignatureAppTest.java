/*
 * Covers the signature step of a visit's patient. PhotoAppTest.open taps the step's sign button,
 * TakePhotoApp starts SignatureActivity for a result, and the test builds the pad from that
 * requested intent, draws on it with stroke and hands the pad's result back to the photo screen.
 * Saving after a stroke writes a file, stores its path and completes the step. Cancelling finishes
 * both screens with no row stored and the step still Pending.
 */
package com.mi.laboratorio;

import static com.mi.laboratorio.PatientListAppFlow.NORTE;
import static com.mi.laboratorio.PatientListAppFlow.db;
import static com.mi.laboratorio.PatientListAppFlow.settle;
import static com.mi.laboratorio.PatientListAppFlow.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.mi.laboratorio.Activities.SignatureActivity;
import com.mi.laboratorio.Activities.TakePhotoApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SignatureAppTest {

    @Before
    public void newProcess() throws Exception {
        FlowHelper.newProcess();
    }

    static void stroke(SignatureActivity pad) {
        // Gives the pad a 600 by 300 size before touching it; the down, move and up points at
        // 50,50, 300,200 and 500,100 all fall inside it and make one stroke.
        pad.signatureView.layout(0, 0, 600, 300);
        long now = SystemClock.uptimeMillis();
        pad.signatureView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.signatureView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 200, 0));
        pad.signatureView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 500, 100, 0));
    }

    @Test
    public void theSignatureIsDrawnSavedAndCompletesItsStep() throws Exception {
        TakePhotoApp photo = PhotoAppTest.open(StepsAppTest.steps101(), "Signature", R.id.ivSign);
        settle();
        // The request TakePhotoApp started must carry the control number as the string 101.
        ShadowActivity.IntentForResult sign = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals("101", sign.intent.getStringExtra("ControlNumber"));
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, sign.intent).setup().get();

        // Saving before any stroke shows a toast and keeps the pad open.
        pad.findViewById(R.id.signatureSave).performClick();
        assertEquals("Please sign first", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());
        stroke(pad);
        pad.findViewById(R.id.signatureSave).performClick();
        assertTrue(pad.isFinishing());
        String file = shadowOf(pad).getResultIntent().getStringExtra("SignatureImg");
        assertTrue(new File(file).length() > 0);

        // The pad's own result code and result intent are handed back exactly as it set them, as a
        // finished activity would deliver them.
        shadowOf(photo).receiveResult(sign.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        PhotoAppTest.waitForSave(photo);
        // Tapping the photo screen's button stores the signature; the stored path contains
        // SIGNATURE-101- with the control number, and the step becomes Completed.
        photo.takePhotoButton.performClick();
        assertTrue(db().GetVal("Select SignaturePicture From PatientSignaturePicture Where ControlNumber=101").contains("SIGNATURE-101-"));
        assertEquals("Completed", status(NORTE, 101, "Signature"));
    }

    @Test
    public void cancellingTheSignatureLeavesTheStepAsItWas() throws Exception {
        TakePhotoApp photo = PhotoAppTest.open(StepsAppTest.steps101(), "Signature", R.id.ivSign);
        settle();
        ShadowActivity.IntentForResult sign = shadowOf(photo).getNextStartedActivityForResult();
        SignatureActivity pad = Robolectric.buildActivity(SignatureActivity.class, sign.intent).setup().get();
        stroke(pad);
        pad.findViewById(R.id.signatureCancel).performClick();
        assertTrue(pad.isFinishing());
        // Cancel leaves the pad with RESULT_CANCELED and no data, so null is passed; the photo
        // screen finishes without storing anything.
        shadowOf(photo).receiveResult(sign.intent, shadowOf(pad).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pad).getResultCode());
        assertTrue(photo.isFinishing());
        assertEquals(0, db().GetCode("Select Count(*) From PatientSignaturePicture"));
        assertEquals("Pending", status(NORTE, 101, "Signature"));
    }
}
