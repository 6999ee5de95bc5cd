package com.elbetra.app.util.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.a.a.a.PullLayout;

/**
 * The pull-to-refresh layout of the list screens. Its children are, in XML order, the header
 * (img_refresher, txt_refresher), the content list and the footer (img_loadMore, txt_loadMore).
 * The bound indicator images spin while a refresh or a load-more is running.
 */
public class RefreshView extends PullLayout {

    /**
     * Either image may be null, and every use checks for it.
     */
    private ImageView refresherImage;
    private ImageView loadMoreImage;

    public RefreshView(Context context) {
        super(context);
    }

    public RefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the indicator images: the first spins while refreshing, the second while loading more.
     * Either may be null when the screen has no such indicator.
     */
    public void bindIndicators(ImageView refresher, ImageView loadMore) {
        refresherImage = refresher;
        loadMoreImage = loadMore;
    }

    @Override
    protected void onStateChanged(int oldState, int newState) {
        // Each busy state spins only its own image and leaves the other as it was.
        if (newState == STATE_REFRESHING) {
            spin(refresherImage);
        } else if (newState == STATE_LOADING) {
            spin(loadMoreImage);
        } else if (newState == STATE_IDLE) {
            if (refresherImage != null) refresherImage.clearAnimation();
            if (loadMoreImage != null) loadMoreImage.clearAnimation();
        }
    }

    private void spin(ImageView image) {
        if (image == null) return;
        // The pivot is the centre of the image, so it turns in place.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One turn takes 800 ms and repeats until idle clears it. The linear interpolator keeps
        // the speed even through each turn.
        rotate.setDuration(800);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        image.startAnimation(rotate);
    }
}
