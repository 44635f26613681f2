/*
 * Posts the trimmed text of et_content to Constant.IdeaBack under request code 1, adding the user
 * id when a user is stored. onSuccess closes the page on a code of 0 and otherwise shows the
 * server's message.
 */
package cn.raldetra.ebp.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.Constant;
import cn.raldetra.ebp.util.StringUtil;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 意见反馈：把et_content的内容提交到Constant.IdeaBack。
 */
public class IdeaBackActivity extends BaseHttpActivity implements View.OnClickListener {

    private EditText et_content;
    private TextView tv_send;
    private Users user;

    @Override
    protected int getContentView() {
        return R.layout.activity_idea_back;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        // Read once in initView, and may be null.
        user = BamsApplication.getInstance().getUser_2();
        et_content = (EditText) findViewById(R.id.et_content);
        tv_send = (TextView) findViewById(R.id.tv_send);
        tv_send.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_send:
            // Trimmed, so text of spaces counts as empty and is refused.
            String content = et_content.getText().toString().trim();
            if (StringUtil.isEmpty(content)) {
                showToast("请输入您的意见");
            } else {
                RequestParams params = new RequestParams();
                // Without a stored user the feedback is sent without a userid.
                if (user != null) {
                    params.put("userid", user.getId());
                }
                params.put("content", content);
                postDialog(Constant.IdeaBack, params, 1);
            }
            break;
        }
    }

    @Override
    protected void onSuccess(int requestCode, String result) {
        try {
            JSONObject object = new JSONObject(result);
            // Only code 0 closes the page; otherwise the text stays so the user can resend.
            if (object.getInt("code") == 0) {
                showToast("提交成功，感谢您的反馈");
                finish();
            } else {
                showToast(object.getString("message"));
            }
        } catch (Exception e) {
            // Unparsable replies are only printed.
            e.printStackTrace();
        }
    }

    @Override
    protected void request() {

    }
}
