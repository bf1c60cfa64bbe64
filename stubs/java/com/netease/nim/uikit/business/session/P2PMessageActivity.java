package com.netease.nim.uikit.business.session;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * Stand-in for the NetEase IM UIKit's P2P chat page: the partner's account, the session's
 * messages, and a box that sends text through the IM SDK.
 */
public class P2PMessageActivity extends Activity {

    public static final String EXTRA_ACCOUNT = "account";

    private String account;
    private TextView history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = getIntent().getStringExtra(EXTRA_ACCOUNT);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(account);
        title.setTextSize(20);
        history = new TextView(this);
        final EditText input = new EditText(this);
        Button send = new Button(this);
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (input.length() > 0) {
                    NIMClient.getService(MsgService.class).sendMessage(account, input.getText().toString());
                    input.setText("");
                    showHistory();
                }
            }
        });
        page.addView(title);
        page.addView(history, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        page.addView(input);
        page.addView(send);
        setContentView(page);
        showHistory();
    }

    private void showHistory() {
        StringBuilder text = new StringBuilder();
        for (IMMessage m : NIMClient.getService(MsgService.class).readSession(account)) {
            text.append(m.getFromAccount()).append(": ").append(m.getContent()).append('\n');
        }
        history.setText(text);
    }
}
