/*
 * Extends HttpResult with a single public Users object as data.
 */
package cn.raldetra.ebp.entity;

public class UserResult extends HttpResult {
	private static final long serialVersionUID = 1L;
	public Users data;
}
