/*
 * Collects a return shipment: the user picks a carrier from expressList and types a tracking
 * number, and OK sends both with the order id through OrderApi.shipOrder. expressList drives both
 * the spinner labels and the name and code that are sent, so a spinner position doubles as an
 * index into it. After a successful submit the dialog closes and a tip appears, and the calling
 * activity finishes when that tip is dismissed.
 */
package com.elbetra.app.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.order.OrderApi;
import com.elbetra.app.callback.ResultCallback;
import com.kongzue.a.c.c_2;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.listener.DialogLifeCycleListener;
import com.kongzue.dialog.v2.CustomDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

public class ReturnExpressDialog {
    private CustomDialog dialog;
    private Spinner expressSpinner;
    /**
     * Holds the position last reported by the spinner. It starts at 0, the first carrier, until a
     * selection event arrives.
     */
    private int selectedIndex;
    private EditText expressNoEdit;
    private TextView okButton;
    private TextView cancelButton;
    private TextView addressView;

    public void show(BaseActivity activity,String address, String orderID,c_2 expressList){
        dialog = CustomDialog.show(activity, R.layout.dialog_input_return_express, new CustomDialog.BindView() {
            @Override
            public void onBind(View v) {
                expressSpinner = v.findViewById(R.id.spinner_express_selector);
                expressNoEdit = v.findViewById(R.id.edit_expressNo);
                addressView = v.findViewById(R.id.txt_sendBack_address);
                cancelButton = v.findViewById(R.id.btn_cancel);
                okButton = v.findViewById(R.id.btn_ok);
            }
        });
        WindowManager.LayoutParams lp = dialog.getAlertDialog().getWindow().getAttributes();
        // 30dp side padding with a MATCH_PARENT width gives the dialog the screen width minus 30dp
        // per side.
        dialog.getAlertDialog().getWindow().getDecorView().setPadding(activity.dip2px(30),0,activity.dip2px(30),0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getAlertDialog().getWindow().setAttributes(lp);
        dialog.getAlertDialog().setCancelable(true);

        addressView.setText("退货邮寄地址："+address);
        
        // The labels are built in the same order as expressList, which is what lets selectedIndex
        // be used on expressList when submitting.
        String[] expressNames = new String[expressList.size()];
        for(int i=0;i<expressList.size();i++){
            expressNames[i] = expressList.b(i).a("wuliu_name");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.item_spinner_text_simple, expressNames);
        
        expressSpinner.setAdapter(adapter);
        expressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedIndex=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.doDismiss();
            }
        });
        
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String expressNo = expressNoEdit.getText().toString();

                // Only the tracking number is checked here; the carrier is taken from
                // selectedIndex.
                if(activity.isNull(expressNo)){
                    TipDialog.show(activity,"快递单号不能为空");
                    return;
                }
                
                // The wait dialog covers the request. The chosen carrier's name and code are both
                // read from the same expressList row.
                WaitDialog.show(activity,"请稍候...");
                OrderApi.shipOrder(activity, orderID, expressList.b(selectedIndex).a("wuliu_name"), expressList.b(selectedIndex).a("wuliu_code"), expressNo, new ResultCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // Success closes the form first and then shows the tip. The activity
                        // finishes only once that tip is dismissed, so the user sees the
                        // confirmation.
                        dialog.doDismiss();
                        TipDialog.show(activity,"已提交", 1, 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                            @Override
                            public void onCreate(Dialog d) {
                                
                            }

                            @Override
                            public void onShow(Dialog d) {

                            }

                            @Override
                            public void onDismiss() {
                                activity.finish();
                            }
                        });
                    }
                });
            }
        });
        
    }
}
