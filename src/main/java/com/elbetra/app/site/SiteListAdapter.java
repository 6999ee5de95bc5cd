/*
 * Builds the adapter for the site list. Each row shows the title and path from its map. Each row's
 * delete button hands that row's map back through MapCallback, and what happens next is left to
 * the callback.
 */
package com.elbetra.app.site;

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

public class SiteListAdapter {
    
    /**
     * The maps must carry the title and path keys that SiteApi.loadSites writes.
     */
    public static SimpleListAdapter createSiteAdapter(BaseActivity activity, List<Map<String, Object>> list, MapCallback callback){
        return new SimpleListAdapter<>(activity, list, R.layout.item_sign_settings, new MapBinder<SiteHolder>() {
            @Override
            public SiteHolder createHolder(View convertView) {
                SiteHolder holder = new SiteHolder();
                holder.title = convertView.findViewById(R.id.txt_title);
                holder.path = convertView.findViewById(R.id.txt_path);
                holder.deleteButton = convertView.findViewById(R.id.btn_delete);
                return holder;
            }
    
            @Override
            public void bind(SiteHolder holder, Map<String, Object> map, int position) {
                holder.title.setText(map.get("title") + "");
                holder.path.setText(map.get("path") + "");
                
                // The listener is set again on every bind. Row views are reused, so this makes a
                // click report the map now bound to the row, not one bound to it earlier.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onData(map);
                    }
                });
            }
        });
    }
    
    /**
     * Caches the row views so bind skips the findViewById lookups.
     */
    static class SiteHolder{
        TextView title;
        TextView path;
        LinearLayout deleteButton;
    }
}
