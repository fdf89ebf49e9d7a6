/*
 * Stores recordings in TBL_VOICES and answers the lookups built on it: all rows, rows of one
 * folder, one row per matching folder, substring searches over title and tags, and a single row by
 * id. Besides folder, title, filePath and registeredDate, each row keeps pictures, textFilePath
 * and tags, and all three are read back as strings. tags is matched with LIKE, not joined to
 * TBL_TAGS. A lazily created singleton owns one DataBaseManager, and every method opens a database
 * from it, runs one statement and, on the normal path, closes it. The list queries return rows
 * newest registeredDate first; when something throws, they return an empty list or the rows read
 * so far.
 */
package sydevia.irecorder.model.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sydevia.irecorder.model.da.manager.DataBaseManager;
import sydevia.irecorder.model.to.VoiceTO;

/***
 * ==============================================
 * @설명     : 음성녹음정보가 저장되는 TBL_VOICES 테블의 SQL작업을 진행한다
 * ==============================================
 ***/

public class VoiceDA {

    // ===================================== 변수설명 =========================================
    private static VoiceDA voiceDA;
    /**
     * Created in getInstance from the first context it receives, then reused by every method for
     * as long as the static instance lives.
     */
    private DataBaseManager dataBaseManager = null;

    /**
     * Later calls ignore their context argument and return the instance built on the first call.
     */
    public static VoiceDA getInstance(Context context){
        if( voiceDA == null ){
            voiceDA = new VoiceDA();
            voiceDA.dataBaseManager = new DataBaseManager(context);
        }
        return voiceDA;
    }

