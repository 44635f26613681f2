/*
 * Each HttpRequest fixes its URL, type, params, files and callback in final fields at
 * construction, so one object describes exactly one request. The only thing shared with other
 * requests is HttpManager's executor, which load hands runTask to. runTask builds the target URL,
 * writes any body, reads a 2xx body fully into memory, and releases the connection before calling
 * deliver. An IOException or a non-2xx status leaves the content null, which deliver reports as a
 * failure.
 */
package cn.raldetra.ebp.util.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.raldetra.ebp.util.MyLog;
import cn.raldetra.ebp.util.StreamUtil;

/**
 * One HTTP request made for HttpManager: load() queues it on HttpManager's executor, runTask does
 * the request with HttpURLConnection, and the callback gets the body (HTTP 2xx) or a failure on the
 * UI thread. GET sends params as a query string, POST as a form, or as multipart/form-data when
 * there are files. The loading message is accepted for the callers but not shown, since no screen
 * is known here.
 */
public class HttpRequest extends Task {

    private final String url;
    private final HttpManager.E_HTTP_TYPE type;
    /**
     * Form or query fields; entries with a null key or null value are skipped by both encode and
     * writeMultipart.
     */
    private final Map<String, String> params;
    /**
     * Field name to file; a non-empty map is what switches a POST to multipart.
     */
    private final Map<String, File> files;
    /**
     * May be null, in which case the result is dropped.
     */
    private final HttpCallBack callBack;

    public HttpRequest(String url, String loadingMsg, HttpManager.E_HTTP_TYPE type, HttpCallBack callBack) {
        this(url, loadingMsg, type, null, null, callBack);
    }

    public HttpRequest(String url, String loadingMsg, HttpManager.E_HTTP_TYPE type,
            Map<String, String> params, HttpCallBack callBack) {
        this(url, loadingMsg, type, params, null, callBack);
    }

    public HttpRequest(String url, String loadingMsg, HttpManager.E_HTTP_TYPE type,
            Map<String, String> params, Map<String, File> files, HttpCallBack callBack) {
        this.url = url;
        this.type = type;
        this.params = params;
        this.files = files;
        this.callBack = callBack;
    }

    /**
     * Queues the request; it runs after those queued before it.
     */
    public void load() {
        // The executor comes from HttpManager, so runTask runs on its thread and never on the
        // caller's.
        HttpManager.getInstance().getHttpService().submit(new Runnable() {
            @Override
            public void run() {
                runTask();
            }
        });
    }

    @Override
    public void runTask() {
        HttpURLConnection conn = null;
        InputStream in = null;
        String content = null;
        try {
            String target = url;
            // Any type other than POST puts params in the query string, joined with & when url
            // already has one; e.g. "a/b?x=1" with {y: "2"} becomes "a/b?x=1&y=2".
            if (type != HttpManager.E_HTTP_TYPE.POST && params != null && !params.isEmpty()) {
                target += (url.indexOf('?') == -1 ? "?" : "&") + encode(params);
            }
            conn = (HttpURLConnection) new URL(target).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // For POST the method and doOutput must be set before getOutputStream; a null params
            // map sends an empty form body.
            if (type == HttpManager.E_HTTP_TYPE.POST) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                if (files != null && !files.isEmpty()) {
                    writeMultipart(conn);
                } else {
                    byte[] body = (params == null ? "" : encode(params)).getBytes(StandardCharsets.UTF_8);
                    conn.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(body);
                    out.close();
                }
            }
            // Sends the request if it is not yet sent and blocks for the status; outside 200 to
            // 299 the body is not read and content stays null.
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                in = conn.getInputStream();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // The whole body is collected before decoding, so a multi-byte UTF-8 character
                // split across two 4096-byte reads still decodes correctly.
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    bos.write(buf, 0, n);
                }
                content = new String(bos.toByteArray(), StandardCharsets.UTF_8);
            } else {
                MyLog.e("HttpRequest", url + ": HTTP " + code);
            }
        } catch (IOException e) {
            MyLog.e("HttpRequest", url + ": " + e);
        } finally {
            // Runs on success and failure alike, so the connection is released before the callback
            // hears of the result.
            StreamUtil.release(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Called after finally, so the callback fires only once the connection is closed; content
        // is null after any caught failure.
        deliver(content);
    }

    /** Calls the callback on the UI thread; a null content means failure. */
    private void deliver(final String content) {
        // Without a callback no Handler is created and the result is dropped.
        if (callBack == null) {
            return;
        }
        // Posting to a Handler on the main looper moves the callback onto the UI thread, whichever
        // executor thread ran the request.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (content != null) {
                    callBack.onRequestEnd(content);
                } else {
                    callBack.onRequestFailed();
                }
            }
        });
    }

    /**
     * Builds URL-encoded key=value pairs joined by &, in the map's iteration order; e.g. {q: "a
     * b", n: "1"} gives q=a+b&n=1. Declares IOException because URLEncoder.encode with a charset
     * name can throw UnsupportedEncodingException.
     */
    private static String encode(Map<String, String> map) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) {
                continue;
            }
            // The & goes only before a second or later pair, so skipped entries leave no stray
            // separators.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    /** Writes params as text parts and files as file parts. */
    private void writeMultipart(HttpURLConnection conn) throws IOException {
        String boundary = "----ebp" + System.currentTimeMillis();
        // The header must be set before getOutputStream, as HttpURLConnection rejects request
        // properties once connected.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = conn.getOutputStream();
        try {
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey() == null || e.getValue() == null) {
                        continue;
                    }
                    // A text part is a boundary line, its headers, a blank line, then the value
                    // followed by CRLF.
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n"
                            + "Content-Type: text/plain; charset=UTF-8\r\n\r\n"
                            + e.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
            }
            // files is non-empty here, since runTask calls this method only in that case.
            for (Map.Entry<String, File> e : files.entrySet()) {
                File file = e.getValue();
                if (e.getKey() == null || file == null) {
                    continue;
                }
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"; filename=\""
                        + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
                // A failing read or write propagates to runTask's catch; the finally still closes
                // the file.
                FileInputStream fis = new FileInputStream(file);
                try {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = fis.read(buf)) != -1) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    StreamUtil.release(fis);
                }
                // CRLF ends the file data before the next boundary line.
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            // The closing boundary carries a trailing -- to mark the end of the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            // Closed even when a part fails, while the exception still reaches runTask.
            out.close();
        }
    }
}
