/*
 * Holds one shop's settings as a serializable bean whose twenty-three fields are all strings. It
 * is filled either through the all-argument constructor or through the setters after the
 * no-argument constructor. Wxshop_settingResult holds a list of these in its public data field. No
 * method here parses, validates or derives a value, and equals and hashCode are not overridden, so
 * two instances with identical fields still compare unequal.
 */
package cn.raldetra.ebp.entity;

import java.io.Serializable;

/**
 * 商家实体类
 *
 */
public class Wxshop_setting implements Serializable{
	/**
	 * Java serialization keeps reading old streams while this stays 1L. Fields added later read
	 * back as null, but changing a field's type makes deserialization fail.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Every field, including ones that hold fees, prices, distances, grades or counts, is kept as
	 * text. Callers must parse it themselves, and any field may be null.
	 */
	private String id;
	private String shopName;
	private String logo;
	private String shop_type;
	private String shop_phone;
	/**
	 * Fee and discount values are stored exactly as given, so "5" and "5.00" are different
	 * strings. Arithmetic needs a parse first, which fails on null or empty text.
	 */
	private String shop_deliver_fee;
	private String shop_discount;
	private String realx;//经度
	private String realy;//纬度
	private String shop_address;
	private String shop_hours;
	private String shop_cate;
	private String state;
	/**
	 * The delivery values are all text. Comparing an order total against delivery_lowest_price as
	 * strings would be lexical, where "9" sorts after "10".
	 */
	private String delivery_dis;
	private String delivery_price;
	private String delivery_lowest_price;
	private String delivery_time;
	private String theorder;
	private String shop_grade;
	/**
	 * createDate is plain text with no date type or time zone. Sorting shops on it compares
	 * characters, not instants.
	 */
	private String createDate;
	private String sales;
	private String diskm;
	private String havcart;

	/**
	 * Leaves every field null; callers fill them through the setters afterwards.
	 */
	public Wxshop_setting() {
        super();
    }

    /**
     * Arguments are positional and all Strings, and must follow the field declaration order from
     * id to havcart. Swapping two still compiles but stores values in the wrong fields; for
     * example, passing realy before realx would swap the two coordinates.
     */
    public Wxshop_setting(String id, String shopName, String logo,
                          String shop_type, String shop_phone, String shop_deliver_fee,
                          String shop_discount, String realx,
                          String realy, String shop_address, String shop_hours,
                          String shop_cate, String state, String delivery_dis,
                          String delivery_price, String delivery_lowest_price,
                          String delivery_time, String theorder, String shop_grade,
                          String createDate, String sales, String diskm, String havcart) {
        super();
        this.id = id;
        this.shopName = shopName;
        this.logo = logo;
        this.shop_type = shop_type;
        this.shop_phone = shop_phone;
        this.shop_deliver_fee = shop_deliver_fee;
        this.shop_discount = shop_discount;
        this.realx = realx;
        this.realy = realy;
        this.shop_address = shop_address;
        this.shop_hours = shop_hours;
        this.shop_cate = shop_cate;
        this.state = state;
        this.delivery_dis = delivery_dis;
        this.delivery_price = delivery_price;
        this.delivery_lowest_price = delivery_lowest_price;
        this.delivery_time = delivery_time;
        this.theorder = theorder;
        this.shop_grade = shop_grade;
        this.createDate = createDate;
        this.sales = sales;
        this.diskm = diskm;
        this.havcart = havcart;
    }

    /**
     * Like every accessor below, this stores and returns the same reference with no null check,
     * trimming or format check.
     */
    public String getHavcart() {
		return havcart;
	}

	public void setHavcart(String havcart) {
		this.havcart = havcart;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShopName() {
		return shopName;
	}

	public void setShopName(String shopName) {
		this.shopName = shopName;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getShop_type() {
		return shop_type;
	}

	public void setShop_type(String shop_type) {
		this.shop_type = shop_type;
	}

	public String getShop_phone() {
		return shop_phone;
	}

	public void setShop_phone(String shop_phone) {
		this.shop_phone = shop_phone;
	}

	public String getShop_deliver_fee() {
		return shop_deliver_fee;
	}

	public void setShop_deliver_fee(String shop_deliver_fee) {
		this.shop_deliver_fee = shop_deliver_fee;
	}

	public String getShop_discount() {
		return shop_discount;
	}

	public void setShop_discount(String shop_discount) {
		this.shop_discount = shop_discount;
	}

	public String getRealx() {
		return realx;
	}

	public void setRealx(String realx) {
		this.realx = realx;
	}

	public String getRealy() {
		return realy;
	}

	public void setRealy(String realy) {
		this.realy = realy;
	}

	public String getShop_address() {
		return shop_address;
	}

	public void setShop_address(String shop_address) {
		this.shop_address = shop_address;
	}

	public String getShop_hours() {
		return shop_hours;
	}

	public void setShop_hours(String shop_hours) {
		this.shop_hours = shop_hours;
	}

	public String getShop_cate() {
		return shop_cate;
	}

	public void setShop_cate(String shop_cate) {
		this.shop_cate = shop_cate;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDelivery_dis() {
		return delivery_dis;
	}

	public void setDelivery_dis(String delivery_dis) {
		this.delivery_dis = delivery_dis;
	}

	public String getDelivery_price() {
		return delivery_price;
	}

	public void setDelivery_price(String delivery_price) {
		this.delivery_price = delivery_price;
	}

	public String getDelivery_lowest_price() {
		return delivery_lowest_price;
	}

	public void setDelivery_lowest_price(String delivery_lowest_price) {
		this.delivery_lowest_price = delivery_lowest_price;
	}

	public String getDelivery_time() {
		return delivery_time;
	}

	public void setDelivery_time(String delivery_time) {
		this.delivery_time = delivery_time;
	}

	public String getTheorder() {
		return theorder;
	}

	public void setTheorder(String theorder) {
		this.theorder = theorder;
	}

	public String getShop_grade() {
		return shop_grade;
	}

	public void setShop_grade(String shop_grade) {
		this.shop_grade = shop_grade;
	}

	/**
	 * Returns the stored text unchanged. Formatting or parsing it as a date is left to the caller.
	 */
	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getSales() {
		return sales;
	}

	public void setSales(String sales) {
		this.sales = sales;
	}

	/**
	 * With this pair, all twenty-three fields have a getter and a setter.
	 */
	public String getDiskm() {
		return diskm;
	}

	public void setDiskm(String diskm) {
		this.diskm = diskm;
	}


}
