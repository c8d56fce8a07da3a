// Stand-in for Udesk's chat screen (cn.udesk.activity.UdeskChatActivity): a plain screen naming the chat it was opened for.
package cn.udesk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class UdeskChatActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView view = new TextView(this);
        view.setText(String.valueOf(getIntent().getStringExtra("nick_name")));
        setContentView(view);
    }
}
