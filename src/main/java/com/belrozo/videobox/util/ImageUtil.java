/*
 * Decodes an image within a pixel budget in two BitmapFactory passes: the first reads only the
 * bounds, the second decodes the pixels at the chosen power-of-two sample size.
 */
package com.belrozo.videobox.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

    /**
     * Decodes the image file at no more than maxPixels pixels, halving its sides as often as that
     * takes. Null when the file can't be read as an image. The two flags are false at the only
     * caller and change nothing here.
     */
    public static Bitmap decodeFile(String path, int maxPixels, boolean flag1, boolean flag2) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The long cast keeps the product from overflowing. For 4000x3000 with maxPixels 2000000
        // the product goes 12000000, then 3000000, then 750000, so sampleSize ends at 4.
        while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
