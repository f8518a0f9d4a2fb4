/*
 * Turns touch events on a view into left and right swipe callbacks by passing them to a
 * GestureDetector whose listener classifies flings; vertical flings are recognized but trigger
 * nothing.
 */
package app.chooser;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector detector;

    public SwipeTouchListener(Context ctx){
        detector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return detector.onTouchEvent(event);
    }

    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        private static final int SWIPE_THRESHOLD = 10;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the down event; without it the view would not receive the rest
            // of the gesture and no fling would be reported.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getRawY() - e1.getRawY();
                float diffX = e2.getRawX() - e1.getRawX();
                // A fling is horizontal only when |dx| exceeds |dy| by more than 10 px: dx 60 and
                // dy 40 give 20 and count, while dx 30 and dy 25 give 5 and fall to the vertical
                // branch.
                if (Math.abs(diffX)-Math.abs(diffY) > SWIPE_THRESHOLD) {
                    // Velocity is in pixels per second, so a slow drag under 100 px/s is not a
                    // swipe.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            // The swipe callbacks run inside the try, so an exception they throw
                            // is caught and ignored here.
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        // vertical swipes trigger no action
                    }
                }
            } catch (Exception exception) {
            }
            return result;
        }
    }

    public void onSwipeRight() {
        throw null;
    }

    public void onSwipeLeft() {
        throw null;
    }

}
