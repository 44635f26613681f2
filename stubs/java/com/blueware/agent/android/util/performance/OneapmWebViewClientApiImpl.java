// Stand-in for the OneAPM (Blueware) agent's WebView hook: it handles no URL, so the app's own handling runs.
package com.blueware.agent.android.util.performance;

import android.webkit.WebView;

public class OneapmWebViewClientApiImpl implements OneapmWebViewClientApi {

    public static OneapmWebViewClientApi newApi(WebView adapter) {
        return new OneapmWebViewClientApiImpl();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView adapter, String url) {
        // false: the agent did not take the URL, the caller loads or routes it
        return false;
    }

    @Override
    public void onPageFinished(WebView adapter, String url) {
        // nothing is measured
    }
}
