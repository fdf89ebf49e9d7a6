/*
 * Provides one shared helper object that keeps the first Context it is given and uses it for
 * recording storage paths, file operations, settings in the "app_settings" preferences file,
 * media-format mappings, sharing and store intents, ads, analytics and default tag seeding.
 * Recording settings pass between the preference getters and the mapping methods. getVoiceFilePath
 * reads the saved output format and turns it into an extension through getRecordFileSuffix, and
 * the label/value converters translate stored integers to display strings and back. Any method
 * that touches resources, preferences or system services needs getInstance to have been called
 * with a non-null Context first.
 */
package sydevia.irecorder.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.coremedia.iso.boxes.Container;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import sydevia.irecorder.R;
import sydevia.irecorder.model.da.TagDA;
import sydevia.irecorder.model.to.TagCategoryTO;
import sydevia.irecorder.model.to.TagTO;

public class Util {
    /**
     * Eagerly created single instance; the private constructor keeps callers from making others,
     * so all state below is shared process-wide.
     */
    private static Util util = new Util();
    /**
     * Set once by getInstance and then reused by every method that reads resources, preferences or
     * services.
     */
    private Context context;
    /**
     * Created lazily on the first logFireBaseEvent call and reused afterwards.
     */
    private FirebaseAnalytics mFirebaseAnalytics = null;
    /**
     * Holds the result of the most recent successful encryptAESData call.
     */
    String base64 = null;

    private Util() {
    }

    /**
     * Only the first non-null context is stored; later calls ignore their argument. If an Activity
     * is passed first, that Activity stays referenced for as long as the process lives.
     */
    public static Util getInstance(Context mContext) {
        if (util.context == null)
            util.context = mContext;
        return util;
    }

    public int deviceWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public boolean setApplicationTheme(String themeName) {
        ThemeManager themeManager = new ThemeManager(context);
        return themeManager.setThemeName(themeName);
    }

    public ThemeManager.Theme getApplicationTheme() {
        ThemeManager themeManager = new ThemeManager(context);
        return themeManager.getCurrentTheme();
    }

    /**
     * Always ends with a slash, so callers such as getVoiceTextFilePath append file names
     * directly.
     */
    public String getRootFilePath() {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + "/memo-Recorder/";
        return rootPath;
    }

    /**
     * Creates the root folder if needed, then builds
     * "<root>/<voiceName>_<yyyy-MM-dd-HH-mm-ss><suffix>". The timestamp uses the device's default
     * time zone, and the suffix comes from the saved record format. The "/" is re-added because
     * getAbsolutePath drops the trailing slash.
     */
    public String getVoiceFilePath(String voiceName, long registeredTime) {
        File fPath;
        String realVoiceName;
        fPath = new File(getRootFilePath());
        if (!fPath.exists())
            fPath.mkdirs();
        String folder = fPath.getAbsolutePath();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        realVoiceName = folder + "/" + voiceName + "_" + simpleDateFormat.format(new Date(registeredTime))
                + util.getRecordFileSuffix(util.getRegisteredRecordFormat());
        return realVoiceName;
    }

    public String getPictureFilePath(String imageName) {
        File fPath;
        String realPictureName;
        // Pictures go in an "images" subfolder of the root, which is created on demand; the
        // extension is always ".jpg".
        fPath = new File(getRootFilePath() + "images");
        if (!fPath.exists())
            fPath.mkdirs();

        String folder = fPath.getAbsolutePath();

        realPictureName = folder + "/" + imageName + ".jpg";

        return realPictureName;
    }

    public String getVoiceTextFilePath(String fileTitle, long textId) {
        String realName;
        // Unlike the other path builders, this one creates no directory, so writing to it relies
        // on the root folder already existing (writeFile creates missing parents).
        realName = getRootFilePath() + fileTitle + "_" + textId + ".txt";
        return realName;
    }

