/*
 * Shows a dialog where the user drills down province, then city, then district, from lists loaded
 * one level at a time through AddressApi.loadRegions. When the district is picked, all three are
 * reported to a ListenerBinder. The province, city and district fields hold both the preselection
 * made before show and the live picks, and a null field marks the level still to choose. Each load
 * shows the progress bar, and refreshList hides it once areaList holds the new level, which also
 * lets list clicks through again.
 */
package com.elbetra.app.dialogs;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.address.AddressApi;
import com.elbetra.app.callback.ListLoadCallback;
import com.elbetra.app.callback.ListenerBinder;
import com.elbetra.app.util.area.AreaItem;
import com.elbetra.app.util.views.AppDialog;
import com.kongzue.a.c.c_2;
import com.kongzue.baseframework.BaseActivity;

public class AddressPickerDialog {
    private AreaItem province;
    private AreaItem city;
    private AreaItem district;
    
    private AppDialog dialog;

    private ListView list;
    private ListenerBinder listener;

    private RelativeLayout button_selectProvince;
    private ImageView img_tab_province_indicator;
    private TextView txt_tab_province;

    private RelativeLayout btn_select_city;
    private ImageView img_tab_city_indicator;
    private TextView txt_tab_city;

    private RelativeLayout btn_select_district;
    private ImageView img_tab_district_indicator;
    private TextView txt_tab_district;

    /**
     * Holds the rows of the level loaded last. Item clicks index it by list position, so it must
     * match what the adapter shows.
     */
    private c_2 areaList;
    private SimpleAdapter adapter;
    private ProgressBar progressBar;
    
