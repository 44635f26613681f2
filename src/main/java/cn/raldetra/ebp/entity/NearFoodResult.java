/*
 * Response wrapper that adds a list of NearFood entries to HttpResult's status and paging fields.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class NearFoodResult extends HttpResult{

	private static final long serialVersionUID = 1L;
	public List<NearFood> data;
}
