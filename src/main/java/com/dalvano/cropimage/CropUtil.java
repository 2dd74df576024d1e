package com.dalvano.cropimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads a picked picture, cuts its centered square and writes it as JPEG.
 */
public class CropUtil {

    private CropUtil() {
    }

    /**
     * Decodes the picture at a power-of-two sample size so its longer side is at most maxSize,
     * e.g. 3000 px with maxSize 1024 decodes at 750 px. Returns null when it cannot be read.
     */
    public static Bitmap decodeBitmap(Context context, Uri uri, int maxSize) {
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }

            int sampleSize = 1;
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
                sampleSize *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            in = context.getContentResolver().openInputStream(uri);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e("cannot read " + uri, e);
            return null;
        } catch (SecurityException e) {
            Log.e("no permission to read " + uri, e);
            return null;
        }
    }

    /**
     * The centered square of the bitmap, scaled down to at most outputSize on a side. A 800x600
     * source gives its middle 600x600.
     */
    public static Bitmap cropCenterSquare(Bitmap source, int outputSize) {
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        Bitmap square = Bitmap.createBitmap(source, left, top, side, side);
        if (side > outputSize) {
            Bitmap scaled = Bitmap.createScaledBitmap(square, outputSize, outputSize, true);
            if (scaled != square && square != source) {
                square.recycle();
            }
            square = scaled;
        }
        return square;
    }

    /**
     * Writes the bitmap as JPEG, replacing the file. Returns false when it cannot be written.
     */
    public static boolean saveJpeg(Bitmap bitmap, File output, int quality) {
        File dir = output.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(output);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            Log.e("cannot write " + output, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("cannot close " + output, e);
                }
            }
        }
    }
}
