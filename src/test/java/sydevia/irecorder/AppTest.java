package sydevia.irecorder;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import sydevia.irecorder.application.MyApp;
import sydevia.irecorder.model.da.PictureDA;
import sydevia.irecorder.model.da.TagDA;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.activity.SettingActivity;
import sydevia.irecorder.view.fragments.PlaySoundListViewFragment;

/**
 * Base of the app's tests: the user has granted the permissions the app asks for, and the app's static state
 * (singletons bound to one test's context, the recording state) is dropped after each test, as a new process
 * would start without it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Before
    public void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void dropStaticState() throws Exception {
        set(VoiceDA.class, null, "voiceDA", null);
        set(TagDA.class, null, "tagDA", null);
        set(PictureDA.class, null, "pictureDA", null);
        Util util = Util.getInstance(null);
        set(Util.class, util, "context", null);
        set(Util.class, util, "mFirebaseAnalytics", null);
        BroadcastService.pictureTOSMap.clear();
        BroadcastService.pausedVoiceTagMap.clear();
        BroadcastService.pauseRecordedVoicesList.clear();
        BroadcastService.mRecorder = null;
        BroadcastService.isRecorderStarted = false;
        BroadcastService.isRecorderStopped = false;
        BroadcastService.isVoiceToAdded = false;
        BroadcastService.pausedVoicesFileSize = 0;
        BroadcastService.pausedVoicesFileDuration = 0;
        BroadcastService.voiceTO = null;
        MainActivity.start = false;
        MyApp.CurrentContext = null;
        SettingActivity.isDefaultTagReset = false;
        PlaySoundListViewFragment.voiceTO = null;
    }

    /** Runs what the main thread has queued, as the device's main loop would. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets half a second of the main loop pass: animations, delayed posts and list layouts settle. */
    protected static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Waits for the wall clock's next second: the app names a recording's files by the second, so a save in the
     * second the recording started would give the merged file the first segment's name.
     */
    protected static void nextSecond() throws InterruptedException {
        long second = System.currentTimeMillis() / 1000;
        while (System.currentTimeMillis() / 1000 == second) Thread.sleep(10);
    }

    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
