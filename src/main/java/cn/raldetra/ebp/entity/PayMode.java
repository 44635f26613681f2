package cn.raldetra.ebp.entity;

/**
 * A payment method (PayModeResult.data, Gson; field names are the JSON keys).
 */
public class PayMode {

    /**
     * Sent back as paymentid.
     */
    private String id;
    /**
     * Matched by text: 支付宝支付, 微信支付 or 货到付款.
     */
    private String title;
    private String img_url;

    public PayMode() {
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg_url() {
        return img_url;
    }
}
