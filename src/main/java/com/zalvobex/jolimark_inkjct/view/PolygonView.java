/*
 * Shows a movable four-corner outline over its own area: eight small circle images are child
 * views, four at the corners and four at the edge midpoints, and the outline is drawn after the
 * children. Dragging a corner moves that one point. Dragging a midpoint moves both corners of its
 * edge together across the edge. dispatchDraw draws the four lines from the corner positions and
 * then moves each midpoint to the middle of its edge. Callers size the view with setPolygonSize,
 * place corners with resetCorners or setPointsIfComplete, and read them back with getPoints or
 * getMaxSize. On release of any drag, the line colour is set and ShapeCallback is notified.
 */
package com.zalvobex.jolimark_inkjct.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalvobex.jolimark_inkjct.R;

import app.util.SystemUtils;

import java.util.HashMap;
import java.util.Map;

public class PolygonView extends FrameLayout {
    /**
     * 四边
     **/
    private Paint paint;
    protected Context context;
    private int viewWidth;
    private int viewHeight;

    FrameLayout.LayoutParams layoutParams;
    /**
     * 四顶脚
     **/
    private ImageView bottomLeft;
    private ImageView bottomRight;
    private ImageView topLeft;
    private ImageView topRight;

    /**
     * Set to 10dp in onSizeChanged and added to each corner position when drawing lines. Before
     * the first size change it is 0.
     */
    private int handleOffset;

    /**
     * 四边中点
     **/
    private ImageView leftMid, rightMid, topMid, bottomMid;

