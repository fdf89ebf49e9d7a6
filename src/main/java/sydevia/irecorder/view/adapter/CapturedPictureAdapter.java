/*
 * Shows the pictures captured for a recording as rows, each with a thumbnail, a delete icon and a
 * voice time label, and deletes a picture once the user confirms in a dialog. On bind, the row
 * position is stored as the delete icon's tag. A click copies that tag onto the dialog's Yes
 * button, which parses it back to remove the list entry, notify the RecyclerView and pass the
 * index to BroadcastService. The constructor keeps a reference to the caller's list, so removals
 * here also change that list.
 */
package sydevia.irecorder.view.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import sydevia.irecorder.BroadcastService;
import sydevia.irecorder.R;
import sydevia.irecorder.model.to.PictureTO;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;

public class CapturedPictureAdapter extends RecyclerView.Adapter<CapturedPictureAdapter.ViewHolder> {
    private Context context = null;
    private List<PictureTO> picturesList = new ArrayList<>();
    private Util util = null;
    private ThemeManager.Theme theme = null;


    public CapturedPictureAdapter(Context context, List<PictureTO> pictureList) {
        this.context = context;
        this.picturesList = pictureList;
        // Shared Util instance, used for loading images and for the theme lookup.
        util = Util.getInstance(context);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated with a null parent, so the row's root does not take layout params
        // from the RecyclerView.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.recycle_captured_image_item, null));
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Listeners are set again on every bind, and setting the same listener only replaces the
        // previous one.
        holder.setData(position);
        holder.setViewsListeners();
    }


    @Override
    public int getItemCount() {
        return picturesList.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imgCapturedPicture = null, imgCancelImg = null;
        private TextView tvVoiceMs;


        public ViewHolder(View v) {
            super(v);
            imgCapturedPicture = v.findViewById(R.id.imgCapturedPicture);
            imgCancelImg = v.findViewById(R.id.imgCancelImg);
            this.tvVoiceMs = v.findViewById(R.id.tvVoiceMs);
        }


        private void setData(int position) {
            util.loadLocalImage(imgCapturedPicture, picturesList.get(position).getFilePath(), true);
            // The tag carries the adapter position to onClick. It is rewritten on each bind, so it
            // follows the row when removals shift positions.
            imgCancelImg.setTag(position);
            long ms = picturesList.get(position).getVoiceMS();
            util.milliSecondsToTimer(ms);
            // Worked example: 65000 ms gives sec 65, then min 1 and sec 5, shown as "1:5". Seconds
            // are not zero padded and minutes have no upper bound.
            long sec = ms / 1000;
            long min = sec / 60;
            sec = sec % 60;
            tvVoiceMs.setText(min + ":" + sec + "");
        }


        public void setViewsListeners() {
            imgCancelImg.setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            // Only the delete icon uses this holder as its listener, but the id check keeps any
            // other view from opening the dialog.
            if (v.getId() == R.id.imgCancelImg) {
                theme = util.getApplicationTheme();
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_cancel_record);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                TextView textView3 = (TextView) dialog.findViewById(R.id.textView3);
                textView3.setText(context.getResources().getString(R.string.areYouSureAboutDeletingImage));
                final Button btnYes = (Button) dialog.findViewById(R.id.btn_yes);
                Button btnNo = (Button) dialog.findViewById(R.id.btn_no);
                dialog.show();
                // The position string moves from the icon's tag to the Yes button, because the
                // inner listener receives the button and not the icon.
                btnYes.setTag(v.getTag().toString());
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = Integer.parseInt(v.getTag().toString());
                        // Because position is a primitive int, this calls remove(int), which
                        // removes by index rather than by value.
                        picturesList.remove(position);
                        notifyItemRemoved(position);
                        // Rebinding from the removed index onward rewrites the tags of the rows
                        // that moved up, so a later delete hits the right item.
                        notifyItemRangeChanged(position, picturesList.size());
                        // BroadcastService receives the same index that was just removed from the
                        // list.
                        BroadcastService.deleteVoicePicture(context, position);
                        dialog.dismiss();
                    }
                });
            }
        }
    }
}
