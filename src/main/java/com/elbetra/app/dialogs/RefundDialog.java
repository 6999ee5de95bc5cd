/*
 * Shows a refund form with an amount and a reason, checks the amount against maxPrice, and hands
 * both texts to a PairCallback.
 */
package com.elbetra.app.dialogs;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.callback.PairCallback;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.dialog.v2.CustomDialog;
import com.kongzue.dialog.v2.TipDialog;

public class RefundDialog {
    private CustomDialog dialog;
    private EditText reasonEdit;
    private EditText priceEdit;
    private TextView okButton;
    private TextView cancelButton;
    private TextView tipView;

    public void show(BaseActivity activity,String priceTip,String priceSuffix,double maxPrice, PairCallback callback){
        dialog = CustomDialog.show(activity, R.layout.dialog_refund, new CustomDialog.BindView() {
            @Override
            public void onBind(View v) {
                // The code after CustomDialog.show reads these fields at once, so it depends on
                // onBind having run by the time show returns.
                tipView = v.findViewById(R.id.txt_tip);
                priceEdit = v.findViewById(R.id.edit_price);
                reasonEdit = v.findViewById(R.id.edit_reason);
                cancelButton = v.findViewById(R.id.btn_cancel);
                okButton = v.findViewById(R.id.btn_ok);
            }
        });
        WindowManager.LayoutParams lp = dialog.getAlertDialog().getWindow().getAttributes();
        // Side padding of 30dp with a MATCH_PARENT width makes the dialog span the screen minus
        // 30dp on each side.
        dialog.getAlertDialog().getWindow().getDecorView().setPadding(activity.dip2px(30),0,activity.dip2px(30),0);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getAlertDialog().getWindow().setAttributes(lp);
        dialog.getAlertDialog().setCancelable(true);

        // maxPrice is concatenated as a double, so a maximum of 12 appears as 12.0 between
        // priceTip and priceSuffix.
        tipView.setText("退款金额：（最多"+priceTip+""+maxPrice+""+priceSuffix+"）");

        // With nothing refundable, the amount is fixed: a maxPrice of 0 fills in 0.0 and locks the
        // field, and OK then passes, since 0 lies within the 0 to maxPrice range.
        if (maxPrice<=0){
            priceEdit.setText(""+maxPrice);
            priceEdit.setEnabled(false);
        }
        
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.getAlertDialog().dismiss();
            }
        });
        
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = priceEdit.getText().toString();
                String reason = reasonEdit.getText().toString();
                if(activity.isNull(price)){
                    TipDialog.show(activity,"退款金额不能为0");
                    return;
                }
                if(activity.isNull(reason)){
                    TipDialog.show(activity,"请填写退款原因");
                    return;
                }
                try{
                    double pp = Double.parseDouble(price);
                    // The allowed range is inclusive at both ends. Text that does not parse as a
                    // double lands in the catch instead.
                    if(pp<0||pp>maxPrice){
                        TipDialog.show(activity,"退款金额不能超过最大金额");
                        return;
                    }
                }catch (Exception e){
                    TipDialog.show(activity,"请填写正确的退款金额");
                    return;
                }
                
                // The callback gets the raw texts, not the parsed number. The dialog is left open
                // here; only cancel dismisses it.
                callback.onEntry(price,reason);
            }
        });
        
    }
}
