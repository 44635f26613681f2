/*
 * Routes in-page URLs that begin with "ebpapp" to app actions: urlJudge picks the first keyword it
 * finds (back, login, share, shop, coupon, order, health) and either finishes the activity, stores
 * a login id, starts another activity or opens the share dialog. The share path runs on a
 * background thread: httpRequest fetches item details, a thumbnail is downloaded, and the dialog's
 * two icons are wired to ShoreWX, which sends through the static api created in mShowDialog. The
 * share details and the login id live in static fields shared by all callers. As an activity,
 * onSuccess turns a user-info response into a Users object, publishes it application-wide and
 * saves it to a private file.
 */
package cn.raldetra.ebp.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.LoginActivity;
import cn.raldetra.ebp.activity.MyCouponActivity;
import cn.raldetra.ebp.activity.MyRealthReport;
import cn.raldetra.ebp.activity.OrderActivity;
import cn.raldetra.ebp.activity.ShopActivity;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;

import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlUrlJudge extends BaseHttpActivity {
	/**
	 * Set by the login branch of urlJudge to the text after the first "=", and sent by login() as
	 * userid; static, so it carries across instances.
	 */
	private static String login_url;
	private Users user;

	/**
	 * Returns false when url starts with "ebpapp", even if no keyword matched, and true with
	 * nothing done otherwise. url needs at least six characters for the prefix check. Keywords are
	 * tested in order and only the first one found runs, so a URL containing both "share" and
	 * "shop" is handled as a share. shopid and shore_dialog are only used by the shop and share
	 * branches.
	 */
	public static boolean urlJudge(String url, Activity activity,
			String shopid, Dialog shore_dialog) {
		Log.e("tiaozhuan", url);
		/**
		 * 截获Url，进行判断是什么类型
		 */
		if (url.substring(0, 6).equals("ebpapp")) {
			/**
			 * 截获这个Url返回就返回前面的页面
			 */
			if (url.indexOf("back") > 0) {
				back(activity);
			}
			/**
			 * 截获这个url为登陆的url
			 */
			else if (url.indexOf("login") > 0) {
				// 获取这个url中的=后面的字符串
				int index = url.indexOf("=") + 1;
				// With no "=" indexOf gives -1, so index is 0 and the whole url is stored.
				login_url = url.substring(index);

			}
			/**
			 * 截获这个url为分享的url
			 */
			else if (url.indexOf("share") > 0) {
				mShowDialog(shore_dialog, url, activity);
			}
			/**
			 * 截获这个url是做了限时抢购的人进入的购买页面
			 */
			else if (url.indexOf("shop") > 0) {
				// cate_id is everything after the first "=", including any later parameters.
				int index = url.indexOf("=") + 1;
				String cate_id = url.substring(index);
				MyLog.e("ys", "截获Url" + url + "截获的cate_id" + cate_id);
				intnetShop(cate_id, activity, shopid);
			} else if (url.indexOf("coupon") > 0) {
				MyCoupon(activity);
			} else if (url.indexOf("order") > 0) {

				int index = url.indexOf("=") + 1;
				int bingque;
				String order_id;
				if (url.indexOf("&") > 0) {
					bingque = url.indexOf("&");
					order_id = url.substring(index, bingque);
				} else {
					order_id = url.substring(index);
				}
				MyLog.e("plpl", "order_id=" + order_id);
				goOrder(activity, order_id);
			} else if (url.indexOf("health") > 0) {
				// The health report needs a logged-in user from getUser_2; otherwise a toast is
				// shown and the login screen opened.
				if (BamsApplication.getInstance().getUser_2() != null) {
					Intent intent = new Intent(activity, MyRealthReport.class);
					activity.startActivity(intent);
				} else {
					Toast.makeText(activity, "请先登录之后再个人中心中查看",
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
			}
			return false;
		}
		return true;
	}

	private static void goOrder(Activity activity, String order_id) {
		Intent intent = new Intent(activity, OrderActivity.class);
		intent.putExtra("order_id", order_id);
		activity.startActivity(intent);
	}

	private static void MyCoupon(final Activity activity) {
		Intent intent = new Intent(activity, MyCouponActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Share details written by the background thread in mShowDialog and read by the icon click
	 * listeners; static, so each share overwrites the previous values.
	 */
	static String des;
	static String imageurl_shore;
	/**
	 * Never reset, so a failed image download leaves the thumbnail from an earlier share, or null.
	 */
	static Bitmap bit = null;
	static String url_shore;
	static String name;

	/**
	 * Shows the dialog at once, then loads details off the main thread; the icons get click
	 * listeners only after the request and JSON parse succeed, so before that, or on failure,
	 * tapping them does nothing here.
	 */
	private static void mShowDialog(final Dialog shore_dialog,
			final String url, Activity activity) {
		shore_dialog.show();
		// Recreated on each share; ShoreWX sends through this static api, so it can only work
		// after mShowDialog has run.
		api = WXAPIFactory.createWXAPI(activity, APP_ID, true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 截获这个url，调服务器接口给服务器传递一个id，从服务器取得相关数据
				String call_index = url.substring(url.indexOf("=") + 1);
				// call_index is the text after the first "=" in the intercepted url.
				String http_url = "http://api.shop.example/api/V1/dm?id=&call_index="
						+ call_index;
				String string = HtmlUrlJudge.httpRequest(http_url);
				Log.e("TAG", string);
				try {
					// An empty response from httpRequest, or a missing key, throws JSONException,
					// caught below, which skips the image and the listeners.
					org.json.JSONObject info_obj = new org.json.JSONObject(
							string).getJSONObject("data");
					des = info_obj.getString("des");
					imageurl_shore = info_obj.getString("img_url");
					url_shore = info_obj.getString("url");
					name = info_obj.getString("name");
					Log.e("TAG", "des" + des + "  img_url" + imageurl_shore
							+ " url" + url_shore + "  name" + name);
					// 访问服务器拿到图片网址后继续访问获取图片数据
					try {
						// Image failures are caught separately so the listeners are still
						// installed, and sharing goes ahead without a fresh thumbnail.
						HttpURLConnection conn = (HttpURLConnection) new URL(
								imageurl_shore).openConnection();
						conn.setConnectTimeout(5000);
						conn.setRequestMethod("GET");
						// Only a 200 response is decoded; decodeStream returns null for data it
						// cannot decode.
						if (conn.getResponseCode() == 200) {
							InputStream inputStream = conn.getInputStream();
							bit = BitmapFactory.decodeStream(inputStream);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					ImageView iv_wx = (ImageView) shore_dialog
							.findViewById(R.id.wx_shore);
					ImageView iv_circle = (ImageView) shore_dialog
							.findViewById(R.id.circle_shore);
					// Views must be changed on the UI thread, hence runOnUiThread. The wx icon
					// sends with flag 0 and the circle icon with flag 1, and both close the dialog
					// after sending.
					activity.runOnUiThread(() -> iv_wx.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ShoreWX(url_shore, name, des, bit, 0);
							shore_dialog.dismiss();
						}

					}));
					activity.runOnUiThread(() -> iv_circle.setOnClickListener(new View.OnClickListener() {

						public void onClick(View v) {
							ShoreWX(url_shore, name, des, bit, 1);
							shore_dialog.dismiss();
						}
					}));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	/**
	 * Passes shopid and the category as extras, then finishes the calling activity so going back
	 * skips it.
	 */
	private static void intnetShop(String cate_id, Activity activity,
			String shopid) {
		Intent intent = new Intent(activity, ShopActivity.class);
		MyLog.e("ys", "点击了立即抢购跳转到店铺详情页面的url  cateId=" + cate_id
				+ "shopId=" + shopid);
		intent.putExtra("shopid", shopid);
		intent.putExtra("commodityType_h5", cate_id);
		activity.startActivity(intent);
		activity.finish();

	}

	private static void back(Activity activity) {
		activity.finish();

	}

	/**
	 * The server's reply to this request is handled in onSuccess.
	 */
	private void login(final String str) {

		RequestParams params = new RequestParams();
		params.put("userid", login_url);
		Log.e("TAG", "HtmlUrlJudge***login" + login_url);
		get("api/V1/user?", params);
	}

	private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	private static IWXAPI api;

	/**
	 * Only code 0 builds a user; other codes are ignored. A missing key throws into the outer
	 * catch before setUser, so nothing is published. The user is published before the file write,
	 * so a failed write still leaves it set.
	 */
	@Override
	protected void onSuccess(int statusCode, String content) {
		Log.e("TAG", "HtmlUrlJudge***onSuccess已从服务器拿到用户信息");
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(content);
			int code = jsonObject.getInt("code");
			jsonObject.getString("message");
			if (code == 0) {
				JSONObject json = jsonObject.getJSONObject("data");
				// 实例化一个用户对象，并给其赋值
				user = new Users();
				user.setId(json.getString("id"));
				user.setGroup_id(json.getString("group_id"));
				user.setUser_name(json.getString("user_name"));
				user.setPassword(json.getString("password"));
				user.setSalt(new StringBuilder(
						String.valueOf(json.getString("salt"))).toString());
				user.setEmail(json.getString("email"));
				user.setNick_name(json.getString("nick_name"));
				user.setAvatar(new StringBuilder(String.valueOf(json
						.getString("avatar"))).toString());
				user.setMobile(new StringBuilder(String.valueOf(json
						.getString("mobile"))).toString());
				user.setPoint(new StringBuilder(String.valueOf(json
						.getString("point"))).toString());
				user.setSex(new StringBuilder(String.valueOf(json
						.getString("sex"))).toString());
				user.setAmount(new StringBuilder(String.valueOf(json
						.getString("amount"))).toString());
				user.setExp(new StringBuilder(String.valueOf(json
						.getString("exp"))).toString());
				user.setStatus(new StringBuilder(String.valueOf(json
						.getString("status"))).toString());
				user.setReg_time(new StringBuilder(String.valueOf(json
						.getString("reg_time"))).toString());
				user.setWxCard(new StringBuilder(String.valueOf(json
						.getString("wxCard"))).toString());
				// 将该用户对象存入全局变量中
				BamsApplication.getInstance().setUser(user);
				// 每次登陆成功后，都要把user对象存储在本地
				ObjectOutputStream oos = null;
				try {
					// Overwrites user_info in private app storage on each success; the finally
					// block closes the stream even when writing fails.
					FileOutputStream fos = context.openFileOutput(
							"user_info", Context.MODE_PRIVATE);
					oos = new ObjectOutputStream(fos);
					oos.writeObject(user);
					MyLog.e("TAG", "登陆成功后把user对象存储在本地" + user.getUser_name());
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (oos != null)
						try {
							oos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	protected int getContentView() {
		return 0;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void request() {

	}

	/**
	 * Reads the whole body line by line and joins the lines with no separators. Returns "" if
	 * anything fails before reading; HttpURLConnection's getInputStream throws for error statuses,
	 * so those also give "". The status check after reading only logs.
	 */
	public static String httpRequest(String validateURL) {
		String content = "";

		try {
			URL url = new URL(validateURL);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setConnectTimeout(5000);

			conn.setRequestMethod("GET");

			conn.connect();

			// 取得inputStream，并进行读取
			InputStream input = conn.getInputStream();

			InputStreamReader isr = new InputStreamReader(input);

			BufferedReader bufferReader = new BufferedReader(isr);

			String inputLine = "";

			while ((inputLine = bufferReader.readLine()) != null) {

				content += inputLine;

			}

			if (conn.getResponseCode() == 200) {

			} else {

				Log.e("TAG", "网络请求异常");

			}

		} catch (Exception e) {

			e.printStackTrace();

		}

		return content;

	}

	/**
	 * flag 0 leaves req.scene at its default, and any other value becomes the scene, 1 being what
	 * the circle icon passes. A null or empty des leaves the description unset, and a null bitmap
	 * sends no thumbnail.
	 */
	public static void ShoreWX(String url, String title, String des,
			Bitmap bitmap, int flag) {
		WXWebpageObject webPage = new WXWebpageObject();
		webPage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webPage);
		msg.title = title;
		if (des != null && !des.equals("")) {
			msg.description = des;
		}
		if (bitmap != null && !bitmap.equals("")) {
			msg.setThumbImage(bitmap);
		}
		// 发送网页信息
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(webPage);
		req.message = msg;
		if (flag != 0) {
			req.scene = flag; // 朋友圈 参数
		}
		api.sendReq(req);

	}
}
