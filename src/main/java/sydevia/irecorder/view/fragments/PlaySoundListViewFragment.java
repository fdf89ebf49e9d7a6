/*
 * Shows the user's saved voice recordings in a RecyclerView in one of two modes chosen by counter:
 * at 0 a folder list built by grouping every voice from VoiceDA by folder, with per-folder counts,
 * and above 0 the voices of one folder or one tag. Each load builds a new SoundListRecycleAdapter
 * and hands it iSoundListItemActions, so taps and row-tool presses come back here to open a
 * folder, play a voice through PlaySoundActivity, or open a popup menu. Menu actions (rename,
 * move, remove, ringtone, share, duplicate, shortcut, edit, details, Drive sign-in) write through
 * VoiceDA or PictureDA and then reload the list. The row positions they receive index folderList
 * in folder mode and voiceTOS in voice mode, so those lists and counter must match whatever the
 * adapter is showing. The host activity must be a PlaySoundActivity, because several paths cast to
 * it.
 */
package sydevia.irecorder.view.fragments;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sydevia.irecorder.ISoundListItemActions;
import sydevia.irecorder.R;
import sydevia.irecorder.model.da.PictureDA;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.PictureTO;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.activity.FileDetailsActivity;
import sydevia.irecorder.view.activity.PlaySoundActivity;
import sydevia.irecorder.view.activity.VoiceEditorActivity;
import sydevia.irecorder.view.adapter.SoundListRecycleAdapter;
import sydevia.irecorder.view.dialog.DialogManager;

/**
 * Implements OnRefreshListener so that the swipe-down gesture and the first load in onCreateView
 * both go through onRefresh.
 */
public class PlaySoundListViewFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {


    private AdView adView;
    private Util util = null;
    private ThemeManager.Theme theme = null;
    /**
     * Mode switch read by nearly every method here: 0 means the folder list, any positive value
     * means a voice list. It is public so other code can change it. Within this file only the tag
     * path in onRefresh sets it, to 1.
     */
    public int counter = 0;
    /**
     * Id of a voice passed in through the arguments; 0 means none. listViewSetAdapter1 resets it
     * to 0 after one use, so later refreshes do not open that voice again.
     */
    private long shortcutID = 0;
    private TextView textView4;
    private Typeface typeFace;
    /**
     * In folder mode this holds every voice; in voice mode it holds only the voices on screen, and
     * voice row positions index it.
     */
    public List<VoiceTO> voiceTOS = null;
    /**
     * Distinct folder names in the order they first appear among the voices. Folder row positions
     * index this list.
     */
    public List<String> folderList = null;
    public int voiceListSelectedPos;
    public long voiceListSelectedId;
    public static VoiceTO voiceTO;
    /**
     * Index into folderList of the folder last opened by position. reloadListViewDirectory uses it
     * to know which folder to query again.
     */
    public int folderListSelectedPos;
    /**
     * Tag taken from the arguments. When it is set, the fragment opens straight on the voices
     * carrying that tag instead of the folder list.
     */
    private String tag = null;
    /**
     * Folder whose voices are shown. It stays null in tag mode, and onRefresh uses that null to
     * query the tag instead of a folder.
     */
    private String folder = null;
    private View rootView = null;
    private SwipeRefreshLayout swipeRefreshLayout = null;
    private RecyclerView recycleView = null;
    private TextView txtEmpty = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments() must return a Bundle, so the fragment has to be created with arguments,
        // or this line throws.
        tag = getArguments().getString("tag");
        shortcutID = getArguments().getLong("shortcutID", 0);

