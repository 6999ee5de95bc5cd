/*
 * Sets the user's payment password, confirmed with an SMS code sent to the phone number held in
 * UserCache. The get-code button sends the SMS and starts a once-per-second Timer that counts
 * countdown down from 60, hiding the button until the count reaches zero. The timer's ticks run on
 * a background thread and hand every UI change to runOnMain. The finish button checks the password
 * and code locally, submits them, and closes the screen once the success tip is dismissed.
 * onDestroy cancels any running timer.
 */
package com.elbetra.app.activity.settings;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.api.PayPasswordApi;
import com.elbetra.app.login.SmsApi;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.usercache.UserCache;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.listener.DialogLifeCycleListener;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.dialog.v2.WaitDialog;

import java.util.Timer;
import java.util.TimerTask;

@Layout(R.layout.activity_wz_pay_password_setting)
@StatusBarColor(0)
@TransparentNavigationBar(true)
@DarkStatusBarTheme(true)
public class WzPayPasswordSettingActivity extends BaseActivity {

    private LinearLayout boxBody;
    private ImageView btnBack;
    private EditText editPassword;
    private TextView txtPhone;
    private EditText editCode;
    private LinearLayout btnGetCode;
    private TextView txtCountdown;
    private LinearLayout boxFooter;
    private LinearLayout btnFinish;

    private Timer timer;
    /**
     * Seconds left before the code can be requested again. It is reset to 60 on each request and
     * changed only on the main thread.
     */
    private int countdown = 60;

    @Override
    public void initViews() {
        boxBody = findViewById(R.id.box_body);
        btnBack = findViewById(R.id.btn_back);
        editPassword = findViewById(R.id.edit_password);
        txtPhone = findViewById(R.id.txt_phone);
        editCode = findViewById(R.id.edit_code);
        btnGetCode = findViewById(R.id.btn_getCode);
        txtCountdown = findViewById(R.id.txt_countdown);
        boxFooter = findViewById(R.id.box_footer);
        btnFinish = findViewById(R.id.btn_finish);
    }

    @Override
    public void initData(JumpParameter bundle) {
        // The phone number is displayed from UserCache, and the SMS goes to this same cached
        // number.
        txtPhone.setText(UserCache.phone);
    }

    @Override
    public void setEvents() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown();
            }
        });
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPassword = editPassword.getText().toString().trim();
                String code = editCode.getText().toString().trim();
                // Checks run in order: empty password, password shorter than 6 characters after
                // trimming, then empty code. The first failure shows a tip and stops, so "12345"
                // with a code filled in still reports the length error.
                if (isNull(newPassword)) {
                    TipDialog.show(e_3, "请输入支付密码", 0);
                    return;
                }
                if (newPassword.length() < 6) {
                    TipDialog.show(e_3, "支付密码不能少于6位", 0);
                    return;
                }
                if (isNull(code)) {
                    TipDialog.show(e_3, "请输入验证码", 0);
                    return;
                }
                WaitDialog.show(e_3, "请稍候...");
                PayPasswordApi.setPayPassword(e_3, newPassword, code, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // finish is deferred to the tip's onDismiss so the success message is
                        // visible before the screen closes.
                        TipDialog.show(e_3, "设置完成！", 2).setDialogLifeCycleListener(new DialogLifeCycleListener() {
                            @Override
                            public void onShow(Dialog dialog) {

                            }

                            @Override
                            public void onDismiss() {
                                finish();
                            }

                            @Override
                            public void onCreate(Dialog dialog) {

                            }
                        });
                    }
                });
            }
        });
    }

    // sends the SMS code and runs a 60-second countdown before it can be requested again
    private void startCountdown() {
        String phone = UserCache.phone;
        // Only a non-empty, 11-character number is accepted; otherwise nothing is sent and the
        // countdown does not start.
        if (isNull(phone) || phone.length() != 11) {
            toast("请输入正确的手机号码");
            return;
        }
        countdown = 60;
        // Cancelling any earlier timer keeps two timers from decrementing the shared counter,
        // which would halve the wait.
        if (timer != null) {
            timer.cancel();
        }
        SmsApi.sendSms(e_3, phone);
        txtCountdown.setVisibility(View.VISIBLE);
        btnGetCode.setVisibility(View.GONE);

        timer = new Timer();
        // The first tick fires immediately (delay 0), then every 1000 ms. The first tick shows 59,
        // and the 60th tick reaches 0, cancels the timer and restores the button, about 59 seconds
        // after the request.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its task off the main thread, so the counter update and the view
                // changes are posted to the main thread.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        countdown--;
                        if (countdown == 0) {
                            timer.cancel();
                            txtCountdown.setVisibility(View.GONE);
                            btnGetCode.setVisibility(View.VISIBLE);
                        } else {
                            txtCountdown.setText(countdown + "'");
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks so they no longer post view updates after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

}
