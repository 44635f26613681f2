/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the current intent to the IWXAPI,
 * which calls back onReq or onResp. A successful response of type 2 only shows a toast; any other
 * success posts its auth code to the OAuth login endpoint and opens MainActivity. onSuccess parses
 * a login reply into a Users object, stores it in the ACache, the application singleton and a
 * private file, then sends two broadcasts.
 */
package cn.raldetra.ebp.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.util.MyLog;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

/**
 * 第三方微信登录获取code
 */
public class WXEntryActivity extends BaseHttpActivity
			implements IWXAPIEventHandler {
    /**
     * Same object as this; used for the toast and openFileOutput.
     */
    private Context context = this;
	public IWXAPI api;
    private Users user;
    /**
     * Set only in initView; onSuccess writes the user into it.
     */
    private ACache ache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// finish() only marks the activity to close once onCreate returns, so the SDK registration
		// and intent handling below still run.
		finish();
		api = WXAPIFactory.createWXAPI(this,
				"YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");
		handleIntent(getIntent());
	}
	
	private void handleIntent(Intent paramIntent) {
		// Reads getIntent() rather than the parameter; onNewIntent calls setIntent first so both
		// are the same intent.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Must come before handleIntent, because handleIntent reads getIntent().
		setIntent(intent);
		handleIntent(intent);
	}

	@Override
	public void onReq(BaseReq req) {
		MyLog.e("TAG", "第三方微信登录WXEntryActivity****onReq");
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		MyLog.e("TAG", "第三方微信登录WXEntryActivity****onResp");
		// Any error code other than ERR_OK skips the switch and just finishes.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// 类型2为分享，其余为登录授权
				if (2 == resp.getType()) {
					Toast.makeText(context, "分享成功",
							Toast.LENGTH_LONG).show();
				} else {
					// Non-share responses are cast to SendAuth.Resp; its code is sent with
					// oauthname weixin.
					String code = ((SendAuth.Resp) resp).code;
					RequestParams params = new RequestParams();
					params.put("code", code);
					params.put("oauthname", "weixin");
					Intent data = new Intent();
					post("api/V1/oauthlogin?", params);
					// MainActivity is started right after post returns, without waiting for the
					// reply.
					Intent intent = new Intent(this,MainActivity.class);
					startActivity(intent);
					MyLog.e("TAG", "第三方微信登录返回的");
				}
				break;
		}
		finish();

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_login;
	}

	@Override
	protected void initView() {
		ache = ACache.get(this);
	}

	@Override
	protected void request() {

	}

	@Override
	protected void onSuccess(int requestCode, String result) {
		String message;
		// A missing or mistyped field throws JSONException, caught at the end, so the user is
		// stored only when every field parses.
		try {
			JSONObject jb = JSONObjectInstrumentation.init(result);
			int code = jb.getInt("code");
			message = jb.getString("message");
			// Any code other than 0 shows the server message as a toast.
			if (code == 0) {
				JSONObject jb2 = jb.getJSONObject("data");
				user = new Users();
				user.setId(jb2.getString("id"));
				user.setGroup_id(jb2.getString("group_id"));
				user.setUser_name(jb2.getString("user_name"));
				user.setPassword(jb2.getString("password"));
				user.setSalt(String.valueOf(jb2.getString("salt")));
				user.setEmail(jb2.getString("email"));
				user.setNick_name(jb2.getString("nick_name"));
				user.setAvatar(String.valueOf(jb2.getString("avatar")));
				user.setMobile(String.valueOf(jb2.getString("mobile")));
				user.setPoint(String.valueOf(jb2.getString("point")));
				user.setSex(String.valueOf(jb2.getString("sex")));
				user.setAmount(String.valueOf(jb2.getString("amount")));
				user.setExp(String.valueOf(jb2.getString("exp")));
				user.setStatus(String.valueOf(jb2.getString("status")));
				user.setReg_time(String.valueOf(jb2.getString("reg_time")));
				user.setWxCard(String.valueOf(jb2.getString("wxCard")));
				ache.put("user", user);
				BamsApplication.getInstance().setUser(user);
				Log.e("dada", "instance user" + user.getUser_name());

				// Broadcast actions com.goodinfo.cart, with an empty shopid extra, and
				// com.ylz.myinfo announce the login to listening components.
				sendBroadcast(new Intent("com.goodinfo.cart").putExtra("shopid", ""));
				sendBroadcast(new Intent("com.ylz.myinfo"));

				// 登陆成功后并保存到本地
				FileOutputStream stream;
				ObjectOutputStream out = null;
				try {
					// MODE_PRIVATE replaces any earlier user_info; writeObject uses Java
					// serialization, so a non-Serializable Users would throw an IOException caught
					// below.
					stream = context.openFileOutput("user_info",
							Context.MODE_PRIVATE);
					out = new ObjectOutputStream(stream);
					out.writeObject(user);
					MyLog.e("TAG", "登陆成功后把user对象存储在本地" + user.getUser_name());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// out stays null if opening the file or building the stream failed; closing
					// out also closes the file stream.
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				Log.i("jing", "缓存中的user：" + ache.getAsObject("user").toString());
				Log.i("jing", "bamsapplication中的user：" + BamsApplication.getInstance().getUser_2().getUser_name());

			} else {
				showToast(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
