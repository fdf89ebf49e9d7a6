/*
 * Reads and writes picture rows in TBL_PICTURES; each row links to a recording through voiceId and
 * carries title, filePath, voiceMS and registeredDate. A lazily created singleton holds one
 * DataBaseManager. Each method opens a database from it, runs a single insert, update, query or
 * delete and, on the normal path, closes it before returning. Every exception is swallowed, so a
 * failure shows only as a default result: 0 from insert, null from select, an empty or partial
 * list from selectAll, and nothing from update and delete.
 */
package sydevia.irecorder.model.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sydevia.irecorder.model.da.manager.DataBaseManager;
import sydevia.irecorder.model.to.PictureTO;

/***
 * ========================================================
 * @설명     : TBL_PICTURES 테블에 관련한 SQL 조작을 진행한다
 * ========================================================
 ***/

public class PictureDA {

    // ================================== 인스턴스 ===========================================
    private static PictureDA pictureDA;
    /**
     * Built once in getInstance and shared by every method of the singleton.
     */
    private DataBaseManager dataBaseManager = null;

    /**
     * Only the first call's context builds the manager; every later call returns the same instance
     * and ignores its argument.
     */
    public static PictureDA getInstance(Context context){
        if( pictureDA == null ){
            pictureDA = new PictureDA();
            pictureDA.dataBaseManager = new DataBaseManager(context);
        }
        return pictureDA;
    }

    // ================================ 화상녹음정보를 추가한다 ========================================
    public long insert(PictureTO pictureTO){
        // Stays 0 if an exception is thrown before the insert. SQLiteDatabase.insert itself
        // returns the new row id, or -1 when the row cannot be inserted.
        long pictureId = 0;
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("voiceId", pictureTO.getVoiceId());
            contentValues.put("title", pictureTO.getTitle());
            contentValues.put("filePath", pictureTO.getFilePath());
            contentValues.put("voiceMS", pictureTO.getVoiceMS());
            contentValues.put("registeredDate", pictureTO.getRegisteredDate());
            pictureId = database.insert("TBL_PICTURES", null, contentValues);
            database.close();
        }catch(Exception e){
        }
        return pictureId;
    }

    // ============================== 화상녹음정보를 조정한다 ============================================
    public void update(PictureTO pictureTO){
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            // Matches on the row id alone. All five data columns are overwritten with the TO's
            // current values, so the caller must pass a fully populated object, such as one read
            // back through select.
            String whereCause = "id=?";
            // The id is bound as text, e.g. id 42 is passed as "42".
            String whereArgs[] = { "" + pictureTO.getId() };
            ContentValues contentValues = new ContentValues();
            contentValues.put("voiceId", pictureTO.getVoiceId());
            contentValues.put("title", pictureTO.getTitle());
            contentValues.put("filePath", pictureTO.getFilePath());
            contentValues.put("voiceMS", pictureTO.getVoiceMS());
            contentValues.put("registeredDate", pictureTO.getRegisteredDate());
            database.update("TBL_PICTURES", contentValues, whereCause, whereArgs);
            database.close();
        }catch(Exception e){
        }
    }

    // ================================== id로부터 화상녹음정보를 가져온다 ===============================================
    public PictureTO select(long id){
        // Stays null when no row has this id or the query throws.
        PictureTO pictureTO = null;
        try{
            String[] whereArgs = { id + "" };
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // Only the first row the cursor yields is read, taken in ascending registeredDate
            // order.
            Cursor cursor = database.query("TBL_PICTURES", null, "id=?", whereArgs, null, null, "registeredDate ASC", null);
            if( cursor != null )
                if( cursor.moveToNext() ){
                    pictureTO = new PictureTO();
                    pictureTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    pictureTO.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
                    pictureTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    pictureTO.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    pictureTO.setVoiceMS(cursor.getLong(cursor.getColumnIndex("voiceMS")));
                    pictureTO.setRegisteredDate(cursor.getLong(cursor.getColumnIndex("registeredDate")));
                }
            cursor.close();
            database.close();
        }catch(Exception e){
        }
        return pictureTO;
    }

    // ================================== 화상녹음정보들을 가져온다 ===============================================
    public List<PictureTO> selectAll(long voiceId){
        // Pictures of one recording, oldest registeredDate first. An unknown voiceId gives an
        // empty list, and rows read before an exception stay in the returned list.
        List<PictureTO> pictureTOS = new ArrayList<PictureTO>();
        try{
            String[] whereArgs = { voiceId + "" };
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            Cursor cursor = database.query("TBL_PICTURES", null, "voiceId=?", whereArgs, null, null, "registeredDate ASC", null);
            if( cursor != null )
                while (cursor.moveToNext()) {
                    PictureTO pictureTO = new PictureTO();
                    pictureTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    pictureTO.setVoiceId(cursor.getLong(cursor.getColumnIndex("voiceId")));
                    pictureTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    pictureTO.setFilePath(cursor.getString(cursor.getColumnIndex("filePath")));
                    pictureTO.setVoiceMS(cursor.getLong(cursor.getColumnIndex("voiceMS")));
                    pictureTO.setRegisteredDate(cursor.getLong(cursor.getColumnIndex("registeredDate")));
                    pictureTOS.add(pictureTO);
                }
            cursor.close();
            database.close();
        }catch(Exception e){
        }
        return pictureTOS;
    }

    // ==================================== 화상녹음정보를 삭제한다 ==============================================
    public void delete(long id){
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            // Removes one picture row by its id. An id that does not exist changes nothing and
            // raises no error.
            database.delete("TBL_PICTURES", "id=?", new String[]{ id + "" });
            database.close();
        }catch(Exception e){
        }
    }
}
