/*
 * Describes one category with an id, an image, a name, two limit strings and its list of Good
 * products; the class only stores and returns these values.
 */
package cn.raldetra.ebp.entity;

import java.util.List;

public class MainGvCategory {
	private String id;
	private String img_url;
	private String limitseed;
	private String limitweight;
	private String name;
	/**
	 * The list passed to the constructor or to setProduct is kept by reference, so later changes
	 * to that list show through getProduct.
	 */
	private List<Good> product;
	
	public MainGvCategory(String id, String img_url, String limitseed,
			String limitweight, String name, List<Good> product) {
		super();
		this.id = id;
		this.img_url = img_url;
		this.limitseed = limitseed;
		this.limitweight = limitweight;
		this.name = name;
		this.product = product;
	}
	/**
	 * Leaves every field null, including product, so callers must check for null before iterating.
	 */
	public MainGvCategory() {
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getImg_url() {
		return img_url;
	}
	public void setImg_url(String img_url) {
		this.img_url = img_url;
	}
	public String getLimitseed() {
		return limitseed;
	}
	public void setLimitseed(String limitseed) {
		this.limitseed = limitseed;
	}
	public String getLimitweight() {
		return limitweight;
	}
	public void setLimitweight(String limitweight) {
		this.limitweight = limitweight;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public List<Good> getProduct() {
		return product;
	}
	public void setProduct(List<Good> product) {
		this.product = product;
	}
}
