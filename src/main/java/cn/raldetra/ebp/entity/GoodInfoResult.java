/*
 * Response wrapper that adds a list of GoodInfo entries to HttpResult's status and paging fields.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class GoodInfoResult extends HttpResult {
	public List<GoodInfo> data;
}
