/*
 * Holds three fixed absolute http URLs of public sites as string constants.
 */
package cn.raldetra.ebp.util.http;

public final class HttpUrl {
	public static final String LONGHOO_URL = "http://www.longhoo.net/index.html";
	public static final String SINA_URL = "http://www.sina.com.cn/";
	public static final String BAIDU_URL = "http://www.baidu.com";
}