    // ================================== 음성녹음정보를 추가한다 =============================================
    public long insert(VoiceTO voiceTO){
        // Returns 0 when an exception is thrown before the insert, -1 when SQLite rejects the row,
        // otherwise the new recording id. That id is the value PictureDA.selectAll takes as
        // voiceId.
        long voiceId = 0;
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("folder", voiceTO.getFolder());
            contentValues.put("title", voiceTO.getTitle());
            contentValues.put("filePath", voiceTO.getFilePath());
            contentValues.put("registeredDate", voiceTO.getRegisteredDate());
            contentValues.put("pictures", voiceTO.getPictures());
            contentValues.put("textFilePath", voiceTO.getTextFilePath());
            // Tags are kept as one value per recording, so the LIKE searches below see all of a
            // recording's tags in a single field.
            contentValues.put("tags", voiceTO.getTags());
            voiceId = database.insert("TBL_VOICES", null, contentValues);
            database.close();
        }catch(Exception e){
        }
        return voiceId;
    }

    // ============================== 음성녹음정보를 조정한다 ================================================
    public void update(VoiceTO voiceTO){
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            String whereCause = "id=?";
            // Keyed on id alone, and all seven columns are rewritten, registeredDate included. A
            // partly filled TO therefore overwrites stored values and can move the row within the
            // date-ordered lists.
            String whereArgs[] = { "" + voiceTO.getId() };
            ContentValues contentValues = new ContentValues();
            contentValues.put("folder", voiceTO.getFolder());
            contentValues.put("title", voiceTO.getTitle());
            contentValues.put("filePath", voiceTO.getFilePath());
            contentValues.put("registeredDate", voiceTO.getRegisteredDate());
            contentValues.put("pictures", voiceTO.getPictures());
            contentValues.put("textFilePath", voiceTO.getTextFilePath());
            contentValues.put("tags", voiceTO.getTags());
            database.update("TBL_VOICES", contentValues, whereCause, whereArgs);
            database.close();
        }catch(Exception e){
        }
    }

    // ============================= 음성녹음정보들을 가져온다 ============================================
    public List<VoiceTO> selectAll(){
        // Returned as is when the query fails before the first row, so callers see an empty list,
        // not null.
        List<VoiceTO> voiceTOS = new ArrayList<VoiceTO>();
        try{
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // No filter, so every recording in the table is loaded, newest registeredDate first.
            Cursor cursor = database.query("TBL_VOICES", null, null, null, null, null, "registeredDate DESC", null);
            if( cursor != null )
                while(cursor.moveToNext()) {
                    // Each row maps column by column onto a new VoiceTO. getColumnIndex looks
                    // columns up by name, so the table's column order does not matter here.
                    VoiceTO voiceTO = new VoiceTO();
                    voiceTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    voiceTO.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
                    voiceTO.setTitle(cursor.getString(cursor.getColumnIndex("title"))); // 음성녹음파일청제목
                    voiceTO.setFilePath(cursor.getString(cursor.getColumnIndex("filePath"))); // 음성녹음파일경로
                    voiceTO.setRegisteredDate(cursor.getLong(cursor.getColumnIndex("registeredDate")));
                    voiceTO.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
                    voiceTO.setTextFilePath(cursor.getString(cursor.getColumnIndex("textFilePath")));
                    voiceTO.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                    voiceTOS.add(voiceTO);
                }
            cursor.close();
            database.close();
        }catch(Exception e){
        }
        return voiceTOS;
    }

    // ==================================== 모둠이름으로 음성녹음정보들을 가져온다 ===================================
    public List<VoiceTO> selectAll(String folder){
        List<VoiceTO> voiceTOS = new ArrayList<VoiceTO>();
        try{
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // Only rows whose folder equals the argument exactly; no wildcards are added, unlike
            // searchFolder.
            Cursor cursor = database.query("TBL_VOICES", null, "folder=?", new String[]{ folder }, null, null, "registeredDate DESC", null);
            if( cursor != null )
                while(cursor.moveToNext()) {
                    VoiceTO voiceTO = new VoiceTO();
                    voiceTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    voiceTO.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
                    voiceTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    voiceTO.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    voiceTO.setRegisteredDate(cursor.getLong(cursor.getColumnIndex("registeredDate")));
                    voiceTO.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
                    voiceTO.setTextFilePath(cursor.getString(cursor.getColumnIndex("textFilePath")));
                    voiceTO.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                    voiceTOS.add(voiceTO);
                }
            cursor.close();
            database.close();
        }catch(Exception e){
        }
        return voiceTOS;
    }

    // ===================================== 그룹명으로 음성녹음정보모둠을 가져온다 ==================================
    public List<VoiceTO> searchFolder(String keyword){
        List<VoiceTO> voiceTOS = new ArrayList<VoiceTO>();
        try{
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // With distinct set and groupBy "folder", the result has one row per folder whose name
            // contains keyword, e.g. "rec" matches "Records" and "my rec". The other columns come
            // from whichever row SQLite picks within each group, so id, title and filePath
            // describe some recording of that folder, not necessarily its newest. The
            // registeredDate ordering sorts the groups by that chosen row's date.
            Cursor cursor = database.query(true, "TBL_VOICES", null, "folder like ?", new String[]{ "%" + keyword + "%" }, "folder", null, "registeredDate DESC", null);
            if( cursor != null )
                while(cursor.moveToNext()){
                    VoiceTO voiceTO = new VoiceTO();
                    voiceTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    voiceTO.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
                    voiceTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    voiceTO.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    voiceTO.setRegisteredDate(cursor.getLong(cursor.getColumnIndex("registeredDate")));
                    voiceTO.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
                    voiceTO.setTextFilePath(cursor.getString(cursor.getColumnIndex("textFilePath")));
                    voiceTO.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                    voiceTOS.add(voiceTO);
                }
            cursor.close();
            database.close();
        }catch(Exception e){
        }
        return voiceTOS;
    }

    // ===================================== 제목이나 태그로 음성녹음정보들을 검색한다 ============================================
    public List<VoiceTO> searchVoice(String keyword){
        List<VoiceTO> voiceTOS = new ArrayList<VoiceTO>();
        try{
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // The same pattern is bound twice, once per placeholder. A row matches when either
            // title or tags contains keyword, e.g. "meet" finds the title "Team meeting". SQLite's
            // LIKE ignores ASCII case by default. A % or _ inside keyword acts as a wildcard
            // because it is not escaped. An empty keyword gives "%%", which matches every row
            // whose title or tags is not null.
            Cursor cursor = database.query("TBL_VOICES", null, "title like ? or tags like ?", new String[]{ "%" + keyword + "%", "%" + keyword + "%" }, null, null, "registeredDate DESC", null);
            if( cursor != null )
                while(cursor.moveToNext()){
                    VoiceTO voiceTO = new VoiceTO();
                    voiceTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    voiceTO.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
                    voiceTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    voiceTO.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    voiceTO.setRegisteredDate(cursor.getLong(cursor.getColumnIndex("registeredDate")));
                    voiceTO.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
                    voiceTO.setTextFilePath(cursor.getString(cursor.getColumnIndex("textFilePath")));
                    voiceTO.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                    voiceTOS.add(voiceTO);
                }
            cursor.close();
            database.close();
        }catch(Exception e){
        }
        return voiceTOS;
    }

    // ====================================== 태그로 검색하여 음성녹음정보들을 가져온다 ==========================
    public List<VoiceTO> selectBaseTag(String tag){
        List<VoiceTO> voiceTOS = new ArrayList<VoiceTO>();
        try{
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // Substring match on the whole tags value, so the tag "art" also matches a recording
            // whose tags contain "party". Unlike the other queries, this one prints any exception
            // to standard output.
            Cursor cursor = database.query("TBL_VOICES", null, "tags like ?", new String[]{ "%" + tag + "%" }, null, null, "registeredDate DESC", null);
            if( cursor != null )
                while(cursor.moveToNext()) {
                    VoiceTO voiceTO = new VoiceTO();
                    voiceTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    voiceTO.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
                    voiceTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    voiceTO.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    voiceTO.setRegisteredDate(cursor.getLong(cursor.getColumnIndex("registeredDate")));
                    voiceTO.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
                    voiceTO.setTextFilePath(cursor.getString(cursor.getColumnIndex("textFilePath")));
                    voiceTO.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                    voiceTOS.add(voiceTO);
                }
            cursor.close();
            database.close();
        }catch(Exception e){
            System.out.println(e);
        }
        return voiceTOS;
    }

    // ==================================== id로부터 음성녹음정보를 가져온다 =======================================
    public VoiceTO select(long id){
        VoiceTO voiceTO = null;
        try{
            String[] whereArgs = { id + "" };
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // No ordering is given and only the first row is read. The result stays null when no
            // recording has this id or the query throws.
            Cursor cursor = database.query("TBL_VOICES", null, "id=?", whereArgs, null, null, null, null);
            if( cursor != null )
                if( cursor.moveToNext() ){
                    voiceTO = new VoiceTO();
                    voiceTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    voiceTO.setFolder(cursor.getString(cursor.getColumnIndex("folder")));
                    voiceTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    voiceTO.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    voiceTO.setRegisteredDate(cursor.getLong(cursor.getColumnIndex("registeredDate")));
                    voiceTO.setPictures(cursor.getString(cursor.getColumnIndex("pictures")));
                    voiceTO.setTextFilePath(cursor.getString(cursor.getColumnIndex("textFilePath")));
                    voiceTO.setTags(cursor.getString(cursor.getColumnIndex("tags")));
                }
            cursor.close();
            database.close();
        }catch(Exception e){
        }
        return voiceTO;
    }

    // ==================================== 음성녹음정보를 삭제한다 =================================
    public void delete(long id){
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            // Removes only the TBL_VOICES row; picture rows in TBL_PICTURES whose voiceId equals
            // this id are not touched by this call.
            database.delete("TBL_VOICES", "id=?", new String[]{ id + "" });
            database.close();
        }catch(Exception e){
        }
    }

}
