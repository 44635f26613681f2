/*
 * Response wrapper that adds a list of PayMode entries to HttpResult's status and paging fields.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class PayModeResult extends HttpResult {

	private static final long serialVersionUID = 1L;
	public List<PayMode> data;
}