    /**
     * Worked example: 3,723,000 ms gives hours 1, minutes 2, seconds 3, shown as "1:02:03". 65,000
     * ms gives "1:05", with no hour part. Leftover milliseconds under one second are dropped.
     */
    public String milliSecondsToTimer(long milliseconds) {
        String finalTimerString;
        String secondsString;

        // Each unit is taken from what remains after removing the larger units, so minutes never
        // exceed 59 here. Hours are not wrapped into days.
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        finalTimerString = "";

        // Prepending hours only if there are any
        if (hours > 0)
            finalTimerString += hours + ":";

        // Prepending 0 to seconds if it is one digit
        if (seconds < 10)
            secondsString = "0" + seconds;
        else
            secondsString = "" + seconds;

        // With hours shown, minutes take two digits too, for example 1:05:03.
        finalTimerString = finalTimerString + (hours > 0 && minutes < 10 ? "0" : "") + minutes + ":" + secondsString;
        return finalTimerString;
    }

    public boolean isFileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Any failure, including a path without a parent directory (getParentFile returns null and the
     * exception is caught), makes this return false instead of throwing.
     */
    public boolean writeFile(String filePath, byte[] buffer, boolean append) {
        boolean _status = false;
        File file;

        try {
            file = new File(filePath);
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            // With append false the file is truncated and overwritten; with true the buffer is
            // added to the end. The stream is closed by try-with-resources even if the write
            // fails.
            try (FileOutputStream fileOutputStream = new FileOutputStream(filePath, append)) {
                fileOutputStream.write(buffer);
                fileOutputStream.flush();
            }
            _status = true;
        } catch (Exception e) {
            _status = false;
        }
        return _status;
    }

