/*
 * Opens and versions the app's SQLite database, which holds four tables: voices, pictures, tag
 * categories and tags. On a fresh install onCreate builds all four tables. onUpgrade adds only the
 * two tag tables, and only when the stored version is 1, so the voice and picture rows in an older
 * database are kept. The table names are public constants, so other code can query the same tables
 * by name.
 */
package sydevia.irecorder.model.da.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseManager extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, passing the
     * stored number as oldVersion. onUpgrade only handles a move from 1.
     */
    private static final int DATABASE_VERSION=2;
    private static final String DATABASE_NAME="PAMPHLETEER_DB";
    public static final String TABLE_VOICES="TBL_VOICES";
    public static final String TABLE_PICTURES="TBL_PICTURES";
    public static final String TABLE_TAG_CATS="TBL_TAG_CATS";
    public static final String TABLE_TAGS="TBL_TAGS";

    public DataBaseManager(Context context) {
        this(context,DATABASE_NAME,null,DATABASE_VERSION);
    }

    public DataBaseManager(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(getVoicesTableStatement());
        sqLiteDatabase.execSQL(getPicturesTableStatement());
        sqLiteDatabase.execSQL(getTagCategoriesTableStatement());
        sqLiteDatabase.execSQL(getTagTableStatement());
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // An upgrade from any version other than 1 leaves the schema as it is. The CREATE
        // statements have no IF NOT EXISTS, so running them on a database that already has the tag
        // tables would throw.
        if((oldVersion!=newVersion)&&(oldVersion ==1)){
            sqLiteDatabase.execSQL(getTagCategoriesTableStatement());
            sqLiteDatabase.execSQL(getTagTableStatement());
        }
    }

    private String getVoicesTableStatement(){
        return "CREATE TABLE "+TABLE_VOICES+"(" +
                "id INTEGER PRIMARY KEY,"+
                "folder TEXT,"+
                "title TEXT,"+
                "filePath TEXT,"+
                "registeredDate INTEGER,"+
                "pictures TEXT,"+
                "textFilePath TEXT,"+
                "tags TEXT)";
    }

    /**
     * voiceId holds a TBL_VOICES id by value only, because no foreign key is declared.
     */
    private String getPicturesTableStatement(){
        return "CREATE TABLE "+TABLE_PICTURES+"(" +
                "id INTEGER PRIMARY KEY,"+
                "voiceId INTEGER,"+
                "title TEXT,"+
                "filePath TEXT,"+
                "voiceMS INTEGER,"+
                "registeredDate INTEGER)";
    }
    private String getTagCategoriesTableStatement(){
        return "CREATE TABLE "+TABLE_TAG_CATS+"(" +
                "id INTEGER PRIMARY KEY,"+
                "title TEXT,"+
                "icon TEXT)";
    }

    /**
     * categoryId refers to a TBL_TAG_CATS id, but no constraint links the two tables, so removing
     * a category leaves its tags in place.
     */
    private String getTagTableStatement(){
        return "CREATE TABLE "+ TABLE_TAGS +"(" +
                "id INTEGER PRIMARY KEY,"+
                "categoryId INTEGER,"+
                "title TEXT)";
    }


}
