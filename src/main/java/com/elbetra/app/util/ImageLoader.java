package com.elbetra.app.util;

import com.elbetra.app.App;
import com.facebook.drawee.view.SimpleDraweeView;

public class ImageLoader {
    /**
     * Shows url in view. A path without a scheme ("/uploads/...") is on the app's server and is
     * prefixed with App.baseUrl. A missing url (null, "" or the text "null") clears the view, so a
     * reused row does not keep an earlier picture.
     */
    public void loadImage(SimpleDraweeView view, String url) {
        if (view == null) return;
        // The check runs on the trimmed text, so "  " and " null " also clear the view.
        if (url == null || url.trim().isEmpty() || url.trim().equals("null")) {
            view.setImageDrawable(null);
            return;
        }
        String address = url.trim();
        // Any address with a scheme is used as it is. For example, "uploads/a.png" becomes
        // App.baseUrl + "/uploads/a.png".
        if (!address.contains("://")) {
            // A slash is added when absent, so "a.png" and "/a.png" give the same address.
            if (!address.startsWith("/")) address = "/" + address;
            address = App.baseUrl + address;
        }
        view.setImageURI(address);
    }
}
