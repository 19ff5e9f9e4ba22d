/*
 * Draws an on/off toggle from three bitmaps: an on background, an off background and a round
 * thumb. thumbX is the thumb's centre and drives everything else. onTouch sets it to the finger's
 * x position and records whether the finger is down. onDraw clamps it to the track, derives
 * checked from which half it is in, and snaps it to an end when not pressed. Release and cancel
 * compare the new state with wasChecked and notify OnChangedListener only on a change. The state
 * survives recreation through SavedState.
 */
package com.zalvobex.jolimark_inkjct.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvobex.jolimark_inkjct.R;

/**
 * 开关按钮
 */
public class SlipButton extends View implements View.OnTouchListener {
    private boolean enabled = true;// 是否启用了滑动触发
    /**
     * Recomputed from thumbX on every onDraw, so a value set elsewhere only lasts until the next
     * draw.
     */
    public boolean checked = false;// 当前的状态信息
    /**
     * The last state reported or set, used so the listener fires only on real changes.
     */
    private boolean wasChecked = false;// 最后一个标志
    private boolean newChecked;// 单击时的新标志
    /**
     * While true, onDraw leaves the thumb under the finger instead of snapping it to an end.
     */
    private boolean pressed = false;// 是否按下
    /**
     * Centre of the thumb in view pixels; the thumb bitmap is drawn half its width to the left of
     * this.
     */
    public float thumbX = 0;// 滑动快的当前x坐标
    /* 背景上的背景图片， */
    private Bitmap backgroundOn, backgroundOff, slider;

    private OnChangedListener listener;
    /* 声明matrix,paint,均在onDraw()方法中使用 */
    Matrix matrix = new Matrix();
    Paint paint = new Paint();

    private void initBitmaps() {
        //调用getBitmap()方法打开不同按钮的背景图片资源
        backgroundOn = BitmapFactory.decodeResource(getResources(), R.drawable.on_btn);
        backgroundOff = BitmapFactory
                .decodeResource(getResources(), R.drawable.off_btn);
        slider = BitmapFactory.decodeResource(getResources(),
                R.drawable.on);
        //设置监听onTouch()事件
        setOnTouchListener(this);
    }


