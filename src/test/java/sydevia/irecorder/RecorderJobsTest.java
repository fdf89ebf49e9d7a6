/*
 * Drives the recorder screen under Robolectric as a user would, by tapping views, sending the
 * recorder's broadcast actions and firing its notification buttons, then checks views,
 * notification, stored rows and files. A tap on record only queues the service intent, so record()
 * builds BroadcastService from it by hand. The tests then read its static fields mRecorder,
 * voiceTO, pauseRecordedVoicesList and pausedVoiceTagMap, and MainActivity.start. The main looper
 * only runs when told, so each action is followed by idle(), frame() or runSave() before
 * asserting. Audio comes from test M4A resources copied onto the segment's file path.
 */
package sydevia.irecorder;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.skyfishjy.library.RippleBackground;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sydevia.irecorder.model.da.PictureDA;
import sydevia.irecorder.model.da.TagDA;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.TagCategoryTO;
import sydevia.irecorder.model.to.TagTO;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.activity.SplashActivity;
import sydevia.irecorder.view.fragments.RecorderFragment;
import sydevia.irecorder.view.fragments.RecorderTagFragment;

/**
 * The recorder page's jobs (start, record, pause/resume, save, cancel, tags, back/exit, notification actions,
 * test screen) and the rules of BroadcastService and RecorderFragment they rest on.
 */
