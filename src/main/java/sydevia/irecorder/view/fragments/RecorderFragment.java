/*
 * Runs the recording screen. It starts BroadcastService, then copies that service's static state
 * into the on-screen widgets: MainActivity.start, BroadcastService.voiceTO, the paused-voice list
 * and the paused tag and picture maps feed a timer, a file-size label, the tag and picture strips
 * and the record, pause, stop and cancel buttons. Pause, resume, save and cancel go to the service
 * as broadcasts with action strings. Tags are written straight into the shared voiceTO, and while
 * paused also into the paused tag map and the database through VoiceDA. A Handler runnable polls
 * the service every 100 ms while MainActivity.start is true. Dialogs built on shared layouts
 * collect a folder name for saving and new tags, with live suggestions taken from stored voices.
 */
package sydevia.irecorder.view.fragments;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import sydevia.irecorder.BroadcastService;
import sydevia.irecorder.ITagListener;
import sydevia.irecorder.MainActivity;
import sydevia.irecorder.R;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.PictureTO;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.LayoutVisible;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.activity.PlaySoundActivity;
import sydevia.irecorder.view.adapter.CapturedPictureAdapter;
import sydevia.irecorder.view.adapter.VoiceTagAdapter;

public class RecorderFragment extends Fragment implements View.OnClickListener {
    private AdView adView;
    SharedPreferences mPrefs;
    /**
     * Read from the "ShowHelp" preference in onCreateView; false means the help overlay has never
     * been shown on this install.
     */
    boolean isHelpShowed;
    AlertDialog alertDialog;
    ViewGroup main_parent;
    private RippleBackground rippleBackground;
    private TextView textView4;
    /**
     * Refreshed from Util in onResume, so colours and the idle record icon follow the theme that
     * is current when the screen comes back.
     */
    private ThemeManager.Theme theme = null;
    /**
     * Tick counter that throttles the file-size refresh: the size is rebuilt only when it is 0,
     * and it wraps after 10, so with 100 ms ticks the label updates once every 11 ticks, about 1.1
     * s.
     */
    private byte onTickFileSize = 0;
    private View rootView = null;
    private Util util = null;
    private RecyclerView recycleVoiceTags = null;
    private RecyclerView recycleCapturedPictures = null;
    private RecyclerView recycleTagsSuggestion = null;
    private VoiceTagAdapter recycleVoiceTagsAdapter = null;
    private VoiceTagAdapter recycleVoiceTagsSuggestionAdapter = null;
    private CapturedPictureAdapter capturedPictureAdapter = null;
    private TextView mTimerTextView = null;
    private TextView txtFileSize = null;
    private ImageView imgRecord = null;
    private ImageView imgPause = null;
    private ImageView imgCancel = null;
    private ImageView imgCaptureImage = null;
    private ImageView imgAddTag = null;
    private ImageView img_list = null;
    private ImageView call_list = null;
    private ImageView imgStopVoice = null;
    private ConstraintLayout linearActions = null;
    private Typeface typeFace = null;
    /**
     * Helper that slides the action bar (linearActions) in or out in manageIcons.
     */
    LayoutVisible layoutVisible = new LayoutVisible();
    /**
     * Runs mTickExecutor; onDestroyView removes any pending post so a detached view is not
     * updated.
     */
    private Handler mHandler = new Handler();

    /**
     * Self-rescheduling poller: each run updates the labels and posts itself again 100 ms later
     * only while MainActivity.start is true. Once start turns false the next run does nothing and
     * the chain ends, so resuming must post it again, as resumeRecordingUI and the record click
     * do.
     */
    private Runnable mTickExecutor = new Runnable() {
        public void run() {
            if (MainActivity.start ) {
                tick();
                mHandler.postDelayed(mTickExecutor, 100);
            }
        }
    };

    /**
     * Resolves the Util singleton, the current theme and the custom typeface from the asset path
     * stored in a string resource. onCreateView and the dialogs rely on all three being set before
     * any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.util = Util.getInstance(getActivity());
        this.theme = this.util.getApplicationTheme();
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), getResources().getString(R.string.appFontPath));
    }

    /**
     * Re-applies theme colours and the action bar visibility each time the fragment comes back,
     * because the service may have paused, resumed or finished while the screen was hidden.
     */
    @Override
    public void onResume() {
        super.onResume();
        manageActivityTheme();
        manageIcons();
    }

    @Override
    public void onPause() {
        // Syncs the action bar with the recording state before the fragment pauses.
        manageIcons();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // onCreateView starts the ticker again while the service records.
        mHandler.removeCallbacks(mTickExecutor);
        super.onDestroyView();
    }

