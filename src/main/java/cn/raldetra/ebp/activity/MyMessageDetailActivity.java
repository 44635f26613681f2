/*
 * Shows the title, time and content of the MyMessage passed in the Intent under the key MyMessage;
 * nothing is requested from the server.
 */
package cn.raldetra.ebp.activity;

import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.MyMessage;

/**
 * 系统消息详情：显示Intent中的MyMessage的标题、时间和内容。
 */
public class MyMessageDetailActivity extends BaseHttpActivity {

    private TextView tv_title, tv_time, tv_content;

    @Override
    protected int getContentView() {
        return R.layout.activity_my_message_detail;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_content = (TextView) findViewById(R.id.tv_content);
        // A missing or differently keyed extra gives null, and the three text views keep their
        // layout text.
        MyMessage message = (MyMessage) getIntent().getSerializableExtra("MyMessage");
        if (message != null) {
            tv_title.setText(message.getTitle());
            tv_time.setText(message.getPost_time());
            tv_content.setText(message.getContent());
        }
    }

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String result) {

    }
}
