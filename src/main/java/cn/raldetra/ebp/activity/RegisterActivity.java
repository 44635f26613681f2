/*
 * Registration screen: the user enters a mobile number, asks the server for a verification code
 * (request code 3), then sends the number, code and hashed password (request code 4). onSuccess
 * picks its branch by request code. A code of 0 in the reply starts a 30-second countdown on the
 * code button, or closes the screen after a successful registration. TimeCount locks the code
 * button while it counts down and shows the voice-code row when it ends. The fields phone and
 * params are shared between click branches, so the voice-code request sends whatever number the
 * last register or code click stored.
 */
package cn.raldetra.ebp.activity;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.util.MD5;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.util.VerificationUtil;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

// 注册界面
public class RegisterActivity extends BaseHttpActivity {

    private ImageView iv_back;
    private EditText et_password;
    private LinearLayout ll_agree;
    private TextView answer_phone;
    private Button bt_code, bt_register;
    private EditText et_phone, et_code;
    private ImageView iv_delete, iv_eye;
    private TimeCount time;
    private String phone, code, message;
    private String password;
    private RequestParams params;
    private LinearLayout answer_ll;

    /**
     * Empty body; every request on this screen is sent from the click listener.
     */
    @Override
    protected void request() {

    }

    /**
     * Both branches read an integer "code" and a string "message" from the reply; 0 means success,
     * and any other value shows the server's message. A reply that is not JSON or lacks a key
     * throws, is caught below and only printed, so the user sees nothing.
     */
    @Override
    protected void onSuccess(int requestCode, String jsonStr) {
        try {
            if (requestCode == 3) {// 获取验证码
                JSONObject object = JSONObjectInstrumentation.init(jsonStr);
                int code = object.getInt("code");
                // Stored in the field, unlike the register branch, which uses a local of the same
                // name.
                message = object.getString("message");
                if (code == 0) {
                    // The countdown starts only after the server accepts, so a failed request
                    // leaves the button clickable for a retry.
                    time.start();// 开始计时
                } else {
                    showToast(message);
                }
            }
            if (requestCode == 4) {// 注册
                JSONObject object = JSONObjectInstrumentation.init(jsonStr);
                int code = object.getInt("code");
                String message = object.getString("message");

                if (code == 0) {
                    showToast("注册成功，请登录");
                    // Closes this screen so the user goes back to log in with the new account.
                    finish();
                } else {
                    showToast(message);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        BamsApplication.getInstance().addActivity(this);
        // 30000 ms in total, with a tick every 1000 ms; onTick divides by 1000 with integer
        // division, so 29999 ms remaining shows as 29.
        time = new TimeCount(30000, 1000);
        answer_ll = (LinearLayout) findViewById(R.id.answer_ll);
        answer_phone = (TextView) findViewById(R.id.answer_phone);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_code);
        et_password = (EditText) findViewById(R.id.et_password);
        bt_code = (Button) findViewById(R.id.bt_code);
        ll_agree = (LinearLayout) findViewById(R.id.ll_agree);
        bt_register = (Button) findViewById(R.id.bt_register);

        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_eye = (ImageView) findViewById(R.id.iv_eye);

        // Both icons stay hidden until their field's text first changes.
        iv_delete.setVisibility(View.GONE);
        iv_eye.setVisibility(View.GONE);

        et_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Any change, even clearing the field, makes the icon visible; nothing hides it
                // again.
                iv_delete.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                iv_eye.setVisibility(View.VISIBLE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        iv_back.setOnClickListener(listener);
        bt_code.setOnClickListener(listener);
        ll_agree.setOnClickListener(listener);
        bt_register.setOnClickListener(listener);
        iv_delete.setOnClickListener(listener);
        answer_phone.setOnClickListener(listener);
        iv_eye.setOnClickListener(listener);

    }

    /**
     * One listener serves all seven clickable views and branches on the view id.
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_register:
                    phone = et_phone.getText().toString();
                    code = et_code.getText().toString();
                    // Only this hash, taken over the typed text plus a fixed suffix, is sent. It
                    // is computed before validation, and the empty-password check below tests the
                    // raw text, because the hash of empty text is itself not empty.
                    password = new MD5().getMD5Str(et_password.getText().toString() + "<PASSWORD_SALT>");
                    // Checks run in order (phone empty, phone format, code empty, password empty),
                    // and the first failure shows a toast and sends nothing.
                    if (StringUtil.isEmpty(phone)) {
                        showToast("请输入您的手机号");
                    } else if (VerificationUtil.isMoblie(phone) == false) {
                        showToast("请输入正确的手机号");
                    } else if (StringUtil.isEmpty(code)) {
                        showToast("请输入您的验证码");
                    } else if (StringUtil.isEmpty(et_password.getText().toString())) {
                        showToast("请设置您的密码");
                    } else {
                        params = new RequestParams();
                        // The username is sent empty; the account is keyed by the mobile number.
                        params.put("username", "");
                        params.put("mobile", phone);
                        params.put("rndcode", code);
                        params.put("password", password);

                        // Request code 4 routes the reply to the registration branch of onSuccess.
                        postDialog("https://api.shop.example/api/V1/register?", params, 4);
                    }
                    break;
                case R.id.answer_phone:
                    params = new RequestParams();
                    // phone is not reread from the field here; it holds the value stored by the
                    // last register or code click.
                    params.put("mobile", phone);
                    params.put("type", "-1");// 语音验证码
                    get("api/V1/rndVoicecode?", params);

                    break;
                case R.id.iv_delete:
                    // Clearing the text fires onTextChanged, so the delete icon stays visible.
                    et_phone.setText(null);
                    break;
                case R.id.bt_code:
                    // Stored in the field so a later voice-code request uses the same number.
                    phone = et_phone.getText().toString();
                    if (StringUtil.isEmpty(phone)) {
                        showToast("请输入您的手机号");
                    } else if (VerificationUtil.isMoblie(phone) == false) {
                        showToast("请输入正确的手机号");
                    } else {
                        params = new RequestParams();
                        params.put("mobile", phone);
                        params.put("type", 0);
                        // Request code 3 sends the reply to the branch that starts the countdown.
                        getDialog("api/V1/rndcode", params, 3);

                    }
                    break;
                case R.id.iv_back:
                    finish();
                    break;
                case R.id.iv_eye:
                    // Changes the field's input type, then puts the cursor back at the end of the
                    // existing text.
                    et_password.setInputType(1);
                    et_password.setSelection(et_password.getText().toString().length());
                    break;
            }
        }
    };

    /**
     * Countdown tied to the code button: each tick locks it and shows the seconds left, and the
     * finish restores its text, colour and background.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {// 计时完毕时触发
            bt_code.setText("获取验证码");
            bt_code.setTextColor(Color.parseColor("#ff8800"));
            bt_code.setTextSize(14);
            bt_code.setClickable(true);
            bt_code.setBackgroundResource(R.drawable.shapeo);
            // Once a countdown has ended, the voice-code row becomes visible as a second way to
            // get a code.
            answer_ll.setVisibility(View.VISIBLE);
        }

        @Override
        public void onTick(long millisUntilFinished) {// 计时过程显示
            // Set on every tick, so the button cannot send another code request while the
            // countdown runs.
            bt_code.setClickable(false);
            bt_code.setText(millisUntilFinished / 1000 + "秒后重发");
            bt_code.setTextSize(14);
            bt_code.setTextColor(Color.parseColor("#aaaaaa"));
            bt_code.setBackgroundResource(R.drawable.shapeb);
        }
    }

    /**
     * Hashes the UTF-8 bytes of str with MD5 and returns 32 uppercase hex characters; if MD5 is
     * unavailable the whole process exits.
     */
    private String getMD5Str(String str) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(str.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            System.out.println("NoSuchAlgorithmException caught!");
            System.exit(-1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        byte[] byteArray = messageDigest.digest();
        StringBuffer md5StrBuff = new StringBuffer();
        for (int i = 0; i < byteArray.length; i++) {
            // Each byte is masked to 0..255 and padded to two digits. For example, 0x0A gives "a",
            // padded to "0a", and the byte -1 masks to 255 and gives "ff". Uppercasing turns these
            // into "0A" and "FF".
            if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
            } else {
                md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
            }
        }
        return md5StrBuff.toString().toUpperCase();
    }
}
