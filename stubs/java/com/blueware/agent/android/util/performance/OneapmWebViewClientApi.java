// Stand-in for the OneAPM (Blueware) agent's WebView hook interface. The "adapter" the agent passes around
// is the WebView itself here (see WebViewAdapterFactory).
package com.blueware.agent.android.util.performance;

import android.webkit.WebView;

public interface OneapmWebViewClientApi {

    boolean shouldOverrideUrlLoading(WebView adapter, String url);

    void onPageFinished(WebView adapter, String url);
}
