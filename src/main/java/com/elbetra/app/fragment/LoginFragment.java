/*
 * Shows a two-tab login screen: one tab offers WeChat sign-in, the other a username and password
 * form. selectedType records the chosen tab, and updateTabs repaints both tab headers and swaps
 * which of normalBox and coachBox is visible; initData calls it once, so the screen opens on the
 * normal tab. The password path checks both inputs, hides the keyboard and calls LoginApi, and on
 * success asks the host MainActivity to show its Me tab. The WeChat path stores the returned
 * profile under the wechat preference group and then passes the openid to
 * WechatApi.checkRegistered.
 */
package com.elbetra.app.fragment;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbetra.app.App;
import com.elbetra.app.R;
import com.elbetra.app.activity.MainActivity;
import com.elbetra.app.activity.WebActivity;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.login.LoginApi;
import com.elbetra.app.login.WechatApi;
import com.kongzue.baseframework.BaseFragment;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.util.JumpParameter;
import com.kongzue.baseframework.util.Preferences;
import com.kongzue.dialog.v2.MessageDialog;
import com.kongzue.dialog.v2.TipDialog;
import com.kongzue.wechatsdkhelper.WeChatLogin;
import com.kongzue.wechatsdkhelper.listener.WeChatLoginListener;

import java.util.Map;

@Layout(R.layout.fragment_login)
public class LoginFragment extends BaseFragment {

    /**
     * Tab header views. updateTabs recolours the two texts and toggles the two icons so that only
     * the selected tab shows its icon.
     */
    private RelativeLayout normalUserTab;
    private TextView normalUserText;
    private ImageView normalUserIcon;
    private RelativeLayout coachUserTab;
    private TextView coachUserText;
    private ImageView coachUserIcon;
    
    /**
     * normalBox is the WeChat sign-in area, and clicking it starts WeChat login. coachBox holds
     * the username and password form. updateTabs keeps exactly one of the two visible.
     */
    private LinearLayout normalBox;
    private LinearLayout coachBox;
    private EditText usernameInput;
    private EditText passwordInput;
    private TextView coachLoginButton;
    private TextView licenseButton;

    /**
     * Values for selectedType. updateTabs paints any value other than TYPE_NORMAL as the coach
     * tab.
     */
    public final int TYPE_NORMAL = 0;
    public final int TYPE_COACH = 1;
    /**
     * Starts on the normal tab. Only the two tab click listeners change it, and each then calls
     * updateTabs.
     */
    private int selectedType = TYPE_NORMAL;

    /**
     * Looks up every view field from the fragment layout. initData and setEvents dereference these
     * fields, so the lookup has to happen before they use them.
     */
    @Override
    public void initViews() {
        normalUserTab = (RelativeLayout) findViewById(R.id.btn_tab_normalUser);
        normalUserText = (TextView) findViewById(R.id.txt_tab_normalUser);
        normalUserIcon = (ImageView) findViewById(R.id.img_tab_normalUser);
        coachUserTab = (RelativeLayout) findViewById(R.id.btn_tab_coachUser);
        coachUserText = (TextView) findViewById(R.id.txt_tab_coachUser);
        coachUserIcon = (ImageView) findViewById(R.id.img_tab_coachUser);
        normalBox = (LinearLayout) findViewById(R.id.box_normal);
        coachBox = (LinearLayout) findViewById(R.id.box_coach);
        usernameInput = (EditText) findViewById(R.id.edit_username);
        passwordInput = (EditText) findViewById(R.id.edit_password);
        coachLoginButton = (TextView) findViewById(R.id.btn_coach_login);
        licenseButton = (TextView) findViewById(R.id.btn_license);
    }

    /**
     * Paints the first tab state from selectedType, which is still TYPE_NORMAL here.
     */
    @Override
    public void initData() {
        updateTabs();
    }

