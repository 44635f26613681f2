/*
 * Plain holder for one timed-sale item. It keeps product and category ids, a title, sale and
 * market prices, start and closing times in two forms, image and link URLs, a maxsale value, a
 * product name, a thumbnail and a weight limit. All sixteen fields are Strings that the class
 * stores and returns without checking, and the class does not implement Serializable.
 */
package cn.raldetra.ebp.entity;

public class Seckill {
	/**
	 * rownum is a String like every other field, so ordering by it as text puts "10" before "9"
	 * unless it is parsed first.
	 */
	private String rownum;
	private String categoryid;
	private String product_id;
	private String title;
	private String saleprice;
	private String marketprice;
	/**
	 * starttime and closingtime are stored apart from starttimepoint and closingtimepoint; nothing
	 * links the two pairs, so setting one does not update the other.
	 */
	private String starttime;
	private String closingtime;
	private String starttimepoint;
	private String closingtimepoint;
	private String img_url;
	private String link_url;
	private String maxsale;
	private String productname;
	private String thumbnailsurll;
	private String limitweight;
	/**
	 * The no-argument constructor leaves every field null until the setters run.
	 */
	public Seckill(){}
	public String getStarttime() {
		return starttime;
	}
	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}
	public String getClosingtime() {
		return closingtime;
	}
	public void setClosingtime(String closingtime) {
		this.closingtime = closingtime;
	}
	/**
	 * Takes all sixteen values in field declaration order. Because every parameter is a String, a
	 * swapped pair such as saleprice and marketprice still compiles, so call sites must follow
	 * this order.
	 */
	public Seckill(String rownum, String categoryid, String product_id,
			String title, String saleprice, String marketprice,
			String starttime, String closingtime, String starttimepoint,
			String closingtimepoint, String img_url, String link_url,
			String maxsale, String productname, String thumbnailsurll,
			String limitweight) {
		super();
		this.rownum = rownum;
		this.categoryid = categoryid;
		this.product_id = product_id;
		this.title = title;
		this.saleprice = saleprice;
		this.marketprice = marketprice;
		this.starttime = starttime;
		this.closingtime = closingtime;
		this.starttimepoint = starttimepoint;
		this.closingtimepoint = closingtimepoint;
		this.img_url = img_url;
		this.link_url = link_url;
		this.maxsale = maxsale;
		this.productname = productname;
		this.thumbnailsurll = thumbnailsurll;
		this.limitweight = limitweight;
	}
	public String getRownum() {
		return rownum;
	}
	public void setRownum(String rownum) {
		this.rownum = rownum;
	}
	public String getCategoryid() {
		return categoryid;
	}
	public void setCategoryid(String categoryid) {
		this.categoryid = categoryid;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSaleprice() {
		return saleprice;
	}
	public void setSaleprice(String saleprice) {
		this.saleprice = saleprice;
	}
	public String getMarketprice() {
		return marketprice;
	}
	public void setMarketprice(String marketprice) {
		this.marketprice = marketprice;
	}
	public String getStarttimepoint() {
		return starttimepoint;
	}
	public void setStarttimepoint(String starttimepoint) {
		this.starttimepoint = starttimepoint;
	}
	public String getClosingtimepoint() {
		return closingtimepoint;
	}
	public void setClosingtimepoint(String closingtimepoint) {
		this.closingtimepoint = closingtimepoint;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getLink_url() {
		return link_url;
	}
	public void setLink_url(String link_url) {
		this.link_url = link_url;
	}
	public String getMaxsale() {
		return maxsale;
	}
	public void setMaxsale(String maxsale) {
		this.maxsale = maxsale;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getThumbnailsurll() {
		return thumbnailsurll;
	}
	public void setThumbnailsurll(String thumbnailsurll) {
		this.thumbnailsurll = thumbnailsurll;
	}
	public String getLimitweight() {
		return limitweight;
	}
	public void setLimitweight(String limitweight) {
		this.limitweight = limitweight;
	}
	
	/**
	 * Lists every field except starttime and closingtime, so log output built from it shows timing
	 * only through starttimepoint and closingtimepoint.
	 */
	@Override
	public String toString() {
		return "Seckill [rownum=" + rownum + ", categoryid=" + categoryid
				+ ", product_id=" + product_id + ", title=" + title
				+ ", saleprice=" + saleprice + ", marketprice=" + marketprice
				+ ", starttimepoint=" + starttimepoint
				+ ", closingtimepoint=" + closingtimepoint + ", img_url="
				+ img_url + ", link_url=" + link_url + ", maxsale=" + maxsale
				+ ", productname=" + productname + ", thumbnailsurll="
				+ thumbnailsurll + ", limitweight=" + limitweight + "]";
	}
}