    /**
     * Rebuilds the adapter from areaList, binding each row's area_name value into txt_item, then
     * hides the progress bar, which unblocks item clicks. It does nothing until show has found the
     * list view.
     */
    private void refreshList(BaseActivity activity){
        if (list != null) {
            adapter = new SimpleAdapter(activity,areaList,
                    R.layout.item_text_normal,
                    new String[]{"area_name"},
                    new int[]{R.id.txt_item});
            list.setAdapter(adapter);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * A null parent_id is what the province tab and the top-level loads pass. Any other value is
     * an area id whose children are fetched.
     */
    private void loadAreas(BaseActivity activity, String parent_id) {
        AddressApi.loadRegions(activity, parent_id, new ListLoadCallback() {
            @Override
            public void onLoaded(Object obj) {
                areaList = (c_2) obj;
                refreshList(activity);
            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onError(String err) {
                activity.toast(err);
                dialog.dismiss();
            }
        });
    }

    public void dismiss(){
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The setters preselect a path before show, and show reads them to restore the tabs and choose
     * which list to load first.
     */
    public void setProvince(AreaItem province) {
        this.province = province;
    }

    public void setCity(AreaItem city) {
        this.city = city;
    }

    public void setDistrict(AreaItem district) {
        this.district = district;
    }

    /**
     * Binds the views, restores tabs from any preselected levels and starts the first list load,
     * then shows the dialog. The listener is kept so the district click can report the full path.
     */
    public void show(BaseActivity activity, ListenerBinder listener){
        this.listener = listener;
        dialog = new AppDialog(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_select_address_path, null);

        button_selectProvince = view.findViewById(R.id.btn_select_province);
        txt_tab_province = view.findViewById(R.id.txt_tab_province);
        img_tab_province_indicator = view.findViewById(R.id.img_tab_province_indicator);

        btn_select_city = view.findViewById(R.id.btn_select_city);
        txt_tab_city = view.findViewById(R.id.txt_tab_city);
        img_tab_city_indicator = view.findViewById(R.id.img_tab_city_indicator);

        btn_select_district = view.findViewById(R.id.btn_select_district);
        txt_tab_district = view.findViewById(R.id.txt_tab_district);
        img_tab_district_indicator = view.findViewById(R.id.img_tab_district_indicator);

        list = view.findViewById(R.id.list);
        progressBar = view.findViewById(R.id.progressBar);

        button_selectProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to provinces hides the lower tabs and clears all three picks, so the
                // next item click is taken as a province.
                btn_select_city.setVisibility(View.GONE);
                btn_select_district.setVisibility(View.GONE);
                img_tab_province_indicator.setVisibility(View.VISIBLE);
                txt_tab_province.setText("选择省");

                city = null;
                district = null;
                province = null;

                progressBar.setVisibility(View.VISIBLE);
                loadAreas(activity, null);
            }
        });

        btn_select_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a chosen province, since its id is the parent of the city list. Clearing
                // city makes the next click pick a city again.
                btn_select_district.setVisibility(View.GONE);
                img_tab_province_indicator.setVisibility(View.GONE);
                img_tab_city_indicator.setVisibility(View.VISIBLE);
                txt_tab_city.setText("选择市");
                district = null;
                city = null;

                progressBar.setVisibility(View.VISIBLE);
                loadAreas(activity, province.getId() + "");
            }
        });

        // With a full preselection, the chosen city's districts are loaded so the district can be
        // repicked. The city block below then skips a second load because district is set.
        if (district != null) {
            btn_select_district.setVisibility(View.VISIBLE);
            txt_tab_district.setText(district.getName());
            img_tab_district_indicator.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            loadAreas(activity, city.getId() + "");
        }

        // Example: with province and city preset and district null, both tabs show their names,
        // the district tab shows its prompt, and the city's districts load, so the next click
        // picks a district.
        if (city != null) {
            btn_select_city.setVisibility(View.VISIBLE);
            txt_tab_city.setText(city.getName());
            img_tab_city_indicator.setVisibility(View.GONE);

            btn_select_district.setVisibility(View.VISIBLE);
            txt_tab_district.setText(district == null ? "选择区" : district.getName());
            img_tab_district_indicator.setVisibility(View.VISIBLE);

            if (district == null) {
                progressBar.setVisibility(View.VISIBLE);
                loadAreas(activity, "" + city.getId());
            }
        }

        // A province with no city shows provinces again, not its cities, so the user repicks from
        // the top: the province is cleared, so the next list click is a province pick.
        if (province != null) {
            button_selectProvince.setVisibility(View.VISIBLE);
            txt_tab_province.setText(province.getName());
            if (city != null) {
                img_tab_province_indicator.setVisibility(View.GONE);
            } else {
                img_tab_province_indicator.setVisibility(View.VISIBLE);
                province = null;
                progressBar.setVisibility(View.VISIBLE);
                loadAreas(activity, null);
            }
        } else {
            loadAreas(activity, null);
        }
        // While the list is at its top, the parent may intercept the gesture; once the list can
        // scroll up, it keeps the touch. Returning false still lets the list handle the event.
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!list.canScrollVertically(-1)) {
                    list.requestDisallowInterceptTouchEvent(false);
                } else {
                    list.requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored while a load is running, because areaList still holds the
                // previous level.
                if (progressBar.getVisibility()==View.GONE) {
                    // The checks run in order: with no province, this row is a province; with both
                    // province and city set, it is the district and ends the pick; otherwise it is
                    // the city.
                    if (province == null) {
                        province = new AreaItem(areaList.b(position).b("area_id"),areaList.b(position).a("area_name"));
                        img_tab_province_indicator.setVisibility(View.GONE);
                        txt_tab_province.setText(areaList.b(position).a("area_name"));

                        btn_select_city.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadAreas(activity, areaList.b(position).b("area_id") + "");

                        txt_tab_city.setText("选择市");

                    } else {
                        // The picker closes before the listener runs, and the early return skips
                        // the district tab reset below.
                        if(city!=null){
                            district = new AreaItem(areaList.b(position).b("area_id"),areaList.b(position).a("area_name"));
                            img_tab_district_indicator.setVisibility(View.GONE);
                            txt_tab_district.setText(areaList.b(position).a("area_name"));
                            
                            dismiss();
                            AddressPickerDialog.this.listener.onPicked(province,city,district);

                            return;
                        }
                        city = new AreaItem(areaList.b(position).b("area_id"),areaList.b(position).a("area_name"));
                        img_tab_city_indicator.setVisibility(View.GONE);
                        txt_tab_city.setText(areaList.b(position).a("area_name"));

                        btn_select_district.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.VISIBLE);
                        loadAreas(activity, areaList.b(position).b("area_id")+"");
                    }
                    // Reached after a province or city pick, this puts the district tab back to
                    // its prompt, since any district shown there belongs to the old path.
                    txt_tab_district.setText("选择区");
                    
                }
            }
        });

        // Back presses and outside taps both close the dialog without calling the listener.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }
}
