/*
 * Stand-in for the obfuscated banner library's Banner view (com.youth.banner.Banner), written from
 * the app's calls (item_news_banner layout by class name, NewsAdapterFactory):
 *   setBannerStyle(int)          indicator style: 0 none, otherwise a row of dots (the app sets 1),
 *   setIndicatorGravity(int)     indicator position: 5 left, 7 right, otherwise centred (the app sets 6),
 *   setAutoPlay(boolean)         auto play on/off,
 *   setSwipeEnabled(boolean)     swiping by hand on/off,
 *   setDelayTime(int)            auto play delay in ms (the app sets 3000),
 *   setBannerAnimation(Transformer) page transformer (Transformer.DEFAULT),
 *   setImageLoader(ImageLoader)  image loader that makes the page views and shows the images,
 *   setOnBannerListener(...)     click listener, told the 0-based position of the tapped page,
 *   setImages(List)              the image list (urls), set again on every bind,
 *   start()                      builds the pages (only when the list changed) and starts cycling.
 * Pages cycle in order and wrap around, moved by a main-looper Handler every delay ms while the
 * banner is attached; a touch pauses the cycling, a tap reports the current position, a horizontal
 * swipe moves one page.
 */
package com.youth.banner;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * A FrameLayout stacks one full-size view per image and slides the current and target pages with a
 * 400 ms animator, where the library pages through a ViewPager. A main-looper Handler moves one
 * page forward every delay ms, but only after start(), while attached, with auto play on and more
 * than one page. Every touch on the pages stops at the banner itself.
 */
public class Banner extends FrameLayout {
    private final FrameLayout pageBox;
    private final LinearLayout indicatorBox;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    private final float density;

    private int indicatorStyle = 1;
    private int indicatorGravity = 6;
    private boolean autoPlay = true;
    private boolean swipeEnabled = true;
    private int delay = 2000;
    private Transformer transformer = Transformer.DEFAULT;
    private ImageLoader imageLoader;
    private OnBannerListener clickListener;

    private List<?> images = new ArrayList<>();
    /** Copy of the list the pages were built from. */
    private List<Object> shownImages;
    private final List<View> pages = new ArrayList<>();
    private int current;
    private boolean started;
    private ValueAnimator pageAnimator;

    private float downX, downY;
    private boolean moved, swiping;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            if (!isAttachedToWindow() || pages.size() < 2) return;
            show(current + 1, 1);
            handler.postDelayed(this, delay);
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        density = context.getResources().getDisplayMetrics().density;
        pageBox = new FrameLayout(context);
        addView(pageBox, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorBox = new LinearLayout(context);
        indicatorBox.setOrientation(LinearLayout.HORIZONTAL);
        int pad = dp(8);
        indicatorBox.setPadding(pad, pad, pad, pad);
        addView(indicatorBox, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        placeIndicator();
    }

    public Banner setBannerStyle(int style) {
        indicatorStyle = style;
        updateIndicator();
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        indicatorGravity = gravity;
        placeIndicator();
        return this;
    }

    public Banner setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        restartCycle();
        return this;
    }

