/*
 * Groups one cart response: string totals, the coupon flag, the list of Good items and the list of
 * ShopInfo entries.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class BigCartInfo {
	/**
	 * Totals and counts are kept as strings, so callers parse them before doing any arithmetic.
	 */
	public String totalprice;
	public String canusecoupon;
	public String totalnum;
	public List<Good> cart;
	public List<ShopInfo> shopinfo;
	public String getCanusecoupon() {
		return canusecoupon;
	}
	public void setCanusecoupon(String canusecoupon) {
		this.canusecoupon = canusecoupon;
	}
	/**
	 * The getter and setter pair is named good_data while the field is cart, and likewise
	 * shop_info against shopinfo, so bean-style property names differ from the public field names;
	 * toString also labels cart as good_data.
	 */
	public List<Good> getGood_data() {
		return cart;
	}
	public void setGood_data(List<Good> good_data) {
		this.cart = good_data;
	}
	public List<ShopInfo> getShop_info() {
		return shopinfo;
	}
	public void setShop_info(List<ShopInfo> shop_info) {
		this.shopinfo = shop_info;
	}
	public String getTotalnum() {
		return totalnum;
	}
	public void setTotalnum(String totalnum) {
		this.totalnum = totalnum;
	}
	public String getTotalprice() {
		return totalprice;
	}
	public void setTotalprice(String totalprice) {
		this.totalprice = totalprice;
	}
	@Override
	public String toString() {
		return "BigCartInfo [canusecoupon=" + canusecoupon + ", good_data="
				+ cart + ", shop_info=" + shopinfo + ", totalnum="
				+ totalnum + ", totalprice=" + totalprice + "]";
	}
}
