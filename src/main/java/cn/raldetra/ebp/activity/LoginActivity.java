/*
 * Runs the login screen: account-and-password sign-in, plus QQ and WeChat sign-in buttons. A tap
 * on bt_login posts the user name and a hashed password to Constant.Login. onSuccess parses the
 * JSON reply and, on code 0, stores the resulting Users in ACache, the application singleton and a
 * private file before it leaves the screen. The QQ path uses BaseUiListener to send the access
 * token to the oauth endpoint and fetch the QQ profile. The profile and avatar reach the views
 * only through mHandler messages.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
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
import cn.raldetra.ebp.util.Appconstant;
import cn.raldetra.ebp.util.Constant;
import cn.raldetra.ebp.util.MD5;
import cn.raldetra.ebp.util.MyLog;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.util.Util;

import com.loopj.android.http.RequestParams;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The isShop and isMain extras, read in initView, decide where onSuccess sends the user after a
 * successful login.
 */
public class LoginActivity extends BaseHttpActivity implements View.OnClickListener { // 登陆

	private EditText et_phone;
	private EditText et_password;
	private Button bt_login;
	private Button bt_register;
	private LinearLayout ll_bottom;
	private String phone;
	private String password;
	/**
	 * Cache that holds the "user_name", "user_password" and "user" entries; it is filled in
	 * initView and the bt_login branch.
	 */
	private ACache ache;
	private TextView tv_forget;
	private boolean isShop = false;
	private boolean isMain = false;
	private ImageView iv_back;
	private ImageView iv_delete;
	private ImageView iv_eye;

	private Intent intent;
	private MD5 md;
	private Button loginButton;
	/**
	 * These static fields are written by the QQ path (LoginQQ, BaseUiListener and mHandler), so
	 * their values outlive this instance.
	 */
	public static String mAppid;
	public static QQAuth mQQAuth;
	private Tencent mTencent;
	private TextView openidTextView;
	public static String openidString;
	private TextView nicknameTextView;// 用户显示呢称的
	public static String nicknameString;// 存储QQ返回的呢称
	private ImageView userlogo;
	public static String TAG = "LoginActivity";
	/**
	 * Written on a background thread in the QQ profile callback, then handed to mHandler as a
	 * message object.
	 */
	private Bitmap bitmap = null;
	private Button weixin;
	/**
	 * Created on the first WeChat tap and reused on later taps.
	 */
	private IWXAPI wxAPI;

