/*
 * Drives an ImageView in MATRIX scale type from two matrices: baseMatrix fits the drawable into
 * the view, and suppMatrix holds the user's zoom and pan on top of it. Touches go through onTouch
 * to a ScaleGestureDetector and a GestureDetector, whose callbacks change suppMatrix.
 * checkAndDisplay then pulls the picture back within the view and pushes base followed by supp to
 * the view. Animated zooms run as a ZoomRunnable posted frame by frame, and only the runnable held
 * in zoomRunnable may act, so cancelZoom stops any pending one. A size change or a new drawable
 * refits the picture and drops the zoom.
 */
package cn.lannenia.calculate.view.imageviewer;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;

/**
 * Zoom and pan for an ImageView, drawn through its image matrix: the picture is fitted to the
 * view, pinching scales it (1x to 3x), a double tap toggles 2x, dragging a zoomed picture pans it
 * within its edges. A drag that reaches an edge is left to the parent (a ViewPager turns pages).
 * A single tap on the picture goes to the OnPhotoTapListener, elsewhere to the view's click.
 */
public class PhotoAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

    /**
     * Scales are relative to the fitted picture, as read from suppMatrix by getScale, so 1 is the
     * fit; a pinch may go down to half of MIN_SCALE, but onTouch animates back to it when the
     * fingers lift.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MID_SCALE = 2f;
    private static final float MAX_SCALE = 3f;
    private static final int ZOOM_DURATION = 200;

    private final ImageView imageView;
    /**
     * Fit of the drawable into the view; rebuilt only in updateBaseMatrix.
     */
    private final Matrix baseMatrix = new Matrix();
    /**
     * User zoom and pan, applied after baseMatrix in view pixels; reset whenever the base is
     * rebuilt.
     */
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * Shared result of getDisplayRect; each call overwrites it, so callers read it before calling
     * again.
     */
    private final RectF displayRect = new RectF();
    /**
     * Scratch buffer for Matrix.getValues in getScale.
     */
    private final float[] values = new float[9];
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    private OnPhotoTapListener photoTapListener;
    /**
     * The one zoom animation allowed to act; a posted ZoomRunnable that is no longer this field
     * returns without acting.
     */
    private ZoomRunnable zoomRunnable;

    public PhotoAttacher(ImageView view) {
        imageView = view;
        // MATRIX makes the view draw through setImageMatrix, which is how every zoom and pan here
        // takes effect.
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(this);
        imageView.addOnLayoutChangeListener(this);
        gestureDetector = new GestureDetector(view.getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                if (photoTapListener != null && rect != null && rect.contains(e.getX(), e.getY())) {
                    // Passes the tap as fractions of the picture's width and height: with the
                    // picture from x 100 to 300, a tap at x 150 gives 0.25.
                    photoTapListener.onPhotoTap(imageView, (e.getX() - rect.left) / rect.width(),
                            (e.getY() - rect.top) / rect.height());
                } else {
                    imageView.performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Toggles: below 2x it zooms to 2x, and at or above it, including 3x after a
                // pinch, it goes back to the fit.
                float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
                zoomTo(target, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!scaleDetector.isInProgress()) {
                    // distanceX and distanceY are the old position minus the new one, so they are
                    // negated to move the picture with the finger; no pan is applied while a pinch
                    // is in progress.
                    drag(-distanceX, -distanceY);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // NaN or infinite factors and a missing drawable skip the step, so suppMatrix
                // never takes a non-finite value.
                if (Float.isNaN(factor) || Float.isInfinite(factor) || getDrawable() == null) {
                    return false;
                }
                float scale = getScale();
                // Scaling goes on while under MAX_SCALE or shrinking, and while above half of
                // MIN_SCALE or growing; each step scales around the fingers' focus point.
                if ((scale < MAX_SCALE || factor < 1f) && (scale > MIN_SCALE / 2 || factor > 1f)) {
                    suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    checkAndDisplay();
                }
                return true;
            }
        });
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    /**
     * Fits the current drawable to the view again and drops any zoom.
     */
    public void update() {
        updateBaseMatrix();
    }

    private Drawable getDrawable() {
        return imageView.getDrawable();
    }

    private float getScale() {
        suppMatrix.getValues(values);
        // Length of the matrix's first column, which is the x scale and would stay correct even if
        // the matrix also held a rotation.
        return (float) Math.sqrt(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_X]
                + values[Matrix.MSKEW_Y] * values[Matrix.MSKEW_Y]);
    }

    private int getViewWidth() {
        return imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
    }

    private int getViewHeight() {
        return imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
    }

    private Matrix getDrawMatrix() {
        // Base first, then supp, so the user's zoom and pan act in view pixels on the already
        // fitted picture.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        return drawMatrix;
    }

    /**
     * Where the picture is drawn, in view coordinates; null without a sized drawable.
     */
    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return null;
        }
        displayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the drawable's own bounds through the full matrix into view coordinates.
        getDrawMatrix().mapRect(displayRect);
        return displayRect;
    }

    private void updateBaseMatrix() {
        // Stops a running zoom first so it does not scale the newly fitted picture.
        cancelZoom();
        baseMatrix.reset();
        suppMatrix.reset();
        Drawable d = getDrawable();
        int viewWidth = getViewWidth();
        int viewHeight = getViewHeight();
        if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0
                && viewWidth > 0 && viewHeight > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, viewWidth, viewHeight);
            // CENTER keeps the aspect ratio: a 400x200 drawable in a 200x200 area scales by 0.5
            // and sits 50 px down from the top.
            baseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        // Runs even with no drawable or no size yet, leaving identity matrices in the view.
        imageView.setImageMatrix(getDrawMatrix());
    }

    private void drag(float dx, float dy) {
        suppMatrix.postTranslate(dx, dy);
        // Clamps first, so the edge test below sees the picture where it is actually drawn.
        checkAndDisplay();
        RectF rect = getDisplayRect();
        ViewParent parent = imageView.getParent();
        if (rect == null || parent == null || scaleDetector.isInProgress()) {
            return;
        }
        // Past the edge in the drag's direction the parent may take the gesture over.
        boolean atLeft = rect.left >= -1;
        boolean atRight = rect.right <= getViewWidth() + 1;
        // Only for a mostly horizontal drag heading past an edge that is already reached; onTouch
        // disallowed interception on ACTION_DOWN, and this allows it again.
        if (Math.abs(dx) >= Math.abs(dy) && ((dx > 0 && atLeft) || (dx < 0 && atRight))) {
            parent.requestDisallowInterceptTouchEvent(false);
        }
    }

    private void checkAndDisplay() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            float deltaX = 0;
            float deltaY = 0;
            int viewWidth = getViewWidth();
            int viewHeight = getViewHeight();
            // Each axis is centered when the picture fits, otherwise a gap at an edge is closed:
            // view height 500 with a picture 300 tall at top 40 gives deltaY 100 - 40 = 60, so its
            // top lands at 100.
            if (rect.height() <= viewHeight) {
                deltaY = (viewHeight - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                deltaY = -rect.top;
            } else if (rect.bottom < viewHeight) {
                deltaY = viewHeight - rect.bottom;
            }
            if (rect.width() <= viewWidth) {
                deltaX = (viewWidth - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                deltaX = -rect.left;
            } else if (rect.right < viewWidth) {
                deltaX = viewWidth - rect.right;
            }
            suppMatrix.postTranslate(deltaX, deltaY);
        }
        imageView.setImageMatrix(getDrawMatrix());
    }

    private void zoomTo(float target, float focusX, float focusY) {
        cancelZoom();
        // Starts from the current scale, so a zoom that interrupts a pinch or another zoom
        // continues from where the picture is.
        zoomRunnable = new ZoomRunnable(getScale(), target, focusX, focusY);
        ViewPostUtils.postOnAnimation(imageView, zoomRunnable);
    }

    private void cancelZoom() {
        if (zoomRunnable != null) {
            imageView.removeCallbacks(zoomRunnable);
            zoomRunnable = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {
        // Without a drawable the touch is not consumed, so the view's normal handling applies.
        if (getDrawable() == null) {
            return false;
        }
        ViewParent parent = v.getParent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (parent != null) {
                    // Holds the gesture against parents such as a ViewPager; drag hands it back
                    // only at an edge.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                cancelZoom();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // After a pinch below the fit, animates back to 1x around the picture's center.
                if (getScale() < MIN_SCALE) {
                    RectF rect = getDisplayRect();
                    if (rect != null) {
                        zoomTo(MIN_SCALE, rect.centerX(), rect.centerY());
                    }
                }
                break;
        }
        // The scale detector sees each event first, so onScroll's isInProgress check reflects this
        // event's pinch state.
        scaleDetector.onTouchEvent(ev);
        gestureDetector.onTouchEvent(ev);
        // Always consumed, so the view's own touch handling never runs; clicks come only from
        // performClick in onSingleTapConfirmed.
        return true;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only size changes refit; a view that just moves keeps its zoom.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            updateBaseMatrix();
        }
    }

    private class ZoomRunnable implements Runnable {
        private final float from;
        private final float to;
        private final float focusX;
        private final float focusY;
        private final long startTime;

        ZoomRunnable(float from, float to, float focusX, float focusY) {
            this.from = from;
            this.to = to;
            this.focusX = focusX;
            this.focusY = focusY;
            startTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            // A runnable that was cancelled or replaced stops here, even if it was already queued.
            if (zoomRunnable != this) {
                return;
            }
            // Progress t runs from 0 to 1 over ZOOM_DURATION ms and is eased by the interpolator.
            float t = Math.min(1f, (System.currentTimeMillis() - startTime) / (float) ZOOM_DURATION);
            float scale = from + (to - from) * interpolator.getInterpolation(t);
            float current = getScale();
            if (current > 0) {
                // Scales by target over current, so suppMatrix reaches the wanted absolute scale:
                // going from 1 to 2 at eased 0.5 wants 1.5, and with 1.2 now, delta is 1.25.
                float delta = scale / current;
                suppMatrix.postScale(delta, delta, focusX, focusY);
                checkAndDisplay();
            }
            // Reposts itself each frame until t reaches 1, then clears zoomRunnable.
            if (t < 1f) {
                ViewPostUtils.postOnAnimation(imageView, this);
            } else {
                zoomRunnable = null;
            }
        }
    }

    public interface OnPhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
