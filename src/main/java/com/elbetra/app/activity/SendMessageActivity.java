package com.elbetra.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.message.MessageApi;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.interfaces.DarkStatusBarTheme;
import com.kongzue.baseframework.interfaces.Layout;
import com.kongzue.baseframework.interfaces.StatusBarColor;
import com.kongzue.baseframework.interfaces.TransparentNavigationBar;
import com.kongzue.baseframework.util.JumpParameter;

/**
 * A coach writes a message to the members. After a successful send the screen closes and answers
 * needRefresh = true, so the message list of MessageFragment reloads; leaving without sending
 * answers nothing.
 */
@DarkStatusBarTheme(true)
@Layout(R.layout.activity_send_message)
@StatusBarColor(0)
@TransparentNavigationBar(true)
public class SendMessageActivity extends BaseActivity {

    private LinearLayout titleBox;
    private TextView backButton;
    private TextView sendButton;
    private EditText contentEdit;

    @Override
    public void initViews() {
        titleBox = findViewById(R.id.box_title);
        backButton = findViewById(R.id.btn_back);
        sendButton = findViewById(R.id.btn_send);
        contentEdit = findViewById(R.id.edit_content);
    }

    @Override
    public void initData(JumpParameter params) {
        // The title bar is padded down by the status bar height, because the status bar is
        // transparent and drawn over it.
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
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so content of only whitespace reaches the server as empty.
                String content = contentEdit.getText().toString().trim();
                // The keyboard is hidden before the request, whatever its result.
                setKeyboardShown(false, contentEdit);
                // The server judges the content (it refuses an empty one); MessageApi shows
                // "发送成功" or the server's message itself, and only a success calls back.
                MessageApi.sendMessage(e_3, content, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // Set before finish, so the answer goes back with the closing screen.
                        setResponse(new JumpParameter().put("needRefresh", true));
                        finish();
                    }
                });
            }
        });
    }
}
