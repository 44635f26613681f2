package cn.raldetra.ebp.entity;

/**
 * A shop photo (ShopAdResult.data, Gson).
 */
public class ShopAd {

    /**
     * Absolute URL, or a path on the image host.
     */
    private String thumb_path;

    public ShopAd() {
    }

    public String getThumb_path() {
        return thumb_path;
    }
}
