/*
 * Holds an image as a file path or an in-memory Bitmap, and derives two forms from the path: a
 * down-sampled, EXIF-oriented bitmap for display, and a fixed-size JPEG data URI string.
 * getBitmapSample chains scaleBitmap and then rotateBitmap, while toBase64 decodes the full file
 * on its own. getBitmapSample, toBase64 and exists return null or false when the stored path is
 * null or empty.
 */
package org.tallario.mobime.views.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * A bitmap helper class
 */
public class SmartBitmap {

    /**
     * The path that identifies the image
     */
    private String mPath;
    /**
     * The bitmap of the image
     */
    private Bitmap mBitmap;

    /**
     * Output size for toBase64: every encoded image is stretched to exactly 1600 by 1200, whatever
     * its aspect ratio.
     */
    private static final int WIDTH = 1600;
    private static final int HEIGHT = 1200;
    /**
     * JPEG quality on the 0 to 100 scale, used by toBase64.
     */
    public static final int QUALITY = 50;

    /**
     * Prefix that turns the Base64 output into a data URI.
     */
    public static final String DATA_IMAGE_JPEG_BASE64 = "data:image/jpeg;base64,";

    /**
     * Bound passed to scaleBitmap by getBitmapSample; each side of the sample ends up below it.
     */
    public static final int RESAMPLE_SIZE = 1024;

    public SmartBitmap(String path) {
        mPath = path;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public void setBitmap(Bitmap mBitmap) {
        this.mBitmap = mBitmap;
    }

    public String getPath() {
        return mPath;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * Returns null when the path is empty. Otherwise the file is decoded at reduced size and then
     * oriented from its EXIF data.
     */
    public Bitmap getBitmapSample() {
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(mPath)) {
            bmp = scaleBitmap(mPath, RESAMPLE_SIZE);
            bmp = rotateBitmap(mPath, bmp);

        } else if (mBitmap != null){

        }
        return bmp;
    }

    /**
     * Scales a Bitmap down, using inSampleSize, so both dimensions of the image are below max
     *
     * @param path the path to the file
     * @param max  the max dimension allowable
     * @return Bitmap
     */
    public Bitmap scaleBitmap(String path, int max) {
        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read into the options and no pixel
        // memory is allocated.
        BitmapFactory.decodeFile(path, bmOptions);

        int scale = 1;
        int width = bmOptions.outWidth;
        int height = bmOptions.outHeight;

        // Halves until both sides are below max. For example, 4000x3000 with max 1024 becomes
        // 2000x1500 (scale 2), then 1000x750 (scale 4), and stops. The test uses >=, so a side of
        // exactly 1024 is still halved. If the bounds could not be read, both are -1, the loop is
        // skipped and the scale stays 1.
        while (width >= max || height >= max) {
            width /= 2;
            height /= 2;
            scale *= 2;
        }

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false;
        // A sample size of 4 decodes roughly a quarter of each dimension; decodeFile returns null
        // if the file cannot be decoded.
        bmOptions.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, bmOptions);
    }

    /**
     * Rotates and flips the bitmap according to the EXIF orientation of the file.
     */
    public static Bitmap rotateBitmap(String path, Bitmap bitmap) {

        // If the EXIF data cannot be read, the bitmap is returned as given.
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag reads as normal, so an untagged file returns the input
            // bitmap unchanged.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if(orientation != ExifInterface.ORIENTATION_NORMAL) {
                Matrix matrix = new Matrix();
                switch (orientation) {
                    case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                        matrix.setScale(-1f, 1f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        matrix.setRotate(180f);
                        break;
                    case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                        matrix.setRotate(180f);
                        matrix.postScale(-1f, 1f);
                        break;
                    case ExifInterface.ORIENTATION_TRANSPOSE:
                        matrix.setRotate(90f);
                        matrix.postScale(-1f, 1f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        matrix.setRotate(90f);
                        break;
                    case ExifInterface.ORIENTATION_TRANSVERSE:
                        matrix.setRotate(-90f);
                        matrix.postScale(-1f, 1f);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        matrix.setRotate(-90f);
                        break;
                    default:
                        return bitmap;
                }
                // If allocating the oriented copy runs out of memory, the original bitmap is
                // returned unrotated and is not recycled.
                try {
                    Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    // The source is recycled once the copy exists, so a caller must not use the
                    // bitmap it passed in when a new one comes back.
                    bitmap.recycle();
                    return oriented;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns a data URI holding the JPEG bytes, or null when the path is empty or any step
     * throws, for example when decoding fails.
     */
    public String toBase64() {
        String encodedImage = null;
        try {
            Bitmap bm;
            if (!TextUtils.isEmpty(mPath)) {
                bm = BitmapFactory.decodeFile(mPath);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inScaled = false;
                bm = Bitmap.createScaledBitmap(bm, WIDTH, HEIGHT, false);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bm.compress(Bitmap.CompressFormat.JPEG, QUALITY, baos);
                byte[] b = baos.toByteArray();
                baos.flush();
                baos.close();
                // Base64.DEFAULT wraps the output into lines, so the resulting string contains
                // newline characters.
                encodedImage = DATA_IMAGE_JPEG_BASE64 + Base64.encodeToString(b, Base64.DEFAULT);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return encodedImage;
    }

    public boolean exists() {
        if (!TextUtils.isEmpty(mPath)) {
            File file = new File(mPath);
            return file.exists();
        }
        return false;
    }
}
