/*
 * Drags and resizes one EBaseView inside its parent by turning GestureDetector callbacks into new
 * FrameLayout margins and sizes. onDown hands the view a record from createViewInfo and stores the
 * raw touch point. It picks scale mode when the touch lies inside touchBounds on a selected view,
 * and move mode otherwise. Each onScroll feeds the raw delta since the previous event to moveView
 * (moveLine for line types) or resizeView, which clamp edges to the screen size plus half an icon.
 * Taps and flings clear the mode, and a confirmed tap toggles selection and reports the view to
 * its parent layout.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class EViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * While the mode is NONE, onScroll ignores movement until the next onDown picks MOVE or SCALE.
     */
    private static final int TOUCH_MODE_NONE = 0;
    private static final int TOUCH_MODE_MOVE = 1;
    private static final int TOUCH_MODE_SCALE = 2;

    private int touchMode = TOUCH_MODE_NONE;
    /**
     * Raw screen coordinates are kept because the view moves during a drag, which would shift any
     * coordinates measured relative to it. They are updated after every onScroll, so each delta is
     * incremental.
     */
    private float lastRawX, lastRawY;

    private EBaseView view;

    /**
     * These bounds are in the view's own coordinates, since they are tested against getX and getY.
     * While null, no touch counts as inside, so only move mode is ever chosen.
     */
    private Rect touchBounds;

    public EViewGestureListener(EBaseView view) {
        super();
        this.view = view;
    }

    private void moveView(float dx, float dy) {
        if (view.getViewType() == EBaseView.ViewType.LINE_H || view.getViewType() == EBaseView.ViewType.LINE_V) {
            moveLine(dx, dy);
        } else {
            // Both edges shift by the same delta and are clamped to the range 0 to screen size
            // plus half an icon. The right check runs before the left one, so a view wider than
            // the range ends pinned at left 0.
            int left = (int) (view.getLeft() + dx);
            int top = (int) (view.getTop() + dy);
            int right = (int) (view.getRight() + dx);
            int bottom = (int) (view.getBottom() + dy);

            // 右边超出范围
            if (right > (view.getScreenWidth() + view.iconHalfWidth)) {
                right = view.getScreenWidth() + view.iconHalfWidth;
                left = right - view.getWidth();
            }

            // 左边超出范围
            if (left < 0) {
                left = 0;
                right = 0 + view.getWidth();
            }

            // 下边超出范围
            if (bottom > (view.getScreenHeight() + view.iconHalfHeight)) {
                bottom = view.getScreenHeight() + view.iconHalfHeight;
                top = bottom - view.getHeight();
            }

            // 上边超出范围
            if (top < 0) {
                top = 0;
                bottom = 0 + view.getHeight();
            }

            // Only the left and top margins place the view, and width and height are rewritten
            // with the current size so a move never resizes it. The params must be
            // FrameLayout.LayoutParams or the cast fails.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            params.setMargins(left, top, 0, 0);
            params.width = view.getWidth();
            params.height = view.getHeight();
            view.setLayoutParams(params);
        }
    }

    private void moveLine(float dx, float dy) {
        int left = (int) (view.getLeft() + dx);
        int top = (int) (view.getTop() + dy);
        int right = (int) (view.getRight() + dx);
        int bottom = (int) (view.getBottom() + dy);

        // moveView sends only LINE_H and LINE_V views here, and the cast requires them to be
        // LineView instances.
        LineView line = (LineView) view;
        int offset = 0;

        if (view.getViewType() == EBaseView.ViewType.LINE_H) {
            // 右边超出范围
            if (right > (view.getScreenWidth() + view.iconHalfWidth)) {
                right = view.getScreenWidth() + view.iconHalfWidth;
                left = right - view.getWidth();
            }

            // 左边超出范围
            if (left < 0) {
                left = 0;
                right = 0 + view.getWidth();
            }

            // A horizontal line thinner than half an icon may pass the top and bottom limits by
            // offset, which uses integer halving. iconHalfHeight 20 and line size 4 give offset 8,
            // so top may reach -8.
            offset = (view.iconHalfHeight - line.getLineSize()) / 2;

            if (line.getLineSize() < view.iconHalfHeight) {
                // 下边超出范围
                if (bottom > (view.getScreenHeight() + view.iconHalfHeight + offset)) {
                    bottom = view.getScreenHeight() + view.iconHalfHeight + offset;
                    top = bottom - view.getHeight();
                }

                // 上边超出范围
                if (top < 0 - offset) {
                    top = 0 - offset;
                    bottom = top + view.getHeight();
                }
            } else {
                // 下边超出范围
                if (bottom > (view.getScreenHeight() + view.iconHalfHeight)) {
                    bottom = view.getScreenHeight() + view.iconHalfHeight;
                    top = bottom - view.getHeight();
                }

                // 上边超出范围
                if (top < 0) {
                    top = 0;
                    bottom = top + view.getHeight();
                }
            }
        } else {
            // Vertical lines mirror this on the x axis using iconHalfWidth, while their vertical
            // limits stay the plain range 0 to screen height plus half an icon.
            offset = (view.iconHalfWidth - line.getLineSize()) / 2;

            if (line.getLineSize() < view.iconHalfWidth) {
                // 右边超出范围
                if (right > (view.getScreenWidth() + view.iconHalfWidth + offset)) {
                    right = view.getScreenWidth() + view.iconHalfWidth + offset;
                    left = right - view.getWidth();
                }

                // 左边超出范围
                if (left < 0 - offset) {
                    left = 0 - offset;
                    right = left + view.getWidth();
                }
            } else {
                // 右边超出范围
                if (right > (view.getScreenWidth() + view.iconHalfWidth)) {
                    right = view.getScreenWidth() + view.iconHalfWidth;
                    left = right - view.getWidth();
                }

                // 左边超出范围
                if (left < 0) {
                    left = 0;
                    right = 0 + view.getWidth();
                }
            }

            // 下边超出范围
            if (bottom > (view.getScreenHeight() + view.iconHalfHeight)) {
                bottom = view.getScreenHeight() + view.iconHalfHeight;
                top = bottom - view.getHeight();
            }

            // 上边超出范围
            if (top < 0) {
                top = 0;
                bottom = top + view.getHeight();
            }
        }

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(left, top, 0, 0);
        params.width = view.getWidth();
        params.height = view.getHeight();
        view.setLayoutParams(params);
    }

    private void resizeView(float dx, float dy) {
        if (view.getViewType() == EBaseView.ViewType.QR_CODE) {
            // QR views keep their aspect ratio. Each delta is first cut so its edge stops at the
            // limit, then the smaller delta drives the other: width 200, height 100 (ratio 2), dx
            // 10 and dy 30 give dy 5.
            float oldRight = view.getRight() + dx;
            // 右边超出范围
            if (oldRight > (view.getScreenWidth() + view.iconHalfWidth)) {
                dx = (view.getScreenWidth() + view.iconHalfWidth) - view.getRight();
            }

            float oldBottom = view.getBottom() + dy;
            // 下边超出范围
            if (oldBottom > (view.getScreenHeight() + view.iconHalfHeight)) {
                dy = (view.getScreenHeight() + view.iconHalfHeight) - view.getBottom();
            }

            float ratio = view.getWidth() * 1.0f / view.getHeight();
            if (dx <= dy) {
                dy = dx / ratio;
            } else {
                dx = dy * ratio;
            }
        } else if (view.getViewType() == EBaseView.ViewType.LINE_H) {
            // Lines resize only along their length: horizontal lines drop the vertical delta and
            // vertical lines drop the horizontal one.
            dy = 0;
        } else if (view.getViewType() == EBaseView.ViewType.LINE_V) {
            dx = 0;
        }

        // Left and top stay fixed, so resizing always moves only the right and bottom edges. The
        // sums with the deltas are truncated to int.
        int left = (int) view.getLeft();
        int top = (int) view.getTop();
        int right = (int) (view.getRight() + dx);
        int bottom = (int) (view.getBottom() + dy);

        // 最小尺寸
        if ((right - left) < (view.padding * 2)) {
            right = left + (view.padding * 2);
        }

        // 右边超出范围
        if (right > (view.getScreenWidth() + view.iconHalfWidth)) {
            right = view.getScreenWidth() + view.iconHalfWidth;
        }

        // 最小尺寸
        if ((bottom - top) < (view.padding * 2)) {
            bottom = top + (view.padding * 2);
        }

        // 下边超出范围
        if (bottom > (view.getScreenHeight() + view.iconHalfHeight)) {
            bottom = view.getScreenHeight() + view.iconHalfHeight;
        }

        // Unlike a move, the new width and height here come from the clamped edges.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.setMargins(left, top, 0, 0);
        params.width = right - left;
        params.height = bottom - top;
        view.setLayoutParams(params);
    }

    private boolean isInsideTouchBounds(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        return touchBounds != null && touchBounds.contains(x, y);
    }

    public void setTouchBounds(Rect touchBounds) {
        this.touchBounds = touchBounds;
    }

    // 只要我们要处理一系列动作中的任何一个，我们就必须在Down动作上返回true
    @Override
    public boolean onDown(MotionEvent e) {
        // This runs on every down, before any scroll changes the view's position or size.
        view.addInfo(view.createViewInfo(view.getViewType()));

        lastRawX = e.getRawX();
        lastRawY = e.getRawY();

        // Scale mode needs both a hit inside the bounds and an existing selection. A touch inside
        // the bounds of an unselected view moves it instead.
        if (isInsideTouchBounds(e) && view.isSelect()) {
            touchMode = TOUCH_MODE_SCALE;
        } else {
            touchMode = TOUCH_MODE_MOVE;
        }

        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Clearing the mode makes onScroll do nothing until the next onDown sets a mode again.
        touchMode = TOUCH_MODE_NONE;
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        super.onLongPress(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // The delta is measured from the previous event, not from the down, because lastRawX and
        // lastRawY are overwritten at the end of each call.
        float dx = e2.getRawX() - lastRawX;
        float dy = e2.getRawY() - lastRawY;

        if (touchMode == TOUCH_MODE_MOVE) {
            moveView(dx, dy);
        } else if (touchMode == TOUCH_MODE_SCALE) {
            resizeView(dx, dy);
        }

        lastRawX = e2.getRawX();
        lastRawY = e2.getRawY();

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    // 单击事件
    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        touchMode = TOUCH_MODE_NONE;

        // The parent must be an EMoveScaleLayout or this cast fails. Selection is toggled before
        // the layout's selectView is called with this view.
        EMoveScaleLayout layout = (EMoveScaleLayout) view.getParent();
        view.toggleSelect();
        layout.selectView(view);
        return true;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // Clears the mode and returns the superclass result, which is false for
        // SimpleOnGestureListener.
        touchMode = TOUCH_MODE_NONE;
        return super.onSingleTapUp(e);
    }
}
