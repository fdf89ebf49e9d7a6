/*
 * Mutable holder for one pictures row, with one field per column of TBL_PICTURES. It also carries
 * a voicetime string that has no column in that table. The nested KEY constants name the keys for
 * these fields. All of them except VOICE_TIME_KEY match the column names that DataBaseManager
 * creates for the pictures table.
 */
package sydevia.irecorder.model.to;

public class PictureTO {
    private long id;
    private long voiceId;
    private String title;
    private String filePath;
    private long voiceMS;
    private long registeredDate;
    /**
     * Not backed by a table column; it is set only through setVoicetime.
     */
    private String voicetime;

    public String getVoicetime() {
        return voicetime;
    }

    public void setVoicetime(String voicetime) {
        this.voicetime = voicetime;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVoiceId() {
        return voiceId;
    }

    public void setVoiceId(long voiceId) {
        this.voiceId = voiceId;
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

    public long getVoiceMS() {
        return voiceMS;
    }

    public void setVoiceMS(long voiceMS) {
        this.voiceMS = voiceMS;
    }

    public long getRegisteredDate() {
        return registeredDate;
    }

    public void setRegisteredDate(long registeredDate) {
        this.registeredDate = registeredDate;
    }
    /**
     * VOICE_TIME_KEY is spelled "voiceTime" with a capital T, unlike the field voicetime, so code
     * that matches keys by exact text must use this spelling.
     */
    public static final class KEY{
        public static final String ID_KEY="id";
        public static final String VOICE_ID_KEY="voiceId";
        public static final String TITLE_KEY="title";
        public static final String FILE_PATH_KEY="filePath";
        public static final String VOICE_MS_KEY="voiceMS";
        public static final String VOICE_TIME_KEY="voiceTime";
        public static final String REGISTERED_DATE_KEY="registeredDate";

    }
}
