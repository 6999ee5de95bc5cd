/*
 * Builds the list adapter for message rows from plain maps, each expected to carry "unread",
 * "title", "time" and "info" values such as those MessageApi.loadMessages produces. createHolder
 * looks up the five row views once per inflated row and stores them in a MessageViewHolder. bind
 * then restyles and fills those cached views for each position, so the holder is the only state
 * the two methods share.
 */
package com.elbetra.app.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.MapBinder;

import java.util.List;
import java.util.Map;

public class MessageAdapter {
    
    public static SimpleListAdapter newAdapter(BaseActivity activity, List<Map<String, Object>> messages) {

        SimpleListAdapter adapter = new SimpleListAdapter<MessageViewHolder>(activity, messages, R.layout.item_message_list, new MapBinder<MessageViewHolder>() {
            
            @Override
            public MessageViewHolder createHolder(View convertView) {
                MessageViewHolder viewHolder = new MessageViewHolder();
                viewHolder.box = convertView.findViewById(R.id.box_message);
                viewHolder.icon = convertView.findViewById(R.id.img_message_icon);
                viewHolder.title = convertView.findViewById(R.id.txt_title);
                viewHolder.time = convertView.findViewById(R.id.txt_time);
                viewHolder.info = convertView.findViewById(R.id.txt_info);
                return viewHolder;
            }
            
            @Override
            public void bind(MessageViewHolder viewHolder, Map<String, Object> dataItem, int position) {
                // The cast unboxes the value, so every map must hold a Boolean under "unread".
                // Both branches set the background, the icon and all three text colors, so a
                // recycled row never keeps the previous item's styling.
                if ((boolean) dataItem.get("unread")) {
                    viewHolder.box.setBackgroundResource(R.drawable.rect_message_bkg_unread);
                    viewHolder.icon.setImageResource(R.mipmap.img_message_white);
                    // -1 is the packed ARGB int with every bit set, which is opaque white.
                    viewHolder.title.setTextColor(-1);
                    viewHolder.time.setTextColor(activity.getResources().getColor(R.color.whiteMessageInfo));
                    viewHolder.info.setTextColor(activity.getResources().getColor(R.color.whiteMessageInfo));
                } else {
                    viewHolder.box.setBackgroundResource(R.drawable.rect_message_bkg_readed);
                    viewHolder.icon.setImageResource(R.mipmap.img_message_black_alpha);
                    viewHolder.title.setTextColor(activity.getResources().getColor(R.color.grayMessageInfo));
                    viewHolder.time.setTextColor(activity.getResources().getColor(R.color.grayMessageInfo));
                    viewHolder.info.setTextColor(activity.getResources().getColor(R.color.grayMessageInfo));
                }
    
                // Concatenating with an empty string turns any value, including null, into text.
                viewHolder.title.setText(dataItem.get("title") + "");
                viewHolder.time.setText(dataItem.get("time") + "");
                viewHolder.info.setText(dataItem.get("info") + "");
            }
        });
        return adapter;
    }
    
    /**
     * Holds the row views found in createHolder so bind does not search the layout again for each
     * position.
     */
    static class MessageViewHolder {
        LinearLayout box;
        ImageView icon;
        TextView title;
        TextView time;
        TextView info;
    }
}
