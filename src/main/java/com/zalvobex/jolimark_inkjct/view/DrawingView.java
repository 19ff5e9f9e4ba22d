/*
 * Shows one bitmap on a page-shaped view, fitted and centred, and lets one finger move it and a
 * pinch scale it through a single Matrix. center, halfWidth and halfHeight track where the matrix
 * puts the bitmap in view coordinates. drag and zoom update them together with the matrix, and the
 * hit test and edge clamping read them. setBitmap loads a file or uri, shrinks it to fit, and
 * centres it; a call made before the view has a size is stored and replayed by onSizeChanged.
 * getValues, getInitScale and getScalePaper expose the matrix and both ratios so callers can map
 * the placement back to paper pixels.
 */
package com.zalvobex.jolimark_inkjct.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;

import app.util.BitmapUtils;

public class DrawingView extends View {
    /**
     * Only translations and scales are applied, mapping the pre-scaled bitmap into view
     * coordinates.
     */
    private Matrix matrix = new Matrix();
    private Bitmap bitmap;
    /**
     * Factor from the loaded source bitmap to the stored bitmap.
     */
    private float initScale = 1.0f;
    private String bitmapPath;
    private Uri bitmapUri;
    /**
     * Paper pixels per view pixel, set in onSizeChanged.
     */
    private float scalePaper = 1.0f;
    private int[] paperSize = {2976, 4209};
    /**
     * Bitmap centre in view coordinates; the half sizes grow and shrink with each zoom step.
     */
    private PointF center = new PointF();
    private float halfWidth;
    private float halfHeight;
    Paint paint;
    private GestureDetector gestureDetector;
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
            | Paint.FILTER_BITMAP_FLAG);

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    private void initView(Context context) {
        MatrixTouchListener touchListener = new MatrixTouchListener();
        setOnTouchListener(touchListener);
        gestureDetector = new GestureDetector(context, new GestureListener(touchListener));
        // Placeholder, so onDraw and the bounds have a bitmap before setBitmap is called.
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
        center.set(halfWidth, halfHeight);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffff0000);
    }


    public float getInitScale() {
        return initScale;
    }

    public float getScalePaper() {
        return scalePaper;
    }

    public int getType() {
        return paperSize[1] == 4209 ? 0 : 1;
    }

    /**
     * A new array of the nine matrix values in row-major order, with index 0 the X scale and 2 the
     * X translation.
     */
    public float[] getValues() {
        float values[] = new float[9];
        matrix.getValues(values);
        return values;
    }

    /**
     * Compares against integer halves, which is also what setBitmap stores, so this holds right
     * after loading until a drag or zoom moves the centre.
     */
    public boolean isCentered() {
        return center.x == getWidth() / 2 && center.y == getHeight() / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        canvas.drawBitmap(bitmap, matrix, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        // Same sizing as the frame layout, e.g. type 1 with width 900 gives height 900*2097/2976 =
        // 634.
        if (getType() == 0) {
            h = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.EXACTLY);
            w = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(h) * paperSize[0] / paperSize[1]), MeasureSpec.EXACTLY);
        } else {
            w = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.EXACTLY);
            h = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(w) * paperSize[1] / paperSize[0], MeasureSpec.EXACTLY);
        }
        super.onMeasure(w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.scalePaper = Math.min(paperSize[0] * 1.0f / w, paperSize[1] * 1.0f / h);
        // Only the most recently set path or uri is stored, and that one is reloaded.
        if (!TextUtils.isEmpty(bitmapPath))
            setBitmap(bitmapPath);
        if (bitmapUri != null) {
            setBitmap(bitmapUri);
        }
    }

    public void setBitmap(Uri uri) {
        bitmapUri = uri;
        bitmapPath = null;
        if (getWidth() == 0 || getHeight() == 0)
            return;
        bitmap = BitmapUtils.loadBitmap(getContext(), uri);
        // Fits the whole bitmap, e.g. view 848x1200 and bitmap 3000x2000 give min(0.283, 0.6) =
        // 0.283, so about 848x565.
        initScale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        bitmap = BitmapUtils.scale(bitmap, initScale);
        // Integer halves, so an odd dimension loses half a pixel.
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
        center.set(halfWidth, halfHeight);

        float translateX = (getWidth() / 2 - center.x);
        float translateY = (getHeight() / 2 - center.y);

        // setTranslate replaces the whole matrix, dropping any earlier zoom. For the example above
        // it gives (0, 600-282) = (0, 318).
        matrix.setTranslate(translateX, translateY);
        center.set(getWidth() / 2, getHeight() / 2);

        invalidate();
    }

    /**
     * Same steps as the uri version, decoding from a file path instead.
     */
    public void setBitmap(String path) {
        bitmapPath = path;
        bitmapUri = null;
        if (getWidth() == 0 || getHeight() == 0)
            return;
        bitmap = BitmapUtils.decodeFile(path);
        initScale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        bitmap = BitmapUtils.scale(bitmap, initScale);
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
        center.set(halfWidth, halfHeight);

        float translateX = (getWidth() / 2 - center.x);
        float translateY = (getHeight() / 2 - center.y);

        matrix.setTranslate(translateX, translateY);
        center.set(getWidth() / 2, getHeight() / 2);

        invalidate();
    }

    public void setType(int type) {
        if (type == 0) {
            paperSize[0] = 2976;
            paperSize[1] = 4209;
        } else {
            paperSize[0] = 2976;
            paperSize[1] = 2097;
        }
        // onMeasure applies the new aspect ratio, and onSizeChanged then reloads the bitmap.
        requestLayout();
    }

    /**
     * mode 0 is idle, 1 drags and 2 pinches; lifting or cancelling returns to 0.
     */
    public class MatrixTouchListener implements OnTouchListener {
        private int mode = 0;
        private float lastSpread;
        float maxScale = 2f;

        private float spacing(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        /**
         * Inclusive box test from the tracked centre and half sizes, using pointer 0's position.
         */
        private boolean isInsideBitmap(MotionEvent event) {
            float eventX = event.getX();
            float eventY = event.getY();
            return eventX >= center.x - halfWidth && eventY >= center.y - halfHeight
                    && eventX <= center.x + halfWidth && eventY <= center.y + halfHeight;
        }

        private boolean hasMatrixChanged() {
            float[] values = new float[9];
            float beforeScaleX = values[0];
            matrix.getValues(values);
            return beforeScaleX != values[0];
        }

        private void reset() {
            mode = 0;
        }

        /**
         * 缩放
         */
        private void zoom(MotionEvent event) {
            if (event.getPointerCount() < 2) {
                return;
            }

            float newSpread = spacing(event);
            float scale;
            if (newSpread > 10f) {
                scale = newSpread / lastSpread;
            } else {
                return;
            }
            lastSpread = newSpread;

            Log.d("xing", "scale=" + scale);

            // A step is refused whole if the bitmap would outgrow the view in either direction.
            if (halfWidth * 2 * scale > getWidth()) {
                return;
            }
            if (halfHeight * 2 * scale > getHeight()) {
                return;
            }

            // Scaling about the tracked centre keeps that point still, so only the half sizes
            // change.
            matrix.postScale(scale, scale, center.x, center.y);
            halfWidth *= scale;
            halfHeight *= scale;

            float transX = 0;
            float transY = 0;
            // Shifts the bitmap back inside after growing, e.g. center.x 100 with halfWidth 120
            // gives transX 20, moving the centre to 120.
            if (center.x - halfWidth < 0) {
                transX = halfWidth - center.x;
                center.x += transX;
            }
            if (center.x + halfWidth > getWidth()) {
                transX = getWidth() - halfWidth - center.x;
                center.x += transX;
            }

            if (center.y - halfHeight < 0) {
                transY = halfHeight - center.y;
                center.y += transY;
            }
            if (center.y + halfHeight > getHeight()) {
                transY = getHeight() - halfHeight - center.y;
                center.y += transY;
            }
            matrix.postTranslate(transX, transY);

            invalidate();
        }

        public void toggleZoom() {
            hasMatrixChanged();
        }

        /**
         * The bitmap's centre jumps to the finger rather than following its movement. The target
         * is clamped so every edge stays inside, e.g. width 800, halfWidth 100 and finger 750 give
         * 700.
         */
        public void drag(MotionEvent event) {
            float eventX = event.getX();
            float eventY = event.getY();
            eventX = eventX < halfWidth ? halfWidth : eventX;
            eventX = eventX > getWidth() - halfWidth ? getWidth() - halfWidth : eventX;
            eventY = eventY < halfHeight ? halfHeight : eventY;
            eventY = eventY > getHeight() - halfHeight ? getHeight() - halfHeight : eventY;

            float distanceX = eventX - center.x;
            float distanceY = eventY - center.y;
            Log.d("xing", distanceX + " - " + distanceY);

            // The matrix is moved by the centre's displacement, keeping it in step with center.
            matrix.postTranslate(distanceX, distanceY);
            center.set(eventX, eventY);

            invalidate();

        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // A first finger outside the bitmap leaves mode at 0, so nothing moves until the next
            // gesture.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    if (mode == 2) {// 缩放模式
                        zoom(event);
                    } else if (mode == 1) {
                        drag(event);
                    }
                    break;

                case MotionEvent.ACTION_DOWN:
                    if (isInsideBitmap(event)) {
                        mode = 1;
                    }
                    break;

                case MotionEvent.ACTION_POINTER_DOWN:
                    if (mode == 3)
                        return true;

                    // The hit test reads pointer 0, so a pinch only starts when the first finger
                    // is on the bitmap.
                    if (isInsideBitmap(event)) {
                        mode = 2;
                    }
                    lastSpread = spacing(event);// 无论第几根手指，都标记一下间隔距离
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    reset();
                    break;
            }

            // The result decides whether later events arrive; GestureListener.onDown returns true,
            // so ACTION_DOWN is always taken.
            return gestureDetector.onTouchEvent(event);
        }

    }

    /**
     * onDown returning true keeps the whole gesture flowing to this view; the other callbacks use
     * the default behaviour.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final MatrixTouchListener touchListener;

        public GestureListener(MatrixTouchListener touchListener) {
            this.touchListener = touchListener;
        }

        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            touchListener.toggleZoom();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent motionEvent) {
            return super.onDoubleTapEvent(motionEvent);
        }

        @Override
        public boolean onDown(MotionEvent motionEvent) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return super.onFling(motionEvent, motionEvent1, v, v1);
        }

        @Override
        public void onLongPress(MotionEvent motionEvent) {
            super.onLongPress(motionEvent);
        }

        @Override
        public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
            return super.onScroll(motionEvent, motionEvent1, v, v1);
        }

        @Override
        public void onShowPress(MotionEvent motionEvent) {
            super.onShowPress(motionEvent);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
            return super.onSingleTapConfirmed(motionEvent);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            return super.onSingleTapUp(motionEvent);
        }
    }

}
