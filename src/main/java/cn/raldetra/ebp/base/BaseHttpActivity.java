/*
 * Template for screens. onCreate sets the layout, wires the title-bar back button when the layout
 * has one, then calls initView before request, so request can use the views. The get and post
 * helpers all go through HttpHelper with one shared callback, which passes each response to
 * onSuccess together with its request code. Helpers without a code use HttpHelper.DEFAULT_CODE, so
 * the subclass must tell those responses apart some other way. The helpers differ only in the
 * method, whether a progress dialog shows, and the code.
 */
package cn.raldetra.ebp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import cn.raldetra.ebp.R;

/**
 * 所有页面的基类：加载布局、初始化控件、发送请求，请求结果由onSuccess按请求码处理
 */
public abstract class BaseHttpActivity extends FragmentActivity {
    protected Context context;
    /**
     * One callback bound to this screen serves every request it sends.
     */
    private final HttpHelper.Callback callback = this::onSuccess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        View left = findViewById(R.id.title_bar_left);
        if (left != null) {
            left.setOnClickListener(this::leftClick);
        }
        // context is assigned before initView and request, so subclasses can use it in both.
        context = this;
        initView();
        request();
    }

    /** 初始化页面 */
    protected abstract int getContentView();

    /** 初始化控件 */
    protected abstract void initView();

    /** 发送请求的抽象方法 */
    protected abstract void request();

    /** 请求返回结果 */
    protected abstract void onSuccess(int requestCode, String result);

    /** 标题栏返回（布局中有title_bar_left时由它触发） */
    protected void leftClick(View v) {
        finish();
    }

    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    protected void get(String url, RequestParams params) {
        // Plain GET under DEFAULT_CODE, with no progress dialog.
        HttpHelper.request(this, false, url, params, HttpHelper.DEFAULT_CODE, false, callback);
    }

    protected void post(String url, RequestParams params) {
        HttpHelper.request(this, true, url, params, HttpHelper.DEFAULT_CODE, false, callback);
    }

    protected void getDialog(String url, RequestParams params) {
        HttpHelper.request(this, false, url, params, HttpHelper.DEFAULT_CODE, true, callback);
    }

    protected void getDialog(String url, RequestParams params, int requestCode) {
        HttpHelper.request(this, false, url, params, requestCode, true, callback);
    }

    protected void postDialog(String url, RequestParams params, int requestCode) {
        HttpHelper.request(this, true, url, params, requestCode, true, callback);
    }

    /**
     * Same as the three-argument getDialog, but without a dialog.
     */
    protected void getCart(String url, RequestParams params, int requestCode) {
        HttpHelper.request(this, false, url, params, requestCode, false, callback);
    }

    protected void postCart(String url, RequestParams params, int requestCode) {
        HttpHelper.request(this, true, url, params, requestCode, false, callback);
    }
}
