/*
 * Records audio through MediaRecorder as a started service, with pause and resume handled as
 * separate stored segments that are merged into one recording on save. onStartCommand starts the
 * first segment in the folder given by the "file_dire" extra. A receiver registered in onCreate
 * takes the save, resume, pause and cancel actions and answers each with a matching ".ui"
 * broadcast. Pause stops the recorder and inserts the segment as a voice row, and resume starts a
 * new file. Save merges every segment file, moves their tags and pictures to the merged row and
 * deletes the segments, while cancel deletes them. State is kept in static fields shared with the
 * static picture helpers, and onDestroy resets it.
 */
package sydevia.irecorder;

import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sydevia.irecorder.application.MyApp;
import sydevia.irecorder.model.da.PictureDA;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.PictureTO;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.MemoNotificationManager;
import sydevia.irecorder.util.Util;

public class BroadcastService extends Service {

    /**
     * Pictures taken during recording, grouped by voice id. Before a pause the key is the current
     * voiceTO's id; pauseRecording and stopRecording move the list to the id of the inserted row.
     */
    public static Map<Long, List<PictureTO>> pictureTOSMap = new HashMap<>();

    /**
     * Tags of each paused segment, keyed by that segment's row id; it is filled in pauseRecording
     * and emptied in onDestroy.
     */
    public static Map<Long, String> pausedVoiceTagMap = new HashMap<>();
    /**
     * Non-null only while a segment is actually recording; the ticker, pause and stop all test it.
     */
    public static MediaRecorder mRecorder;
    /**
     * Together with isRecorderStopped, this lets onDestroy save a recording that was started but
     * never stopped or canceled.
     */
    public static boolean isRecorderStarted = false;
    public static boolean isRecorderStopped = false;
    /**
     * True once the current voiceTO has been inserted as a row, at a pause; stopRecording then
     * skips inserting it again and addVoicePicture updates the rows instead.
     */
    public static boolean isVoiceToAdded = false;
    public static long pausedVoicesFileSize = 0;
    /**
     * The ticker's total at the last pause. Because that total already includes the earlier
     * pauses, the value is cumulative over all segments.
     */
    public static long pausedVoicesFileDuration = 0;
    public static VoiceTO voiceTO;
    /**
     * Row ids of the stored segments in recording order; the first one supplies the folder on
     * resume and the title and date of the merged recording.
     */
    public static List<Long> pauseRecordedVoicesList = new ArrayList<>();
    private static File mOutputFile;
    private static long mStartTime = 0;
    /**
     * Ring buffer of the last 100 peak amplitudes, written by tick.
     */
    private static int[] amplitudes = new int[100];
    private static int amplitudeIndex = 0;
    /**
     * Wall-clock start of the current segment, reset by each startRecording.
     */
    public static long voiceTime1;
    public static String time_string;
    /**
     * Total elapsed milliseconds across segments, computed by tick and copied into
     * pausedVoicesFileDuration at a pause.
     */
    private long time;

    private MemoNotificationManager memoNotificationManager = null;
    /**
     * A 30-second countdown whose callbacks are empty; it is only started and canceled.
     */
    private CountDownTimer cdt = null;
    /**
     * Folder name from the "file_name" extra of the last broadcast that carried extras; the save
     * task passes it to stopRecording.
     */
    String file_dir;
    AsyncTask<Void, Void, Boolean> runningTask;
    ProgressDialog dialog;

    private Handler handler = new Handler();
    /**
     * Re-posts itself every 100 ms while a recorder exists, so it stops by itself once mRecorder
     * is set to null.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecorder != null) {
                tick();
                handler.postDelayed(this, 100);
            }
        }
    };


    /**
     * The dialog is tied to MyApp.CurrentContext and stays up until LongOperation finishes the
     * save.
     */
    public void showDialog() {
        dialog = ProgressDialog.show(MyApp.CurrentContext, "",
                "Loading. Please wait...", true);
    }

    public void hideDialog() {
        this.dialog.dismiss();
    }

