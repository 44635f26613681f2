/*
 * Serializable holder for one shop's details: names, logo, phones, address, hours, fees and
 * discount, delivery settings, grade, sales, city and county, follow and diskm, plus realx and
 * realy. All twenty-eight fields are Strings that are stored and returned without checks. The full
 * constructor fills twenty-seven of them; shop_deliver_feem is set only through its own setter.
 * toString builds a one-line dump of the same twenty-seven fields.
 */
package cn.raldetra.ebp.entity;

import java.io.Serializable;

public class ShopInfo implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * shop_deliver_feem is absent from both the constructor and toString, so an instance built by
	 * the full constructor keeps it null until setShop_deliver_feem is called.
	 */
	private String shop_deliver_feem;
	private String id;
	private String shopName;
	private String logo;
	private String shop_name_alias;
	private String shop_phone;
	private String shop_deliver_fee;
	private String shop_discount;
	private String shop_address;
	private String promotednotice;
	/**
	 * These accessors sit between field declarations, which Java allows; the position changes
	 * nothing at runtime.
	 */
	public String getPromotednotice() {
		return promotednotice;
	}
	public void setPromotednotice(String promotednotice) {
		this.promotednotice = promotednotice;
	}
	private String shop_hours;
	/**
	 * realx and realy are Strings like every other field. Any numeric use needs a parse such as
	 * Double.parseDouble, which throws NumberFormatException on non-numeric text and
	 * NullPointerException on null.
	 */
	private String realx;
	private String realy;
	private String shop_cate;
	private String delivery_dis;
	private String delivery_price;
	private String delivery_lowest_price;
	private String delivery_time;
	private String theorder;
	private String shop_grade;
	private String createDate;
	private String sales;
	private String shop_m_phone;
	/**
	 * City and County are capitalized, and their accessors are getCity, setCity, getCounty and
	 * setCounty.
	 */
	private String City;
	private String County;
	private String shop_other;
	private String follow;
	private String diskm;
	public String getShop_deliver_feem() {
		return shop_deliver_feem;
	}
	public void setShop_deliver_feem(String shop_deliver_feem) {
		this.shop_deliver_feem = shop_deliver_feem;
	}
	/**
	 * The no-argument constructor leaves every field null.
	 */
	public ShopInfo(){}
	/**
	 * Takes twenty-seven String parameters in the order listed. Since all share one type, swapping
	 * two, for example shop_phone and shop_m_phone, still compiles and silently stores each in the
	 * wrong field, so call sites must keep this order.
	 */
	public ShopInfo(String id, String shopName, String logo,
			String shop_name_alias, String shop_phone,
			String shop_deliver_fee, String shop_discount,
			String shop_address,
			String promotednotice,
			String shop_hours,
			String realx, String realy, String shop_cate,
			String delivery_dis, String delivery_price,
			String delivery_lowest_price, String delivery_time,
			String theorder, String shop_grade, String createDate, String sales,
			String shop_m_phone, String city, String county,String shop_other,
			String follow,String diskm) {
		super();
		this.id = id;
		this.shopName = shopName;
		this.logo = logo;
		this.shop_name_alias = shop_name_alias;
		this.shop_phone = shop_phone;
		this.shop_deliver_fee = shop_deliver_fee;
		this.shop_discount = shop_discount;
		this.shop_address = shop_address;
		this.promotednotice = promotednotice;
		this.shop_hours = shop_hours;
		this.realx = realx;
		this.realy = realy;
		this.shop_cate = shop_cate;
		this.delivery_dis = delivery_dis;
		this.delivery_price = delivery_price;
		this.delivery_lowest_price = delivery_lowest_price;
		this.delivery_time = delivery_time;
		this.theorder = theorder;
		this.shop_grade = shop_grade;
		this.createDate = createDate;
		this.sales = sales;
		this.shop_m_phone = shop_m_phone;
		// Assigned without this because the parameter names city and county differ in case from
		// the fields; renaming a parameter to match its field would turn the line into a
		// self-assignment.
		City = city;
		County = county;
		this.shop_other = shop_other;
		this.follow = follow;
		this.diskm = diskm;
	}
	/**
	 * String concatenation renders null fields as the text "null", so an unset field shows up that
	 * way instead of causing a failure.
	 */
	@Override
	public String toString() {
		return "ShopInfo [id=" + id + ", shopName=" + shopName + ", logo="
				+ logo + ", shop_name_alias=" + shop_name_alias
				+ ", shop_phone=" + shop_phone + ", shop_deliver_fee="
				+ shop_deliver_fee + ", shop_discount=" + shop_discount
				+ ", shop_address=" + shop_address 
				+ ", promotednotice=" + promotednotice 
				+ ", shop_hours="
				+ shop_hours + ", realx=" + realx + ", realy=" + realy
				+ ", shop_cate=" + shop_cate + ", delivery_dis=" + delivery_dis
				+ ", delivery_price=" + delivery_price
				+ ", delivery_lowest_price=" + delivery_lowest_price
				+ ", delivery_time=" + delivery_time + ", theorder=" + theorder
				+ ", shop_grade=" + shop_grade + ", createDate=" + createDate
				+ ", sales=" + sales + ", shop_m_phone=" + shop_m_phone
				+ ", City=" + City + ", County=" + County + ", shop_other="
				+ shop_other + ", follow=" + follow + ", diskm="
				+ diskm + "]";
	}
	public String getShop_other() {
		return shop_other;
	}
	public void setShop_other(String shop_other) {
		this.shop_other = shop_other;
	}
	public String getFollow() {
		return follow;
	}
	public void setFollow(String follow) {
		this.follow = follow;
	}
	public String getDiskm() {
		return diskm;
	}
	public void setDiskm(String diskm) {
		this.diskm = diskm;
	}
	public String getShop_m_phone() {
		return shop_m_phone;
	}
	public void setShop_m_phone(String shop_m_phone) {
		this.shop_m_phone = shop_m_phone;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getCounty() {
		return County;
	}
	public void setCounty(String county) {
		County = county;
	}
	/**
	 * Setters and getters for the remaining fields are grouped separately, setters first. Each
	 * only stores or returns the value with no validation, so empty or null input is kept as
	 * given.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public void setShopName(String shopName) {
		this.shopName = shopName;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public void setShop_name_alias(String shop_name_alias) {
		this.shop_name_alias = shop_name_alias;
	}
	public void setShop_phone(String shop_phone) {
		this.shop_phone = shop_phone;
	}
	public void setShop_deliver_fee(String shop_deliver_fee) {
		this.shop_deliver_fee = shop_deliver_fee;
	}
	public void setShop_discount(String shop_discount) {
		this.shop_discount = shop_discount;
	}
	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}
	public void setShop_hours(String shop_hours) {
		this.shop_hours = shop_hours;
	}
	public void setRealx(String realx) {
		this.realx = realx;
	}
	public void setRealy(String realy) {
		this.realy = realy;
	}
	public void setShop_cate(String shop_cate) {
		this.shop_cate = shop_cate;
	}
	public void setDelivery_dis(String delivery_dis) {
		this.delivery_dis = delivery_dis;
	}
	public void setDelivery_price(String delivery_price) {
		this.delivery_price = delivery_price;
	}
	public void setDelivery_lowest_price(String delivery_lowest_price) {
		this.delivery_lowest_price = delivery_lowest_price;
	}
	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}
	public void setTheorder(String theorder) {
		this.theorder = theorder;
	}
	public void setShop_grade(String shop_grade) {
		this.shop_grade = shop_grade;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public void setSales(String sales) {
		this.sales = sales;
	}
	public String getId() {
		return id;
	}
	public String getShopName() {
		return shopName;
	}
	public String getLogo() {
		return logo;
	}
	public String getShop_name_alias() {
		return shop_name_alias;
	}
	public String getShop_phone() {
		return shop_phone;
	}
	public String getShop_deliver_fee() {
		return shop_deliver_fee;
	}
	public String getShop_discount() {
		return shop_discount;
	}
	public String getShop_address() {
		return shop_address;
	}
	public String getShop_hours() {
		return shop_hours;
	}
	public String getRealx() {
		return realx;
	}
	public String getRealy() {
		return realy;
	}
	public String getShop_cate() {
		return shop_cate;
	}
	public String getDelivery_dis() {
		return delivery_dis;
	}
	public String getDelivery_price() {
		return delivery_price;
	}
	public String getDelivery_lowest_price() {
		return delivery_lowest_price;
	}
	public String getDelivery_time() {
		return delivery_time;
	}
	public String getTheorder() {
		return theorder;
	}
	public String getShop_grade() {
		return shop_grade;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getSales() {
		return sales;
	}
	
}
