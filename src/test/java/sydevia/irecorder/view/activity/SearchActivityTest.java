/*
 * Tests SearchActivity as it is reached from the list screen. search taps the list's search icon,
 * checks the type extra the list sends (0 from the folder list, 1 inside a folder), builds the
 * search screen and types the query. giveBack then delivers the finished search's result to the
 * list, which Robolectric does not do by itself. Seeding, opening, row and text helpers are reused
 * from PlaySoundActivityTest.
 */
package sydevia.irecorder.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sydevia.irecorder.view.activity.PlaySoundActivityTest.list;
import static sydevia.irecorder.view.activity.PlaySoundActivityTest.open;
import static sydevia.irecorder.view.activity.PlaySoundActivityTest.row;
import static sydevia.irecorder.view.activity.PlaySoundActivityTest.seedVoice;
import static sydevia.irecorder.view.activity.PlaySoundActivityTest.text;
import static sydevia.irecorder.view.activity.PlaySoundActivityTest.title;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import sydevia.irecorder.AppTest;
import sydevia.irecorder.R;

public class SearchActivityTest extends AppTest {

    @Test
    public void search() {
        seedVoice("Home", "groceries", "shop;", 3000, 60000);
        seedVoice("Work", "standup", "idea;", 2000, 60000);
        seedVoice("Workshop", "idea board", null, 1000, 60000);
        PlaySoundActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PlaySoundActivity.class));

        // The folder query "Work" matches the Work and Workshop folders but not Home. Picking Work
        // returns it, and the list opens that folder.
        SearchActivity folders = search(a, 0, "Work");
        RecyclerView found = folders.findViewById(R.id.recycleView);
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("Work", text(row(found, 0), R.id.text_arabic));
        row(found, 0).performClick();
        giveBack(a, folders);
        assertEquals("Folder: Work", title(a));
        assertEquals("standup", text(row(list(a), 0), R.id.text_arabic));

        // The recording query "idea" matches standup by its tag and "idea board" by its title,
        // even though "idea board" is in Workshop, outside the open Work folder.
        SearchActivity voices = search(a, 1, "idea");
        found = voices.findViewById(R.id.recycleView);
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("standup", text(row(found, 0), R.id.text_arabic));
        assertEquals("idea", text(row(row(found, 0).findViewById(R.id.recycleTags), 0), R.id.txtTitle));
        assertEquals("idea board", text(row(found, 1), R.id.text_arabic));
        // Binds row 0, which has tags, and then row 1, which has none, into one holder as
        // recycling would. The tags list must end up GONE, so a reused row does not keep the
        // earlier chips.
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) found.getAdapter();
        RecyclerView.ViewHolder reused = rows.createViewHolder(found, 0);
        rows.bindViewHolder(reused, 0);
        rows.bindViewHolder(reused, 1);
        assertEquals(View.GONE, reused.itemView.findViewById(R.id.recycleTags).getVisibility());
        // Picking a recording returns it, and the list then shows the player and starts playback.
        row(found, 0).performClick();
        giveBack(a, voices);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayoutMedia).getVisibility());
        assertTrue(a.isPlayerPlaying());
    }

    @Test
    public void emptySearchShowsTheEmptyMessage() {
        seedVoice("Work", "standup", null, 2000, 60000);
        PlaySoundActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PlaySoundActivity.class));
        SearchActivity s = search(a, 0, "Work");
        ((EditText) s.findViewById(R.id.editSearchBar)).setText("");
        // Clearing the query shows the empty message, hides the list and leaves the adapter with
        // no items.
        assertEquals(View.VISIBLE, s.findViewById(R.id.txtEmpty).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.recycleView).getVisibility());
        assertEquals(0, ((RecyclerView) s.findViewById(R.id.recycleView)).getAdapter().getItemCount());
    }

    /** Taps the list's search icon, checks the search type asked for and types the query. */
    private static SearchActivity search(PlaySoundActivity a, int type, String query) {
        a.findViewById(R.id.imgSearch).performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The default of -1 makes a missing type extra fail the check.
        assertEquals(type, started.intent.getIntExtra("type", -1));
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
        ((EditText) s.findViewById(R.id.editSearchBar)).setText(query);
        return s;
    }

    /** Hands the finished search's result back to the list, as Android does. */
    private static void giveBack(PlaySoundActivity a, SearchActivity s) {
        assertTrue(s.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // receiveResult matches the intent that started the search for a result and passes the
        // search's result code and data to the list's onActivityResult; idle then runs the work
        // the list posts.
        shadowOf(a).receiveResult(s.getIntent(), shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
    }
}