	/**
	 * Opens MainActivity and finishes this screen instead of simply closing it.
	 */
	@Override
	protected void leftClick(View v) {
		intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onSuccess(int type, String content) {
		// Any missing key makes getInt or getString throw, which the catch at the end swallows; a
		// reply without "wxCard", for example, stops before the user is cached or the screen
		// changes.
		try {
			JSONObject jo = new JSONObject(content);
			int code = jo.getInt("code");
			String message = jo.getString("message");
			// Only code 0 counts as success; any other code just shows the server's message.
			if (0 == code) {
				// 缓存在本地
				JSONObject data = jo.getJSONObject("data");
				user = new Users();
				user.setId(data.getString("id"));
				user.setGroup_id(data.getString("group_id"));
				user.setUser_name(data.getString("user_name"));
				user.setPassword(data.getString("password"));
				user.setSalt(data.getString("salt") + "");
				user.setEmail(data.getString("email"));
				user.setNick_name(data.getString("nick_name"));
				user.setAvatar(data.getString("avatar") + "");
				user.setMobile(data.getString("mobile") + "");
				user.setPoint(data.getString("point") + "");
				user.setSex(data.getString("sex") + "");
				user.setAmount(data.getString("amount") + "");
				user.setExp(data.getString("exp") + "");
				user.setStatus(data.getString("status") + "");
				user.setReg_time(data.getString("reg_time") + "");
				user.setWxCard(data.getString("wxCard") + "");
				// The same Users object is kept in three places: the cache under "user", the
				// application singleton, and the "user_info" file below.
				ache.put("user", user);

				BamsApplication.getInstance().setUser(user);

				Log.e("dada", "instance user" + user.getUser_name());
				// 发广播cart
				sendBroadcast(new Intent("com.goodinfo.cart").putExtra("shopid", ""));
				// 刷新微信卡刷新
				sendBroadcast(new Intent("com.ylz.myinfo"));

				// 把user对象序列化保存到本地文件
				ObjectOutputStream oos = null;
				try {
					// MODE_PRIVATE overwrites "user_info" on each login; a write failure is only
					// printed and the login flow goes on.
					FileOutputStream fos = context.openFileOutput("user_info", context.MODE_PRIVATE);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(user);
					MyLog.e("TAG", "登陆成功后把user对象存储在本地" + user.getUser_name());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closing in finally releases the stream even when writeObject fails.
					if (oos != null) {
						try {
							oos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				Log.i("jing", "缓存中的user：" + ache.getAsObject("user").toString());
				Log.i("jing", "bamsapplication中的user：" + BamsApplication.getInstance().getUser_2().getUser_name());

				// isShop wins when both flags are set: the user goes back to the caller with
				// RESULT_OK. Every other case opens MainActivity.
				if (isShop) {
					intent = new Intent();
					intent.putExtra("user", user);
					setResult(RESULT_OK, intent);
					finish();
				} else if (isMain) {
					intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				} else {
					intent = new Intent(this, MainActivity.class);
					startActivity(intent);
					finish();
				}
			} else {
				showToast(message);
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected void request() {
	}

	/**
	 * Set only by onSuccess; BaseUiListener reads it, so it is still null there if no account
	 * login has happened in this instance.
	 */
	private Users user;

	@Override
	protected int getContentView() {
		return R.layout.activity_login;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void initView() {

		// 将此活动放入管理类
		BamsApplication.getInstance().addActivity(this);
		ache = ACache.get(this);
		md = new MD5();
		// Both extras default to false, which sends a successful login to MainActivity.
		isShop = getIntent().getBooleanExtra("isShop", false);
		isMain = getIntent().getBooleanExtra("isMain", false);
		tv_kuaisu = (TextView) findViewById(R.id.tv_kuaisu);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		bt_login = (Button) findViewById(R.id.bt_login);
		bt_register = (Button) findViewById(R.id.bt_register);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		iv_eye = (ImageView) findViewById(R.id.iv_eye);
		iv_delete.setVisibility(View.GONE);
		iv_eye.setVisibility(View.GONE);

		// The bt_login branch stores a null password, so pwd is normally empty and only the user
		// name gets prefilled.
		String user_name = ache.getAsString("user_name");
		String pwd = ache.getAsString("user_password");
		tv_kuaisu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, QuickLoginActivity.class);
				startActivity(intent);
			}
		});
		if (!StringUtil.isEmpty(user_name)) {
			et_phone.setText(user_name);
		}
		if (!StringUtil.isEmpty(pwd)) {
			et_password.setText(pwd);
		}

		// A prefilled name shows the clear icon at once; otherwise a watcher shows it on the first
		// edit. No path hides it again, even after the field is cleared.
		if (!StringUtil.isEmpty(et_phone.getText().toString())) {
			et_phone.setSelection(et_phone.getText().toString().length());
			iv_delete.setVisibility(View.VISIBLE);
		} else {
			et_phone.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					iv_delete.setVisibility(View.VISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		// Same rule for the show-password icon: it is visible at once when a password is
		// prefilled, otherwise it appears on the first keystroke.
		if (!StringUtil.isEmpty(et_password.getText().toString())) {
			iv_eye.setVisibility(View.VISIBLE);
		} else {
			et_password.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

					iv_eye.setVisibility(View.VISIBLE);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		}
		loginButton = (Button) findViewById(R.id.login);
		openidTextView = (TextView) findViewById(R.id.user_openid);
		nicknameTextView = (TextView) findViewById(R.id.user_nickname);
		userlogo = (ImageView) findViewById(R.id.user_logo);
		weixin = (Button) findViewById(R.id.weixin);

		iv_back.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		bt_register.setOnClickListener(this);
		loginButton.setOnClickListener(this);
		weixin.setOnClickListener(this);
		tv_forget.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		iv_eye.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_forget:
			intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_delete:
			et_phone.setText(null);
			break;
		case R.id.iv_eye:
			// Input type 1 is plain text with no password variation, so the characters become
			// visible. Changing the type moves the cursor, so it is put back at the end.
			et_password.setInputType(1);
			et_password.setSelection(et_password.getText().toString().length());
			break;
		case R.id.bt_login:
			phone = et_phone.getText().toString();
			//进行加密
			password = md.getMD5Str(et_password.getText().toString() + "<PASSWORD_SALT>");
			Log.i("jing", "MD5加密后的密码已生成");
			if (StringUtil.isEmpty(phone)) {
				showToast("请输入您的用户名");
			} else if (StringUtil.isEmpty(et_password.getText().toString())) {
				showToast("请输入您的密码");
			} else {
				// The name is remembered for the next prefill while any stored password is
				// cleared.
				ache.put("user_name", phone);
				ache.put("user_password", (String) null);// 密码不留在本机
				RequestParams param = new RequestParams();
				param.put("username", phone);
				param.put("password", password);
				// 请求数据
				post(Constant.Login, param);
				Log.w("123", Constant.Login + "---LoginAct---");
			}
			break;
		case R.id.bt_register:
			intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.weixin:
			MyLog.e("TAG", "微信第三方登录点击");
			// Created and registered once per activity instance, on the first tap.
			if (wxAPI == null) {
				wxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
				wxAPI.registerApp("YOUR_WECHAT_APP_ID");
			}
			SendAuth.Req req = new SendAuth.Req();
			// Asks WeChat for profile-level authorization; this class does not handle the reply.
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo";
			wxAPI.sendReq(req);
			break;

		case R.id.login:
			LoginQQ();
			break;
		default:
			break;
		}
	}

	/**
	 * Receives the QQ sign-in result as a JSONObject carrying openid and access_token. The other
	 * two callbacks are empty, so errors and cancels do nothing.
	 */
	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			Toast.makeText(getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();
			try {
				Log.e(TAG, "-------------" + response.toString());
				openidString = ((JSONObject) response).getString("openid");
				// 获取accesstoken并且传给后台
				String accessToken = ((JSONObject) response).getString("access_token");
				Log.e("LoginActivity", "授权之后获取到access_token");
				openidTextView.setText(openidString);
				Log.e(TAG, "-------------" + openidString);
				// 发送access_token
				RequestParams param = new RequestParams();
				param.put("code", accessToken);
				param.put("oauthname", "qq");
				// 请求数据
				post("api/V1/oauthlogin?", param);
				intent = new Intent(LoginActivity.this, MainActivity.class);
				BamsApplication.getInstance().setUser(user);
				Log.e("dada", "instance user" + (user != null ? user.getUser_name() : null));
				// 发广播cart
				sendBroadcast(new Intent("com.goodinfo.cart").putExtra("shopid", ""));
				// 刷新微信卡刷新
				sendBroadcast(new Intent("com.ylz.myinfo"));
				startActivity(intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Runs after the try block even when reading the token failed, so the profile request
			// is still made.
			QQToken qqToken = mTencent.getQQToken();
			UserInfo info = new UserInfo(getApplicationContext(), qqToken);
			info.getUserInfo(new IUiListener() {
				@Override
				public void onComplete(final Object response) {
					Log.e(TAG, "---------------111111");
					Message msg = new Message();
					msg.obj = response;
					msg.what = 0;
					mHandler.sendMessage(msg);
					Log.e(TAG, "-----111---" + response.toString());
					new Thread() {

						@Override
						public void run() {
							JSONObject json = (JSONObject) response;
							try {
								// If "figureurl_qq_2" is absent, bitmap keeps its earlier value
								// (null at first) and that value is still posted.
								bitmap = Util.getbitmap(json.getString("figureurl_qq_2"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Message msg = new Message();
							msg.obj = bitmap;
							msg.what = 1;
							mHandler.sendMessage(msg);
						}
					}.start();
				}

				@Override
				public void onCancel() {
					Log.e(TAG, "--------------111112");
				}

				@Override
				public void onError(UiError error) {
					Log.e(TAG, "-111113:" + error);
				}
			});

		}

		@Override
		public void onError(UiError error) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Builds a new Tencent instance on each tap from Appconstant.APP_ID, then starts the QQ login
	 * with a fresh BaseUiListener.
	 */
	public void LoginQQ() {
		mAppid = Appconstant.APP_ID;
		mTencent = Tencent.createInstance(mAppid, getApplicationContext());
		mTencent.login(this, "all", new BaseUiListener());
	}

	/**
	 * Built during construction, so it handles messages on the thread that created the activity.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				JSONObject response = (JSONObject)msg.obj;
				// A profile without "nickname" is skipped entirely, including its avatar URL.
				if (response.has("nickname")) {
					try {
						nicknameString = ((JSONObject) msg.obj).getString("nickname");
						String user_qq_url = ((JSONObject) msg.obj).getString("figureurl_qq_2");
						nicknameTextView.setText(nicknameString);
						Log.e(TAG, "--" + nicknameString + user_qq_url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (msg.what == 1) {
				Bitmap bitmap = (Bitmap) msg.obj;
				userlogo.setImageBitmap(bitmap);
			}
		}
	};
	private TextView tv_kuaisu;

	/**
	 * Starts the login screen from the application context. NEW_TASK is required there, and
	 * CLEAR_TOP removes activities stacked above an existing login screen.
	 */
	public static void closeApp() {
		Intent intent = new Intent(BamsApplication.getInstance(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		BamsApplication.getInstance().startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

}
