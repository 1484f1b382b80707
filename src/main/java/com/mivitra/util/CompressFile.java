package com.mivitra.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shrinks an image file in place: scaled down so its longer side is at most MAX_SIDE pixels,
 * turned upright from its EXIF orientation, and written back as a JPEG of quality QUALITY.
 */
public class CompressFile {

    public static final int MAX_SIDE = 1024;
    public static final int QUALITY = 80;

    public Context context;

    public CompressFile(Context context) {
        this.context = context;
    }

    /**
     * Compresses the image at filePath in place and returns filePath. When the file is missing
     * or is not an image, it is left as it was and null is returned.
     */
    public String compressImageFile(String filePath) {
        if (filePath == null) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        decode(file, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        // A power-of-two sample size decodes a smaller bitmap first, saving memory on big photos.
        int sampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) {
            sampleSize *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = decode(file, options);
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(width, height));
        Matrix matrix = new Matrix();
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int rotation = exifRotation(filePath);
        if (rotation != 0) {
            matrix.postRotate(rotation);
        }
        Bitmap result = bitmap;
        if (!matrix.isIdentity()) {
            result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }

        // Written to a temporary file first, so a failed write leaves the original untouched.
        File temp = new File(file.getParentFile(), file.getName() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            if (!result.compress(Bitmap.CompressFormat.JPEG, QUALITY, out)) {
                throw new IOException("JPEG encoding failed");
            }
            out.flush();
            out.close();
            out = null;
            // rename replaces the original in one step; delete first only where it will not.
            if (!temp.renameTo(file) && !(file.delete() && temp.renameTo(file))) {
                throw new IOException("cannot replace " + filePath);
            }
            return filePath;
        } catch (IOException e) {
            Log.e("CompressFile", e.toString());
            temp.delete();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (result != bitmap) {
                result.recycle();
            }
            bitmap.recycle();
        }
    }

    /** Decodes through a stream this class opens and closes itself. */
    private static Bitmap decode(File file, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    private static int exifRotation(String filePath) {
        try (InputStream in = new FileInputStream(filePath)) {
            ExifInterface exif = new ExifInterface(in);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
