/*
 * Plays recorded voice files and manages them from a two-page ViewPager that holds a voice list
 * fragment and an image gallery fragment, with a player panel below. The list fragment's public
 * counter acts as a navigation depth that this activity reads and changes: 0 shows categories, and
 * 1 shows the voices of one category. playSound, onBackPressed and the toolbar home button all
 * branch on that depth. Once a file plays, two Handler loops poll the MediaPlayer every 100 ms to
 * move the seek bar and the elapsed-time label. Deleting a voice removes its picture files and
 * rows before its own file and row.
 */
package sydevia.irecorder.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sydevia.irecorder.R;
import sydevia.irecorder.model.da.PictureDA;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.PictureTO;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.adapter.PlaySoundViewPagerAdapter;
import sydevia.irecorder.view.fragments.ImageGalleyFragment;
import sydevia.irecorder.view.fragments.PlaySoundListViewFragment;

/**
 * The activity is itself the click listener for every player control, the completion listener of
 * each player it creates, and the seek bar's change listener.
 */
public class PlaySoundActivity extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    private AdView adView;

    private Util util;
    /**
     * Read once in onCreate; onResume reapplies colours from this same object on every resume.
     */
    private ThemeManager.Theme theme = null;

    /**
     * Created when the activity is constructed, so playSound and the back handling can read
     * counter, voiceTOS and voiceListSelectedId on these instances; the same objects are handed to
     * the pager adapter.
     */
    private PlaySoundListViewFragment playSoundListViewFragment = new PlaySoundListViewFragment();
    private ImageGalleyFragment imageGalleyFragment = new ImageGalleyFragment();

    private ViewPager viewPager1 = null;
    private PlaySoundViewPagerAdapter playSoundViewPagerAdapter = null;


    private MediaPlayer mediaPlayer;
    /**
     * Each handler drives one polling runnable. Both are created on the thread that constructs the
     * activity, so their callbacks run on the UI thread.
     */
    private Handler mMyHandler = new Handler();
    private Handler durationHandler = new Handler();

    private Typeface typeface = null;

    private String tag = null;
    /**
     * Playback positions in milliseconds. mStartTime is also the base that the ±10 s jump adds to.
     */
    private double mStartTime = 0;
    private double mFinalTime = 0;
    /**
     * When true, onCompletion calls playSound again with voiceFilePath, so the same file restarts
     * after it ends.
     */
    private boolean isShuffling = false;
    private String voiceFilePath = null;

    private Toolbar toolbar = null;
    private RelativeLayout relativeLayoutMedia = null;
    private LinearLayout linearActions = null;
    private ImageView imgSearch = null;
    private TextView textView_titel = null;
    private TextView txtVoiceSpeed = null;
    private ImageView play_sond = null;
    private ImageView imgPlayerIncrease = null;
    private ImageView imgPlayerDecrease = null;
    private ImageView imgShuffle = null;
    public TextView time_end = null;
    public TextView time_start = null;
    private SeekBar mSeekbar = null;


    /**
     * The theme is fetched before super.onCreate so that setTheme can take effect before any view
     * is inflated.
     */
    protected void onCreate(Bundle savedInstanceState) {
        util = Util.getInstance(this);
        theme = util.getApplicationTheme();

        setTheme(theme.applicationTheme);
        super.onCreate(savedInstanceState);

        tag = getIntent().getStringExtra("tag");
        typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.appFontPath));


        //set arguments to list view
        Bundle bundle = new Bundle();
        bundle.putString("tag", tag);

        // Only the presence of the "isShortcut" key is tested; shortcutID falls back to 0 when
        // that extra is missing.
        if(getIntent().hasExtra("isShortcut")) {
            bundle.putLong("shortcutID", getIntent().getLongExtra("shortcutID", 0));
        }
        // The arguments are set before the pager adapter attaches the fragment, so the fragment
        // can read tag when it is created.
        playSoundListViewFragment.setArguments(bundle);
        //set layout
        setContentView(R.layout.activity_play_sound);

        // initViews must run first, because the listener setup and the later view calls
        // dereference the fields it fills.
        initViews();
        setViewsListeners();
        initPlayer();
        mSeekbar.setClickable(false);

        // On versions before Android M, the two jump buttons are hidden rather than disabled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            imgPlayerDecrease.setVisibility(View.INVISIBLE);
            imgPlayerIncrease.setVisibility(View.INVISIBLE);
        }

        //hide the player panel until a voice is played
        relativeLayoutMedia.setVisibility(View.GONE);
        play_sond.setImageResource(R.drawable.i_ic_play_btn);
        // The button stays disabled until playSound creates a player for an existing file and
        // enables it.
        play_sond.setEnabled(false);


        //init viewpager
        initViewPagerAdapter();

        //set initial toolbar title
        textView_titel.setText(getResources().getString(R.string.categories));
        // The toolbar's own title is cleared below; the visible title is the custom text_toolbar
        // view.
        setSupportActionBar(toolbar);

        //set back button to toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle("");
            Drawable drawable = getResources().getDrawable(R.drawable.ic_arrow_back);
            getSupportActionBar().setHomeAsUpIndicator(drawable);
        }

        textView_titel.setTypeface(typeface);
        imgSearch.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Colours are reapplied on each resume from the theme captured in onCreate.
        manageActivityTheme();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        adView = findViewById(R.id.adView);
        viewPager1 = findViewById(R.id.viewPager);
        relativeLayoutMedia = findViewById(R.id.relativeLayoutMedia);
        linearActions = findViewById(R.id.linearActions);
        imgSearch = findViewById(R.id.imgSearch);
        textView_titel = findViewById(R.id.text_toolbar);
        txtVoiceSpeed = findViewById(R.id.txtVoiceSpeed);
        play_sond = findViewById(R.id.media_play);
        imgPlayerIncrease = findViewById(R.id.imgPlayerIncrease);
        imgPlayerDecrease = findViewById(R.id.imgPlayerDecrease);
        imgShuffle = findViewById(R.id.imgShuffle);
        time_end = findViewById(R.id.text_end);
        time_start = findViewById(R.id.text_start);
        mSeekbar = findViewById(R.id.seekBar);
    }
    private void setViewsListeners() {
        txtVoiceSpeed.setOnClickListener(this);
        imgPlayerIncrease.setOnClickListener(this);
        imgPlayerDecrease.setOnClickListener(this);
        imgShuffle.setOnClickListener(this);
        play_sond.setOnClickListener(this);
        imgSearch.setOnClickListener(this);
    }
    private void manageActivityTheme() {
        toolbar.setBackgroundColor(theme.colorPrimaryDark);
        linearActions.setBackgroundColor(theme.textColor2);
        imgPlayerIncrease.setColorFilter(theme.colorPrimary);
        imgPlayerDecrease.setColorFilter(theme.colorPrimary);
        imgShuffle.setColorFilter(theme.colorPrimary);
        txtVoiceSpeed.setTextColor(theme.colorPrimary);
        time_start.setTextColor(theme.colorPrimary);
        time_end.setTextColor(theme.colorPrimary);
        imgSearch.setColorFilter(theme.colorPrimary);
        textView_titel.setTextColor(theme.textColor2);

    }
    /**
     * Creates a player with no data source. playSound stops and releases whatever player is held
     * before it replaces it.
     */
    private void initPlayer(){
        mediaPlayer = new MediaPlayer();
    }
    /**
     * Null-safe because removeDialog and onDestroy set mediaPlayer to null; both polling runnables
     * and the speed change rely on this check.
     */
    public boolean isPlayerPlaying() {
         return (mediaPlayer != null && mediaPlayer.isPlaying());
    }
    /**
     * Page 1 is the one that showImageGalleryFragment selects. An offscreen limit of 2 keeps both
     * pages' fragments alive while the user swipes.
     */
    private void initViewPagerAdapter() {
        playSoundViewPagerAdapter  = new PlaySoundViewPagerAdapter(getSupportFragmentManager(), playSoundListViewFragment, imageGalleyFragment);
        viewPager1.setCurrentItem(0);
        viewPager1.setOffscreenPageLimit(2);
        viewPager1.setAdapter(playSoundViewPagerAdapter);
    }
    public void updateTextViewTitle1(String title){
        textView_titel.setText(title);
    }

    private void manageShufflingView() {
        if(isShuffling ) {
            imgShuffle.setImageResource(R.drawable.shuffle_on);
        } else {
            imgShuffle.setImageResource(R.drawable.shuffle_off);
        }
    }
    /**
     * Request code 100 matches the search launch in onClick. The VoiceTO chosen in search goes to
     * the list fragment's item-click handler, as if it had been tapped in the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            VoiceTO  voiceTO = (VoiceTO) data.getSerializableExtra("data");
            playSoundListViewFragment.iSoundListItemActions.onSoundItemClick(voiceTO);

        }
    }
    /**
     * The first call at depth 0 only raises counter to 1 and plays nothing. Later calls check the
     * file, point the gallery at the selected voice, show the panel and replace the player. For
     * example, when counter is 0 it becomes 1 and the method returns; the next call finds counter
     * at 1 and starts playback.
     */
    public void playSound(String filePath, boolean isShuffling) {
        this.voiceFilePath = filePath;
        this.isShuffling = isShuffling;
        manageShufflingView();



        if (playSoundListViewFragment.counter == 0) {
            playSoundListViewFragment.counter++;
        } else {



            // When the file is missing, a snackbar shows and then onBackPressed runs, which at
            // depth 1 on page 0 stops the player and returns to the categories.
            if ( filePath == null || !util.isFileExists(filePath)) {
                util.showSnackBar(PlaySoundActivity.this, findViewById(R.id.bg_dark), getResources().getString(R.string.voiceFileDoesNotExists), Snackbar.LENGTH_LONG);
                onBackPressed();
                return;
            }

            imageGalleyFragment.updatePage(playSoundListViewFragment.voiceListSelectedId);


            relativeLayoutMedia.setVisibility(View.VISIBLE);

            if (mediaPlayer == null) {
                initPlayer();
            }
            // The previous player is stopped and released before its reference is overwritten, so
            // its native resources are freed.
            mediaPlayer.stop();
            mediaPlayer.release();
            File file = new File(filePath);
            Uri myUri = Uri.fromFile(file);
            // MediaPlayer.create returns an already prepared player, so start() can follow with no
            // prepare() call. The previous player is stopped and released just above before this
            // reference replaces it.
            mediaPlayer = MediaPlayer.create(PlaySoundActivity.this, myUri);
            // A file that cannot be decoded gives no player: the failure shows and the player panel
            // closes.
            if (mediaPlayer == null) {
                util.showSnackBar(PlaySoundActivity.this, findViewById(R.id.bg_dark), getResources().getString(R.string.failed_message), Snackbar.LENGTH_LONG);
                relativeLayoutMedia.setVisibility(View.GONE);
                return;
            }
            // The order here is enable the button, start the player, show the pause icon, then
            // call play(). play() reads the duration and starts the polling loops, which only
            // continue while isPlaying() is true.
            play_sond.setEnabled(true);
            mediaPlayer.start();
            play_sond.setImageResource(R.drawable.i_ic_pause_btn);
            play();
        }
    }
    /**
     * The home arrow mirrors onBackPressed: depth 0 leaves the activity, and depth 1 either
     * returns from the gallery page or closes the list. At any other depth the branch does
     * nothing.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (playSoundListViewFragment.counter == 0)
                super.onBackPressed();
            else if (playSoundListViewFragment.counter == 1) {

                if (viewPager1.getCurrentItem() == 1) {
                    viewPager1.setCurrentItem(0);
                } else {
                    if (mediaPlayer != null)
                        mediaPlayer.stop();
                    relativeLayoutMedia.setVisibility(View.GONE);
                    playSoundListViewFragment.listViewSetAdapter1();
                     /*
                set toolbar title on back pressed
                 */
                    textView_titel.setText(getResources().getString(R.string.categories));
                    playSoundListViewFragment.counter--;
                }
            }
        }
        // The call reaches super for every item, including home, after the branch above has run.
        return super.onOptionsItemSelected(item);
    }
    /******************************************
     * Play Sound
     ********************************/
    public void play() {
        mSeekbar.setVisibility(View.VISIBLE);
        mSeekbar.setMax(mediaPlayer.getDuration());
        mFinalTime = mediaPlayer.getDuration();
        mStartTime = mediaPlayer.getCurrentPosition();
        time_end.setText(String.format("%d : %d ",
                TimeUnit.MILLISECONDS.toMinutes((long) mFinalTime),
                TimeUnit.MILLISECONDS.toSeconds((long) mFinalTime) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) mFinalTime)))
        );
        mediaPlayer.setOnCompletionListener(this);
        mSeekbar.setProgress(mediaPlayer.getCurrentPosition());
        // Each call posts a fresh copy of both runnables. They end themselves once the player is
        // no longer playing, and pause/resume calls play() again to restart them.
        durationHandler.postDelayed(updateSeekBarTime, 100);

        mSeekbar.setOnSeekBarChangeListener(this);
        mMyHandler.postDelayed(updateSongTime, 100);
    }
    /**
     * The gallery opens only once a category is open, that is when counter is above 0.
     */
    public void showImageGalleryFragment() {
        if (playSoundListViewFragment.counter > 0) {
            viewPager1.setCurrentItem(1);
            viewPager1.invalidate();
        }
    }
    public void changeSeekBarStatus(long position) {
        // The position is narrowed to int for seekTo. This assumes a player exists.
        mediaPlayer.seekTo((int) position);
    }
    /**
     * Runs every 100 ms while the player is playing and stops rescheduling itself once it pauses,
     * finishes or is released. It updates the seek bar and the elapsed label, using the same
     * minutes/seconds split as play().
     */
    private Runnable updateSeekBarTime = new Runnable() {
        public void run() {
            if (isPlayerPlaying()) {
                mStartTime = mediaPlayer.getCurrentPosition();
                mSeekbar.setProgress((int) mStartTime);
                time_start.setText(String.format("%d : %d ",
                        TimeUnit.MILLISECONDS.toMinutes((long) mStartTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) mStartTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) mStartTime)))
                );
                durationHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * A second loop that moves the seek bar progress without the label; it stops under the same
     * condition as updateSeekBarTime.
     */
    private Runnable updateSongTime = new Runnable() {
        public void run() {
            if (isPlayerPlaying()) {
                mStartTime = mediaPlayer.getCurrentPosition();
                mSeekbar.setProgress((int) mStartTime);
                mMyHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Asks for confirmation and deletes on OK. Inside a category (counter > 0), position indexes
     * the list fragment's voiceTOS and only that voice is removed. At the category level, every
     * voice that VoiceDA returns for dir is removed.
     */
    public void removeDialog(final int position, final String dir) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.alert_delete_url);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();



        final Button btnExit = (Button) dialog.findViewById(R.id.Exit);
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });




        final Button btnOK = (Button) dialog.findViewById(R.id.OK);
        TextView textView = (TextView)dialog.findViewById(R.id.textView);

        btnExit.setTypeface(typeface);
        btnOK.setTypeface(typeface);
        textView.setTypeface(typeface);


        btnOK.setOnClickListener(view -> {


            if (playSoundListViewFragment.counter > 0) {
                VoiceTO voiceTO = playSoundListViewFragment.voiceTOS.get(position);

                // The player is released and nulled before its file is deleted. This makes
                // isPlayerPlaying false and makes the next playSound create a new player.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                deleteVoiceFromDB(voiceTO.getId(), voiceTO.getFilePath());
                dialog.dismiss();
                relativeLayoutMedia.setVisibility(View.GONE);


                // The adapter is reset first and then the directory list is reloaded, so the
                // deleted entry disappears from the open category.
                playSoundListViewFragment.listViewSetAdapter1();
                util.showSnackBar(PlaySoundActivity.this, findViewById(R.id.bg_dark), getResources().getString(R.string.fileDeletedSuccessfully), Snackbar.LENGTH_LONG);
                playSoundListViewFragment.reloadListViewDirectory();
            } else {
                // At the category level, dir selects the folder, and each voice in it is deleted
                // along with its pictures.
                List<VoiceTO> list = VoiceDA.getInstance(PlaySoundActivity.this).selectAll(dir);
                for (VoiceTO voiceTO : list) {
                    deleteVoiceFromDB(voiceTO.getId(), voiceTO.getFilePath());
                }
                dialog.dismiss();
                util.showSnackBar(PlaySoundActivity.this, findViewById(R.id.bg_dark), getResources().getString(R.string.folderDeletedSuccessfully), Snackbar.LENGTH_LONG);
                playSoundListViewFragment.reloadListView();
            }
        });
    }
    /**
     * For each picture row of voice id, the file is deleted and then the row. After that the voice
     * file is deleted, and finally the voice row.
     */
    public void deleteVoiceFromDB(long id, String filePath) {
        List<PictureTO> pictureTOList = PictureDA.getInstance(this).selectAll(id);
        if (pictureTOList.size() > 0) {
            for (PictureTO pictureTO : pictureTOList) {
                util.deleteFile(pictureTO.getFilePath());
                PictureDA.getInstance(this).delete(pictureTO.getId());
            }
        }
        util.deleteFile(filePath);
        VoiceDA.getInstance(this).delete(id);
    }
    /**
     * Copies src to dest in 1 KB chunks. The nested finally blocks close the output before the
     * input, and they close the input even when opening the output throws.
     */
    public void copy(File src, File dest) throws IOException {
        InputStream is = new FileInputStream(src);
        try {
            OutputStream os = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. Each chunk writes only
                // the len bytes that were actually read.
                while ((len = is.read(buf)) > 0) {
                    os.write(buf, 0, len);
                }
            } finally {
                os.close();
            }
        } finally {
            is.close();
        }
    }
    /**
     * Depth 0 leaves the activity. Depth 1 on the gallery page goes back to page 0. Otherwise it
     * stops playback, hides the panel, restores the category list and title, and lowers counter to
     * 0.
     */
    public void onBackPressed() {

        if (playSoundListViewFragment.counter == 0) {
            super.onBackPressed();
        } else if (playSoundListViewFragment.counter == 1) {
            if (viewPager1.getCurrentItem() == 1) {
                viewPager1.setCurrentItem(0);
            } else {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                }
                relativeLayoutMedia.setVisibility(View.GONE);

                playSoundListViewFragment.listViewSetAdapter1();
                textView_titel.setText(getResources().getString(R.string.categories));
                playSoundListViewFragment.counter--;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // stop() can throw IllegalStateException in some player states. It is wrapped so that the
        // release below still runs.
        try {
            if (mediaPlayer != null)
                mediaPlayer.stop();
        } catch (Exception e) {
            //
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }
    //rewind and forward
    private void changePlayerPosition(int timeMillis) {
        if ((mediaPlayer != null) && mediaPlayer.isPlaying()) {
            mStartTime += timeMillis;
            mediaPlayer.seekTo((int) mStartTime);
        }
    }

    /**
     * PlaybackParams exists only from Android M, and the speed changes only while playing; in
     * every other case the call is a no-op.
     */
    private void changePlayerSpeed(float value) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPlayerPlaying()) {
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(value));
        }
    }

    @Override
    public void onClick(View v) {
        // Every control registered in setViewsListeners is routed through this switch by view id.
        switch (v.getId()) {
            case R.id.imgPlayerDecrease:
                changePlayerPosition(- 10000);
                break;
            case R.id.imgPlayerIncrease:
                changePlayerPosition( + 10000);
                break;
            case R.id.imgShuffle:
                isShuffling = !isShuffling;
                manageShufflingView();
                break;
            case R.id.imgSearch:
                // The current depth is sent as "type", and the result returns through
                // onActivityResult under request code 100.
                Intent intent = new Intent(PlaySoundActivity.this, SearchActivity.class);
                intent.putExtra("type",playSoundListViewFragment.counter);
                startActivityForResult(intent, 100);
                break;
            case R.id.media_play:
                // Toggles pause and resume. On resume the gallery page is refreshed for the
                // selected voice. Both branches call play() so that the polling loops restart.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    play_sond.setImageResource(R.drawable.i_ic_play_btn);
                } else {
                    imageGalleyFragment.updatePage(playSoundListViewFragment.voiceListSelectedId);
                    mediaPlayer.start();
                    play_sond.setImageResource(R.drawable.i_ic_pause_btn);
                }
                play();
                break;
            case R.id.txtVoiceSpeed:
                // The speed menu opens only during playback. The label is set from the chosen item
                // whether or not changePlayerSpeed applied the speed.
                if (!isPlayerPlaying()) return;
                PopupMenu popup = new PopupMenu(PlaySoundActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.player_speeds, popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.speed1:
                                changePlayerSpeed(2.0f);
                                txtVoiceSpeed.setText("2X");
                                return true;
                            case R.id.speed2:
                                changePlayerSpeed(1.5f);
                                txtVoiceSpeed.setText("1.5X");
                                return true;
                            case R.id.speed3:
                                changePlayerSpeed(1.25f);
                                txtVoiceSpeed.setText("1.25X");
                                return true;
                            case R.id.speed4:
                                changePlayerSpeed(1f);
                                txtVoiceSpeed.setText("1X");
                                return true;
                            case R.id.speed5:
                                changePlayerSpeed(0.75f);
                                txtVoiceSpeed.setText("0.75X");
                                return true;
                            case R.id.speed6:
                                changePlayerSpeed(0.5f);
                                txtVoiceSpeed.setText("0.5X");
                                return true;
                        }
                        return true;
                    }
                });
                break;
        }
    }
    /*
      On Media Play Complete
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        play_sond.setImageResource(R.drawable.i_ic_play_btn);
        viewPager1.setCurrentItem(0);
        viewPager1.invalidate();
        if(voiceFilePath != null && isShuffling)
            playSound(voiceFilePath, true);
    }
    /*
        On Progress Changed
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (mediaPlayer != null && fromUser) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * These tracking callbacks are required by SeekBar.OnSeekBarChangeListener. Seeking already
     * happens in onProgressChanged.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
