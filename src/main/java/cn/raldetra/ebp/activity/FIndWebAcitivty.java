/*
 * Shows a web page in a WebView and lets the user share that page's link to WeChat, either to a
 * chat or to moments. initView reads title, zhaiyao, img_url and linkUrl from the launching
 * Intent, adds isapp and userid query parameters to the link, and loads it. request asks for a
 * default shop id for the user's location, and onSuccess stores it in shopid, which HtmlUrlJudge
 * receives whenever the page navigates. The share button opens shore_dialog, fetches a thumbnail
 * into bit on a worker thread, then wires the dialog's two icons to ShoreWX. Leaving the page
 * clears the WebView caches, and onDestroy frees bit and the WebView.
 */
package cn.raldetra.ebp.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.UserLatLng;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.HtmlUrlJudge;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.blueware.agent.android.instrumentation.webview.WebViewInstrumentation;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApi;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApiImpl;
import com.blueware.agent.android.util.performance.WebViewAdapterFactory;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FIndWebAcitivty extends BaseHttpActivity {
	WebView webview;
	ImageView find_web_back;
	TextView find_web_title;
	LinearLayout webhead;
	String title;
	String zhaiyao;

	String img_url;
	String link_url;
	/**
	 * Holds the link exactly as received, because initView later appends isapp and userid to
	 * link_url; ShoreWX appends them itself, so the shared URL gets them only once.
	 */
	String str_link_url;
	Dialog shore_dialog;
	/**
	 * Limit in bytes for the PNG-encoded thumbnail: 32 * 1024 = 32768.
	 */
	public static final int IMAGE_SIZE = 32 * 1024;// 32k
	ImageView find_web_share;
	/**
	 * Stays null until the reply for request code 3 arrives, so HtmlUrlJudge gets whatever value
	 * exists at the moment of navigation.
	 */
	String shopid;
	@Override
	protected void onSuccess(int requestCode, String jsonStr) {
		switch (requestCode) {
		// Code 3 is the one request passes to getDialog. A null data field shows a toast and
		// leaves shopid unchanged, and a JSON error is only printed.
		case 3:
			try {
				Log.e("cece","默认店铺"+jsonStr);
				JSONObject json=JSONObjectInstrumentation.init(jsonStr);
				if(!json.isNull("data")){
					shopid=json.getString("data");
				}else{
					Toast.makeText(this, "获取店铺失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void request() {
		RequestParams params=new RequestParams();
		// Latitude goes into locx and longitude into locy.
		params.put("locx",UserLatLng.getInstance().getLat());
		params.put("locy",UserLatLng.getInstance().getLng());
		getDialog("api/V1/GetDefshopid?", params, 3);
	}
	@Override
	protected int getContentView() {
		return R.layout.activity_find_web;
	}

	@Override
	protected void initView() {
		// Built once and reused for every share tap, and also handed to HtmlUrlJudge on
		// navigation.
		shore_dialog=new Dialog(FIndWebAcitivty.this,R.style.dialog);	
		shore_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shore_dialog.setContentView(R.layout.shore_dialog);

		title = getIntent().getStringExtra("title");
		zhaiyao = getIntent().getStringExtra("zhaiyao");
		img_url = getIntent().getStringExtra("img_url");
		link_url = getIntent().getStringExtra("linkUrl");
		str_link_url = link_url;
		find_web_title = (TextView) findViewById(R.id.find_web_title);
		find_web_back = (ImageView) findViewById(R.id.find_web_back);
		webhead = (LinearLayout) findViewById(R.id.web_head);
		webview = (WebView) findViewById(R.id.find_webView);
		find_web_share = (ImageView) findViewById(R.id.find_web_share);
		find_web_title.setText(title);
		Log.e("cece", "tag="+getIntent().getStringExtra("tag"));
		// Any non-null tag extra hides the whole header, whatever its value, and that removes the
		// title, back and share buttons.
		if (getIntent().getStringExtra("tag") != null) {
			webhead.setVisibility(View.GONE);
		}
		find_web_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same teardown as the hardware back key in onKeyDown.
				clearWebViewCache();
				webview.loadUrl("");
				FIndWebAcitivty.this.finish();
			}
		});

		find_web_share.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				shore_dialog.show();
				// The download runs off the main thread because Android forbids network I/O on the
				// UI thread.
				new Thread(new Runnable() {
					public void run() {
						ImageView iv_wx=(ImageView)shore_dialog.findViewById(R.id.wx_shore);
						ImageView iv_circle=(ImageView)shore_dialog.findViewById(R.id.circle_shore);
						try {
							URL url_img = new URL(img_url);
							// 打开连接
							HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(url_img
									.openConnection());
							conn.setConnectTimeout(5000);
							conn.setRequestMethod("GET");
							// Only HTTP 200 decodes an image. Any other code or any exception
							// leaves bit as it was: null on the first share, or the previous
							// image. The icon listeners below are still installed either way.
							int code = conn.getResponseCode();
							if (code == 200) {
								// 得到网络返回的输入流
								InputStream is = conn.getInputStream();
								// 解析流 生成位图
								bit = BitmapFactoryInstrumentation.decodeStream(is);
								ByteArrayOutputStream output = new ByteArrayOutputStream();
								// The size check uses this encoded byte count, not the pixel
								// dimensions; PNG is lossless, so the quality argument has no
								// effect.
								bit.compress(Bitmap.CompressFormat.PNG, 100,
										output);
								byte[] result = output.toByteArray();
								Log.e("cece","share="+result.length);
								// 检查分享到微信的图片大小
								if (result.length > IMAGE_SIZE) {
									bit.recycle();
									bit = BitmapFactoryInstrumentation.decodeResource(
											getResources(), R.drawable.ylz);
								}
								try {
									output.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							
									// bit is read when the icon is tapped, not when the listener
									// is built, so it picks up the thumbnail chosen above.
									OnClickListener  l=new OnClickListener() {
										
										@Override
										public void onClick(View arg0) {
											ShoreWX(str_link_url, title, zhaiyao, bit, 0);
											shore_dialog.dismiss();
										}
									}; 
									// Views may only be changed on the main thread, so the
									// listener is attached through runOnUiThread.
									runOnUiThread(() -> iv_wx.setOnClickListener(l));
									
								
							
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							
							OnClickListener  l=new OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									// Scene 1 posts to moments, while scene 0 above sends to a
									// chat.
									ShoreWX(str_link_url, title, zhaiyao, bit, 1);
									shore_dialog.dismiss();
								}
							}; 
							runOnUiThread(() -> iv_circle.setOnClickListener(l));
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		BamsApplication.getInstance().addActivity(this);
		webview = (WebView) findViewById(R.id.find_webView);
		webview.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webview.getSettings().setLoadsImagesAutomatically(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(false);
		webview.getSettings().setSupportZoom(true);

		webview.getSettings().setSupportMultipleWindows(true);

		webview.getSettings().setDatabaseEnabled(true);
		webview.getSettings().setDomStorageEnabled(true);

		// 若是JS交互，先或者Java5页面实现需要JS支持
		webview.getSettings().setJavaScriptEnabled(true);
		// With no logged-in user, userid stays null and the parameter is appended with an empty
		// value; isapp=1 is added either way.
		String userid = null;

		Users user = BamsApplication.getInstance().getUser_2();

		if (user != null) {
			userid = user.getId();
		}

		if (userid != null) {
			if (link_url.indexOf("?") > 0) {
				link_url += "&isapp=1&userid=" + userid;
			} else {
				link_url += "?isapp=1&userid=" + userid;
			}
		} else {

			if (link_url.indexOf("?") > 0) {
				link_url += "&isapp=1&userid=";
			} else {

				link_url += "?isapp=1&userid=";
			}
		}
		
		Log.e("cece","web"+link_url);
		webview.loadUrl(link_url);
		
		WebViewClient client=new WebViewClient() {
			// Created lazily by whichever callback runs first, then shared by both.
			private OneapmWebViewClientApi api;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (api == null) {
					api = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
				}
				// If the monitoring API handles the URL, nothing more happens. Otherwise
				// HtmlUrlJudge decides, and the page loads only when it returns true. Returning
				// true below means the WebView never navigates on its own.
				if (api.shouldOverrideUrlLoading(WebViewAdapterFactory.newWebViewAdapter(view),url) ) {

				}else {
					Log.e("plpl", "url"+url);
					boolean boo =HtmlUrlJudge.urlJudge(url, FIndWebAcitivty.this, shopid,shore_dialog);
					if (boo) {
						view.loadUrl(url);
					}
				}
				
				return true;
			}
			public void onPageFinished(WebView view, String url) {
				if (api == null) {
					api = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
				}
				api.onPageFinished(WebViewAdapterFactory.newWebViewAdapter(view), url);
				super.onPageFinished(view, url);
			}
		};
		if (!(webview instanceof WebView)) {
			webview.setWebViewClient(client);
		} else {
			WebViewInstrumentation.setWebViewClient(webview, client);
		}
		
		
		

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears caches and finishes. The method returns false for every key, so no
		// key event is reported as consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			clearWebViewCache();
			webview.loadUrl("");
			FIndWebAcitivty.this.finish();
		}

		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The isRecycled check avoids recycling a bitmap that the download branch already
		// recycled.
		if (bit != null && !bit.isRecycled()) {
			bit.recycle();
			bit = null;
		}
		System.gc();
		// Null after destroy, so a second onDestroy pass skips it.
		if (webview!=null) {
			webview.removeAllViews();
			webview.destroy();
			webview=null;
		}
		

	}

	/**
	 * Deletes two named WebView databases, then two cache directories, each one only if it exists.
	 * Failures deleting the databases are printed and do not stop the directory cleanup.
	 */
	public void clearWebViewCache(){
		try {
			deleteDatabase("webview.db");
			deleteDatabase("webviewCache.db");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		File appCacheDir = new File(getFilesDir().getAbsolutePath()+"/webcache");
	    Log.e("cookie", "appCacheDir path="+appCacheDir.getAbsolutePath());
	  
	    File webviewCacheDir = new File(getCacheDir().getAbsolutePath()+"/webviewCache");
	    Log.e("cookie", "webviewCacheDir path="+webviewCacheDir.getAbsolutePath());
	   
	    //删除webview 缓存目录
	    if(webviewCacheDir.exists()){    
	    	deleteFile(webviewCacheDir);
	    }
	    //删除webview 缓存 缓存目录
	    if(appCacheDir.exists()){
	        deleteFile(appCacheDir);
	    }
	}
	
	
	 /**
	  * Deletes depth-first: children go before their directory, because File.delete removes only
	  * empty directories. A missing path is only logged.
	  */
	 public void deleteFile(File file) {
		 Log.i("cookie", "delete file path=" + file.getAbsolutePath());
	         
	       if(file.exists()){
	         if(file.isFile()){
	            file.delete();
	         }else if(file.isDirectory()){
	            File files[] = file.listFiles();
	            for(int i=0;i<files.length;i++){
	            	deleteFile(files[i]);
	            }
	         }
	          file.delete();
	       }else{
	    	   Log.e("cookie", "delete file no exists " + file.getAbsolutePath());
	        }
	    }
	 
	
	 /**
	  * Shared by the download thread, the two icon listeners and onDestroy.
	  */
	 private Bitmap bit=null;
	
	// 微信分享
		public void ShoreWX(String url, String title, String des,	Bitmap bit, int scene) {
			Users user=BamsApplication.getInstance().getUser_2();
			
			
			WXWebpageObject webpage = new WXWebpageObject();
			String userid="";
			if (user==null) {
				userid="";
			}else {
				userid=user.getId();
			}
			
			
			if (url.indexOf("?") > 0) {
				url += "&isapp=1&userid="+userid;
			} else {
				url += "?isapp=1&userid="+userid;
			}
			Log.e("TAG", "url===" + url);
			webpage.webpageUrl = url;
			WXMediaMessage msg = new WXMediaMessage(webpage);

			msg.title = title;
			if (des != null && !des.equals("")) {
				msg.description = des;
			}
			if (bit != null && !bit.equals("")) {
				msg.setThumbImage(bit);
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = String.valueOf(webpage);
			req.message = msg;
			req.scene = scene;
			if (BamsApplication.getInstance().api == null) {
				BamsApplication.getInstance().api = WXAPIFactory.createWXAPI(this,
						"YOUR_WX_APP_ID", true);
				BamsApplication.getInstance().api
						.registerApp("YOUR_WX_APP_ID");
			}
			BamsApplication.getInstance().api.sendReq(req);
		}




}
