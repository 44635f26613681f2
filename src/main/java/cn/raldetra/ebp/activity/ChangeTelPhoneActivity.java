/*
 * Lets the user change the bound mobile number with a verification code. Tapping the code button
 * checks the number and asks the server to send a code (request code 3). When that reply reports
 * success, a 30-second TimeCount locks the button, and when it ends the voice-code row is shown.
 * Tapping save checks the number and code and posts them (request code 4). On success the screen
 * hands the new number back to its caller and closes, and request() sends nothing.
 */
package cn.raldetra.ebp.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.util.Log;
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
import cn.raldetra.ebp.util.MyLog;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.util.VerificationUtil;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * @Description: 修改绑定手机
 */
public class ChangeTelPhoneActivity extends BaseHttpActivity implements View.OnClickListener {
	private ImageView iv_back;
	private TextView iv_save;
	private EditText et_phone;
	private ImageView iv_delete;
	private EditText et_code;
	private Button bt_code;
	private LinearLayout change_tel_ll;
	private TextView change_tel_tv;
	private String phone;
	private String message;
	private TimeCount time;
	private Users user;
	private String code;

	/**
	 * 请求返回结果
	 * 
	 * @param jsonStr
	 * @see cn.raldetra.ebp.base.BaseHttpActivity#onSuccess(int, java.lang.String)
	 */
	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		// Both replies give a code field where 0 means success, and a message that is shown as a
		// toast otherwise.
		try {
			if (requestCode == 3) {// 获取验证码
				JSONObject object = JSONObjectInstrumentation.init(jsonStr);
				Log.e("yzm", jsonStr);
				int code = object.getInt("code");
				message = object.getString("message");
				if (code == 0) {
					// The countdown starts only once the server has accepted the send request, so
					// the button stays usable if the request fails.
					time.start();
				} else {
					showToast(message);

				}
			}
			if (requestCode == 4) {// 修改手机号
				JSONObject object = JSONObjectInstrumentation.init(jsonStr);
				int code = object.getInt("code");
				String message = object.getString("message");
				Log.e("yzm", jsonStr);
				if (code == 0) {
					showToast("修改成功");
					Intent intent = new Intent();
					// Returns the number still in the input box, which passed the checks in
					// onClick before request 4 was sent, under the extra key changed_phone.
					intent.putExtra("changed_phone", et_phone.getText().toString());
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					showToast(message);

				}
			}

		} catch (Exception e) {
		}
	}

	/** 发送请求的抽象方法 */
	@Override
	protected void request() {

	}

	/**
	 * 初始化页面
	 * 
	 * @see cn.raldetra.ebp.base.BaseHttpActivity#getContentView()
	 */
	@Override
	protected int getContentView() {
		return R.layout.activity_change_tel_phone;
	}

	/**
	 * 初始化控件
	 * 
	 * @see cn.raldetra.ebp.base.BaseHttpActivity#initView()
	 */
	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		// The timer runs 30000 ms and ticks every 1000 ms, so onTick redraws the button about once
		// a second.
		time = new TimeCount(30000, 1000);
		user = BamsApplication.getInstance().getUser_2();
		// The caller's current number, if given, is put in the input box with the cursor at its
		// end.
		phone = getIntent().getStringExtra("phone");
		change_tel_ll = (LinearLayout) findViewById(R.id.change_tel_answer_ll);
		change_tel_tv = (TextView) findViewById(R.id.change_tel_answer_phone);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_save = (TextView) findViewById(R.id.iv_save);
		et_phone = (EditText) findViewById(R.id.et_phone);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_code = (Button) findViewById(R.id.bt_code);

		MyLog.e("TAG", phone);
		if (!StringUtil.isEmpty(phone)) {
			et_phone.setText(phone);
			et_phone.setSelection(phone.length());
		}
		iv_back.setOnClickListener(this);
		iv_save.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		bt_code.setOnClickListener(this);
		change_tel_tv.setOnClickListener(this);
	}

	/**
	 * 控件的点击事件
	 * 
	 * @param v
	 */

	@Override
	public void onClick(View v) {
		// Shared by the code-button and voice-code cases.
		RequestParams params;
		switch (v.getId()) {
		case R.id.iv_back:// 返回键点击事件
			finish();

			break;
		case R.id.iv_save:// 确定提交点击事件
			// The phone field is updated here and on a code-button click, so later clicks use the
			// latest checked number.
			phone = et_phone.getText().toString();
			code = et_code.getText().toString();
			if (StringUtil.isEmpty(phone)) {
				showToast("请输入您的手机号");
			} else if (!VerificationUtil.isMoblie(phone)) {
				showToast("请输入正确的手机号");
			} else if (StringUtil.isEmpty(code)) {
				showToast("请填写验证码");
			} else {// 提交接口，验证码由服务器核对
				RequestParams p = new RequestParams();
				// userid is left out when no user is stored, so the server gets only mobile and
				// rndcode.
				if (user != null) {
					p.put("userid", user.getId());// 用户id
				}
				p.put("mobile", phone);// 电话号码
				p.put("rndcode", code);// 验证码
				postDialog("api/V1/editmobile?", p, 4);
			}
			break;
		case R.id.iv_delete:// 删除电话点击事件
			// Only clears the box; the phone field keeps its last value.
			et_phone.setText(null);
			break;
		case R.id.bt_code:// 获取验证码点击事件
			phone = et_phone.getText().toString();
			if (StringUtil.isEmpty(phone)) {
				showToast("请输入您的手机号");
			} else if (!VerificationUtil.isMoblie(phone)) {
				showToast("请输入正确的手机号");
			} else {
				params = new RequestParams();
				params.put("mobile", phone);
				// type 0 is sent for the text-message code, while the voice request sends -1.
				params.put("type", 0);
				getDialog("api/V1/rndcode", params, 3);
			}
			break;
		case R.id.change_tel_answer_phone:// 获取语音验证码
			params = new RequestParams();
			// Uses the phone field, which holds the number read on the last code or save click, or
			// the intent extra.
			params.put("mobile", phone);
			params.put("type", "-1");
			get("api/V1/rndVoicecode?", params);
			break;
		}

	}

	/** 获取验证码的倒计时显示事件 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			bt_code.setText("获取验证码");
			bt_code.setTextColor(Color.parseColor("#ff8800"));
			bt_code.setTextSize(14);// 设置字体大小
			bt_code.setClickable(true);
			bt_code.setBackgroundResource(R.drawable.shapeo);
			change_tel_ll.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bt_code.setClickable(false);
			// Integer division drops the fraction, so 12400 ms left shows 12秒后重发.
			bt_code.setText(millisUntilFinished / 1000 + "秒后重发");
			bt_code.setTextSize(14);// 设置字体大小
			bt_code.setTextColor(Color.parseColor("#aaaaaa"));
			bt_code.setBackgroundResource(R.drawable.shapeb);
		}
	}

}
