/*
 * Adds hold-to-repeat to CustomButton. A press schedules repeatClick, which clicks and then
 * reschedules itself while the view stays pressed. A release or cancel removes it. The repeated
 * flag is cleared on each press and set by the runnable, so the release knows what to do. After a
 * plain tap it passes through and gives the usual single click. After repeats it becomes a cancel,
 * so no extra click follows.
 */
package sa.miladex.taymar.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A button that clicks once when tapped and keeps clicking while it is held.
 */
public class AutoRepeatButton extends CustomButton {

    /**
     * Example: a hold of 650 ms clicks at 400, 500 and 600 ms, three clicks in all, and the
     * release adds none.
     */
    private static final long INITIAL_DELAY = 400;
    private static final long REPEAT_INTERVAL = 100;

    private boolean repeated;

    private final Runnable repeatClick = new Runnable() {
        @Override
        public void run() {
            // The chain checks isPressed instead of a flag of its own, so it stops by itself once
            // the view is no longer pressed.
            if (isPressed()) {
                repeated = true;
                performClick();
                postDelayed(this, REPEAT_INTERVAL);
            }
        }
    };

    public AutoRepeatButton(Context context) {
        super(context);
    }

    public AutoRepeatButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoRepeatButton(Context context, @Nullable AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            repeated = false;
            // Any chain left from an earlier press is removed before scheduling, so only one runs
            // at a time.
            removeCallbacks(repeatClick);
            postDelayed(repeatClick, INITIAL_DELAY);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(repeatClick);
            if (repeated) {
                // the clicks were made while held: the release ends the touch without one more
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                // Super sees a cancel, which clears the pressed state without calling
                // performClick.
                super.onTouchEvent(cancel);
                cancel.recycle();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
