/*
 * Builds a list adapter that inflates item_drill_record rows and fills each row's title, time and
 * value text views from one map per row, keyed title, time and value. createHolder and bind are
 * the untyped MapBinder overrides; they delegate to createViewHolder and bindData, which work on
 * the typed ViewHolder.
 */
package com.elbetra.app.api;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.MapBinder;

import java.util.List;
import java.util.Map;

public class DrillRecordAdapterFactory {
    public static SimpleListAdapter createAdapter(BaseActivity activity, List<Map<String, Object>> mapList) {
        /*
         * 设置列表适配器
         */
        return new SimpleListAdapter<>(activity, mapList, R.layout.item_drill_record, new MapBinder() {
            public ViewHolder createViewHolder(View view) {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.boxRc = view.findViewById(R.id.box_rc);
                viewHolder.txtTitle = view.findViewById(R.id.txt_title);
                viewHolder.txtTime = view.findViewById(R.id.txt_time);
                viewHolder.txtValue = view.findViewById(R.id.txt_value);
                return viewHolder;
            }

            public void bindData(ViewHolder holder, Map<String, Object> data, int position) {
                // String concatenation turns each map value, such as a formatted time or a signed
                // amount, into text; a missing key shows as null.
                holder.txtTitle.setText(data.get("title") + "");
                holder.txtTime.setText(data.get("time") + "");
                holder.txtValue.setText(data.get("value") + "");
            }

            @Override
            public void bind(Object holder, Map data, int position) {
                // The cast holds because createHolder only ever returns this factory's ViewHolder.
                bindData((ViewHolder) holder, data, position);
            }

            @Override
            public Object createHolder(View view) {
                return createViewHolder(view);
            }
        });
    }

    static class ViewHolder {
        LinearLayout boxRc;
        TextView txtTitle;
        TextView txtTime;
        TextView txtValue;
    }
}
