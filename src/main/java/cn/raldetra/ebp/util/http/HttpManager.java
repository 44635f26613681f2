/*
 * Single shared entry point for HTTP calls. Public GET and POST methods fill in the matching
 * request type and pass to private overloads. Each of these builds an HttpRequest and calls its
 * load. getInstance creates the one instance lazily under a class lock.
 */
package cn.raldetra.ebp.util.http;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpManager {
	public static enum E_HTTP_TYPE{
		GET,POST
	}
	
	/**
	 * volatile lets the read on return, outside the lock, see the instance written inside it.
	 */
	private volatile static HttpManager httpManager;
	/**
	 * One worker thread, created with the instance; the setter can swap in any other
	 * ExecutorService.
	 */
	private ExecutorService httpService = Executors.newSingleThreadScheduledExecutor();
	
	
	
	public ExecutorService getHttpService() {
		return httpService;
	}
	public void setHttpService(ExecutorService httpService) {
		this.httpService = httpService;
	}
	
	private HttpManager(){
		
	}
	public static HttpManager getInstance(){
		// The lock is taken on every call, so threads racing on first use still share one
		// instance.
		synchronized (HttpManager.class) {
			if(httpManager == null){
				httpManager =  new HttpManager();
			}
		}
		return httpManager;
	}
	private void requestGet(String url,String loadingMsg, E_HTTP_TYPE mHttp_TYPE,HttpCallBack callBack){
		
		HttpRequest request = new HttpRequest(url,loadingMsg,mHttp_TYPE,callBack);
		request.load();
	}
	private void requestPost(String url,String _loadingMsg, E_HTTP_TYPE http_TYPE,Map<String, String> params,  HttpCallBack callback ){
		HttpRequest request = new HttpRequest(url,_loadingMsg,http_TYPE,params,callback);
		request.load();
	}
	private void requestPost(String url,String _loadingMsg, E_HTTP_TYPE http_TYPE,Map<String, String> params, Map<String, File> files, HttpCallBack callback){
		HttpRequest request = new HttpRequest(url,_loadingMsg,http_TYPE,params,files,callback);
		request.load();
	}
	/**
	 * The public overloads fix the type: GET here, and POST for the two below, the second of which
	 * adds a map of files.
	 */
	public void requestGet(String url,String loadingMsg,HttpCallBack callBack){
		requestGet(url,loadingMsg,E_HTTP_TYPE.GET, callBack);
	}
	public void requestPost(String url,String _loadingMsg, Map<String, String> params,  HttpCallBack callback ){
		requestPost(url,_loadingMsg,E_HTTP_TYPE.POST,params,callback);
	}
	public void requestPost(String url,String _loadingMsg,  Map<String, String> params, Map<String, File> files, HttpCallBack callback){
		requestPost(url,_loadingMsg,E_HTTP_TYPE.POST,params,files,callback);
	}

}
