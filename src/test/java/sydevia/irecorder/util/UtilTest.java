/*
 * Checks Util's conversions through its shared instance for the test application. The register
 * calls store a setting that the matching getter reads back, so within a test each label check
 * depends on the register call just before it.
 */
package sydevia.irecorder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import sydevia.irecorder.AppTest;
import sydevia.irecorder.R;

/** Util's conversions behind the timer, the size label, the settings rows and the file names. */
public class UtilTest extends AppTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private Util util() {
        return Util.getInstance(app);
    }

    @Test
    public void milliSecondsToTimer() {
        // 75000 ms is 1 min 15 s, giving 1:15; 3725000 ms is 1 h 2 min 5 s, giving 1:02:05, with
        // minutes padded once hours show.
        assertEquals("1:15", util().milliSecondsToTimer(75_000));
        assertEquals("1:02:05", util().milliSecondsToTimer(3_725_000));
    }

    /** The circle squares the view once; drawing again asks for no new layout. */
    @Test
    public void circularTextViewSettlesAfterSquaring() {
        CircularTextView view = new CircularTextView(app);
        view.setSolidColor("#3F51B5");
        view.setStrokeColor("#FFFFFF");
        Canvas canvas = new Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888));
        // Two full measure, layout and draw passes; after the second, the view must not have asked
        // for another layout.
        for (int i = 0; i < 2; i++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(canvas);
        }
        assertFalse(view.isLayoutRequested());
    }

    @Test
    public void casualFileSizeAddsTheStoredSizeAndPicksTheUnit() {
        File file = new File(app.getFilesDir(), "part.m4a");
        // The file holds 1000 zero bytes, and each call below adds its second argument to that
        // size.
        util().writeFile(file.getPath(), new byte[1000], false);
        String path = file.getPath();
        // A missing file gives 0 b, even with 5000 added.
        assertEquals("0 b", util().getCasualFileSize(path + ".gone", 5000));
        // 1000 + 23 = 1023 stays in bytes; 1000 + 24 = 1024 is the first KB, shown as a whole
        // number.
        assertEquals("1023 b", util().getCasualFileSize(path, 23));
        assertEquals("1 KB", util().getCasualFileSize(path, 24));
        // Totals of exactly 1 MB and 1 GB are shown with two decimals.
        assertEquals("1.00 MB", util().getCasualFileSize(path, 1024 * 1024 - 1000));
        assertEquals("1.00 GB", util().getCasualFileSize(path, 1024L * 1024 * 1024 - 1000));
    }

    @Test
    public void formatLabelsRoundTripAndUnknownOnesDefault() {
        for (String label : app.getResources().getStringArray(R.array.record_output_formats)) {
            // Every label in the formats array maps to a value that reads back as the same label.
            util().registerRecordFormat(util().getRecordOutputFormatValue(label));
            assertEquals(label, util().getRecordOutputFormatLabel());
        }
        // An unknown label gives MPEG_4, and registering WEBM reads back as the MPEG_4 label.
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, util().getRecordOutputFormatValue("FLAC"));
        util().registerRecordFormat(MediaRecorder.OutputFormat.WEBM);
        assertEquals("MPEG_4", util().getRecordOutputFormatLabel());
    }

    @Test
    public void sourceLabelsRoundTripAndUnknownOnesDefault() {
        for (String label : app.getResources().getStringArray(R.array.record_input_sources))
            assertEquals(label, util().getRecordInputSourceLabel(util().getRecordInputSourceValue(label)));
        // An unknown source label gives MIC, and the CAMCORDER value is labelled MIC.
        assertEquals(MediaRecorder.AudioSource.MIC, util().getRecordInputSourceValue("CAMCORDER"));
        assertEquals("MIC", util().getRecordInputSourceLabel(MediaRecorder.AudioSource.CAMCORDER));
    }

    @Test
    public void recordFileSuffixPerFormat() {
        assertEquals(".amr", util().getRecordFileSuffix(MediaRecorder.OutputFormat.AMR_NB));
        assertEquals(".3gp", util().getRecordFileSuffix(MediaRecorder.OutputFormat.THREE_GPP));
        assertEquals(".m4a", util().getRecordFileSuffix(MediaRecorder.OutputFormat.AAC_ADTS));
        // MPEG_4 files get .mp3, while AAC_ADTS files get .m4a.
        assertEquals(".mp3", util().getRecordFileSuffix(MediaRecorder.OutputFormat.MPEG_4));
    }
}
