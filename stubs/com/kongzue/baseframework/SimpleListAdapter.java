/* Stand-in for the obfuscated kongzue activity/fragment framework, written from the app's calls:
 * the list adapter (a BaseAdapter). Single-layout mode: every row inflates one layout; the binder
 * (MapBinder for map rows, DataBinder for typed rows) makes a holder once per inflated view (kept in the
 * view's tag) and binds the row on every getView. Multi-type mode: a map from the row type (Integer) to
 * its layout, the type being the Integer under each row map's "type" key; the MultiTypeBinder callbacks
 * make and bind the holders. The adapter shows the list it was given, so callers change that list and
 * call notifyDataSetChanged(). */
package com.kongzue.baseframework;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.kongzue.baseframework.interfaces.MultiTypeBinder;
import com.kongzue.baseframework.interfaces.DataBinder;
import com.kongzue.baseframework.interfaces.MapBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SimpleListAdapter<T> extends BaseAdapter {

    /** What a row view's tag holds: its type and its holder. */
    private static final class Tag {
        final int type;
        final Object holder;

        Tag(int type, Object holder) {
            this.type = type;
            this.holder = holder;
        }
    }

    private final Context context;
    private final List<?> list;
    private final int layoutId;
    private final MapBinder<T> mapBinder;
    private final DataBinder<T, ?> typedBinder;
    private final Map<?, ?> layouts;
    private final MultiTypeBinder typeBinder;
    /** The multi-type mode's row types in ascending order; index = Android view type. */
    private final List<Integer> types = new ArrayList<>();

    /** Single layout, rows are maps bound by binder. */
    public SimpleListAdapter(Context context, List<Map<String, Object>> list, int layoutId, MapBinder<T> binder) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
        this.mapBinder = binder;
        this.typedBinder = null;
        this.layouts = null;
        this.typeBinder = null;
    }

    /** Single layout, rows of type D bound by binder. */
    public <D> SimpleListAdapter(Context context, List<D> list, int layoutId, DataBinder<T, D> binder) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
        this.mapBinder = null;
        this.typedBinder = binder;
        this.layouts = null;
        this.typeBinder = null;
    }

    /**
     * Several row types: layouts maps each row type (Integer) to its layout id (Integer); each row
     * map carries its type under "type".
     */
    public SimpleListAdapter(Context context, List<Map<String, Object>> list, Map layouts, MultiTypeBinder binder) {
        this.context = context;
        this.list = list;
        this.layoutId = 0;
        this.mapBinder = null;
        this.typedBinder = null;
        this.layouts = layouts;
        this.typeBinder = binder;
        for (Object key : layouts.keySet()) types.add(((Number) key).intValue());
        Collections.sort(types);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return typeBinder == null ? 1 : Math.max(1, types.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (typeBinder == null) return 0;
        int index = types.indexOf(rowType(position));
        if (index < 0) {
            throw new IllegalStateException("row " + position + " has type " + rowType(position) + ", which has no layout");
        }
        return index;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = typeBinder == null ? 0 : rowType(position);
        View view = convertView;
        Tag tag = view != null && view.getTag() instanceof Tag ? (Tag) view.getTag() : null;
        if (tag == null || tag.type != type) {
            int layout = typeBinder == null ? layoutId : layoutOf(type);
            view = LayoutInflater.from(context).inflate(layout, parent, false);
            Object holder;
            if (mapBinder != null) {
                holder = mapBinder.createHolder(view);
            } else if (typedBinder != null) {
                holder = typedBinder.createHolder(view);
            } else {
                holder = typeBinder.createHolder(type, view);
            }
            tag = new Tag(type, holder);
            view.setTag(tag);
        }
        Object row = list.get(position);
        if (mapBinder != null) {
            mapBinder.bind((T) tag.holder, (Map<String, Object>) row, position);
        } else if (typedBinder != null) {
            ((DataBinder) typedBinder).bind(tag.holder, row, position);
        } else {
            typeBinder.bind(type, tag.holder, (Map<String, Object>) row, position);
        }
        return view;
    }

    private int rowType(int position) {
        Object row = list.get(position);
        Object type = row instanceof Map ? ((Map<?, ?>) row).get("type") : null;
        if (!(type instanceof Number)) {
            throw new IllegalStateException("row " + position + " has no Integer \"type\"");
        }
        return ((Number) type).intValue();
    }

    private int layoutOf(int type) {
        for (Map.Entry<?, ?> entry : layouts.entrySet()) {
            if (((Number) entry.getKey()).intValue() == type) return ((Number) entry.getValue()).intValue();
        }
        throw new IllegalStateException("no layout for row type " + type);
    }
}
