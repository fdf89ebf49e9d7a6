/*
 * Checks VoiceDA's search and filter queries on rows inserted straight through VoiceDA. Each test
 * inserts rows with falling registered dates and expects the hits in that same order, so the lists
 * compare positions as well as contents.
 */
package sydevia.irecorder.model.da;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import sydevia.irecorder.AppTest;
import sydevia.irecorder.model.to.VoiceTO;

/** The queries the recordings list, the search and the tag chips rest on. */
public class VoiceDATest extends AppTest {

    @Test
    public void searchFolderGivesOneRowPerMatchingFolder() {
        insert("Work", "standup", null, 3000);
        insert("Work", "review", null, 2000);
        insert("Workshop", "lathe", null, 1000);
        insert("Home", "groceries", null, 4000);
        // Two Work rows give one Work entry, and Workshop also matches; Home does not.
        assertEquals(List.of("Work", "Workshop"), folders(voiceDA().searchFolder("Work")));
    }

    @Test
    public void searchVoiceMatchesTitleOrTags() {
        insert("Work", "standup", "idea;", 3000);
        insert("Work", "idea board", null, 2000);
        insert("Home", "groceries", "shop;", 1000);
        // idea is found in standup's tags and in idea board's title; groceries has neither and is
        // left out.
        assertEquals(List.of("standup", "idea board"), titles(voiceDA().searchVoice("idea")));
    }

    @Test
    public void selectBaseTagMatchesPartOfATag() {
        insert("Work", "standup", "ideas;work;", 3000);
        insert("Home", "groceries", "idea;", 2000);
        insert("Home", "chores", "home;", 1000);
        // ideas; holds idea, so standup matches along with groceries' exact tag, while home; does
        // not.
        assertEquals(List.of("standup", "groceries"), titles(voiceDA().selectBaseTag("idea")));
    }

    @Test
    public void selectAllOfAFolderMatchesTheNameExactly() {
        insert("Work", "standup", null, 3000);
        insert("Workshop", "lathe", null, 2000);
        insert("work", "lower", null, 1000);
        // Workshop and the lower-case work are both left out: the folder must match exactly, case
        // included.
        assertEquals(List.of("standup"), titles(voiceDA().selectAll("Work")));
    }

    private static VoiceDA voiceDA() {
        return VoiceDA.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void insert(String folder, String title, String tags, long date) {
        VoiceTO voice = new VoiceTO();
        voice.setFolder(folder);
        voice.setTitle(title);
        voice.setTags(tags);
        // The path only names a file; nothing is written to it.
        voice.setFilePath("/memo-Recorder/" + title + ".mp3");
        voice.setRegisteredDate(date);
        voiceDA().insert(voice);
    }

    private static List<String> titles(List<VoiceTO> voices) {
        List<String> titles = new ArrayList<>();
        for (VoiceTO v : voices) titles.add(v.getTitle());
        return titles;
    }

    private static List<String> folders(List<VoiceTO> voices) {
        List<String> folders = new ArrayList<>();
        for (VoiceTO v : voices) folders.add(v.getFolder());
        return folders;
    }
}
