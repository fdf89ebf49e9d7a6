/*
 * Drives MainActivity under Robolectric the way a user and the device would. The page tests build
 * the activity and let the main loop settle. They then tap rows, dialog buttons, popup and drawer
 * items, and check the views, the data access classes and BroadcastService's static recording
 * state. Recording starts only through startRecording, which taps record and then creates the
 * service from the intent the app asked to start. The camera is played by firing the preview
 * surface callbacks and by handing a generated JPEG to the callback the app gave takePicture.
 * AppTest drops static state after each test, so no test sees another's recording.
 */
package sydevia.irecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sydevia.irecorder.model.da.PictureDA;
import sydevia.irecorder.model.da.TagDA;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.PictureTO;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.service.RecorderFirebaseMessagingService;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.activity.AboutUsActivity;
import sydevia.irecorder.view.activity.SettingActivity;
import sydevia.irecorder.view.fragments.RecorderCaptureImageFragment;
import sydevia.irecorder.view.fragments.RecorderFragment;

/** Jobs of MainActivity's tag and camera pages and its drawer, plus the messaging and speech services. */
public class MainPagesJobsTest extends AppTest {

    @Test
    public void tagCategoriesPage() {
        MainActivity main = main();
        main.viewPagerMain.setCurrentItem(0);
        settle();
        RecyclerView grid = main.findViewById(R.id.recycleTag);
        // The grid starts with 7 items: the ADD tile at position 0 and six categories after it.
        assertEquals("ADD", title(grid, 0));
        assertEquals(7, grid.getAdapter().getItemCount());

        // Tapping ADD opens the input dialog. A blank title keeps the dialog open and puts an
        // error on the field; a real title adds the category right after ADD.
        Dialog input = tap(grid, 0, R.id.relativeRoot);
        type(input, " ");
        assertTrue(input.isShowing());
        assertNotNull(((EditText) input.findViewById(R.id.editInput)).getError());
        type(input, "Work");
        assertEquals("Work", title(grid, 1));
        // The category's id is read back from the database so the tag added inside it can be
        // looked up by that id.
        long work = TagDA.getInstance(main).selectTagCats("Work").getId();

        // Tapping a category opens it. The grid then lists only that category's tags after ADD,
        // none yet, so only ADD shows.
        tap(grid, 1, R.id.relativeRoot);
        assertEquals(1, grid.getAdapter().getItemCount());
        type(tap(grid, 0, R.id.relativeRoot), "Urgent");
        assertEquals("Urgent", title(grid, 1));
        assertNotNull(TagDA.getInstance(main).selectTags(work, "Urgent"));

        // Tapping a tag while nothing is recording does not tag anything and only shows a
        // snackbar.
        tap(grid, 1, R.id.relativeRoot);
        assertEquals(main.getString(R.string.youNeedStartRecording), snack(main));

        menuDelete(grid, 1);
        assertNull(TagDA.getInstance(main).selectTags(work, "Urgent"));
        assertEquals(1, grid.getAdapter().getItemCount());

        // Back leaves the open category, so position 1 is the Work category again and deleting it
        // removes the category itself.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        menuDelete(grid, 1);
        assertNull(TagDA.getInstance(main).selectTagCats("Work"));
        assertEquals(7, grid.getAdapter().getItemCount());

        // With a recording running, opening the first category and tapping its first tag adds it
        // as "tag;". The check mark shows. A second tap removes it, leaving tags null and the
        // check mark invisible.
        startRecording(main);
        main.viewPagerMain.setCurrentItem(0);
        settle();
        tap(grid, 1, R.id.relativeRoot);
        String tag = title(grid, 1);
        tap(grid, 1, R.id.relativeRoot);
        assertEquals(tag + ";", BroadcastService.voiceTO.getTags());
        assertEquals(View.VISIBLE, row(grid, 1).findViewById(R.id.chkAdded).getVisibility());
        tap(grid, 1, R.id.relativeRoot);
        assertNull(BroadcastService.voiceTO.getTags());
        assertEquals(View.INVISIBLE, row(grid, 1).findViewById(R.id.chkAdded).getVisibility());
    }

