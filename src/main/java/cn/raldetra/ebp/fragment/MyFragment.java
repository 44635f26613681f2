/*
 * Shows the signed-in user's account page: name, phone, points, avatar, follow count, balance and
 * an unread-message badge, plus entries that open other screens. initView fills the page from the
 * application's user object. A broadcast with action com.ylz.myinfo re-reads that user and sends
 * two requests through the base class, and their replies come back in onSuccess keyed by request
 * code (3 follow count, 8 account summary, 4 version check). The receiver is registered on the
 * first onResume and unregistered in onDestroy. Sharing loads share data and a thumbnail on a
 * worker thread, then sets the share dialog's buttons on the UI thread to send a WeChat webpage
 * message.
 */
package cn.raldetra.ebp.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.activity.AboutActivity;
import cn.raldetra.ebp.activity.BoundPhoneActivity;
import cn.raldetra.ebp.activity.ChangeInfoActivity;
import cn.raldetra.ebp.activity.CollectShopActivity;
import cn.raldetra.ebp.activity.IdeaBackActivity;
import cn.raldetra.ebp.activity.MainActivity;
import cn.raldetra.ebp.activity.MyAddressActivity;
import cn.raldetra.ebp.activity.MyCouponActivity;
import cn.raldetra.ebp.activity.MyMessageActivity;
import cn.raldetra.ebp.activity.MyOrderActivity;
import cn.raldetra.ebp.activity.MyRealthReport;
import cn.raldetra.ebp.activity.UploadImgActivity;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpFragment;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.util.ImageDownLoader;
import cn.raldetra.ebp.util.ImageDownLoader.AsyncImageLoaderListener;
import cn.raldetra.ebp.util.StringUtil;
import cn.raldetra.ebp.view.BadgeView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;
import com.tarena.utils.ImageCircleView;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFragment extends BaseHttpFragment {
	/**
	 * Badge attached to icon_tv that reads "new!"; onSuccess shows or hides it together with
	 * MainActivity's badge, depending on the unread message count.
	 */
	private BadgeView buyNumView;
	private TextView icon_tv,tv_phone;
	private String message;
	private boolean isMyFragment = true;
	private TextView tv_msg, tv_name, tv_grade;
	private TextView my_money;
	private TextView tv_order;
	private TextView tv_coupon;
	private TextView tv_address;
	private ImageView fragment_my_settings;
	private ImageView fragment_my_kefu;
	private TextView tv_attention;
	private ImageCircleView iv_picture;
	private RelativeLayout background;
	private LinearLayout bound_phone_ll;
	private Intent intent;
	private ACache ache;
	private LinearLayout ll_msg, ll_order, ll_address, ll_coupon, ll_idea,
			ll_about, ll_message, ll_guanzhu, ll_healthreport, ll_update,
			ll_shore;
	// 检查版本号
	private String Surl;
	private PackageManager manager;
	/**
	 * Filled in initView from the package manager; its versionName is sent with the version check,
	 * and it stays null if that lookup throws.
	 */
	private PackageInfo info = null;
	// 分享到朋友圈
	private Bitmap bit = null;
	// 登录成功后首页信息
	private String url;
	private ImageDownLoader loader; // 根据url获得图片bitmap生成器
	private Bitmap bitmap; // 头像Bitmap
	private Users user;
	/**
	 * Share text, link, title and image address, written by the share worker thread and read later
	 * by the share buttons' click handlers.
	 */
	private String des, url_shore, name,imageurl_shore;
	/**
	 * Keeps repeated onResume calls from registering myReceiver more than once.
	 */
	private boolean receiverRegistered = false;

	/**
	 * On the com.ylz.myinfo broadcast, re-reads the current user, asks for the account summary
	 * (code 8) and the follow count (code 3), then refreshes name, phone, points and avatar. The
	 * phone-binding row is hidden when a mobile number exists and shown otherwise.
	 */
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("com.ylz.myinfo")) {
				user = BamsApplication.getInstance().getUser_2();// 用户
				if (user != null) {
					Log.e("dada", "myfragment update="+user.getUser_name());
					RequestParams params2 = new RequestParams();
					params2.put("userid", user.getId());
					// The reply to code 8 is handled in onSuccess, which sets the balance, the
					// health report entry and the message badge.
					getDialog("api/V1/user?", params2, 8);
					if (!StringUtil.isEmpty(user.getUser_name())) {
						tv_name.setText(user.getUser_name());
						Log.e("dada", "myfragment name="+user.getUser_name());
					}
					if (!StringUtil.isEmpty(user.getMobile())) {
						tv_phone.setText(user.getMobile());
						Log.e("dada", "myfragment phone="+user.getMobile());
						bound_phone_ll.setVisibility(View.GONE);
					}else{
						bound_phone_ll.setVisibility(View.VISIBLE);
					}
					if (!StringUtil.isEmpty(user.getPoint())) {
						tv_grade.setText(user.getPoint() + "");
					}
				}
				
				// Sent even when no user is loaded, in which case the userid parameter is left
				// out; onSuccess only shows the reply's count.
				RequestParams params = new RequestParams();
				if (user != null)
					params.put("userid", user.getId());
				params.put("page", 1);
				params.put("pagesize", 30);
				getDialog("api/V1/shopfav", params, 3);
                if (user != null) {
                	if (!StringUtil.isEmpty(user.getUser_name())) {
						tv_name.setText(user.getUser_name());
						Log.e("dada", "myfragment name="+user.getUser_name());
					}
					if (!StringUtil.isEmpty(user.getMobile())) {
						tv_phone.setText(user.getMobile());
						Log.e("dada", "myfragment phone="+user.getMobile());
						bound_phone_ll.setVisibility(View.GONE);
					}else{
						bound_phone_ll.setVisibility(View.VISIBLE);
					}
					if (!StringUtil.isEmpty(user.getPoint())) {
						tv_grade.setText(user.getPoint() + "");
					}
					if (StringUtil.isNotEmpty(user.getAvatar())) {
						// An avatar containing "http" anywhere is used as is; any other value is
						// treated as a path and gets the image host prefix, so "/a.jpg" becomes
						// host + "/a.jpg".
						if (user.getAvatar().indexOf("http") != -1)
							url = user.getAvatar();
						else
							url = "http://image.shop.example" + user.getAvatar();
						if (!StringUtil.isEmpty(url)) {
							// The memory cache is checked first; on a miss the image loads
							// asynchronously at 150 by 200 and is set when the callback fires.
							bitmap = loader.getBitmapCache(url);// 获得缓存图片
							if (bitmap != null) {
								iv_picture.setImageBitmap(bitmap); // 有就显示
							} else {
								// 没有就异步加载
								loader.loadImage(url, 150, 200,
										new AsyncImageLoaderListener() {
											@Override
											public void onImageLoader(
													Bitmap bitmap) {
												iv_picture.setImageBitmap(bitmap);
											}
										});
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Always two decimals with at least one integer digit: 3.5 gives "3.50", 0.126 gives "0.13".
	 */
	DecimalFormat dft = new DecimalFormat("######0.00");
	/**
	 * Customer-service call dialog, built once in initView and shown from the service icon.
	 */
	private Dialog dialog;
	/**
	 * Share dialog; its two buttons get their click handlers only after the share data has loaded.
	 */
	private Dialog shore_dialog;

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		try {
			if (requestCode == 3) {// 我的关注
				JSONObject obj = JSONObjectInstrumentation.init(jsonStr);
				@SuppressWarnings("unused")
				int code = obj.getInt("code");
				int count = obj.getInt("count");
				Log.e("myinfo", jsonStr);
				tv_attention.setText(String.valueOf(count));
			}
			if (requestCode == 8) {// 我的信息   1.信息条数        2。是否生成体检报告      3.金额
				JSONObject obj = JSONObjectInstrumentation.init(jsonStr);
				Log.e("myinfo", "myinfo=="+jsonStr);
				// When data is missing or null, nothing on the page changes.
				if (!obj.isNull("data")) {
					JSONObject json = obj.getJSONObject("data");
					int messagenums = json.getInt("messagenums");
					int healthreportnums = json.getInt("healthreportnums");
					Log.e("find2", "healthreportnums"+healthreportnums);
					// The health report entry is visible only when at least one report exists.
					if (healthreportnums>0) {
						ll_healthreport.setVisibility(View.VISIBLE);
					}else{
						ll_healthreport.setVisibility(View.GONE);
					}
					
					// Formatted once and written both to the view and to the user object, so 12
					// shows and is stored as "12.00".
					Double amount = json.getDouble("amount"); // 金额
					my_money.setText(String.valueOf(dft.format(amount)));
					user.setAmount(String.valueOf(dft.format(amount)));
					// Keeps this page's badge and MainActivity's static badge in step.
					if (messagenums > 0) {
						buyNumView.show();
						MainActivity.my_buyNumView.show();
					} else {
						buyNumView.hide();
						MainActivity.my_buyNumView.hide();
					}
				}
			}
			// Version reply: code 0 carries a download url, which gets a timestamp query parameter
			// before the update dialog opens. "a.apk" becomes "a.apk?random=" plus yyyyMMddHHmmss,
			// and a url that already has "?" after its first character gets "&random=" instead.
			if (requestCode == 4) {
				JSONObject json = JSONObjectInstrumentation.init(jsonStr);
				if (json.getInt("code") == 0) {
					
					if (json.getInt("code") == 0) {
						JSONObject info_obj = json.getJSONObject("data");
						Surl = info_obj.getString("url");
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyyMMddHHmmss");
						long currentTimeMillis = System.currentTimeMillis();
						Date curDate = new Date(currentTimeMillis);
						String strs = formatter.format(curDate);
						if(Surl.indexOf("?")>0){
							Surl+="&random="+strs;
						}else {
							Surl+="?random="+strs;
						}
						Log.e("TAG", "download_url=="+Surl);
						String version = info_obj.getString("ver");
						checkVersion();
					} else {
						Toast.makeText(getActivity(), "最新版本无需更新", Toast.LENGTH_SHORT).show();
					}
				} else {
					// Any nonzero code is reported to the user as already up to date.
					Toast.makeText(getActivity(), "最新版本无需更新", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new dialog on each call. Confirm opens Surl through an ACTION_VIEW intent and
	 * closes the dialog, and cancel only closes it, so Surl must be set before this runs.
	 */
	public void checkVersion() {
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.my_fragment_alert_dialog); //设置你的布局
			final TextView btnup = (TextView) dialog.findViewById(R.id.gengxin); //确认按钮的ID
			final TextView btncen = (TextView) dialog.findViewById(R.id.jujue); //取消按钮的ID
			btnup.setOnClickListener(new OnClickListener() {//确认按钮点击事件
				@Override
				public void onClick(View v) {
					Intent myIntent = new Intent("android.intent.action.VIEW", Uri.parse(Surl));
					startActivity(myIntent); 
					dialog.dismiss();
				}
			});
			btncen.setOnClickListener(new OnClickListener() {//取消按钮点击事件
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}});
			dialog.show();
		} 

	@Override
	protected void request() {
		Log.e("dada", "myreqeust");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// register the receiver, on the first resume only: onDestroy unregisters it once
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ylz.myinfo");
		if (!receiverRegistered) {
			getActivity().registerReceiver(myReceiver, filter);
			receiverRegistered = true;
		}
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregister the receiver:
		getActivity().unregisterReceiver(myReceiver);
	}
	@Override
	protected int getContentView() {
		return R.layout.fragment_my;
	}

	@Override
	protected void initView(View contentView) {
		//客服弹出dialog
		dialog = new Dialog(getActivity(), R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_phone_kefu);
		Button kefu_phone = (Button) dialog.findViewById(R.id.kefu_phone);
		kefu_phone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_CALL dials right away without the dialer confirming, which needs the
				// call-phone permission at runtime.
				intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + "4000000000"));
				startActivity(intent);
				dialog.dismiss();
			}
		});
		Button keft_cencal = (Button) dialog.findViewById(R.id.keft_cencal);
		keft_cencal.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		//分享弹出dialog
		shore_dialog = new Dialog(getActivity(), R.style.dialog);
		shore_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shore_dialog.setContentView(R.layout.shore_dialog);
		// 版本检测
		ache = ACache.get(getActivity());

		// If the lookup throws, info stays null.
		try {
			manager = getActivity().getPackageManager();
			info = manager.getPackageInfo(getActivity().getPackageName(), 0);

		} catch (Exception e) {
			e.printStackTrace();
		}
		loader = new ImageDownLoader(getActivity());// 初始化图片下载
		iv_picture = (ImageCircleView) contentView.findViewById(R.id.iv_picture);
		bound_phone_ll = (LinearLayout) contentView.findViewById(R.id.bound_phone_ll);
		fragment_my_kefu = (ImageView) contentView.findViewById(R.id.fragment_my_kefu);
		fragment_my_settings = (ImageView) contentView.findViewById(R.id.fragment_my_settings);
		icon_tv=(TextView) contentView.findViewById(R.id.icon_tv);
		ll_shore=(LinearLayout) contentView.findViewById(R.id.ll_shore);
		tv_name = (TextView) contentView.findViewById(R.id.tv_name);
		
		tv_phone = (TextView) contentView.findViewById(R.id.tv_phone);
		tv_grade = (TextView) contentView.findViewById(R.id.tv_grade);
		background = (RelativeLayout) contentView
				.findViewById(R.id.background);
		tv_attention = (TextView) contentView.findViewById(R.id.tv_attention);
		my_money = (TextView) contentView.findViewById(R.id.my_money);
		ll_order = (LinearLayout) contentView.findViewById(R.id.ll_order);
		tv_order = (TextView) contentView.findViewById(R.id.tv_order);
		ll_address = (LinearLayout) contentView.findViewById(R.id.ll_address);
		tv_address = (TextView) contentView.findViewById(R.id.tv_address);
		ll_msg = (LinearLayout) contentView.findViewById(R.id.ll_msg);
		tv_msg = (TextView) contentView.findViewById(R.id.tv_msg);
		ll_coupon = (LinearLayout) contentView.findViewById(R.id.ll_coupon);
		tv_coupon = (TextView) contentView.findViewById(R.id.tv_coupon);
		ll_idea = (LinearLayout) contentView.findViewById(R.id.ll_idea);
		ll_about = (LinearLayout) contentView.findViewById(R.id.ll_about);
		ll_healthreport = (LinearLayout) contentView.findViewById(R.id.ll_healthreport);
		ll_message = (LinearLayout) contentView.findViewById(R.id.ll_message);
		ll_guanzhu = (LinearLayout) contentView.findViewById(R.id.ll_guanzhu);
		ll_update = (LinearLayout) contentView.findViewById(R.id.ll_update);
		
		/*
				 * 创建提示对象
				 */
				buyNumView = new BadgeView(getActivity(), icon_tv);
				buyNumView.setTextSize(10);
				// 设置提示的文字
				buyNumView.setTextColor(Color.parseColor("#FFFFFF"));
				buyNumView.setText("new!");
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams.bottomMargin = 10;
				// 设置提示的位置
				buyNumView.setBadgeMargin(10);
				buyNumView.setBadgePosition(2);
		// 事件监控
				bound_phone_ll.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), BoundPhoneActivity.class);
						startActivity(intent);
						
					}
				});
		user = BamsApplication.getInstance().getUser_2();// 用户
		// With no user, the fields keep their layout defaults. Here the phone row is only made
		// visible when the mobile is empty and is not hidden when a number exists, unlike in the
		// receiver.
		if (user != null) {
			if (!StringUtil.isEmpty(user.getUser_name())) {
				tv_name.setText(user.getUser_name());
				Log.e("dada", "myfragment name="+user.getUser_name());
			}
			if (!StringUtil.isEmpty(user.getMobile())) {
				tv_phone.setText(user.getMobile());
				Log.e("dada", "myfragment phone="+user.getMobile());
			}else{
				bound_phone_ll.setVisibility(View.VISIBLE);
			}
			if (!StringUtil.isEmpty(user.getPoint())) {
				tv_grade.setText(user.getPoint() + "");
			}
			if (StringUtil.isNotEmpty(user.getAvatar())) {
				if (user.getAvatar().indexOf("http") != -1)
					url = user.getAvatar();
				else
					url = "http://image.shop.example" + user.getAvatar();
				if (!StringUtil.isEmpty(url)) {
					bitmap = loader.getBitmapCache(url);// 获得缓存图片
					if (bitmap != null) {
						iv_picture.setImageBitmap(bitmap); // 有就显示
					} else {
						// 没有就异步加载
						loader.loadImage(url, 150, 200,
								new AsyncImageLoaderListener() {
									@Override
									public void onImageLoader(Bitmap bitmap) {
										iv_picture.setImageBitmap(bitmap);
									}
								});
					}
				}
			}
		}

		// A single listener handles all these views and picks the action by view id.
		fragment_my_settings.setOnClickListener(listener);
		fragment_my_kefu.setOnClickListener(listener);
		iv_picture.setOnClickListener(listener);
		ll_order.setOnClickListener(listener);
		ll_address.setOnClickListener(listener);
		ll_msg.setOnClickListener(listener);
		ll_coupon.setOnClickListener(listener);
		ll_idea.setOnClickListener(listener);
		ll_about.setOnClickListener(listener);
		ll_message.setOnClickListener(listener);
		ll_guanzhu.setOnClickListener(listener);
		ll_healthreport.setOnClickListener(listener);
		ll_update.setOnClickListener(listener);
		ll_shore.setOnClickListener(listener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 3 && resultCode == 3) {
			Bitmap b = data.getParcelableExtra("bitmap");
			iv_picture.setImageBitmap(b);
			ache.put("userhead", b);
		}
		if (requestCode == 4 && resultCode == 4) {
			String username = data.getStringExtra("username");
			tv_name.setText(username);
			String phone = data.getStringExtra("phone");
			tv_phone.setText(phone);
			ache.put("user_name", username);
			ache.put("user_password", (String) null);// 密码不留在本机
		}
	}
	/**
	 * Most entries just start an activity. Settings and avatar use startActivityForResult with
	 * codes 4 and 3, which onActivityResult checks, and the address screen gets isMyFragment set
	 * to true.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_msg:// 消息
				intent = new Intent(getActivity(), MyMessageActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_coupon:// 优惠券                                     
				intent = new Intent(getActivity(), MyCouponActivity.class);
				startActivity(intent);
				break;
			case R.id.fragment_my_kefu:// 拨打客服电话（已设置）
				dialog.show();
				break;
			case R.id.fragment_my_settings:// 设置页面
				intent = new Intent(getActivity(), ChangeInfoActivity.class);
				startActivityForResult(intent, 4);
				break;
			case R.id.iv_picture:// 头像
				intent = new Intent(getActivity(), UploadImgActivity.class);
				startActivityForResult(intent, 3);
				break;
			case R.id.ll_guanzhu:// 关注页面
				intent = new Intent(getActivity(), CollectShopActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_healthreport:// 生成体检报告
				intent = new Intent(getActivity(), MyRealthReport.class);
				startActivity(intent);
				break;
			case R.id.ll_order:// 我的订单
				intent = new Intent(getActivity(), MyOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_address:// 收货地址
				intent = new Intent(getActivity(), MyAddressActivity.class);
				intent.putExtra("isMyFragment", true);
				startActivity(intent);
				break;
			case R.id.ll_shore:// 分享给微信朋友或朋友圈
				shore_dialog.show();
				// The network calls run off the main thread. The dialog is shown at once, before
				// its buttons work.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// An empty result fails JSON parsing, and the buttons are then left
						// without click handlers.
						final String jsonStr = httpRequest("http://api.shop.example/api/V1/dm?id=&call_index=ebpapp");
						final ImageView iv_wx=(ImageView) shore_dialog.findViewById(R.id.wx_shore);
						final ImageView iv_circle=(ImageView) shore_dialog.findViewById(R.id.circle_shore);
						try {
							JSONObject info_obj= JSONObjectInstrumentation.init(jsonStr).getJSONObject("data");
							des = info_obj.getString("des");
							imageurl_shore = info_obj.getString("img_url");
							url_shore = info_obj.getString("url");
							name = info_obj.getString("name");
								Log.e("TAG", "des"+des+"  img_url"+imageurl_shore+" url"+url_shore+"  name"+name);
								try {
									// The thumbnail is decoded only on an HTTP 200; otherwise bit
									// keeps its earlier value, which is null before any share
									// succeeds.
									URL url = new URL(imageurl_shore);							
									HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
									conn.setConnectTimeout(5 * 1000);
									conn.setRequestMethod("GET");
									if (conn.getResponseCode() == 200) {
										InputStream inputStream = conn.getInputStream();
										bit = BitmapFactoryInstrumentation.decodeStream(inputStream);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
						
								// views are touched on the UI thread only
								getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
								iv_wx.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										// Scene 0 sends to a WeChat chat, and scene 1 below posts
										// to Moments.
										ShoreWX(url_shore, name, des, bit,0);
										shore_dialog.dismiss();
									}
								});
						
								iv_circle.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										ShoreWX(url_shore, name, des, bit,1);
										shore_dialog.dismiss();
									}
								});
								}
								});
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}).start();
				break;
			case R.id.ll_idea:// 意见反馈
				intent = new Intent(getActivity(), IdeaBackActivity.class);
				startActivity(intent);
				break;
			case R.id.ll_about:// 关于满壹币
				intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			// The reply to request code 4 reaches onSuccess, which opens checkVersion when a
			// download url is returned.
			case R.id.ll_update:// 版本检测(本地版本&最新版本)
				RequestParams version_params = new RequestParams();
				version_params.put("osType", "10");
				version_params.put("ver", info.versionName);// 版本号
				getCart("api/V1/GetVer", version_params, 4);
				break;
			}
		}

	};
	/**
	 * Appends isapp=1 and the user id to the link, so "p?a=1" becomes "p?a=1&isapp=1&userid=7" and
	 * "p" becomes "p?isapp=1&userid=7". Description and thumbnail are set only when present. The
	 * shared API object is created and registered on first use.
	 */
	public void ShoreWX(String url,String title, String des, Bitmap bit,int scene){
		 WXWebpageObject webpage = new WXWebpageObject();
		 String s;
		 // with no user signed in, userid is sent empty
		 String userId = "";
		 if (user != null) {
			 userId = user.getId();
		 }
		 if (url.indexOf("?") > 0){
				 s = url+"&isapp=1&userid="+userId;
		  }else{
				  s = url+"?isapp=1&userid="+userId;
		  }
		 Log.e("TAG", "url==="+s);
		 webpage.webpageUrl = s;
       // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
       	WXMediaMessage msg2 = new WXMediaMessage(webpage);
       	msg2.title = title;
       	if(des!= null && !des.equals("")){
       		msg2.description = des;
       	}
       	if(bit!= null && !bit.equals("")){
       		msg2.setThumbImage(bit);
       	}
       	SendMessageToWX.Req req3 = new SendMessageToWX.Req();
       	// The transaction id is the webpage object's string form.
       	req3.transaction = String.valueOf(webpage);
       	req3.message = msg2;
       	req3.scene = scene;
       	if(BamsApplication.api == null){
			BamsApplication.api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
			BamsApplication.api.registerApp("YOUR_WX_APP_ID");
       	}
       	BamsApplication.api.sendReq(req3);
	}
	
	/**
	 * Blocking GET that returns the whole body as one string; it is called from the share worker
	 * thread. On any exception it returns whatever was read so far, or "" if nothing was read.
	 */
	public String httpRequest(String validateURL) {
		String result = "";
		try {
			URL url = new URL(validateURL);
			HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader bufferReader = new BufferedReader(isr);
			String inputLine = "";
			// Lines are joined without separators, so a body of "a" and "b" on two lines returns
			// "ab".
			while ((inputLine = bufferReader.readLine()) != null) {
				result += inputLine;
			}
			bufferReader.close();
			if (conn.getResponseCode() != 200) {
				Log.e("TAG", "网络请求异常");
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
