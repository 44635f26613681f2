/*
 * Shows web content in a WebView, with a back icon that closes the screen. The WebView gets an
 * empty progress callback and a client that passes link loads and page-finished events through a
 * monitoring agent's hook, and shows a toast on load errors. JavaScript is enabled and cached
 * copies are preferred over the network. onSuccess and request() are empty, so this screen makes
 * no requests through the base class.
 */
package cn.raldetra.ebp.activity;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;

import com.blueware.agent.android.instrumentation.webview.WebViewInstrumentation;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApi;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApiImpl;
import com.blueware.agent.android.util.performance.WebViewAdapterFactory;

public class MenuActivity extends BaseHttpActivity {

	private ImageView iv_back;
	private WebView menu_webView;

	@Override
	protected int getContentView() {
		return R.layout.activity_menu;
	}

	@Override
	protected void initView() {
		BamsApplication.getInstance().addActivity(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		menu_webView = (WebView) findViewById(R.id.menu_webView);
		WebViewInstrumentation.setWebChromeClient(menu_webView, new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});
		WebViewInstrumentation.setWebViewClient(menu_webView, new WebViewClient() {
			// Monitoring agent hook, created lazily for the first view it sees
			private OneapmWebViewClientApi webViewApi;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The hook is created on first use by whichever callback runs first, so both
				// callbacks check for null.
				if(webViewApi==null){
					webViewApi=OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
				}
				// When the agent does not handle the URL, the view loads it itself. Returning true
				// in both cases turns off the WebView's default handling, so every navigation
				// passes through here.
				if(!webViewApi.shouldOverrideUrlLoading(WebViewAdapterFactory.newWebViewAdapter(view), url)){
					view.loadUrl(url);	}
				return true; 
				}
			@Override
			public void onPageFinished(WebView view, String url) {
				if(webViewApi==null){
					webViewApi=OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
				}
				webViewApi.onPageFinished(WebViewAdapterFactory.newWebViewAdapter(view), url);
				super.onPageFinished(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// The error code and URL are ignored, and every load error shows the same toast.
				showToast("数据加载失败");
			}
		});
		// LOAD_CACHE_ELSE_NETWORK uses a cached copy even when it is stale, so pages can show old
		// content.
		this.menu_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		this.menu_webView.getSettings().setJavaScriptEnabled(true);
		iv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onSuccess(int requestCode, String jsonStr) {

	}

	@Override
	protected void request() {

	}
}