    @Test
    public void picturesWhileRecording() throws Exception {
        MainActivity main = main();
        startRecording(main);
        View recorder = page(main, RecorderFragment.class);
        View cameraPage = page(main, RecorderCaptureImageFragment.class);
        Camera back = Camera.open(0); // the device's back camera zooms in 5 steps
        back.getParameters().set("max-zoom", 5);
        back.release();
        surface(cameraPage, true);
        recorder.findViewById(R.id.imgCaptureImage).performClick();
        settle();
        // The recorder page's camera button moves the pager to page 2, the camera page.
        assertEquals(2, main.viewPagerMain.getCurrentItem());
        ViewGroup.LayoutParams preview = cameraPage.findViewById(R.id.surfaceView).getLayoutParams();
        assertTrue(preview.height > preview.width); // the landscape preview turned upright
        // The back camera's picture rotation is 90 here and 270 for the front camera below, so the
        // app sets rotation by which way the camera faces.
        assertEquals("90", camera(main).getParameters().get("rotation"));

        ((SeekBar) cameraPage.findViewById(R.id.seekBarCameraZoom)).setProgress(3);
        // Zoom follows the seek bar's progress one to one: progress 3 gives zoom 3.
        assertEquals(3, camera(main).getParameters().getZoom());

        capture(main);
        // Cancel hides the preview and keeps no picture; only Accept adds one.
        assertEquals(View.VISIBLE, cameraPage.findViewById(R.id.imgDisplayPreview).getVisibility());
        cameraPage.findViewById(R.id.imgCancel).performClick();
        assertEquals(View.GONE, cameraPage.findViewById(R.id.imgDisplayPreview).getVisibility());
        assertEquals(0, pictureCount());

        capture(main);
        cameraPage.findViewById(R.id.imgAccept).performClick();
        settle();
        // Accept returns the pager to the recorder page. It writes the captured bytes unchanged to
        // a single .jpg under images and adds one thumbnail.
        assertEquals(1, main.viewPagerMain.getCurrentItem());
        File[] images = new File(Util.getInstance(main).getRootFilePath(), "images").listFiles();
        assertEquals(1, images.length);
        assertTrue(images[0].getName().endsWith(".jpg"));
        assertTrue(Arrays.equals(jpeg(), Files.readAllBytes(images[0].toPath())));
        RecyclerView thumbs = recorder.findViewById(R.id.recycleCapturedPictures);
        assertEquals(1, thumbs.getAdapter().getItemCount());
        // The thumbnail's caption is the recording time at capture, minutes then seconds, such as
        // 0:03.
        assertTrue(((TextView) row(thumbs, 0).findViewById(R.id.tvVoiceMs)).getText().toString().matches("0:\\d+"));

        // The flip takes effect only when the surface is destroyed and created again. That opens
        // the front camera, sets the flip's tag to 1 and shows the camera icon.
        ImageView flip = cameraPage.findViewById(R.id.imgChangeCameraType);
        flip.performClick();
        surface(cameraPage, false);
        surface(cameraPage, true);
        assertEquals("1", flip.getTag().toString());
        assertEquals(R.drawable.ic_camera, shadowOf(flip.getDrawable()).getCreatedFromResId());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
        assertEquals("270", camera(main).getParameters().get("rotation"));

        // Deleting the thumbnail, after its confirmation, removes the picture from the recording's
        // picture map as well as from the list.
        deleteThumbnail(thumbs, 0);
        assertEquals(0, thumbs.getAdapter().getItemCount());
        assertEquals(0, pictureCount());
    }

