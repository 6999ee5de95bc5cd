/*
 * Turns a list of address maps into rows of R.layout.item_address. Row views are looked up once
 * into a ViewHolder; each bind then fills consigner, mobile and a two-line address and rewires the
 * three buttons, which pass only the row position to the IntResultListener, so the caller maps it
 * back onto the list it supplied and decides what set-default, edit and delete do.
 */
package com.elbetra.app.address;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.callback.IntResultListener;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.SimpleListAdapter;
import com.kongzue.baseframework.interfaces.MapBinder;

import java.util.List;
import java.util.Map;

public class AddressListAdapters {
    public static SimpleListAdapter createAddressAdapter(BaseActivity activity, List<Map<String, Object>> list, IntResultListener listener) {
        // Rows inflate R.layout.item_address; the anonymous MapBinder supplies view-holder creation
        // (createHolder) and binding (bind) for each row.
        return new SimpleListAdapter<>(activity, list, R.layout.item_address, new MapBinder() {

            // Runs per inflated row view and stores its six children so bind only reads fields.
            public ViewHolder createViewHolder(View viewItem) {
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.titleView = viewItem.findViewById(R.id.txt_title);
                viewHolder.phoneView = viewItem.findViewById(R.id.txt_phone);
                viewHolder.addressView = viewItem.findViewById(R.id.txt_address);
                viewHolder.setDefaultButton = viewItem.findViewById(R.id.btn_set_default);
                viewHolder.editButton = viewItem.findViewById(R.id.btn_edit);
                viewHolder.deleteButton = viewItem.findViewById(R.id.btn_delete);
                return viewHolder;
            }

            public void bindViewHolder(ViewHolder viewHolder, Map<String, Object> item, int pos) {
                // The cast requires each entry of list to be a d; a plain HashMap entry would
                // throw ClassCastException here.
                d mapItem = (d) item;
                viewHolder.titleView.setText(mapItem.a("consigner"));
                viewHolder.phoneView.setText(mapItem.a("mobile"));
                // Province, city and district names are joined by spaces, then a line break and
                // the street detail: names A, B, C with detail D give "A B C\nD".
                viewHolder.addressView.setText(mapItem.a("province_name") + " " + mapItem.a("city_name") + " " + mapItem.a("district_name") + "\n" + mapItem.a("address"));
                // Set-default is hidden only when is_default equals 1; both branches set
                // visibility because a reused row view may still carry the previous row's state.
                if (mapItem.b("is_default") == 1) {
                    viewHolder.setDefaultButton.setVisibility(View.GONE);
                } else {
                    viewHolder.setDefaultButton.setVisibility(View.VISIBLE);
                }
                // Listeners are replaced on each bind so a click reports the pos of the row now
                // shown, not of the row the view first showed.
                viewHolder.setDefaultButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onSetDefault(pos);
                    }
                });
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onEdit(pos);
                    }
                });
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDelete(pos);
                    }
                });
            }

            @Override
            public void bind(Object viewHolder, Map item, int pos) {
                bindViewHolder((ViewHolder) viewHolder, item, pos);
            }

            @Override
            public Object createHolder(View viewItem) {
                return createViewHolder(viewItem);
            }
        });
    }

    /**
     * The three button fields are LinearLayout, so the btn_ ids in item_address must be
     * LinearLayout views or subclasses or the assignment throws.
     */
    static class ViewHolder {
        TextView titleView;
        TextView phoneView;
        TextView addressView;
        LinearLayout setDefaultButton;
        LinearLayout editButton;
        LinearLayout deleteButton;
    }
}
