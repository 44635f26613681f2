/*
 * Template for fragments. onCreateView inflates the layout, calls initView on it and then request,
 * and returns the view. Responses reach onSuccess through one shared callback, tagged with their
 * request code. As in BaseHttpActivity, each helper picks the method, whether a dialog shows, and
 * the code, and the host activity serves as the request context.
 */
package cn.raldetra.ebp.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

/**
 * 所有碎片的基类：加载布局、初始化控件、发送请求，请求结果由onSuccess按请求码处理
 */
public abstract class BaseHttpFragment extends Fragment {
    protected Context context;
    private final HttpHelper.Callback callback = this::onSuccess;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // context is the host activity at view creation time.
        context = getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = inflater.inflate(getContentView(), container, false);
        initView(contentView);
        // The request starts before the view is attached, so onSuccess can run only after
        // onCreateView has returned.
        request();
        return contentView;
    }

    /** 初始化页面 */
    protected abstract int getContentView();

    /** 初始化控件 */
    protected abstract void initView(View contentView);

    /** 发送请求的抽象方法 */
    protected abstract void request();

    /** 请求返回结果 */
    protected abstract void onSuccess(int requestCode, String result);

    protected void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void get(String url, RequestParams params) {
        // GET under DEFAULT_CODE, with no dialog.
        HttpHelper.request(getActivity(), false, url, params, HttpHelper.DEFAULT_CODE, false, callback);
    }

    protected void getDialog(String url, RequestParams params, int requestCode) {
        HttpHelper.request(getActivity(), false, url, params, requestCode, true, callback);
    }

    protected void postDialog(String url, RequestParams params, int requestCode) {
        HttpHelper.request(getActivity(), true, url, params, requestCode, true, callback);
    }

    protected void getCart(String url, RequestParams params, int requestCode) {
        HttpHelper.request(getActivity(), false, url, params, requestCode, false, callback);
    }

    protected void postCart(String url, RequestParams params, int requestCode) {
        HttpHelper.request(getActivity(), true, url, params, requestCode, false, callback);
    }

    /**
     * Same call as getCart: a GET with the given code and no dialog.
     */
    protected void gethome(String url, RequestParams params, int requestCode) {
        HttpHelper.request(getActivity(), false, url, params, requestCode, false, callback);
    }
}
