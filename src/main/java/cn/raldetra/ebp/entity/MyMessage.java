package cn.raldetra.ebp.entity;

import java.io.Serializable;

/**
 * A message in the message list (MyMessageResult.data, Gson; field names are the JSON keys).
 * Serializable: it is passed on as the extra "MyMessage".
 */
public class MyMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * per_coupon, sys_message, per_shop, per_order, per_url or per_health.
     */
    private String type;
    /**
     * Shop id or order id, depending on type.
     */
    private String dataId;
    /**
     * The link for per_url.
     */
    private String content;
    private String title;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String post_time;
    /**
     * "0" unread, "1" read.
     */
    private String is_read;

    public MyMessage() {
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getDataId() {
        return dataId;
    }

    public String getContent() {
        return content;
    }

    public String getTitle() {
        return title;
    }

    public String getPost_time() {
        return post_time;
    }

    public String getIs_read() {
        return is_read;
    }
}