    /**
     * Returns false without touching the destination when the source is missing. The destination
     * is overwritten and its parent folder is not created, so a missing parent makes the copy fail
     * with false.
     */
    public boolean copyFile(String srcPath, String dstPath) {

        boolean status;
        try {
            File source = new File(srcPath);
            if (!source.exists())
                return false;
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(new File(dstPath))) {

                byte[] buf = new byte[1024];
                int len;

                // read returns -1 at end of stream, which ends the loop. Each pass writes only the
                // bytes actually read, so the last partial chunk is not padded.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                out.flush();
            }
            status = true;
        } catch (Exception e) {
            status = false;
        }
        return status;
    }

    /**
     * False when the source is missing; otherwise it returns whatever File.renameTo reports.
     * renameTo can fail across storage volumes, and then the file stays in place.
     */
    public boolean renameFile(String sourcePath, String destinationPath) {
        boolean _status = false;

        File file = new File(sourcePath);
        if (file.exists()) {
            File file2 = new File(destinationPath);
            _status = file.renameTo(file2);
        }
        return _status;
    }

    /**
     * Deletes silently: a missing file and a failed delete both leave no trace for the caller.
     */
    public void deleteFile(String filePath) {
        try {
            File file = new File(filePath);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
        }
    }


    /**
     * Adds sizeValue to the file's current length before formatting. Example: 2,047 bytes gives "1
     * KB" because KB uses integer division, and 1,572,864 bytes gives "1.50 MB". A missing file
     * returns "0 b" even when sizeValue is positive.
     */
    public String getCasualFileSize(String path, long sizeValue) {
        String fileSize = "0 b";
        try {
            File file = new File(path);
            if (!file.exists())
                return fileSize;
            long vSize;
            vSize = file.length() + sizeValue;
            if (vSize < 1024) {
                fileSize = vSize + " b";
            } else if (vSize < (1024 * 1024)) {
                fileSize = (vSize / 1024) + " KB";
            } else if (vSize < (1024 * 1024 * 1024)) {
                // String.format uses the default locale, so the decimal separator may be a comma
                // on some devices.
                fileSize = String.format("%.2f", ((float) vSize / 1024 / 1024)) + " MB";
            } else {
                fileSize = (String.format("%.2f", ((float) vSize / 1024 / 1024 / 1024)) + " GB");
            }

        } catch (Exception e) {
            fileSize = "0 b";
        }
        return fileSize;
    }

    /**
     * Builds a file Uri from a local path and hands it to Glide bound to the application context,
     * so the request is not tied to an Activity lifecycle.
     */
    public void loadLocalImage(ImageView inputImageView, String imagePath, boolean isThumbMode) {
        Uri uri = Uri.fromFile(new File(imagePath));

        RequestOptions requestOptions = new RequestOptions();
        if (isThumbMode) {
            // Thumbnail mode decodes at 96x96 and center-crops to fill that square; otherwise
            // Glide's own sizing is used.
            requestOptions.override(96, 96);
            requestOptions.centerCrop();
        }
        // setDefaultRequestOptions changes the defaults of the RequestManager returned for the
        // application context, which later Glide loads through that same context may also pick up.
        Glide.with(context.getApplicationContext())
                .setDefaultRequestOptions(requestOptions)
                .load(uri)
                .into(inputImageView);
    }

    /**
     * Builds a snackbar with empty text, removes the padding of its layout and puts an inflated
     * custom view at index 0, so the custom message sits first inside the bar. Text color follows
     * the current theme, and the font is read from the asset path stored in a string resource.
     */
    public void showSnackBar(Context activityContext, View view, String _message, int duration) {
        ThemeManager.Theme _theme = getApplicationTheme();

        Snackbar snackBar = Snackbar.make(view, "", duration);
        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackBar.getView();

        snackbarLayout.setPadding(0, 0, 0, 0);
        LayoutInflater inflater = (LayoutInflater) activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View snackView;
        snackView = inflater.inflate(R.layout.my_snackbar, null);
        snackView.setBackgroundColor(activityContext.getResources().getColor(R.color.colorSnack));

        TextView textView = (TextView) snackView.findViewById(R.id.txt_message);
        // The typeface is created from assets on every call.
        Typeface tf = Typeface.createFromAsset(activityContext.getAssets(), activityContext.getResources().getString(R.string.appFontPath));
        textView.setTypeface(tf, Typeface.NORMAL);
        textView.setText(_message);
        textView.setTextColor(_theme.textColor2);
        snackbarLayout.addView(snackView, 0);

        snackBar.show();
    }

    /**
     * The FileProvider authority is the package name plus ".provider". It must match a provider
     * declared for the app, or getUriForFile throws and the catch below drops the share without
     * any message.
     */
    public void shareVoiceFile(Context context, String filePath) {

        try {
            Uri uri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath));
            Intent intentShareFile = new Intent();
            intentShareFile.setAction(Intent.ACTION_SEND);
            intentShareFile.setType("audio/*");
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // NEW_TASK allows the chooser to start even when the given context is not an Activity.
            intentShareFile.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(Intent.createChooser(intentShareFile, context.getResources().getString(R.string.fileSharing)));
        } catch (Exception e) {
        }

    }

    /*shared pref section
     methods to get and register application notification status
     */
    private SharedPreferences getSettingSharedPreferences() {
        // Every setting below shares this private "app_settings" file. Writes use apply(), so they
        // are saved asynchronously but are visible to later reads right away.
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }

    public void registerNotificationONOFF(boolean isNotificationON) {
        getSettingSharedPreferences().edit().putBoolean("record_notification_status", isNotificationON).apply();
    }

    public boolean getRegisterNotificationONOFF() {
        // Defaults to true when the user has never saved a value.
        return getSettingSharedPreferences().getBoolean("record_notification_status", true);
    }

    public void registerAutoCallRecorder(boolean isAutoCallRecorderON) {
        getSettingSharedPreferences().edit().putBoolean("record_autocall_status", isAutoCallRecorderON).apply();
    }

    public boolean getAutoCallRecorder() {
        // Also defaults to true when never saved.
        return getSettingSharedPreferences().getBoolean("record_autocall_status", true);
    }

    /*
     shared pref section
     methods to get and register application AudioRecord section settings
     */
    public void registerRecordInputSource(int inputSource) {
        getSettingSharedPreferences().edit().putInt("record_input_source", inputSource).apply();
    }

    public int getRegisteredRecordInputSource() {
        // Falls back to the platform's DEFAULT audio source when nothing is saved.
        return getSettingSharedPreferences().getInt("record_input_source", MediaRecorder.AudioSource.DEFAULT);
    }

    public void registerRecordFormat(int recordFormat) {
        getSettingSharedPreferences().edit().putInt("record_format", recordFormat).apply();
    }

    public int getRegisteredRecordFormat() {
        // Falls back to MPEG_4 when nothing is saved; getVoiceFilePath and
        // getRecordOutputFormatLabel both read through this.
        return getSettingSharedPreferences().getInt("record_format", MediaRecorder.OutputFormat.MPEG_4);
    }

    public void registerRecordSampleRate(int sampleRate) {
        getSettingSharedPreferences().edit().putInt("record_sample_rate", sampleRate).apply();
    }

    public int getRegisteredRecordSampleRate() {
        // Falls back to 44100 Hz when nothing is saved.
        return getSettingSharedPreferences().getInt("record_sample_rate", 44100);
    }
    /*
    shared pref section
    methods to get and register application AudioRecord section settings
      */

    /**
     * convert string formatting value to real record input source value
     *
     * @param _val
     * @return int
     */
    public int getRecordInputSourceValue(String _val) {
        int _rval;
        // Unknown labels map to MIC. A null label makes the String switch throw
        // NullPointerException.
        switch (_val) {
            case "VOICE_UPLINK":
                _rval = MediaRecorder.AudioSource.VOICE_UPLINK;
                break;
            case "VOICE_DOWNLINK":
                _rval = MediaRecorder.AudioSource.VOICE_DOWNLINK;
                break;
            case "MIC":
                _rval = MediaRecorder.AudioSource.MIC;
                break;
            default:
                _rval = MediaRecorder.AudioSource.MIC;
        }
        return _rval;
    }


    /**
     * convert internal record output format value to format string
     *
     * @return String
     */
    public String getRecordOutputFormatLabel() {
        String formatLabel;
        // Reads the saved format and returns its label. This is the inverse of
        // getRecordOutputFormatValue, and any unmatched value is reported as "MPEG_4".
        switch (getRegisteredRecordFormat()) {
            case MediaRecorder.OutputFormat.DEFAULT:
                formatLabel = "DEFAULT";
                break;
            case MediaRecorder.OutputFormat.MPEG_4:
                formatLabel = "MPEG_4";
                break;
            case MediaRecorder.OutputFormat.THREE_GPP:
                formatLabel = "THREE_GPP";
                break;
            case MediaRecorder.OutputFormat.AAC_ADTS:
                formatLabel = "AAC_ADTS";
                break;
            case MediaRecorder.OutputFormat.AMR_NB:
                formatLabel = "AMR_NB";
                break;

            case MediaRecorder.OutputFormat.AMR_WB:
                formatLabel = "AMR_WB";
                break;

            default:
                formatLabel = "MPEG_4";


        }
        return formatLabel;
    }


    /**
     * convert static label format value to record output format
     *
     * @param formatLabel
     * @return int
     */
    public int getRecordOutputFormatValue(String formatLabel) {
        int formatValue;
        // Unmatched labels, including lowercase variants, map to MPEG_4, matching the fallback
        // used for saved formats.
        switch (formatLabel) {
            case "DEFAULT":
                formatValue = MediaRecorder.OutputFormat.DEFAULT;
                break;
            case "MPEG_4":
                formatValue = MediaRecorder.OutputFormat.MPEG_4;
                break;
            case "THREE_GPP":
                formatValue = MediaRecorder.OutputFormat.THREE_GPP;
                break;
            case "AAC_ADTS":
                formatValue = MediaRecorder.OutputFormat.AAC_ADTS;
                break;
            case "AMR_NB":
                formatValue = MediaRecorder.OutputFormat.AMR_NB;
                break;

            case "AMR_WB":
                formatValue = MediaRecorder.OutputFormat.AMR_WB;
                break;

            default:
                formatValue = MediaRecorder.OutputFormat.MPEG_4;


        }
        return formatValue;
    }

    /**
     * return the audio encoder
     *
     * @return int
     */
    public int getAudioEncoder(int formatValue) {
        int audioEncoder;
        // The AAC-family containers (DEFAULT, MPEG_4, THREE_GPP, AAC_ADTS) and unknown values get
        // HE_AAC on Jelly Bean and newer, plain AAC before that. The two AMR formats get their
        // matching AMR encoder.
        switch (formatValue) {
            case MediaRecorder.OutputFormat.DEFAULT:
                audioEncoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? MediaRecorder.AudioEncoder.HE_AAC : MediaRecorder.AudioEncoder.AAC;
                break;

            case MediaRecorder.OutputFormat.MPEG_4:
                audioEncoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? MediaRecorder.AudioEncoder.HE_AAC : MediaRecorder.AudioEncoder.AAC;
                break;

            case MediaRecorder.OutputFormat.THREE_GPP:
                audioEncoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? MediaRecorder.AudioEncoder.HE_AAC : MediaRecorder.AudioEncoder.AAC;
                break;

            case MediaRecorder.OutputFormat.AAC_ADTS:
                audioEncoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? MediaRecorder.AudioEncoder.HE_AAC : MediaRecorder.AudioEncoder.AAC;
                break;

            case MediaRecorder.OutputFormat.AMR_NB:
                audioEncoder = MediaRecorder.AudioEncoder.AMR_NB;
                break;

            case MediaRecorder.OutputFormat.AMR_WB:
                audioEncoder = MediaRecorder.AudioEncoder.AMR_WB;
                break;

            default:
                audioEncoder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? MediaRecorder.AudioEncoder.HE_AAC : MediaRecorder.AudioEncoder.AAC;

        }
        return audioEncoder;
    }

    /**
     * return the best audio bitrate
     *
     * @return int
     */
    public int getAudioBitRate(int formatValue) {
        int audioBitRate;
        // The result depends only on the platform version: 48000 on Jelly Bean and newer, 64000
        // before, whatever the format.
        switch (formatValue) {
            case MediaRecorder.OutputFormat.DEFAULT:
                audioBitRate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 48000 : 64000;
                break;

            case MediaRecorder.OutputFormat.MPEG_4:
                audioBitRate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 48000 : 64000;
                break;

            case MediaRecorder.OutputFormat.THREE_GPP:
                audioBitRate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 48000 : 64000;
                break;

            case MediaRecorder.OutputFormat.AAC_ADTS:
                audioBitRate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 48000 : 64000;
                break;

            case MediaRecorder.OutputFormat.AMR_NB:
                audioBitRate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 48000 : 64000;
                break;

            case MediaRecorder.OutputFormat.AMR_WB:
                audioBitRate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 48000 : 64000;
                break;

            default:
                audioBitRate = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 48000 : 64000;

        }
        return audioBitRate;
    }


    public void logFireBaseEvent(String eventName, Bundle bundle) {
        // Creates the analytics instance on first use from the stored context, so this works only
        // after getInstance has supplied one.
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    /**
     * Parses every input with MovieCreator, then concatenates all sound tracks in list order into
     * one track and all video tracks into another, and writes the result as MP4 to the merged
     * path. Any unreadable input makes the method throw before anything is written.
     */
    public void mergeAudioFiles(String merged, List<String> paths) throws Exception {
        Movie[] movies = new Movie[paths.size()];

        for (int i = 0; i < paths.size(); i++) {
            movies[i] = MovieCreator.build(paths.get(i));
        }
        Log.d("TAG : >>>> ", merged + " _______  _______ " + paths);
        List<Track> videoTracks = new LinkedList<>();
        List<Track> audioTracks = new LinkedList<>();

        for (int i = 0; i < movies.length; i++) {
            for (Track t : movies[i].getTracks()) {
                // The track handler type decides the group. Tracks whose handler is neither "soun"
                // nor "vide" are left out of the merge.
                if (t.getHandler().equals("soun")) {
                    audioTracks.add(t);
                }
                if (t.getHandler().equals("vide")) {
                    videoTracks.add(t);
                }
            }
        }
        Movie merge = new Movie();
        // With an empty path list, or inputs that have no matching tracks, the merged movie has no
        // tracks at all.
        if (audioTracks.size() > 0) {
            merge.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
        }
        if (videoTracks.size() > 0) {
            merge.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
        }
        Container out = new DefaultMp4Builder().build(merge);

        // Opens the output in "rw" mode, which creates the file if needed. The channel is closed
        // by try-with-resources after the container is written.
        try (FileChannel fc = new RandomAccessFile(merged, "rw").getChannel()) {
            out.writeContainer(fc);
        }
    }


    public boolean isNetWorkConnect() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which this reports as
        // not connected.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting() && networkInfo.isAvailable());
    }

    /**
     * Kept in a separate "device_contacts" preferences file and defaults to false.
     */
    public boolean isEmailSynced() {
        return context.getSharedPreferences("device_contacts", Context.MODE_PRIVATE).getBoolean("isEmailSynced", false);
    }

    public void updateEmailSynced(boolean isSynced) {
        context.getSharedPreferences("device_contacts", Context.MODE_PRIVATE).edit().putBoolean("isEmailSynced", isSynced).apply();
    }


    /***************************
     * encryption section
     **********************************/
    private static SecretKeySpec secretKeySpec = null;
    private static byte[] key = null;

    /**
     * Derives a 128-bit AES key: the UTF-8 bytes are hashed with SHA-1 (20 bytes), and the first
     * 16 bytes are kept. If anything fails, the previous key fields stay as they were.
     */
    private void setKey(String myKey) {
        MessageDigest messageDigest = null;
        try {
            key = myKey.getBytes("UTF-8");
            messageDigest = MessageDigest.getInstance("SHA-1");
            key = messageDigest.digest(key);
            key = Arrays.copyOf(key, 16);
            secretKeySpec = new SecretKeySpec(key, "AES");
        } catch (Exception e) {

        }
    }

    /**
     * Derives the key again on every call, encrypts with AES/ECB/PKCS5Padding, and encodes the
     * ciphertext as URL-safe Base64 with no line breaks, so '-' and '_' replace '+' and '/'. The
     * input bytes use the platform default charset. Any failure returns null and leaves the base64
     * field unchanged.
     */
    public String encryptAESData(String strToEncrypt) {
        try {
            setKey("YOUR_AES_KEY");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            base64 = new String(Base64.encode(cipher.doFinal(strToEncrypt.getBytes()), Base64.URL_SAFE | Base64.NO_WRAP));
        } catch (Exception e) {
            return null;
        }
        return base64;
    }

    /**
     * A new helper is created on every call, and the given views are passed through in the order
     * supplied.
     */
    public void showAppUserHelper(Activity activity, Typeface appFont, ConstraintLayout constraintLayout, View... views) {
        AppUserHelper appUserHelper = new AppUserHelper(activity);
        appUserHelper.showUserHelper(appFont, constraintLayout, views);
    }

    /**
     * Returns false only when no app can handle the store link; any other exception from
     * startActivity propagates to the caller.
     */
    public boolean upgradeToPremiumVersion() {
        Intent launchIntent = null;
        boolean status = true;
        try {
            Uri marketUri;
            marketUri = Uri.parse("market://details?id=sydevia.irecorder.purchase");
            launchIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException activityNotFoundException) {
            status = false;
        }

        return status;
    }

    /**
     * Failures to open the link, such as an unparseable or unhandled Uri, are ignored without
     * notice.
     */
    public void showWebView(String uri) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(i);
        } catch (Exception e) {

        }
    }

    public void loadGoogleAd(AdView mAdView) {
        // The ad view is hidden when the package name contains "purchase"; otherwise it is shown
        // and a default ad request is loaded.
        if (!context.getApplicationContext().getPackageName().contains("purchase")) {
            mAdView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } else {
            mAdView.setVisibility(View.GONE);
        }
    }

    /*****
     inserts the initial tag categories and their tags if they are missing
     *****/
    public void resetDefaultAppTags() {
        // These three arrays are parallel: index i gives a category's title, its icon resource id
        // stored as a string, and the string-array resource holding its default tags.
        String[] categoryTitles = {"Wh", "Life", "Travel", "Meeting", "Science", "Date/Time"};
        String[] categoryIcons = {String.valueOf(R.drawable.ic_flag), String.valueOf(R.drawable.ic_face)
                , String.valueOf(R.drawable.ic_local_airport), String.valueOf(R.drawable.ic_people),
                String.valueOf(R.drawable.ic_local_library), String.valueOf(R.drawable.ic_date_range)};
        int[] categoryTagArrays = {R.array.wh_tags, R.array.life_tags, R.array.travel_tags
                , R.array.meeting_tags, R.array.science_tags, R.array.time_tags};

        long categoryId;
        TagCategoryTO tagCategoryTO;
        List<TagTO> tagTOS = new ArrayList<>();
        TagTO tagTO;

        String tagTitles[];

        for (int i = 0; i < categoryTitles.length; i++) {
            // Finds the category by title. A missing category is inserted and the new id is used;
            // an existing one keeps its id and icon.
            tagCategoryTO = TagDA.getInstance(context).selectTagCats(categoryTitles[i]);
            if (tagCategoryTO == null) {
                tagCategoryTO = new TagCategoryTO();
                tagCategoryTO.setTitle(categoryTitles[i]);
                tagCategoryTO.setIcon(categoryIcons[i]);
                categoryId = TagDA.getInstance(context).insertCategory(tagCategoryTO);
            } else {
                categoryId = tagCategoryTO.getId();
            }

            tagTitles = context.getResources().getStringArray(categoryTagArrays[i]);

            // Only tags not already in this category are collected, so running the method again
            // adds only what is missing.
            for (int j = 0; j < tagTitles.length; j++) {
                if (TagDA.getInstance(context).selectTags(categoryId, tagTitles[j]) == null) {
                    tagTO = new TagTO();
                    tagTO.setCategoryId(categoryId);
                    tagTO.setTitle(tagTitles[j]);
                    tagTOS.add(tagTO);
                }
            }
            // The tag list travels to insertTag on the category object. It is the same list reused
            // for every category, so it is cleared after each insert to keep earlier tags from
            // being attached to the next category.
            tagCategoryTO.setTags(tagTOS);
            TagDA.getInstance(context).insertTag(tagCategoryTO);
            tagTOS.clear();
        }
    }

    /**
     * Returns a value from 0 to 4 inclusive, since nextInt excludes its bound (high - low = 5). A
     * new Random is created on every call.
     */
    public int generateRandomNumber() {
        int low = 0;
        int high = 5;
        Random random = new Random();
        int result = random.nextInt(high - low);
        return result;
    }

    /**
     * AMR_NB and AMR_WB give ".amr", THREE_GPP gives ".3gp" and AAC_ADTS gives ".m4a". MPEG_4,
     * DEFAULT and any other value keep the ".mp3" default.
     */
    public String getRecordFileSuffix(int recordFormat) {
        String sufix = ".mp3" ;
        switch (recordFormat) {
            case MediaRecorder.OutputFormat.AMR_NB:
            case MediaRecorder.OutputFormat.AMR_WB:
                sufix = ".amr";
                break;
            case MediaRecorder.OutputFormat.THREE_GPP:
                sufix = ".3gp";
                break;
            case MediaRecorder.OutputFormat.AAC_ADTS:
                sufix = ".m4a";
                break;

        }
        return sufix;
    }


    /**
     * convert record input source value to string value
     * @param inputSource
     * @return String
     */
    public String getRecordInputSourceLabel(int inputSource){
        // Inverse of getRecordInputSourceValue: any source other than the two voice sources and
        // MIC, including DEFAULT, is labelled "MIC".
        String lable;
        switch(inputSource){
            case  MediaRecorder.AudioSource.VOICE_UPLINK:
                lable = "VOICE_UPLINK";
                break;

            case MediaRecorder.AudioSource.VOICE_DOWNLINK:
                lable = "VOICE_DOWNLINK";
                break;

            case MediaRecorder.AudioSource.MIC:
                lable = "MIC";
                break;

            default:
                lable = "MIC";
        }
        return lable;
    }
}
