package cn.raldetra.ebp.entity;

import java.io.Serializable;
import java.util.List;

/**
 * One order in the order lists (MyOrderResult.data, Gson; field names are the JSON keys).
 * Serializable: the order tabs pass it to the order screen as the extra "MyOrder".
 */
public class MyOrder implements Serializable {

    private static final long serialVersionUID = 1L;

    private String order_no;
    /**
     * Absolute URL, or a path on the image host.
     */
    private String shoplogo;
    private String shopname;
    private String add_time;
    private List<MyOrder_Good> goods;
    private String real_amount;
    /**
     * An integer as text (1 placed ... 6 cancelled).
     */
    private String status;
    private String final_amount;
    private String paid_amount;
    private String order_amount;

    public MyOrder() {
    }

    public String getOrder_no() {
        return order_no;
    }

    public String getShoplogo() {
        return shoplogo;
    }

    public String getShopname() {
        return shopname;
    }

    public String getAdd_time() {
        return add_time;
    }

    public List<MyOrder_Good> getGoods() {
        return goods;
    }

    public String getReal_amount() {
        return real_amount;
    }

    public String getStatus() {
        return status;
    }

    public String getFinal_amount() {
        return final_amount;
    }

    public String getPaid_amount() {
        return paid_amount;
    }

    public String getOrder_amount() {
        return order_amount;
    }
}