    public Banner setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        return this;
    }

    public Banner setDelayTime(int delayMillis) {
        delay = delayMillis;
        restartCycle();
        return this;
    }

    public Banner setBannerAnimation(Transformer transformer) {
        this.transformer = transformer == null ? Transformer.DEFAULT : transformer;
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        clickListener = listener;
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images == null ? new ArrayList<>() : images;
        return this;
    }

    public Banner start() {
        started = true;
        // Pages are rebuilt only when the list differs by equals from the one last built, so a
        // rebind with equal urls keeps the current page. The library sets up its page views again
        // on every start().
        if (shownImages == null || !shownImages.equals(images)) buildPages();
        updateIndicator();
        restartCycle();
        return this;
    }

    private void buildPages() {
        if (pageAnimator != null) pageAnimator.cancel();
        pageBox.removeAllViews();
        pages.clear();
        current = 0;
        Context context = getContext();
        for (Object entry : images) {
            View page;
            ImageView image;
            if (imageLoader == null) {
                image = new ImageView(context);
                page = image;
            } else {
                page = imageLoader.createPageView(context);
                if (page instanceof ImageView) {
                    image = (ImageView) page;
                } else {
                    image = imageLoader.createImageView(context);
                    if (page instanceof ViewGroup) {
                        ((ViewGroup) page).addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    } else {
                        page = image;
                    }
                }
            }
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pageBox.addView(page, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pages.add(page);
            if (imageLoader != null) imageLoader.displayImage(context, entry, image);
        }
        shownImages = new ArrayList<>(images);
        placePages();
    }

    /** Puts the current page in place and every other page off screen. */
    private void placePages() {
        for (int k = 0; k < pages.size(); k++) {
            transformer.transformPage(pages.get(k), k == current ? 0f : 1f);
        }
    }

    /** Moves to the page at index target (wrapping around); direction 1 = forward, -1 = back. */
    private void show(int target, final int direction) {
        int n = pages.size();
        if (n == 0) return;
        target = ((target % n) + n) % n;
        if (target == current) return;
        if (pageAnimator != null) pageAnimator.cancel();
        placePages();
        final View from = pages.get(current);
        final View to = pages.get(target);
        current = target;
        updateIndicator();
        pageAnimator = ValueAnimator.ofFloat(0f, 1f);
        pageAnimator.setDuration(400);
        pageAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                if (f >= 1f) {
                    placePages();
                    return;
                }
                transformer.transformPage(from, -direction * f);
                transformer.transformPage(to, direction * (1f - f));
            }
        });
        pageAnimator.start();
    }

    private void restartCycle() {
        handler.removeCallbacks(cycle);
        if (started && autoPlay && delay > 0 && pages.size() > 1) {
            handler.postDelayed(cycle, delay);
        }
    }

    private void placeIndicator() {
        int horizontal;
        if (indicatorGravity == 5) {
            horizontal = Gravity.LEFT;
        } else if (indicatorGravity == 7) {
            horizontal = Gravity.RIGHT;
        } else {
            horizontal = Gravity.CENTER_HORIZONTAL;
        }
        LayoutParams lp = (LayoutParams) indicatorBox.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | horizontal;
        indicatorBox.setLayoutParams(lp);
    }

    private void updateIndicator() {
        int n = pages.size();
        // Any style other than 0 draws the same row of dots here, where the library shows number
        // or title indicators for its other style values. The row is hidden when there is at most
        // one page.
        indicatorBox.setVisibility(indicatorStyle != 0 && n > 1 ? VISIBLE : GONE);
        if (indicatorBox.getChildCount() != n) {
            indicatorBox.removeAllViews();
            int size = dp(6);
            for (int k = 0; k < n; k++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
                lp.leftMargin = lp.rightMargin = dp(3);
                indicatorBox.addView(dot, lp);
            }
        }
        for (int k = 0; k < n; k++) {
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(k == current ? 0xFFFFFFFF : 0x80FFFFFF);
            indicatorBox.getChildAt(k).setBackground(circle);
        }
    }

    private int dp(int value) {
        return (int) (value * density + 0.5f);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The pages are plain images: the banner handles every touch on them.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                moved = false;
                swiping = false;
                handler.removeCallbacks(cycle);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (!moved && (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    moved = true;
                    if (swipeEnabled && pages.size() > 1 && Math.abs(dx) > Math.abs(dy)) {
                        swiping = true;
                        if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP: {
                float dx = ev.getX() - downX;
                if (swiping) {
                    int direction = dx < 0 ? 1 : -1;
                    show(current + direction, direction);
                } else if (!moved) {
                    performClick();
                    if (clickListener != null && !pages.isEmpty()) clickListener.onBannerClick(current);
                }
                restartCycle();
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                restartCycle();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }
}
