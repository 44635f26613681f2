/*
 * Changes the password after a verification code. bt_code requests a code (request 3), and success
 * starts a 30-second countdown that locks the button. When the countdown ends, the button is
 * re-enabled and the voice-code row appears. Save hashes the password with MD5 over the text plus
 * a fixed suffix, then posts it with the code (request 4). Success returns the plain typed
 * password as "changed_pwd".
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.MD5;
import cn.raldetra.ebp.util.StringUtil;

import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangePasswordActivity extends BaseHttpActivity implements
		View.OnClickListener {

	private ImageView iv_back, iv_save, iv_delete, iv_eye;
	private TextView tv_phone, change_password_tv;
	private EditText et_password, et_code;
	private Button bt_code;
	/**
	 * These fields are shared between clicks. After a save, pwd holds the hash, and verifyCode
	 * holds the message from the last code request.
	 */
	private String phone, pwd, code, verifyCode;
	private TimeCount time;
	private MD5 md;
	private Users user;
	private LinearLayout change_password_ll;

	@Override
	protected int getContentView() {

		return R.layout.activity_change_password;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		user = BamsApplication.getInstance().getUser_2();

		md = new MD5();
		// 30000 ms with 1000 ms ticks. A tick at 29999 ms left shows 29, because of integer
		// division in onTick.
		time = new TimeCount(30000, 1000);
		phone = getIntent().getStringExtra("phone");
		pwd = getIntent().getStringExtra("password");
		
		
		change_password_tv = (TextView) findViewById(R.id.change_password_answer_phone);
		change_password_ll = (LinearLayout) findViewById(R.id.change_password_answer_ll);
	
		
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_code = (Button) findViewById(R.id.bt_code);
		et_password = (EditText) findViewById(R.id.et_password);
		iv_eye = (ImageView) findViewById(R.id.iv_eye);

		if (!StringUtil.isEmpty(phone)) {
			tv_phone.setText(phone);

		}
		if (!StringUtil.isEmpty(pwd)) {
			// The field is prefilled with the password passed by the caller.
			et_password.setText(pwd);
		}

		iv_back.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		bt_code.setOnClickListener(this);
		iv_eye.setOnClickListener(this);
		change_password_tv.setOnClickListener(this);
	}

	@Override
	protected void onSuccess(int requestCode, String result) {
		try {
			int code;
			String msg;
			if (requestCode == 3) {
				JSONObject object = new JSONObject(result);
				code = object.getInt("code");
				// For request 3, message is shown only when code is non-zero.
				verifyCode = object.getString("message");
				
				if (code == 0) {
					// Only the timer's onTick disables the button, so a failed code request leaves
					// it clickable.
					time.start();
					
				} else {
					showToast(verifyCode);
				}
			}
			if (requestCode == 4) {
				JSONObject jsonObject = new JSONObject(result);
				code = jsonObject.getInt("code");
				msg = jsonObject.getString("message");
				if (code == 0) {
					showToast("修改成功");
					Intent intent = new Intent();
					intent.putExtra("changed_pwd", et_password.getText()
							.toString());
					setResult(RESULT_OK, intent);
					finish();
				} else {
					showToast("修改失败");
				}
			}
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.change_password_answer_phone:
			// Voice code request uses the number passed in, with type sent as the string "-1".
			RequestParams params = new RequestParams();
			params.put("mobile", phone);
			params.put("type", "-1");
			get("api/V1/rndVoicecode?", params);
			break;
		case R.id.iv_save:
			phone = tv_phone.getText().toString();
			code = et_code.getText().toString();
			pwd = et_password.getText().toString();
			// The hash is computed before validation, so the empty check below reads the raw
			// field, because a hash of an empty string is not empty.
			pwd = md.getMD5Str(pwd + "<PASSWORD_SALT>");
			if (StringUtil.isEmpty(code)) {
				showToast("请填写验证码");
			}
			else if (StringUtil.isEmpty(et_password.getText().toString())) {
				showToast("请填写密码");
			} else {
				RequestParams p = new RequestParams();
				if(user!=null){
					p.put("userid", user.getId());
				}
				p.put("password", pwd);
				p.put("rndcode", code);
				// Request code 4 sends the reply to the password branch of onSuccess.
				postDialog("api/V1/editpwd?", p,4);
			}
			break;
		case R.id.bt_code:
			phone = tv_phone.getText().toString();
			RequestParams params1 = new RequestParams();
			params1.put("mobile", phone);
			// Type is an int 1 here, unlike the voice request.
			params1.put("type", 1);
			getDialog("api/V1/rndcode", params1,3);
			break;
		case R.id.iv_eye:
			// Switching to plain text shows the typed characters, and the cursor is then moved
			// back to the end.
			et_password.setInputType(InputType.TYPE_CLASS_TEXT);
			et_password.setSelection(et_password.getText().toString().length());
			break;
		}
	}

	/**
	 * Inner countdown that changes bt_code and change_password_ll on the UI.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// 计时完毕时触发
			bt_code.setText("获取验证码");
			// Restores the button's orange style and clickability and shows the voice-code option.
			bt_code.setTextColor(Color.parseColor("#ff8800"));
			bt_code.setTextSize(14);
			bt_code.setClickable(true);
			bt_code.setBackgroundResource(R.drawable.shapeo);
			change_password_ll.setVisibility(LinearLayout.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// 计时过程显示
			bt_code.setClickable(false);// 防止重复点击
			bt_code.setText(millisUntilFinished / 1000 + "秒后重发");
			bt_code.setTextSize(14);
			bt_code.setTextColor(Color.parseColor("#aaaaaa"));
			bt_code.setBackgroundResource(R.drawable.shapeb);
		}

	}

	@Override
	protected void request() {

	}
}
