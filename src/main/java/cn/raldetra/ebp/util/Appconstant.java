/*
 * Holds one mutable static application identifier string, APP_ID.
 */
package cn.raldetra.ebp.util;

public class Appconstant {

	public static String APP_ID = "YOUR_QQ_APP_ID";
}
