/*
 * Callback for a request: onRequestEnd receives the content, onRequestFailed signals failure.
 */
package cn.raldetra.ebp.util.http;

public interface HttpCallBack {
	public void onRequestEnd(String content);
	public void onRequestFailed();
}
