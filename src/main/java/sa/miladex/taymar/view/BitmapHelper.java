package sa.miladex.taymar.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes image files scaled down to the size they are shown or sent at.
 */
public class BitmapHelper {

    /**
     * The image at path, sampled down by powers of two while it stays at least reqWidth x
     * reqHeight; with fit, then scaled to lie within reqWidth x reqHeight, keeping its aspect.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight, boolean fit) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        while (options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight)
            sampleSize *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        return fit && bitmap != null ? new BitmapTransform(reqWidth, reqHeight).transform(bitmap) : bitmap;
    }
}
