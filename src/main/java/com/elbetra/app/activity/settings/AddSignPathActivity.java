/*
 * Lets the user pick a sign-in point on a Baidu map by moving the map under a fixed centre pin,
 * shows the reverse-geocoded address of that centre, and saves it under a typed name through
 * SiteAdder. initData forwards lifecycle events to the MapView, installs the map-status listener
 * and centres the map on the location held by LocationReceiver. Each time the map stops moving,
 * its centre becomes position and geocodeLocation fills in the address text; the add button needs
 * both before it opens the name prompt. The mapMoving flag and updateAddressVisibility keep the
 * address box hidden while the map moves or the address is empty.
 */
package com.elbetra.app.activity.settings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.elbetra.app.R;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.location.LocationReceiver;
import com.elbetra.app.site.SiteAdder;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.LifeCycleListener;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.listener.DialogLifeCycleListener;
import com.kongzue.dialog.listener.InputDialogOkButtonClickListener;
import com.kongzue.dialog.util.InputInfo;
import com.kongzue.dialog.v2.InputDialog;
import com.kongzue.dialog.v2.TipDialog;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_add_sign_path)
@StatusBarColor(0)
public class AddSignPathActivity extends BaseActivity {

    private LinearLayout titleBox;
    private ImageView backButton;
    private ImageView locationButton;
    private MapView mapView;
    private LinearLayout centerPointBox;
    private LinearLayout addressBox;
    private TextView addressText;
    private LinearLayout footerBox;
    private LinearLayout addButton;

    private BaiduMap baiduMap;
    /**
     * Coordinates of the last settled map centre, or of the device location after moveToLocation;
     * it stays null until one of these runs, which the add button checks.
     */
    private LatLng position;
    /**
     * Only the most recent geocoder is kept; it is destroyed when replaced and again in onDestroy.
     */
    private GeoCoder geoCoder;
    /**
     * True from the start to the finish of a map status change; while it is set,
     * updateAddressVisibility will not show the address.
     */
    private boolean mapMoving = false;

    @Override
    public void initViews() {
        titleBox = findViewById(R.id.box_title);
        backButton = findViewById(R.id.btn_back);
        locationButton = findViewById(R.id.btn_location);
        mapView = findViewById(R.id.bmapView);
        centerPointBox = findViewById(R.id.box_center_point);
        addressBox = findViewById(R.id.box_address);
        addressText = findViewById(R.id.txt_address);
        footerBox = findViewById(R.id.box_footer);
        addButton = findViewById(R.id.btn_add);
    }

    @Override
    public void initData(JumpParameter params) {
        titleBox.setPadding(0, getStatusBarHeight(), 0, 0);
        footerBox.setPadding(0, 0, 0, getNavigationBarHeight());
        // The MapView has to receive resume, pause and destroy together with the activity; this
        // listener forwards them and also releases the geocoder on destroy.
        setLifeCycleListener(new LifeCycleListener() {
            @Override
            public void onCreate() {

            }

            @Override
            public void onResume() {
                mapView.onResume();
            }

            @Override
            public void onPause() {
                mapView.onPause();
            }

            @Override
            public void onDestroy() {
                mapView.onDestroy();
                if (geoCoder != null) geoCoder.destroy();
            }
        });

        // baiduMap is assigned before setupMapListener and moveToLocation, since both dereference
        // it.
        baiduMap = mapView.getMap();
        setupMapListener();
        moveToLocation();
    }

    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        locationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToLocation();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The address text is cleared when the map starts moving and filled only by a
                // successful reverse geocode, so an empty value means the current centre has no
                // address yet, and a null position means no centre has been set; both get the same
                // wait message.
                final String address = addressText.getText().toString().trim();
                if (isNull(address)) {
                    toast("请等待地图加载");
                    return;
                }
                if (position == null) {
                    toast("请等待地图加载");
                    return;
                }
                // The site name is capped at 10 characters; the prompt closes and the tip appears
                // only after SiteAdder reports success, and dismissing the tip ends the activity.
                InputDialog.show(e_3, "请输入签到点名称", null, "添加", new InputDialogOkButtonClickListener() {
                    @Override
                    public void onClick(final Dialog dialog, String inputText) {
                        SiteAdder.addSite(e_3, position, inputText, address, new ResultCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                if (dialog != null) dialog.dismiss();
                                TipDialog.show(e_3,"添加完成！",2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                                    @Override
                                    public void onCreate(Dialog dialog) {

                                    }

                                    @Override
                                    public void onShow(Dialog dialog) {

                                    }

                                    @Override
                                    public void onDismiss() {
                                        finish();
                                    }
                                });
                            }
                        });
                    }
                }, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setInputInfo(new InputInfo().setMAX_LENGTH(10));
            }
        });
    }

    private void geocodeLocation(LatLng position) {
        // A new GeoCoder is created on every call and replaces the field. The earlier one is
        // destroyed first, so its slow reply cannot overwrite the address text.
        if (geoCoder != null) geoCoder.destroy();
        geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {

                }
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                // A null or failed result leaves the text and the box as they were.
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {

                } else {
                    addressText.setText(result.getAddress());
                    // The box is shown through updateAddressVisibility rather than directly, so it
                    // stays hidden if a new map move has already begun.
                    updateAddressVisibility(true);
                }
            }
        });
        geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(position));
    }

    private void setupMapListener() {
        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                // As a move starts, the old address is cleared and hidden, and the pin's bottom
                // padding grows from 33 to 48 dp, lifting it while the map moves.
                addressText.setText("");
                mapMoving = true;
                centerPointBox.setPadding(0, 0, 0, dip2px(48.0F));
                updateAddressVisibility(false);
            }

            @Override
            public void onMapStatusChangeStart(MapStatus status, int reason) {

            }

            @Override
            public void onMapStatusChange(MapStatus status) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                // Once the move settles, the centre of the map status becomes the chosen position
                // and a new lookup starts; because the text was cleared when the move began, the
                // box shows only after that lookup fills it.
                mapMoving = false;
                centerPointBox.setPadding(0, 0, 0, dip2px(33.0F));
                position = baiduMap.getMapStatus().target;
                updateAddressVisibility(true);
                geocodeLocation(position);
            }
        });
    }

    /**
     * show is a request: true shows the box only when the text is non-empty and no move is under
     * way and hides it otherwise, while false always hides it. The visibility checks skip calls
     * that would change nothing.
     */
    private void updateAddressVisibility(boolean show) {
        if (show) {
            if (isNull(addressText.getText().toString().trim()) || mapMoving) {
                if (addressBox.getVisibility() == View.GONE) return;
                addressBox.setVisibility(View.GONE);
            } else {
                if (addressBox.getVisibility() == View.VISIBLE) return;
                addressBox.setVisibility(View.VISIBLE);
            }
        } else {
            if (addressBox.getVisibility() == View.GONE) return;
            addressBox.setVisibility(View.GONE);
        }
    }

    private void moveToLocation() {
        // While LocationReceiver has no fix yet, nothing happens: the map keeps its view and
        // position is left as it is.
        if (LocationReceiver.isLocationPending()) return;
        // Centres the map on the stored latitude and longitude at zoom level 17 and starts a
        // reverse geocode of that point straight away.
        position = new LatLng(LocationReceiver.latitude, LocationReceiver.longitude);
        MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                new MapStatus.Builder()
                        .target(position)
                        .zoom(17)
                        .build()
        );
        baiduMap.setMapStatus(mapStatusUpdate);
        geocodeLocation(position);
    }

}
