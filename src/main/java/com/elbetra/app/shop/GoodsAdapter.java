/*
 * Builds the list adapter for the goods grid, binding each item's picture, name, price and sales
 * into cached row views. createHolder looks up the six views once per inflated row into a
 * GoodsViewHolder, and bind fills them for each position. bind also squares the image after layout
 * and picks the price prefix and suffix from "point_exchange_type".
 */
package com.elbetra.app.shop;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbetra.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kongzue.a.c.c_2;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.MapBinder;

import java.util.Map;

public class GoodsAdapter {
    
    public static SimpleListAdapter newAdapter(BaseActivity activity, c_2 adapterData) {
        SimpleListAdapter adapter = new SimpleListAdapter<GoodsViewHolder>(activity, adapterData, R.layout.item_mall, new MapBinder<GoodsViewHolder>() {
            
            @Override
            public GoodsViewHolder createHolder(View convertView) {
                GoodsViewHolder viewHolder = new GoodsViewHolder();
                viewHolder.image = convertView.findViewById(R.id.image);
                viewHolder.title = (TextView) convertView.findViewById(R.id.txt_title);
                viewHolder.priceBefore = (TextView) convertView.findViewById(R.id.txt_price_before);
                viewHolder.price = (TextView) convertView.findViewById(R.id.txt_price);
                viewHolder.priceAfter = (TextView) convertView.findViewById(R.id.txt_price_after);
                viewHolder.info = (TextView) convertView.findViewById(R.id.txt_info);
                return viewHolder;
            }
            
            @Override
            public void bind(GoodsViewHolder viewHolder, Map<String, Object> dataItem, int position) {
                // The cast requires every item in adapterData to be a d instance.
                d info = (d) dataItem;
                viewHolder.image.setImageURI(info.d("picture").a(0));
                // Make the image square once its width is known
                viewHolder.image.post(new Runnable() {
                    @Override
                    public void run() {
                        // Read inside the posted runnable, getWidth reflects the laid-out width,
                        // so an image 300 pixels wide gets a height of 300.
                        int height = viewHolder.image.getWidth();
                        ViewGroup.LayoutParams layoutParams = viewHolder.image.getLayoutParams();
                        layoutParams.height = height;
                        viewHolder.image.setLayoutParams(layoutParams);
                    }
                });
                viewHolder.title.setText(info.a("goods_name"));
                viewHolder.price.setText(info.a("price"));
                // The sales value is shown after a fixed prefix.
                viewHolder.info.setText("已售" + info.a("sales"));
                // Type 1 shows no currency prefix and a fixed suffix after the price, while any
                // other value shows the ￥ prefix and clears the suffix. Both branches write both
                // views, so a recycled row never keeps the other item's text.
                if (info.b("point_exchange_type") == 1) {
                    viewHolder.priceBefore.setText("");
                    viewHolder.priceAfter.setText("舞钻");
                } else {
                    viewHolder.priceBefore.setText("￥");
                    viewHolder.priceAfter.setText("");
                }
            }
        });
        return adapter;
    }
    
    static class GoodsViewHolder {
        SimpleDraweeView image;
        TextView title;
        TextView priceBefore;
        TextView price;
        TextView priceAfter;
        TextView info;
    }

}
