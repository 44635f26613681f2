package cn.raldetra.ebp.entity;

/**
 * An article category of the Find tab (data.category of ArticleFind, Gson).
 */
public class CategoryFind {

    /**
     * Passed on as the extra articleId.
     */
    private String id;
    private String title;
    private String img_url;

    public CategoryFind() {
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
