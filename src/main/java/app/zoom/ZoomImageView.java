/*
 * Shows an image fitted and centered in the view through an image matrix, then lets the user
 * pinch-zoom between minZoom and maxZoom and drag the zoomed image. setImageBitmap or
 * setImageDrawable record the image size, and onMeasure turns that size into the fitted scale,
 * offsets and pan limits. The touch listener and ScaleListener then edit the same matrix, zoom and
 * maxPan fields, clamping the translation on each axis to between -maxPan and 0. A press that
 * moves under 3 px fires performClick.
 */
package app.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

@SuppressWarnings("unused")
public class ZoomImageView extends ImageView {

    public float imageWidth;
    public float imageHeight;
    /**
     * One transform, edited in place by onMeasure, the touch listener and ScaleListener, and
     * pushed to the view with setImageMatrix after changes.
     */
    public Matrix matrix = new Matrix();
    public int touchMode = NONE;
    public PointF lastTouch = new PointF();
    public PointF downTouch = new PointF();
    /**
     * zoom is relative to the fitted scale set in onMeasure, where it resets to 1; minZoom 1 thus
     * means never smaller than fitted, and maxZoom 4 means four times that.
     */
    public float minZoom = 1.f;
    public float maxZoom = 4;
    public float zoom = 1.f;
    public ScaleGestureDetector scaleDetector;
    public float viewWidth;
    public float viewHeight;
    /**
     * offsetX/offsetY are the margins left on each side after fitting, and
     * contentWidth/contentHeight the fitted image's size on screen.
     */
    public float offsetX;
    public float offsetY;
    public float maxPanX;
    public float maxPanY;
    public float contentWidth;
    public float contentHeight;
    /**
     * Scratch buffer for Matrix.getValues, in which index 2 is the x translation and 5 the y
     * translation.
     */
    public float[] matrixValues;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    public ZoomImageView(Context context) {
        super(context);
        super.setClickable(true);
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        // onMeasure replaces this with setScale before the image is first fitted.
        matrix.setTranslate(1f, 1f);
        matrixValues = new float[9];
        setImageMatrix(matrix);
        // MATRIX scale type makes ImageView draw through the image matrix instead of applying its
        // own fit.
        setScaleType(ScaleType.MATRIX);

        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The detector is fed first, so onScaleBegin can switch touchMode to ZOOM before
                // the move handling below reads it.
                scaleDetector.onTouchEvent(event);
                matrix.getValues(matrixValues);
                float panX = matrixValues[2];
                float panY = matrixValues[5];
                float dx;
                float dy;
                PointF currentTouch = new PointF(event.getX(), event.getY());

                // Masked, so a second finger's down and up match whatever its pointer index.
                switch (event.getActionMasked()) {

                    case MotionEvent.ACTION_POINTER_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        downTouch.set(lastTouch);
                        touchMode = ZOOM;
                        break;

                    case MotionEvent.ACTION_DOWN:
                        lastTouch.set(event.getX(), event.getY());
                        downTouch.set(lastTouch);
                        touchMode = DRAG;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        touchMode = NONE;
                        break;

                    case MotionEvent.ACTION_UP:
                        touchMode = NONE;
                        // Distances are truncated to int, so a move of 2.9 px still counts as a
                        // tap.
                        int xDiff = (int) Math.abs(currentTouch.x - downTouch.x);
                        int yDiff = (int) Math.abs(currentTouch.y - downTouch.y);

                        if (xDiff < 3 && yDiff < 3)
                            performClick();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Single-finger drags pan only once zoomed past minZoom, so at the fitted
                        // size the image stays put.
                        if (touchMode == ZOOM || (touchMode == DRAG && zoom > minZoom)) {

                            dx = currentTouch.x - lastTouch.x;
                            dy = currentTouch.y - lastTouch.y;
                            float scaleWidth = Math.round(contentWidth * zoom);
                            float scaleHeight = Math.round(contentHeight * zoom);

                            // Content narrower than the view drops horizontal movement and clamps
                            // only y, cutting dy so panY + dy stays within -maxPanY..0. For
                            // example, panY -50 with dy +80 would give 30, so dy becomes 50 and
                            // panY ends at 0.
                            if (scaleWidth < viewWidth) {
                                dx = 0;
                                if (panY + dy > 0)
                                    dy = -panY;
                                else if (panY + dy < -maxPanY)
                                    dy = -(panY + maxPanY);
                            } else if (scaleHeight < viewHeight) {
                                // Content shorter than the view drops vertical movement and clamps
                                // x the same way.
                                dy = 0;
                                if (panX + dx > 0)
                                    dx = -panX;
                                else if (panX + dx < -maxPanX)
                                    dx = -(panX + maxPanX);
                            } else {
                                // Content larger than the view on both axes is clamped on each
                                // axis independently.
                                if (panX + dx > 0)
                                    dx = -panX;
                                else if (panX + dx < -maxPanX)
                                    dx = -(panX + maxPanX);

                                if (panY + dy > 0)
                                    dy = -panY;
                                else if (panY + dy < -maxPanY)
                                    dy = -(panY + maxPanY);
                            }

                            matrix.postTranslate(dx, dy);
                            // Updated only after a pan, so each delta is measured from the last
                            // applied position rather than the down point.
                            lastTouch.set(currentTouch.x, currentTouch.y);
                        }
                        break;
                }

                // Applied on every event whether or not the matrix changed; returning true keeps
                // this listener receiving the gesture.
                setImageMatrix(matrix);
                invalidate();
                return true;
            }

        });
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Rescales image to fit the view
        float scale = Math.min((viewWidth / imageWidth), (viewHeight / imageHeight));
        // setScale replaces the whole matrix, so every remeasure discards earlier zoom and pan,
        // matching the reset of zoom to 1.
        matrix.setScale(scale, scale);
        setImageMatrix(matrix);
        zoom = 1;
        // Example: a 1000x800 view with a 500x500 image gives scale min(2, 1.6) = 1.6 and an
        // 800x800 image on screen. That leaves offsetX 100 and offsetY 0, with contentWidth and
        // contentHeight both 800.
        offsetX = viewWidth - (imageWidth * scale);
        offsetY = viewHeight - (imageHeight * scale);
        offsetX /= 2;
        offsetY /= 2;
        matrix.postTranslate(offsetX, offsetY);
        contentWidth = viewWidth - (2 * offsetX);
        contentHeight = viewHeight - (2 * offsetY);
        // At zoom 1 these equal minus twice the offset, -200 and 0 in the example. onScale
        // recomputes them, so at zoom 2 maxPanX is 2000 - 1000 - 400 = 600 and maxPanY is 800.
        maxPanX = ((viewWidth * zoom) - viewWidth) - (2 * offsetX * zoom);
        maxPanY = ((viewHeight * zoom) - viewHeight) - (2 * offsetY * zoom);
        setImageMatrix(matrix);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        // Records the pixel size that the next onMeasure uses to fit the image.
        imageWidth = bitmap.getWidth();
        imageHeight = bitmap.getHeight();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // getIntrinsicWidth/Height return -1 for drawables with no intrinsic size. A null drawable
        // clears the image and keeps the last size.
        if (drawable != null) {
            imageWidth = drawable.getIntrinsicWidth();
            imageHeight = drawable.getIntrinsicHeight();
        }
    }


    public void setMaxZoom(float value) {
        // Takes effect in the next onScale, which clamps zoom; until then a current zoom above the
        // new limit stays as it is.
        this.maxZoom = value;
    }

    public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
            // Switching to ZOOM here lets ACTION_MOVE pan even at minZoom while two fingers are
            // down.
            touchMode = ZOOM;
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector scaleGestureDetector) {


            float scaleFactor = scaleGestureDetector.getScaleFactor();
            float origin = zoom;
            // getScaleFactor is the change since the previous scale event, so zoom accumulates it
            // by multiplication.
            zoom *= scaleFactor;

            // On reaching a limit the factor is recomputed so the matrix lands exactly on it: zoom
            // 3.5 with factor 1.5 would give 5.25, so zoom becomes 4 and the applied factor 4/3.5,
            // about 1.14.
            if (zoom > maxZoom) {
                zoom = maxZoom;
                scaleFactor = maxZoom / origin;
            } else if (zoom < minZoom) {
                zoom = minZoom;
                scaleFactor = minZoom / origin;
            }

            // Limits are refreshed before the clamping below, so they match the new zoom.
            maxPanX = ((viewWidth * zoom) - viewWidth) - (2 * offsetX * zoom);
            maxPanY = ((viewHeight * zoom) - viewHeight) - (2 * offsetY * zoom);

            // If the zoomed content fits the view on either axis, scaling pivots on the view
            // center; otherwise it pivots on the fingers' focus point.
            if ((contentWidth * zoom) <= viewWidth || (contentHeight * zoom) <= viewHeight) {
                matrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);

                // Only shrinking can push the translation past a limit, so it is corrected only
                // when scaleFactor < 1. One axis is corrected here: y when the content is narrower
                // than the view, x otherwise.
                if (scaleFactor < 1) {
                    matrix.getValues(matrixValues);
                    float panX = matrixValues[2];
                    float panY = matrixValues[5];

                    if (scaleFactor < 1) {
                        float scaleWidth = Math.round(contentWidth * zoom);
                        if (scaleWidth < viewWidth) {
                            if (panY < -maxPanY)
                                matrix.postTranslate(0, -(panY + maxPanY));
                            else if (panY > 0)
                                matrix.postTranslate(0, -panY);
                        } else {
                            if (panX < -maxPanX)
                                matrix.postTranslate(-(panX + maxPanX), 0);
                            else if (panX > 0)
                                matrix.postTranslate(-panX, 0);
                        }
                    }
                }
            }
            else {
                matrix.postScale(scaleFactor, scaleFactor, scaleGestureDetector.getFocusX(), scaleGestureDetector.getFocusY());
                matrix.getValues(matrixValues);
                float panX = matrixValues[2];
                float panY = matrixValues[5];
                // Shrinking about the focus point can leave the translation outside -maxPan..0 on
                // either axis, so both axes are pulled back.
                if (scaleFactor < 1) {
                    if (panX < -maxPanX)
                        matrix.postTranslate(-(panX + maxPanX), 0);
                    else if (panX > 0)
                        matrix.postTranslate(-panX, 0);
                    if (panY < -maxPanY)
                        matrix.postTranslate(0, -(panY + maxPanY));
                    else if (panY > 0)
                        matrix.postTranslate(0, -panY);
                }
            }
            return true;
        }
    }

}