    @Override
    public void setEvents() {
        passwordInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on the password field runs the same validation and login as the coach
                // button, once, when the key comes up.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP)
                    coachLoginButton.callOnClick();
                // Returning false leaves the key event unconsumed, so the EditText still gets its
                // usual handling of the key.
                return false;
            }
        });
        
        // Opens WebActivity on the agreement page under App.baseUrl, passed as the url parameter.
        licenseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jump(WebActivity.class, new JumpParameter().put("url", App.baseUrl + "/index/index/agreement.html"));
            }
        });

        // Tab clicks only change selectedType and repaint. They start no login and clear no input.
        normalUserTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = TYPE_NORMAL;
                updateTabs();
            }
        });
        coachUserTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedType = TYPE_COACH;
                updateTabs();
            }
        });

        // Checks and submits the password form. Both fields are trimmed first, so input of only
        // spaces counts as empty and stops here with a tip. The username is checked before the
        // password, so when both are empty only the username tip appears.
        coachLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = usernameInput.getText().toString().trim();
                if (isNull(username)) {
                    TipDialog.show(activity, "用户名不能为空", 0);
                    return;
                }
                String password = passwordInput.getText().toString().trim();
                if (isNull(password)) {
                    TipDialog.show(activity, "密码不能为空", 0);
                    return;
                }
                // Hides the soft keyboard tied to the password field before the request starts.
                activity.setKeyboardShown(false, passwordInput);
                
                // Only success is handled here. The cast means this fragment must be hosted by
                // MainActivity, and showMeTab is the step that moves the screen on after login.
                LoginApi.loginWithPassword(activity, username, password, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        ((MainActivity) activity).showMeTab();
                    }
                });
            }
        });

        // Tapping anywhere in the WeChat area starts WeChat login. Cancelling does nothing, and
        // errors show a dialog whose button only closes it.
        normalBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeChatLogin.login(activity, new WeChatLoginListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(int errorStatus) {
                        // -1: WeChat is not installed
                        if (errorStatus == -1) {
                            MessageDialog.show(activity, "提示", "您未安装微信，请下载微信后再试", "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        } else {
                            // Any status other than -1 is logged and reported with one generic
                            // failure message.
                            log("errorStatus=" + errorStatus);
                            MessageDialog.show(activity, "提示", "登录微信失败", "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(final Map<String, String> userInfo) {
                        // Reading the profile, writing the preferences and starting the
                        // registration check all run inside this main-thread runnable.
                        runOnMain(new Runnable() {
                            @Override
                            public void run() {

                                // Each field is read by its map key. A key missing from the map
                                // yields null, and that null is stored as it is.
                                String openid = userInfo.get("openid");
                                String nickname = userInfo.get("nickname");
                                String sex = userInfo.get("sex");
                                String language = userInfo.get("language");
                                String headimgurl = userInfo.get("headimgurl");
                                String unionid = userInfo.get("unionid");
                                String province = userInfo.get("province");
                                String city = userInfo.get("city");

                                // Every value goes under the wechat preference group, keyed by the
                                // same name the map uses.
                                Preferences.getInstance().putString(activity, "wechat", "nickname", nickname);
                                Preferences.getInstance().putString(activity, "wechat", "openid", openid);
                                Preferences.getInstance().putString(activity, "wechat", "nickname", nickname);
                                Preferences.getInstance().putString(activity, "wechat", "sex", sex);
                                Preferences.getInstance().putString(activity, "wechat", "language", language);
                                Preferences.getInstance().putString(activity, "wechat", "headimgurl", headimgurl);
                                Preferences.getInstance().putString(activity, "wechat", "unionid", unionid);
                                Preferences.getInstance().putString(activity, "wechat", "province", province);
                                Preferences.getInstance().putString(activity, "wechat", "city", city);

                                // Only the openid is passed on from the profile. Nothing in this
                                // fragment changes screens on the WeChat path itself.
                                WechatApi.checkRegistered(activity, openid);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Repaints both tabs from selectedType. The selected tab gets white text and a visible icon,
     * and the other gets whiteAlpha75 text and a hidden icon. The matching input box is shown, and
     * the other box is set to GONE so it takes no space.
     */
    private void updateTabs() {
        if (selectedType == TYPE_NORMAL) {
            normalUserText.setTextColor(getResources().getColor(R.color.white));
            coachUserText.setTextColor(getResources().getColor(R.color.whiteAlpha75));
            normalUserIcon.setVisibility(View.VISIBLE);
            coachUserIcon.setVisibility(View.GONE);
            
            normalBox.setVisibility(View.VISIBLE);
            coachBox.setVisibility(View.GONE);
        } else {
            normalUserText.setTextColor(getResources().getColor(R.color.whiteAlpha75));
            coachUserText.setTextColor(getResources().getColor(R.color.white));
            normalUserIcon.setVisibility(View.GONE);
            coachUserIcon.setVisibility(View.VISIBLE);
            
            normalBox.setVisibility(View.GONE);
            coachBox.setVisibility(View.VISIBLE);
        }
    }
}