    /**
     * Order matters here: initViews must bind every field before setViewsListeners and the layout
     * managers use them, and the layout managers must be set before the adapters fill the strips.
     * If the service is already recording, the screen is rebuilt from the service's static state
     * instead of starting idle.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.i_record_fragment, container, false);
        main_parent = container;
        initViews();

        setViewsListeners();

        // Both strips scroll horizontally in natural order, so the newest picture ends up on the
        // right; updateRecyclePicturesAdapter scrolls there.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setReverseLayout(false);
        recycleVoiceTags.setLayoutManager(linearLayoutManager);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());
        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager2.setReverseLayout(false);
        recycleCapturedPictures.setLayoutManager(linearLayoutManager2);


        updateRecyclePicturesAdapter();

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        isHelpShowed = mPrefs.getBoolean("ShowHelp", false); // getting Boolean
        // The fragment can be recreated while the service keeps recording. In that case start is
        // forced true, the ticker restarts, the button shows pause, and both strips are rebuilt
        // from the service's tags and pictures.
        if (isMyServiceRunning(BroadcastService.class)) {
            MainActivity.start = true;

            mHandler.postDelayed(mTickExecutor, 100);
            set_pause_btn();
            // Tags on the main strip can be removed but not saved, and no selection listener is
            // attached.
            updateRecycleTagsAdapter(false , true, null);
            updateRecyclePicturesAdapter();
        }
        mTimerTextView.setTypeface(typeFace);
        txtFileSize.setTypeface(typeFace);
        // The host must be MainActivity with a support action bar; any other host fails on this
        // cast.
        ActionBar actionBar = ((MainActivity)getActivity()).getSupportActionBar() ;
        actionBar.setDisplayHomeAsUpEnabled(true);



        manageIcons();
        util.loadGoogleAd(adView);

        // The flag is stored as true before the help is shown, so the overlay appears only on the
        // first view, even if it is closed early.
        if (!isHelpShowed) {

            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putBoolean("ShowHelp", true); // Storing boolean - true/false
            editor.apply(); // commit changes

            showAppUserHelp();
        }


        return  rootView;
    }

    /**
     * Binds every view field from rootView. It must run before setViewsListeners,
     * manageActivityTheme or tick touch these fields, or they are still null.
     */
    private void initViews() {

        recycleVoiceTags = (RecyclerView) rootView.findViewById(R.id.recycleVoiceTags);
        recycleCapturedPictures = (RecyclerView) rootView.findViewById(R.id.recycleCapturedPictures);

        mTimerTextView = (TextView) rootView.findViewById(R.id.timer);
        txtFileSize = (TextView) rootView.findViewById(R.id.txtFileSize);
        imgRecord = (ImageView) rootView.findViewById(R.id.imgRecord);


        imgCaptureImage = (ImageView) rootView.findViewById(R.id.imgCaptureImage);
        imgAddTag = (ImageView) rootView.findViewById(R.id.imgAddTag);
        img_list  =  rootView.findViewById(R.id.img_list);
        call_list = (ImageView) rootView.findViewById(R.id.call_list);
        imgStopVoice = (ImageView) rootView.findViewById(R.id.imgStopVoice);
        imgCancel = (ImageView) rootView.findViewById(R.id.imgCancelVoice);
        imgPause = (ImageView) rootView.findViewById(R.id.imgPuseVoice);

        adView = (AdView) rootView.findViewById(R.id.adView);


        // ConstraintLayout holding the recording action buttons; manageIcons slides it in and out,
        // and the theme colours its background.
        linearActions = (ConstraintLayout) rootView.findViewById(R.id.start_layour);

        // The ripple around the start area begins animating as soon as the views are bound and is
        // never stopped here.
        rippleBackground =  rootView.findViewById(R.id.lin_start_record);
        rippleBackground.startRippleAnimation();



    }

    /**
     * Routes all eight buttons to onClick, which dispatches on the view id.
     */
    public void setViewsListeners() {

        imgAddTag.setOnClickListener(this);
        imgCaptureImage.setOnClickListener(this);
        imgRecord.setOnClickListener(this);
        imgStopVoice.setOnClickListener(this);
        imgCancel.setOnClickListener(this);
        imgPause.setOnClickListener(this);
        img_list.setOnClickListener(this);
        call_list.setOnClickListener(this);

    }

    /**
     * Applies theme colours to the action bar and labels. The record icon is reset to the theme's
     * icon only when nothing is recording and no voiceTO is pending, so a pause icon shown during
     * a live recording is not overwritten.
     */
    private void manageActivityTheme() {

        this.theme = this.util.getApplicationTheme();

        linearActions.setBackgroundColor(theme.colorPrimary);
        mTimerTextView.setTextColor(this.theme.textColor2);


        txtFileSize.setTextColor(this.theme.textColor2);

        if (!MainActivity.start && BroadcastService.voiceTO == null) {
            imgRecord.setImageResource(this.theme.imgRecordIcon);
        }

    }

