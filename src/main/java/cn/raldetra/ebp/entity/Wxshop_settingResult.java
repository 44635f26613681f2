/*
 * Extends HttpResult with a public list of Wxshop_setting records as data.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class Wxshop_settingResult extends HttpResult {
	private static final long serialVersionUID = 1L;
	public List<Wxshop_setting> data;
}