public class RecorderJobsTest extends AppTest {
    /**
     * The Robolectric application: context for the DA and Util singletons, and the place where the
     * service intents that taps queue are read back.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Nothing is started after 1900 ms but MainActivity is after 2000 ms, so the splash hands
        // over between those two marks and then finishes itself.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Builds MainActivity from the splash's own intent, so whatever that intent carries
        // reaches setup.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen opens on page index 1, not on the tag page at index 0.
        assertEquals(1, main.viewPagerMain.getCurrentItem());

        // Parallel arrays: the category titled titles[i] is expected to hold the tags of resource
        // array arrays[i], and first launch seeds exactly these six categories.
        String[] titles = {"Wh", "Life", "Travel", "Meeting", "Science", "Date/Time"};
        int[] arrays = {R.array.wh_tags, R.array.life_tags, R.array.travel_tags, R.array.meeting_tags,
                R.array.science_tags, R.array.time_tags};
        assertEquals(6, TagDA.getInstance(app).selectTagCats().size());
        for (int i = 0; i < titles.length; i++) {
            TagCategoryTO category = TagDA.getInstance(app).selectTagCats(titles[i]);
            List<String> tags = new ArrayList<>();
            // Adding each tag at index 0 reverses the order selectTags gives, so the stored order
            // must be the array's order reversed: an array a, b, c must come back as c, b, a.
            for (TagTO tag : TagDA.getInstance(app).selectTags(category.getId())) tags.add(0, tag.getTitle());
            assertEquals(Arrays.asList(app.getResources().getStringArray(arrays[i])), tags);
        }

        // A splash sent to the background before its delay ends starts nothing, even after 3000
        // ms.
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        left.pause().stop();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertNull(shadowOf(left.get()).getNextStartedActivity());
        // Brought back with restart and resume, it starts MainActivity within 2000 ms.
        left.restart().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(MainActivity.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void record() throws Exception {
        // Settings are stored before the screen opens; the shadow recorder checks below show the
        // service used them.
        Util.getInstance(app).registerRecordInputSource(MediaRecorder.AudioSource.MIC);
        Util.getInstance(app).registerRecordSampleRate(16000);
        MainActivity a = main();
        // The recording controls stay hidden until a recording starts.
        assertEquals(View.GONE, a.findViewById(R.id.start_layour).getVisibility());
        a.findViewById(R.id.imgRecord).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.start_layour).getVisibility());
        // Taking the queued intent also checks that the default folder extra is general.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("general", started.getStringExtra("file_dire"));
        // startCommand(0, 1) passes no flags and start id 1, as a first start would.
        Robolectric.buildService(BroadcastService.class, started).create().startCommand(0, 1);

        ShadowMediaRecorder recorder = shadowOf(BroadcastService.mRecorder);
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, recorder.getOutputFormat());
        assertEquals(16000, recorder.getAudioSamplingRate());
        // The recorder writes straight to the segment's path, so copying part1 there gives the
        // timer and the size label real data.
        assertEquals(BroadcastService.voiceTO.getFilePath(), recorder.getOutputPath());
        copy("part1", BroadcastService.voiceTO.getFilePath());
        // After 1200 ms the timer has passed one second and the size label reads 2 KB.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertTrue(text(a, R.id.timer).startsWith("0:01."));
        assertEquals(a.getString(R.string.fileSize) + " 2 KB", text(a, R.id.txtFileSize));
        // While recording, the notification shows Save, Pause and Cancel in that order, each
        // firing its own broadcast action.
        assertEquals("Save=i.recorder.save.recording Pause=i.recorder.pause.recording "
                + "Cancel=i.recorder.cancel.recording", buttons());
    }

    @Test
    public void pauseAndResume() {
        MainActivity a = main();
        record(a);
        VoiceTO first = BroadcastService.voiceTO;
        ImageView record = a.findViewById(R.id.imgRecord);
        ImageView pause = a.findViewById(R.id.imgPuseVoice);
        // Icon swaps are posted, so 400 ms lets them run before the drawable resource is read.
        frame(400);
        assertEquals(R.drawable.ic_pause, shadowOf(record.getDrawable()).getCreatedFromResId());

        // Pausing releases the recorder and stores the segment: one row id in
        // pauseRecordedVoicesList, whose row has the same path and the general folder.
        pause.performClick();
        frame(400);
        assertEquals(R.drawable.ic_recorder, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.i_ic_resume, shadowOf(pause.getDrawable()).getCreatedFromResId());
        assertNull(BroadcastService.mRecorder);
        assertEquals(1, BroadcastService.pauseRecordedVoicesList.size());
        VoiceTO segment = VoiceDA.getInstance(app).select(BroadcastService.pauseRecordedVoicesList.get(0));
        assertEquals(first.getFilePath(), segment.getFilePath());
        assertEquals("general", segment.getFolder());

        // Resuming makes a new recorder and a fresh VoiceTO with id 0 until stored, which keeps
        // the paused segment's folder.
        pause.performClick();
        frame(400);
        assertEquals(R.drawable.ic_pause, shadowOf(record.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.i_ic_pause, shadowOf(pause.getDrawable()).getCreatedFromResId());
        assertTrue(MainActivity.start);
        assertNotNull(BroadcastService.mRecorder);
        assertNotSame(first, BroadcastService.voiceTO);
        assertEquals(0, BroadcastService.voiceTO.getId());
        assertEquals(segment.getFolder(), BroadcastService.voiceTO.getFolder());

        // Pause again, then stop: the folder dialog's Cancel leaves a paused recording paused, and
        // both segments stay listed.
        pause.performClick();
        idle();
        a.findViewById(R.id.imgStopVoice).performClick();
        idle();
        assertNull(BroadcastService.mRecorder);
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        idle();
        assertNull(BroadcastService.mRecorder);
        assertEquals(2, BroadcastService.pauseRecordedVoicesList.size());
    }

    @Test
    public void save() throws Exception {
        MainActivity a = main();
        ServiceController<BroadcastService> service = record(a);
        // part1 gives the segment real audio, and nextSecond lets the timer move before stopping.
        copy("part1", BroadcastService.voiceTO.getFilePath());
        nextSecond();

        // Stop opens the folder dialog; OK with a name closes it and leaves the save to the
        // deferred task that runSave runs.
        a.findViewById(R.id.imgStopVoice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.get_dir_name)).setText("work");
        dialog.findViewById(R.id.OK).performClick();
        assertFalse(dialog.isShowing());
        runSave();

        // A finished save stops the service and leaves one row in the chosen folder, whose audio
        // lasts as long as part1 within 0.01 s.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        List<VoiceTO> voices = VoiceDA.getInstance(app).selectAll();
        assertEquals(1, voices.size());
        assertEquals("work", voices.get(0).getFolder());
        assertEquals(seconds(resource("part1")), seconds(voices.get(0).getFilePath()), 0.01);
        assertEquals(a.getString(R.string.fileSavingSuccessfully), text(a, R.id.txt_message));
    }

    @Test
    public void cancel() throws Exception {
        MainActivity a = main();
        ServiceController<BroadcastService> service = record(a);
        String file = BroadcastService.voiceTO.getFilePath();
        copy("part1", file);
        // Pausing first stores a segment row, so the cancel below must delete a stored row as well
        // as the file.
        a.findViewById(R.id.imgPuseVoice).performClick();
        idle();
        assertEquals(1, VoiceDA.getInstance(app).selectAll().size());

        // Cancel needs the yes of its confirm dialog; after that the file, the row and the service
        // are gone and the controls hide again.
        a.findViewById(R.id.imgCancelVoice).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        idle();
        assertFalse(new File(file).exists());
        assertTrue(VoiceDA.getInstance(app).selectAll().isEmpty());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(a.getString(R.string.recordingAborted), text(a, R.id.txt_message));
        assertEquals(View.GONE, a.findViewById(R.id.start_layour).getVisibility());
    }

    @Test
    public void tagTheRecording() {
        MainActivity a = main();
        record(a);
        // Each tag added while recording is appended to voiceTO's tags with a ';' after it, in the
        // order added.
        addTag(a, "work");
        addTag(a, "call");
        assertEquals("work;call;", BroadcastService.voiceTO.getTags());
        RecyclerView chips = a.findViewById(R.id.recycleVoiceTags);
        // The chips list fills in a layout pass, hence the 50 ms frame before counting its
        // children.
        frame(50);
        assertEquals(2, chips.getChildCount());
        assertEquals("work", ((TextView) chips.getChildAt(0).findViewById(R.id.txtTitle)).getText().toString());

        // Removing a chip asks for confirmation; after yes only call; remains, and the later save
        // keeps exactly that.
        chips.getChildAt(0).findViewById(R.id.imgCancelTag).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        frame(50);
        assertEquals("call;", BroadcastService.voiceTO.getTags());
        assertEquals(1, chips.getChildCount());

        a.findViewById(R.id.imgStopVoice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.get_dir_name)).setText("work");
        dialog.findViewById(R.id.OK).performClick();
        runSave();
        assertEquals("call;", VoiceDA.getInstance(app).selectAll().get(0).getTags());
    }

    @Test
    public void backAndExit() {
        MainActivity a = main();
        // From the tag page, tapping the second category opens its tag list.
        a.viewPagerMain.setCurrentItem(0);
        frame(50);
        RecyclerView grid = a.findViewById(R.id.recycleTag);
        grid.getChildAt(1).findViewById(R.id.relativeRoot).performClick();
        RecorderTagFragment tags = fragment(a, RecorderTagFragment.class);
        assertFalse(tags.isOnCategorySection());

        // Back unwinds one step at a time: tag list to categories, tag page to page 1, then the
        // exit dialog, whose OK finishes the screen.
        back(a);
        assertTrue(tags.isOnCategorySection());
        assertEquals(0, a.viewPagerMain.getCurrentItem());
        back(a);
        assertEquals(1, a.viewPagerMain.getCurrentItem());
        back(a);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.btnOk).performClick();
        assertTrue(a.isFinishing());

        ActivityController<MainActivity> screen = screen();
        MainActivity recording = screen.get();
        // While recording, back moves the task to the background instead: no new dialog is shown
        // and the screen stays.
        record(recording);
        back(recording);
        assertTrue(shadowOf(recording).isTaskMovedToBack());
        assertSame(exit, ShadowDialog.getLatestDialog());
        assertFalse(recording.isFinishing());
        // Idling 1200 ms after destroy runs whatever the recording left posted against the
        // destroyed screen; an exception there fails the test.
        screen.pause().stop().destroy();
        frame(1200);
    }

    /** A screen the system recreated (rotation, restore) still follows the recording. */
    @Test
    public void recreatedScreenFollowsTheRecording() {
        ActivityController<MainActivity> screen = screen();
        // Recreating before recording gives a new activity instance, and the pause broadcast must
        // still reach it and swap its record icon.
        screen.recreate();
        MainActivity a = screen.get();
        idle();
        record(a);
        send("i.recorder.pause.recording");
        frame(400);
        assertEquals(R.drawable.ic_recorder,
                shadowOf(((ImageView) a.findViewById(R.id.imgRecord)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void notificationActions() throws Exception {
        MainActivity a = main();
        record(a);
        String file = BroadcastService.voiceTO.getFilePath();
        copy("part1", file);

        // Index 1 pauses: start is false, the recorder is gone, the segment is stored and the
        // middle button turns to Resume.
        press(1);
        assertFalse(MainActivity.start);
        assertNull(BroadcastService.mRecorder);
        long segment = BroadcastService.pauseRecordedVoicesList.get(0);
        assertNotNull(VoiceDA.getInstance(app).select(segment));
        assertEquals("Save=i.recorder.save.recording Resume=i.recorder.resume.recording "
                + "Cancel=i.recorder.cancel.recording", buttons());

        // The same button resumes the recording and turns back to Pause.
        press(1);
        assertTrue(MainActivity.start);
        assertNotNull(BroadcastService.mRecorder);
        assertTrue(buttons().contains("Pause=i.recorder.pause.recording"));

        // Cancel from the notification needs no dialog: the stored segment, its file and the
        // recorder are gone, and the timer shows its default text.
        press(2);
        assertNull(BroadcastService.mRecorder);
        assertNull(VoiceDA.getInstance(app).select(segment));
        assertFalse(new File(file).exists());
        assertEquals(a.getString(R.string.recordingAborted), text(a, R.id.txt_message));
        assertEquals(a.getString(R.string.timerDefaultText), text(a, R.id.timer));
    }

    @Test
    public void testScreen() {
        // The activity named test shows the record button with the ripple already running after
        // setup.
        test screen = Robolectric.buildActivity(test.class).setup().get();
        assertNotNull(screen.findViewById(R.id.imgRecord));
        assertTrue(((RippleBackground) screen.findViewById(R.id.lin_start_record)).isRippleAnimationRunning());
    }

    /** Two segments with real audio and a picture each: saved as one merged voice holding both pictures. */
    @Test
    public void pauseResumeSaveMergesSegmentsAndRelinksPictures() throws Exception {
        // First segment: part1 audio and one picture, then 1000 ms of recording before the pause.
        record(main());
        String first = BroadcastService.voiceTO.getFilePath();
        copy("part1", first);
        assertNotNull(BroadcastService.addVoicePicture(app, JPEG));
        frame(1000);
        send("i.recorder.pause.recording");
        nextSecond();
        // Resuming gives the second segment its own path, which gets part2 and a second picture.
        send("i.recorder.resume.recording");
        String second = BroadcastService.voiceTO.getFilePath();
        copy("part2", second);
        assertNotNull(BroadcastService.addVoicePicture(app, JPEG));
        nextSecond();
        // Saving through the broadcast merges everything into the first segment's file: one row,
        // the first path, the summed duration, and the second file deleted.
        send("i.recorder.save.recording");
        runSave();

        List<VoiceTO> voices = VoiceDA.getInstance(app).selectAll();
        assertEquals(1, voices.size());
        VoiceTO merged = voices.get(0);
        assertEquals("general", merged.getFolder());
        assertEquals(first, merged.getFilePath());
        assertEquals(seconds(resource("part1")) + seconds(resource("part2")), seconds(first), 0.01);
        assertFalse(new File(second).exists());
        assertEquals(2, PictureDA.getInstance(app).selectAll(merged.getId()).size());
        // The second picture sits after the first segment's 0.9 s in the merged recording.
        assertTrue(PictureDA.getInstance(app).selectAll(merged.getId()).get(1).getVoiceMS() >= 900);
    }

    /** Segments that can't be merged stay as they are stored: nothing recorded is lost. */
    @Test
    public void failedMergeKeepsTheSegments() throws Exception {
        record(main());
        String first = BroadcastService.voiceTO.getFilePath();
        // The JPEG bytes are written where audio belongs, so the merge cannot read either segment.
        Files.write(new File(first).toPath(), JPEG);
        send("i.recorder.pause.recording");
        nextSecond();
        send("i.recorder.resume.recording");
        Files.write(new File(BroadcastService.voiceTO.getFilePath()).toPath(), JPEG);
        nextSecond();
        send("i.recorder.save.recording");
        runSave();

        // Both segment rows and both files remain after the failed merge.
        List<VoiceTO> voices = VoiceDA.getInstance(app).selectAll();
        assertEquals(2, voices.size());
        for (VoiceTO voice : voices) assertTrue(new File(voice.getFilePath()).exists());
    }

    /** A microphone that is busy: the recorder is let go and the ticker stops with it. */
    @Test
    @Config(shadows = BusyMicrophone.class)
    public void recorderThatCannotStartIsReleased() {
        record(main());
        // start() throws, and the service drops the recorder.
        assertNull(BroadcastService.mRecorder);
        // 300 ms of ticks run with no recorder; any exception there fails the test.
        frame(300);
    }

    /**
     * Shadow that turns MediaRecorder.start() into a throw; every other call keeps
     * ShadowMediaRecorder's behavior.
     */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            throw new IllegalStateException("start failed");
        }
    }

    /** Tags stay ';'-terminated; while paused, adding and removing also rewrite the stored segment rows. */
    @Test
    public void tagStringRules() {
        MainActivity a = main();
        record(a);
        RecorderFragment recorder = fragment(a, RecorderFragment.class);
        recorder.addVoiceTag("a");
        // A blank tag is ignored.
        recorder.addVoiceTag(" ");
        assertEquals("a;", BroadcastService.voiceTO.getTags());
        send("i.recorder.pause.recording");
        // While paused, voiceTO is the stored first segment, and a tag added now is written to its
        // row.
        long first = BroadcastService.voiceTO.getId();
        recorder.addVoiceTag("b");
        assertEquals("a;b;", VoiceDA.getInstance(app).select(first).getTags());

        send("i.recorder.resume.recording");
        recorder.addVoiceTag("b");
        send("i.recorder.pause.recording");
        // The second segment stores only the tag added while it was recording.
        long second = BroadcastService.voiceTO.getId();
        assertEquals("b;", VoiceDA.getInstance(app).select(second).getTags());

        // Removing a tag strips it from every stored segment, and a row left with no tags holds
        // null.
        recorder.removeTagVoice("b");
        assertEquals("a;", VoiceDA.getInstance(app).select(first).getTags());
        assertNull(VoiceDA.getInstance(app).select(second).getTags());
        assertNull(BroadcastService.voiceTO.getTags());
        recorder.removeTagVoice("a");
        assertNull(VoiceDA.getInstance(app).select(first).getTags());
        // Once no tags remain, pausedVoiceTagMap is empty as well.
        assertTrue(BroadcastService.pausedVoiceTagMap.isEmpty());
    }

    /** The folder dialog's ways out without saving: OK with no name shows the error, Cancel resumes. */
    @Test
    public void saveDialogWithoutNameSavesNothing() {
        MainActivity a = main();
        ServiceController<BroadcastService> service = record(a);
        a.findViewById(R.id.imgStopVoice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // OK with the name left empty sets the field's error and keeps the dialog up; runSave then
        // shows that no save task ran.
        dialog.findViewById(R.id.OK).performClick();
        runSave();
        assertEquals(a.getString(R.string.chooseOneFolderOrEnterFolderNewName),
                ((EditText) dialog.findViewById(R.id.get_dir_name)).getError().toString());
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        // Stopping has already stored the segment, still under general.
        assertEquals(1, VoiceDA.getInstance(app).selectAll().size());
        assertEquals("general", VoiceDA.getInstance(app).selectAll().get(0).getFolder());

        // Cancel closes the dialog and recording goes on: start is true and a recorder exists
        // again.
        dialog.findViewById(R.id.cancel).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertTrue(MainActivity.start);
        assertNotNull(BroadcastService.mRecorder);
    }

    /**
     * Bytes passed to addVoicePicture as picture data, and written over audio files to make the
     * merge fail.
     */
    private static final byte[] JPEG = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9};

    /** MainActivity as the splash opens it, the help tour already seen. */
    private MainActivity main() {
        return screen().get();
    }

    private ActivityController<MainActivity> screen() {
        // commit() writes synchronously, so the flag is stored before the activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ShowHelp", true).commit();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the work the activity posted during setup before any test touches it.
        idle();
        return screen;
    }

    /** Taps record and runs the service the tap starts, as Android would. */
    private ServiceController<BroadcastService> record(MainActivity a) {
        a.findViewById(R.id.imgRecord).performClick();
        idle();
        // getNextStartedService takes the intent off the queue, so each call consumes the one
        // start that the tap made.
        return Robolectric.buildService(BroadcastService.class, shadowOf(app).getNextStartedService())
                .create().startCommand(0, 1);
    }

    private void addTag(MainActivity a, String tag) {
        // The add-tag dialog reuses the get_dir_name field, and OK must close it.
        a.findViewById(R.id.imgAddTag).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.get_dir_name)).setText(tag);
        dialog.findViewById(R.id.OK).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Broadcasts the action app-wide, then idles so the receivers have run before the caller
     * asserts.
     */
    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    /** Fires the recording notification's button at index (0 Save, 1 Pause/Resume, 2 Cancel). */
    private void press(int index) throws Exception {
        // Sends the button's PendingIntent as a tap on the notification would.
        notification().actions[index].actionIntent.send();
        idle();
    }

    private Notification notification() {
        List<Notification> all = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification must be posted, so each check also proves the service keeps a
        // single one.
        assertEquals(1, all.size());
        return all.get(0);
    }

    /**
     * Lists each notification button as title=action, separated by spaces, e.g.
     * Save=i.recorder.save.recording Pause=i.recorder.pause.recording.
     */
    private String buttons() {
        StringBuilder b = new StringBuilder();
        for (Notification.Action action : notification().actions)
            b.append(b.length() > 0 ? " " : "").append(action.title).append('=')
                    .append(shadowOf(action.actionIntent).getSavedIntent().getAction());
        return b.toString();
    }

    /** The service shows its progress dialog, starts the save task 250 ms later; the task runs inline here. */
    private static void runSave() {
        // Background work then runs on the calling thread; the first idle shows the dialog, 250 ms
        // reaches the delayed start, and the last idle runs what the task posted back.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        idle();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        idle();
    }

    /** Lets layout passes and view animations run for the given time. */
    private static void frame(long ms) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Sends only the key-down event of back.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static String resource(String part) throws Exception {
        // Disk path of the audio test resource; fails if that resource is missing.
        return new File(RecorderJobsTest.class.getResource("/audio/" + part + ".m4a").toURI()).getPath();
    }

    /** Stands for what the recorder wrote: copies a test M4A to the segment's file path. */
    private static void copy(String part, String path) throws Exception {
        Files.copy(new File(resource(part)).toPath(), new File(path).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Length in seconds of the first track, taken as duration over timescale: 48000 units at
     * timescale 16000 give 3.0 s.
     */
    private static double seconds(String path) throws Exception {
        Track track = MovieCreator.build(path).getTracks().get(0);
        return (double) track.getDuration() / track.getTrackMetaData().getTimescale();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first attached fragment of the given type, or raises AssertionError when none is
     * attached.
     */
    private static <T> T fragment(MainActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError(type.getSimpleName() + " not shown");
    }
}
