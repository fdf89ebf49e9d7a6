/*
 * Manages tag categories in TBL_TAG_CATS and their tags in TBL_TAGS; each tag row points to its
 * category through categoryId. A lazily created singleton owns one DataBaseManager. Each method
 * opens a database, runs its statements and, on the normal path, closes it again. Category lookups
 * do not fill in tag lists, so callers fetch a category's tags separately through selectTags with
 * its id. Exceptions are swallowed everywhere, so a failure shows only through the return value.
 */
package sydevia.irecorder.model.da;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import sydevia.irecorder.model.da.manager.DataBaseManager;
import sydevia.irecorder.model.to.TagCategoryTO;
import sydevia.irecorder.model.to.TagTO;

/***
 * ============================================================
 * @설명     : 태그를 관리하는 테블 즉 TBL_TAG_CATS 와 TBL_TAGS 를 조작한다
 * 카테고리를 삭제할때에는 그 아래에 달리는 태그들도 같이 삭제한다
 * ============================================================
 ***/

public class TagDA {

    // ==================================== 변수설명 ================================================
    private static TagDA tagDA;
    /**
     * Built once in getInstance and reused by every call on the singleton.
     */
    private DataBaseManager dataBaseManager = null;

    /**
     * The manager is built from the first call's context; later calls return that same instance.
     */
    public static TagDA getInstance(Context context){
        if( tagDA == null ){
            tagDA = new TagDA();
            tagDA.dataBaseManager = new DataBaseManager(context);
        }
        return tagDA;
    }

