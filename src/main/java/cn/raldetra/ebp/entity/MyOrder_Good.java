/*
 * Serializable record of one order line, tying an order_id to a goods_id along with its title,
 * unit, prices, quantities and points. Every value, numeric ones included, is held as a String and
 * returned unchanged, so parsing and any arithmetic happen in callers.
 */
package cn.raldetra.ebp.entity;

import java.io.Serializable;

public class MyOrder_Good implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private String order_id;
	private String goods_id;
	private String goods_title;
	private String goods_unit;
	/**
	 * goods_price and real_price are separate strings, as are quantity and real_qty; the class
	 * neither checks nor relates them. A line total, such as price 12.5 times quantity 2 giving
	 * 25, must be computed by the caller after parsing.
	 */
	private String goods_price;
	private String real_price;
	private String quantity;
	private String real_qty;
	private String point;
	/**
	 * The no-argument constructor leaves all ten fields null until the setters fill them.
	 */
	public MyOrder_Good(){}
	/**
	 * Parameters come in the same order as the field declarations. Swapping two string arguments
	 * still compiles without error, so call sites must match this order.
	 */
	public MyOrder_Good(String id, String order_id, String goods_id,
			String goods_title, String goods_unit, String goods_price,
			String real_price, String quantity, String real_qty, String point) {
		super();
		this.id = id;
		this.order_id = order_id;
		this.goods_id = goods_id;
		this.goods_title = goods_title;
		this.goods_unit = goods_unit;
		this.goods_price = goods_price;
		this.real_price = real_price;
		this.quantity = quantity;
		this.real_qty = real_qty;
		this.point = point;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setOrder_id(String order_id) {
		this.order_id = order_id;
	}
	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}
	public void setGoods_title(String goods_title) {
		this.goods_title = goods_title;
	}
	public void setGoods_unit(String goods_unit) {
		this.goods_unit = goods_unit;
	}
	public void setGoods_price(String goods_price) {
		this.goods_price = goods_price;
	}
	public void setReal_price(String real_price) {
		this.real_price = real_price;
	}
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}
	public void setReal_qty(String real_qty) {
		this.real_qty = real_qty;
	}
	public void setPoint(String point) {
		this.point = point;
	}
	
	public String getId() {
		return id;
	}
	public String getOrder_id() {
		return order_id;
	}
	public String getGoods_id() {
		return goods_id;
	}
	public String getGoods_title() {
		return goods_title;
	}
	public String getGoods_unit() {
		return goods_unit;
	}
	public String getGoods_price() {
		return goods_price;
	}
	public String getReal_price() {
		return real_price;
	}
	public String getQuantity() {
		return quantity;
	}
	public String getReal_qty() {
		return real_qty;
	}
	public String getPoint() {
		return point;
	}
	
}