    private ShapeCallback touchCallback;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Builds all handles in the constructor, so they exist before any public method can use
        // them.
        initHandles();
    }

    /**
     * 创建角标
     */
    private ImageView createHandle(int x, int y) {
        // Each call creates a new LayoutParams and stores it in the shared field, so that field
        // only holds the one for the last handle made. Every handle starts with the corner drag
        // listener; initHandles replaces it on the four midpoints.
        ImageView handle = new ImageView(context);
        layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        handle.setLayoutParams(layoutParams);
        handle.setImageResource(R.drawable.circle);
        handle.setX(x);
        handle.setY(y);
        handle.setOnTouchListener(new CornerTouchListener());
        return handle;
    }

    private void initHandles() {
        // Runs from the constructor before layout, so getWidth() and getHeight() are still 0 here.
        // Every handle starts at the origin until resetCorners or setPointsIfComplete moves the
        // corners.
        topLeft = createHandle(0, 0);
        topRight = createHandle(getWidth(), 0);
        bottomLeft = createHandle(0, getHeight());
        bottomRight = createHandle(getWidth(), getHeight());

        leftMid = createHandle(0, getHeight() / 2);
        // Each midpoint is bound to the two corners of its own edge, which are the corners an edge
        // drag moves.
        leftMid.setOnTouchListener(new EdgeTouchListener(topLeft, bottomLeft));
        topMid = createHandle(getWidth() / 2, 0);
        topMid.setOnTouchListener(new EdgeTouchListener(topLeft, topRight));
        bottomMid = createHandle(getWidth() / 2, getHeight());
        bottomMid.setOnTouchListener(new EdgeTouchListener(bottomLeft, bottomRight));
        rightMid = createHandle(getWidth(), getHeight() / 2);
        rightMid.setOnTouchListener(new EdgeTouchListener(topRight, bottomRight));
        addView(topLeft);
        addView(topRight);
        addView(leftMid);
        addView(topMid);
        addView(bottomMid);
        addView(rightMid);
        addView(bottomLeft);
        addView(bottomRight);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.blue));
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    /**
     * 设置预览图片各个边点的坐标
     */
    private void applyPoints(Map<Integer, PointF> pointFMap, int width, int height) {
        int offsetX = (viewWidth - width) / 2;
        int offsetY = (viewHeight - height) / 2;
        // Keys 0 to 3 must be present, in the order getPoints writes them: top-left, top-right,
        // bottom-left, bottom-right.
        topLeft.setX(pointFMap.get(0).x);
        topLeft.setY(pointFMap.get(0).y);
        topRight.setX(pointFMap.get(1).x);
        topRight.setY(pointFMap.get(1).y);
        bottomLeft.setX(pointFMap.get(2).x);
        bottomLeft.setY(pointFMap.get(2).y);
        bottomRight.setX(pointFMap.get(3).x);
        bottomRight.setY(pointFMap.get(3).y);
        invalidate();
    }

    @Override
    protected void attachViewToParent(View child, int index, ViewGroup.LayoutParams params) {
        super.attachViewToParent(child, index, params);
    }

    public void setPolygonSize(int width, int height) {
        // Adds a 10dp margin on every side and centres the view in its parent. For example, width
        // 200 at density 2 gives padding 20 and a view width of 240.
        int padding = SystemUtils.dpToPx(getContext(), 10);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width + padding * 2, height + padding * 2);
        layoutParams.gravity = Gravity.CENTER;
        setLayoutParams(layoutParams);
        // These values only hold until onSizeChanged reports the laid-out size and overwrites
        // them.
        viewWidth = layoutParams.width;
        viewHeight = layoutParams.height;
    }

    /**
     * super draws the child handles first, so the lines are painted over them.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        //四顶点的两点连线
        super.dispatchDraw(canvas);
        // Each end point is shifted by handleOffset from the handle's top-left position. Drawn
        // order is left edge, top edge, right edge, then bottom edge.
        canvas.drawLine(topLeft.getX() + handleOffset,
                topLeft.getY() + handleOffset,
                bottomLeft.getX() + handleOffset,
                bottomLeft.getY() + handleOffset, paint
        );
        canvas.drawLine(topLeft.getX() + handleOffset,
                topLeft.getY() + handleOffset,
                topRight.getX() + handleOffset,
                topRight.getY() + handleOffset, paint
        );
        canvas.drawLine(topRight.getX() + handleOffset,
                topRight.getY() + handleOffset,
                bottomRight.getX() + handleOffset,
                bottomRight.getY() + handleOffset, paint
        );
        canvas.drawLine(bottomLeft.getX() + handleOffset,
                bottomLeft.getY() + handleOffset,
                bottomRight.getX() + handleOffset,
                bottomRight.getY() + handleOffset, paint
        );
        //中点位置计算
        leftMid.setX(topLeft.getX() + (bottomLeft.getX() - topLeft.getX()) / 2);
        // Each midpoint is placed at the first corner plus half the difference to the second
        // corner. For example, topLeft (0,0) and bottomLeft (0,400) put leftMid at (0,200).
        // Because this runs on every draw, the midpoints follow whatever the corner drags did.
        leftMid.setY(topLeft.getY() + (bottomLeft.getY() - topLeft.getY()) / 2);
        rightMid.setX(topRight.getX() + (bottomRight.getX() - topRight.getX()) / 2);
        rightMid.setY(topRight.getY() + (bottomRight.getY() - topRight.getY()) / 2);
        bottomMid.setX(bottomLeft.getX() + (bottomRight.getX() - bottomLeft.getX()) / 2);
        bottomMid.setY(bottomLeft.getY() + (bottomRight.getY() - bottomLeft.getY()) / 2);
        topMid.setX(topLeft.getX() + (topRight.getX() - topLeft.getX()) / 2);
        topMid.setY(topLeft.getY() + (topRight.getY() - topLeft.getY()) / 2);
    }

    /**
     * 判断是不是四点都有了
     */
    public boolean hasFourPoints(Map<Integer, PointF> pointFMap) {
        // Only the entry count is checked, not which keys are present.
        return (pointFMap.size() == 4);
    }

    /**
     * 获取四个点的宽高
     */
    public int[] getMaxSize() {
        // Bounding-box width and height of the four corners, truncated to int after each max or
        // min. For example, x values 10.7, 250.2, 5 and 240 give 250 minus 5, which is 245.
        int width = (int) Math.max((int) Math.max((int) Math.max(topLeft.getX(), topRight.getX()),
                bottomLeft.getX()), bottomRight.getX())
                - (int) Math.min((int) Math.min((int) Math.min(topLeft.getX(), topRight.getX()),
                bottomLeft.getX()), bottomRight.getX());
        int height = (int) Math.max((int) Math.max((int) Math.max(topLeft.getY(), topRight.getY()),
                bottomLeft.getY()), bottomRight.getY())
                - (int) Math.min((int) Math.min((int) Math.min(topLeft.getY(), topRight.getY()),
                bottomLeft.getY()), bottomRight.getY());
        return new int[]{width, height};
    }

    /**
     * 获取四边各个边点的坐标
     */
    public Map<Integer, PointF> getPoints() {
        // Builds a new map of new PointF objects on each call, so changing the result does not
        // move the handles.
        Map<Integer, PointF> pointFMap = new HashMap<>();
        pointFMap.put(0, new PointF(topLeft.getX(), topLeft.getY()));
        pointFMap.put(1, new PointF(topRight.getX(), topRight.getY()));
        pointFMap.put(2, new PointF(bottomLeft.getX(), bottomLeft.getY()));
        pointFMap.put(3, new PointF(bottomRight.getX(), bottomRight.getY()));
        return pointFMap;
    }

    public void resetCorners() {
        topLeft.setX(0);
        topLeft.setY(0);
        // The right and bottom corners are pulled in by twice handleOffset from the view edge. For
        // example, a width of 300 with an offset of 20 puts topRight at x 260.
        topRight.setX((viewWidth - 2 * handleOffset));
        topRight.setY(0);
        bottomLeft.setX(0);
        bottomLeft.setY((viewHeight - 2 * handleOffset));
        bottomRight.setX((viewWidth - 2 * handleOffset));
        bottomRight.setY((viewHeight - 2 * handleOffset));
        invalidate();
    }

    public void setPointsIfComplete(Map<Integer, PointF> pointFMap, int width, int height) {
        // Any map whose size is not exactly 4 is ignored and the corners stay where they are.
        if (pointFMap.size() == 4) {
            applyPoints(pointFMap, width, height);
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // handleOffset is only computed here, so line offsets and resetCorners use 0 until the
        // first layout.
        handleOffset = SystemUtils.dpToPx(context, 10.0F);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public void setOnTouchCallback(ShapeCallback touchCallback) {
        this.touchCallback = touchCallback;
    }

    /**
     * 角标拖动点击监听
     */
    private class CornerTouchListener implements View.OnTouchListener {
        /**
         * DownPT holds the press point in the handle's own coordinates. spPos holds the handle's
         * position in this view after the last accepted move.
         */
        PointF DownPT = new PointF(); // 记录刚按下的点
        PointF spPos = new PointF(); // 记录移动前的位置,上一次的位置

        /**
         * Returning true consumes the whole gesture, so MOVE and UP keep reaching this listener.
         * invalidate runs after every event, which also recomputes the midpoints in dispatchDraw.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eid = event.getAction();
            switch (eid) {
                case MotionEvent.ACTION_DOWN:
                    //按下
                    DownPT.x = event.getX();
                    DownPT.y = event.getY();
                    // spPos is reset at each press so a new drag starts from the handle's current
                    // position.
                    spPos = new PointF(v.getX(), v.getY());
                    break;
                case MotionEvent.ACTION_MOVE:// 如果移动
                    //移动角标到一定范围
                    PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
                    // The event coordinates are relative to the handle, which moves with the
                    // finger, so each delta is the motion since the last accepted move. The whole
                    // handle must stay strictly inside this view, or the move is dropped on both
                    // axes. For example, view width 300, handle width 40, spPos.x 250 and mv.x 15
                    // give 305, which is not below 300, so the handle stays put.
                    if ((spPos.x + mv.x + v.getWidth() < getWidth()) && (spPos.y + mv.y
                            + v.getHeight() < getHeight()) && (spPos.x + mv.x > 0)
                            && (spPos.y + mv.y > 0)) {
                        v.setX((int) (spPos.x + mv.x));
                        v.setY((int) (spPos.y + mv.y));
                        spPos = new PointF(v.getX(), v.getY());
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //更改边框颜色
                    int color;
                    // Blue marks the shape as valid and the callback is notified; otherwise the
                    // lines are drawn orange.
                    if (hasFourPoints(getPoints())) {
                        color = getResources().getColor(R.color.blue);
                        //通知回调边框已变化
                        if (touchCallback != null) {
                            touchCallback.onShapeValid();
                        }
                    } else {
                        color = getResources().getColor(R.color.orange);
                    }
                    paint.setColor(color);
                    break;
            }
            invalidate();
            return true;
        }
    }

    /**
     * 中点处拖动监听
     */
    private class EdgeTouchListener implements View.OnTouchListener {
        PointF DownPT = new PointF(); // 记录刚按下的点
        PointF spPos = new PointF(); // 记录移动前的位置,上一次的位置

        /**
         * handle1 and handle2 are the two corners of the edge this midpoint belongs to.
         */
        private ImageView handle1;
        private ImageView handle2;

        public EdgeTouchListener(ImageView handle1, ImageView handle2) {
            this.handle1 = handle1;
            this.handle2 = handle2;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int eid = event.getAction();
            switch (eid) {
                case MotionEvent.ACTION_DOWN:
                    DownPT.x = event.getX();
                    DownPT.y = event.getY();
                    spPos = new PointF(v.getX(), v.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    PointF mv = new PointF(event.getX() - DownPT.x, event.getY() - DownPT.y);
                    // The edge's orientation is chosen by comparing the corners' x span with their
                    // y span. A wider-than-tall edge is dragged up and down; equal spans take the
                    // else branch and are dragged sideways.
                    if (Math.abs(handle1.getX() - handle2.getX()) > Math.abs(handle1.getY() - handle2.getY())) {
                        //水平边，纵向拖动
                        if ((handle2.getY() + mv.y + v.getHeight() < getHeight()) && (handle2.getY() + mv.y > 0)) {
                            v.setY((int) (spPos.y + mv.y));
                            spPos = new PointF(v.getX(), v.getY());
                            handle2.setY((int) (handle2.getY() + mv.y));
                        }
                        if ((handle1.getY() + mv.y + v.getHeight() < getHeight()) && (handle1.getY() + mv.y > 0)) {
                            v.setY((int) (spPos.y + mv.y));
                            spPos = new PointF(v.getX(), v.getY());
                            handle1.setY((int) (handle1.getY() + mv.y));
                        }
                    } else {
                        //垂直边，横向拖动
                        if ((handle2.getX() + mv.x + v.getWidth() < getWidth()) && (handle2.getX() + mv.x > 0)) {
                            v.setX((int) (spPos.x + mv.x));
                            spPos = new PointF(v.getX(), v.getY());
                            handle2.setX((int) (handle2.getX() + mv.x));
                        }
                        if ((handle1.getX() + mv.x + v.getWidth() < getWidth()) && (handle1.getX() + mv.x > 0)) {
                            v.setX((int) (spPos.x + mv.x));
                            spPos = new PointF(v.getX(), v.getY());
                            handle1.setX((int) (handle1.getX() + mv.x));
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    //改变边框颜色
                    int color;
                    // Same release handling as the corner listener: set the line colour and notify
                    // the callback.
                    if (hasFourPoints(getPoints())) {
                        color = getResources().getColor(R.color.blue);
                        //通知回调边框已变化
                        if (touchCallback != null) {
                            touchCallback.onShapeValid();
                        }
                    } else {
                        color = getResources().getColor(R.color.orange);
                    }
                    paint.setColor(color);
                    break;
            }
            invalidate();
            return true;
        }
    }

    public void setViewVisibility(boolean b) {
        // Hides or shows only the eight handles. dispatchDraw still draws the outline lines either
        // way.
        int result = b ? View.VISIBLE : View.GONE;
        topLeft.setVisibility(result);
        topRight.setVisibility(result);
        bottomLeft.setVisibility(result);
        bottomRight.setVisibility(result);
        leftMid.setVisibility(result);
        topMid.setVisibility(result);
        bottomMid.setVisibility(result);
        rightMid.setVisibility(result);
    }
}
