/*
 * Displays a drawable through an image matrix built from two parts. base rotates the picture and
 * fits it centred into the padded view, and user collects pinch zooms and one-finger drags. apply
 * multiplies the two into the matrix that is shown. fitToScreen rebuilds base and clears user
 * whenever the drawable, the view size or the rotation changes, while touches change only user,
 * and only after enable.
 */
package com.zalvobex.jolimark_inkjct.view.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that fits its picture to the screen and, once enabled, zooms by pinching and pans
 * by dragging; rotate turns the picture about its centre.
 */
public class PhotoView extends AppCompatImageView {
    /**
     * Holds the rotation plus the fit into the view, recomputed by fitToScreen.
     */
    private final Matrix base = new Matrix();
    /**
     * Holds zoom and pan from gestures; it is applied after base, so it acts in view coordinates.
     */
    private final Matrix user = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private boolean enabled;
    private float rotation;
    private float lastX, lastY;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Each scale step multiplies the zoom about the fingers' focus point, so the steps of one
        // pinch compound.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                user.postScale(d.getScaleFactor(), d.getScaleFactor(), d.getFocusX(), d.getFocusY());
                apply();
                return true;
            }
        });
    }

    /** Turns zoom and pan on. */
    public void enable() {
        enabled = true;
    }

    /** Turns the picture by the given degrees more. */
    public void rotate(float degrees) {
        // The remainder keeps the angle between -360 and 360; for example 270 + 180 gives 90.
        rotation = (rotation + degrees) % 360;
        fitToScreen();
    }

    /** Shows the whole picture centred, undoing zoom and pan. */
    public void fitToScreen() {
        user.reset();
        Drawable d = getDrawable();
        int vw = getWidth() - getPaddingLeft() - getPaddingRight(), vh = getHeight() - getPaddingTop() - getPaddingBottom();
        base.reset();
        // Without a drawable, before layout (zero size) or with no intrinsic width, base stays the
        // identity.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0) {
            RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Rotating the picture's bounds about their centre and mapping them gives the rotated
            // bounding box, which the next step moves back to the origin.
            base.postRotate(rotation, r.centerX(), r.centerY());
            base.mapRect(r);
            base.postTranslate(-r.left, -r.top);
            // The smaller ratio makes both sides fit: a 4000x3000 picture in a 1000x1500 area
            // gives s = min(0.25, 0.5) = 0.25, so it becomes 1000x750, and the next translate
            // moves it 375 px down.
            float s = Math.min(vw / r.width(), vh / r.height());
            base.postScale(s, s);
            base.postTranslate((vw - r.width() * s) / 2, (vh - r.height() * s) / 2);
        }
        apply();
    }

    private void apply() {
        Matrix m = new Matrix(base);
        m.postConcat(user);
        setImageMatrix(m);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitToScreen();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToScreen();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        // A one-pointer move pans by the distance since the last event; with two fingers only the
        // scale detector acts.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            user.postTranslate(event.getX() - lastX, event.getY() - lastY);
            apply();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 200) {
            performClick();
        }
        // Recorded on every event, including down, so the first move pans from the touch point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
