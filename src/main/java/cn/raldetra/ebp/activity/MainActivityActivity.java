/*
 * Shows a web page whose address comes from the linkUrl extra, tagged with isapp=1 and the current
 * user's id. Link clicks go first to the performance agent, then to HtmlUrlJudge, which decides
 * whether the WebView loads them. The title extra replaces the header text when it is not empty.
 */
package cn.raldetra.ebp.activity;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.HtmlUrlJudge;

import com.blueware.agent.android.util.performance.OneapmWebViewClientApi;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApiImpl;
import com.blueware.agent.android.util.performance.WebViewAdapterFactory;

public class MainActivityActivity extends BaseHttpActivity { // 活动网页界面
	private WebView activity_webView;
	private ImageView iv_back;
	private String link_url;
	private TextView tv_tit;
	private String shopId;
	private String title;
	private Users user;

	@Override
	protected void onSuccess(int type, String content) {

	}

	@Override
	protected void request() {

	}

	@Override
	protected int getContentView() {
		return R.layout.activity_main_activity;
	}

	@Override
	protected void initView() {
		user = BamsApplication.getInstance().getUser_2();
		shopId = getIntent().getStringExtra("shopid");

		// 将此活动放入管理类
		BamsApplication.getInstance().addActivity(this);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		activity_webView = (WebView) findViewById(R.id.activity_webView);
		tv_tit = (TextView) findViewById(R.id.tv_tit);

		// If no user is logged in, uid stays empty and the URL ends in "userid=".
		String uid = "";
		if (user != null) {
			uid = user.getId();
		}
		link_url = getIntent().getStringExtra("linkUrl");
		// The separator depends on whether a query string already exists: "page?b=1" becomes
		// "page?b=1&isapp=1&userid=42", and "page" becomes "page?isapp=1&userid=42".
		if (link_url.indexOf("?") > 0) {
			link_url += "&isapp=1&userid=" + uid;
		} else {
			link_url += "?isapp=1&userid=" + uid;
		}
		title = getIntent().getStringExtra("title");
		// An empty title leaves the layout's own header text in place.
		if (!title.equals("")) {
			tv_tit.setText(title);
		}
		
		activity_webView.setWebChromeClient(new WebChromeClient(){
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Logs the final URL only once loading reaches 100 percent.
				if(newProgress==100){
					Log.e("ys", "跳转的url1"+view.getUrl());
				}
			}
			
		});
		// One dialog is built here and handed to HtmlUrlJudge on every link click.
		final Dialog shore_dialog = new Dialog(this, R.style.dialog);
		shore_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shore_dialog.setContentView(R.layout.shore_dialog);
		activity_webView.setWebViewClient(new WebViewClient() {
			private OneapmWebViewClientApi oneapmApi;

			// Always returns true, so the WebView never follows a link by itself. A URL loads only
			// when the agent leaves it unhandled and urlJudge returns true.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(oneapmApi == null)
					oneapmApi = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
				
				if(!oneapmApi.shouldOverrideUrlLoading(WebViewAdapterFactory.newWebViewAdapter(view), url)){
					Log.e("ys", "跳转的url==="+url);
					boolean boo = HtmlUrlJudge.urlJudge(url, MainActivityActivity.this, shopId, shore_dialog);

					if(boo){
						view.loadUrl(url);
					}
				}
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Created lazily, because either callback may be the first to run.
				if(oneapmApi == null)
					oneapmApi = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
				oneapmApi.onPageFinished(WebViewAdapterFactory.newWebViewAdapter(view), url);
				super.onPageFinished(view, url);
			}
		});
		WebSettings ws = activity_webView.getSettings();
		// Uses cached resources even when they are stale and goes to the network only when nothing
		// is cached.
		ws.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		ws.setJavaScriptEnabled(true);
		// 加载Url
		activity_webView.loadUrl(link_url);
		// 界面左上角返回键退回上一级界面
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
