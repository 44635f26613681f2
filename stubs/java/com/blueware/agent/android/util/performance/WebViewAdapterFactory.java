// Stand-in for the OneAPM (Blueware) agent's WebViewAdapterFactory: the adapter is the WebView itself.
package com.blueware.agent.android.util.performance;

import android.webkit.WebView;

public class WebViewAdapterFactory {

    public static WebView newWebViewAdapter(WebView webView) {
        return webView;
    }
}
