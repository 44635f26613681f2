package cn.raldetra.ebp.entity;

/**
 * An article item (NearFoodResult.data, Gson; field names are the JSON keys).
 */
public class NearFood {

    /**
     * Absolute URL or a path on the image host.
     */
    private String img_url;
    private String title;
    private String link_url;

    public NearFood() {
    }

    public String getImg_url() {
        return img_url;
    }

    public String getTitle() {
        return title;
    }

    public String getLink_url() {
        return link_url;
    }
}
