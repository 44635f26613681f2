/*
 * Shows a web page from the "linkUrl" intent extra in a WebView, adding shopid, isapp and userid
 * query parameters. HtmlUrlJudge.urlJudge decides, for the first link and for every link clicked
 * inside the page, whether the WebView should load it. A false result closes the screen for the
 * first link and ignores a clicked link. The back key deletes the WebView databases and cache
 * directories before finishing, and onDestroy destroys the WebView.
 */
package cn.raldetra.ebp.activity;

import android.app.Dialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.HtmlUrlJudge;

import com.blueware.agent.android.instrumentation.webview.WebViewInstrumentation;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApi;
import com.blueware.agent.android.util.performance.OneapmWebViewClientApiImpl;
import com.blueware.agent.android.util.performance.WebViewAdapterFactory;

import java.io.File;

/**
 * 推荐模块进入显示的二级界面
 */
public class TheHotActivity extends BaseHttpActivity {
    /**
     * Set to null in onDestroy after the view is destroyed.
     */
    private WebView tuijian_webView;

    /** 存在应用内部的缓存目录 */
    private static final String APP_CACAHE_DIRNAME = "/webcache";
    /** 监听返回键，清除缓存并关闭当前界面 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is acted on: the cache is cleared first, then the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            clearWebViewCache();
            finish();
        }
        return false;
    }

    /**
     * Built here and passed to every urlJudge call; this class never shows it itself.
     */
    private Dialog shore_dialog;//显示的正在加载的中心转动的大圈圈
    /**
     * Filled from the "shopid" extra and used both for urlJudge and in the appended query.
     */
    private String Shop_id;
    @Override
    protected void request() {
    }

    @Override
    protected void onSuccess(int requestCode, String jsonStr) {
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_the_hot;
    }

    @Override
    protected void initView() {
        shore_dialog = new Dialog(this,R.style.dialog);
        shore_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        shore_dialog.setContentView(R.layout.shore_dialog);

        BamsApplication.getInstance().addActivity(this);
        tuijian_webView = (WebView) findViewById(R.id.tuijian_webView);
        tuijian_webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);// 提高渲染的优先级
        tuijian_webView.getSettings().setLoadsImagesAutomatically(true);// 支持自动加载图片
        tuijian_webView.getSettings().setUseWideViewPort(true);
        tuijian_webView.getSettings().setLoadWithOverviewMode(false);
        tuijian_webView.getSettings().setSupportZoom(true);  //设置可以支持缩放
        // Cache-first mode: a cached copy is used whenever one exists, even if it is stale.
        tuijian_webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);// 优先使用缓存
        tuijian_webView.getSettings().setSupportMultipleWindows(true);

        //开启 database storage API 功能
        tuijian_webView.getSettings().setDatabaseEnabled(true);
        // 开启 DOM storage API 功能
        tuijian_webView.getSettings().setDomStorageEnabled(true);

        tuijian_webView.getSettings().setJavaScriptEnabled(true);
        WebViewInstrumentation.setWebChromeClient(tuijian_webView, new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });

        WebViewInstrumentation.setWebViewClient(tuijian_webView, new WebViewClient() {
            private OneapmWebViewClientApi api;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The monitoring api is created lazily by whichever callback runs first, then
                // shared by both.
                if (api == null) {
                    api = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
                }
                // The monitoring api gets the URL first; urlJudge runs only when the api does not
                // consume it.
                if (!api.shouldOverrideUrlLoading(
                        WebViewAdapterFactory.newWebViewAdapter(view), url)) {// 处理成功则不再处理
                    Log.e("plpl", "url"+url);
                    boolean boo = HtmlUrlJudge.urlJudge(url,TheHotActivity.this,Shop_id,shore_dialog);//如果是，则用本地的里面的方法进行页面跳转，否则不跳转
                    if(boo==true){
                        view.loadUrl(url);
                    }
                }
                // Always returns true, so the WebView never navigates by itself; it loads only
                // through the explicit loadUrl above.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (api == null) {
                    api = OneapmWebViewClientApiImpl.newApi(WebViewAdapterFactory.newWebViewAdapter(view));
                }
                api.onPageFinished(WebViewAdapterFactory.newWebViewAdapter(view),
                        url);//h5页面加载成功后，分析时长需要放在页面的：onPageFinished（）方法里面
                super.onPageFinished(view, url);
            }
        });

        String link_url =getIntent().getStringExtra("linkUrl");
        Shop_id=getIntent().getStringExtra("shopid");
        Log.e("plpl", "url"+link_url);
        // The judgement uses the raw link, before any query parameters are appended.
        boolean boo = HtmlUrlJudge.urlJudge(link_url,TheHotActivity.this,Shop_id,shore_dialog);//如果是，则用本地的里面的方法进行页面跳转，否则不跳转
        // Picks the separator: "a.html" becomes "a.html?shopid=5&isapp=1&userid=…", while
        // "a.html?x=1" gets "&" before the same parameters.
        if(link_url.indexOf("?")<0){
            link_url=link_url+"?";
        }else{
            link_url=link_url+"&";
        }
        String userid = null;
        Users user = BamsApplication.getInstance().getUser_2();
        if(user!=null){
            userid = user.getId();
        }
        // Without a logged-in user, userid is sent as an empty value. A missing shopid extra is
        // concatenated as the text "null".
        if(userid!=null){
            link_url=link_url+"shopid="+Shop_id+"&isapp=1"+"&userid="+userid;
        }else{
            link_url=link_url+"shopid="+Shop_id+"&isapp=1"+"&userid=";
        }
        Log.e("TAG", "跳转H5页面的url***"+link_url);
        // When the link is judged false, nothing is loaded and the screen closes straight away.
        if(boo==true){
            tuijian_webView.loadUrl(link_url);
        }else{
            Log.e("plpl", "关闭当前界面");
            finish();
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After destroy the reference is cleared so nothing uses the released view.
        if (tuijian_webView != null) {
            tuijian_webView.removeAllViews();
            tuijian_webView.destroy();
            tuijian_webView = null;
        }
    }
    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache() {
        //清理Webview缓存数据库
        try {
            // Removes the WebView's own database files; any exception is printed and cleanup
            // continues.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //WebView 缓存文件
        File appCacheDir = new File(getFilesDir().getAbsolutePath()
                + APP_CACAHE_DIRNAME);
        Log.e("cookie", "appCacheDir path="+appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath()
                + "/webviewCache");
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
     * 递归删除 文件/文件夹
     */
    public void deleteFile(File file) {

        Log.i("cookie", "delete file path=" + file.getAbsolutePath());

        // Children of a directory are deleted before the directory itself, because File.delete
        // fails on a non-empty directory. For example, webcache/a/b.txt is removed in the order
        // b.txt, a, webcache.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        } else {
            Log.e("cookie", "delete file no exists " + file.getAbsolutePath());
        }
    }
}
