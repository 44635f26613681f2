/*
 * Sends GET or POST requests through one shared AsyncHttpClient and passes the response text to a
 * Callback tagged with the caller's request code. request optionally shows a progress dialog
 * first. It then builds a TextHttpResponseHandler that dismisses the dialog and either calls the
 * callback or shows a failure toast, and starts the call on the resolved URL. The callback fires
 * only on success.
 */
package cn.raldetra.ebp.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

import cn.raldetra.ebp.util.Constant;

/**
 * 页面和碎片共用的请求：相对路径接在Constant.SERVER_URL后，http开头的按原样；
 * 结果在主线程交给Callback.onSuccess，失败只提示
 */
class HttpHelper {
    /** 不带请求码的请求所用的请求码 */
    static final int DEFAULT_CODE = 0;
    /** Each request gets its own HttpContext: requests that run at once would otherwise share one, and one could
     *  read the other's (already released) connection from it. */
    private static final AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
                                                       HttpUriRequest uriRequest, String contentType,
                                                       ResponseHandlerInterface responseHandler, Context context) {
            // BasicHttpContext with the shared context as its parent still sees the client's
            // defaults, while attributes set during this request stay in the child.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
                    responseHandler, context);
        }
    };

    interface Callback {
        void onSuccess(int requestCode, String result);
    }

    static String url(String url) {
        return url.startsWith("http") ? url : Constant.SERVER_URL + url;
    }

    static void request(final Context context, boolean post, String url, RequestParams params, final int requestCode,
                        boolean dialog, final Callback callback) {
        // ProgressDialog.show needs an activity context and shows the dialog before the request
        // starts. With dialog false, progress is null and dismiss skips it.
        final ProgressDialog progress = dialog ? ProgressDialog.show(context, null, "加载中...") : null;
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismiss(progress);
                // The raw text goes to the callback unparsed; reading the JSON is up to each
                // onSuccess.
                callback.onSuccess(requestCode, responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the callback is not called, so the caller sees nothing but this
                // toast.
                dismiss(progress);
                Toast.makeText(context, "网络连接失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        };
        if (post) {
            client.post(url(url), params, handler);
        } else {
            client.get(url(url), params, handler);
        }
    }

    private static void dismiss(ProgressDialog progress) {
        // The isShowing check keeps dismiss from acting on a dialog that is already closed.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }
}