    /**
     * 测量背景高度
     *
     * @param measureSpec:测量规则
     **/
    private int measureHeight(int measureSpec) {
        int specMode, specSize;
        //调整视图大小的控制逻辑是在 MeasureSpec 中，都是4个字节的int型值
        specMode = MeasureSpec.getMode(measureSpec);
        specSize = MeasureSpec.getSize(measureSpec);
        // EXACTLY keeps the parent's size. AT_MOST takes the smaller of the parent's size and the
        // padding plus bitmap height. UNSPECIFIED takes padding plus bitmap height. For example, a
        // bitmap of 60 with no padding under AT_MOST 40 gives 40.
        if (specMode != MeasureSpec.EXACTLY) {
            int desired = getPaddingTop() + getPaddingBottom()
                    + backgroundOn.getHeight();//设置为图片高度
            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(desired, specSize);
            } else {
                specSize = desired;
            }
        }
        return specSize;
    }

    /**
     * 测量自定义View的宽，如果控件不够了 则返回自定义规则中的最小值宽度或者背景宽度
     *
     * @param measureSpec 测量规则
     * @return 返回宽度
     */
    private int measureWidth(int measureSpec) {
        int specMode, specSize;
        specMode = MeasureSpec.getMode(measureSpec);
        specSize = MeasureSpec.getSize(measureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            // Same rules as measureHeight, using the background bitmap's width.
            int desired = getPaddingLeft() + getPaddingRight()
                    + backgroundOn.getWidth();
            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(desired, specSize);
            } else {
                specSize = desired;
            }
        }
        return specSize;
    }

    /**
     * 获取当前状态
     *
     * @return 是否打开
     */
    public boolean isChecked() {
        return checked;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Clamps the thumb centre so the whole thumb stays on the track. For example, with a
        // background of 100 and a thumb of 40, thumbX is kept in 20 to 80, using integer division.
        if (thumbX >= backgroundOn.getWidth()
                - slider.getWidth() / 2)
            // 滑动到后半部分
            thumbX = backgroundOn.getWidth()
                    - slider.getWidth() / 2;
        if (thumbX <= slider.getWidth() / 2)
            // 滑动到前半部分
            thumbX = slider.getWidth() / 2;
        // On whenever the centre reaches half the background width, 50 in that example.
        checked = thumbX >= backgroundOn
                .getWidth() / 2;
        Bitmap bitmap;
        //设置开关绘制位置 初始状态和切换开关状态
        if (checked) {
            bitmap = backgroundOn;
        } else
            bitmap = backgroundOff;
        canvas.drawBitmap(bitmap, matrix, paint);
        // Snaps to the nearer end, so 55 becomes 80 and 45 becomes 20.
        if (!pressed) {
            //未按下时吸附到两端
            thumbX = (thumbX >= backgroundOn.getWidth() / 2) ? backgroundOn.getWidth() - slider.getWidth() / 2 : slider.getWidth() / 2;
        }
        // The thumb is centred vertically on the background.
        canvas.drawBitmap(slider, thumbX - slider.getWidth() / 2,
                (backgroundOn.getHeight() - slider.getHeight()) / 2, paint);
    }


    /**
     * 在调整视图大小的时候会调用的方法
     *
     * @param widthMeasureSpec  宽度自定义规则
     * @param heightMeasureSpec 高度自定义规则
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes come from the on background, so the off background is assumed to be the same
        // size.
        setMeasuredDimension(measureWidth(widthMeasureSpec),
                measureHeight(heightMeasureSpec));
    }

    /**
     * 恢复保存的开关状态
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast requires the state to be the SavedState produced by onSaveInstanceState.
        // pressed and the listener are not restored.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        this.enabled = ss.enabled == 1;
        this.checked = ss.checked == 1;
        this.wasChecked = ss.wasChecked == 1;
        this.thumbX = ss.thumbX;
        System.out.println("onRestoreInstanceState= " + enabled + "-" + checked + "-" + thumbX);
        invalidate();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.enabled = this.enabled ? 1 : 0;
        ss.checked = this.checked ? 1 : 0;
        ss.wasChecked = this.wasChecked ? 1 : 0;
        ss.thumbX = this.thumbX;
        return ss;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 如果设置为不启用，则取消操作并返回
        if (!enabled)
            return false;
        // Kept so that a press outside the track can put the thumb back.
        float lastX = thumbX;
        // The finger's x position replaces thumbX for every action before the switch.
        thumbX = event.getX();//获取触摸的位置
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                pressed = true;
                break;
            // A press to the right of or below the background is rejected and not consumed by this
            // listener.
            case MotionEvent.ACTION_DOWN:
                // 如果按下且仅按在背景范围之内
                if (event.getX() > backgroundOn.getWidth()
                        || event.getY() > backgroundOn.getHeight()) {
                    thumbX = lastX;
                    return false;
                } else
                    pressed = true;
                break;
            // The final state is taken from which half the finger ended in. For example, with a
            // background of 100, release at 62 gives on, and if wasChecked was false the listener
            // receives true.
            case MotionEvent.ACTION_UP:
                pressed = false;
                newChecked = thumbX >= (backgroundOn
                        .getWidth() / 2);
                // 触发OnChangedListener
                if (newChecked != wasChecked && listener != null)
                    listener.onCheckedChanged(newChecked);
                wasChecked = newChecked;
                break;
            // A cancelled gesture is settled exactly like a release, so the state still follows
            // the last finger position.
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                newChecked = thumbX >= (backgroundOn
                        .getWidth() / 2);
                // 触发OnChangedListener
                if (newChecked != wasChecked && listener != null)
                    listener.onCheckedChanged(newChecked);
                wasChecked = newChecked;
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 设置外部指定的状态
     *
     * @param sets true:打开 false:关闭
     */
    public void setChecked(boolean sets) {
        // 如果是sets状态，则将当前位置置于右端（ON），否则置于左端（OFF）
        if (sets) {
            // Moving the thumb to either extreme is enough, because onDraw clamps it back to the
            // track. The listener is not called here.
            thumbX = (backgroundOn.getWidth());
            checked = true;
            wasChecked = true;
        } else {
            thumbX = 0;
            checked = false;
            wasChecked = false;
        }
        invalidate();
    }

    /**
     * Only the flag checked at the start of onTouch is changed.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOnChangedListener(OnChangedListener l) {
        listener = l;
    }

    /**
     * 开关按钮状态改变监听
     */
    public interface OnChangedListener {
        public void onCheckedChanged(boolean checked);
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmaps();
    }


    /**
     * Stores the booleans as ints 1 or 0 with the thumb position.
     */
    static class SavedState extends BaseSavedState {
        int enabled = 1;// 是否启用了滑动触发
        int checked = 0;// 当前的状态信息 关闭
        int wasChecked = 0;// 最后一个标志
        float thumbX = 0;// 滑动快的当前x坐标

        private SavedState(Parcel in) {
            super(in);
            // Reads fields in the same order writeToParcel writes them: enabled, checked,
            // wasChecked, thumbX. The two methods must stay in step.
            this.enabled = in.readInt();
            this.checked = in.readInt();
            this.wasChecked = in.readInt();
            this.thumbX = in.readFloat();
        }

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.enabled);
            out.writeInt(this.checked);
            out.writeInt(this.wasChecked);
            out.writeFloat(this.thumbX);
        }

        //Parcelable.Creator接口必须实现： 自定义类的对象的建造者
        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
