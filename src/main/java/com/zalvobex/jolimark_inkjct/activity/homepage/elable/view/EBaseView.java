/*
 * Abstract base for a movable, resizable element whose parent must be an EMoveScaleLayout, which
 * supplies scale and screen size. Subclasses provide their natural size, type and content drawing.
 * This class adds padding and, except for TEXT, DATE and TIME, half a resize icon at right and
 * bottom. It draws a dashed frame and the icon while selected and passes touches to
 * EViewGestureListener. Position and size live in FrameLayout margins, and ViewInfo snapshots
 * pushed before align and scale changes let undoLast restore them.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalvobex.jolimark_inkjct.R;
import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class EBaseView extends View {
    /**
     * 内部构建缓冲
      */
    public int padding=2;
    private Bitmap iconBitmap;
    /**
     * Half the resize icon's size, reserved at right and bottom; zero for TEXT, DATE and TIME.
     */
    protected int iconHalfWidth,iconHalfHeight;
    /**
     * Built in onSizeChanged; while it is null, no frame is drawn.
     */
    private Rect clipRect;
    private Paint paint;
    protected int strokeWidth=2;
    private EViewGestureListener touchHandler;
    /**
     * Parent cached on first lookup by getScale, the screen-size getters or removeFromParent.
     */
    private EMoveScaleLayout moveScaleLayout;
    private GestureDetector gestureDetector;
    private OnUpdateListener onUpdateListener;
    private boolean selected =false;
    /**
     * Undo stack of geometry snapshots, newest last.
     */
    private List<ViewInfo> viewInfos=new ArrayList<>();
    private float baseScale;
    public interface OnUpdateListener{


    }
    public EBaseView(Context context,float baseScale) {
        super(context);
        this.baseScale=baseScale;
        // init calls getViewType from the constructor, before subclass field initializers run, so
        // subclasses must return their type without relying on their own fields.
        init(getContext());
    }

    private int measureHeight(int measureSpec) {
        int specSize;
        int mode = MeasureSpec.getMode(measureSpec);
        specSize = MeasureSpec.getSize(measureSpec);

        // EXACTLY keeps the parent's size. AT_MOST caps the computed size (computed 124 with a
        // limit of 100 gives 100), and UNSPECIFIED uses the computed size.
        if (mode != MeasureSpec.EXACTLY) {
            // Measure the height
           int result= getCalcHeight();
            if (mode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                specSize = Math.min(result, specSize);
            } else {
                specSize = result;
            }
        }
        return specSize;

    }

    private int measureWidth(int measureSpec) {

        int specSize;
        int mode = MeasureSpec.getMode(measureSpec);
        specSize = MeasureSpec.getSize(measureSpec);
        if (mode != MeasureSpec.EXACTLY) {
            // Measure the width
           int result=getCalcWidth();
            if (mode == MeasureSpec.AT_MOST) {
                // Respect AT_MOST value if that was what is called for by measureSpec
                specSize = Math.min(result, specSize);
            } else {
                specSize = result;
            }
        }
        return specSize;
    }

    public void addInfo(ViewInfo info4v){
        viewInfos.add(info4v);
    }

    /**
     * Restores the newest snapshot through applyInfo, then pops it; returns false when nothing is
     * left to undo.
     */
    public boolean undoLast(){

        if(viewInfos.isEmpty())
            return false;
        ViewInfo info4v=viewInfos.get(viewInfos.size()-1);
        applyInfo(info4v);
        viewInfos.remove(info4v);
        return true;
    }

    abstract boolean updateInfo(ViewInfo info4v);

    public void removeFromParent(){
        if(moveScaleLayout ==null)
            moveScaleLayout = (EMoveScaleLayout) getParent();
        if(moveScaleLayout !=null)
            moveScaleLayout.removeView(this);
    }
    abstract void drawContent(int l, int t, int r, int b, Canvas canvas);

    /**
     * Converts the frame to its content rectangle in parent coordinates by stripping padding and,
     * for icon types, the icon half. Left 10, width 124, padding 2 and icon half 20 give x 12 and
     * w 100; setLayoutParams(ViewInfo) inverts this.
     */
    public ViewInfo createViewInfo(ViewType type) {



        ViewInfo info=new ViewInfo(type);
        info.x=getLeft()+padding;
        info.y=getTop()+padding;
        info.w=getWidth()-padding*2;
        info.h=getHeight()-padding*2;
        if(type!=ViewType.DATE&&type!=ViewType.TIME&&type!=ViewType.TEXT){
            info.w=info.w-iconHalfWidth;
            info.h=info.h-iconHalfHeight;
        }
        return info;
    }

    protected void init(Context context){
        touchHandler=new EViewGestureListener(this);
        gestureDetector=new GestureDetector(context,touchHandler);
        paint=new Paint();
        paint.setColor(0xFF43C7B0);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        PathEffect effects = new DashPathEffect(new float[]{30,10},0 );
        paint.setPathEffect(effects);
        // Only half of each icon dimension is reserved because the icon is centred on the frame's
        // bottom-right corner.
        iconBitmap=BitmapFactory.decodeResource(getResources(), R.drawable.icon_e_draw);
        iconHalfWidth=iconBitmap.getWidth()/2;
        iconHalfHeight=iconBitmap.getHeight()/2;
        if(getViewType()==ViewType.TEXT||getViewType()==ViewType.DATE||getViewType()==ViewType.TIME){
            iconHalfWidth=0;
            iconHalfHeight=0;
        }
    }

    /**
     * Natural size plus padding on both sides plus the icon overhang, e.g. 100 + 4 + 20 = 124.
     */
    protected int getCalcHeight() {
        return getInitHeight()+padding*2+iconHalfHeight;
    }

    protected int getCalcWidth() {
        return getInitWidth()+padding*2+iconHalfWidth;
    }

    abstract int getInitHeight();
    abstract int getInitWidth();

    public OnUpdateListener getOnUpdateListener() {
        return onUpdateListener;
    }


    /**
     * Falls back to the constructor's baseScale until the view sits in an EMoveScaleLayout.
     */
    public float getScale() {
        if(moveScaleLayout ==null)
            moveScaleLayout = (EMoveScaleLayout) getParent();
        if(moveScaleLayout !=null)
            return moveScaleLayout.getScale();
        return baseScale;
    }

    public int getScreenHeight(){
        if(moveScaleLayout ==null)
            moveScaleLayout = (EMoveScaleLayout) getParent();
        if(moveScaleLayout !=null)
            return moveScaleLayout.getHeight();
        return 300;

    }

    public int getScreenWidth(){
        if(moveScaleLayout ==null)
            moveScaleLayout = (EMoveScaleLayout) getParent();
        if(moveScaleLayout !=null)
            return moveScaleLayout.getWidth();
        return 300;

    }

    public abstract ViewType  getViewType();

    public boolean isSelect() {
        return selected;
    }

    /**
     * updateInfo lets the subclass restore its own content before the geometry is applied; its
     * boolean result is ignored.
     */
    public void applyInfo(ViewInfo info) {
        updateInfo(info);
        setLayoutParams(info);


    }

    /**
     * 切换焦点
     */
    public void toggleSelect() {
        setSelect(!selected);
        invalidate();
    }

    /**
     * Rescales only the content rectangle by scale/oldScale while padding and icon stay fixed. For
     * x 12, w 100, oldScale 1, scale 2 and icon half 20, the result is a left margin of 22 and a
     * width of 224.
     */
    public void updateLayout(final float oldScale, final float scale,int offsetX,int offsetY){
        ViewInfo info=createViewInfo(getViewType());
        FrameLayout.LayoutParams p= (FrameLayout.LayoutParams) getLayoutParams();
        int childLeft = (int) (info.x * scale/oldScale);
        int childTop = (int) (info.y * scale/oldScale)-padding;
        int childWidth = (int) (info.w * scale/oldScale)+padding*2+iconHalfWidth;
        int childHeight = (int) (info.h *scale/oldScale)+padding*2+iconHalfHeight;
        p.setMargins(childLeft-padding, childTop, 0,0);
        p.width = childWidth;
        p.height = childHeight;
        setLayoutParams(p);

    }
    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Content is drawn first so the frame and icon paint over it; the frame appears only while
        // selected and once clipRect exists.
        drawContent(padding,padding, getWidth()-padding*2-iconHalfWidth,getHeight()-padding*2-iconHalfHeight,canvas);
        if(selected&&clipRect!=null){
            canvas.drawRect(clipRect, paint);
            if(getViewType()!=ViewType.DATE&&getViewType()!=ViewType.TIME&&getViewType()!=ViewType.TEXT)
                canvas.drawBitmap(iconBitmap,clipRect.right-iconHalfWidth,clipRect.bottom-iconHalfHeight,null);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Insetting by half the stroke keeps the dashed line inside the view, since a stroke is
        // centred on the edge. With width 124 and stroke 2, clipRect's right edge is 123 - 20 =
        // 103.
        int padding=strokeWidth/2;
        int width=w-padding;
        int height=h-padding;
        if(getViewType()==ViewType.DATE||getViewType()==ViewType.TIME||getViewType()==ViewType.TEXT){
            iconHalfWidth=0;
            iconHalfHeight=0;
        }
        clipRect=new Rect(padding,padding,width-iconHalfWidth,height-iconHalfHeight);
        // The touch area is an icon-sized square centred on the frame's bottom-right corner, where
        // onDraw places the icon; in the example it spans 83 to 123.
        touchHandler.setTouchBounds(new Rect(clipRect.right-iconHalfWidth,clipRect.bottom-iconHalfHeight,clipRect.right+iconHalfWidth,clipRect.bottom+iconHalfHeight));

    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void setAlign(Align align) {
        // The snapshot is pushed first so undoLast can reverse the move; size is kept and only the
        // margins change.
        addInfo(createViewInfo(getViewType()));
        int width=getWidth();
        int height=getHeight();
       FrameLayout.LayoutParams p= (FrameLayout.LayoutParams) getLayoutParams();
        p.width=width;
        p.height=height;
      switch (align){
          case TOP:
              p.setMargins(getLeft(), getTop()-getTop(), 0,0);
              break;
          case BOTTOM:
              // Places the frame's bottom (the view's bottom minus the icon half) on the parent's
              // bottom edge, so the icon half overhangs it.
              p.setMargins(getLeft(), getTop()+(getScreenHeight()-getBottom()+iconHalfHeight), 0,0);
              break;
          case RIGHT:
              p.setMargins(getLeft()+(getScreenWidth()-getRight()+iconHalfWidth), getTop(), 0,0);
              break;
          case LEFT:
              p.setMargins( getLeft()-getLeft(), getTop(), 0,0);
              break;
          case CENTER_V:
              // Centres the height without the icon overhang: a parent of 300, height 124 and icon
              // half 20 put the top at (300 - 104) / 2 = 98.
              int margin=(getScreenHeight()-(getHeight()-iconHalfHeight))/2-getTop();
              p.setMargins(getLeft(),getTop()+margin, 0,0);
              break;
          case CENTER_H:
              margin=(getScreenWidth()-(getWidth()-iconHalfWidth))/2-getLeft();
              p.setMargins(getLeft()+margin,getTop(), 0,0);
              break;
      }
        setLayoutParams(p);
    }

    public void setLayoutParams(ViewInfo info4v){
        // A snapshot with zero width or height leaves the layout unchanged.
        if(info4v.w==0||info4v.h==0)
            return;
        FrameLayout.LayoutParams p= (FrameLayout.LayoutParams) getLayoutParams();
        p.setMargins(info4v.x-padding,info4v.y-padding, 0,0);
        p.width=info4v.w+padding*2+iconHalfWidth;
        p.height=info4v.h+padding*2+iconHalfHeight;
        if(getViewType()==ViewType.DATE||getViewType()==ViewType.TIME||getViewType()==ViewType.TEXT){
            p.width=info4v.w+padding*2;
            p.height=info4v.h+padding*2;
        }
        setLayoutParams(p);
    }
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    public void setScale(boolean b) {
        // Grows (true) or shrinks (false) by 10% about the centre after pushing an undo snapshot.
        // Width 124 gives (int) 6.2 = 6 per side, so 136 or 112.
        addInfo(createViewInfo(getViewType()));
        int width=getWidth();
        int height=getHeight();
        int offsetWidth= (int) (width*0.1/2);
        int offsetHeight= (int) (height*0.1/2);
        if(!b){
            offsetWidth=-offsetWidth;
            offsetHeight=-offsetHeight;
        }
        int left=getLeft()-offsetWidth;
        int right=getRight()+offsetWidth;
        int top=getTop()-offsetHeight;
        int bottom=getBottom()+offsetHeight;
        FrameLayout.LayoutParams p= (FrameLayout.LayoutParams) getLayoutParams();
        p.setMargins(left,top, 0,0);
        p.width=right-left;
        p.height=bottom-top;
        setLayoutParams(p);
    }

    public void setSelect(boolean select) {

        this.selected=select;
        invalidate();
    }

    /**
     * The int given to each constant is not stored, so an alignment is identified only by its
     * constant.
     */
    public enum Align {
        LEFT(0),
        CENTER_H(1),
        RIGHT(2),
        TOP(3),
        CENTER_V(4),
        BOTTOM(5);

        Align(int value) {}
    }public enum ViewType{
        TEXT,
        QR_CODE,
        BAR_CODE,
        IMG,
        SHAPE,
        LINE_H,
        LINE_V,
        SIGN,
        DATE,
        TIME

    }

}
