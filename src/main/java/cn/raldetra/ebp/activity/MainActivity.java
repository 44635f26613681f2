/*
 * Hosts the app's main screen: a pager of four fragments (home, cart, find, my) switched by bottom
 * tab layouts whose selected state and text colors are set to match the shown page. On creation it
 * reads the installed version name, builds the views and the pager, and stores the screen width in
 * WindowManager. It then starts a background thread that queries a version endpoint and, when the
 * reply's code is 0, shows an upgrade dialog on the UI thread. The cart and my tabs require a user
 * held by the application and otherwise open LoginActivity. A successful user-update reply
 * rebuilds the Users object, hands it to the application and serializes it to a private file.
 */
package cn.raldetra.ebp.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.adapter.FragmentAdapter;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.fragment.CartFragment;
import cn.raldetra.ebp.fragment.Find2Fragment;
import cn.raldetra.ebp.fragment.MainFragment;
import cn.raldetra.ebp.fragment.MyFragment;
import cn.raldetra.ebp.util.ACache;
import cn.raldetra.ebp.util.Constant;
import cn.raldetra.ebp.util.MyLog;
import cn.raldetra.ebp.util.WindowManager;
import cn.raldetra.ebp.view.BadgeView;
import cn.raldetra.ebp.view.NoCacheViewPager;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.loopj.android.http.RequestParams;
import com.tendcloud.tenddata.TCAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseHttpActivity {
	
	/**
	 * Static, and reassigned by each instance's initView, so they point at the views of the most
	 * recently created MainActivity.
	 */
	public static LinearLayout ll_main,ll_find,ll_my,ll_cart;
	private ImageView cart_icon,my_icon;
	public static BadgeView my_buyNumView,cart_buyNumView;
	public static TextView tv_main,tv_find,tv_my,tv_cart;
	/**
	 * Pages are ordered by initViewPage: 0 home, 1 cart, 2 find, 3 my.
	 */
	public static NoCacheViewPager viewPager;
	private ArrayList<Fragment> fragments;
	private FragmentAdapter adapter;
	private FragmentManager fm;
	private MainFragment mainfragment;
	private Find2Fragment otherfragment;
	private MyFragment myfragment;
	private CartFragment cartfragment;
	private Intent intent;
	private boolean isMain = true;
	private Users user;
	private ACache ache;
	/**
	 * Download link, written by the version-check thread and read by the dialog's confirm button;
	 * null until a reply with code 0 has been parsed.
	 */
	private String url;
	private PackageInfo packInfo;
	/**
	 * Upgrade mode from the reply: 0 lets either button just dismiss the dialog, while any other
	 * value makes both buttons finish the activity.
	 */
	private int isup;
	private Dialog dialog;
	private String cunshijian;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		PackageManager packageManager = getPackageManager();
		try {
			//获取当前版本
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	    TCAgent.onPageStart(this, "cn.raldetra.ebp");
		// initView must run before initViewPage, which sets the adapter on the viewPager that
		// initView looks up.
		initView();
		initViewPage();//数据
		Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // The stored height is half the screen width, e.g. a 1080 px wide screen gives width 1080
        // and height 540.
        WindowManager.height = (width/2);
        WindowManager.width = width;
        Log.e("TAG", "当前版本"+packInfo.versionName);
        
        // The request blocks, so it runs on its own thread, as Android does not allow network
        // calls on the main thread; the dialog is then shown through runOnUiThread.
        new Thread(new Runnable() {
 			
 			@Override
 			public void run() {
 				String json = httpRequest("https://api.shop.example/api/V1/GetVer?osType=10&ver="+packInfo.versionName);
 				Log.e("TAG", "升级之后返回回来的json数据"+json);
 				try {
 					// If the reply is not JSON or has no numeric code, a JSONException is caught
 					// below and logged, so no dialog appears.
 					JSONObject json_info = JSONObjectInstrumentation.init(json);
 					int code=json_info.getInt("code");
 					// Only code 0 leads to the dialog; any other code ends the thread without
 					// telling the user.
 					if(code == 0){
 						JSONObject info_obj=json_info.getJSONObject("data");
 						url = info_obj.getString("url");
 						SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
 						long  time = System.currentTimeMillis();
 						Date curDate = new Date(time);
 						String strs = formatter.format(curDate);
                         // timestamp query parameter on the download link
                         if (url.indexOf("?") > 0)
                         {
                             url += "&random=" + strs;
                         }
                         else
                         {
                             url += "?random=" + strs;
                         }
                         Log.e("fragment", "download_url==" + url);
                         String version = info_obj.getString("ver");
                         isup = info_obj.getInt("isup");
                         MainActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								// The reply can arrive after the activity has begun finishing,
								// when its window may be gone, so the dialog is shown only while
								// it is not finishing.
								if(!isFinishing()){
									dialog.show();
								}
								
							}
						});
                         
 					}
 				        			 			
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
 			}
 		}).start();
        // The dialog is built after the thread starts, but the runnable posted by runOnUiThread
        // cannot run until onCreate returns, so dialog is assigned by then.
        dialog = new Dialog(MainActivity.this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.alert_dialog);
		TextView tv_title=(TextView) dialog.findViewById(R.id.title_text);
		tv_title.setText("您有新的版本,是否去升级?");
		Button btn_ok = (Button) dialog.findViewById(R.id.confirm_button);
		Button btn_cancel = (Button) dialog.findViewById(R.id.cancel_button);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the link in whichever app handles ACTION_VIEW; the dialog is then
				// dismissed when isup is 0, and otherwise the activity finishes.
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(myIntent);		
				if(isup == 0){
					dialog.dismiss();
				}else{
					finish();
				}
				
			}
		});
		// Declining follows the same isup rule, so with a nonzero isup, refusing the upgrade also
		// closes this screen.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(isup == 0){
					dialog.dismiss();
				}else{
					finish();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		 // Ends the TCAgent page session opened in onCreate under the same name, and empties the
		 // ACache, including the "user" entry that initView falls back on.
		 TCAgent.onPageEnd(this, "cn.raldetra.ebp");
		ache.clear();
		super.onDestroy();
	}

	@Override
	protected void initView() {
		// The user comes from the application first, then from the cached "user" object, and may
		// still be null after both.
		BamsApplication.getInstance().addActivity(this);
		ache = ACache.get(this);
		user = BamsApplication.getInstance().getUser_2();
		if(user == null){
			user = (Users) ache.getAsObject("user");
		}
		viewPager = (NoCacheViewPager)findViewById(R.id.viewPager);
		cart_icon = (ImageView)findViewById(R.id.cart_icon);
		my_icon = (ImageView)findViewById(R.id.my_icon);
		ll_main = (LinearLayout)findViewById(R.id.ll_main);
		ll_find = (LinearLayout)findViewById(R.id.ll_find);
		ll_my = (LinearLayout)findViewById(R.id.ll_my);
		tv_main = (TextView)findViewById(R.id.tv_main);
		tv_find = (TextView)findViewById(R.id.tv_find);
		tv_my = (TextView)findViewById(R.id.tv_my);
		ll_cart = (LinearLayout)findViewById(R.id.ll_cart);
		tv_cart = (TextView)findViewById(R.id.tv_cart);
		cart_buyNumView = new BadgeView(this, cart_icon);
		cart_buyNumView.setTextSize(7);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.bottomMargin = 0;
		cart_buyNumView.setBadgeMargin(0);
		cart_buyNumView.setBadgePosition(2);	
		my_buyNumView = new BadgeView(this, my_icon);
		my_buyNumView.setTextSize(7);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp2.bottomMargin = 0;
		my_buyNumView.setBadgeMargin(0);
		my_buyNumView.setBadgePosition(2);		
		ll_main.setOnClickListener(listener);
		ll_find.setOnClickListener(listener);
		ll_my.setOnClickListener(listener);
		ll_cart.setOnClickListener(listener);
		// The start state matches page 0: home selected and orange (#ff8800), the other three
		// labels gray (#333333).
		ll_main.setSelected(true);
		tv_main.setTextColor(Color.parseColor("#ff8800"));
		tv_find.setTextColor(Color.parseColor("#333333"));
		tv_my.setTextColor(Color.parseColor("#333333"));
		tv_cart.setTextColor(Color.parseColor("#333333"));

	}
	View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Each case selects one tab, switches the page without animation, and recolors the
			// labels; home and find also send a broadcast after switching.
			switch (v.getId()) {
			case R.id.ll_main:			
				ll_main.setSelected(true);
				ll_find.setSelected(false);
				ll_my.setSelected(false);
				ll_cart.setSelected(false);
				viewPager.setCurrentItem(0, false);
				tv_main.setTextColor(Color.parseColor("#ff8800"));
				tv_find.setTextColor(Color.parseColor("#333333"));
				tv_my.setTextColor(Color.parseColor("#333333"));
				tv_cart.setTextColor(Color.parseColor("#333333"));
				Intent mainIntent=new Intent("com.flushCart.main");
				sendBroadcast(mainIntent);
				break;
			case R.id.ll_find:
				
				ll_main.setSelected(false);
				ll_find.setSelected(true);
				Intent intent1=new Intent("com.flushfind.main");
				sendBroadcast(intent1);
				ll_cart.setSelected(false);
				ll_my.setSelected(false);
				// The find tab opens page 2, not 1, because initViewPage adds the cart fragment
				// second.
				viewPager.setCurrentItem(2, false);
				tv_main.setTextColor(Color.parseColor("#333333"));
				tv_find.setTextColor(Color.parseColor("#ff8800"));
				tv_my.setTextColor(Color.parseColor("#333333"));
				tv_cart.setTextColor(Color.parseColor("#333333"));
				break;
			case R.id.ll_my:
				// Re-read on each tap, since a login may have happened since initView.
				user = BamsApplication.getInstance().getUser_2();
				// The branch is chosen on the application's user alone, so a user held only in the
				// cache still gets the login screen here.
				if(user == null){
					user = (Users) ache.getAsObject("user");
					intent = new Intent(MainActivity.this,LoginActivity.class);
					
					// LoginActivity receives isMain=true in its extras.
					intent.putExtra("isMain", true);
					startActivity(intent);
				}else{

					ll_main.setSelected(false);
					ll_find.setSelected(false);
					ll_cart.setSelected(false);
					ll_my.setSelected(true);
					viewPager.setCurrentItem(3, false);
					tv_main.setTextColor(Color.parseColor("#333333"));
					tv_find.setTextColor(Color.parseColor("#333333"));
					tv_cart.setTextColor(Color.parseColor("#333333"));
					tv_my.setTextColor(Color.parseColor("#ff8800"));
					// Sent only after the page has switched, so it goes out only when a user is
					// present.
					Intent intent3=new Intent("com.ylz.myinfo");
					sendBroadcast(intent3);
					}
				break;		
			case R.id.ll_cart:
				user = BamsApplication.getInstance().getUser_2();
				if(user == null){
					user = (Users) ache.getAsObject("user");
					intent = new Intent(MainActivity.this,LoginActivity.class);
					intent.putExtra("isMain", true);
					startActivity(intent);
				}else{
					ll_main.setSelected(false);
					ll_find.setSelected(false);
					ll_cart.setSelected(true);
					ll_my.setSelected(false);
					// Unlike the other tabs, the cart tab sends no broadcast.
					viewPager.setCurrentItem(1, false);
					tv_main.setTextColor(Color.parseColor("#333333"));
					tv_find.setTextColor(Color.parseColor("#333333"));
					tv_my.setTextColor(Color.parseColor("#333333"));
					tv_cart.setTextColor(Color.parseColor("#ff8800"));
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * The add order fixes the page indices the tab listener and onPageSelected rely on;
	 * setListeners runs last because it needs the adapter-backed viewPager.
	 */
	private void initViewPage() {
		fm = getSupportFragmentManager();
		fragments = new ArrayList<Fragment>();
		mainfragment = new MainFragment();
		otherfragment = new Find2Fragment();
		myfragment = new MyFragment(); 
		cartfragment  = new CartFragment();
		fragments.add(mainfragment);
		fragments.add(cartfragment);
		fragments.add(otherfragment);
		fragments.add(myfragment);
		adapter = new FragmentAdapter(fm, fragments);
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
		// With four pages, a limit of 3 asks the pager to keep every other page alongside the
		// current one.
		viewPager.setOffscreenPageLimit(3);
		setListeners();
	}
	private void setListeners() {   
		viewPager.setOnPageChangeListener(new NoCacheViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
			// keeps the tab selection in step with the shown page
			@Override
			public void onPageSelected(int arg0) {
				// Only the selected state is updated here; label colors are set only by the tab
				// listener, so after a swipe they still reflect the last tapped tab.
				switch (arg0) {
				case 0:
					ll_main.setSelected(true);
					ll_find.setSelected(false);
					ll_my.setSelected(false);
					ll_cart.setSelected(false);
					break;
				case 1:
					ll_main.setSelected(false);
					ll_find.setSelected(false);
					ll_my.setSelected(false);
					ll_cart.setSelected(true);
					break;
				case 2:
					ll_main.setSelected(false);
					ll_find.setSelected(true);
					ll_my.setSelected(false);
					ll_cart.setSelected(false);
					break;
				case 3:
					ll_main.setSelected(false);
					ll_find.setSelected(false);
					ll_my.setSelected(true);
					ll_cart.setSelected(false);
					break;
				default:
					break;
				}
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
	}
	/**
	 * Set by exte for two seconds; a back press while it is set clears the cache and finishes.
	 */
	private boolean isok = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(isok == false){
				exte();	
			}else{
				
				ache.clear();
				finish();
				}			
		}
		// Returns false for every key, the back key included, once the handling above has run.
		return false;
	}

	private void exte() {
		Toast.makeText(this, "再点一下退出程序！", Toast.LENGTH_SHORT).show();
		isok = true;
		// After 2000 ms the flag resets, so presses more than two seconds apart each show the
		// toast again.
		new Thread(new Runnable(){
			public void run() {
				try {
					Thread.sleep(2000);
					isok = false;
					}
				catch (Exception e){
					e.printStackTrace();
					}
				}
		}).start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		//通过Inflate给Menu创建菜单项
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void request() {
		// Sent only when the application holds a user; the id comes from the user field set in
		// initView.
		if (BamsApplication.getInstance().getUser_2() != null) {
			RequestParams params = new RequestParams();
			params.put("userid", user.getId());
			get(Constant.UPDATE_USER, params);
		}
	}
	@Override
	protected int getContentView() {
		
		return R.layout.activity_main;
	}
	
	@Override
	protected void onSuccess(int requestId, String result) {
		try {
			MyLog.e("TAG", "更新用户信息解析json");
			try {
				JSONObject json_info = JSONObjectInstrumentation.init(result);
				int code=json_info.getInt("code");
				
				// A reply without a message field throws here, so even a code-0 reply is then
				// ignored.
				String msg = json_info.getString("message");
				
				if(code == 0){
					// getString throws on any missing field; the catch below then skips setUser
					// and the file write, though the user field keeps the partly filled object.
					JSONObject info_obj=json_info.getJSONObject("data");
					user = new Users();
					user.setId(info_obj.getString("id"));
					user.setGroup_id(info_obj.getString("group_id"));
					user.setUser_name(info_obj.getString("user_name"));
					user.setPassword(info_obj.getString("password"));
					user.setSalt(info_obj.getString("salt")+"");
					user.setEmail(info_obj.getString("email"));
					user.setNick_name(info_obj.getString("nick_name"));
					user.setAvatar(info_obj.getString("avatar")+"");
					user.setMobile(info_obj.getString("mobile")+"");
					user.setPoint(info_obj.getString("point")+"");
					user.setSex(info_obj.getString("sex")+"");
					user.setAmount(info_obj.getString("amount")+"");
					user.setExp(info_obj.getString("exp")+"");
					user.setStatus(info_obj.getString("status")+"");
					user.setReg_time(info_obj.getString("reg_time")+"");
					user.setWxCard(info_obj.getString("wxCard")+"");
					// The application copy is updated before the write, so it holds the new user
					// even if serializing fails; writeObject requires Users to be Serializable,
					// and otherwise throws an IOException that is caught below.
					BamsApplication.getInstance().setUser(user);
					ObjectOutputStream oos = null;
					try {
						FileOutputStream out=context.openFileOutput("user_info", MODE_PRIVATE);
						oos = new ObjectOutputStream(out);
						oos.writeObject(user);;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally {
						try {
							// Closing the ObjectOutputStream also closes the file stream beneath
							// it.
							if (oos != null)
								oos.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}

				}
			}  catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Throwable e) {
			throw e;
		}
	}
	/**
	 * Blocking GET with a 5 s connect timeout, so callers must be off the main thread. Lines are
	 * joined without separators, so a body split across two lines comes back as one string. Any
	 * exception leaves the result as "".
	 */
	public String httpRequest(final String  validateURL){

		String result = "";

		BufferedReader bufferReader = null;
		InputStreamReader streamReader = null;
		InputStream inputStream = null;

		try {
			URL url = new URL(validateURL);
			HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url.openConnection());
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			conn.connect();

			// For error statuses such as 404, getInputStream throws an IOException, so the method
			// returns "" and the status check below is never reached.
			inputStream = conn.getInputStream();
			streamReader = new InputStreamReader(inputStream);
			bufferReader = new BufferedReader(streamReader);

			String inputLine = "";
			while ((inputLine = bufferReader.readLine()) != null) {
				result += inputLine;
			}
			// A non-200 status that still yields a body is only logged; the body is returned
			// anyway.
			int httpcode = conn.getResponseCode();
			if (httpcode != HttpURLConnection.HTTP_OK) {							
				Log.e("TAG", "网络请求异常");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(bufferReader != null){
				try {
					bufferReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(streamReader != null){
				try {
					streamReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(inputStream != null){
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	
	}
	@Override
	protected void onStop() {
		super.onStop();
		// Records when the screen was last stopped, as a "yyyy-MM-dd HH:mm:ss" string in
		// cunshijian.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());
		cunshijian = formatter.format(curDate);
	}
}
