package cn.raldetra.ebp.entity;

/**
 * A followed shop (CollectShopResult.data, Gson; field names are the JSON keys).
 */
public class CollectShop {

    private String shopid;
    private String title;
    /**
     * yyyy-MM-dd ...
     */
    private String createDate;

    public CollectShop() {
    }

    public String getShopid() {
        return shopid;
    }

    public String getTitle() {
        return title;
    }

    public String getCreateDate() {
        return createDate;
    }
}
