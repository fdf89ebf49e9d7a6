/*
 * Checks TagDA and VoiceDA against the app's SQLite database under Robolectric. category() inserts
 * a category first and then its tags, since each tag needs the category id that the first insert
 * returns.
 */
package sydevia.irecorder.model.da;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sydevia.irecorder.AppTest;
import sydevia.irecorder.model.to.TagCategoryTO;
import sydevia.irecorder.model.to.TagTO;

/** Rules of the data layer: tag categories own their tags, lookups by title are exact, v1 databases upgrade. */
public class DataRulesTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void deletingACategoryTakesItsTags() {
        TagDA da = TagDA.getInstance(app);
        long work = category(da, "Work", "Urgent", "Later");
        long home = category(da, "Home", "Urgent");
        // Deleting Work with the true flag drops both of its tags, while Home's tag of the same
        // title stays.
        da.delete(true, work);
        assertNull(da.selectTagCats("Work"));
        assertTrue(da.selectTags(work).isEmpty());
        assertEquals(1, da.selectTags(home).size());
    }

    @Test
    public void titleLookupsMatchExactly() {
        TagDA da = TagDA.getInstance(app);
        long work = category(da, "Work", "Urgent");
        long home = category(da, "Home", "Later");
        assertEquals(work, da.selectTagCats("Work").getId());
        // A prefix finds nothing: titles must match in full.
        assertNull(da.selectTagCats("Wor"));
        assertEquals("Urgent", da.selectTags(work, "Urgent").getTitle());
        assertNull(da.selectTags(work, "Urgen"));
        // Tag lookup is scoped to its category: Urgent exists, but not under Home.
        assertNull(da.selectTags(home, "Urgent"));
    }

    @Test
    public void upgradeFromVersionOneAddsTheTagTables() {
        // Replaces the database with a hand-made version 1 file that holds only the voices and
        // pictures tables and one voice with id 7.
        app.deleteDatabase("PAMPHLETEER_DB");
        SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("PAMPHLETEER_DB"), null);
        v1.execSQL("CREATE TABLE TBL_VOICES(id INTEGER PRIMARY KEY,folder TEXT,title TEXT,filePath TEXT,"
                + "registeredDate INTEGER,pictures TEXT,textFilePath TEXT,tags TEXT)");
        v1.execSQL("CREATE TABLE TBL_PICTURES(id INTEGER PRIMARY KEY,voiceId INTEGER,title TEXT,filePath TEXT,"
                + "voiceMS INTEGER,registeredDate INTEGER)");
        v1.execSQL("INSERT INTO TBL_VOICES(id,folder,title) VALUES(?,?,?)", new Object[]{7, "old", "memo"});
        v1.setVersion(1);
        v1.close();

        // The first TagDA use opens the old file; tags can then be stored and found, and voice 7
        // survives the upgrade.
        long work = category(TagDA.getInstance(app), "Work", "Urgent");
        assertTrue(work > 0);
        assertNotNull(TagDA.getInstance(app).selectTags(work, "Urgent"));
        assertEquals("memo", VoiceDA.getInstance(app).select(7).getTitle());
    }

    private static long category(TagDA da, String title, String... tags) {
        TagCategoryTO category = new TagCategoryTO();
        category.setTitle(title);
        category.setIcon("1");
        long id = da.insertCategory(category);
        List<TagTO> list = new ArrayList<>();
        for (String t : tags) {
            TagTO tag = new TagTO();
            tag.setCategoryId(id);
            tag.setTitle(t);
            list.add(tag);
        }
        category.setTags(list);
        // insertTag takes the whole category and stores the tags listed on it.
        da.insertTag(category);
        return id;
    }
}