    /** Issue fix in BroadcastService.deleteVoicePicture: the rebuilt list goes to the pictures, not the tags. */
    @Test
    public void deletingAPausedPictureKeepsTagsAndSaveWorks() throws Exception {
        MainActivity main = main();
        startRecording(main);
        View recorder = page(main, RecorderFragment.class);
        surface(page(main, RecorderCaptureImageFragment.class), true);
        // Two pictures are taken and accepted, so one can be deleted while one remains to be
        // saved.
        for (int i = 0; i < 2; i++) {
            capture(main);
            page(main, RecorderCaptureImageFragment.class).findViewById(R.id.imgAccept).performClick();
            settle();
        }
        // A real m4a segment replaces the recording's file, so pausing keeps a playable segment
        // and the save has audio to merge.
        try (InputStream in = getClass().getResourceAsStream("/audio/part1.m4a")) {
            Files.copy(in, new File(BroadcastService.voiceTO.getFilePath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Pausing moves the current segment into pauseRecordedVoicesList; exactly one segment
        // exists here.
        recorder.findViewById(R.id.imgPuseVoice).performClick();
        settle();
        assertEquals(1, BroadcastService.pauseRecordedVoicesList.size());
        String tags = BroadcastService.voiceTO.getTags();

        RecyclerView thumbs = recorder.findViewById(R.id.recycleCapturedPictures);
        // Deleting a picture of the paused recording must leave the recording's tags string as it
        // was and one picture behind.
        deleteThumbnail(thumbs, 0);
        assertEquals(tags, BroadcastService.voiceTO.getTags());
        assertEquals(1, pictureCount());

        // Crossing into the next second gives the saved file a name different from the segment's.
        nextSecond();
        // AsyncTasks run inline on the posting thread, so the save has finished once settle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        main.sendBroadcast(new Intent("i.recorder.save.recording")); // the notification's Save
        settle();
        // The saved recording lands in folder "general" as one voice whose file exists and which
        // has one picture row.
        List<VoiceTO> saved = VoiceDA.getInstance(main).selectAll("general");
        assertEquals(1, saved.size());
        assertTrue(new File(saved.get(0).getFilePath()).exists());
        assertEquals(1, PictureDA.getInstance(main).selectAll(saved.get(0).getId()).size());
        assertEquals(main.getString(R.string.fileSavingSuccessfully), snack(main));
    }

    @Test
    public void drawerItems() {
        // ShowHelp is on before the activity is built. Even so, no tap target shows on the tag
        // page until Help is picked, which moves the pager to page 1 and shows one.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ShowHelp", true).commit();
        MainActivity main = main();
        nav(main, R.id.nav_app_setting);
        assertEquals(SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.viewPagerMain.setCurrentItem(0);
        settle();
        assertEquals(0, find(main.getWindow().getDecorView(), TapTargetView.class).size());
        nav(main, R.id.nav_help);
        settle();
        assertEquals(1, main.viewPagerMain.getCurrentItem());
        assertEquals(1, find(main.getWindow().getDecorView(), TapTargetView.class).size());

        nav(main, R.id.nav_about);
        Intent about = shadowOf(main).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // The About screen is built from the recorded intent to check the app name and the version
        // text it shows.
        Activity aboutUs = Robolectric.buildActivity(AboutUsActivity.class, about).setup().get();
        List<String> texts = new ArrayList<>();
        for (TextView t : find(aboutUs.getWindow().getDecorView(), TextView.class)) texts.add(t.getText().toString());
        assertTrue(texts.contains(main.getString(R.string.app_name)));
        assertTrue(((TextView) aboutUs.findViewById(R.id.txtVersion)).getText().toString().contains(BuildConfig.VERSION_NAME));

        // Share starts a plain-text ACTION_SEND whose text ends with the app's package name.
        nav(main, R.id.nav_share_app);
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getPackageName()));

        shadowOf(main.getApplication()).checkActivities(true);
        nav(main, R.id.nav_insert);
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.unableToFindMarketApp), snack(main));
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + main.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(market, store);
        nav(main, R.id.nav_insert);
        assertEquals(market.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void messagingToken() {
        // onNewToken logs under the tag "TAG". The test passes if any entry in that tag has the
        // expected message.
        Robolectric.buildService(RecorderFirebaseMessagingService.class).create().get().onNewToken("token-1");
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAG")) logged |= item.msg.equals("Refreshed token received");
        assertTrue(logged);
    }

    @Test
    public void speechToText() throws Exception {
        VoiceToTextConverter converter = new VoiceToTextConverter(RuntimeEnvironment.getApplication());
        converter.startSpeechRecognizer();
        // Runs the main thread's queue so the recognizer exists before its shadow is fetched.
        idle();
        ShadowSpeechRecognizer recognizer = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        recognizer.triggerOnResults(results("hello world", "yellow world"));
        recognizer.triggerOnResults(results("again"));
        // Only the first match of each result is kept, and results are appended with no separator.
        // So "hello world" then "again" give "hello worldagain" in the temp file.
        assertEquals("hello worldagain", new String(Files.readAllBytes(new File(converter.getVoiceTempFilePath()).toPath()), "UTF-8"));
    }

    // ---- helpers: the user's and the device's side ----

    private static MainActivity main() {
        // setup runs create, start and resume; settle then lets the pager lay out its pages and
        // fragments.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return main;
    }

    /** Taps imgRecord on the recorder page; the service starts as Android would start it. */
    private static void startRecording(MainActivity main) {
        main.viewPagerMain.setCurrentItem(1);
        settle();
        page(main, RecorderFragment.class).findViewById(R.id.imgRecord).performClick();
        Intent service = shadowOf(main.getApplication()).getNextStartedService();
        // The service is created from the exact intent the tap requested, with flags 0 and start
        // id 1, as on a first start.
        Robolectric.buildService(BroadcastService.class, service).create().startCommand(0, 1);
        settle();
    }

    private static View page(MainActivity main, Class<? extends Fragment> type) {
        // Returns the view of the first attached fragment of that class. The test fails if none is
        // attached.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type.getSimpleName());
    }

    private static Camera camera(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof RecorderCaptureImageFragment) return ReflectionHelpers.getField(f, "camera");
        return null;
    }

    /** The system creates or destroys the camera page's preview surface. */
    private static void surface(View cameraPage, boolean created) {
        SurfaceView view = cameraPage.findViewById(R.id.surfaceView);
        // Callbacks are copied first, so one that changes the holder's list while it runs cannot
        // disturb the loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            if (created) callback.surfaceCreated(view.getHolder());
            else callback.surfaceDestroyed(view.getHolder());
        }
    }

