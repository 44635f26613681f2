/*
 * Base of the response wrappers, holding a status code, paging numbers, co and a message.
 */
package cn.raldetra.ebp.entity;

import java.io.Serializable;

public class HttpResult implements Serializable {
	private static final long serialVersionUID = 1L;
	public int status;
	public int pageSize;
	public int co;
	/**
	 * Starts with a fixed default text, so message is non-null unless something sets it to null.
	 */
	public String message = "服务器错误";
	public int currPage;
	/**
	 * True only when status is exactly 200; an unset status stays 0, and both 0 and 201 give
	 * false.
	 */
	public boolean isSuccess() {
		return status == 200;
	}
	
}
