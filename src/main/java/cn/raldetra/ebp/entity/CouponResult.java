/*
 * Response wrapper that adds a list of Coupon entries to HttpResult's status and paging fields.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class CouponResult extends HttpResult{
	private static final long serialVersionUID = 1L;
	public List<Coupon> data;
}