    /**
     * The four control actions reach the service only through this receiver; on API 33 and above
     * it is not exported, so other apps cannot deliver them.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction("i.recorder.save.recording");
        filter.addAction("i.recorder.resume.recording");
        filter.addAction("i.recorder.pause.recording");
        filter.addAction("i.recorder.cancel.recording");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(memoRecorderReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(memoRecorderReceiver, filter);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven by start intents and broadcasts only.
        return null;
    }

    /**
     * A start intent with a non-null "file_dire" extra begins recording in that folder and starts
     * the countdown. A notification is shown only when the registered setting enables it. Any
     * exception along the way is caught and ignored.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        super.onStartCommand(intent, flag, startId);
        try {
            if (intent != null && intent.hasExtra("file_dire")) {
                String f = intent.getExtras().getString("file_dire");
                if (f != null) {
                    startRecording(getApplicationContext(), f);

                    startTimer();
                    if (Util.getInstance(getApplicationContext()).getRegisterNotificationONOFF()) {
                        memoNotificationManager = new MemoNotificationManager(getApplicationContext());
                        memoNotificationManager.showNotification(voiceTO.getTitle(), voiceTO.getFilePath(), (byte) 0);
                    }
                }
            }
        } catch (Exception e) {
        }

        // A restart after the process is killed delivers a null intent, which the check above
        // ignores.
        return START_STICKY;
    }

    /**
     * Every action that carries extras overwrites file_dir, including resume, pause and cancel.
     */
    public BroadcastReceiver memoRecorderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null)
                return;

            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                file_dir = bundle.getString("file_name");
            }

            if (action.equals("i.recorder.save.recording")) {
                // A save without any folder name goes to "general".
                if (file_dir == null) {
                    file_dir = "general";
                }
                // The dialog is shown first and the save task is posted 250 ms later, so the merge
                // and database work run off the main thread through LongOperation.
                showDialog();
                Handler myHandler = new Handler();
                myHandler.postDelayed(() -> {
                    runningTask = new LongOperation();
                    runningTask.execute();
                }, 250);

            } else if (action.equals("i.recorder.resume.recording")) {
                // Resuming starts a new file and a new voiceTO in the folder of the first paused
                // segment.
                resumeRecording(getApplicationContext());
                callRecordingReceiverUI("i.recorder.resume.recording.ui");

                if (memoNotificationManager != null) {
                    // 0 is passed here and when recording first starts, 1 when paused.
                    memoNotificationManager.updateNotification((byte) 0);
                }

            } else if (action.equals("i.recorder.pause.recording")) {
                pauseRecording(getApplicationContext());
                callRecordingReceiverUI("i.recorder.pause.recording.ui");

                if (memoNotificationManager != null) {
                    memoNotificationManager.updateNotification((byte) 1);
                }

            } else if (action.equals("i.recorder.cancel.recording")) {
                // Cancel deletes the file being recorded, every stored segment and the pictures.
                stopRecording(getApplicationContext(), false, null);
                callRecordingReceiverUI("i.recorder.cancel.recording.ui");
            }
        }
    };

    /**
     * Sends a bare broadcast with only the action set, so the UI learns what happened but gets no
     * data.
     */
    private void callRecordingReceiverUI(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        // A recording still running when the service is destroyed is saved into "general" rather
        // than lost.
        if (isRecorderStarted && !isRecorderStopped) {
            stopRecording(getApplicationContext(), true, "general");
        }

        // The static fields outlive the service instance, so they are reset here so the next start
        // begins with no segments or pictures left over.
        isRecorderStarted = false;
        isRecorderStopped = false;
        pausedVoicesFileSize = 0;
        pausedVoicesFileDuration = 0;
        pauseRecordedVoicesList.clear();
        pausedVoiceTagMap.clear();
        pictureTOSMap.clear();
        isVoiceToAdded = false;
        voiceTO = null;

        stopTimerTask();

        if (memoNotificationManager != null) {
            memoNotificationManager.cancelNotification();
        }

        // Pairs with the registration in onCreate.
        unregisterReceiver(memoRecorderReceiver);

        super.onDestroy();
    }

    public void startTimer() {
        cdt = new CountDownTimer(30000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
            }
        };
        cdt.start();
    }

    /**
     * Flags are set and the ticker is posted before the recorder is known to work. voiceTO is
     * replaced only after start succeeds, so each segment gets its own VoiceTO.
     */
    private void startRecording(Context context, String file_name) {
        if (context == null)
            return;

        isRecorderStarted = true;
        isVoiceToAdded = false;
        long voiceTime = new Date().getTime();
        mRecorder = new MediaRecorder();
        mStartTime = SystemClock.elapsedRealtime();

        handler.postDelayed(timerRunnable, 100);

        // MediaRecorder needs the source set before the output format, and the encoder and bit
        // rate after it, all before prepare.
        mRecorder.setAudioSource(Util.getInstance(context).getRegisteredRecordInputSource());
        mRecorder.setOutputFormat(Util.getInstance(context).getRegisteredRecordFormat());
        mRecorder.setAudioEncoder(Util.getInstance(context).getAudioEncoder(Util.getInstance(context).getRegisteredRecordFormat()));
        mRecorder.setAudioEncodingBitRate(Util.getInstance(context).getAudioBitRate(Util.getInstance(context).getRegisteredRecordFormat()));
        mRecorder.setAudioSamplingRate(Util.getInstance(context).getRegisteredRecordSampleRate());

        // The file name comes from the prefix and the segment's start time, and its parent folders
        // are created if absent.
        mOutputFile = getVoiceOutputFile("voice", voiceTime);
        mOutputFile.getParentFile().mkdirs();

        mRecorder.setOutputFile(mOutputFile.getAbsolutePath());

        try {
            mRecorder.prepare();
            mRecorder.start();
            voiceTime1 = voiceTime;

            voiceTO = new VoiceTO();
            voiceTO.setFolder(file_name);

            // For example a start at 14:05:09 on that day gives "voice_<yyyy-MM-dd>-14-05-09"
            // followed by the suffix for the registered format.
            voiceTO.setTitle("voice"
                    + "_"
                    + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(voiceTime))
                    + Util.getInstance(getApplicationContext()).getRecordFileSuffix(Util.getInstance(getApplicationContext()).getRegisteredRecordFormat()));
            voiceTO.setFilePath(mOutputFile.getAbsolutePath());
            voiceTO.setRegisteredDate(voiceTime1);
        } catch (Exception exception) {
            // A recorder that could not start is let go, so the ticker stops with it.
            mRecorder.release();
            mRecorder = null;
            Log.i("MMDStart", exception.getMessage());
        }

    }

    private void resumeRecording(Context context) {
        // Expects at least one paused segment; with an empty list get(0) throws.
        startRecording(context, VoiceDA.getInstance(context).select(pauseRecordedVoicesList.get(0)).getFolder());
    }

    /**
     * The recorder is stopped and released first so the segment file is complete before its row is
     * inserted.
     */
    private void pauseRecording(Context context) {
        if (mRecorder != null) {
            mStartTime = 0;
            handler.removeCallbacks(timerRunnable);
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;
        }

        if (voiceTO != null && context != null) {
            // saveVoicePictures inserts the picture rows and returns their ids as "id;id;" for the
            // segment's row.
            voiceTO.setPictures(saveVoicePictures(context, voiceTO.getId()));
            long sleectedId = VoiceDA.getInstance(context).insert(voiceTO);

            if (pictureTOSMap != null
                    && pictureTOSMap.size() > 0
                    && pictureTOSMap.get(voiceTO.getId()) != null) {

                // The picture list is re-keyed from the unsaved id to the new row id, and each
                // picture row is pointed at it, while voiceTO still holds its old id.
                List<PictureTO> t = pictureTOSMap.get(voiceTO.getId());
                pictureTOSMap.remove(voiceTO.getId());
                pictureTOSMap.put(sleectedId, t);

                for (PictureTO m : t) {
                    m.setVoiceId(sleectedId);
                    PictureDA.getInstance(context).update(m);
                }
            }

            voiceTO.setId(sleectedId);

            pauseRecordedVoicesList.add(sleectedId);
            isVoiceToAdded = true;

            if (voiceTO.getTags() != null) {
                pausedVoiceTagMap.put(sleectedId, voiceTO.getTags());
            }
            // The stored file's length is added to the running size of all segments.
            pausedVoicesFileSize += new File(voiceTO.getFilePath()).length();
            pausedVoicesFileDuration = time;
        }
    }

    private void stopRecording(Context context, boolean save, String file_name) {
        // Set first so that onDestroy, reached through stopSelf, does not save a second time.
        isRecorderStopped = true;
        if (mRecorder != null) {
            mStartTime = 0;
            handler.removeCallbacks(timerRunnable);
            mRecorder.stop();
            mRecorder.release();
            mRecorder = null;

            // Only the unstored current file is deleted here; stored segments are removed further
            // down.
            if (!save && mOutputFile != null) {
                mOutputFile.delete();
            }
        }

        // Without a context nothing can be stored or deleted, so the service just stops.
        if (context == null) {
            stopSelf();
            return;
        }

        if (save) {
            if (pauseRecordedVoicesList.size() > 0) {
                // The segment recorded after the last resume has no row yet, so it is inserted and
                // added to the list. For example, pause (row 5), resume, save gives the list [5,
                // 6]. Pause then save without resuming leaves [5].
                if (!isVoiceToAdded && voiceTO != null) {
                    isVoiceToAdded = true;
                    voiceTO.setPictures(saveVoicePictures(context, voiceTO.getId()));
                    voiceTO.setFolder(file_name);
                    long id = VoiceDA.getInstance(context).insert(voiceTO);
                    pauseRecordedVoicesList.add(id);
                    if (pictureTOSMap != null
                            && pictureTOSMap.size() > 0
                            && pictureTOSMap.get(voiceTO.getId()) != null) {

                        List<PictureTO> t = pictureTOSMap.get(voiceTO.getId());
                        pictureTOSMap.remove(voiceTO.getId());
                        pictureTOSMap.put(id, t);


                        for (PictureTO m : t) {
                            m.setVoiceId(id);

                            PictureDA.getInstance(context).update(m);
                        }
                    }
                }

                // the merged recording becomes the current voice
                VoiceTO nVTO = voiceTO = new VoiceTO();
                List<String> filePaths = new ArrayList<>();
                // File paths are gathered in list order for the merge, while tags and picture ids
                // are combined into the new voice.
                for (long voice_id : pauseRecordedVoicesList) {
                    VoiceTO v = VoiceDA.getInstance(context).select(voice_id);
                    filePaths.add(v.getFilePath());


                    if (v.getTags() != null) {
                        // The ";" prefix lets the first tag match too. For example "a;b;" then
                        // "b;c;" gives "a;b;c;": b is skipped because ";a;b;" already contains
                        // ";b;".
                        for (String tag : v.getTags().split(";")) {
                            if (nVTO.getTags() == null) {
                                nVTO.setTags(tag + ";");
                            } else if (!(";" + nVTO.getTags()).contains(";" + tag + ";")) {
                                nVTO.setTags(nVTO.getTags() + tag + ";");
                            }
                        }
                    }

                    if (nVTO.getPictures() == null) {
                        if (v.getPictures() != null) {
                            nVTO.setPictures(v.getPictures());
                        }
                    } else {
                        if (v.getPictures() != null) {
                            // Picture id strings are concatenated, for example "1;2;" and "3;"
                            // give "1;2;3;".
                            nVTO.setPictures(nVTO.getPictures() + v.getPictures());
                        }
                    }
                }

                // The first segment supplies the title and registration date, so the merged
                // recording looks like it began when recording first started.
                VoiceTO v0 = VoiceDA.getInstance(context).select(pauseRecordedVoicesList.get(0));

                nVTO.setFolder(file_name);
                nVTO.setTitle(v0.getTitle());
                nVTO.setRegisteredDate(v0.getRegisteredDate());
                // The merged file is first written under a fresh time-based name. Its final name
                // comes from the first segment's date, which is the same path as the first
                // segment's own file, so the rename below can only happen after the segment files
                // are deleted.
                nVTO.setFilePath(getVoiceOutputFile("voice", new Date().getTime()).getAbsolutePath());

                try {
                    Util.getInstance(getApplicationContext()).mergeAudioFiles(nVTO.getFilePath(), filePaths);
                } catch (Exception e) {
                    // A failed merge keeps the segments as they are stored, and no merged row is
                    // inserted.
                    stopSelf();
                    return;
                }

                // The merged row is inserted only after a successful merge. Each picture row is
                // then moved to it; split drops the trailing empty piece of "1;2;", so each piece
                // parses as an id.
                long selectedId = VoiceDA.getInstance(context).insert(nVTO);
                nVTO.setId(selectedId);
                if (nVTO.getPictures() != null) {
                    for (String picture_id : nVTO.getPictures().split(";")) {
                        {
                            PictureTO p = PictureDA.getInstance(context).select(Long.parseLong(picture_id));
                            p.setVoiceId(selectedId);
                            PictureDA.getInstance(context).update(p);
                        }
                    }
                }

                // Segment files and rows are deleted only now, after the merged row exists.
                for (long voice_id : pauseRecordedVoicesList) {
                    VoiceTO v = VoiceDA.getInstance(context).select(voice_id);
                    Util.getInstance(getApplicationContext()).deleteFile(v.getFilePath());

                    {

                        VoiceDA.getInstance(context).delete(v.getId());
                    }
                }

                String from = nVTO.getFilePath();
                String to = getVoiceOutputFile("voice", nVTO.getRegisteredDate()).getAbsolutePath();
                // If the rename fails, the row keeps the time-based temporary path.
                if (Util.getInstance(getApplicationContext()).renameFile(from, to)) {
                    nVTO.setFilePath(to);
                    VoiceDA.getInstance(context).update(nVTO);
                }

            } else {
                // With no pause there is a single segment: its pictures are saved and the row
                // inserted, then each picture row gets the new voice id.
                voiceTO.setPictures(saveVoicePictures(context, voiceTO.getId()));
                voiceTO.setFolder(file_name);

                long id = VoiceDA.getInstance(context).insert(voiceTO);

                if (pictureTOSMap != null
                        && pictureTOSMap.size() > 0
                        && pictureTOSMap.get(voiceTO.getId()) != null) {

                    for (PictureTO m : pictureTOSMap.get(voiceTO.getId())) {
                        m.setVoiceId(id);
                        PictureDA.getInstance(context).update(m);
                    }
                }
            }

        } else {


            // Cancel after pauses deletes each stored segment's file and row before the pictures.
            if (pauseRecordedVoicesList.size() > 0) {
                for (long voice_id : pauseRecordedVoicesList) {
                    VoiceTO v = VoiceDA.getInstance(context).select(voice_id);
                    Util.getInstance(getApplicationContext()).deleteFile(v.getFilePath());
                    {

                        VoiceDA.getInstance(context).delete(v.getId());
                    }
                }
                pauseRecordedVoicesList.clear();
                // The segments' pictures go with them.
                deleteVoicePictures(context);
            } else {
                deleteVoicePictures(context);
            }
        }

        // Every path that reaches the end stops the service, which leads to onDestroy and the
        // reset of the static state.
        stopSelf();
    }

    //get voice recorder current duration
    public static long getVoiceRecorderCurrentMS() {
        // voiceTime1 is reset on each resume, so the time recorded before the pauses is added to
        // place the moment in the merged recording.
        return (new Date().getTime()) - voiceTime1 + pausedVoicesFileDuration;
    }

    //add voice picture
    public static String addVoicePicture(Context context, byte[] bytes) {
        // Needs a current voiceTO: its title prefixes the picture title and its id keys the
        // picture list.
        PictureTO pictureTO = new PictureTO();

        pictureTO.setTitle(voiceTO.getTitle() + new Date().getTime());
        pictureTO.setFilePath(Util.getInstance(context).getPictureFilePath(pictureTO.getTitle()));
        // The picture's offset in the merged recording. For example, 4000 ms after a resume with
        // 10000 ms recorded before gives 14000.
        pictureTO.setVoiceMS(getVoiceRecorderCurrentMS());
        Log.d("VOICE", String.valueOf(pictureTO.getVoiceMS()));
        pictureTO.setRegisteredDate(new Date().getTime());
        // The picture is listed only if its bytes were written; otherwise null is returned and
        // nothing changes.
        if (Util.getInstance(context).writeFile(pictureTO.getFilePath(), bytes, false)) {

            List<PictureTO> t = pictureTOSMap.get(voiceTO.getId());

            if (t == null || t.size() == 0) {
                t = new ArrayList<>();
            }

            t.add(pictureTO);

            pictureTOSMap.remove(voiceTO.getId());
            pictureTOSMap.put(voiceTO.getId(), t);

            // When the current voice is already a row (paused and not resumed), the pictures are
            // stored at once and both rows updated, since no later insert will do it.
            if (isVoiceToAdded) {

                    voiceTO.setPictures(saveVoicePictures(context,voiceTO.getId()));

                    pictureTO.setVoiceId(voiceTO.getId());

                    PictureDA.getInstance(context).update(pictureTO);

                    VoiceDA.getInstance(context).update(voiceTO);

            }

            return pictureTO.getFilePath();
        } else {
            return null;
        }
    }

    /**
     * Returns the ids of the pictures listed under id as "id;id;", or null if there are none.
     */
    public static String saveVoicePictures(Context context, long id) {
        String pictures = null;
        if (context != null && pictureTOSMap != null && pictureTOSMap.size() != 0) {
            if (pictureTOSMap.get(id) != null) {

                for (PictureTO pictureTO : pictureTOSMap.get(id)) {
                    // Each call gives every picture a new row: a stored one is deleted and
                    // inserted again. For example, if the inserts return 12 and 13, an unstored
                    // picture and one with id 7 give "12;13;".
                    if (pictureTO.getId() > 0) {

                        PictureDA.getInstance(context).delete(pictureTO.getId());

                    }

                    long _new_id = PictureDA.getInstance(context).insert(pictureTO);
                    pictureTO.setId(_new_id);
                    if (pictures == null) {
                        pictures = _new_id + ";";
                    } else {
                        pictures += _new_id + ";";
                    }
                }
            }

        }

        return pictures;
    }

    /**
     * The picture files are deleted, and the rows of pictures already stored (id above 0, once a
     * segment was paused). The map is cleared.
     */
    public static void deleteVoicePictures(Context context) {
        if (context != null && pictureTOSMap != null && pictureTOSMap.size() != 0) {
            for (long t : pictureTOSMap.keySet()) {
                List<PictureTO> ll = pictureTOSMap.get(t);
                if (ll != null) {
                    for (PictureTO p : ll) {
                        Util.getInstance(context).deleteFile(p.getFilePath());
                        if (p.getId() > 0) {
                            PictureDA.getInstance(context).delete(p.getId());
                        }
                    }
                }
            }

            pictureTOSMap.clear();
        }
    }

    /**
     * index is a running position over every picture in the map, counted across keys in map
     * iteration order. The picture at that position is left out of its list, and each key's voice
     * row gets its picture id string rebuilt from what remains.
     */
    public static void deleteVoicePicture(Context context, int index) {
        if (context != null && index >= 0) {

            int i = 0;
            if (pictureTOSMap.size() > 0) {

                Map<Long, List<PictureTO>> _new_pictures = new HashMap<>();

                boolean isDeleted = false;
                for (long key : pictureTOSMap.keySet()) {
                    List<PictureTO> l = new ArrayList<>();

                    if (pictureTOSMap.get(key) == null) {
                        continue;
                    }

                    List<PictureTO> ll = pictureTOSMap.get(key);

                    if (ll != null) {
                        for (PictureTO p : ll) {
                            // i keeps counting after a match, so pictures at later positions are
                            // kept.
                            if (i++ == index) {
                                isDeleted = true;

                            } else {
                                l.add(p);
                            }
                        }
                    }

                    if (isDeleted) {
                        _new_pictures.put(key, l);
                    } else {
                        // Until a match is found, the list is stored as rebuilt, or the original
                        // one when the rebuilt list is empty.
                        _new_pictures.put(key, l.size() > 0 ? l : pictureTOSMap.get(key));
                    }

                    // Only keys that already have a voice row are rewritten; the unsaved id before
                    // a first pause may match none.
                    VoiceTO vdb = VoiceDA.getInstance(context).select(key);
                    if (vdb != null) {
                        vdb.setPictures(null);

                        List<PictureTO> nl = _new_pictures.get(key);
                        if (nl != null) {
                            for (PictureTO vp : nl) {
                                if (vdb.getPictures() == null) {
                                    if (vp != null) {
                                        vdb.setPictures(vp.getId() + ";");
                                    }
                                } else {
                                    if (vp != null) {
                                        vdb.setPictures(vdb.getPictures() + vp.getId() + ";");
                                    }
                                }
                            }
                        }

                        VoiceDA.getInstance(context).update(vdb);
                    }

                }

                // The map is replaced only when the rebuild produced entries.
                if (_new_pictures.size() > 0) {
                    pictureTOSMap.clear();
                    pictureTOSMap.putAll(_new_pictures);
                }
            }

            // The counter carries on from the map's count into voiceTO's picture ids. For example,
            // with 3 mapped pictures, index 4 removes the second id in the string.
            if(voiceTO.getPictures() != null)
            {
                String _new_p = null;
                boolean isDeleted = false;
                String[] ps= voiceTO.getPictures().split(";");
                for(int j=0; j< ps.length;++j){

                    if (i++ == index) {
                        isDeleted = true;

                    } else {
                        if(_new_p == null){
                            _new_p = ps[j] + ";";
                        }
                        else
                        {
                            _new_p += ps[j] + ";";
                        }

                    }
                }

                if (isDeleted) {
                    // If the only id was removed, the string becomes null.
                    voiceTO.setPictures(_new_p);
                } else {
                    voiceTO.setPictures(_new_p == null ? voiceTO.getPictures() : _new_p);
                }
            }

        }
    }

    /**
     * stopRecording also calls this with the first segment's date to get the final name of the
     * merged file.
     */
    private File getVoiceOutputFile(String prefix, long registeredTime) {
        return new File(Util.getInstance(getApplicationContext()).getVoiceFilePath(prefix, registeredTime));
    }

    public void tick() {
        // Time since the current segment started plus everything recorded before the last pause.
        time = mStartTime < 0 ? 0 : (SystemClock.elapsedRealtime() - mStartTime);
        time += pausedVoicesFileDuration;

        // For example, 75300 ms gives 1 minute, 15 seconds and 3 tenths, shown as "1:15.3".
        int minutes = (int) (time / 60000);
        int seconds = (int) (time / 1000) % 60;
        int tenths = (int) (time / 100) % 10;

        time_string = minutes + ":"
                + (seconds < 10 ? "0" + seconds : seconds) + "." + tenths;

        if (mRecorder != null) {
            amplitudes[amplitudeIndex] = mRecorder.getMaxAmplitude();

            // The index wraps from 99 back to 0, so the buffer keeps the latest 100 readings.
            if (amplitudeIndex >= amplitudes.length - 1) {
                amplitudeIndex = 0;
            } else {
                ++amplitudeIndex;
            }
        }
    }

    public void stopTimerTask() {
        // Does nothing if startTimer was never called.
        if (cdt != null)
            cdt.cancel();
    }

    /**
     * Runs the save off the main thread and hides the dialog afterwards.
     */
    private final class LongOperation extends AsyncTask<Void, Void, Boolean> {

        /**
         * Merging and the database work happen here on a background thread; the UI broadcast goes
         * out only after stopRecording returns.
         */
        protected Boolean doInBackground(Void... params) {

            stopRecording(getApplicationContext(), true, file_dir);
            callRecordingReceiverUI("i.recorder.save.recording.ui");
            Log.d("TAG", "TEST");
            return true;
        }

        /**
         * Runs on the main thread, where the dialog shown in the receiver can be dismissed.
         */
        protected void onPostExecute(Boolean result) {
            Log.d("TAG", String.valueOf(result));
            hideDialog();
        }

    }

}
