package com.elbetra.app.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbetra.app.R;
import com.elbetra.app.callback.ResultCallback;
import com.elbetra.app.message.MessageApi;
import com.kongzue.baseframework.BaseActivity;
import com.kongzue.baseframework.a.e;
import com.kongzue.baseframework.a.i;
import com.kongzue.baseframework.a.l;

/**
 * A coach writes a message to the members. After a successful send the screen closes and answers
 * needRefresh = true, so the message list of MessageFragment reloads; leaving without sending
 * answers nothing.
 */
@com.kongzue.baseframework.a.a_2(a = true)
@e(a = R.layout.activity_send_message)
@i(a = 0)
@l(a = true)
public class SendMessageActivity extends BaseActivity {

    private LinearLayout titleBox;
    private TextView backButton;
    private TextView sendButton;
    private EditText contentEdit;

    @Override
    public void a() {
        titleBox = findViewById(R.id.box_title);
        backButton = findViewById(R.id.btn_back);
        sendButton = findViewById(R.id.btn_send);
        contentEdit = findViewById(R.id.edit_content);
    }

    @Override
    public void a(com.kongzue.baseframework.util.e params) {
        titleBox.setPadding(0, i(), 0, 0);
    }

    @Override
    public void b() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEdit.getText().toString().trim();
                a(false, contentEdit);
                // The server judges the content (it refuses an empty one); MessageApi shows
                // "发送成功" or the server's message itself, and only a success calls back.
                MessageApi.sendMessage(e_3, content, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        setResponse(new com.kongzue.baseframework.util.e().a("needRefresh", true));
                        finish();
                    }
                });
            }
        });
    }
}
