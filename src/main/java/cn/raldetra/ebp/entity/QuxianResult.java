/*
 * Response wrapper that adds a list of Quxian entries, held in a field named diqu rather than data
 * as in the other wrappers.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class QuxianResult extends HttpResult{

	private static final long serialVersionUID = 1L;
	public List<Quxian> diqu;
}
