/*
 * Keeps the image sources, the page views built from them and the dot row in step: start rebuilds
 * pages and dots from the images, sets a fresh adapter over the page list, and schedules auto play
 * on a main-thread Handler. Every page change, swiped or automatic, reaches onPageSelected, which
 * repaints the dots so the highlighted dot follows the pager. Images and loader are read only in
 * start, so set them first; the tap listener is read at tap time. update is setImages followed by
 * start.
 */
package com.zalvobex.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.zalvobex.banner.listener.PageSelectListener;
import com.zalvobex.banner.loader.ImageLoader;
import com.zalvobex.banner.view.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per image, shown through a {@link BannerViewPager}; each page view is
 * made and filled by the {@link ImageLoader}. A row of dots marks the current page (placed by
 * {@link #setIndicatorGravity}: 5 left, 6 centre, 7 right). While auto play runs the pages turn
 * every {@link #DELAY_MS} ms and wrap round. A tap on a page tells the {@link PageSelectListener}
 * its position.
 */
public class Banner extends FrameLayout implements ViewPager.OnPageChangeListener {
    /**
     * Any value other than LEFT or RIGHT is placed in the centre.
     */
    public static final int LEFT = 5, CENTER = 6, RIGHT = 7;
    public static final int DELAY_MS = 3000;

    private final BannerViewPager viewPager;
    private final LinearLayout indicator;
    private final List<Object> images = new ArrayList<>();
    private final List<View> pages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ImageLoader imageLoader;
    private PageSelectListener listener;
    private boolean autoPlay;

    /**
     * Each run advances one page and posts itself again, wrapping by modulo, so 3 pages turn 0, 1,
     * 2, 0; it stops re-posting once autoPlay is false or there are fewer than two pages.
     */
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (autoPlay && pages.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
                handler.postDelayed(this, DELAY_MS);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context, null);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        // Dots sit 8dp above the bottom, centred until setIndicatorGravity replaces this gravity.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(8);
        addView(indicator, lp);
        viewPager.addOnPageChangeListener(this);
    }

    public Banner setImages(List<?> imageUrls) {
        images.clear();
        if (imageUrls != null) {
            // Copies the elements, so later edits to the caller's list have no effect; nothing
            // changes on screen until start rebuilds the pages.
            images.addAll(imageUrls);
        }
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        this.imageLoader = loader;
        return this;
    }

    public Banner setOnPageSelectListener(PageSelectListener listener) {
        this.listener = listener;
        return this;
    }

    public Banner setIndicatorGravity(int type) {
        int gravity = type == LEFT ? Gravity.LEFT : type == RIGHT ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
        ((LayoutParams) indicator.getLayoutParams()).gravity = Gravity.BOTTOM | gravity;
        indicator.requestLayout();
        return this;
    }

    /** Builds the pages and the dots from the images, and starts auto play. */
    public Banner start() {
        pages.clear();
        indicator.removeAllViews();
        for (int i = 0; i < images.size(); i++) {
            // Without a loader each page is a blank ImageView and nothing is drawn into it.
            View page = imageLoader == null ? new ImageView(getContext()) : imageLoader.createView(getContext());
            if (page instanceof ImageView) {
                ((ImageView) page).setScaleType(ImageView.ScaleType.CENTER_CROP);
            }
            // Captured per page, so a tap reports that image's index whatever page the pager
            // shows.
            final int position = i;
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPageSelected(position);
                    }
                }
            });
            if (imageLoader != null) {
                imageLoader.display(getContext(), images.get(i), page);
            }
            pages.add(page);
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            indicator.addView(dot, lp);
        }
        // A single image gets no dots, and setScrollable below also stops swiping it.
        indicator.setVisibility(pages.size() > 1 ? VISIBLE : GONE);
        // The adapter serves the prebuilt views: instantiateItem attaches the stored view and
        // destroyItem only detaches it, so a page keeps its loaded image when paged out.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                View page = pages.get(position);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setScrollable(pages.size() > 1);
        // The fresh adapter does not report page 0 through onPageSelected, so the first dot is lit
        // here.
        markDot(0);
        startAutoPlay();
        return this;
    }

    /** Shows new images in place of the current ones. */
    public void update(List<?> imageUrls) {
        setImages(imageUrls);
        start();
    }

    public void startAutoPlay() {
        autoPlay = true;
        // Removing any pending turn first keeps only one chain running when start or startAutoPlay
        // is called again.
        handler.removeCallbacks(turn);
        handler.postDelayed(turn, DELAY_MS);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        handler.removeCallbacks(turn);
    }

    public int getCount() {
        return pages.size();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops the pending turn but leaves autoPlay true, so turning resumes only after
        // startAutoPlay or start is called again.
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageSelected(int position) {
        markDot(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * A fresh oval per dot: opaque white for the current page, translucent white for the rest; an
     * index outside the row leaves all dots translucent.
     */
    private void markDot(int current) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? 0xffffffff : 0x88ffffff);
            indicator.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6dp at density 2.75 is 16.5, giving 17.
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
