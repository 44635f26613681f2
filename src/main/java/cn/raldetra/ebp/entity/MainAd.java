package cn.raldetra.ebp.entity;

/**
 * A home-page ad (MainAdResult.data, Gson; field names are the JSON keys of api/V1/Adv).
 */
public class MainAd {

    /**
     * An http link opens TheHotActivity, an "ebpapp" link opens ShopActivity.
     */
    private String link_url;
    private String title;
    /**
     * The ad image: absolute URL, or a path on the image host.
     */
    private String file_path;

    public MainAd() {
    }

    public String getLink_url() {
        return link_url;
    }

    public String getTitle() {
        return title;
    }

    public String getFile_path() {
        return file_path;
    }
}
