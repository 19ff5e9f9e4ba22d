/*
 * Places several images on a page-shaped canvas whose aspect ratio follows the chosen paper size,
 * lets the user drag and pinch each one, and reports where each lands in paper pixels.
 * setImagePaths decodes each file, shrinks it to fit half the view, and adds an ImageView with its
 * own ImageTouchListener. onLayout then pushes the second, third and fourth images toward the
 * right, bottom and bottom-right edges. onSizeChanged recomputes the paper-to-view ratio and
 * rebuilds the images, so a setImagePaths call made before the view has a size is replayed once it
 * does. getImageInfo folds the fit scale, the touch scale and translation, and the paper ratio
 * into one ImageInfo per image.
 */
package com.zalvobex.jolimark_inkjct.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.contract.ImageInfo;

import app.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class DrawingFrameLayout extends FrameLayout {

    /**
     * Kept so onSizeChanged can rebuild the images for a new view size.
     */
    private List<String> imagePaths;
    private List<ImageView> imageViews;
    /**
     * Fit factor applied to each decoded bitmap, at the same index as its ImageView in imageViews.
     */
    private List<Float> scales;
    /**
     * Paper pixels per view pixel, set in onSizeChanged and used to convert view positions in
     * getImageInfo.
     */
    private float scale = 1f;
    /**
     * Layout margin in view pixels on every side; the drag bounds and the corner offsets subtract
     * it twice.
     */
    private int margin = 10;
    /**
     * Page width and height in paper pixels; getType tells the two sizes apart by the second
     * value.
     */
    private int[] paperSize = {2976, 4209};
    Paint paint;


    public DrawingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {

        Bitmap closeBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_drag);

        imageViews = new ArrayList<>();
        scales = new ArrayList<>();

        paint = new Paint();
        paint.setColor(0xffff0000);
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    /**
     * With no size yet, only the list is stored; otherwise every view, scale and listener is
     * discarded and built again.
     */
    public void setImagePaths(List<String> paths) {
        imagePaths = paths;
        if (getWidth() == 0 || getHeight() == 0)
            return;

        removeAllViews();
        imageViews.clear();
        scales.clear();

        for (String path : paths) {
            Bitmap bitmap = BitmapUtils.decodeFile(path);
            // Fits the bitmap inside half the view in both directions, e.g. view 800x1131 and
            // bitmap 1600x1200 give min(0.25, 0.471) = 0.25, so 400x300.
            float scale = Math.min((getWidth() / 2f / bitmap.getWidth()), (getHeight() / 2f / bitmap.getHeight()));
            bitmap = BitmapUtils.scale(bitmap, scale);
            scales.add(scale);

            ImageView imageView = new ImageView(getContext());
            imageView.setTag(path);
            imageView.setImageBitmap(bitmap);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin, margin, margin, margin);
            // The listener gets the already scaled size to work out how far this image may be
            // enlarged.
            imageView.setOnTouchListener(new ImageTouchListener(imageView, bitmap.getWidth(), bitmap.getHeight()));
            addView(imageView, params);
            imageViews.add(imageView);
        }

    }

    public List<ImageInfo> getImageInfo() {
        List<ImageInfo> imageInfos = new ArrayList<>();
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView imageView = imageViews.get(i);
            ImageInfo info = new ImageInfo();
            info.filePath = Uri.fromFile(new java.io.File((String) imageView.getTag()));
            info.type = getType();
            // ScaleX pivots about the view centre, so the drawn left edge sits (w - w*sx)/2 in
            // from the layout left. For example w 400, sx 0.5, translation 30 gives 100 + 30 + 10
            // = 140 view pixels, then times the paper ratio.
            info.startX = (imageView.getWidth() - imageView.getWidth() * imageView.getScaleX()) / 2 + imageView.getTranslationX() + margin;
            info.startX *= scale;
            info.startY = (imageView.getHeight() - imageView.getHeight() * imageView.getScaleY()) / 2 + imageView.getTranslationY() + margin;
            info.startY *= scale;
            // Source-to-paper factor: the fit scale times the touch scale times the paper ratio,
            // e.g. 0.25 * 1.0 * 3.5 = 0.875.
            info.scale = scales.get(i) * imageView.getScaleX();
            info.scale*=scale;
            imageInfos.add(info);
        }

        return imageInfos;
    }

    /**
     * 0 for the 2976x4209 page, 1 for the 2976x2097 one.
     */
    public int getType() {
        return paperSize[1] == 4209 ? 0 : 1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only runs on layout passes where the size did not change. The first image stays at the
        // top-left, and images past the fourth are not moved. These translations are absolute, so
        // they replace whatever offset those images had.
        if (!changed && imageViews.size() > 1) {
            for (int i = 1; i < imageViews.size(); i++) {
                ImageView imageView = imageViews.get(i);
                switch (i) {
                    case 1:
                        // Puts the image's right edge on the inner right margin, e.g. width 800,
                        // margin 10, image 400 gives 380, spanning 390 to 790.
                        imageView.setTranslationX(getWidth() - margin * 2 - imageView.getWidth());
                        break;
                    case 2:
                        imageView.setTranslationY(getHeight() - margin * 2 - imageView.getHeight());
                        break;
                    case 3:
                        imageView.setTranslationX(getWidth() - margin * 2 - imageView.getWidth());
                        imageView.setTranslationY(getHeight() - margin * 2 - imageView.getHeight());
                        break;
                }

            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w, h;
        // Type 0 keeps the offered height and derives the width, while type 1 keeps the width and
        // derives the height. Both are forced EXACTLY whatever the parent's mode, e.g. height 1200
        // gives width 1200*2976/4209 = 848 after integer division.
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
        // Taking the smaller ratio covers both sides, e.g. view 848x1200 gives min(3.509, 3.5075)
        // = 3.5075.
        this.scale = Math.min(paperSize[0] * 1.0f / w, paperSize[1] * 1.0f / h);
        if (imagePaths != null) {
            // Rebuilding refits the images to the new size but drops every translation and touch
            // scale made so far.
            setImagePaths(imagePaths);
        }
    }

    /**
     * Only the page size changes here; requestLayout makes onMeasure reshape the view, and
     * onSizeChanged then reloads the images.
     */
    public void setType(int type) {
        if (type == 0) {
            paperSize[0] = 2976;
            paperSize[1] = 4209;
        }else{
            paperSize[0] = 2976;
            paperSize[1] = 2097;
        }
        requestLayout();
    }

    /**
     * One listener per image. mode 1 drags and mode 2 pinches, and each new first finger sets mode
     * 1 again.
     */
    public class ImageTouchListener implements OnTouchListener {

        private PointF lastPoint = new PointF();
        private ImageView imageView;

        /**
         * Finger distance at the last applied zoom step, not at the start of the gesture.
         */
        private float startSpread;

        private int mode = 0;
        /**
         * Unscaled view size, captured on the first touch; zero means it has not been captured
         * yet.
         */
        private int baseWidth;
        private int baseHeight;
        /**
         * Translation bounds that keep the drawn image inside the area inside the margins at its
         * current scale.
         */
        private float minTranslationX;
        private float maxTranslationX;
        private float minTranslationY;
        private float maxTranslationY;
        float maxScale;

        public ImageTouchListener(ImageView imageView, int bitmapWidth, int bitmapHeight) {
            this.imageView = imageView;

            // Largest touch scale at which the image still fits inside the margins, e.g.
            // (800-20)/400 = 1.95 against the height ratio.
            maxScale = Math.min((getWidth() - margin * 2) * 1f / bitmapWidth, (getHeight() - margin * 2) * 1f / bitmapHeight);
        }


        /**
         * Straight-line distance between pointers 0 and 1; callers must ensure two pointers are
         * down.
         */
        private float spacing(MotionEvent event) {
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return (float) Math.sqrt(x * x + y * y);
        }

        private void zoom(MotionEvent event) {
            if (event.getPointerCount() < 2) {
                return;
            }

            float spread = spacing(event);
            // Ignores fingers under 10 px apart. Each step of 0.1 needs the spread to move 10 px
            // or more from where the last step left it.
            if (spread > 10f) {
                if (Math.abs(startSpread - spread) < 10f)
                    return;
                // A shrinking spread steps the scale down by 0.1 and a growing one steps it up.
                // The lower clamp runs last, so 0.5 wins if maxScale is below it.
                float scale = (startSpread - spread) > 0 ? imageView.getScaleX() - 0.1f : imageView.getScaleX() + 0.1f;
                startSpread = spread;
                if (scale > maxScale) {
                    scale = maxScale;
                }
                if (scale < 0.5f)
                    scale = 0.5f;

                imageView.setScaleX(scale);
                imageView.setScaleY(scale);
                // The bounds are recomputed for the new scale. For example base 400, scale 0.5,
                // view 800 and margin 10 give an inset of 100, so min -100 and max 780-400+100 =
                // 480, putting the drawn right edge at 480+100+200 = 780.
                minTranslationX = 0 - (baseWidth - baseWidth * imageView.getScaleX()) / 2;
                maxTranslationX = (getWidth() - margin * 2 - baseWidth + (baseWidth - baseWidth * imageView.getScaleX()) / 2);

                minTranslationY = (0 - ((baseHeight - baseHeight * imageView.getScaleY()) / 2));
                maxTranslationY = ((getHeight() - margin * 2 - baseHeight + (baseHeight - baseHeight * imageView.getScaleY()) / 2));

                float transX = 0;
                // Left edge of the drawn image; it is first pulled back inside 0..width, then the
                // translation is clamped to the new bounds.
                float translationX = imageView.getTranslationX() + (baseWidth - baseWidth * imageView.getScaleX()) / 2;
                if (translationX < 0)
                    transX = 0 - translationX;
                else if (translationX > getWidth())
                    transX = getWidth() - translationX;
                translationX = imageView.getTranslationX() + transX;
                if (translationX < minTranslationX)
                    transX = minTranslationX - imageView.getTranslationX();
                else {
                    if (Math.abs(translationX) > maxTranslationX)
                        transX = maxTranslationX - Math.abs(imageView.getTranslationX());
                }
                imageView.setTranslationX(imageView.getTranslationX() + transX);

                float transY = 0;
                // The same correction as for X, applied to the top edge and height.
                float translationY = imageView.getTranslationY() + (baseHeight - baseHeight * imageView.getScaleY()) / 2;
                if (translationY < 0)
                    transY = 0 - translationY;
                else if (translationY > getHeight())
                    transY = getHeight() - translationY;
                translationY = imageView.getTranslationY() + transY;
                if (translationY < minTranslationY)
                    transY = minTranslationY - imageView.getTranslationY();
                else {
                    if (Math.abs(translationY) > maxTranslationY)
                        transY = maxTranslationY - Math.abs(imageView.getTranslationY());
                }
                imageView.setTranslationY(imageView.getTranslationY() + transY);

            }
        }

        /**
         * Raw screen coordinates are used so that moving this view does not shift the reference
         * point between events.
         */
        public void drag(MotionEvent event) {

            //间距，表示移动的距离
            float dx, dy;
            float eventX = event.getRawX();
            float eventY = event.getRawY();
            dx = eventX - lastPoint.x;
            dy = eventY - lastPoint.y;

            Log.d("xing", "dx= " + dx + " -- dy= " + dy);
            Log.d("xing", "TranslationX= " + imageView.getTranslationX() + " -- TranslationY= " + imageView.getTranslationY());

            float translationX = imageView.getTranslationX();
            translationX += dx;
            // The step is cut short so the new translation stays within the bounds set at the
            // first touch or the last zoom.
            if (translationX < minTranslationX)
                dx = minTranslationX - imageView.getTranslationX();
            else {
                if (Math.abs(translationX) > maxTranslationX)
                    dx = maxTranslationX - Math.abs(imageView.getTranslationX());
            }


            float translationY = imageView.getTranslationY();
            translationY += dy;
            if (translationY < minTranslationY)
                dy = minTranslationY - imageView.getTranslationY();
            else {
                if (Math.abs(translationY) > maxTranslationY)
                    dy = maxTranslationY - Math.abs(imageView.getTranslationY());
            }

            imageView.setTranslationX(imageView.getTranslationX() + dx);
            imageView.setTranslationY(imageView.getTranslationY() + dy);
            // The point is stored even when the move was clamped, so finger travel beyond an edge
            // is not stored up for later.
            lastPoint.set(event.getRawX(), event.getRawY());
            invalidate();
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returns true for every event so this image keeps receiving the whole gesture.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mode = 1;
                    lastPoint.set(event.getRawX(), event.getRawY());

                    // Bounds here use the scale at first touch, and later zooms recompute them.
                    if (baseWidth == 0) {

                        baseWidth = imageView.getWidth();
                        baseHeight = imageView.getHeight();

                        minTranslationX = 0 - (baseWidth - baseWidth * imageView.getScaleX()) / 2;
                        maxTranslationX = (getWidth() - margin * 2 - baseWidth + (baseWidth - baseWidth * imageView.getScaleX()) / 2);

                        minTranslationY = (0 - ((baseHeight - baseHeight * imageView.getScaleY()) / 2));
                        maxTranslationY = ((getHeight() - margin * 2 - baseHeight + (baseHeight - baseHeight * imageView.getScaleY()) / 2));
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == 2) {
                        zoom(event);
                    } else if (mode == 1) {
                        drag(event);
                    }
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:

                    if (mode == 3)
                        return true;
                    mode = 2;
                    // Captured at second-finger down as the reference for the first zoom step.
                    startSpread = spacing(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // mode is not cleared on release; the next ACTION_DOWN sets it again.
                    postInvalidate();
            }
            return true;
        }


    }
}
