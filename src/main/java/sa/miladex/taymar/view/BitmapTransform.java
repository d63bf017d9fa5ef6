package sa.miladex.taymar.view;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * A Picasso Transformation that scales an image larger than maxWidth x maxHeight down to fit in
 * them, keeping its aspect ratio. Smaller images are returned as they are.
 */
public class BitmapTransform implements Transformation {

    private final int maxWidth;
    private final int maxHeight;

    public BitmapTransform(int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        double scale = Math.min((double) maxWidth / source.getWidth(), (double) maxHeight / source.getHeight());
        if (scale >= 1)
            return source;
        Bitmap result = Bitmap.createScaledBitmap(source, Math.max(1, (int) (source.getWidth() * scale)),
                Math.max(1, (int) (source.getHeight() * scale)), true);
        if (result != source)
            source.recycle();
        return result;
    }

    @Override
    public String key() {
        return maxWidth + "x" + maxHeight;
    }
}
