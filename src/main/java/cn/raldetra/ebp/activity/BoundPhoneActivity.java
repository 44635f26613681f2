/*
 * Binds a mobile number to the user. The typed number is checked, then a code request goes out
 * tagged with key 3, or a bind request tagged with key 4. onSuccess sorts the server replies by
 * that key. A code reply with code 0 starts a 30-second countdown that locks the code button, and
 * when the countdown ends the voice-code row is shown. A successful bind copies the returned
 * fields into a new Users object, stores it in the application and serializes it to the private
 * file "user_info". It then switches the main screen to its first tab and closes.
 */
package cn.raldetra.ebp.activity;

import android.content.Context;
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
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.util.VerificationUtil;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public class BoundPhoneActivity extends BaseHttpActivity implements View.OnClickListener{

	private ImageView iv_back_bound_phone,iv_delete_bound_phone;
	private TextView iv_save_bound_phone,change_tel_tv_bound_phone;
	private EditText et_phone_bound_phone,et_code_bound_phone;
	private Button bt_code_bound_phone;
	/**
	 * phone_bound_phone starts as the "phone" extra and is overwritten from the edit text whenever
	 * save or the code button is pressed; the voice-code request sends whatever value it last
	 * held.
	 */
	private String phone_bound_phone,code_bound_phone,message_bound_phone;
	private TimeCount time;
	private Users user_bound_phone;//用户
	private LinearLayout change_tel_ll_bound_phone;
	@Override
	protected int getContentView() {
		return R.layout.activity_bound_phone;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		// 30000 ms with 1000 ms ticks gives about thirty onTick calls, and the label counts down
		// from about 30 seconds.
		time = new TimeCount(30000, 1000);// 构造CountDownTimer对象
		user_bound_phone = BamsApplication.getInstance().getUser_2();
		phone_bound_phone = getIntent().getStringExtra("phone");
		change_tel_ll_bound_phone =(LinearLayout)findViewById(R.id.change_tel_answer_ll_bound_phone);
		change_tel_tv_bound_phone=(TextView)findViewById(R.id.change_tel_answer_phone_bound_phone);
		iv_back_bound_phone=(ImageView)findViewById(R.id.iv_back_bound_phone);
		iv_save_bound_phone=(TextView)findViewById(R.id.iv_save_bound_phone);
		et_phone_bound_phone=(EditText)findViewById(R.id.et_phone_bound_phone);
		iv_delete_bound_phone =(ImageView)findViewById(R.id.iv_delete_bound_phone);
		et_code_bound_phone =(EditText)findViewById(R.id.et_code_bound_phone);
		bt_code_bound_phone = (Button)findViewById(R.id.bt_code_bound_phone);
		// Prefills the number and puts the cursor after its last digit so the user can keep
		// typing.
		if(!StringUtil.isEmpty(phone_bound_phone)){
			et_phone_bound_phone.setText(phone_bound_phone);
			et_phone_bound_phone.setSelection(phone_bound_phone.length());
		}
		iv_back_bound_phone.setOnClickListener(this);
		iv_save_bound_phone.setOnClickListener(this);
		iv_delete_bound_phone.setOnClickListener(this);
		bt_code_bound_phone.setOnClickListener(this);
		change_tel_tv_bound_phone.setOnClickListener(this);
		
	}

	@Override
	protected void request() {

	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.change_tel_answer_phone_bound_phone://获取语音验证码
			RequestParams params1 = new RequestParams();
			params1.put("mobile", phone_bound_phone);
			params1.put("type", "-1");
			get("api/V1/rndVoicecode?", params1);
			break;
		case R.id.iv_back_bound_phone:
			finish();
			break;
		case R.id.iv_save_bound_phone://添加手机号
			phone_bound_phone = et_phone_bound_phone.getText().toString();
			code_bound_phone = et_code_bound_phone.getText().toString();
			// Checks run in order (empty number, bad format, empty code), and only the first
			// failure is toasted.
			if (StringUtil.isEmpty(phone_bound_phone)) {
				showToast("请输入您的手机号");
			}else if(!VerificationUtil.isMoblie(phone_bound_phone)){
				showToast("请输入正确的手机号");
			}else if(StringUtil.isEmpty(code_bound_phone)){
				showToast("请填写验证码");
			}else{
				RequestParams params = new RequestParams();
				// userid is added only when a user is held; the number and code are always sent.
				if(user_bound_phone!=null){
					params.put("userid", user_bound_phone.getId());
				}
				params.put("mobile", phone_bound_phone);
				params.put("rndcode", code_bound_phone);
				// Key 4 routes the reply to the bind branch of onSuccess.
				postDialog("api/V1/bindmobile?", params, 4);
			}
			break;
		case R.id.iv_delete_bound_phone:
			et_phone_bound_phone.setText(null);
			break;
		case R.id.bt_code_bound_phone:
			phone_bound_phone = et_phone_bound_phone.getText().toString();
			if(StringUtil.isEmpty(phone_bound_phone)){
				showToast("请输入您的手机号");
			}else if(!VerificationUtil.isMoblie(phone_bound_phone)){
				showToast("请输入正确的手机号");
			}else{
				RequestParams params = new RequestParams();
				params.put("mobile", phone_bound_phone);
				params.put("type", -1);
				// Key 3 routes the reply to the countdown branch of onSuccess.
				getDialog("api/V1/rndcode",params,3);
			}
			break;
		}
	}
	/**
	 * An inner (non-static) class so the timer callbacks can reach the activity's button and
	 * voice-code row.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			bt_code_bound_phone.setText("获取验证码");
			bt_code_bound_phone.setTextColor(Color.parseColor("#ff8800"));	
			bt_code_bound_phone.setTextSize(14);
			bt_code_bound_phone.setClickable(true);		
			bt_code_bound_phone.setBackgroundResource(R.drawable.shapeo);
			change_tel_ll_bound_phone.setVisibility(View.VISIBLE);

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// The button stays unclickable for the whole countdown so no new code can be
			// requested; the label shows whole seconds, e.g. 15400 ms gives "15秒后重发".
			bt_code_bound_phone.setClickable(false);
			bt_code_bound_phone.setText(millisUntilFinished / 1000 + "秒后重发");
			bt_code_bound_phone.setTextSize(14);
			bt_code_bound_phone.setTextColor(Color.parseColor("#aaaaaa"));
			bt_code_bound_phone.setBackgroundResource(R.drawable.shapeb);
		}
	}
	
	@Override
	protected void onSuccess(int key, String result) {
		try {
			switch (key) {
			case 3:
				JSONObject object = JSONObjectInstrumentation.init(result);
				// In both branches a code of 0 means success; any other code shows the server's
				// message.
				int code = object.getInt("code");
				message_bound_phone = object.getString("message");
				if (code == 0) {
					time.start();
				} else {
					showToast(message_bound_phone);
				}
				break;
			case 4:
				JSONObject object1 = JSONObjectInstrumentation.init(result);
				int code1 = object1.getInt("code");
				String message = object1.getString("message");
				Log.e("ys", "绑定手机号成功===");
				if (code1 == 0) {
					showToast("绑定成功");
					// Each getString throws if its field is absent, and the exception skips
					// everything after it in this branch, including saving and closing.
					JSONObject json1 = object1.getJSONObject("data");
					Users user = new Users();
					// user_bound_phone is pointed at the new object so the file written below
					// holds the freshly bound user.
					user_bound_phone = user;
					user.setId(json1.getString("id"));
					user.setGroup_id(json1.getString("group_id"));
					user.setUser_name(json1.getString("user_name"));
					user.setPassword(json1.getString("password"));
					user.setSalt(String.valueOf(json1.getString("salt")));
					user.setEmail(json1.getString("email"));
					user.setNick_name(json1.getString("nick_name"));
					user.setAvatar(String.valueOf(json1.getString("avatar")));
					user.setMobile(String.valueOf(json1.getString("mobile")));
					user.setPoint(String.valueOf(json1.getString("point")));
					user.setSex(String.valueOf(json1.getString("sex")));
					user.setAmount(String.valueOf(json1.getString("amount")));
					user.setExp(String.valueOf(json1.getString("exp")));
					user.setStatus(String.valueOf(json1.getString("status")));
					user.setReg_time(String.valueOf(json1.getString("reg_time")));
					user.setWxCard(String.valueOf(json1.getString("wxCard")));
					// 把信息写入文件
					BamsApplication.getInstance().setUser(user);
					ObjectOutputStream oos = null;
					try {
						// MODE_PRIVATE replaces any earlier "user_info" content with this user.
						FileOutputStream fos = context.openFileOutput("user_info", Context.MODE_PRIVATE);
						oos = new ObjectOutputStream(fos);
						oos.writeObject(user_bound_phone);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						// oos stays null if opening the file failed, so it is closed only when the
						// stream was created, even after a write error.
						if(oos != null){
							try {
								oos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Uses MainActivity's static views to select the first tab and reset the "my"
					// tab's highlight before this screen closes.
					MainActivity.viewPager.setCurrentItem(0);
					MainActivity.ll_main.setSelected(true);
					MainActivity.ll_my.setSelected(false);
					MainActivity.tv_my.setTextColor(Color.parseColor("#333333"));
					finish();
				} else {
					showToast(message);
				}
				break;
			}
		} catch (Exception e) {
		}
	}
}
