/*
 * Shows food details in a WebView whose link navigation stays inside the view. Each tapped URL is
 * loaded by the WebView itself unless the monitoring API claims it, and any load error shows a
 * toast. request and onSuccess are empty. Pages come from the cache when a copy exists, otherwise
 * from the network, with JavaScript enabled.
 */
package cn.raldetra.ebp.activity;

import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;

import com.blueware.agent.android.util.performance.OneapmWebViewClientApi;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApiImpl;
import com.blueware.agent.android.util.performance.WebViewAdapterFactory;

/**
 * 美食详情
 * 
 */
public class FoodDetailsActivity extends BaseHttpActivity {
	private ImageView iv_back;
	private WebView food_webView;

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {

	}

	@Override
	protected void request() {
	}

	@Override
	protected int getContentView() {
		return R.layout.activity_food_details;
	}

	@Override
	protected void initView() {
        
		BamsApplication.getInstance().addActivity(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		food_webView = (WebView) findViewById(R.id.food_webView);
		// A chrome client is attached, but its progress callback ignores every update.
		food_webView.setWebChromeClient(new WebChromeClient() {
					@Override
					public void onProgressChanged(WebView view, int newProgress) {
					}
				});
	
		
		food_webView.setWebViewClient(new WebViewClient() {
			// Created lazily by whichever callback fires first.
			private OneapmWebViewClientApi api;
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (api == null) {
					api = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
				}
				if (api.shouldOverrideUrlLoading(WebViewAdapterFactory.newWebViewAdapter(view), url) ) {                        
                   
				}else {
					view.loadUrl(url);
				}
				// Returning true stops the WebView's own navigation, so the loadUrl in the else
				// branch is the only way a link opens.
				return true;
			};
			
			public void onPageFinished(WebView view, String url) {
				if (api == null) {
					api = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
				}
				api.onPageFinished(WebViewAdapterFactory.newWebViewAdapter(view), url);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Shows a toast for each failed load and leaves the view as it is.
				showToast("数据加载失败");
			}
		});
		// A cached copy is used even if it has expired; the network is used only when no copy
		// exists.
		food_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		food_webView.getSettings().setJavaScriptEnabled(true);

		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Finishes without clearing any WebView cache.
				finish();
			}
		});

	}

}
