/*
 * Lists either folders with their recording counts (type 0) or recordings with a date and tag
 * chips (other types), choosing the layout, item count and bound text by type. A row tap stores
 * its position in lastSelectedPos and reports it through onSoundItemClick, and the tools icon
 * reports position, type and view to onSoundTools1Click. The adapter also listens to a rewarded
 * video ad: it shows the ad once loaded, and reports the stored position as a click when the ad
 * closes or fails to load. Those ad callbacks therefore depend on lastSelectedPos being set first.
 */
package sydevia.irecorder.view.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

import sydevia.irecorder.ISoundListItemActions;
import sydevia.irecorder.R;
import sydevia.irecorder.model.to.VoiceTO;
import sydevia.irecorder.util.Util;

public class SoundListRecycleAdapter extends RecyclerView.Adapter<SoundListRecycleAdapter.ViewHolder> implements RewardedVideoAdListener {
    private Activity activity = null;
    private List<String> folderList = null;
    /**
     * Recording count per folder name, looked up with the folder title shown in each row.
     */
    private Map<String, Integer> folderVoiceCounterMap = null;
    private List<VoiceTO> voiceTOS = null;
    private ISoundListItemActions iSoundListItemActions = null;
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * Shared by the click handler and the ad callbacks, so an ad outcome reports the last row
     * tapped.
     */
    private int lastSelectedPos = 0;
    private Typeface typeface = null;
    private int type;
    private int resPic;
    private Util util = null;


    public SoundListRecycleAdapter(Activity activity, int type, List<String> folderList, Map<String, Integer> folderVoiceCounterMap, List<VoiceTO> voiceTOS, int resPic, ISoundListItemActions iSoundListItemActions) {
        this.activity = activity;
        this.type = type;
        this.folderList = folderList;
        this.folderVoiceCounterMap = folderVoiceCounterMap;
        this.voiceTOS = voiceTOS;
        this.resPic = resPic;
        this.iSoundListItemActions = iSoundListItemActions;
        // The ad instance is tied to this activity, with this adapter as its listener.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        // The font is loaded once from the asset path held in a string resource and is applied to
        // every row's text.
        typeface = Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.appFontPath));
        util = Util.getInstance(activity);
    }

    @Override
    public SoundListRecycleAdapter.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Inflating with the parent and attachToRoot false gives the row the RecyclerView's layout
        // params without attaching it twice.
        if (type == 0)
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.voice_list_folder_item, parent, false));
        else
            return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.voice_list_item, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty for either type.
        if (type == 0) {
            if (folderList != null)
                return folderList.size();
            else return 0;
        } else {
            if (voiceTOS != null)
                return voiceTOS.size();
            else
                return 0;
        }

    }

    /**
     * Uses lastSelectedPos instead of a parameter, since the ad callbacks have no row of their
     * own.
     */
    private void doClickNextStep() {
        iSoundListItemActions.onSoundItemClick(lastSelectedPos);
    }

    @Override
    public void onBindViewHolder(SoundListRecycleAdapter.ViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public void onRewarded(RewardItem reward) {

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // After the ad closes, the stored click goes through.
        doClickNextStep();
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // A failed load still lets the stored click through, so a missing ad does not stop the
        // item from opening.
        doClickNextStep();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Shows the ad as soon as it has loaded.
        mRewardedVideoAd.show();
    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoCompleted() {

    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout rootView = null;
        private TextView txt_arabic = null, txtSubTitle = null;
        private ImageView image_more = null, imgTools1 = null;
        private RecyclerView recycleTags = null;
        private LinearLayout lin_tag = null;

        public ViewHolder(View v) {
            super(v);
            rootView = (RelativeLayout) v.findViewById(R.id.rootView);
            txt_arabic = (TextView) v.findViewById(R.id.text_arabic);
            txtSubTitle = (TextView) v.findViewById(R.id.txtSubTitle);
            image_more = (ImageView) v.findViewById(R.id.image_more);
            imgTools1 = v.findViewById(R.id.imgTools1);
            // Made visible whatever the layout sets.
            imgTools1.setVisibility(View.VISIBLE);

            // The tag views exist only in the recording layout, so they are looked up only for
            // type 1.
            if (type == 1) {
                recycleTags = (RecyclerView) v.findViewById(R.id.recycleTags);
                lin_tag = (LinearLayout) v.findViewById(R.id.lin_tag);
            }
            txt_arabic.setTypeface(typeface);
            txtSubTitle.setTypeface(typeface);

            rootView.setOnClickListener(this);
            imgTools1.setOnClickListener(this);
        }

        public void setData(int position) {
            rootView.setTag(position);
            imgTools1.setTag(position);
            // Folder rows show the folder name, and recording rows show the recording title.
            txt_arabic.setText(type == 0 ? folderList.get(position) : voiceTOS.get(position).getTitle());
            image_more.setImageResource(resPic);
            if (type == 0) {
                // String.valueOf turns a folder missing from the map into the text "null".
                txtSubTitle.setText(String.valueOf(folderVoiceCounterMap.get(folderList.get(position))));
            } else {
                // Four-digit year and a 12-hour clock with an AM/PM marker.
                txtSubTitle.setText(new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa").format(voiceTOS.get(position).getRegisteredDate()));
                if (voiceTOS != null && voiceTOS.get(position).getTags() != null) {
                    // Tags are stored as one semicolon-separated string, so "work;call" becomes
                    // two chips.
                    String[] tags = voiceTOS.get(position).getTags().split(";");
                    if (tags.length > 0)
                        initRecycleTags(recycleTags, tags, lin_tag);
                } else {
                    // Hiding the container when there are no tags keeps a recycled row from
                    // showing another recording's chips.
                    lin_tag.setVisibility(View.GONE);
                }
                recycleTags.invalidate();
            }

        }

        @Override
        public void onClick(View v) {

            // Stored before dispatch so that doClickNextStep and the ad callbacks use this row.
            lastSelectedPos = Integer.parseInt(v.getTag().toString());
            switch (v.getId()) {
                case R.id.rootView:
                    doClickNextStep();
                    break;

                case R.id.imgTools1:
                    iSoundListItemActions.onSoundTools1Click(lastSelectedPos, type, v);
                    break;
            }
        }
    }

    /**
     * Lays the tag chips out in a horizontal row and shows their container. A new VoiceTagAdapter
     * is built from the split tags on every bind.
     */
    private void initRecycleTags(RecyclerView recyclerView, String[] tags, final LinearLayout linearLayout) {
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        llm.setReverseLayout(false);
        linearLayout.setVisibility(View.VISIBLE);
        recyclerView.setLayoutManager(llm);
        VoiceTagAdapter voiceTagAdapter = new VoiceTagAdapter(activity, tags, true, false, null);
        recyclerView.setAdapter(voiceTagAdapter);
    }


}
