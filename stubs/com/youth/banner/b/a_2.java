/*
 * Stand-in for the obfuscated banner library's image loader (com.youth.banner.b.a_2), written from
 * the app's calls: NewsAdapterFactory overrides
 *   ImageView a(Context)                   creates the image view of a page (a SimpleDraweeView),
 *   void a(Context, Object, ImageView)     shows one entry of the banner's image list in that view,
 *   View b(Context)                        creates a page's view ("both factory paths").
 * The Banner makes each page with b(context); when that view is no ImageView it takes an image view
 * from a(context) as well, and shows the entry through a(context, entry, imageView).
 */
package com.youth.banner.b;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class a_2 {

    public ImageView a(Context context) {
        return new ImageView(context);
    }

    public abstract void a(Context context, Object path, ImageView imageView);

    public View b(Context context) {
        return a(context);
    }
}
