/*
 * Image view that uses a ScaleGestureDetector to zoom between 1x and MAX_SCALE, and a one-finger
 * drag to pan while zoomed. It stays in FIT_CENTER until the first zoom, then copies the fitted
 * matrix and switches to MATRIX, applying every later scale and pan to mMatrix. mScale tracks the
 * total zoom. Pinching back to 1x or calling resetZoom clears the matrix and returns to
 * FIT_CENTER.
 */
package com.zalneno.vidyaspoorthi.utilities;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that zooms with a pinch and, while zoomed, pans with a drag. It starts fitted to
 * the view, and resetZoom returns it there.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix mMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private float mScale = 1f;
    private float mLastX, mLastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the running zoom. At mScale 2, a pinch factor of 3 asks for 6, which
                // clamps to 4; a factor under 0.5 would go below 1 and clamps to 1.
                float target = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
                if (target == 1f) {
                    resetZoom();
                    return true;
                }
                if (getScaleType() != ScaleType.MATRIX) {
                    // Zooming starts from the fitted image as it is drawn now.
                    mMatrix.set(getImageMatrix());
                    setScaleType(ScaleType.MATRIX);
                }
                // Scales by the ratio, because mMatrix already carries the old zoom: going from 2
                // to 3 applies 1.5 around the pinch focus.
                float factor = target / mScale;
                mScale = target;
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so a pinch updates the zoom before the switch below
        // handles panning.
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // No panning while a pinch is in progress, so the moving fingers do not also drag
                // the image.
                if (mScale > 1f && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        // While zoomed, the drag pans the image instead of turning the pager's page.
        getParent().requestDisallowInterceptTouchEvent(mScale > 1f);
        // Returning true claims the whole gesture, so the later move events keep arriving here.
        return true;
    }

    /**
     * onScale also calls this when a pinch reaches 1x, and the next zoom then copies the fitted
     * matrix again.
     */
    public void resetZoom() {
        mScale = 1f;
        mMatrix.reset();
        setScaleType(ScaleType.FIT_CENTER);
    }
}
