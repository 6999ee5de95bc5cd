/*
 * Stand-in for the banner library's image loader, written from the app's calls: NewsAdapterFactory
 * overrides
 *   ImageView createImageView(Context)              creates the image view of a page (a SimpleDraweeView),
 *   void displayImage(Context, Object, ImageView)   shows one entry of the banner's image list in that view,
 *   View createPageView(Context)                    creates a page's view ("both factory paths").
 * The Banner makes each page with createPageView(context); when that view is no ImageView it takes an
 * image view from createImageView(context) as well, and shows the entry through
 * displayImage(context, entry, imageView).
 */
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public abstract class ImageLoader {

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public View createPageView(Context context) {
        return createImageView(context);
    }
}
