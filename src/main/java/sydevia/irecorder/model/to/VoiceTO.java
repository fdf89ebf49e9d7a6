/*
 * Carries one recording's row between the data layer and the screens as plain fields, each with a
 * getter and setter. No setter checks its value, so any value given is stored as is, including
 * null for the strings.
 */
package sydevia.irecorder.model.to;

import java.io.Serializable;

/**
 * Holds one TBL_VOICES row. pictures and tags are single ';'-terminated strings, for example
 * "work;idea;". Serializable so it can travel in an Intent extra.
 */
public class VoiceTO implements Serializable {
    private long id;
    private String folder;
    private String title;
    private String filePath;
    private long registeredDate;
    private String pictures;
    private String textFilePath;
    /**
     * Null when the voice has no tags: VoiceEditorActivity stores null for an empty tag list. A
     * recording's voice also holds null again after its last tag is toggled off.
     */
    private String tags;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getRegisteredDate() {
        return registeredDate;
    }

    public void setRegisteredDate(long registeredDate) {
        this.registeredDate = registeredDate;
    }

    public String getPictures() {
        return pictures;
    }

    public void setPictures(String pictures) {
        this.pictures = pictures;
    }

    public String getTextFilePath() {
        return textFilePath;
    }

    public void setTextFilePath(String textFilePath) {
        this.textFilePath = textFilePath;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
