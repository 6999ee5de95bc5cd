/*
 * Stand-in for the obfuscated banner library's click listener (com.youth.banner.a.b_2), written
 * from the app's calls: NewsAdapterFactory sets one on its Banner and passes a(position) on to the
 * news screen, which opens bannerItems.get(position). The position is the 0-based index of the
 * tapped page in the banner's image list.
 */
package com.youth.banner.a;

public interface b_2 {
    void a(int position);
}
