/*
 * Stand-in for the banner library's page transformer, written from the app's call
 * banner.setBannerAnimation(Transformer.DEFAULT). While the Banner moves from one page to the next it
 * places each of the two pages by its position relative to the screen (0 = shown, -1 = one width to
 * the left, 1 = one width to the right); the default slides them side by side.
 */
package com.youth.banner;

import android.view.View;

public class Transformer {
    /** The default transformer: pages slide horizontally. */
    public static final Transformer DEFAULT = new Transformer();

    /** Places the page at the position; pages wholly off screen are hidden. */
    public void transformPage(View page, float position) {
        page.setTranslationX(position * page.getWidth());
        page.setVisibility(Math.abs(position) < 1f ? View.VISIBLE : View.INVISIBLE);
    }
}
