/*
 * Stand-in for the banner library's click listener, written from the app's calls:
 * NewsAdapterFactory sets one on its Banner and passes onBannerClick(position) on to the news screen,
 * which opens bannerItems.get(position). The position is the 0-based index of the tapped page in the
 * banner's image list.
 */
package com.youth.banner.listener;

public interface OnBannerListener {
    void onBannerClick(int position);
}
