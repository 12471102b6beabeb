/*
 * Keeps the activity as a context and computes a BitmapFactory sample size from bounds that were
 * already read. The result is a value for options.inSampleSize; this class does no decoding.
 */
package com.tools;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;

/** Bitmap scaling helper of the photo screens. */
public class ImageLoadingUtils {

    public Context context;

    public ImageLoadingUtils(Activity activity) {
        this.context = activity;
    }

    /**
     * Largest power of two that keeps the decoded image (options.outWidth x options.outHeight,
     * read with inJustDecodeBounds) at least reqWidth x reqHeight.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: a 4000x3000 image with a 1000x750 target has halves of 2000x1500. The size
            // goes from 1 to 2, then to 4 (1000>=1000 and 750>=750), and stops at 8 (500<1000).
            // Decoding at 4 gives exactly 1000x750.
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
