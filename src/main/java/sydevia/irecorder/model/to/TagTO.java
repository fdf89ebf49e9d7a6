package sydevia.irecorder.model.to;

/**
 * Holds one TBL_TAGS row. categoryId is the id of its TBL_TAG_CATS row.
 */
public class TagTO {
    private long id;
    private long categoryId;
    private String title;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
