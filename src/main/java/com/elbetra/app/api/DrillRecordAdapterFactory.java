package com.elbetra.app.api;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.a_2;
import com.kongzue.baseframework.a.k;

import java.util.List;
import java.util.Map;

public class DrillRecordAdapterFactory {
    public static a_2 createAdapter(BaseActivity activity, List<Map<String, Object>> mapList) {
        /*
         * 设置列表适配器
         */
        a_2 collageRecordAdapter = new a_2<>(activity, mapList, R.layout.item_drill_record, new k() {
            public ViewHolder createViewHolder(View view) {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.boxRc = view.findViewById(R.id.box_rc);
                viewHolder.txtTitle = view.findViewById(R.id.txt_title);
                viewHolder.txtTime = view.findViewById(R.id.txt_time);
                viewHolder.txtValue = view.findViewById(R.id.txt_value);
                return viewHolder;
            }

            public void bindData(ViewHolder holder, Map<String, Object> data, int position) {
                holder.txtTitle.setText(data.get("title") + "");
                holder.txtTime.setText(data.get("time") + "");
                holder.txtValue.setText(data.get("value") + "");
            }

            @Override
            public void a(Object holder, Map data, int position) {
                bindData((ViewHolder) holder, data, position);
            }

            @Override
            public Object b(View view) {
                return createViewHolder(view);
            }
        });
        return collageRecordAdapter;
    }

    static class ViewHolder {
        LinearLayout boxRc;
        TextView txtTitle;
        TextView txtTime;
        TextView txtValue;
    }
}
