/*
 * Response wrapper that adds a list of Good entries to HttpResult's status and paging fields.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class GoodResult extends HttpResult{
	private static final long serialVersionUID = 1L;
	public List<Good> data;
}
