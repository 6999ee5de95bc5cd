/*
 * Stand-in for the obfuscated banner library's page transformer (com.youth.banner.c_2), written
 * from the app's call banner.a(com.youth.banner.c_2.a): `a` is the default transformer. While the
 * Banner moves from one page to the next it places each of the two pages by its position relative to
 * the screen (0 = shown, -1 = one width to the left, 1 = one width to the right); the default slides
 * them side by side.
 */
package com.youth.banner;

import android.view.View;

public class c_2 {
    /** The default transformer: pages slide horizontally. */
    public static final c_2 a = new c_2();

    /** Places the page at the position; pages wholly off screen are hidden. */
    public void a(View page, float position) {
        page.setTranslationX(position * page.getWidth());
        page.setVisibility(Math.abs(position) < 1f ? View.VISIBLE : View.INVISIBLE);
    }
}
