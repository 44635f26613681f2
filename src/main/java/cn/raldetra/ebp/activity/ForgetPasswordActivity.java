/*
 * Resets a password in two requests that share the phone field. bt_code checks the number and asks
 * Constant.Code for an SMS code under request code 3. bt_sure checks all fields and posts the
 * phone, code and hashed password to Constant.ForgetPwd under request code 4. onSuccess tells the
 * two replies apart by request code. A 30-second TimeCount locks bt_code after a successful send,
 * and onDestroy cancels it.
 */
package cn.raldetra.ebp.activity;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.util.Constant;
import cn.raldetra.ebp.util.MD5;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.util.VerificationUtil;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 忘记密码：手机号取短信验证码，再提交新密码（与登录相同的加密方式）。
 */
public class ForgetPasswordActivity extends BaseHttpActivity implements View.OnClickListener {

    private EditText et_phone, et_code, et_password;
    private Button bt_code, bt_sure;
    private TimeCount time;
    /**
     * Holds the message of the last code-3 reply.
     */
    private String message; // 服务器返回的验证码

    @Override
    protected int getContentView() {
        return R.layout.activity_forget_password;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        // 30000 ms total with a tick each 1000 ms.
        time = new TimeCount(30000, 1000);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        bt_code = (Button) findViewById(R.id.bt_code);
        bt_sure = (Button) findViewById(R.id.bt_sure);
        bt_code.setOnClickListener(this);
        bt_sure.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone = et_phone.getText().toString();
        switch (v.getId()) {
        case R.id.bt_code:
            if (StringUtil.isEmpty(phone)) {
                showToast("请输入您的手机号");
            } else if (!VerificationUtil.isMoblie(phone)) {
                showToast("请输入正确的手机号");
            } else {
                RequestParams params = new RequestParams();
                params.put("mobile", phone);
                // type 1 is sent with the code request.
                params.put("type", 1);
                // Request code 3 routes the reply to the first branch of onSuccess.
                getDialog(Constant.Code, params, 3);
            }
            break;
        case R.id.bt_sure:
            String code = et_code.getText().toString();
            String password = et_password.getText().toString();
            if (StringUtil.isEmpty(phone)) {
                showToast("请输入您的手机号");
            } else if (!VerificationUtil.isMoblie(phone)) {
                showToast("请输入正确的手机号");
            } else if (StringUtil.isEmpty(code)) {
                showToast("请输入您的验证码");
            } else if (StringUtil.isEmpty(password)) {
                showToast("请设置您的新密码");
            } else {
                RequestParams params = new RequestParams();
                params.put("mobile", phone);
                params.put("rndcode", code);
                // The password is hashed with MD5 after a fixed suffix is appended, so the plain
                // text never goes to the server.
                params.put("password", new MD5().getMD5Str(password + "<PASSWORD_SALT>"));
                postDialog(Constant.ForgetPwd, params, 4);
            }
            break;
        }
    }

    @Override
    protected void onSuccess(int requestCode, String result) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            // A code of 0 starts the countdown, which locks bt_code; any other code shows the
            // server's message and leaves the button free for another try.
            if (requestCode == 3) { // 获取验证码
                message = object.getString("message");
                if (code == 0) {
                    time.start();
                } else {
                    showToast(message);
                }
            }
            if (requestCode == 4) { // 重设密码
                // Only a reply with code 0 closes the page; otherwise the user stays to correct
                // the input.
                if (code == 0) {
                    showToast("密码已重设，请登录");
                    finish();
                } else {
                    showToast(object.getString("message"));
                }
            }
        } catch (Exception e) {
            // A reply that is not JSON or lacks code or message is only printed, with no toast.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so its ticks do not touch bt_code after the page is gone.
        time.cancel();
        super.onDestroy();
    }

    @Override
    protected void request() {

    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            bt_code.setText("获取验证码");
            bt_code.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick disables the button again, and onFinish restores both text and
            // clickability.
            bt_code.setClickable(false);
            // Integer division drops the remainder, so 12500 ms left shows 12.
            bt_code.setText(millisUntilFinished / 1000 + "秒后重发");
        }
    }
}
