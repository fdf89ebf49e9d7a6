/*
 * Robolectric tests drive PlaySoundActivity the way a user would. Each test seeds recordings and
 * pictures straight into the app's storage and tables, opens the screen, and taps rows, menus,
 * dialogs and player controls. It then checks the views, the stored rows, the files on disk and
 * the intents the activity starts. seedVoice also registers each audio file with
 * ShadowMediaPlayer, so the fake player knows its duration. Time moves only when play advances the
 * main looper, so player progress and posted UI updates appear only after that call, and several
 * static helpers here are reused by SearchActivityTest.
 */
package sydevia.irecorder.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.media.RingtoneManager;
import android.provider.MediaStore;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.common.SignInButton;
import com.jsibbold.zoomage.ZoomageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sydevia.irecorder.AppTest;
import sydevia.irecorder.MainActivity;
import sydevia.irecorder.R;
import sydevia.irecorder.model.da.PictureDA;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.PictureTO;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.fragments.ImageGalleyFragment;
import sydevia.irecorder.view.fragments.PlaySoundListViewFragment;

/**
 * Installing the shadow at class level applies it to every MediaPlayer created in these tests, so
 * the speed the activity sets can be read back from the player.
 */
@Config(shadows = PlaySoundActivityTest.SpeedKeepingMediaPlayer.class)
public class PlaySoundActivityTest extends AppTest {
    /**
     * Builds expected row dates from the same millisecond values that are seeded, so the row
     * assertions pass only if the rows use this pattern.
     */
    private static final SimpleDateFormat ROW_DATE = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa");

    @Test
    public void recordingsList() {
        // The date argument is the registered time in milliseconds, so standup (2000) is newer
        // than review (1000) and groceries (3000) is the newest.
        seedVoice("Work", "standup", "work;idea;", 2000, 60000);
        seedVoice("Work", "review", null, 1000, 60000);
        seedVoice("Home", "groceries", null, 3000, 60000);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.img_list).performClick();
        PlaySoundActivity a = open(shadowOf(main).getNextStartedActivity());

        RecyclerView list = list(a);
        assertEquals("Folders", title(a));
        // Folders are expected ordered Home then Work, and each subtitle gives the folder's
        // recording count: one for Home, two for Work.
        assertEquals("Home", text(row(list, 0), R.id.text_arabic));
        assertEquals("1", text(row(list, 0), R.id.txtSubTitle));
        assertEquals("Work", text(row(list, 1), R.id.text_arabic));
        assertEquals("2", text(row(list, 1), R.id.txtSubTitle));

        row(list, 1).performClick();
        idle();
        assertEquals("Folder: Work", title(a));
        // Inside a folder the newest recording comes first, so standup (2000) sits above review
        // (1000).
        View standup = row(list, 0);
        assertEquals("standup", text(standup, R.id.text_arabic));
        assertEquals(ROW_DATE.format(new Date(2000)), text(standup, R.id.txtSubTitle));
        RecyclerView chips = standup.findViewById(R.id.recycleTags);
        // The tags string "work;idea;" is expected as one chip per ';'-separated entry, in order,
        // with no chip for the empty part after the last ';'.
        assertEquals("work", text(row(chips, 0), R.id.txtTitle));
        assertEquals("idea", text(row(chips, 1), R.id.txtTitle));
        assertEquals("review", text(row(list, 1), R.id.text_arabic));

