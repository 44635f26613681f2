package cn.raldetra.ebp.entity;

/**
 * An article item of the Find tab, Article and healthreport replies (Gson; field names are
 * the JSON keys).
 */
public class ArticleList {

    private String title;
    private String link_url;
    /**
     * Summary.
     */
    private String zhaiyao;
    private String img_url;
    private String add_time;
    /**
     * View count; a String, since setText(int) would take it for a resource id.
     */
    private String click;

    public ArticleList() {
    }

    public String getTitle() {
        return title;
    }

    public String getLink_url() {
        return link_url;
    }

    public String getZhaiyao() {
        return zhaiyao;
    }

    public String getImg_url() {
        return img_url;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getClick() {
        return click;
    }
}
