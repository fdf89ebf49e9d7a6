/*
 * Drives the settings screen end to end under Robolectric. It removes a default tag category,
 * opens settings from the main screen's drawer, changes each setting through its row and dialog,
 * and checks both the value stored through Util and the text the row shows. It then restores the
 * default tags and checks that the main screen's tag page lists the category again, both on resume
 * and on a fresh launch, and finally resets every setting. The helpers all go through row, which
 * calls settle before looking up a view holder.
 */
package sydevia.irecorder.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.MediaRecorder;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import sydevia.irecorder.AppTest;
import sydevia.irecorder.BuildConfig;
import sydevia.irecorder.MainActivity;
import sydevia.irecorder.R;
import sydevia.irecorder.model.da.TagDA;
import sydevia.irecorder.model.to.TagCategoryTO;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.adapter.RecorderTagRecycleAdapter;

/**
 * The tall screen gives the list room to lay out rows up to position 6, since
 * findViewHolderForAdapterPosition returns null for rows that are not laid out.
 */
@Config(qualifiers = "h1200dp")
public class SettingActivityTest extends AppTest {

    @Test
    public void settings() {
        TagDA tags = TagDA.getInstance(RuntimeEnvironment.getApplication());
        tags.delete(true, tags.selectTagCats("Wh").getId()); // the user once removed a default category
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        settle();
        // This establishes the precondition: the deleted category is absent before the reset.
        assertFalse(tagsPageShows(main, "Wh"));
        ((NavigationView) main.findViewById(R.id.navigationview)).getMenu().performIdentifierAction(R.id.nav_app_setting, 0);
        // The main screen is paused while settings is open so that the resume further down can be
        // checked for a refreshed tag page.
        mainScreen.pause();
        // Robolectric does not launch the intent that the drawer action fired, so settings is
        // built from it here.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rows = setting.findViewById(R.id.recycleView);
        Util util = Util.getInstance(setting);

        // Row positions, as the asserts show: 0 input source, 1 format, 2 sample rate, 3
        // notifications, 4 default tag reset, 5 version, 6 reset of all settings.
        choose(rows, 0, "VOICE_UPLINK");
        assertEquals(MediaRecorder.AudioSource.VOICE_UPLINK, util.getRegisteredRecordInputSource());
        assertEquals("VOICE_UPLINK", value(rows, 0));
        choose(rows, 1, "AMR_NB");
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, util.getRegisteredRecordFormat());
        assertEquals("AMR_NB", value(rows, 1));
        choose(rows, 2, "22.05 KHZ");
        assertEquals(22050, util.getRegisteredRecordSampleRate());
        assertEquals("22.05 KHZ", value(rows, 2));
        // Clicking the switch itself turns notifications off, and tapping the row toggles both the
        // stored flag and the switch.
        row(rows, 3).findViewById(R.id.switchSetting).performClick();
        assertFalse(util.getRegisterNotificationONOFF());
        row(rows, 3).findViewById(R.id.relativeRoot).performClick();
        assertTrue(util.getRegisterNotificationONOFF());
        assertTrue(((Switch) row(rows, 3).findViewById(R.id.switchSetting)).isChecked());
        row(rows, 3).findViewById(R.id.relativeRoot).performClick();
        assertFalse(util.getRegisterNotificationONOFF());
        assertFalse(((Switch) row(rows, 3).findViewById(R.id.switchSetting)).isChecked());
        assertEquals(BuildConfig.VERSION_NAME, value(rows, 5));

        confirm(rows, 4);
        TagCategoryTO wh = tags.selectTagCats("Wh");
        // After the reset, the category holds one tag per entry in wh_tags.
        assertEquals(setting.getResources().getStringArray(R.array.wh_tags).length, tags.selectTags(wh.getId()).size());
        mainScreen.resume();
        settle();
        assertTrue(tagsPageShows(main, "Wh"));
        SettingActivity.isDefaultTagReset = true; // the main screen was gone meanwhile and opens anew
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertTrue(tagsPageShows(reopened, "Wh"));

        // The asserts below give the defaults: MIC, MPEG_4, 44100 Hz and notifications on.
        confirm(rows, 6);
        assertEquals(MediaRecorder.AudioSource.MIC, util.getRegisteredRecordInputSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, util.getRegisteredRecordFormat());
        assertEquals(44100, util.getRegisteredRecordSampleRate());
        assertTrue(util.getRegisterNotificationONOFF());
        assertEquals("MIC", value(rows, 0));
        assertEquals("MPEG_4", value(rows, 1));
        assertEquals("44.1 KHZ", value(rows, 2));
        assertTrue(((Switch) row(rows, 3).findViewById(R.id.switchSetting)).isChecked());
    }

    /**
     * ORs over every category in the adapter's list, so a single match gives true and an empty
     * list gives false.
     */
    private static boolean tagsPageShows(MainActivity main, String category) {
        boolean shown = false;
        for (TagCategoryTO c : ((RecorderTagRecycleAdapter) ((RecyclerView) main.findViewById(R.id.recycleTag)).getAdapter()).categories)
            shown |= c.getTitle().equals(category);
        return shown;
    }

    private static View row(RecyclerView rows, int position) {
        settle();
        // A row that is not bound returns a null holder here, which ends in a
        // NullPointerException.
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String value(RecyclerView rows, int position) {
        return ((TextView) row(rows, position).findViewById(R.id.txtValue)).getText().toString();
    }

    /** Taps the row, then the item with this label in its pick list. */
    private static void choose(RecyclerView rows, int position, String label) {
        row(rows, position).findViewById(R.id.relativeRoot).performClick();
        // The click above has just opened this dialog, so it is the latest one.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listViewItems);
        ListAdapter items = list.getAdapter();
        // Every item whose adapter value equals the label is clicked; if none match, nothing is
        // chosen and the caller's asserts fail.
        for (int i = 0; i < items.getCount(); i++)
            if (label.equals(items.getItem(i))) list.performItemClick(items.getView(i, null, list), i, items.getItemId(i));
    }

    /** Taps the row and confirms its dialog. */
    private static void confirm(RecyclerView rows, int position) {
        row(rows, position).findViewById(R.id.relativeRoot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.OK).performClick();
        // Settling after OK lets the dialog's effects reach the rows and storage before the caller
        // asserts.
        settle();
    }
}