    // =============================== 태그카테고리를 추가한다 ========================================
    public long insertCategory(TagCategoryTO tagCategoryTO){
        // Returns 0 if an exception occurs before the insert, -1 if SQLite rejects the row,
        // otherwise the new category id. Tags must carry that id as their categoryId to be found
        // by selectTags and removed along with the category in delete.
        long categoryId = 0;
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("title", tagCategoryTO.getTitle());
            contentValues.put("icon", tagCategoryTO.getIcon());
            categoryId = database.insert("TBL_TAG_CATS", null, contentValues);
            database.close();
        }catch(Exception e){

        }
        return categoryId;
    }

    // ================================ 태그들을 추가한다=====================================
    public long insertTag(TagCategoryTO tagCategoryTO){
        long tagId = 0;
        // A null category, a null tag list or an empty list returns 0 without opening the
        // database.
        if( tagCategoryTO == null || tagCategoryTO.getTags() == null || tagCategoryTO.getTags().size() == 0 )
            return tagId;
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            // One ContentValues is reused for every tag. Both keys are rewritten on each pass, so
            // no value carries over from the previous tag.
            ContentValues contentValues = new ContentValues();
            for( TagTO tagTO : tagCategoryTO.getTags() ){
                // The category comes from each TagTO, not from tagCategoryTO's own id, so every
                // tag must already hold the target category id.
                contentValues.put("categoryId", tagTO.getCategoryId());
                contentValues.put("title", tagTO.getTitle());
                // Only the last insert's id is kept: three tags that receive ids 7, 8 and 9 return
                // 9. No transaction wraps the loop, so rows inserted before a failure stay in the
                // table.
                tagId = database.insert("TBL_TAGS", null, contentValues);
            }
            database.close();
        }catch(Exception e){
        }
        return tagId;
    }

    // ================================ 태그카테고리들을 가져온다 =================================
    public List<TagCategoryTO> selectTagCats(){
        List<TagCategoryTO> tagCategoryTOS = new ArrayList<TagCategoryTO>();
        try{
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // Every category, highest id first.
            Cursor cursor = database.query("TBL_TAG_CATS", null, null, null, null, null, "id DESC", null);
            if( cursor != null )
                while(cursor.moveToNext()){
                    TagCategoryTO tagCategoryTO = new TagCategoryTO();
                    tagCategoryTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    tagCategoryTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    tagCategoryTO.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                    tagCategoryTOS.add(tagCategoryTO);
                }
            cursor.close();
            database.close();
        }catch(Exception e){
        }
        return tagCategoryTOS;
    }

    // =========================== 카테고리명으로 태그카테고리를 가져온다 =============================
    public TagCategoryTO selectTagCats(String title){
        TagCategoryTO tagCategoryTO = null;
        try{
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // Exact title match. If several categories share the title, the one with the highest
            // id is returned; null means none matched.
            Cursor cursor = database.query("TBL_TAG_CATS", null, "title=?", new String[]{ title }, null, null, "id DESC", null);
            if( cursor != null )
                if( cursor.moveToNext() ){
                    tagCategoryTO = new TagCategoryTO();
                    tagCategoryTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    tagCategoryTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    tagCategoryTO.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
                }
            cursor.close();
            database.close();
        }catch(Exception e){

        }
        return tagCategoryTO;
    }

    // ===================================== 카테고리소속 태그들을 가져온다 ================================
    public List<TagTO> selectTags(long categoryId){
        List<TagTO> tagTOS = new ArrayList<TagTO>();
        try{
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // Tags of one category, highest id first; an unknown category gives an empty list.
            Cursor cursor = database.query("TBL_TAGS", null, "categoryId=?", new String[]{ categoryId + "" }, null, null, "id DESC", null);
            if( cursor != null )
                while(cursor.moveToNext()){
                    TagTO tagTO = new TagTO();
                    tagTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    tagTO.setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")));
                    tagTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    tagTOS.add(tagTO);
                }
            cursor.close();
            database.close();
        }catch(Exception e){
        }
        return tagTOS;
    }

    // ==================================== 카테고리와 태그명으로 태그정보를 가져온다 =======================
    public TagTO selectTags(long categoryId, String title){
        TagTO tagTO = null;
        try{
            SQLiteDatabase database = dataBaseManager.getReadableDatabase();
            // Both the category id and the exact tag title must match. With duplicates the highest
            // id wins; null means no such tag exists in that category.
            Cursor cursor = database.query("TBL_TAGS", null, "categoryId=? and title=?", new String[]{ categoryId + "", title }, null, null, "id DESC", null);
            if( cursor != null )
                if( cursor.moveToNext() ){
                    tagTO = new TagTO();
                    tagTO.setId(cursor.getLong(cursor.getColumnIndex("id")));
                    tagTO.setCategoryId(cursor.getLong(cursor.getColumnIndex("categoryId")));
                    tagTO.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                }
            cursor.close();
            database.close();
        }catch(Exception e){

        }
        return tagTO;
    }

    // ================================= 카테고리명 또는 태그명들을 조정한다 =====================================
    public void update(boolean isCategory, TagCategoryTO tagCategoryTO){
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            // true renames the category row by its id. false renames each listed tag by its own id
            // and ignores the category's id.
            if( isCategory ){
                String whereCause = "id=?";
                String whereArgs[] = { "" + tagCategoryTO.getId() };
                contentValues.put("title", tagCategoryTO.getTitle());
                database.update("TBL_TAG_CATS", contentValues, whereCause, whereArgs);
            }else{
                // A null tag list makes this loop throw. The exception is caught, so no tag is
                // renamed. The shared ContentValues has only its title rewritten on each pass.
                for( TagTO tagTO : tagCategoryTO.getTags() ){
                    String whereCause = "id=?";
                    String whereArgs[] = { "" + tagTO.getId() };
                    contentValues.put("title", tagTO.getTitle());
                    database.update("TBL_TAGS", contentValues, whereCause, whereArgs);
                }
            }
            database.close();
        }catch(Exception e){
        }
    }

    // ==================================== 카테고리 또는 태그를 삭제한다 ========================================
    public void delete(boolean isCategory, long id){
        try{
            SQLiteDatabase database = dataBaseManager.getWritableDatabase();
            if( isCategory ){
                // The same id array filters both deletes: first the category row, then every tag
                // whose categoryId equals that id. No transaction is used, so if the second delete
                // fails, the category is gone while its tags remain.
                String whereArgs[] = { "" + id };
                database.delete("TBL_TAG_CATS", "id=?", whereArgs);
                database.delete("TBL_TAGS", "categoryId=?", whereArgs);
            }else
                database.delete("TBL_TAGS", "id=?", new String[]{ id + "" });
            database.close();
        }catch(Exception e){
        }
    }
}
