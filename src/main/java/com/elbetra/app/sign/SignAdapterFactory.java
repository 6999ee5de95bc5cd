/*
 * Builds the adapter for the sign-in site list: each item_sign_list row shows a map's title, tip1
 * and tip2, and its sign button hands that row's map to the given MapCallback.
 */
package com.elbetra.app.sign;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.callback.MapCallback;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.MapBinder;
import com.kongzue.baseframework.SimpleListAdapter;

import java.util.List;
import java.util.Map;

public class SignAdapterFactory {
    public static SimpleListAdapter createSignAdapter(BaseActivity activity, List<Map<String, Object>> dataList, MapCallback callback) {
        return new SimpleListAdapter<>(activity, dataList, R.layout.item_sign_list, new MapBinder<SignViewHolder>() {
            @Override
            public SignViewHolder createHolder(View convertView) {
                SignViewHolder holder = new SignViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.txt_title);
                holder.tip1 = (TextView) convertView.findViewById(R.id.txt_tip1);
                holder.tip2 = (TextView) convertView.findViewById(R.id.txt_tip2);
                holder.signButton = (LinearLayout) convertView.findViewById(R.id.btn_sign);
                return holder;
            }

            @Override
            public void bind(SignViewHolder holder, final Map<String, Object> map, int position) {
                // Concatenating with an empty string turns a missing key into the text "null"
                // rather than throwing; the keys match the maps built by SignApi.loadNearbySites.
                holder.title.setText("" + map.get("title"));
                holder.tip1.setText("" + map.get("tip1"));
                holder.tip2.setText("" + map.get("tip2"));
                // The listener is set again on every bind, replacing the one from the view's
                // previous use, so a reused row reports the map of its current position, including
                // entries such as id that are not displayed.
                holder.signButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onData(map);
                    }
                });
            }
        });
    }

    static class SignViewHolder {
        LinearLayout signButton;
        TextView title;
        TextView tip1;
        TextView tip2;
    }
}
