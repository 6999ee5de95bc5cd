/*
 * Builds the list adapter for the order list, filling each item_my_order row from one entry of the
 * given list with picture, order number, goods name, SKU and quantity, unit price and order total.
 * Both price texts take one of two forms chosen by point_exchange_type, so the currency sign and
 * the unit suffix are set together for each row.
 */
package com.elbetra.app.order;

import android.view.View;
import android.widget.TextView;

import com.elbetra.app.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.kongzue.a.c.c_2;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DataBinder;
import com.kongzue.baseframework.SimpleListAdapter;

public class OrderAdapterFactory {
    /**
     * Returns a new adapter on each call, handing the activity, the list, the row layout and the
     * binder below straight to SimpleListAdapter.
     */
    public static SimpleListAdapter createOrderAdapter(BaseActivity activity, c_2 dataList) {
        // The binder pairs a holder factory (createHolder) with a bind step (bind), so the lookups below run
        // once per inflated view, not on every bind.
        return new SimpleListAdapter<>(activity, dataList, R.layout.item_my_order, new DataBinder<OrderAdapterFactory.OrderViewHolder, d>() {
            @Override
            public OrderAdapterFactory.OrderViewHolder createHolder(View convertView) {
                // findViewById returns null for an id absent from the layout, so a missing view
                // leaves that holder field null and bind would throw on it.
                OrderAdapterFactory.OrderViewHolder holder = new OrderAdapterFactory.OrderViewHolder();
                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.image);
                holder.orderNo = (TextView) convertView.findViewById(R.id.txt_orderNo);
                holder.title = (TextView) convertView.findViewById(R.id.txt_title);
                holder.tip1 = (TextView) convertView.findViewById(R.id.txt_tip1);
                holder.tip2 = (TextView) convertView.findViewById(R.id.txt_tip2);
                holder.priceBefore = (TextView) convertView.findViewById(R.id.txt_price_before_for_one);
                holder.price = (TextView) convertView.findViewById(R.id.txt_price_for_one);
                holder.priceAfter = (TextView) convertView.findViewById(R.id.txt_price_after_for_one);
                return holder;
            }

            @Override
            public void bind(OrderAdapterFactory.OrderViewHolder holder, d data, int position) {
                holder.image.setImageURI(data.d("goods_picture").a(0));
                holder.orderNo.setText("订单号：" + data.a("order_no"));
                holder.title.setText(data.a("goods_name"));
                holder.tip1.setText(data.a("sku_name") + " × " + data.a("num"));
                // When point_exchange_type is 1 the unit price gets the suffix 舞钻 and no ￥ prefix;
                // any other value gives the ￥ prefix and no suffix. With price 30 that is "30舞钻"
                // or "￥30".
                holder.tip2.setText(((data.b("point_exchange_type") == 1 ? "" : "￥") + data.a("price") + (data.b("point_exchange_type") == 1 ? "舞钻" : "")));
                // The total is split over three views that use the same test as tip2, so the total
                // and the unit price always carry the same unit.
                holder.priceBefore.setText(data.b("point_exchange_type") == 1 ? "" : "￥");
                holder.price.setText(data.a("order_money"));
                holder.priceAfter.setText(data.b("point_exchange_type") == 1 ? "舞钻" : "");
            }
        });
    }

    public static class OrderViewHolder {
        SimpleDraweeView image;
        TextView orderNo;
        TextView title;
        TextView tip1;
        TextView tip2;
        TextView priceBefore;
        TextView price;
        TextView priceAfter;
    }
}