    private void manageIcons () {

        // The action bar stays visible while recording or while paused parts exist; for example,
        // after a pause start is false but pauseRecordedVoicesList has one entry, so the bar
        // remains.
        if (MainActivity.start || BroadcastService.pauseRecordedVoicesList.size() > 0) {


            this.layoutVisible.animateViewFromBottomToTop(linearActions, View.VISIBLE);

            // When the service reports isVoiceToAdded, the big button is switched back to the
            // record icon.
            if (BroadcastService.isVoiceToAdded) {

                set_record_btn();
            }

        } else {


            this.layoutVisible.animateViewFromBottomToTop(linearActions, View.GONE);

        }

    }


    /**
     * Swaps the big button to the record icon with a fade: fade out, then in onAnimationEnd change
     * the image and fade in. The listener is attached right after startAnimation; the animation
     * only runs on later frames, so the end callback still fires.
     */
    private void set_record_btn () {


        final Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        imgRecord.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                final Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                imgRecord.setImageResource(R.drawable.ic_recorder);
                imgRecord.startAnimation(in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }
    /**
     * Same fade-out, swap, fade-in sequence as set_record_btn, but ends on the pause icon.
     */
    private void set_pause_btn () {

        final Animation fadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
        imgRecord.startAnimation(fadeOut);

        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                final Animation in = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                imgRecord.setImageResource(R.drawable.ic_pause);
                imgRecord.startAnimation(in);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Merges all tags of the recording: first those of every paused part in pausedVoiceTagMap (in
     * keySet order), then those of the current voiceTO. Each string is split on ";" and duplicates
     * keep their first position. For example, paused "a;b;" and current "b;c;" give [a, b, c].
     * String.split drops trailing empty tokens, so the closing ";" adds no blank tag.
     */
    private String[] getAllRecordingVoiceTags() {

        List<String> tagsList = new ArrayList<>();

        // retrieve paused recording tags.
        if (BroadcastService.pausedVoiceTagMap.size() > 0) {

            for (long key : BroadcastService.pausedVoiceTagMap.keySet()) {

                // Paused parts whose tag string is null are skipped instead of split.
                if (BroadcastService.pausedVoiceTagMap.get(key) == null) {
                    continue;
                }

                String [] tags = BroadcastService.pausedVoiceTagMap.get(key).split(";");

                for (String tag : tags) {

                    if (tag == null || tagsList.contains(tag)) {
                        continue;
                    }

                    tagsList.add(tag);
                }
            }
        }

        // retrieve to be saved tags.
        if (BroadcastService.voiceTO != null && BroadcastService.voiceTO.getTags() != null) {

            String [] tags = BroadcastService.voiceTO.getTags().split(";");

            for (String tag : tags) {

                if (tag == null || tagsList.contains(tag)) {
                    continue;
                }

                tagsList.add(tag);

            }

        }

        return tagsList.toArray(new String[tagsList.size()]);
    }

    /**
     * Collects the pictures of every paused part from pictureTOSMap, skipping null entries and
     * entries without a file path. It then adds the current voiceTO's ";"-separated picture paths
     * as new PictureTO objects and returns the list sorted by registered date.
     */
    private List<PictureTO> getAllRecordingVoicePictures() {

        List<PictureTO> pictureTOList = new ArrayList<>();


        if (BroadcastService.pictureTOSMap.size() > 0) {

            for (long key : BroadcastService.pictureTOSMap.keySet()) {

                if (BroadcastService.pictureTOSMap.get(key) == null) {
                    continue;
                }

                List<PictureTO> pictures = BroadcastService.pictureTOSMap.get(key);

                for (PictureTO picture : pictures) {

                    if (picture == null || picture.getFilePath() == null) {
                        continue;
                    }

                    pictureTOList.add(picture);
                }
            }
        }

        if (BroadcastService.voiceTO != null && BroadcastService.voiceTO.getPictures() != null) {

            String [] pictures = BroadcastService.voiceTO.getPictures().split(";");

            for (String picture : pictures) {

                // Path tokens whose trimmed length is 10 characters or fewer are dropped; an
                // 11-character token is kept.
                if (picture == null || picture.trim().length() <= 10) {
                    continue;
                }

                // These objects carry only a file path, so their registered date is whatever
                // PictureTO holds by default when they are sorted below.
                PictureTO pictureTO = new PictureTO();
                pictureTO.setFilePath(picture);

                pictureTOList.add(pictureTO);

            }

        }

        //sort list by registration date, oldest first.
        Collections.sort(pictureTOList, (o1, o2) -> {

            // Returns -1, 0 or 1 by comparing the dates directly. Collections.sort is stable, so
            // pictures with equal dates keep the order they were collected in: paused map entries
            // first, then voiceTO paths.
            if (o1.getRegisteredDate() < o2.getRegisteredDate()) {
                return -1;
            } else {
                return o1.getRegisteredDate() == o2.getRegisteredDate() ? 0 : 1;
            }
        });

        return pictureTOList;
    }

    /**
     * Builds a new adapter from the service's current tags on every call instead of changing the
     * old one, so any change to the static state shows after one call. The flags and the listener
     * go straight to VoiceTagAdapter.
     */
    private void updateRecycleTagsAdapter(boolean saveEnabled , boolean removeEnabled, ITagListener listener) {

        recycleVoiceTagsAdapter = new VoiceTagAdapter(getActivity(), getAllRecordingVoiceTags(),
                saveEnabled , removeEnabled, listener);

        recycleVoiceTags.setAdapter(recycleVoiceTagsAdapter);
        recycleVoiceTags.invalidate();
    }

    /**
     * Rebuilds the picture strip from service state and scrolls to the last item, which the sort
     * makes the newest; with 3 pictures it scrolls to position 2. The count check avoids scrolling
     * to position -1 when the list is empty.
     */
    private void updateRecyclePicturesAdapter() {

        capturedPictureAdapter = new CapturedPictureAdapter(getActivity(), getAllRecordingVoicePictures());

        recycleCapturedPictures.setAdapter(capturedPictureAdapter);

        if (capturedPictureAdapter.getItemCount() > 0) {
            recycleCapturedPictures.scrollToPosition(capturedPictureAdapter.getItemCount() - 1);
        }

        recycleCapturedPictures.invalidate();

    }

    /**
     * Returns the screen to idle once a recording ends: stops button animations, restores default
     * texts, rebuilds both strips from what the service still holds, and sets start to false. That
     * flag is cleared before manageIcons so its check sees the idle state and hides the action bar
     * unless paused parts remain.
     */
    private void resetActivityUI() {

        imgCaptureImage.clearAnimation();
        imgAddTag.clearAnimation();
        mTimerTextView.setText(getResources().getString(R.string.timerDefaultText));
        txtFileSize.setText(getResources().getString(R.string.defaultFileSizeText));

        updateRecycleTagsAdapter(false, true, null);
        updateRecyclePicturesAdapter();
        MainActivity.start = false;

        imgRecord.setImageResource(theme.imgRecordIcon);
        manageIcons();

    }

    /**
     * Passes the typeface and the buttons to be explained to Util, which draws the help overlay.
     */
    public void showAppUserHelp () {

        util.showAppUserHelper(getActivity(), this.typeFace, this.linearActions, this.imgRecord, this.imgCaptureImage
                                    , this.imgAddTag, this.img_list, imgStopVoice, imgCancel, this.imgPause);

    }

    /**
     * Looks for a running service whose class name equals the given class's name; the first match
     * returns true, and no match returns false.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the ticker on each 100 ms run. The timer text is copied from the service on every
     * run; the file size, computed from the current file plus the size of paused parts, only when
     * onTickFileSize is 0.
     */
    private void tick() {

        mTimerTextView.setText(BroadcastService.time_string);

        if (onTickFileSize == 0) {

            // Any exception while building the size text, such as a null voiceTO between parts,
            // resets the timer label to its default text and lets the ticker continue.
            try {
                txtFileSize.setText(getResources().getString(R.string.fileSize)
                                    .concat(" ").concat(util.getCasualFileSize(BroadcastService.voiceTO.getFilePath(), BroadcastService.pausedVoicesFileSize)));

            } catch (Exception e) {

                mTimerTextView.setText(getResources().getString(R.string.timerDefaultText));
            }

        }

        // Trace: 0 refreshes the size and becomes 1; values 1 to 10 only count up; 10 becomes 11
        // and is reset to 0, so the next tick refreshes again.
        onTickFileSize++;

        if (onTickFileSize > 10) {
            onTickFileSize = 0;
        }

        txtFileSize.invalidate();

    }

    /**
     * Passes the picture bytes held in the static RecorderCaptureImageFragment.bytes to the
     * service and clears that buffer right away, so the same capture cannot be added twice. A null
     * result means nothing was stored, and the strip is left as it is.
     */
    public void addVoicePicture () {

        String newImage = BroadcastService.addVoicePicture (getActivity(), RecorderCaptureImageFragment.bytes);

        RecorderCaptureImageFragment.bytes = null;

        if (newImage == null) {
            return;
        }

        updateRecyclePicturesAdapter();

    }


    /**
     * Appends a tag to the current voiceTO, which must be non-null here because it is dereferenced
     * without a check. Blank input is ignored.
     */
    public void addVoiceTag(String item) {

        if (item == null || item.trim().isEmpty()) {
            return;
        }

        // retrieve current voiceTO tag list.
        String tags = BroadcastService.voiceTO.getTags();

        // generate tag list string & append new tag string.
        if (tags == null || tags.trim().length() == 0 || tags.split(";").length == 0) {
            // With no usable tags the list becomes "item;"; otherwise the tag is appended, so "a;"
            // plus "b" gives "a;b;". Duplicates are not checked here; getAllRecordingVoiceTags
            // hides them on display.
            tags = item + ";";
        } else {
            tags = tags + item + ";";
        }

        //set generated tag list to current voiceTO objecy.
        BroadcastService.voiceTO.setTags(tags);

        // While paused between parts, the new tag list is also stored in the paused tag map under
        // the voiceTO id and written to the database, so it survives with that part.
        if (!MainActivity.start && BroadcastService.pauseRecordedVoicesList.size() > 0) {

            BroadcastService.pausedVoiceTagMap.remove(BroadcastService.voiceTO.getId());
            BroadcastService.pausedVoiceTagMap.put(BroadcastService.voiceTO.getId(), BroadcastService.voiceTO.getTags());
            VoiceDA.getInstance(getActivity()).update(BroadcastService.voiceTO);
        }

        updateRecycleTagsAdapter(false , true, null);
        // Shows the capture button again once a tag has been added.
        imgCaptureImage.setVisibility(View.VISIBLE);
    }

    /**
     * Removes a tag by exact match from every paused part and from the current voiceTO, rebuilding
     * each ";"-list without it. For example, "a;b;c;" minus "b" gives "a;c;". Does nothing when
     * detached or when the tag is blank.
     */
    public void removeTagVoice (String tag) {

        if (getActivity() == null || tag == null || tag.trim().isEmpty()) {
            return;
        }

        if (BroadcastService.pausedVoiceTagMap.size() > 0) {

            // Iterates over a copy of the keys because the loop removes and re-puts map entries,
            // which would otherwise break the live keySet iteration.
            for (long key : new ArrayList<>(BroadcastService.pausedVoiceTagMap.keySet())) {

                String  tags = BroadcastService.pausedVoiceTagMap.get(key);

                if (tags == null || tags.trim().length() == 0) {
                    continue;
                }

                String [] itemArr = tags.split(";");
                String pausedTags = null;

                for (String item : itemArr) {

                    if (!item.equals(tag)) {

                        if (pausedTags == null || pausedTags.trim().length() == 0 || pausedTags.split(";").length == 0) {

                            pausedTags = item + ";";

                        } else {

                            pausedTags  = pausedTags.concat(item + ";");
                        }
                    }
                }

                // The entry is removed first and put back only if a tag is left, so a part whose
                // single tag was removed drops out of the map, and its stored tags become null in
                // the database.
                BroadcastService.pausedVoiceTagMap.remove(key);

                if (pausedTags != null) {
                    BroadcastService.pausedVoiceTagMap.put(key, pausedTags);
                }

                // Each paused part is also loaded from the database by its key and saved with the
                // new tag list.
                VoiceTO voiceTO = VoiceDA.getInstance(getActivity()).select(key);

                if (voiceTO != null) {
                    voiceTO.setTags(pausedTags);
                    VoiceDA.getInstance(getActivity()).update(voiceTO);
                }

            }
        }

        if (BroadcastService.voiceTO != null) {

            String mainTag = BroadcastService.voiceTO.getTags();

            if (mainTag != null && mainTag.trim().length() > 0) {


                // Rebuilt the same way as the paused lists; if the removed tag was the only one,
                // mainTag stays null and the voiceTO's tags are cleared.
                String [] tagList = mainTag.split(";");
                mainTag = null;

                for(String tagItem : tagList) {

                    if (!tagItem.equals(tag)) {

                        if (mainTag == null || mainTag.trim().length() == 0 || mainTag.split(";").length == 0) {
                            mainTag = String.format("%s;", tagItem);
                        } else {
                            mainTag = mainTag.concat( String.format("%s;", tagItem));
                        }

                    }

                }

            }

            BroadcastService.voiceTO.setTags(mainTag);
        }

        // Rebuilds the strip so the removed tag disappears.
        updateRecycleTagsAdapter(false , true, null);
    }

    /**
     * Clearing start makes the next ticker run skip rescheduling, which stops the timer display.
     */
    public void pauseRecordingUI () {

        MainActivity.start = false;
        set_record_btn();
    }

    /**
     * The ticker is posted before start is set, but its first run is 100 ms later on the same
     * thread, so it already sees start as true and keeps going.
     */
    public void resumeRecordingUI() {

        set_pause_btn();

        mHandler.postDelayed(mTickExecutor, 100);
        MainActivity.start = true;
    }

    /**
     * Ends the recording UI: dismisses the given dialog if any, resets the screen, reports success
     * or abort in a snackbar, and when playback is requested opens PlaySoundActivity and finishes
     * the host activity.
     */
    public void stopRecordingUI(Dialog dialog, boolean isPlayback, boolean isSuccess) {

        if (dialog != null) {
            dialog.dismiss();
        }

        resetActivityUI ();


        if (isSuccess) {

            util.showSnackBar(getActivity(), rootView, getResources().getString(R.string.fileSavingSuccessfully), Snackbar.LENGTH_LONG);

        } else {

            util.showSnackBar(getActivity(), rootView, getResources().getString(R.string.recordingAborted), Snackbar.LENGTH_LONG);

        }


        if (isPlayback) {
            Intent intent = new Intent(getActivity(), PlaySoundActivity.class);
            startActivity(intent);
            getActivity().finish();
        }

    }

    /**
     * Dispatches every button on the recording screen by view id.
     */
    @Override
    public void onClick(View fragView) {

        switch (fragView.getId()) {

            case R.id.imgStopVoice :

                // Stop and cancel do nothing when no recording is running and no paused parts
                // exist.
                if (!MainActivity.start && BroadcastService.pauseRecordedVoicesList.size() <= 0) {
                    break;
                }

                get_dir_name ();

               break;

            case R.id.imgAddTag :

                showAddTagDialog();
                break;

            // Starts the service only when it is not already running. Start is set before
            // manageIcons so the action bar slides in, and the service gets "general" as its
            // "file_dire" extra. Tapping while a recording runs only shows the capture button
            // again.
            case R.id.imgRecord :

                Intent intent = new Intent(getActivity().getApplicationContext(), BroadcastService.class);

                if(!isMyServiceRunning(BroadcastService.class)) {

                    MainActivity.start = true;

                    manageIcons();

                    intent.putExtra("file_dire", "general");
                    getActivity().startService(intent);

                    mHandler.postDelayed(mTickExecutor, 100);
                    set_pause_btn ();
                }

                imgCaptureImage.setVisibility(View.VISIBLE);

                break;

            case R.id.imgPuseVoice :

                pause_resume();

                break;

            case R.id.imgCaptureImage :

                // A tap arriving after the fragment is detached is ignored.
                if (getActivity() == null) {
                    return;
                }

                // Moves the host's pager to page index 2; other hosts are left as they are.
                if (getActivity() instanceof MainActivity){
                    ((MainActivity)getActivity()).viewPagerMain.setCurrentItem(2);
                }

                break;

            case R.id.imgCancelVoice :

                if (!MainActivity.start && BroadcastService.pauseRecordedVoicesList.size() <= 0) {
                    break;
                }

                CancelRecording();

                break;

            case R.id.img_list :

                // The recordings list opens only when nothing is being recorded or held as paused
                // parts.
                if (BroadcastService.voiceTO != null || BroadcastService.pauseRecordedVoicesList.size() > 0) {
                    break;
                }

                Intent intent_list = new Intent(getActivity(), PlaySoundActivity.class);
                startActivity(intent_list);

                break;


        }


    }

    /**
     * Toggles between pause and resume. Pausing needs an active recording whose voice has not yet
     * been added; resuming needs at least one paused part. Otherwise nothing happens. The action
     * strings must match the ones the service listens for, and the pause button icon is switched
     * to match the new state.
     */
    public void pause_resume() {

        if (MainActivity.start  && !BroadcastService.isVoiceToAdded ) {

            Intent intent = new Intent();
            intent.setAction("i.recorder.pause.recording");
            getActivity().sendBroadcast(intent);

            pauseRecordingUI ();

            imgPause.setImageResource(R.drawable.i_ic_resume);

        } else {

            if (BroadcastService.pauseRecordedVoicesList.size() > 0) {

                Intent intent = new Intent();
                intent.setAction("i.recorder.resume.recording");
                getActivity().sendBroadcast(intent);

                resumeRecordingUI ();

                imgPause.setImageResource(R.drawable.i_ic_pause);
            }
        }
    }

    public String get_dir_name() {

        // Pauses a running recording for the time the dialog is open. One already paused stays
        // paused.
        final boolean wasRecording = MainActivity.start && !BroadcastService.isVoiceToAdded;
        // Only a recording this dialog paused itself is resumed later by Cancel.
        if (wasRecording)
            pause_resume ();

        // Non-cancelable dialog that asks for the folder to save the recording into, either picked
        // from the list or typed. Both paths send the save broadcast with a "file_name" extra; the
        // service does the saving.
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_shop_online);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button btnOk = (Button) dialog.findViewById(R.id.OK) ;

        textView4 = (TextView) dialog.findViewById(R.id.textView4);


        final TextView textNo = (TextView) dialog.findViewById(R.id.cancel);
        // Closes the dialog without saving.
        textNo.setOnClickListener(view1 -> {

            // Cancel resumes only what the dialog paused.
            if (wasRecording)
                pause_resume();

            dialog.dismiss();
        });

        final EditText editText = (EditText) dialog.findViewById(R.id.get_dir_name);


        btnOk.setTypeface(typeFace);
        textNo.setTypeface(typeFace);
        editText.setTypeface(typeFace);
        textView4.setTypeface(typeFace);


        final ListView simpleList = (ListView) dialog.findViewById(R.id.list_item);

        // Lists the distinct folders of every stored voice. When none exist the list stays empty
        // and only typed names can be used.
        List<VoiceTO> folderList = VoiceDA.getInstance(getActivity()).selectAll();

        if (folderList.size() > 0) {

            // LinkedHashSet removes duplicates and keeps first-seen order; for folders [work,
            // home, work] the list shows [work, home].
            Set<String> folder = new LinkedHashSet<>() ;

            for (int i = 0; i < folderList.size(); i ++) {

                folder.add(folderList.get(i).getFolder() );

            }

            // The row layout and its icon are shared with the tag dialog; here each row gets the
            // folder icon and the app typeface.
            ArrayAdapter<String> simpleAdapter  = new ArrayAdapter<String>(getActivity(), R.layout.voice_list_folder_item, R.id.text_arabic, folder.toArray( new String[folder.size()]) ) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Get the Item from ListView
                    View view = super.getView(position, convertView, parent);

                    // Initialize a TextView for ListView each Item
                    TextView tv = (TextView) view.findViewById(R.id.text_arabic);
                    ImageView image_more = (ImageView) view.findViewById(R.id.image_more);

                    tv.setTypeface(typeFace);
                    image_more.setImageResource(R.drawable.i_ic_folder);

                    return view;

                }
            };

            simpleList.setAdapter(simpleAdapter);
            simpleList.setOnItemClickListener((parent, view, position, id1) -> {

                // The set is not changed after the adapter is built, so its array order matches
                // the adapter's positions.
                String fileName = folder.toArray()[position].toString();

                Intent intent = new Intent();
                intent.setAction("i.recorder.save.recording");
                intent.putExtra("file_name", fileName);
                getActivity().sendBroadcast(intent);

                dialog.dismiss();

            });
        }

