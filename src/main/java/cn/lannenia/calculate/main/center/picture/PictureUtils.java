/*
 * Produces an upright copy of a picture that is stored turned. It folds the angle into 0..359,
 * decodes the file, turns the bitmap with a Matrix and writes a JPEG into StoragePaths.tempDir.
 * Every stream and bitmap is released in the finally block, whatever the outcome.
 */
package cn.lannenia.calculate.main.center.picture;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import cn.lannenia.calculate.storage.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers for pictures picked on the device.
 */
public class PictureUtils {

    /**
     * Only static helpers live here; the private constructor keeps the class from being
     * instantiated.
     */
    private PictureUtils() {
    }

    /**
     * The path of an upright version of the picture at path, which is stored turned by
     * orientation degrees (0, 90, 180 or 270, as the media store or EXIF gives it). A picture that
     * needs no turn is returned as it is; otherwise an upright JPEG copy is written to the temp
     * directory. Returns "" when the picture can't be read or the copy can't be written.
     */
    public static String getRotatedPicturePath(String path, int orientation) {
        if (path == null || !new File(path).exists()) {
            return "";
        }
        // Any int is folded into 0..359, negatives included: -90 gives ((-90 % 360) + 360) % 360 =
        // 270, and 450 gives 90.
        int degrees = ((orientation % 360) + 360) % 360;
        if (degrees == 0) {
            return path;
        }
        Bitmap source = null;
        Bitmap rotated = null;
        FileOutputStream out = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // RGB_565 takes two bytes a pixel instead of four, halving memory while the source and
            // its turned copy are both held.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            source = BitmapFactory.decodeFile(path, options);
            if (source == null) {
                return "";
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Filtering smooths the result; for 90 or 270 degrees the copy's width and height are
            // swapped relative to the source.
            rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);

            File dir = new File(StoragePaths.tempDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The millisecond stamp gives each copy its own name, so earlier copies in the temp
            // directory are not overwritten.
            File target = new File(dir, "rotated_" + System.currentTimeMillis() + ".jpg");
            out = new FileOutputStream(target);
            if (!rotated.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                return "";
            }
            return target.getAbsolutePath();
        } catch (IOException | RuntimeException | OutOfMemoryError e) {
            e.printStackTrace();
            return "";
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            // createBitmap can hand back the source itself; this check keeps one bitmap from being
            // recycled twice.
            if (rotated != null && rotated != source) {
                rotated.recycle();
            }
            if (source != null) {
                source.recycle();
            }
        }
    }
}
