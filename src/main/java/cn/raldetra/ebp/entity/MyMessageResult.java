/*
 * Response wrapper that adds a list of MyMessage entries to HttpResult's status and paging fields.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class MyMessageResult extends HttpResult {

	private static final long serialVersionUID = 1L;
	public List<MyMessage> data;
}
