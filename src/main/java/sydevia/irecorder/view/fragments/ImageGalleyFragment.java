/*
 * Shows the pictures attached to one voice recording as a horizontal strip of thumbnails above a
 * zoomable large view and a date label. The fragment starts empty. The hosting PlaySoundActivity
 * calls updatePage with a voice id, which loads that voice's pictures from PictureDA, switches
 * between the empty message and the content area, and builds a new adapter. Each thumbnail is
 * labelled with its voice offset in minutes and seconds. Tapping a thumbnail swaps the large image
 * and date, while tapping its seek icon passes that picture's millisecond offset to the activity's
 * changeSeekBarStatus.
 */
package sydevia.irecorder.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.jsibbold.zoomage.ZoomageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sydevia.irecorder.R;
import sydevia.irecorder.model.da.PictureDA;
import sydevia.irecorder.model.to.PictureTO;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.activity.PlaySoundActivity;

public class ImageGalleyFragment extends Fragment {
    /**
     * Id of the recording whose pictures are shown; it stays 0 until updatePage is called.
     */
    private long voiceId = 0;
    /**
     * Starts empty so the first visibility update shows the empty message. updatePage replaces the
     * list, and the adapter reads this field on every bind.
     */
    private List<PictureTO> pictureTOS = new ArrayList<>();
    private Util util = null;
    private ThemeManager.Theme theme = null;
    private View rootView = null;
    private TextView txtEmpty = null;
    private RelativeLayout relativeContent = null;
    private RecyclerView recycleView = null;
    private ZoomageView myZoomageView = null;
    private TextView txtTime = null;

    private AdView adView = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        util = Util.getInstance(getActivity());
        theme = util.getApplicationTheme();
        rootView = inflater.inflate(R.layout.image_galley_fragment, container, false);
        initViews();
        // Runs with the still-empty list, so the empty text shows until updatePage loads pictures.
        updateViewsVisibility();
        return rootView;
    }


    /**
     * Update page
     *
     * @param voiceId voiceId
     */
    public void updatePage(long voiceId) {
        this.voiceId = voiceId;
        // The whole list is reloaded from the data access class on every call, replacing the
        // previous voice's pictures.
        pictureTOS = PictureDA.getInstance(getActivity()).selectAll(this.voiceId);
        updateViewsVisibility();
        setupRecycleAdapter();
    }



    /**
     * Init views
     */
    private void initViews() {
        txtEmpty = rootView.findViewById(R.id.txtEmpty);
        relativeContent = rootView.findViewById(R.id.relativeContent);
        recycleView = rootView.findViewById(R.id.recycleView);
        myZoomageView = rootView.findViewById(R.id.myZoomageView);
        txtTime = rootView.findViewById(R.id.txtTime);
        adView = rootView.findViewById(R.id.adView);
        util.loadGoogleAd(adView);

    }

    /**
     * Update views visibility
     */
    private void updateViewsVisibility() {
        // The empty text and the content area are mutually exclusive, and exactly one of them is
        // visible.
        if (pictureTOS.size() == 0) {
            txtEmpty.setVisibility(View.VISIBLE);
            relativeContent.setVisibility(View.GONE);
        } else {
            txtEmpty.setVisibility(View.GONE);
            relativeContent.setVisibility(View.VISIBLE);
        }

        // The cast requires the host to be a PlaySoundActivity, which is told to show this
        // fragment on every visibility update, including the first one from onCreateView.
        if (getActivity() != null) {
            ((PlaySoundActivity) getActivity()).showImageGalleryFragment();
        }

    }

    /**
     * Setup recycle adapter
     */
    private void setupRecycleAdapter() {
        // An empty list leaves any earlier adapter in place; the content area has already been
        // hidden by updateViewsVisibility.
        if (pictureTOS.size() == 0) {
            return;
        }
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.setReverseLayout(false);
        recycleView.setLayoutManager(layoutManager);
        RecycleAdapter recycleAdapter = new RecycleAdapter();
        recycleView.setAdapter(recycleAdapter);
        // The first picture fills the large view by default until a thumbnail is tapped.
        util.loadLocalImage(myZoomageView, pictureTOS.get(0).getFilePath(), false);
        // The registered date is read as epoch milliseconds and shown on a 12-hour clock with an
        // AM/PM marker.
        txtTime.setText(new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa").format(new Date(pictureTOS.get(0).getRegisteredDate())));
        txtTime.setTextColor(theme.textColor2);
    }



    /**
     * Recycle adapter class
     */
    private class RecycleAdapter extends RecyclerView.Adapter<RecycleAdapter.ViewHolder> {


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.image_gallery_recycle_item, null);
            RecycleAdapter.ViewHolder viewHolder = new RecycleAdapter.ViewHolder(v);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int i) {
            viewHolder.setData(i);
            // The offset is captured for each bind, so each seek icon passes its own picture's
            // millisecond value to changeSeekBarStatus.
            long voiceMs = pictureTOS.get(i).getVoiceMS();
            Integer.parseInt(String.valueOf(voiceMs));
            viewHolder.img_changeseekbar.setOnClickListener(view -> {
                ((PlaySoundActivity) getActivity()).changeSeekBarStatus(voiceMs);
            });
        }


        @Override
        public int getItemCount() {
            return pictureTOS.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView imgVoice = null;
            private ImageView img_changeseekbar = null;

            private TextView tvVoiceMs = null;

            /**
             * The large-view listener is attached once per holder. It reads the position from the
             * view tag, which setData rewrites on each bind, so a recycled holder opens the
             * picture it now shows.
             */
            public ViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                imgVoice = itemLayoutView.findViewById(R.id.imgVoice);
                img_changeseekbar = itemLayoutView.findViewById(R.id.img_changeseekbar);
                tvVoiceMs = itemLayoutView.findViewById(R.id.tvVoiceMs);
                imgVoice.setOnClickListener((View view) -> {
                    int position = (int) view.getTag(R.id.imgVoice);
                    util.loadLocalImage(myZoomageView, pictureTOS.get(position).getFilePath(), false);
                    txtTime.setText(new SimpleDateFormat("yyyy/MM/dd hh:mm:ss aa").format(new Date(pictureTOS.get(position).getRegisteredDate())));
                    txtTime.setTextColor(theme.textColor2);
                });

            }

            public void setData(int i) {
                imgVoice.setTag(R.id.imgVoice, i);
                util.loadLocalImage(imgVoice, pictureTOS.get(i).getFilePath(), true);
                // The offset is split into whole minutes and seconds without zero padding: 125400
                // ms gives 125 s, then 2 and 5, shown as "2:5".
                long seconds = pictureTOS.get(i).getVoiceMS() / 1000;
                int minute = (int) seconds / 60;
                int _seconds = (int) (seconds % 60);
                tvVoiceMs.setText(minute + ":" + _seconds + "");
            }
        }

    }

}
