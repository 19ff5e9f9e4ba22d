/*
 * Hosts the label's elements as FrameLayout children and sizes itself to a paper size given in
 * millimetres. fitToSize converts millimetres to dots and picks the largest uniform scale that
 * fits the available pixels, and addElement creates each element with that scale. refreshScale
 * refits from the first recorded size and gives every child both the old and the new scale.
 * Selection is exclusive: selectView clears the other children and reports the chosen view, or
 * null, to the listener. getViewsInfo and setViewsInfo convert the children to and from ViewInfo
 * lists.
 */
package com.zalvobex.jolimark_inkjct.activity.homepage.elable.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvobex.jolimark_inkjct.activity.homepage.elable.bean.ViewInfo;

import app.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

public class EMoveScaleLayout extends FrameLayout {

    public interface OnSelectedViewListener {
        void onViewSelected(EBaseView view);
    }

    private OnSelectedViewListener listener;
    /**
     * 当前缩放
     */
    private float scale = 1;
    /**
     * Recorded only on the first fitToSize call, so refreshScale always refits from the original
     * available size.
     */
    private int baseWidth, baseHeight;//未缩放前大小
    /**
     * The pixel size set by the last fitToSize call.
     */
    private int nowWidth, nowHeight;

    public EMoveScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 添加图元
     */
    public void addElement(EBaseView.ViewType type, ViewInfo info, boolean select) {
        // A null type adds nothing.
        if (type == null) {
            return;
        }
        EBaseView v = null;
        switch (type) {
            case TEXT:
                v = new TextElementView(getContext(), getScale());
                break;
            case BAR_CODE:
                v = new BarCodeView(getContext(), getScale());
                break;
            case QR_CODE:
                v = new QrCodeView(getContext(), getScale());
                break;
            case IMG:
                PictureView pf = new PictureView(getContext(), getScale());
                // Picture elements take their bitmap and path from info; PictureView ignores a
                // null bitmap and keeps its default image.
                pf.setBitmap(info.bitmap);
                pf.setPath(info.v);
                v = pf;
                break;
            case SHAPE:
                v = new ShapeView(getContext(), getScale());
                break;
            case LINE_H:
                v = new LineView(getContext(), getScale());
                break;
            case LINE_V:
                LineView lv = new LineView(getContext(), getScale());
                // vertical line
                lv.setLineDirection(1);
                v = lv;
                break;
            case SIGN:
                SignView sign = new SignView(getContext(), getScale());
                sign.setBitmap(info.bitmap);
                sign.setPath(info.v);
                v = sign;
                break;
            case DATE:
                v = new DateView(getContext(), getScale());
                break;
            case TIME:
                v = new TimeView(getContext(), getScale());
                break;
        }
        // Every element starts at the top-left corner with a wrap-content size, and saved state is
        // applied afterwards.
        FrameLayout.LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        addView(v, lp);
        if (info != null) {
            v.applyInfo(info);
        }
        // The view is marked selected before selectView, because selectView reports the view only
        // if it is selected.
        if (select) {
            v.setSelect(true);
            selectView(v);
        }
    }

    /**
     * Every child must be an EBaseView because of the cast. Passing a view that is not selected
     * clears the others and reports null.
     */
    public void selectView(EBaseView view) {
        for (int i = 0; i < getChildCount(); i++) {
            EBaseView v = (EBaseView) getChildAt(i);
            if (v != view && v.isSelect()) {
                v.setSelect(false);
            }
        }
        if (listener != null) {
            listener.onViewSelected(view.isSelect() ? view : null);
        }
    }

    /**
     * 修改控件大小以适应屏幕，缩放+适配label纸
     *
     * @param selfWidth  view width，包括padding值
     * @param selfHeight view height，包括padding值
     * @param mmWidth    实际mm宽
     * @param mmHeight   实际mm高
     */
    public void fitToSize(int selfWidth, int selfHeight, int mmWidth, int mmHeight) {
        // Only the first call records the base size, in pixels including padding.
        if (baseWidth == 0) {
            baseWidth = selfWidth;
            baseHeight = selfHeight;
        }
        // Removes 10 dp of padding from each side before fitting.
        int padding = BarcodeUtils.dpToPx(getContext(), 10.0f) * 2;
        selfWidth -= padding;
        selfHeight -= padding;
        // 8 dots per mm
        mmWidth *= 8;
        mmHeight *= 8;
        float sy = selfHeight * 1.0f / mmHeight;
        float sx = selfWidth * 1.0f / mmWidth;
        // The smaller ratio keeps the whole label visible. For example, 600 by 400 px for a 50 by
        // 30 mm label is 400 by 240 dots, so sx = 1.5, sy = 1.67, scale = 1.5, and the size
        // becomes 600 by 360.
        scale = Math.min(sx, sy);
        SystemUtils.logWarn(selfWidth + " - " + selfHeight + " - " + mmWidth + " - " + mmHeight + " <> " + scale);
        nowWidth = (int) (mmWidth * scale);
        nowHeight = (int) (mmHeight * scale);
        // The layout must already have layout params here.
        ViewGroup.LayoutParams vg = getLayoutParams();
        vg.width = nowWidth;
        vg.height = nowHeight;
        setLayoutParams(vg);
    }

    /**
     * 根据设置纸张大小重新计算控件大小
     */
    public void refreshScale(int mmWidth, int mmHeight) {
        int sw = getWidth();
        int sh = getHeight();
        // The previous scale is kept because fitToSize overwrites scale, and each child needs both
        // values to rescale its position and size.
        float s = scale;
        // 计算新比例，并设置大小
        fitToSize(baseWidth, baseHeight, mmWidth, mmHeight);
        // 然后改变子控件大小
        int w = nowWidth;
        int h = nowHeight;
        for (int i = 0; i < getChildCount(); i++) {
            EBaseView v = (EBaseView) getChildAt(i);
            v.updateLayout(s, scale, w, h);
        }
    }

    public int getNowHeight() {
        return nowHeight;
    }

    public int getNowWidth() {
        return nowWidth;
    }

    public float getScale() {
        return scale;
    }

    /**
     * 获取全部控件信息
     */
    public ArrayList<ViewInfo> getViewsInfo() {
        // Returns one ViewInfo per child, in child order.
        ArrayList<ViewInfo> infos = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            EBaseView view = (EBaseView) getChildAt(i);
            ViewInfo info = view.createViewInfo(view.getViewType());
            infos.add(info);
        }
        return infos;
    }

    public void setOnSelectedViewListener(OnSelectedViewListener listener) {
        this.listener = listener;
    }

    /**
     * 自定义控件之后设置圆角效果，已自适应mm缩放
     *
     * @param roundedCorner 传入大小
     */
    public void setRoundedCorner(int roundedCorner) {
        GradientDrawable gd = new GradientDrawable();
        gd.setShape(GradientDrawable.RECTANGLE);
        gd.setGradientType(GradientDrawable.RADIAL_GRADIENT);
        // The radius is given in mm: multiplying by 8 dots per mm and then by scale gives pixels,
        // so 2 mm at scale 1.5 is 24 px. refreshScale does not update it.
        gd.setCornerRadius(roundedCorner * 8 * scale);
        gd.setColor(0xFFFFFFFF);
        setBackground(gd);
    }

    /**
     * 设置全部图元信息
     */
    public void setViewsInfo(List<ViewInfo> infos) {
        // Each info's type picks the element class, and none of the new elements are selected.
        for (ViewInfo vi : infos) {
            addElement(vi.type, vi, false);
        }
    }
}
