/*
 * Zooms by scaling the whole view with setScaleX/Y and pans by moving its translation, not through
 * an image matrix. The ScaleGestureDetector callback multiplies scale, clamped so it stays between
 * 1 and MAX_SCALE. onTouchEvent pans by the finger's movement since the last event, but only when
 * no pinch is in progress and the view is zoomed. applyZoom writes the state to the view and snaps
 * it back to centre at 1x.
 */
package sa.miladex.taymar.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * An ImageView that the user zooms with two fingers (1x to 4x) and pans while zoomed.
 */
public class ImageViewZoom extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;
    private float scale = 1f;
    private float lastX, lastY;
    private ScaleGestureDetector scaleDetector;

    public ImageViewZoom(Context context) {
        this(context, null);
    }

    public ImageViewZoom(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is clamped so that scale times factor lands in [1, 4]. Example: at
                // scale 3, a detector factor of 1.5 is cut to 4/3, giving exactly 4.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                applyZoom();
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
            // Raw screen coordinates are used because the view itself is scaled and moved, so its
            // own event coordinates would shift under the finger.
            setTranslationX(getTranslationX() + event.getRawX() - lastX);
            setTranslationY(getTranslationY() + event.getRawY() - lastY);
            applyZoom();
        }
        // Updated on every event, including the down, so the first move pans only by its own
        // distance.
        lastX = event.getRawX();
        lastY = event.getRawY();
        // While zoomed the view keeps the gesture, so that a pager around it does not page.
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        // Always true, so the view keeps receiving the rest of each gesture after the down.
        return true;
    }

    private void applyZoom() {
        if (scale <= 1f) {
            scale = 1f;
            setTranslationX(0);
            setTranslationY(0);
        }
        setScaleX(scale);
        setScaleY(scale);
    }
}