        standup.performClick();
        idle();
        // Holds the first player so the test can later check that the repeat restart released it.
        MediaPlayer first = ReflectionHelpers.getField(a, "mediaPlayer");
        SeekBar seekBar = a.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayoutMedia).getVisibility());
        // The seek bar's maximum is the duration in milliseconds; 60000 is shown as "1 : 0 ", that
        // is minutes and whole seconds.
        assertEquals(60000, seekBar.getMax());
        assertEquals("1 : 0 ", ((TextView) a.findViewById(R.id.text_end)).getText().toString());
        // 5100 ms of playback shows as "0 : 5 ", so the seconds are truncated.
        play(Duration.ofMillis(5100));
        assertEquals("0 : 5 ", ((TextView) a.findViewById(R.id.text_start)).getText().toString());
        // Progress is about 5300 before the tap, and the 15000–16000 window after 200 ms implies a
        // skip forward of about ten seconds; the decrease tap is then expected to land back in
        // 5000–6000.
        a.findViewById(R.id.imgPlayerIncrease).performClick();
        play(Duration.ofMillis(200));
        assertTrue(seekBar.getProgress() >= 15000 && seekBar.getProgress() < 16000);
        a.findViewById(R.id.imgPlayerDecrease).performClick();
        play(Duration.ofMillis(200));
        assertTrue(seekBar.getProgress() >= 5000 && seekBar.getProgress() < 6000);
        // Calls the listener directly with fromUser true, as a drag to 30000 would, and expects
        // the player to seek there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        play(Duration.ofMillis(200));
        assertTrue(seekBar.getProgress() >= 30000 && seekBar.getProgress() < 31000);

        // The speed popup offers six items; speed2 is expected to show "1.5X" and to reach the
        // player's params through SpeedKeepingMediaPlayer.
        a.findViewById(R.id.txtVoiceSpeed).performClick();
        PopupMenu speeds = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(6, speeds.getMenu().size());
        shadowOf(speeds).getOnMenuItemClickListener().onMenuItemClick(speeds.getMenu().findItem(R.id.speed2));
        assertEquals("1.5X", ((TextView) a.findViewById(R.id.txtVoiceSpeed)).getText().toString());
        assertEquals(1.5f, ((MediaPlayer) ReflectionHelpers.getField(a, "mediaPlayer")).getPlaybackParams().getSpeed(), 0f);

        // imgShuffle works as the repeat toggle, and its drawable resource shows the state.
        ImageView repeat = a.findViewById(R.id.imgShuffle);
        assertEquals(R.drawable.shuffle_off, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        repeat.performClick();
        assertEquals(R.drawable.shuffle_on, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        // From about 30400 the track ends after about 29.6 of the 31 seconds; with repeat on,
        // playback restarts, which leaves progress under 2000 and the first player in END
        // (released).
        play(Duration.ofSeconds(31));
        assertTrue(seekBar.getProgress() > 0 && seekBar.getProgress() < 2000);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // Tapping play while audio is playing pauses it, which brings back the play icon.
        a.findViewById(R.id.media_play).performClick();
        ImageView playButton = a.findViewById(R.id.media_play);
        assertEquals(R.drawable.i_ic_play_btn, shadowOf(playButton.getDrawable()).getCreatedFromResId());

        // Page 1 is the picture gallery. The first back returns the pager to page 0, the second
        // leaves the folder, hides the player and reloads the folders, and the third finishes the
        // activity.
        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        a.onBackPressed();
        assertEquals(0, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        a.onBackPressed();
        assertEquals("Folders", title(a));
        assertEquals(View.GONE, a.findViewById(R.id.relativeLayoutMedia).getVisibility());
        assertEquals("Home", text(row(list, 0), R.id.text_arabic));
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    public void picturesOfARecording() throws Exception {
        VoiceTO voice = seedVoice("Work", "standup", null, 1000, 120000);
        // voiceMs 5400 is expected as the thumbnail label "0:5" and 65000 as "1:5", minutes and
        // truncated seconds.
        PictureTO first = seedPicture(voice.getId(), "board", 5400, 10_000);
        seedPicture(voice.getId(), "notes", 65000, 70_000);
        PlaySoundActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PlaySoundActivity.class));
        row(list(a), 0).performClick();
        idle();
        // The first click opens the only folder and the second starts the recording, which
        // switches the pager to the gallery page.
        row(list(a), 0).performClick();
        idle();

        assertEquals(1, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        View gallery = fragment(a, ImageGalleyFragment.class).getView();
        RecyclerView thumbs = gallery.findViewById(R.id.recycleView);
        assertEquals("0:5", text(row(thumbs, 0), R.id.tvVoiceMs));
        assertEquals("1:5", text(row(thumbs, 1), R.id.tvVoiceMs));
        assertTrue(gallery.findViewById(R.id.myZoomageView) instanceof ZoomageView);
        // The gallery first shows the first picture's date (10000), and tapping the second
        // thumbnail switches it to 70000.
        assertEquals(ROW_DATE.format(new Date(first.getRegisteredDate())), text(gallery, R.id.txtTime));
        row(thumbs, 1).findViewById(R.id.imgVoice).performClick();
        assertEquals(ROW_DATE.format(new Date(70_000)), text(gallery, R.id.txtTime));

        // img_changeseekbar seeks the player to the picture's voiceMs (65000), so progress 200 ms
        // later lies between 65000 and 66000.
        row(thumbs, 1).findViewById(R.id.img_changeseekbar).performClick();
        play(Duration.ofMillis(200));
        int progress = ((SeekBar) a.findViewById(R.id.seekBar)).getProgress();
        assertTrue(progress >= 65000 && progress < 66000);
    }

    /**
     * The folder list shows Home at row 0 and Work at row 1, and Work stays at row 1 after it is
     * renamed to Office.
     */
    @Test
    public void folderMenu() throws Exception {
        VoiceTO kept = seedVoice("Home", "groceries", null, 3000, 60000);
        VoiceTO standup = seedVoice("Work", "standup", null, 2000, 60000);
        VoiceTO review = seedVoice("Work", "review", null, 1000, 60000);
        PictureTO picture = seedPicture(standup.getId(), "board", 5400, 10_000);
        PlaySoundActivity a = open(new Intent(RuntimeEnvironment.getApplication(), PlaySoundActivity.class));

        // The rename dialog offers the current name "Work". Confirming "Office" moves both of
        // Work's recordings into Office.
        rename(row(list(a), 1), R.id.menuFolderRename, "Work", "Office");
        assertEquals(2, VoiceDA.getInstance(a).selectAll("Office").size());
        assertEquals("Office", text(row(list(a), 1), R.id.text_arabic));
        assertTrue(snackbars(a).contains("Renamed"));

        // Removing the folder after the OK confirmation deletes every recording in it, with its
        // audio file, its picture rows and its picture files. Home's recording and its row stay.
        menu(row(list(a), 1), R.id.menuFolderRemove);
        ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
        idle();
        assertTrue(VoiceDA.getInstance(a).selectAll("Office").isEmpty());
        assertFalse(new File(standup.getFilePath()).exists());
        assertFalse(new File(review.getFilePath()).exists());
        assertFalse(new File(picture.getFilePath()).exists());
        assertTrue(PictureDA.getInstance(a).selectAll(standup.getId()).isEmpty());
        assertTrue(new File(kept.getFilePath()).exists());
        assertEquals(1, list(a).getAdapter().getItemCount());
        assertTrue(snackbars(a).contains("Folder removed"));
    }

    @Test
    public void voiceMenuFileActions() throws Exception {
        seedVoice("Home", "groceries", null, 3000, 60000);
        VoiceTO standup = seedVoice("Work", "standup", null, 2000, 60000);
        VoiceTO review = seedVoice("Work", "review", null, 1000, 60000);
        seedPicture(review.getId(), "board", 5400, 10_000);
        // Opens Work, which is row 1 after Home; standup is row 0 and review is row 1.
        PlaySoundActivity a = openFolder(1);

        // Duplicating review adds a third recording with a generated "voice_" title, an audio copy
        // of the same length and a copy of its picture row. Both selectAll and the list are
        // expected to put the duplicate first.
        menu(row(list(a), 1), R.id.menuDuplicateVoice);
        List<VoiceTO> work = VoiceDA.getInstance(a).selectAll("Work");
        assertEquals(3, work.size());
        VoiceTO copy = work.get(0);
        assertTrue(copy.getTitle().startsWith("voice_"));
        assertEquals(new File(review.getFilePath()).length(), new File(copy.getFilePath()).length());
        assertEquals(1, PictureDA.getInstance(a).selectAll(copy.getId()).size());
        assertEquals(3, list(a).getAdapter().getItemCount());

        // Row 0 is now the duplicate. Removing it after the confirmation deletes its row, its file
        // and its pictures.
        menu(row(list(a), 0), R.id.menuRemoveFile);
        ShadowDialog.getLatestDialog().findViewById(R.id.OK).performClick();
        idle();
        assertNull(VoiceDA.getInstance(a).select(copy.getId()));
        assertFalse(new File(copy.getFilePath()).exists());
        assertTrue(PictureDA.getInstance(a).selectAll(copy.getId()).isEmpty());
        assertTrue(snackbars(a).contains("Recording removed"));

        // OK with no folder chosen or typed sets an error on the name field and keeps the dialog
        // open. Choosing list position 0 (Home) then moves standup right away, leaving only review
        // in Work.
        menu(row(list(a), 0), R.id.menuChangeFolder);
        Dialog move = ShadowDialog.getLatestDialog();
        move.findViewById(R.id.OK).performClick();
        assertEquals("Choose a folder or enter a new folder name", ((EditText) move.findViewById(R.id.get_dir_name)).getError().toString());
        assertTrue(move.isShowing());
        ((ListView) move.findViewById(R.id.list_item)).performItemClick(null, 0, 0);
        idle();
        assertEquals("Home", VoiceDA.getInstance(a).select(standup.getId()).getFolder());
        assertEquals(1, list(a).getAdapter().getItemCount());

        rename(row(list(a), 0), R.id.menuRenameVoice, "review", "Retro");
        assertEquals("Retro", VoiceDA.getInstance(a).select(review.getId()).getTitle());
        assertEquals("Retro", text(row(list(a), 0), R.id.text_arabic));
        assertTrue(snackbars(a).contains("Renamed"));
    }

    @Test
    public void voiceMenuHandOffs() throws Exception {
        VoiceTO voice = seedVoice("Work", "standup", null, 2000, 60000);
        PlaySoundActivity a = openFolder(0);

        // The Drive item shows a dialog with Google's SignInButton, whose first child is the
        // clickable inner button. Clicking it starts the sign-in screen for a result and dismisses
        // the dialog.
        menu(row(list(a), 0), R.id.menuAddToGoogleDrive);
        Dialog signIn = ShadowDialog.getLatestDialog();
        SignInButton button = signIn.findViewById(R.id.sign_in_button);
        button.getChildAt(0).performClick();
        idle();
        Intent google = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());
        assertTrue(shadowOf(signIn).hasBeenDismissed());

        // While the WRITE_SETTINGS app-op is errored, the ringtone item is expected to send the
        // user to the manage-write-settings screen instead.
        AppOpsManager appOps = a.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ERRORED);
        menu(row(list(a), 0), R.id.menuSetAsRingtoneVoice);
        assertEquals("android.settings.action.MANAGE_WRITE_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), a.getPackageName(), AppOpsManager.MODE_ALLOWED);
        // With the op allowed, MediaStoreProvider records the insert. The activity is expected to
        // insert the file path as the DATA column and set the returned uri as the default
        // ringtone.
        MediaStoreProvider mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        menu(row(list(a), 0), R.id.menuSetAsRingtoneVoice);
        assertEquals(voice.getFilePath(), mediaStore.inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertEquals(mediaStore.uri, RingtoneManager.getActualDefaultRingtoneUri(a, RingtoneManager.TYPE_RINGTONE));

        // Sharing wraps an ACTION_SEND in a chooser whose stream is a content uri from the app's
        // provider, with a path ending in the app folder and file name.
        menu(row(list(a), 0), R.id.menuShareVoice);
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals("sydevia.irecorder.provider", stream.getAuthority());
        assertTrue(stream.getPath().endsWith("/memo-Recorder/standup.m4a"));

        menu(row(list(a), 0), R.id.menuOpenVoiceWith);
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("audio/*", view.getType());
        assertEquals("sydevia.irecorder.provider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/memo-Recorder/standup.m4a"));
        // The viewer gets a read grant on the content uri through the intent flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The pinned shortcut carries the extras that the shortcut test feeds back into
        // PlaySoundActivity.
        menu(row(list(a), 0), R.id.menuShortcutVoice);
        List<ShortcutInfo> pinned = a.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals("standup", pinned.get(0).getShortLabel().toString());
        assertEquals(voice.getId(), pinned.get(0).getIntent().getLongExtra("shortcutID", 0));
        assertTrue(pinned.get(0).getIntent().getBooleanExtra("isShortcut", false));
    }

    @Test
    public void voiceMenuEditAndDetails() throws Exception {
        VoiceTO voice = seedVoice("Work", "standup", "work;", 2000, 75000);
        PlaySoundActivity a = openFolder(0);

        menu(row(list(a), 0), R.id.menuEditVoice);
        VoiceEditorActivity editor = Robolectric.buildActivity(VoiceEditorActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("standup", ((EditText) editor.findViewById(R.id.edtTitle)).getText().toString());
        ((EditText) editor.findViewById(R.id.edtTitle)).setText("Standup notes");
        ((EditText) editor.findViewById(R.id.edtTags)).setText("work; ;idea");
        // The typed tags "work; ;idea" are expected to be saved as "work;idea;". The blank entry
        // is dropped and each kept tag is followed by ';'.
        editor.findViewById(R.id.btnSave).performClick();
        assertTrue(editor.isFinishing());
        assertEquals("work;idea;", VoiceDA.getInstance(a).select(voice.getId()).getTags());
        // The editor is a separate activity, so the test reloads the list with onRefresh before
        // checking the new title and second chip.
        fragment(a, PlaySoundListViewFragment.class).onRefresh();
        View row = row(list(a), 0);
        assertEquals("Standup notes", text(row, R.id.text_arabic));
        assertEquals("idea", text(row(row.findViewById(R.id.recycleTags), 1), R.id.txtTitle));

        menu(row(list(a), 0), R.id.menuDetailVoice);
        List<MediaPlayer> players = new ArrayList<>();
        // The create listener must be set before the details screen is built, so it captures the
        // player that screen creates to read the duration. That player is expected in END once the
        // details are shown.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        FileDetailsActivity details = Robolectric.buildActivity(FileDetailsActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        File file = new File(voice.getFilePath());
        assertEquals("standup.m4a", text(details, R.id.txtFileName2));
        // The size is shown in whole kilobytes by integer division, and 75000 ms is shown as
        // "00:01:15".
        assertEquals(file.length() / 1024 + " KB", text(details, R.id.txtFileSize2));
        assertEquals("00:01:15", text(details, R.id.txtFileDuration2));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(ROW_DATE.format(new Date(file.lastModified())), text(details, R.id.txtFileModifiedTime2));
        assertEquals(voice.getFilePath(), text(details, R.id.txtFilePath2));
        details.findViewById(R.id.imgCopyClipboard).performClick();
        ClipboardManager clipboard = details.getSystemService(ClipboardManager.class);
        assertEquals(voice.getFilePath(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Path copied to the clipboard", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tagChipOpensRecordingsWithThatTag() {
        seedVoice("Work", "standup", "work;idea;", 2000, 60000);
        seedVoice("Home", "groceries", "idea;", 3000, 60000);
        seedVoice("Home", "chores", "home;", 1000, 60000);
        PlaySoundActivity a = openFolder(1);

        // openFolder(1) opens Work, whose only row, standup, has "idea" as its second chip.
        View chip = row(row(list(a), 0).findViewById(R.id.recycleTags), 1);
        assertEquals("idea", text(chip, R.id.txtTitle));
        // The chip is tapped with a down then up touch event instead of performClick, and is
        // expected to start PlaySoundActivity with a "tag" extra.
        chip.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        chip.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals("idea", intent.getStringExtra("tag"));

        PlaySoundActivity tagged = open(intent);
        assertEquals("Folder: idea", title(tagged));
        RecyclerView list = list(tagged);
        // The tag view lists matching recordings from every folder, newest first: groceries (3000)
        // above standup (2000), and chores, tagged only "home;", is left out.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("groceries", text(row(list, 0), R.id.text_arabic));
        assertEquals("standup", text(row(list, 1), R.id.text_arabic));

        // Refreshing keeps the tag filter and the title.
        fragment(tagged, PlaySoundListViewFragment.class).onRefresh();
        assertEquals("Folder: idea", title(tagged));
        assertEquals(2, list(tagged).getAdapter().getItemCount());
    }

    @Test
    public void shortcut() {
        seedVoice("Home", "groceries", null, 3000, 60000);
        seedVoice("Work", "standup", null, 2000, 60000);
        VoiceTO review = seedVoice("Work", "review", null, 1000, 60000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaySoundActivity.class);
        // These extras make PlaySoundActivity open review's folder and start playing it without
        // any taps.
        intent.putExtra("isShortcut", true);
        intent.putExtra("shortcutID", review.getId());
        ActivityController<PlaySoundActivity> screen = Robolectric.buildActivity(PlaySoundActivity.class, intent).setup();
        PlaySoundActivity a = screen.get();
        // 600 ms of looper time lets the player prepare and start.
        play(Duration.ofMillis(600));

        assertEquals("Folder: Work", title(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayoutMedia).getVisibility());
        assertTrue(a.isPlayerPlaying());
        ImageView playButton = a.findViewById(R.id.media_play);
        assertEquals(R.drawable.i_ic_pause_btn, shadowOf(playButton.getDrawable()).getCreatedFromResId());

        MediaPlayer player = ReflectionHelpers.getField(a, "mediaPlayer");
        // Tearing the activity down through pause, stop and destroy is expected to release the
        // player.
        screen.pause().stop().destroy();
        play(Duration.ofMillis(300));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** A recording file that can't be decoded (cut short) shows the failure and leaves the player closed. */
    @Test
    public void undecodableRecording() {
        VoiceTO voice = seedVoice("Work", "standup", null, 2000, 60000);
        // Makes setDataSource on that file throw, so the activity must report the failure through
        // a snackbar and keep the player area hidden.
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Uri.fromFile(new File(voice.getFilePath()))), new IOException("truncated"));
        PlaySoundActivity a = openFolder(0);
        row(list(a), 0).performClick();
        idle();
        assertTrue(snackbars(a).contains("Something went wrong"));
        assertEquals(View.GONE, a.findViewById(R.id.relativeLayoutMedia).getVisibility());
    }

    // ---- helpers ----

    /** Stores a recording as the app does: a file under the app folder and its TBL_VOICES row. */
    static VoiceTO seedVoice(String folder, String title, String tags, long date, int durationMs) {
        // Any failure becomes an AssertionError, so callers declare no checked exceptions and the
        // test fails at the seed.
        try {
            Util util = Util.getInstance(RuntimeEnvironment.getApplication());
            // The file is named after the title, and Files.copy without options throws if the
            // target exists, so titles must be unique within a test.
            File file = new File(util.getRootFilePath(), title + ".m4a");
            file.getParentFile().mkdirs();
            Files.copy(Paths.get(PlaySoundActivityTest.class.getResource("/audio/part1.m4a").toURI()), file.toPath());
            // ShadowMediaPlayer takes the duration from this MediaInfo, with zero preparation
            // delay, instead of decoding the copied file, so durationMs is the duration the
            // activity sees.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
            VoiceTO voice = new VoiceTO();
            voice.setFolder(folder);
            voice.setTitle(title);
            voice.setTags(tags);
            voice.setFilePath(file.getAbsolutePath());
            voice.setRegisteredDate(date);
            // insert returns the new row id, which is stored back so tests can look the recording
            // up and attach pictures to it.
            voice.setId(VoiceDA.getInstance(RuntimeEnvironment.getApplication()).insert(voice));
            return voice;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static PictureTO seedPicture(long voiceId, String title, long voiceMs, long date) throws Exception {
        PictureTO picture = new PictureTO();
        picture.setVoiceId(voiceId);
        picture.setTitle(title);
        picture.setFilePath(Util.getInstance(RuntimeEnvironment.getApplication()).getPictureFilePath(title));
        Files.write(Paths.get(picture.getFilePath()), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // voiceMs is the position in the recording, in milliseconds, that the picture belongs to.
        picture.setVoiceMS(voiceMs);
        picture.setRegisteredDate(date);
        picture.setId(PictureDA.getInstance(RuntimeEnvironment.getApplication()).insert(picture));
        return picture;
    }

    static PlaySoundActivity open(Intent intent) {
        // setup runs the activity through create, start, resume and visible, and idle then runs
        // the work it posted.
        PlaySoundActivity activity = Robolectric.buildActivity(PlaySoundActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * position is the folder's row in the folder list, with folders ordered as shown in
     * recordingsList.
     */
    private static PlaySoundActivity openFolder(int position) {
        PlaySoundActivity activity = open(new Intent(RuntimeEnvironment.getApplication(), PlaySoundActivity.class));
        row(list(activity), position).performClick();
        idle();
        return activity;
    }

    static <T extends Fragment> T fragment(PlaySoundActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type + " not shown");
    }

    static RecyclerView list(PlaySoundActivity activity) {
        return fragment(activity, PlaySoundListViewFragment.class).getView().findViewById(R.id.recycleView);
    }

    /** Lays the list out as the screen would and returns the row view at position. */
    static View row(View list, int position) {
        // Measuring and laying out at a fixed 1080 by 4000 makes the RecyclerView bind holders; a
        // position that does not fit has no holder and fails here with a NullPointerException.
        RecyclerView recycler = (RecyclerView) list;
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String title(Activity activity) {
        // text_toolbar holds the screen title, such as "Folders" or "Folder: Work".
        return text(activity, R.id.text_toolbar);
    }

    /** Opens the row's more-menu and picks the item, as the user taps it. */
    private static void menu(View row, int itemId) {
        // imgTools1 opens the row's more-menu. The latest popup is the one just shown, and its
        // item listener is called directly with the chosen item.
        row.findViewById(R.id.imgTools1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        // Idling runs posted work, such as showing dialogs and reloading the list.
        idle();
    }

    /** Picks a rename item, checks the name the dialog offers, and confirms the new one. */
    private static void rename(View row, int itemId, String offered, String renamed) {
        menu(row, itemId);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.edit_rename);
        // Checks that the dialog offers the current name before replacing it.
        assertEquals(offered, name.getText().toString());
        name.setText(renamed);
        rename.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private static void play(Duration time) {
        // Advances the main looper clock by the given time and runs the tasks that become due.
        // ShadowMediaPlayer follows that clock, so playback position moves only here.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static MotionEvent touch(int action) {
        // Both down time and event time are now, at point (1, 1), with no meta state.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 1, 1, 0);
    }

    /** Texts of the snackbars (my_snackbar's txt_message) showing on the activity. */
    static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Snackbars are looked for anywhere under the decor view, so both the activity's views and
        // the snackbar's views are searched.
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // The walk is depth first and casts every view carrying txt_message to a TextView.
        if (view.getId() == R.id.txt_message) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
    }

    /** The device's player keeps its playback params; Robolectric's has none to change the speed of. */
    @Implements(MediaPlayer.class)
    public static class SpeedKeepingMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts as default params, and the getter returns whatever object was set last, so the
         * activity's 1.5 speed can be read back.
         */
        private PlaybackParams playbackParams = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return playbackParams;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            playbackParams = params;
        }
    }

    /** The device's media store, which takes the file path the app registers (Robolectric's refuses that column). */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Holds the values from the latest insert, and uri holds the uri returned for it.
         */
        ContentValues inserted;
        Uri uri;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri table, ContentValues values) {
            inserted = values;
            // The returned uri is the insert's table uri with id 1 appended, and the ringtone test
            // compares it with the default ringtone.
            uri = ContentUris.withAppendedId(table, 1);
            return uri;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Every other operation does nothing: query and getType return null, and delete and
            // update report zero rows.
            return null;
        }

        @Override
        public String getType(Uri u) {
            return null;
        }

        @Override
        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }
}
