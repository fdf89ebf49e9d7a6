package sydevia.irecorder.model.to;

import java.util.List;

/**
 * Holds one TBL_TAG_CATS row. icon is a drawable resource id in text form. tags has no column
 * and only carries tags to TagDA.
 */
public class TagCategoryTO {
    private long id;
    private String title;
    private String icon;
    private List<TagTO> tags;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<TagTO> getTags() {
        return tags;
    }

    public void setTags(List<TagTO> tags) {
        this.tags = tags;
    }
}
