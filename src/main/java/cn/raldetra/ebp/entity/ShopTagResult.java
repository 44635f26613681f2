/*
 * Extends HttpResult with a public list of ShopTag records as data.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class ShopTagResult extends HttpResult {
	private static final long serialVersionUID = 1L;
	public List<ShopTag> data;
	


}
