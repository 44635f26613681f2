/*
 * Holds one tag record (shop id, category id, title and a limitseed value) as a serializable bean
 * of plain strings. ShopTagResult carries a list of these in its data field.
 */
package cn.raldetra.ebp.entity;

import java.io.Serializable;

public class ShopTag implements Serializable{
	private static final long serialVersionUID = 1L;
	private String shopid;
	private String limitseed;
	private String cate_id;

	private String title;
	public ShopTag() {
		super();
	}

	/**
	 * Parameters come in the order shopid, cate_id, title, limitseed, not the field order. All are
	 * Strings, so swapping arguments still compiles but fills the wrong fields.
	 */
	public ShopTag(String shopid, String cate_id, String title,String limitseed) {
		super();
		this.shopid = shopid;
		this.limitseed = limitseed;
		this.cate_id = cate_id;
		this.title = title;
	}

	public String getLimitseed() {
		return limitseed;
	}

	public void setLimitseed(String limitseed) {
		this.limitseed = limitseed;
	}

	public String getShopid() {
		return shopid;
	}

	public void setShopid(String shopid) {
		this.shopid = shopid;
	}

	public String getCate_id() {
		return cate_id;
	}

	public void setCate_id(String cate_id) {
		this.cate_id = cate_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
