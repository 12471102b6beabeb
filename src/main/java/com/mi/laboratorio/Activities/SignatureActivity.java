/*
 * Signature pad screen. onCreate places a SignatureView in the signaturePad frame and wires the
 * Clear, Cancel and Save buttons. A stroke is kept in a Path while the finger moves and is stamped
 * into the view's bitmap when the finger lifts. Save refuses until at least one stroke is stamped,
 * then saveSignature compresses that bitmap to a file, and the path goes back to the caller.
 */
package com.mi.laboratorio.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mi.laboratorio.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

/**
 * The patient signs on screen. Save writes the signature as a PNG in the app's pictures folder
 * (where TakePhotoApp keeps its camera files) and returns its path as "SignatureImg"; Cancel and
 * Back return nothing.
 */
public class SignatureActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public SignatureView signatureView;

    /**
     * Draws the finger's strokes in black on a white bitmap, which is what gets saved. The white
     * background matters: the caller recompresses the file as a JPEG, which has no transparency.
     */
    public static class SignatureView extends View {

        /**
         * Created in onSizeChanged; it stays null until the view is laid out with a nonzero size.
         */
        public Bitmap bitmap;
        public Canvas bitmapCanvas;
        /**
         * Holds only the stroke in progress; finished strokes live in the bitmap.
         */
        public Path path = new Path();
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set only when a stroke reaches the bitmap, reset by clear, and checked by Save.
         */
        public boolean signed = false;

        public SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The width is in pixels and is not scaled for screen density, so the line looks
            // thinner on dense screens.
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w > 0 && h > 0) {
                // Any resize makes a new blank bitmap, which erases what was drawn and resets
                // signed.
                bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                bitmapCanvas = new Canvas(bitmap);
                clear();
            }
        }

        /**
         * onSizeChanged also uses this to paint a new bitmap white. Before the first layout, it
         * only resets the path and the flag.
         */
        public void clear() {
            path.reset();
            signed = false;
            if (bitmapCanvas != null) {
                bitmapCanvas.drawColor(Color.WHITE);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (bitmap != null) {
                // The bitmap holds finished strokes, and the live path is drawn on top of it.
                canvas.drawBitmap(bitmap, 0, 0, null);
            }
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            // getAction is not masked, so a second finger's pointer-down or pointer-up code
            // matches no case and goes to default.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    path.moveTo(x, y);
                    // A tap alone leaves a dot.
                    path.lineTo(x + 0.1f, y + 0.1f);
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(x, y);
                    break;
                case MotionEvent.ACTION_UP:
                    // On lift, the stroke is copied into the bitmap and the path is cleared, so
                    // each stroke is drawn into the saved image exactly once.
                    path.lineTo(x, y);
                    // Without a bitmap, the stroke is dropped and signed stays false.
                    if (bitmapCanvas != null) {
                        bitmapCanvas.drawPath(path, paint);
                        signed = true;
                    }
                    path.reset();
                    break;
                default:
                    // Cancel and other actions are not consumed, and nothing is redrawn for them.
                    return false;
            }
            invalidate();
            return true;
        }
    }

    /**
     * Writes the signature next to the camera files, named like TakePhotoApp's files:
     * SIGNATURE-control number-date.png. Returns the path, or null when the file could not be
     * written.
     */
    private String saveSignature() {
        // If the extra is absent, string joining puts the text "null" into the file name.
        String controlNumber = getIntent().getStringExtra("ControlNumber");
        // In this format, hh is the 12-hour clock hour and there is no AM/PM marker; the name
        // changes once a second.
        String fileName = "SIGNATURE-" + controlNumber + "-"
                + DateFormat.format("dd-MM-yyyyhhmmss", new Date().getTime()) + ".png";
        try {
            // getExternalFilesDir returns null when shared storage is unavailable, and the call on
            // it then throws into the catch below.
            File folder = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            folder.mkdirs();
            File file = new File(folder, fileName);
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect.
            signatureView.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file.getAbsolutePath();
        } catch (Exception e) {
            // Every failure shows its message and returns null, which keeps the screen open.
            Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signature_pad);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Firma de Paciente");
        // The "Fname" extra, if given, appears as the subtitle under the title.
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("Fname"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        signatureView = new SignatureView(this);
        signatureView.setBackgroundColor(Color.WHITE);
        ((FrameLayout) findViewById(R.id.signaturePad)).addView(signatureView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        ((Button) findViewById(R.id.signatureClear)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureView.clear();
            }
        });
        ((Button) findViewById(R.id.signatureCancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ((Button) findViewById(R.id.signatureSave)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save needs at least one finished stroke since the last clear.
                if (!signatureView.signed) {
                    Toast.makeText(getApplicationContext(), "Please sign first", Toast.LENGTH_LONG).show();
                    return;
                }
                String path = saveSignature();
                // A null path means the file was not written; the screen stays open so the user
                // can try again.
                if (path != null) {
                    Intent data = new Intent();
                    data.putExtra("SignatureImg", path);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up acts as Back, which returns RESULT_CANCELED with no data.
        onBackPressed();
        return true;
    }
}
