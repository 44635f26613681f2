/*
 * Read-only holder for one product's detail, filled by Gson from JSON. Each of its 25 fields has a
 * getter and none has a setter, so the values come only from deserialization. Gson matches field
 * names to keys exactly, case included, so renaming a field breaks its mapping.
 */
package cn.raldetra.ebp.entity;

/**
 * Product detail, data.info of MallProductV10 (Gson; field names are the JSON keys). Unlike Good,
 * the names are camel-case and the five flags are ints (1 set, 0 not).
 */
public class GoodInfo {

    private String id;
    private String productName;
    private String shortDesc;
    /**
     * The price arrives under salePrice here, where Good uses price; it is kept as text for
     * callers to parse.
     */
    private String salePrice;
    private String unit;
    /**
     * weight and steps are strings and must be parsed before any quantity arithmetic.
     */
    private String weight;
    private String steps;
    /**
     * "0" means no limit.
     */
    private String limitweight;
    private String categoryid;
    /**
     * HTML detail.
     */
    private String description;
    private String focusImgUrl;
    /**
     * The double l is part of the key and must stay for Gson to fill it.
     */
    private String thumbnailsUrll;
    private String funceffect;
    private String expressdays;
    private String limitseed;
    private String otype;
    private String rownum;
    private String shopid;
    private String sku;
    private String sort_id;
    /**
     * The flags are ints, so a missing key gives 0 (not set), and callers test == 1 rather than
     * reading them as booleans.
     */
    private int latest;
    private int hotsale;
    private int recommended;
    private int specialOffer;
    /**
     * The key is promoteSecKill in camel case, unlike Good's promoteseckill, and Gson matches case
     * exactly.
     */
    private int promoteSecKill;

    public GoodInfo() {
    }

    public String getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public String getUnit() {
        return unit;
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

    public String getCategoryid() {
        return categoryid;
    }

    public String getDescription() {
        return description;
    }

    public String getFocusImgUrl() {
        return focusImgUrl;
    }

    public String getThumbnailsUrll() {
        return thumbnailsUrll;
    }

    public String getFunceffect() {
        return funceffect;
    }

    public String getExpressdays() {
        return expressdays;
    }

    public String getLimitseed() {
        return limitseed;
    }

    public String getOtype() {
        return otype;
    }

    public String getRownum() {
        return rownum;
    }

    public String getShopid() {
        return shopid;
    }

    public String getSku() {
        return sku;
    }

    public String getSort_id() {
        return sort_id;
    }

    public int getLatest() {
        return latest;
    }

    public int getHotsale() {
        return hotsale;
    }

    public int getRecommended() {
        return recommended;
    }

    public int getSpecialOffer() {
        return specialOffer;
    }

    public int getPromoteSecKill() {
        return promoteSecKill;
    }
}
