/*
 * Builds the news list adapter, which maps four view types to item layouts: 0 a banner carousel, 1
 * a two-way selector, 2 a title row with up to three images, 3 a title row with one image.
 * createHolder looks up the views of each inflated layout once and keeps them in a small holder
 * object. bind then casts that holder back by the same view type and fills it from the row's map.
 * Types 2 and 3 read the keys that NewsDataLoader puts in each map, while types 0 and 1 read their
 * own keys, "bannerImages" and "select". Taps are not acted on here but passed as integers to the
 * two CodeCallbacks the caller supplies.
 */
package com.elbetra.app.news;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.callback.CodeCallback;
import com.elbetra.app.util.ImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.MultiTypeBinder;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsAdapterFactory {
    /**
     * selectorCallback receives 0 or 1 for the tapped selector button and bannerCallback receives
     * the index of the tapped banner page. The listeners capture both callbacks and call them on
     * tap, so they must be non-null by then.
     */
    public static  SimpleListAdapter createAdapter(BaseActivity activity, List<Map<String, Object>> data, CodeCallback selectorCallback, CodeCallback bannerCallback) {
        // view type -> item layout
        Map layouts = new HashMap<>();
        layouts.put(0, R.layout.item_news_banner);
        layouts.put(1, R.layout.item_news_selector);
        layouts.put(2, R.layout.item_news_type_normal);
        layouts.put(3, R.layout.item_news_type_one_image);

        return new SimpleListAdapter<>(activity, data, layouts, new MultiTypeBinder() {
            @Override
            public Object createHolder(int viewType, View view) {
                // Each case finds the views of its layout once, and the bind switch below casts by
                // the same numbers. A view type with no case here gets a null holder.
                switch (viewType) {
                    case 0:
                        BannerHolder bannerHolder = new BannerHolder();
                        bannerHolder.banner = view.findViewById(R.id.iBanner);
                        bannerHolder.banner.setBannerStyle(1);
                        bannerHolder.banner.setIndicatorGravity(6);
                        // Autoplay turns to the next page every 3000 ms, and the user may also
                        // swipe between pages.
                        bannerHolder.banner.setAutoPlay(true);
                        bannerHolder.banner.setSwipeEnabled(true);
                        bannerHolder.banner.setDelayTime(3000);
                        bannerHolder.banner.setBannerAnimation(Transformer.DEFAULT);
                        // Every banner page is drawn with a Fresco SimpleDraweeView. displayImage
                        // casts each page item to String and parses it as a Uri, so the list given
                        // to setImages in bind must hold URL strings.
                        bannerHolder.banner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
                            @Override
                            public ImageView createImageView(Context context) {
                                return new SimpleDraweeView(context);
                            }

                            @Override
                            public void displayImage(Context context, Object data, ImageView view) {
                                Uri uri = Uri.parse((String) data);
                                view.setImageURI(uri);
                            }

                            @Override
                            public View createPageView(Context context) {
                                // Delegating here makes every page view the same drawee view that
                                // displayImage later receives.
                                return createImageView(context);
                            }
                        });
                        // Only the page index is reported. Mapping that index back to a banner
                        // entry is left to bannerCallback.
                        bannerHolder.banner.setOnBannerListener(new OnBannerListener() {
                            @Override
                            public void onBannerClick(int position) {
                                bannerCallback.onCode(position);
                            }
                        });
                        return bannerHolder;
                    case 1:
                        SelectorHolder selectorHolder = new SelectorHolder();
                        selectorHolder.overallButton = view.findViewById(R.id.btn_overall);
                        selectorHolder.overallText = view.findViewById(R.id.txt_overall);
                        selectorHolder.overallIcon = view.findViewById(R.id.img_overall);
                        selectorHolder.regionButton = view.findViewById(R.id.btn_region);
                        selectorHolder.regionText = view.findViewById(R.id.txt_region);
                        selectorHolder.regionIcon = view.findViewById(R.id.img_region);
                        return selectorHolder;
                    case 2:
                        MultiImageHolder multiHolder = new MultiImageHolder();
                        multiHolder.rewardIcon = view.findViewById(R.id.img_isReward);
                        multiHolder.title = view.findViewById(R.id.txt_title);
                        multiHolder.image1 = view.findViewById(R.id.img_1);
                        multiHolder.image2 = view.findViewById(R.id.img_2);
                        multiHolder.image3 = view.findViewById(R.id.img_3);
                        multiHolder.info = view.findViewById(R.id.txt_info);
                        return multiHolder;
                    case 3:
                        OneImageHolder oneImageHolder = new OneImageHolder();
                        oneImageHolder.rewardIcon = view.findViewById(R.id.img_isReward);
                        oneImageHolder.title = view.findViewById(R.id.txt_title);
                        oneImageHolder.image = view.findViewById(R.id.image);
                        oneImageHolder.playIcon = view.findViewById(R.id.img_play);
                        oneImageHolder.info = view.findViewById(R.id.txt_info);
                        return oneImageHolder;
                }
                // Reached only for a view type outside 0 to 3.
                return null;
            }

            @Override
            public void bind(int viewType, Object itemHolder, Map<String, Object> data, int position) {
                switch (viewType) {
                    case 0:
                        BannerHolder bannerHolder = (BannerHolder) itemHolder;
                        // The banner row's map must hold a list of strings under bannerImages.
                        // setImages and start run on every bind, so a rebound banner restarts with
                        // the list it holds now.
                        List<String> imgItem = (List<String>) data.get("bannerImages");
                        bannerHolder.banner.setImages(imgItem);
                        bannerHolder.banner.start();
                        break;
                    case 1:
                        // select chooses the highlighted side. 0 colors the overall label
                        // colorAccent and shows its icon, 1 does the same for region, and the
                        // other label turns blackAlpha with its icon gone. Any other value leaves
                        // the colors and icons as the previous binding set them. The unboxing cast
                        // needs the key to be present.
                        int select = (int) data.get("select");
                        SelectorHolder selectorHolder = (SelectorHolder) itemHolder;
                        switch (select) {
                            case 0:
                                selectorHolder.overallText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                                selectorHolder.regionText.setTextColor(activity.getResources().getColor(R.color.blackAlpha));
                                selectorHolder.overallIcon.setVisibility(View.VISIBLE);
                                selectorHolder.regionIcon.setVisibility(View.GONE);
                                break;
                            case 1:
                                selectorHolder.overallText.setTextColor(activity.getResources().getColor(R.color.blackAlpha));
                                selectorHolder.regionText.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                                selectorHolder.overallIcon.setVisibility(View.GONE);
                                selectorHolder.regionIcon.setVisibility(View.VISIBLE);
                                break;
                        }
                        // The listeners are set again on every bind and report a fixed code, 0 for
                        // overall and 1 for region, even when that side is already selected. The
                        // callback decides what a repeat tap means.
                        selectorHolder.overallButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectorCallback.onCode(0);
                            }
                        });
                        selectorHolder.regionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                selectorCallback.onCode(1);
                            }
                        });
                        break;
                    case 2:
                        MultiImageHolder multiHolder = (MultiImageHolder) itemHolder;
                        // Concatenating with an empty string turns a missing value into the text
                        // "null" instead of throwing.
                        multiHolder.title.setText("" + data.get("title"));
                        multiHolder.info.setText("" + data.get("tip"));
                        // A missing isReward key counts as false. Otherwise the value must be a
                        // Boolean, which is how NewsDataLoader stores it.
                        boolean isReward = (data.get("isReward") == null ? false : (boolean) data.get("isReward"));
                        if (isReward) {
                            multiHolder.rewardIcon.setVisibility(View.VISIBLE);
                        } else {
                            multiHolder.rewardIcon.setVisibility(View.GONE);
                        }

                        List<String> images = (List<String>) data.get("images");
                        // With a null or empty list all three images are hidden, so a recycled
                        // view shows no images of its earlier row. The loader sends rows with
                        // no cover to this type without an "images" entry.
                        if (images == null || images.isEmpty()) {
                            multiHolder.image1.setVisibility(View.GONE);
                            multiHolder.image2.setVisibility(View.GONE);
                            multiHolder.image3.setVisibility(View.GONE);
                        } else {
                            multiHolder.image1.setVisibility(View.VISIBLE);
                            new ImageLoader().loadImage(multiHolder.image1, images.get(0));
                            // Slots two and three are shown only when the list is long enough and
                            // the entry is non-null. For example, a list of two URLs shows image1
                            // and image2 and hides image3, which clears any third image left from
                            // a recycled row.
                            if (images.size() > 1 && images.get(1) != null) {
                                multiHolder.image2.setVisibility(View.VISIBLE);
                                new ImageLoader().loadImage(multiHolder.image2, images.get(1));
                            } else {
                                multiHolder.image2.setVisibility(View.GONE);
                            }
                            if (images.size() > 2 && images.get(2) != null) {
                                multiHolder.image3.setVisibility(View.VISIBLE);
                                new ImageLoader().loadImage(multiHolder.image3, images.get(2));
                            } else {
                                multiHolder.image3.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 3:
                        OneImageHolder oneImageHolder = (OneImageHolder) itemHolder;
                        oneImageHolder.title.setText("" + data.get("title"));
                        oneImageHolder.info.setText("" + data.get("tip"));
                        activity.log(">>>>>>>>>>>" + data.get("title") + "    data.get(\"objType\"):" + data.get("objType"));
                        // objType 1 shows the play icon and any other value hides it. The int cast
                        // needs objType to be present, and NewsDataLoader sets it on every row.
                        if ((int) data.get("objType") == 1) {
                            oneImageHolder.playIcon.setVisibility(View.VISIBLE);
                        } else {
                            oneImageHolder.playIcon.setVisibility(View.GONE);
                        }
                        // image holds the single cover URL that NewsDataLoader sets for type 3
                        // rows. A missing key would be passed on as the text "null".
                        new ImageLoader().loadImage(oneImageHolder.image, data.get("image") + "");
                        // Uses the same reward rule as the multi-image row.
                        boolean isReward2 = (data.get("isReward") == null ? false : (boolean) data.get("isReward"));
                        if (isReward2) {
                            oneImageHolder.rewardIcon.setVisibility(View.VISIBLE);
                        } else {
                            oneImageHolder.rewardIcon.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Keeps the banner so bind can feed it images without another view lookup.
     */
    static class BannerHolder {
        Banner banner;
    }

    /**
     * Keeps both selector buttons together with the label and marker icon that bind recolors and
     * toggles.
     */
    static class SelectorHolder {
        RelativeLayout overallButton;
        TextView overallText;
        ImageView overallIcon;
        RelativeLayout regionButton;
        TextView regionText;
        ImageView regionIcon;
    }

    /**
     * Three image slots that bind shows or hides one by one, depending on how many URLs the row
     * has.
     */
    static class MultiImageHolder {
        ImageView rewardIcon;
        TextView title;
        SimpleDraweeView image1;
        SimpleDraweeView image2;
        SimpleDraweeView image3;
        TextView info;
    }

    /**
     * The play icon's visibility follows objType, and the reward icon's follows isReward.
     */
    static class OneImageHolder {
        ImageView rewardIcon;
        TextView title;
        SimpleDraweeView image;
        ImageView playIcon;
        TextView info;
    }
}
