/*
 * Shows a list of tag strings as RecyclerView rows, each with the tag text and an optional delete
 * icon tinted with the theme's primary colour. Touching a row swaps its background drawable on
 * press and on release or cancel. On release the row either opens PlaySoundActivity with the tag
 * or passes the tag to the ITagListener. The delete icon opens a YES/NO dialog, and YES asks a
 * MainActivity host to remove the tag. The flags given to the constructor are read by every
 * holder, so they fix row behaviour for the adapter's lifetime.
 */
package sydevia.irecorder.view.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import sydevia.irecorder.ITagListener;
import sydevia.irecorder.MainActivity;
import sydevia.irecorder.R;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.activity.PlaySoundActivity;

public class VoiceTagAdapter extends RecyclerView.Adapter<VoiceTagAdapter.ViewHolder> {

    private ArrayList<String> tags = null;
    private Activity activity = null;
    private boolean clickAble = false;
    private boolean cancelAble = false;
    private Util util = null;
    private ITagListener iTagListener = null;
    private ThemeManager.Theme theme = null;

    public VoiceTagAdapter(Activity activity, String[] tags, boolean clickAble, boolean cancelAble, ITagListener iTagListener) {
        this.activity = activity;
        // The array is copied into an ArrayList, so the adapter holds its own list rather than the
        // fixed-size view that Arrays.asList returns.
        this.tags = new ArrayList<>(Arrays.asList(tags));
        this.clickAble = clickAble;
        this.cancelAble = cancelAble;
        this.iTagListener = iTagListener;
        // The theme is read once here; every holder uses it to tint its cancel icon.
        util = Util.getInstance(activity);
        theme = util.getApplicationTheme();

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_ attributes on the item layout's root are not applied
        // against the RecyclerView.
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.i_recycle_voice_tags_item, null));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return tags == null ? 0 : tags.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, View.OnClickListener {

        private ConstraintLayout relativeRoot = null;
        private ImageView imgCancelTag = null;
        private TextView txtTitle = null;


        public ViewHolder(View itemView) {
            super(itemView);

            relativeRoot = (ConstraintLayout) itemView.findViewById(R.id.relativeRoot);
            imgCancelTag = (ImageView) itemView.findViewById(R.id.imgCancelTag);

            txtTitle = (TextView) itemView.findViewById(R.id.txtTitle);
            // The font is loaded from assets each time a holder is created, not each time a row is
            // bound.
            txtTitle.setTypeface(Typeface.createFromAsset(activity.getAssets(), activity.getResources().getString(R.string.appFontPath)));

            // Visibility is set once per holder rather than in setData, which is enough because
            // cancelAble never changes after construction.
            if (cancelAble) {
                imgCancelTag.setVisibility(View.VISIBLE);
                imgCancelTag.setColorFilter(theme.colorPrimary);
            } else {
                imgCancelTag.setVisibility(View.GONE);
            }
        }


        private void setData(int position) {
            // The row position is stored on the icon so that the dialog's YES button can find the
            // tag later. For example, row 2 stores 2, and YES parses "2" back and reads
            // tags.get(2).
            imgCancelTag.setTag(position);
            txtTitle.setText(tags.get(position));
            relativeRoot.setTag(tags.get(position));

            // The touch listener is attached only when a release has something to do: open the
            // player or notify the listener.
            if (clickAble || iTagListener != null) {
                relativeRoot.setOnTouchListener(this);
            }

            if (cancelAble) {
                imgCancelTag.setOnClickListener(this);
            }
        }


        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (v.getId() == R.id.relativeRoot) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    relativeRoot.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.item_click_bg2));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    relativeRoot.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.item_click_bg1));

                    // clickAble takes precedence, so the listener is never notified while rows
                    // open PlaySoundActivity.
                    if (clickAble) {
                        Intent intent = new Intent(activity, PlaySoundActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The row's tag, set in setData, is the tag text, and it is passed under
                        // the "tag" extra.
                        intent.putExtra("tag", v.getTag().toString());
                        activity.startActivity(intent);
                    } else if (iTagListener != null) {
                        iTagListener.setSelectedTag(v.getTag().toString());
                    }

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    relativeRoot.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.item_click_bg1));
                }

            }

            // Returning true consumes every event for the row, so the later ACTION_UP and
            // ACTION_CANCEL events still reach this listener.
            return true;
        }


        /**
         * dialog has two buttons one YES and one NO
         * User can continue by touching NO
         * If the user wants to remove a tag completely try touching YES btn
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgCancelTag) {

                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.alert_cancel_record);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                ((TextView) dialog.findViewById(R.id.textView3)).setText(activity.getResources().getString(R.string.areYouSureAboutDeletingTag));
                dialog.show();

                Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
                Button btn_no = (Button) dialog.findViewById(R.id.btn_no);

                // The position is copied onto the YES button because the inner listener's own
                // parameter v hides the icon view.
                btn_yes.setTag(v.getTag().toString());

                btn_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        dialog.dismiss();
                    }
                });

                btn_yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The instanceof test also excludes null. This adapter's list is not
                        // changed here; removing the tag is left entirely to MainActivity.
                        if (activity != null && activity instanceof MainActivity) {
                            ((MainActivity) activity).removeVoiceTag(tags.get(Integer.parseInt(v.getTag().toString())));
                        }

                        // The dialog is dismissed even when the host is not a MainActivity and
                        // nothing was removed.
                        dialog.dismiss();

                    }
                });
            }
        }
    }
}