        btnOk.setOnClickListener(view -> {

            // Only an empty field is rejected; a name made only of spaces is sent as typed.
            if (editText.getText().toString().isEmpty()) {


                editText.setError(getResources().getString(R.string.chooseOneFolderOrEnterFolderNewName));

            } else {


                String fileName = editText.getText().toString();

                Intent intent = new Intent();
                intent.setAction("i.recorder.save.recording");
                intent.putExtra("file_name", fileName);
                getActivity().sendBroadcast(intent);

                dialog.dismiss();

            }

        });

        return "file_name";

    }

    /**
     * Reuses the folder dialog layout to add a tag. The list shows the tags the current recording
     * already has, and typing two or more characters fills a strip of matching tags from stored
     * voices. Tapping a suggestion adds it at once and closes the dialog.
     */
    public void showAddTagDialog() {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_shop_online);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.show();

        util.getApplicationTheme();

        Button btnOk = (Button) dialog.findViewById(R.id.OK) ;

        textView4 = (TextView) dialog.findViewById(R.id.textView4);
        textView4.setText(getResources().getString(R.string.addTagForRecordingVoice));

        final TextView textNo = (TextView) dialog.findViewById(R.id.cancel);
        textNo.setOnClickListener(view1 ->  dialog.dismiss());

        final EditText editText = (EditText) dialog.findViewById(R.id.get_dir_name);

        btnOk.setTypeface(typeFace);
        textNo.setTypeface(typeFace);
        editText.setTypeface(typeFace);
        textView4.setTypeface(typeFace);

        final ListView simpleList = (ListView) dialog.findViewById(R.id.list_item);

        // The existing tags are only displayed; the list gets no item click handler.
        String [] tagArray = getAllRecordingVoiceTags();

        if (tagArray.length > 0) {

            ArrayAdapter<String> simpleAdapter  = new ArrayAdapter<String>(getActivity(), R.layout.voice_list_folder_item, R.id.text_arabic, tagArray) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Get the Item from ListView
                    View view = super.getView(position, convertView, parent);

                    // Initialize a TextView for ListView each Item
                    TextView tv = (TextView) view.findViewById(R.id.text_arabic);
                    ImageView image_more = (ImageView) view.findViewById(R.id.image_more);

                    tv.setTypeface(typeFace);
                    image_more.setImageResource(R.drawable.i_ic_tag_small);

                    return view;

                }

            };

            simpleList.setAdapter(simpleAdapter);
        }

        btnOk.setOnClickListener(view -> {

            if (editText.getText().toString().isEmpty()) {


                editText.setError(getResources().getString(R.string.chooseOneFolderOrEnterFolderNewName));

            } else {


                // Adds the typed tag through addVoiceTag, which also writes it to the paused part
                // when the recording is paused.
                addVoiceTag(editText.getText().toString());

                dialog.dismiss();

            }

        });


        recycleTagsSuggestion = (RecyclerView) dialog.findViewById(R.id.recycleTagsSuggestion);

        recycleTagsSuggestion.setVisibility(View.VISIBLE);

         // The suggestion strip starts with an empty, read-only adapter; tags in it cannot be
         // saved or removed.
         recycleVoiceTagsSuggestionAdapter = new VoiceTagAdapter(getActivity(), new String[]{}, false , false, null);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        linearLayoutManager.setReverseLayout(false);
        recycleTagsSuggestion.setLayoutManager(linearLayoutManager);

        recycleTagsSuggestion.setAdapter(this.recycleVoiceTagsSuggestionAdapter);


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {}

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fewer than two characters clears the suggestions by swapping in an empty adapter
                // instead of querying the database.
                if (s.length() < 2) {

                    recycleVoiceTagsSuggestionAdapter = new VoiceTagAdapter(getActivity(), new String[]{}, false , false, null);

                    recycleTagsSuggestion.setAdapter(recycleVoiceTagsSuggestionAdapter);

                    return;
                }


                // Stored voices matching the typed text are loaded, and their ";"-lists are split
                // and filtered again by a case-sensitive substring check. For example, "wo"
                // against "work;home;" suggests only "work". The LinkedHashSet removes repeats
                // across voices.
                List<VoiceTO> voiceTOList = VoiceDA.getInstance(getActivity()).selectBaseTag(s.toString());

                Set<String> removdupSet =  new LinkedHashSet<>();

                for (VoiceTO voiceTOListItem: voiceTOList) {

                    String baseTag = voiceTOListItem.getTags();

                    if ( baseTag == null) {
                        continue;
                    }

                    String [] baseTagSplit = baseTag.split(";");

                    for (String tag : baseTagSplit) {

                        if (tag.contains(s)) {

                            removdupSet.add(tag);
                        }
                    }

                }


                // Each keystroke of two or more characters builds a new adapter whose listener
                // adds the picked tag and closes the dialog.
                recycleVoiceTagsSuggestionAdapter = new VoiceTagAdapter(getActivity(), removdupSet.toArray( new String[removdupSet.size()]), false , false, new ITagListener() {
                    @Override
                    public void setSelectedTag(String tag) {

                        addVoiceTag(tag);

                        dialog.dismiss();
                    }
                });

                recycleTagsSuggestion.setAdapter(recycleVoiceTagsSuggestionAdapter);

            }
        });

    }

    /**
     * Asks for confirmation, then sends the save broadcast without a "file_name" extra, unlike
     * get_dir_name.
     */
    public void saveRecordingVoiceFile () {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_save_file);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        util.getApplicationTheme();

        Button btnOk = (Button) dialog.findViewById(R.id.btn_yes) ;
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_no);

        btnCancel.setOnClickListener(view -> dialog.dismiss());
        btnOk.setOnClickListener(view -> {

            Intent intent = new Intent();
            intent.setAction("i.recorder.save.recording");
            getActivity().sendBroadcast(intent);

            dialog.dismiss();

        });


    }


    /**
     * Asks for confirmation, then sends the cancel broadcast to the service; the No button only
     * closes the dialog.
     */
    public void CancelRecording () {

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_cancel_record);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        util.getApplicationTheme();

        Button btnOk = (Button) dialog.findViewById(R.id.btn_yes) ;
        Button btnCancel = (Button) dialog.findViewById(R.id.btn_no);

        btnCancel.setOnClickListener(view -> dialog.dismiss());
        btnOk.setOnClickListener(view -> {

            Intent intent = new Intent();
            intent.setAction("i.recorder.cancel.recording");
            getActivity().sendBroadcast(intent);

            dialog.dismiss();

        });

        btnCancel.setOnClickListener(view1 -> {

            dialog.dismiss();

        });


    }

}
