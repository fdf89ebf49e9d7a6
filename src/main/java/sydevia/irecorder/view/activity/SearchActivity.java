/*
 * Lets the user type a query and hands one matching folder or recording back to the activity that
 * started it. The intent extra "type" picks the mode once in onCreate: 0 searches folders, and any
 * other value searches recordings. Each text change runs the search again through VoiceDA and
 * replaces the result list held in voiceTOS. The inner adapter reads that same field whenever it
 * counts or binds rows. Tapping a row puts the chosen VoiceTO in the result intent under "data"
 * and finishes the activity.
 */
package sydevia.irecorder.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import sydevia.irecorder.R;
import sydevia.irecorder.model.da.VoiceDA;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.adapter.VoiceTagAdapter;

public class SearchActivity extends AppCompatActivity
        implements TextWatcher {

    private Util util = null;
    private ThemeManager.Theme theme = null;
    /**
     * Search mode from the launching intent. 0 means folders. Binding treats only 1 as recordings
     * with date and tags, so any other value shows plain titles.
     */
    private int type;

    /**
     * Current results, shared with the adapter. onTextChanged replaces the reference instead of
     * filling the list. This works because getItemCount and setData read the field on every call
     * rather than keeping their own copy.
     */
    private List<VoiceTO> voiceTOS = new ArrayList<>();
    private LinearLayoutManager layoutManager = null;
    private SearchRecycleAdapter adapter = null;

    private TextView txtEmpty = null;
    private EditText editSearchBar = null;
    private RecyclerView recycleView = null;
    ImageView back_menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        util = Util.getInstance(this);
        theme = util.getApplicationTheme();
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, which is the folder search.
        type = getIntent().getIntExtra("type", 0);
        setContentView(R.layout.i_search_activity);

        // Views must be looked up first, because the listeners and the list setup both use the
        // fields that initViews fills.
        initViews();
        setViewsListeners();
        initRecycleView();
    }

    private void initViews() {

        editSearchBar = findViewById(R.id.editSearchBar);
        txtEmpty = findViewById(R.id.txtEmpty);
        recycleView = findViewById(R.id.recycleView);
back_menu=findViewById(R.id.img_back);
    }

    private void loadGoogleAd(AdView adView) {
        if (getApplicationContext().getPackageName().contains("purchase")) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    private void setViewsListeners() {
        editSearchBar.addTextChangedListener(this);
    // The back arrow in the layout acts like the system back key, so the caller gets no result
    // data.
    back_menu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
     onBackPressed();

        }
    });

    }

    private void initRecycleView() {
        layoutManager = new LinearLayoutManager(SearchActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(layoutManager);
        adapter = new SearchRecycleAdapter();
        recycleView.setAdapter(adapter);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Clearing first means an empty query leaves no results. For example, deleting the last
        // character gives length 0, the search is skipped, voiceTOS stays empty and txtEmpty
        // becomes visible.
        voiceTOS.clear();
        if (type == 0) {
            // The query is turned into a String for the lookup, and the list it returns becomes
            // the new result set.
            if (charSequence.length() > 0)
                voiceTOS = VoiceDA.getInstance(SearchActivity.this).searchFolder(charSequence + "");
        } else {
            if (charSequence.length() > 0)
                voiceTOS = VoiceDA.getInstance(SearchActivity.this).searchVoice(charSequence + "");
        }
        // Rows are rebound from the new list before the empty check decides which of the two views
        // is visible.
        adapter.notifyDataSetChanged();
        recycleView.invalidate();
        if (voiceTOS.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            recycleView.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.GONE);
            recycleView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Adapter over voiceTOS with no data of its own. Every call goes back to the activity's
     * current list and mode.
     */
    private class SearchRecycleAdapter extends RecyclerView.Adapter<SearchRecycleAdapter.ViewHolder> {


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            return new ViewHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.voice_list_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
            viewHolder.setData(i);

        }

        @Override
        public int getItemCount() {
            return voiceTOS.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener {

            private RelativeLayout rootView = null;
            private TextView txt_arabic = null;
            private TextView txtSubTitle = null;
            private ImageView image_more = null;
            private RecyclerView recycleTags = null;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                rootView = itemView.findViewById(R.id.rootView);
                txt_arabic = itemView.findViewById(R.id.text_arabic);
                txtSubTitle = itemView.findViewById(R.id.txtSubTitle);
                image_more = itemView.findViewById(R.id.image_more);
                recycleTags = itemView.findViewById(R.id.recycleTags);
                // The app font is loaded from assets for each new holder and applied to both text
                // views.
                Typeface typeface = Typeface.createFromAsset(getAssets(), getResources().getString(R.string.appFontPath));
                txt_arabic.setTypeface(typeface);
                txtSubTitle.setTypeface(typeface);

                rootView.setOnClickListener(this);
            }

            public void setData(int pos) {
                // The position is stored on the row so the click handler can find the item from
                // the clicked view alone.
                rootView.setTag(pos);
                txt_arabic.setText(type == 0 ? voiceTOS.get(pos).getFolder() : voiceTOS.get(pos).getTitle());
                image_more.setImageResource(type==0?R.drawable.i_ic_folder_accent:R.drawable.i_ic_play_icon);
                if (type == 1) {
                    txtSubTitle.setVisibility(View.VISIBLE);
                    // The registered date is shown on a 12-hour clock with an AM/PM marker.
                    txtSubTitle.setText(new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa").format(voiceTOS.get(pos).getRegisteredDate()));

                    // A reused row may still show another recording's tags until they are set.
                    recycleTags.setVisibility(View.GONE);
                    if (voiceTOS != null) {
                        if (voiceTOS.get(pos).getTags() != null) {
                            // Tags are stored as one ';'-joined string, so "work;idea" gives two
                            // chips. A string made only of separators splits into zero pieces, and
                            // the tag row then stays hidden.
                            String[] strings = voiceTOS.get(pos).getTags().split(";");
                            if (strings.length > 0) {
                                initRecycleTags(recycleTags, strings);
                            }
                        }
                    }
                }
            }

            /**
             * Each bind builds a fresh horizontal layout manager and VoiceTagAdapter for this row,
             * and makes the tag list visible.
             */
            private void initRecycleTags(RecyclerView recyclerView, String[] items) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(SearchActivity.this);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                layoutManager.setReverseLayout(false);
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutManager(layoutManager);
                VoiceTagAdapter voiceTagAdapter = new VoiceTagAdapter(SearchActivity.this, items, false, false, null);
                recyclerView.setAdapter(voiceTagAdapter);
            }

            @Override
            public void onClick(View view) {
                // The chosen item goes back to the caller as the extra "data" with RESULT_OK, and
                // finish closes the search right away.
                Intent i = new Intent();
                // The tag is parsed back to a position.
                i.putExtra("data", voiceTOS.get(Integer.parseInt(view.getTag().toString())));
                setResult(RESULT_OK, i);
                finish();
            }
        }


    }

}