        System.out.println("--------->" + shortcutID);
        this.util = Util.getInstance(getActivity());
        theme = util.getApplicationTheme();
        // change the Font of the TextView
        String fontPath = getResources().getString(R.string.appFontPath);
        // The typeface is loaded once here and reused for every dialog and popup list built later.
        typeFace = Typeface.createFromAsset(getActivity().getAssets(), fontPath);
        rootView = inflater.inflate(R.layout.play_sound_list_view, container, false);
        /*
         * manage views
         */
        txtEmpty = rootView.findViewById(R.id.txtEmpty);
        // All views and the layout manager must be set before onRefresh runs, because onRefresh
        // writes the refresh state and sets the adapter on these views.
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        recycleView = rootView.findViewById(R.id.recycleView);
        LinearLayoutManager linManager = new LinearLayoutManager(getActivity());
        linManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Not reversed, so the first item of each list is drawn at the top.
        linManager.setReverseLayout(false);
        recycleView.setLayoutManager(linManager);
        // The listener is attached before the first load so that later swipes also reach
        // onRefresh.
        setViewsListeners();
        // The first data load happens here, while the view is created, not in onStart.
        onRefresh();
        adView = rootView.findViewById(R.id.adView);
        util.loadGoogleAd(adView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    /*
     * ------ add listener to views ----
     */
    private void setViewsListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);

    }

    /*
     * --- manage visibility of the Views ---
     */
    private void manageViewsVisibility() {
        // Checks only the list that belongs to the current mode and picks the matching empty-state
        // text, so it must be called after that list has been refreshed.
        if (counter == 0) {
            if (folderList == null || folderList.size() == 0) {
                recycleView.setVisibility(View.GONE);
                txtEmpty.setText(getResources().getString(R.string.folderListEmpty));
                txtEmpty.setVisibility(View.VISIBLE);
            } else {
                recycleView.setVisibility(View.VISIBLE);
                // The text is cleared as well as hidden, so no stale message remains.
                txtEmpty.setText("");
                txtEmpty.setVisibility(View.GONE);
            }
        } else {
            if (voiceTOS == null || voiceTOS.size() == 0) {
                recycleView.setVisibility(View.GONE);
                txtEmpty.setText(getResources().getString(R.string.voiceListEmpty));
                txtEmpty.setVisibility(View.VISIBLE);
            } else {
                recycleView.setVisibility(View.VISIBLE);
                txtEmpty.setText("");
                txtEmpty.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Builds folder mode from all voices. The map counts voices per folder. Example: voices in
     * folders A, B, A give folderList [A, B] and counts {A=2, B=1}. It assumes selectAll returns a
     * list, since it calls size() on the result without a null check.
     */
    public void listViewSetAdapter1() {
        List<VoiceTO> list = VoiceDA.getInstance(getActivity()).selectAll();

        Map<String, Integer> folders = new HashMap<String, Integer>();
        folderList = new ArrayList<>();

        this.voiceTOS = list;
        for (int i = 0; i < voiceTOS.size(); i++) {
            // This local variable shadows the field, so the field keeps the folder that is
            // currently open.
            String folder = voiceTOS.get(i).getFolder();
            if (!folderList.contains(folder)) {
                folderList.add(folder);
                folders.put(folder, 1);
            } else {
                folders.put(folder, folders.get(folder) + 1);
            }
        }

        manageViewsVisibility();
        // With no folders the old adapter is left in place, but manageViewsVisibility has already
        // hidden the RecyclerView.
        if (folderList.size() > 0) {
            SoundListRecycleAdapter customAdapter = new SoundListRecycleAdapter(getActivity(), 0, folderList, folders, null, R.drawable.i_ic_folder_accent, iSoundListItemActions);
            recycleView.setAdapter(customAdapter);
            recycleView.invalidate();
        }

        // Opens the voice named by a launcher shortcut: first its folder by position, then, after
        // 500 ms, its row.
        if (shortcutID > 0) {
            VoiceTO v = VoiceDA.getInstance(getActivity()).select(shortcutID);
            // Cleared before the lookup, so the shortcut is handled only once, even when the voice
            // no longer exists.
            shortcutID = 0;
            if (v != null && getActivity() != null && this.iSoundListItemActions != null) {
                // indexOf gives -1 when the voice's folder is not listed, and then nothing is
                // opened.
                int pos = folderList.indexOf(v.getFolder());
                folderListSelectedPos = pos;
                if (pos > -1) {
                    // With counter at 0 this call opens the folder and replaces voiceTOS with that
                    // folder's voices, so the loop below searches the folder's own list for the
                    // voice.
                    this.iSoundListItemActions.onSoundItemClick(pos);
                    if (this.voiceTOS != null && this.voiceTOS.size() != 0) {
                        for (int i = 0; i < this.voiceTOS.size(); i++) {
                            System.out.println("--------->" + this.voiceTOS.get(i).getId() + "/" + v.getId());
                            if (this.voiceTOS.get(i).getId() == v.getId()) {
                                // The delayed call goes back through onSoundItemClick(int), whose
                                // branch depends on counter at the moment it runs.
                                this.iSoundListItemActions.onSoundItemClick(i, 500);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same grouping as listViewSetAdapter1, but it reuses the existing folderList object,
     * tolerates a null result, passes the voices to the adapter too, and does not handle
     * shortcuts.
     */
    public void reloadListView() {
        List<VoiceTO> list = VoiceDA.getInstance(getActivity()).selectAll();

        if (folderList == null) folderList = new ArrayList<>();
        // The list is cleared in place, so any holder of this same folderList instance sees the
        // new contents.
        folderList.clear();

        Map<String, Integer> folders = new HashMap<>();

        this.voiceTOS = list;

        if (voiceTOS != null && voiceTOS.size() > 0)
            for (int i = 0; i < voiceTOS.size(); i++) {
                // This assigns the field, so after the loop folder holds the folder of the last
                // voice listed.
                folder = voiceTOS.get(i).getFolder();
                if (!folderList.contains(folder)) {
                    folderList.add(folder);
                    folders.put(folder, 1);
                } else {
                    folders.put(folder, folders.get(folder) + 1);

                }
            }

        manageViewsVisibility();
        if (folderList != null && folderList.size() > 0) {
            SoundListRecycleAdapter customAdapter = new SoundListRecycleAdapter(getActivity(), 0, folderList, folders, voiceTOS, R.drawable.i_ic_folder_accent, iSoundListItemActions);
            recycleView.setAdapter(customAdapter);
            recycleView.invalidate();
        }
    }

    /*
     * --- reload (re-load data from database and call refresh data on the listview adapter ---
     */
    public void reloadListViewDirectory() {
        // When no folders are known, voiceTOS keeps its previous contents and is shown again.
        if (folderList != null && folderList.size() > 0) {
            // folderListSelectedPos must still be a valid index into folderList here.
            folder = folderList.get(folderListSelectedPos);
            this.voiceTOS = VoiceDA.getInstance(getActivity()).selectAll(folder);
        }

        manageViewsVisibility();

        if (voiceTOS != null && voiceTOS.size() > 0) {
            // Mode 1 adapter with only the voice list. The title is updated only when the folder
            // has voices.
            SoundListRecycleAdapter customAdapter = new SoundListRecycleAdapter(getActivity(), 1, null, null, voiceTOS, R.drawable.i_ic_play_icon, iSoundListItemActions);
            recycleView.setAdapter(customAdapter);
            recycleView.invalidate();
            ((PlaySoundActivity) getActivity()).updateTextViewTitle1(getResources().getString(R.string.folder) + " " + folder);
        }
    }


    /**
     * The position means a voice index when counter is above 0 and a folder index otherwise. OK
     * saves the new name, and Cancel only closes the dialog and hides the keyboard.
     */
    public void renameDialog(final int position) {

        final Dialog rename = new Dialog(getActivity());
        rename.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rename.setContentView(R.layout.alert_rename);
        rename.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rename.show();

        TextView okRename = rename.findViewById(R.id.btn_ok);
        final TextView btnCancel = rename.findViewById(R.id.btn_cancel);
        // A one-element array lets the click lambda store a value, because captured local
        // variables must be effectively final.
        final String[] renamedHolder = new String[1];

        final EditText editRename = rename.findViewById(R.id.edit_rename);

        //change the Font of the TextView
        btnCancel.setTypeface(typeFace);
        okRename.setTypeface(typeFace);
        editRename.setTypeface(typeFace);

        if (counter > 0) {
            Log.d("TAG", "if");
            // The voice title is preselected, so typing replaces it. The keyboard is forced open
            // here and hidden again by OK or Cancel.
            editRename.setText(voiceTOS.get(position).getTitle());
            editRename.setSelectAllOnFocus(true);
            editRename.requestFocus();
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

            okRename.setOnClickListener(view -> {
                renamedHolder[0] = editRename.getText().toString();
                // The entry in voiceTOS is changed in place and then written through VoiceDA. The
                // directory reload then reads it back from the database.
                voiceTOS.get(position).setTitle(renamedHolder[0]);
                VoiceDA.getInstance(getActivity()).update(voiceTOS.get(position));
                imm.hideSoftInputFromWindow(editRename.getWindowToken(), 0);
                rename.dismiss();
                reloadListViewDirectory();
                util.showSnackBar(getActivity(), rootView, getResources().getString(R.string.fileRenamingDoneSuccessfully), Snackbar.LENGTH_LONG);
            });
        } else {
            // when main list Update
            Log.d("TAG", "else");
            // Folder mode shows the folder name but does not force the keyboard. renameFileFolder
            // moves every voice of that folder to the new name.
            editRename.setText(folderList.get(position));
            okRename.setOnClickListener(view -> {
                String fileName = editRename.getText().toString();
                // A blank name leaves the database untouched, because renameFileFolder ignores it.
                // The reload and the message run either way.
                renameFileFolder(position, fileName);
                rename.dismiss();
                reloadListView();
                util.showSnackBar(getActivity(), rootView, getResources().getString(R.string.fileRenamingDoneSuccessfully), Snackbar.LENGTH_LONG);

            });
        }
        btnCancel.setOnClickListener(view -> {
            final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editRename.getWindowToken(), 0);
            rename.dismiss();
        });
    }

    /*
     * --- moves the current voice file to the chosen folder ---
     */
    public void changeFolder(int position, String fileName) {
        // The toast shows the voice's folder as it was before the move.
        Toast.makeText(getContext(), voiceTOS.get(position).getFolder(), Toast.LENGTH_LONG).show();
        renameFileFolder(position, fileName);
        // Reloading the open folder drops the moved voice from the list, unless the target is that
        // same folder.
        reloadListViewDirectory();
        util.showSnackBar(getActivity(), rootView, getResources().getString(R.string.fileRenamingDoneSuccessfully), Snackbar.LENGTH_LONG);

    }

    /**
     * Lets the user pick an existing folder or type a new one for the voice at this position. The
     * dialog ignores Back and outside taps, so only Cancel, a pick or OK closes it. The returned
     * string is a constant and does not depend on the choice.
     */
    public String showDialogAndFolderList(final int position) {

        final Dialog playSoundDialog = new Dialog(getActivity());
        playSoundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        playSoundDialog.setContentView(R.layout.alert_shop_online);
        playSoundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        playSoundDialog.setCancelable(false);
        playSoundDialog.show();

        playSoundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button ok = playSoundDialog.findViewById(R.id.OK);
        textView4 = playSoundDialog.findViewById(R.id.textView4);
        TextView cancel = playSoundDialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(view -> {
            playSoundDialog.dismiss();
        });
        final EditText folderName = playSoundDialog.findViewById(R.id.get_dir_name);

        //Apply font to Views from Interface
        ok.setTypeface(typeFace);
        cancel.setTypeface(typeFace);
        folderName.setTypeface(typeFace);
        textView4.setTypeface(typeFace);

        final ListView folderListView = playSoundDialog.findViewById(R.id.list_item);
        List<VoiceTO> list = VoiceDA.getInstance(getActivity()).selectAll();

        // With no voices no folder list is set, and only a typed name can be used.
        if (list.size() > 0) {
            // A LinkedHashSet removes duplicate folder names and keeps first-seen order, so the
            // array given to the adapter and the array built on click list the same names in the
            // same order.
            Set<String> folders = new LinkedHashSet<>();
            for (int i = 0; i < list.size(); i++) {
                folders.add(list.get(i).getFolder());
            }
            folderListView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.voice_list_folder_item, R.id.text_arabic, folders.toArray(new String[folders.size()])) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = view.findViewById(R.id.text_arabic);
                    ImageView imgV = view.findViewById(R.id.image_more);
                    tv.setTypeface(typeFace);
                    imgV.setImageResource(R.drawable.i_ic_folder);

                    return view;
                }
            });
            folderListView.setOnItemClickListener((adapterView, view, i, l) -> {
                // The clicked index is mapped back through the same set, so it names the folder in
                // the row the user tapped.
                String name = folders.toArray()[i].toString();
                changeFolder(position, name);
                playSoundDialog.dismiss();

            });
        }
        ok.setOnClickListener(view -> {
            // An empty field shows an error and keeps the dialog open. Whitespace passes this
            // check, but renameFileFolder then ignores it.
            if (folderName.getText().toString().isEmpty()) {
                folderName.setError(getResources().getString(R.string.chooseOneFolderOrEnterFolderNewName));
            } else {
                renameFileFolder(position, folderName.getText().toString());
                reloadListViewDirectory();
                playSoundDialog.dismiss();
            }
        });
        return "file_name";
    }

    /*
     * --- this method is call from change folder and rename folder methods ---
     */
    private void renameFileFolder(int position,String folderName) {
        if ((folderName != null) && (folderName.trim().length() != 0)) {
            if (counter == 0) {
              String  folder = folderList.get(position);
                // This local list shadows the field, so the list on screen is not replaced until
                // the caller reloads.
                List<VoiceTO> voiceTOS = VoiceDA.getInstance(getActivity()).selectAll(folder);
                for (VoiceTO v : voiceTOS) {
                    v.setFolder(folderName);
                    VoiceDA.getInstance(getActivity()).update(v);
                }

            } else {
                VoiceTO v = voiceTOS.get(position);
                v.setFolder(folderName);
                VoiceDA.getInstance(getActivity()).update(v);
            }
        }

    }

    // shortcut voice
    private void makeVoiceShortcut(int position) {
        // Shortcuts are made only for voices, so folder mode and a detached fragment return at
        // once.
        if (getActivity() == null || counter == 0) return;
        VoiceTO voiceTO = voiceTOS.get(position);
        Intent intent = new Intent(getActivity(), PlaySoundActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra("isShortcut", true);
        // The extra uses the same name that onCreateView reads as its argument key.
        intent.putExtra("shortcutID", voiceTO.getId());
        String shortLabel = voiceTO.getTitle();

        // On API 26 and later the system asks the user to confirm the pin. If the launcher cannot
        // pin shortcuts, nothing happens and no message is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(getActivity())) {
                ShortcutManager shortcutManager = getActivity().getSystemService(ShortcutManager.class);
                ShortcutInfo pinShortcutInfo =
                        new ShortcutInfo.Builder(getActivity(), "memoVoiceShortcut_" + voiceTO.getId())
                                .setIcon(Icon.createWithResource(getActivity(), R.drawable.i_ic_play_icon))
                                .setShortLabel(shortLabel)
                                .setIntent(intent)
                                .build();
                shortcutManager.requestPinShortcut(pinShortcutInfo, null);
            }
        } else {
            // Before API 26 a legacy launcher install broadcast is sent. With duplicate set to
            // true, repeated requests may add more icons.
            Intent shortcutIntent = new Intent();
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, shortLabel);
            shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity().getApplicationContext(), R.mipmap.ic_launcher));
            shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcutIntent.putExtra("duplicate", true);
            getActivity().getApplicationContext().sendBroadcast(shortcutIntent);
            util.showSnackBar(getActivity(), rootView, getResources().getString(R.string.voice_shortcut_successfully), Snackbar.LENGTH_LONG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onRefresh() {
        // The indicator is turned off at once because all loading below runs synchronously on this
        // thread.
        swipeRefreshLayout.setRefreshing(false);
        if (counter == 0) {
            // A tag argument switches straight to voice mode with the voices matching that tag.
            // Because counter becomes 1, later refreshes take the else branch; with no folder
            // picked, it queries the tag again.
            if (tag != null) {
                counter = 1;
                folder = null;
                voiceTOS = VoiceDA.getInstance(getActivity()).selectBaseTag(tag);
                manageViewsVisibility();
                if (voiceTOS.size() > 0) {
                    SoundListRecycleAdapter customAdapter = new SoundListRecycleAdapter(getActivity(), 1, null, null, voiceTOS, R.drawable.i_ic_play_icon, iSoundListItemActions);
                    recycleView.setAdapter(customAdapter);
                    recycleView.invalidate();
                }
                ((PlaySoundActivity) getActivity()).updateTextViewTitle1(getResources().getString(R.string.folder) + " " + tag);
            } else {
                // Folder mode without a tag rebuilds the folder list and handles any pending
                // shortcut.
                listViewSetAdapter1();
            }
        } else {
            // Voice mode re-queries only the current folder's voices, or the tag's voices.
            voiceTOS = folder == null ? VoiceDA.getInstance(getActivity()).selectBaseTag(tag) : VoiceDA.getInstance(getActivity()).selectAll(folder);
            manageViewsVisibility();
            // When the query is empty, the previous adapter stays attached but hidden.
            if (voiceTOS.size() > 0) {
                SoundListRecycleAdapter customAdapter = new SoundListRecycleAdapter(getActivity(), 1, null, null, voiceTOS, R.drawable.i_ic_play_icon, iSoundListItemActions);
                recycleView.setAdapter(customAdapter);
            }
            ((PlaySoundActivity) getActivity()).updateTextViewTitle1(getResources().getString(R.string.folder) + " " + (folder == null ? tag : folder));
        }
    }

    /**
     * Created as a field initializer, so it already exists before onCreateView runs and each
     * adapter gets the same instance.
     */
    public ISoundListItemActions iSoundListItemActions = new ISoundListItemActions() {
        @Override
        public void onSoundItemClick(int position) {
            // Opening a folder replaces voiceTOS and the adapter but leaves counter unchanged in
            // this file.
            if (counter == 0) {
                folderListSelectedPos = position;
                folder = folderList.get(folderListSelectedPos);
                voiceTOS = VoiceDA.getInstance(getActivity()).selectAll(folder);
                SoundListRecycleAdapter customAdapter = new SoundListRecycleAdapter(getActivity(), 1, null, null, voiceTOS, R.drawable.i_ic_play_icon, iSoundListItemActions);
                recycleView.setAdapter(customAdapter);
                ((PlaySoundActivity) getActivity()).updateTextViewTitle1(getResources().getString(R.string.folder) + " " + folder);
                ((PlaySoundActivity) getActivity()).playSound(null, false);
            } else if (counter > 0) {
                // Records which voice was chosen, by both id and position, before asking the host
                // to play its file.
                voiceListSelectedId = voiceTOS.get(position).getId();
                voiceListSelectedPos = position;
                ((PlaySoundActivity) getActivity()).playSound(voiceTOS.get(voiceListSelectedPos).getFilePath(), false);
            }
        }

        @Override
        public void onSoundItemClick(int position, long delay) {
            // A Handler built with no Looper uses the current thread's Looper, here the main
            // thread, and runs the click after delay milliseconds.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onSoundItemClick(position);
                }
            }, delay);
        }

        @Override
        public void onSoundItemClick(VoiceTO voiceTO) {
            voiceListSelectedId = voiceTO.getId();
            if (counter == 0) {
                folder = voiceTO.getFolder();
                voiceTOS = VoiceDA.getInstance(getActivity()).selectAll(folder);
                SoundListRecycleAdapter customAdapter = new SoundListRecycleAdapter(getActivity(), 1, null, null, voiceTOS, R.drawable.i_ic_play_icon, iSoundListItemActions);
                recycleView.setAdapter(customAdapter);
                ((PlaySoundActivity) getActivity()).updateTextViewTitle1(getResources().getString(R.string.folder) + " " + folder);
                ((PlaySoundActivity) getActivity()).playSound(null, false);
            } else if (counter > 0) {
                ((PlaySoundActivity) getActivity()).playSound(voiceTO.getFilePath(), false);
            }
        }

        @Override
        public void onSoundTools1Click(final int position, int action, View view) {
            // Action 0 opens the folder menu, and any other value opens the voice menu.
            if (action == 0) {
                showFolderTools(position, view);
            } else {
                showVoiceTools(position, view);
            }
        }
    };

    /**
     * Remove is handed to the host's removeDialog along with the folder name; rename goes through
     * renameDialog in folder mode. Returning true marks every item as handled.
     */
    private void showFolderTools(int position, View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.voice_folder_items, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menuFolderRemove:
                        ((PlaySoundActivity) getActivity()).removeDialog(position, folderList.get(position));
                        break;
                    case R.id.menuFolderRename:
                        renameDialog(position);
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
    }

    private void showVoiceTools(int position, View view) {
        PopupMenu popupMenu = new PopupMenu(getActivity(), view);
        popupMenu.getMenuInflater().inflate(R.menu.voice_voice_items, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.menuChangeFolder:
                    showDialogAndFolderList(position);
                    break;
                case R.id.menuSetAsRingtoneVoice:
                    // From API 23, writing the default ringtone needs the system-settings
                    // permission. Without it the settings screen opens and nothing is set, so the
                    // user has to choose the item again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(getActivity())) {
                            Intent mm = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                            mm.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            startActivity(mm);
                            return true;
                        }
                    }
                    // The file is registered in MediaStore as a ringtone, notification and alarm
                    // sound, and the new row becomes the default ringtone.
                    File f = new File(voiceTOS.get(position).getFilePath());
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, f.getAbsolutePath());
                    values.put(MediaStore.MediaColumns.TITLE, "ring");
                    values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    values.put(MediaStore.MediaColumns.SIZE, f.length());
                    values.put(MediaStore.MediaColumns.ARTIST, getString(R.string.app_name));
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(f.getAbsolutePath());
                    Uri newUri = getActivity().getContentResolver().insert(uri, values);
                    try {
                        // Any failure while setting the default is caught and dropped, so no
                        // message appears.
                        RingtoneManager.setActualDefaultRingtoneUri(getContext(), RingtoneManager.TYPE_RINGTONE, newUri);
                    } catch (Throwable throwable) {
                    }
                    break;
                case R.id.menuShareVoice:
                    util.shareVoiceFile(getActivity(), voiceTOS.get(position).getFilePath());
                    break;
                case R.id.menuRemoveFile:
                    if (getActivity() != null) {
                        ((PlaySoundActivity) getActivity()).removeDialog(position, voiceTOS.get(position).getFolder());
                    }
                    break;
                case R.id.menuRenameVoice:
                    renameDialog(position);
                    break;
                case R.id.menuDuplicateVoice:
                    // The list entry itself becomes the copy: it gets a new title (voice_ plus a
                    // yyyy-MM-dd-HH-mm-ss timestamp plus the record-format suffix), a new date and
                    // a new file path, and is then inserted as a new voice.
                    long time = new Date().getTime();
                    String destin_fileName = util.getVoiceFilePath("voice", time);
                    VoiceTO voiceTO = voiceTOS.get(position);
                    String source_fileName = voiceTO.getFilePath();
                    voiceTO.setTitle("voice_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date(time)) + util.getRecordFileSuffix(util.getRegisteredRecordFormat()));
                    voiceTO.setRegisteredDate(time);
                    voiceTO.setFilePath(destin_fileName);
                    // Pictures are read while the object still carries the original voice id,
                    // before the insert.
                    List<PictureTO> pictures = PictureDA.getInstance(getActivity()).selectAll(voiceTO.getId());
                    boolean copied = util.copyFile(source_fileName, destin_fileName);
                    if (copied) {
                        long newVoiceId = VoiceDA.getInstance(getActivity()).insert(voiceTO);
                        if(pictures!=null && pictures.size()>0){
                            for (PictureTO picture : pictures){
                                picture.setId(0);
                                // Each picture is inserted again, now linked to the new voice id.
                                picture.setVoiceId(newVoiceId);
                                PictureDA.getInstance(getActivity()).insert(picture);
                            }
                        }
                        reloadListViewDirectory();
                        util.showSnackBar(getActivity(), rootView, getResources().getString(R.string.voice_duplicated_successfully), Snackbar.LENGTH_LONG);
                    } else {
                        // The list entry was changed in place above, so it is read again.
                        reloadListViewDirectory();
                        util.showSnackBar(getActivity(), rootView, getResources().getString(R.string.voice_duplicated_failed), Snackbar.LENGTH_LONG);
                    }

                    break;
                case R.id.menuAddToGoogleDrive:
                    // The confirm action starts Google sign-in; cancel does nothing.
                    new DialogManager(getActivity(), new DialogManager.IDialog() {
                        @Override
                        public void dialogConfirmAction(Object... args) {
                            requestSignIn();
                        }

                        @Override
                        public void dialogCancelAction(Object... args) {

                        }
                    }).showGoogleSignInDialog(0, true, "Sign in to Your Google Account");
                    break;
                case R.id.menuOpenVoiceWith:
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The viewer gets the file through the app's provider, as sharing does.
                        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        i.setDataAndType(FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", new File(voiceTOS.get(position).getFilePath())), "audio/*");
                        startActivity(i);
                    } catch (Exception e) {
                        util.showSnackBar(getActivity(), rootView, getResources().getString(R.string.failed_message), Snackbar.LENGTH_LONG);
                    }
                    break;
                case R.id.menuShortcutVoice:
                    makeVoiceShortcut(position);
                    break;
                case R.id.menuEditVoice:
                    // The editor receives the voice id; the case below reuses this variable i,
                    // since all cases share one switch scope.
                    Intent i = new Intent(getActivity(), VoiceEditorActivity.class);
                    i.putExtra("voiceId", voiceTOS.get(position).getId());
                    startActivity(i);
                    break;
                case R.id.menuDetailVoice:
                    // The details screen receives the same voice id under the key fileId.
                    i = new Intent(getActivity(), FileDetailsActivity.class);
                    i.putExtra("fileId", voiceTOS.get(position).getId());
                    startActivity(i);
                    break;
                default:
                    break;
            }
            return true;
        });
    }

    private void requestSignIn() {
        // Request code 1 identifies this sign-in result in onActivityResult.
        startActivityForResult(GoogleSignIn.getClient(getActivity(), GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent(), 1);
    }

    private void firebaseAuthWithGoogle(GoogleSignInAccount account) {

    }
}
