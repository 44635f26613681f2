/*
 * Response wrapper that adds a list of Good entries to HttpResult's status and paging fields.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class MainGoodResult extends HttpResult {
	public List<Good> data;
}
