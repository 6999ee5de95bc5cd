/*
 * Registers a WeChat sign-in by binding it to a phone number confirmed with an SMS code.
 * startCountdown checks the phone, asks SmsApi to send a code and runs a Timer that ticks once a
 * second. Each tick moves to the main thread to update the countdown label. The timer and
 * countdown fields are shared by those ticks, later code requests and onDestroy. The finish button
 * checks phone and code, hands them with the invitation code to WechatApi, and on success switches
 * the running main screen to its me tab before closing.
 */
package com.elbetra.app.activity.login;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.login.SmsApi;
import com.elbetra.app.login.WechatApi;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.dialog.v2.TipDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A WeChat user without an account binds a phone: an SMS code is sent to it, and phone, code and an
 * optional invitation code register the WeChat profile saved at sign-in. Success opens the me tab.
 */
@DarkStatusBarTheme(true)
@Layout(R.layout.activity_bind_phone)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class BindPhoneActivity extends BaseActivity {

    private LinearLayout titleBox;
    private TextView backButton;
    private EditText phoneEdit;
    private EditText codeEdit;
    private LinearLayout getCodeButton;
    private TextView countdownText;
    private EditText invitationCodeEdit;
    private LinearLayout finishButton;

    /**
     * The running countdown, or null before the first code request; each request cancels the old
     * one and replaces it.
     */
    private Timer timer;
    /**
     * Seconds left before another code may be requested; each request resets it to 60 and each
     * tick lowers it by one.
     */
    private int countdown = 60;

    @Override
    public void initViews() {
        titleBox = findViewById(R.id.box_title);
        backButton = findViewById(R.id.btn_back);
        phoneEdit = findViewById(R.id.edit_phone);
        codeEdit = findViewById(R.id.edit_code);
        getCodeButton = findViewById(R.id.btn_getCode);
        countdownText = findViewById(R.id.txt_countdown);
        invitationCodeEdit = findViewById(R.id.edit_invitation_code);
        finishButton = findViewById(R.id.btn_finish);
    }

    @Override
    public void initData(JumpParameter params) {
        titleBox.setPadding(0, getStatusBarHeight(), 0, 0);
    }

    @Override
    public void setEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCountdown();
            }
        });
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString().trim();
                String code = codeEdit.getText().toString().trim();
                String invitationCode = invitationCodeEdit.getText().toString().trim();
                // Only the length is checked: any 11 characters after trimming pass, digits or
                // not.
                if (isNull(phone) || phone.length() != 11) {
                    TipDialog.show(e_3, "请输入正确的手机号码", 0);
                    return;
                }
                // Here the code only has to be non-empty, and the invitation code may be empty.
                if (isNull(code)) {
                    TipDialog.show(e_3, "请输入验证码", 0);
                    return;
                }
                setKeyboardShown(false, invitationCodeEdit);
                // WechatApi shows its own wait dialog and messages, saves the login and only then
                // calls back.
                WechatApi.registerWithWechat(e_3, phone, code, invitationCode, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The main screen may already be destroyed; then this screen only closes,
                        // and the main screen's token check picks the right me tab the next time
                        // it is shown.
                        if (MainActivity.getInstance() != null) {
                            MainActivity.getInstance().showMeTab();
                        }
                        finish();
                    }
                });
            }
        });
    }

    // sends the SMS code to the typed phone and runs a 60-second countdown before it can be
    // requested again
    private void startCountdown() {
        String phone = phoneEdit.getText().toString().trim();
        if (isNull(phone) || phone.length() != 11) {
            TipDialog.show(e_3, "请输入正确的手机号码", 0);
            return;
        }
        // Cancelling the old timer stops two timers from both lowering the shared countdown, which
        // would halve the wait.
        countdown = 60;
        if (timer != null) {
            timer.cancel();
        }
        // The countdown starts right after this request, without waiting for the SMS to be
        // accepted.
        SmsApi.sendSms(e_3, phone);
        countdownText.setText(countdown + "'");
        countdownText.setVisibility(View.VISIBLE);
        getCodeButton.setVisibility(View.GONE);

        timer = new Timer();
        // The first tick comes after 1 s, then one each second. From 60 the label reads 59' down
        // to 1', and the 60th tick reaches 0, stops the timer and brings the button back about 60
        // s after the tap.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on the timer's own thread, so the counter and views are changed
                // on the main thread.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        countdown--;
                        if (countdown <= 0) {
                            timer.cancel();
                            countdownText.setVisibility(View.GONE);
                            getCodeButton.setVisibility(View.VISIBLE);
                        } else {
                            countdownText.setText(countdown + "'");
                        }
                    }
                });
            }
        }, 1000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the ticks, which would otherwise keep posting changes to the views of a closed
        // screen.
        if (timer != null) {
            timer.cancel();
        }
    }
}
