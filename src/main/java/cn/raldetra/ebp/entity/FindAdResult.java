/*
 * Response wrapper that adds a list of ShopAd entries to HttpResult's status and paging fields.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

/**
 * 线下店铺详情的广告
 */
public class FindAdResult extends HttpResult {

	private static final long serialVersionUID = 1L;
	public List<ShopAd> data;
}
