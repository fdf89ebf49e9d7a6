/*
 * Shows the recorder's settings as a list of cards and stores changes through Util. onCreate fills
 * three parallel arrays: icons, titles from resources, and display values read from Util. The
 * inner adapter binds row i from index i of each array. A tap on a row acts on its position: rows
 * 0 to 2 open a pick-list dialog whose choice is stored and written back into settingValue, row 3
 * flips notifications, row 4 restores default tags and row 6 resets the settings. The theme is
 * applied before super.onCreate, and the toolbar colours are read from Util again on each resume.
 */
package sydevia.irecorder.view.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import sydevia.irecorder.R;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;

public class SettingActivity extends AppCompatActivity {
    /**
     * Icons by row position. Titles come from the app_setting_titles array and must not outnumber
     * these seven icons, or binding a later row throws.
     */
    private int[] settingIcon = null;
    private String[] settingTitle = null;
    /**
     * Text shown under each title, with the same length as settingTitle. Dialog choices and the
     * reset overwrite entries here before the adapter rebinds. The list therefore shows this
     * array, not values read from Util.
     */
    private String[] settingValue = null;
    private Util util = null;
    private ThemeManager.Theme theme = null;
    private Typeface typeFace = null;
/**
 * Public and static, and set to true when default tags are restored. This class never sets it back
 * to false.
 */
public static boolean isDefaultTagReset;
    private Toolbar toolbar = null;
    private FrameLayout frameToolbar = null;
    private TextView text_toolbar = null;
    private RecyclerView recycleView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        util = Util.getInstance(this);
        theme = util.getApplicationTheme();
        // The stored theme must be set before super.onCreate so the window and the inflated views
        // use it.
        setTheme(theme.applicationTheme);
        super.onCreate(savedInstanceState);
        typeFace = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.appFontPath));
        setContentView(R.layout.activity_setting);

        initViews();

        text_toolbar.setText(getResources().getString(R.string.app_settings));
        setSupportActionBar(toolbar);
        // The action bar's own title is blanked, and the text_toolbar view shows the screen name
        // instead.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        text_toolbar.setTypeface(typeFace);

        settingIcon = new int[]{R.drawable.i_ic_mic,
                R.drawable.i_ic_format,
                R.drawable.i_ic_wave,
                R.drawable.i_ic_notification,
                R.drawable.i_ic_restore,
                R.drawable.smartphone_call,
                R.drawable.ic_reset_settings
        };
        settingTitle = getResources().getStringArray(R.array.app_setting_titles);
        settingValue = new String[settingTitle.length];

        // Values are read from Util once here. Later changes update this array directly and do not
        // read Util again.
        settingValue[0] = util.getRecordInputSourceLabel(util.getRegisteredRecordInputSource());
        settingValue[1] = util.getRecordOutputFormatLabel();
        // The stored rate in Hz is shown in kilohertz. For example, 44100 / 1000f = 44.1, which
        // gives "44.1 KHZ".
        settingValue[2] = (float) util.getRegisteredRecordSampleRate() / 1000f + " KHZ";
        settingValue[3] = String.valueOf(util.getRegisterNotificationONOFF());
        // Rows 4 and 6 are actions with no value. Row 3 is shown by a switch, so its text stays
        // hidden.
        settingValue[4] = "";
        settingValue[5] = "3.0.5";
        settingValue[6] = "";

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SettingActivity.this);
        SettingRecycleAdapter settingRecycleAdapter = new SettingRecycleAdapter();

        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(settingRecycleAdapter);
    }

    private void initViews() {
        text_toolbar = findViewById(R.id.text_toolbar);
        frameToolbar = findViewById(R.id.frameToolbar);
        recycleView = findViewById(R.id.recycleView);

        toolbar = findViewById(R.id.toolbar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manageActivityTheme();
    }

    /**
     * Reads the theme again from Util, so a theme stored while this screen was in the background
     * shows on resume. It colours the toolbar and tints the up arrow with the toolbar text colour.
     */
    public void manageActivityTheme() {
        theme = util.getApplicationTheme();
        frameToolbar.setBackgroundColor(theme.colorPrimaryDark);
        text_toolbar.setTextColor(theme.textColor2);

        if (getSupportActionBar() != null) {
            Drawable upArrow = getResources().getDrawable(R.drawable.ic_arrow_back);
            upArrow.setColorFilter(theme.textColor2, PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(upArrow);
        }
    }

    /**
     * Shows a list dialog for rows 0 to 2, and id selects what the pick sets: 1 input source, 2
     * output format, 3 sample rate. The picked text becomes the new label, and Util's
     * label-to-value lookup turns it into the stored setting. Any other id only closes the dialog
     * after a pick.
     */
    public void openDialog(int id, String title, String[] items) {

        final Dialog dialog = new Dialog(SettingActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_alert_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(true);
        // The dialog is shown before its views are filled. Lookups on it work once setContentView
        // has run.
        dialog.show();

        final int dialogType = id;
        theme = util.getApplicationTheme();

        TextView txtHeader = dialog.findViewById(R.id.txtHeader);
        txtHeader.setTypeface(typeFace);
        txtHeader.setText(title);
        ListView listViewItems = dialog.findViewById(R.id.listViewItems);

        // Rows use the platform simple_list_item_1 layout, whose row view is a TextView, which is
        // what lets the casts below hold.
        listViewItems.setAdapter(new ArrayAdapter<>(SettingActivity.this, android.R.layout.simple_list_item_1, items));
        listViewItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                switch (dialogType) {

                    case 1: {
                        settingValue[0] = ((TextView) view).getText().toString();
                        util.registerRecordInputSource(util.getRecordInputSourceValue(settingValue[0]));
                        // notifyDataSetChanged rebinds every row from settingValue, which is why
                        // the label is written there first.
                        recycleView.getAdapter().notifyDataSetChanged();
                        break;
                    }
                    case 2: {
                        settingValue[1] = ((TextView) view).getText().toString();
                        util.registerRecordFormat(util.getRecordOutputFormatValue(settingValue[1]));
                        recycleView.getAdapter().notifyDataSetChanged();
                        break;
                    }
                    case 3: {
                        settingValue[2] = ((TextView) view).getText().toString();
                        // Takes the number before the first space and scales kHz to Hz. The int
                        // cast truncates, so a label such as "8 KHZ" stores 8000.
                        float sampleRate = Float.parseFloat(settingValue[2].split(" ")[0]);

                        sampleRate = sampleRate * 1000;
                        util.registerRecordSampleRate((int) sampleRate);
                        // The label is rebuilt from the value Util now returns, so 8000 reads back
                        // as "8.0 KHZ" and not as the list text.
                        settingValue[2] = (float) util.getRegisteredRecordSampleRate() / 1000f + " KHZ";
                        recycleView.getAdapter().notifyDataSetChanged();
                        break;
                    }

                }
                // Each pick closes the dialog, including ids that have no case.
                dialog.dismiss();
            }
        });
    }

    private class SettingRecycleAdapter extends RecyclerView.Adapter<SettingRecycleAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(SettingActivity.this).inflate(R.layout.setting_item, null));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.setData(i);
            viewHolder.setViewListeners();
        }

        @Override
        public int getItemCount() {
            // One row per title. Icons and values are indexed by the same position.
            return settingTitle.length;
        }

        public class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private CardView card_view = null;
            private RelativeLayout relativeRoot = null;
            private ImageView imgIcon = null;
            private TextView txtValue = null;
            private TextView txtTitle = null;
            private Switch switchSetting = null;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                card_view = itemView.findViewById(R.id.cardView);
                relativeRoot = itemView.findViewById(R.id.relativeRoot);
                imgIcon = itemView.findViewById(R.id.imgIcon);
                txtTitle = itemView.findViewById(R.id.txtTitle);
                txtValue = itemView.findViewById(R.id.txtValue);
                switchSetting = itemView.findViewById(R.id.switchSetting);

                txtTitle.setTypeface(typeFace);
                txtValue.setTypeface(typeFace);
                switchSetting.setTypeface(typeFace);
            }

            public void setData(int i) {
                // This position tag is what onClick parses to choose an action.
                relativeRoot.setTag(i);
                imgIcon.setImageResource(settingIcon[i]);
                txtValue.setTextColor(theme.colorAccent);
                txtTitle.setText(settingTitle[i]);

                // Row 3 swaps the value text for a switch bound to the stored notification flag.
                if (i == 3) {
                    switchSetting.setVisibility(View.VISIBLE);
                    txtValue.setVisibility(View.GONE);

                    // The checked state is set before the listener is replaced. On a holder
                    // already bound to row 3, the old listener gets that call and stores the value
                    // that was just read.
                    switchSetting.setChecked(util.getRegisterNotificationONOFF());
                    switchSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            util.registerNotificationONOFF(b);
                        }
                    });
                } else {
                    switchSetting.setVisibility(View.GONE);
                    txtValue.setVisibility(View.VISIBLE);
                    txtValue.setText(settingValue[i]);
                }

                // Row 6, the reset action, takes its accent colours from a theme read fresh from
                // Util. The other rows use the activity's theme field.
                if (i == 6) {
                    ThemeManager.Theme theme = util.getApplicationTheme();
                    card_view.setCardBackgroundColor(theme.colorAccent);

                    imgIcon.setColorFilter(theme.textColor1);
                    txtTitle.setTextColor(theme.textColor3);

                } else {
                    card_view.setCardBackgroundColor(SettingActivity.this.theme.colorPrimary);

                    txtTitle.setTextColor(SettingActivity.this.theme.textColor1);
                    txtValue.setText(settingValue[i]);
                }
            }

            public void setViewListeners() {
                relativeRoot.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The tag set in setData is the adapter position, so each case number is a row,
                // not a dialog id. Rows 0 to 2 map to dialog ids 1 to 3, and row 5 has no case, so
                // a tap on it does nothing.
                switch (Integer.parseInt(view.getTag().toString())) {
                    case 0: {
                        openDialog(1,
                                getResources().getString(R.string.choose_records_input_source),
                                getResources().getStringArray(R.array.record_input_sources));
                        break;
                    }
                    case 1: {
                        openDialog(2,
                                getResources().getString(R.string.choose_records_format),
                                getResources().getStringArray(R.array.record_output_formats));
                        break;
                    }
                    case 2: {
                        openDialog(3,
                                getResources().getString(R.string.choose_records_sampling_rate),
                                getResources().getStringArray(R.array.record_output_sample_rate));
                        break;
                    }
                    case 3: {
                        // A tap on the card, rather than on the switch, first stores the opposite
                        // of the switch's current state.
                        util.registerNotificationONOFF(!switchSetting.isChecked());
                        // The switch follows the stored value; its listener stores the same value.
                        switchSetting.toggle();
                        break;
                    }

                    case 6: {

                        // Confirmation dialog. Nothing changes unless OK is pressed.
                        final Dialog dialog = new Dialog(SettingActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.alert_delete_url);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        theme = util.getApplicationTheme();
                        Button Exit = dialog.findViewById(R.id.Exit);
                        Button OK = dialog.findViewById(R.id.OK);
                        TextView txt = dialog.findViewById(R.id.textView);

                        Exit.setTypeface(typeFace);
                        OK.setTypeface(typeFace);
                        txt.setTypeface(typeFace);

                        txt.setText(getResources().getString(R.string.are_sure_reset_settings));
                        Exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        OK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // These labels are set as literals, not built from the stored
                                // values. They must stay in step with the codes registered below
                                // (MIC, MPEG_4, 44100, true).
                                settingValue[0] = "MIC";
                                settingValue[1] = "MPEG_4";
                                settingValue[2] = "44.1 KHZ";
                                settingValue[3] = "true";

                                util.registerRecordInputSource(MediaRecorder.AudioSource.MIC);
                                util.registerRecordFormat(MediaRecorder.OutputFormat.MPEG_4);
                                util.registerRecordSampleRate(44100);
                                util.registerNotificationONOFF(true);

                                // A full reset also restores the default tags, and then every row
                                // is rebound from the literal labels above.
                                util.resetDefaultAppTags();
                                recycleView.getAdapter().notifyDataSetChanged();
                                dialog.dismiss();
                                // The theme colours are applied to the toolbar again after the
                                // reset.
                                manageActivityTheme();
                                // The snackbar is anchored on the first view with id relativeRoot
                                // that is found in the activity's view tree.
                                util.showSnackBar(SettingActivity.this, findViewById(R.id.relativeRoot), getResources().getString(R.string.setting_reset_done), Snackbar.LENGTH_LONG);
                            }
                        });
                        break;
                    }
                    case 4: {
                        final Dialog dialog = new Dialog(SettingActivity.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.alert_delete_url);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                        theme = util.getApplicationTheme();
                        Button Exit = dialog.findViewById(R.id.Exit);
                        Button OK = dialog.findViewById(R.id.OK);
                        TextView txt = dialog.findViewById(R.id.textView);

                        Exit.setTypeface(typeFace);
                        OK.setTypeface(typeFace);
                        txt.setTypeface(typeFace);

                        // Same confirmation dialog as the reset, shown with the restore-tags
                        // message.
                        txt.setText(getResources().getString(R.string.are_sure_restore_default_tags));
                        Exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialog.dismiss();
                            }
                        });

                        OK.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sets the shared static flag before the tags are reset. The
                                // setting values and the list are left unchanged.
                                isDefaultTagReset=true;
                                util.resetDefaultAppTags();
                                dialog.dismiss();
                                util.showSnackBar(SettingActivity.this, findViewById(R.id.relativeRoot), getResources().getString(R.string.restore_default_tags), Snackbar.LENGTH_LONG);
                            }
                        });
                        break;
                    }
                }
            }
        }
    }
}
