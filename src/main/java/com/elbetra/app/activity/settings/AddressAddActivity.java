/*
 * Lets the user enter a new delivery address, or edit one passed in under the "data" jump
 * parameter, and sends it through AddressApi. initData prefills the inputs, the three area codes
 * and the picker's starting selection when a record is present. setEvents wires the area picker,
 * the submit button and back. The province, city and district codes are shared state: they come
 * either from the passed record or from the picker callback, and submit sends nothing until all
 * three are set. Whether addressData is null decides between adding and updating.
 */
package com.elbetra.app.activity.settings;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.address.AddressApi;
import com.elbetra.app.callback.ListenerBinder;
import com.elbetra.app.dialogs.AddressPickerDialog;
import com.elbetra.app.util.area.AreaItem;
import com.kongzue.a.c.d;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

@DarkStatusBarTheme(true)
@Layout(R.layout.activity_address_add)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class AddressAddActivity extends BaseActivity {

    private LinearLayout boxBody;
    private ImageView backButton;
    private EditText addresseeEdit;
    private EditText phoneEdit;
    private TextView addressSelectText;
    private EditText addressEdit;
    private LinearLayout footerBox;
    private LinearLayout finishButton;

    /**
     * Record being edited, taken from the "data" jump parameter; null means a new address, which
     * makes submit call addAddress instead of updateAddress.
     */
    private d addressData;
    /**
     * Province, city and district codes sent to the server. They are set from the edited record or
     * from the picker, each stays null until one of those sets it, and submit checks all three.
     */
    private String provinceCode;
    private String cityCode;
    private String districtCode;
    /**
     * Copied from the edited record in initData, but submit overwrites it with "1" before sending,
     * and only the add call receives it.
     */
    private String isDefault;

    /**
     * Created lazily, by initData or by the first tap on the area text, so the picker keeps its
     * preset selection across openings; onPause dismisses it if it exists.
     */
    private AddressPickerDialog addressPicker;

    @Override
    public void initViews() {
        boxBody = (LinearLayout) findViewById(R.id.box_body);
        backButton = (ImageView) findViewById(R.id.btn_back);
        addresseeEdit = (EditText) findViewById(R.id.edit_addressee);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        addressSelectText = (TextView) findViewById(R.id.btn_select_address);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        footerBox = (LinearLayout) findViewById(R.id.box_footer);
        finishButton = (LinearLayout) findViewById(R.id.btn_finish);
    }

    @Override
    public void initData(JumpParameter bundle) {
        addressData = (d) bundle.get("data");
        if (addressData != null) {
            addresseeEdit.setText(addressData.a("consigner"));
            phoneEdit.setText(addressData.a("mobile"));
            addressEdit.setText(addressData.a("address"));
            provinceCode = addressData.a("province");
            cityCode = addressData.a("city");
            districtCode = addressData.a("district");

            // The picker is created here rather than on tap so its province, city and district can
            // be preset from the record, with ids read through addressData.b and names through
            // addressData.a under the same keys used for the codes above.
            if (addressPicker == null) addressPicker = new AddressPickerDialog();
            addressPicker.setProvince(new AreaItem(addressData.b("province"), addressData.a("province_name")));
            addressPicker.setCity(new AreaItem(addressData.b("city"), addressData.a("city_name")));
            addressPicker.setDistrict(new AreaItem(addressData.b("district"), addressData.a("district_name")));

            isDefault = addressData.a("is_default");
            // Shows the area as the three names separated by single spaces, the same format the
            // picker callback writes.
            addressSelectText.setText(addressData.a("province_name") + " "
                    + addressData.a("city_name") + " "
                    + addressData.a("district_name"));
        }
    }

    @Override
    public void setEvents() {
        addressSelectText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (addressPicker == null) addressPicker = new AddressPickerDialog();
                addressPicker.show(e_3, new ListenerBinder() {
                    @Override
                    public void onPicked(AreaItem province, AreaItem city, AreaItem district) {
                        addressSelectText.setText(province.getName() + " " + city.getName() + " " + district.getName());
                        // String concatenation turns each picked id into the string stored in the
                        // code fields; for example, id 110000 gives "110000".
                        provinceCode = province.getId() + "";
                        cityCode = city.getId() + "";
                        districtCode = district.getId() + "";
                    }
                });
            }
        });

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every submit sends "1", whatever the edited record held.
                isDefault = "1";
                // Trimming means input made only of spaces reaches the isNull checks as an empty
                // string.
                String consigner = addresseeEdit.getText().toString().trim();
                String phone = phoneEdit.getText().toString().trim();
                String address = addressEdit.getText().toString().trim();
                // Checks run in on-screen order and stop at the first failure with a tip:
                // recipient, phone, the three area codes, then the detailed address.
                if (isNull(consigner)) {
                    TipDialog.show(e_3, "请输入收件人", 0);
                    return;
                }
                if (isNull(phone)) {
                    TipDialog.show(e_3, "请输入手机号码", 0);
                    return;
                }
                if (isNull(provinceCode) || isNull(cityCode) || isNull(districtCode)) {
                    TipDialog.show(e_3, "请选择收货地址", 0);
                    return;
                }
                if (isNull(address)) {
                    TipDialog.show(e_3, "请输入详细地址", 0);
                    return;
                }

                // The wait dialog is shown before either request, and this class does not dismiss
                // it.
                WaitDialog.show(e_3, "请稍候...");
                // With no edited record, addAddress receives isDefault. Otherwise updateAddress
                // receives the record's "id" and no default flag.
                if (addressData == null) {
                    AddressApi.addAddress(e_3,
                            consigner,
                            phone,
                            provinceCode,
                            cityCode,
                            districtCode,
                            address,
                            isDefault
                    );
                } else {
                    AddressApi.updateAddress(e_3,
                            addressData.a("id"),
                            consigner,
                            phone,
                            provinceCode,
                            cityCode,
                            districtCode,
                            address
                    );
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing on pause means the picker is not left showing while the activity is in the
        // background.
        if (addressPicker != null)
            addressPicker.dismiss();
    }
}
