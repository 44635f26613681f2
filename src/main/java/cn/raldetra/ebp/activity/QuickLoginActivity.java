/*
 * Logs a user in with a mobile number and a one-time code. The code button requests a text code
 * under reply code 1, and when the server accepts, a 30-second countdown locks the button. When
 * the countdown ends, the button unlocks and a voice-code option appears. Login checks the input
 * locally and posts the number and code under reply code 2. On success it builds a Users object
 * from the reply, stores it in the ACache, the application and a private file, sends two
 * broadcasts and opens MainActivity.
 */
package cn.raldetra.ebp.activity;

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
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.util.MyLog;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

public class QuickLoginActivity extends BaseHttpActivity implements
		View.OnClickListener {
	ImageView iv_back, iv_delete;
	EditText quick_phone, quick_yzm;
	Button quick_code, quick_login;
	String yzm;
	/**
	 * m holds the last server message, shown as a toast when a request fails; phone holds the
	 * number last read from the input.
	 */
	String m, phone;
	private TimeCount time;
	ACache ache;
	Users user;
	LinearLayout quick_answer_ll;
	TextView quick_answer_phone;

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {

		try {

			// The server message goes into both yzm and m. On a non-zero code it is shown as a
			// toast and the countdown never starts, so the button stays clickable.
			if (requestCode == 1) {

				Log.e("quickLogin", "code response received");
				JSONObject obj = JSONObjectInstrumentation.init(jsonStr);
				int code1 = obj.getInt("code");
				yzm = obj.getString("message");
				m = obj.getString("message");

				if (code1 == 0) {
					time.start();
				} else {
					showToast(m);
				}
			}
			if (requestCode == 2) {
				JSONObject obj1 = JSONObjectInstrumentation.init(jsonStr);
				int code2 = obj1.getInt("code");
				m = obj1.getString("message");
				Log.e("quickLogin", "login response received");
				if (code2 == 0) {
					// Every field is read with getString, so a reply missing any of these keys
					// throws, the outer catch prints it, and the user stays on this screen.
					JSONObject json = obj1.getJSONObject("data");
					user = new Users();

					user.setId(json.getString("id"));
					user.setGroup_id(json.getString("group_id"));
					user.setUser_name(json.getString("user_name"));
					user.setPassword(json.getString("password"));
					user.setSalt(String.valueOf(json.getString("salt")));
					user.setEmail(String.valueOf(json.getString("email")));
					user.setNick_name(json.getString("nick_name"));
					user.setAvatar(String.valueOf(json.getString("avatar")));
					user.setMobile(String.valueOf(json.getString("mobile")));
					user.setPoint(String.valueOf(json.getString("point")));
					user.setSex(String.valueOf(json.getString("sex")));
					user.setAmount(String.valueOf(json.getString("amount")));
					user.setExp(String.valueOf(json.getString("exp")));
					user.setStatus(String.valueOf(json.getString("status")));
					user.setReg_time(String.valueOf(json.getString("reg_time")));
					user.setWxCard(String.valueOf(json.getString("wxCard")));
					// The user is kept in three places: the ACache under the key user, the
					// application object, and the private file user_info written below.
					ache.put("user", user);
					BamsApplication.getInstance().setUser(user);
					Log.e("dada",
							"instance user" + user.getUser_name());
					// Broadcasts the two actions; the first carries an empty shopid extra.
					sendBroadcast(new Intent("com.goodinfo.cart").putExtra(
							"shopid", ""));
					sendBroadcast(new Intent("com.ylz.myinfo"));
					
					// 保存在本地文件中
					ObjectOutputStream oos = null;
					// A failure to write the file is only printed, and login still goes on to
					// MainActivity; closing oos in finally also closes the file stream.
					try {
						FileOutputStream outFile = context.openFileOutput(
								"user_info", MODE_PRIVATE);
						oos = new ObjectOutputStream(outFile);
						oos.writeObject(user);
						MyLog.e("TAG", "登陆成功后把user对象存储在本地" + user.getUser_name());

					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						if (oos != null) {
							try {
								oos.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					Log.i("jing",
							"缓存中的user：" + ache.getAsObject("user").toString());
					Log.i("quickLogin",
							"bamsapplication中的user："
									+ BamsApplication.getInstance().getUser_2()
											.getUser_name());
					Intent intent = new Intent(QuickLoginActivity.this,
							MainActivity.class);
					startActivity(intent);

					finish();
				} else {
					showToast(m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void request() {

	}

	@Override
	protected int getContentView() {

		return R.layout.activity_quick_login;
	}

	@Override
	protected void initView() {
		// With 30000 ms and 1000 ms ticks, the label counts down from about 30 seconds; for
		// example, 12500 ms left shows 12秒后重发 because of integer division.
		ache = ACache.get(QuickLoginActivity.this);
		time = new TimeCount(30000, 1000);

		iv_back = (ImageView) findViewById(R.id.quick_iv_back);
		iv_delete = (ImageView) findViewById(R.id.quick_delete);
		quick_answer_ll = (LinearLayout) findViewById(R.id.quick_answer_ll);
		quick_phone = (EditText) findViewById(R.id.quick_phone);
		quick_yzm = (EditText) findViewById(R.id.quick_yzm);
		quick_code = (Button) findViewById(R.id.quick_code);
		quick_login = (Button) findViewById(R.id.quick_login);
		quick_answer_phone = (TextView) findViewById(R.id.quick_answer_phone);

		iv_back.setOnClickListener(this);
		quick_code.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		quick_login.setOnClickListener(this);
		quick_answer_phone.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.quick_iv_back:
			finish();
			break;
		case R.id.quick_delete:
			quick_phone.setText("");
			break;
		case R.id.quick_code:
			// The number is kept in phone so the voice-code request below can reuse it.
			phone = quick_phone.getText().toString();
			RequestParams params = new RequestParams();
			params.put("mobile", phone);
			params.put("type", -1);
			String url = "api/V1/rndcode";
			getDialog(url, params, 1);
			break;
		// Uses get with no request code, so neither branch of onSuccess matches this reply. The
		// voice row only becomes visible after a countdown, which follows a code request, so phone
		// is already set.
		case R.id.quick_answer_phone:
			RequestParams params3 = new RequestParams();
			params3.put("mobile", phone);
			params3.put("type", "-1");
			String url3 = "api/V1/rndVoicecode?";
			get(url3, params3);
			break;
		case R.id.quick_login:
			String code = quick_yzm.getText().toString().trim();
			phone=quick_phone.getText().toString();

			Log.e("quickLogin", "phone.length()=" + phone.length());
			// Needs a non-empty code and an 11-digit number starting with 1; for example,
			// 12345678901 passes, while 0123456789 gets the toast below.
			if (code.length()>0&&phone.length()==11&&phone.substring(0, 1).equals("1")) {
				// 登录
				RequestParams params1 = new RequestParams();
				params1.put("mobile", phone);
				params1.put("code", code);
				String url1 = "api/V1/quicklogin?";
				postDialog(url1, params1, 2);
			} else {
				Toast.makeText(QuickLoginActivity.this, "请核对手机号和验证码",
						Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Locks the code button while the countdown runs, then restores it when the countdown ends.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			quick_code.setText("获取验证码");
			quick_code.setTextColor(Color.parseColor("#ff8800"));
			quick_code.setTextSize(14);
			quick_code.setClickable(true);
			quick_code.setBackgroundResource(R.drawable.shapeo);
			quick_answer_ll.setVisibility(View.VISIBLE);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick keeps the button unclickable and shows the whole seconds left.
			quick_code.setClickable(false);
			quick_code.setText(millisUntilFinished / 1000 + "秒后重发");
			quick_code.setTextSize(14);
			quick_code.setTextColor(Color.parseColor("#aaaaaa"));
			quick_code.setBackgroundResource(R.drawable.shapeb);
		}
	}
}