    /** Taps capture; the camera then delivers its JPEG to the callback the app gave takePicture. */
    private static void capture(MainActivity main) throws Exception {
        View capture = page(main, RecorderCaptureImageFragment.class).findViewById(R.id.imgCaptureImage);
        capture.performClick();
        // The button stays disabled until the picture arrives, so a second tap cannot start
        // another capture.
        assertFalse(capture.isEnabled()); // one picture at a time
        Camera camera = camera(main);
        // The shadow keeps the JPEG callback passed to takePicture in mJpegCallback. Calling it
        // plays the camera's delivery of the photo.
        Camera.PictureCallback jpegCallback = ReflectionHelpers.getField(camera, "mJpegCallback");
        jpegCallback.onPictureTaken(jpeg(), camera);
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8x8 bitmap at quality 90 encodes the same way each call. The saved file is compared
        // with a fresh call's bytes, so this must hold.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static int pictureCount() {
        int n = 0;
        // Pictures are kept per segment, so the count sums every list in the map.
        for (List<PictureTO> list : BroadcastService.pictureTOSMap.values()) n += list.size();
        return n;
    }

    private static void deleteThumbnail(RecyclerView thumbs, int position) {
        row(thumbs, position).findViewById(R.id.imgCancelImg).performClick();
        // The deletion takes effect only after Yes in the confirmation dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        settle();
    }

    private static View row(RecyclerView list, int position) {
        // settle lays the row out first. A row that is not laid out has no holder and this call
        // would throw.
        settle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String title(RecyclerView grid, int position) {
        return ((TextView) row(grid, position).findViewById(R.id.txtTitle)).getText().toString();
    }

    /** Taps a view of a row and returns the dialog showing afterwards. */
    private static Dialog tap(RecyclerView grid, int position, int viewId) {
        row(grid, position).findViewById(viewId).performClick();
        settle();
        // ShadowDialog keeps the last dialog shown, so after a tap that opens none this is an
        // older dialog.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Puts text in the input dialog's field and confirms, as a user typing then tapping OK.
     */
    private static void type(Dialog input, String text) {
        ((EditText) input.findViewById(R.id.editInput)).setText(text);
        input.findViewById(R.id.btnConfirm).performClick();
        settle();
    }

    private static void menuDelete(RecyclerView grid, int position) {
        tap(grid, position, R.id.imgTools1);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Runs the delete item's action directly, as if it were chosen in the popup.
        menu.getMenu().performIdentifierAction(R.id.tag_del, 0);
        settle();
    }

    /**
     * Runs the drawer item's action without opening the drawer.
     */
    private static void nav(MainActivity main, int itemId) {
        ((NavigationView) main.findViewById(R.id.navigationview)).getMenu().performIdentifierAction(itemId, 0);
    }

    private static String snack(Activity activity) {
        String text = null;
        // The snackbar's text is the last txt_message TextView in the tree, or null when none
        // shows.
        for (TextView t : find(activity.getWindow().getDecorView(), TextView.class))
            if (t.getId() == R.id.txt_message) text = t.getText().toString();
        return text;
    }

    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Depth-first with a parent before its children, so results follow the order views are
        // drawn.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    private static Bundle results(String... matches) {
        Bundle bundle = new Bundle();
        // Builds the results bundle a recognizer delivers, with matches in order, best first.
        bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(matches)));
        return bundle;
    }
}
