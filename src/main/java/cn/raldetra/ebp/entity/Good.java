/*
 * Plain data holder that Gson fills from a product JSON object and callers read through the
 * getters. The setters let a product be built or changed without JSON. Gson reads and writes the
 * fields directly, so the accessors play no part in the mapping. A key missing from the JSON
 * leaves its String field null, promoteseckill 0 and the flags false.
 */
package cn.raldetra.ebp.entity;

/**
 * A product as a list item or a cart line. Field names are the JSON keys (Gson). productnum is the
 * quantity in the cart ("0" when not in it); numbers arrive as strings and are parsed by callers.
 */
public class Good {

    /**
     * A string id, compared as text.
     */
    private String id;
    private String productname;
    private String productnum;
    /**
     * A decimal price kept as text; callers parse it before doing arithmetic.
     */
    private String price;
    /**
     * Minimum (first) quantity.
     */
    private String weight;
    /**
     * Quantity increment.
     */
    private String steps;
    /**
     * Per-item limit; "0" means no limit.
     */
    private String limitweight;
    /**
     * Free-text unit, with no parsing here.
     */
    private String unit;
    private String categoryid;
    /**
     * Shop id as text.
     */
    private String shopid;
    /**
     * Spelled as the JSON key (and Seckill) spell it.
     */
    private String thumbnailsurll;
    private String shortdesc;
    /**
     * Comma-separated.
     */
    private String funceffect;
    /**
     * "1" when a coupon may be applied.
     */
    private String usecoupon;
    /**
     * 1 shows the seckill badge.
     */
    private int promoteseckill;
    /**
     * The four flags arrive as JSON true/false (GoodInfo has them as ints).
     */
    private boolean latest;
    /**
     * Like latest, a missing key leaves this false.
     */
    private boolean hotsale;
    private boolean recommended;
    private boolean specialoffer;
    /**
     * The fields from here on have setters but no getters in this class.
     */
    private String description;
    private String expressdays;
    private String focusimgurl;
    private String otype;
    private String limitseed;
    private String rownum;
    private String sku;
    private String sort_id;

    public Good() {
    }

    public String getId() {
        return id;
    }

    public String getProductname() {
        return productname;
    }

    public String getProductnum() {
        return productnum;
    }

    public String getPrice() {
        return price;
    }

    public String getWeight() {
        return weight;
    }

    public String getSteps() {
        return steps;
    }

    public String getLimitweight() {
        return limitweight;
    }

    public String getUnit() {
        return unit;
    }

    public String getCategoryid() {
        return categoryid;
    }

    public String getShopid() {
        return shopid;
    }

    public String getThumbnailsurll() {
        return thumbnailsurll;
    }

    public String getShortdesc() {
        return shortdesc;
    }

    public String getFunceffect() {
        return funceffect;
    }

    public String getUsecoupon() {
        return usecoupon;
    }

    /**
     * 0, the default for a missing key, means no badge.
     */
    public int getPromoteseckill() {
        return promoteseckill;
    }

    public boolean isLatest() {
        return latest;
    }

    public boolean isHotsale() {
        return hotsale;
    }

    public boolean isRecommended() {
        return recommended;
    }

    public boolean isSpecialoffer() {
        return specialoffer;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    /**
     * Takes a string, so a count must be converted first, e.g. String.valueOf(3) gives "3".
     */
    public void setProductnum(String productnum) {
        this.productnum = productnum;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public void setLimitweight(String limitweight) {
        this.limitweight = limitweight;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCategoryid(String categoryid) {
        this.categoryid = categoryid;
    }

    public void setShopid(String shopid) {
        this.shopid = shopid;
    }

    /**
     * Keeps the double-l spelling so it matches the thumbnailsurll field.
     */
    public void setThumbnailsurll(String thumbnailsurll) {
        this.thumbnailsurll = thumbnailsurll;
    }

    public void setShortdesc(String shortdesc) {
        this.shortdesc = shortdesc;
    }

    public void setFunceffect(String funceffect) {
        this.funceffect = funceffect;
    }

    public void setUsecoupon(String usecoupon) {
        this.usecoupon = usecoupon;
    }

    /**
     * Only 1 shows the badge; other values do not.
     */
    public void setPromoteseckill(int promoteseckill) {
        this.promoteseckill = promoteseckill;
    }

    public void setLatest(boolean latest) {
        this.latest = latest;
    }

    public void setHotsale(boolean hotsale) {
        this.hotsale = hotsale;
    }

    public void setRecommended(boolean recommended) {
        this.recommended = recommended;
    }

    public void setSpecialoffer(boolean specialoffer) {
        this.specialoffer = specialoffer;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpressdays(String expressdays) {
        this.expressdays = expressdays;
    }

    public void setFocusimgurl(String focusimgurl) {
        this.focusimgurl = focusimgurl;
    }

    public void setOtype(String otype) {
        this.otype = otype;
    }

    public void setLimitseed(String limitseed) {
        this.limitseed = limitseed;
    }

    public void setRownum(String rownum) {
        this.rownum = rownum;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setSort_id(String sort_id) {
        this.sort_id = sort_id;
    }
}
