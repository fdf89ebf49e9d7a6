/*
 * Drives a two-stage tag picker in one RecyclerView: first a list of tag categories, then, after a
 * category is tapped, that category's tags with a check mark on those already applied.
 * isCatSection decides which list getItemCount counts, which item layout is inflated and which
 * views a holder looks up, and a category tap sets it to false. Row 0 of either list acts as an
 * add row that opens an input dialog. Every other action (creating, selecting, tagging, untagging
 * and opening the more menu) is reported through the IRecorderTagRecycleAdapter callback.
 * addedTags tracks applied tags by title.
 */
package sydevia.irecorder.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import sydevia.irecorder.BroadcastService;
import sydevia.irecorder.R;
import sydevia.irecorder.model.to.TagCategoryTO;
import sydevia.irecorder.model.to.TagTO;
import sydevia.irecorder.util.ThemeManager;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.dialog.DialogManager;

public class RecorderTagRecycleAdapter extends RecyclerView.Adapter<RecorderTagRecycleAdapter.ViewHolder> {
    private Context context = null;
    /**
     * Row 0 is always treated as the add row, so this list should begin with the entry that
     * initCategoryList puts there.
     */
    public List<TagCategoryTO> categories = new ArrayList<>();
    public List<TagTO> tags = new ArrayList<>();
    /**
     * Titles of the applied tags. Membership is by title, so two tags with the same title share
     * one check state.
     */
    public List<String> addedTags = new ArrayList<>();
    private IRecorderTagRecycleAdapter iRecorderTagRecycleAdapter = null;
    /**
     * Category id handed to the add-tag dialog when row 0 of the tag list is tapped. The methods
     * here do not assign it, so whoever selects a category has to set it.
     */
    public long lastCategorySelectedId = 0;
    /**
     * True while categories are shown and false once a category has been tapped. It is read when
     * creating, initialising, binding and counting rows.
     */
    private boolean isCatSection;


    public RecorderTagRecycleAdapter(Context context, IRecorderTagRecycleAdapter iRecorderTagRecycleAdapter) {
        this.context = context;
        this.iRecorderTagRecycleAdapter = iRecorderTagRecycleAdapter;
        isCatSection = true;
    }

    /**
     * Resets categories to only the add entry. Id -1 keeps it apart from stored categories, and
     * the icon field holds the drawable resource id as text, which setData parses back with
     * Integer.parseInt. Real categories must come after it so the add row stays at index 0.
     */
    public void initCategoryList() {
        categories.clear();
        TagCategoryTO tagCategoryTO = new TagCategoryTO();
        tagCategoryTO.setId(-1);
        tagCategoryTO.setTitle("ADD");
        tagCategoryTO.setIcon(String.valueOf(R.drawable.ic_add));
        categories.add(tagCategoryTO);
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The layout is chosen by the mode at creation time, and initViews looks up imgIcon or
        // chkAdded to match it.
        View v = isCatSection ? LayoutInflater.from(context).inflate(R.layout.tag_cat_recycle_item, null)
                : LayoutInflater.from(context).inflate(R.layout.tag_recycle_item, null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(position);
        holder.setViewsListeners();
    }

    @Override
    public int getItemCount() {
        // Counts only the list of the current mode.
        return isCatSection ? categories.size() : tags.size();
    }

    /**
     * Asks for a category title. On confirm, the first dialog argument is passed on as text;
     * cancelling does nothing.
     */
    private void addCategoryItem() {
        DialogManager dialogManager = new DialogManager(context, new DialogManager.IDialog() {
            @Override
            public void dialogConfirmAction(Object... args) {
                if (iRecorderTagRecycleAdapter != null)
                    iRecorderTagRecycleAdapter.onCategoryAdd(args[0].toString());
            }

            @Override
            public void dialogCancelAction(Object... args) {

            }
        });
        dialogManager.showInputDialog(R.mipmap.ic_launcher, false);
    }




    /**
     * Same dialog, but the entered title is reported together with the category id captured when
     * the add row was tapped.
     */
    private void addCategoryTagItem(final long categoryId) {
        DialogManager dialogManager = new DialogManager(context, new DialogManager.IDialog() {
            @Override
            public void dialogConfirmAction(Object... args) {
                if (iRecorderTagRecycleAdapter != null)
                    iRecorderTagRecycleAdapter.onCategoryAddTag(categoryId, args[0].toString());
            }

            @Override
            public void dialogCancelAction(Object... args) {

            }
        });
        dialogManager.showInputDialog(R.mipmap.ic_launcher, false);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RelativeLayout relativeRoot = null;
        private ImageView imgTools1 = null, imgIcon = null;
        private TextView txtTitle = null;
        private CheckBox chkAdded = null;

        public ViewHolder(View v) {
            super(v);
            initViews(v);
            // The views must be found before the theme can be applied to them.
            setViewsTheme();
        }

        public void initViews(View v) {
            relativeRoot = v.findViewById(R.id.relativeRoot);
            if (isCatSection)
                imgIcon = v.findViewById(R.id.imgIcon);
            else
                chkAdded = v.findViewById(R.id.chkAdded);

            imgTools1 = v.findViewById(R.id.imgTools1);
            txtTitle = v.findViewById(R.id.txtTitle);

        }

        public void setData(int pos) {
            relativeRoot.setTag(pos);
            imgTools1.setTag(pos);
            // Row 0 is the add row, so its more-menu icon is hidden.
            imgTools1.setVisibility(pos == 0 ? View.INVISIBLE : View.VISIBLE);

            if (isCatSection) {
                TagCategoryTO tagCategoryTO = categories.get(pos);
                txtTitle.setText(tagCategoryTO.getTitle());
                // The icon text must hold an integer resource id, or parseInt throws
                // NumberFormatException.
                imgIcon.setImageResource(Integer.parseInt(tagCategoryTO.getIcon()));
            } else
            {
                txtTitle.setText(tags.get(pos).getTitle());

                // The check mark shows whether this tag's title is in addedTags, using the title
                // just set on txtTitle.
                if(addedTags.contains(txtTitle.getText().toString()))
                    chkAdded.setVisibility(View.VISIBLE);
                else
                    chkAdded.setVisibility(View.INVISIBLE);
            }

        }

        public void setViewsListeners() {
            relativeRoot.setOnClickListener(this);
            imgTools1.setOnClickListener(this);
        }

        public void setViewsTheme() {
            // Category icons get the accent tint, in tag mode the checkbox text gets it instead,
            // and titles always use the primary colour.
            ThemeManager.Theme theme = Util.getInstance(context).getApplicationTheme();
            if(isCatSection)
                imgIcon.setColorFilter(theme.colorAccent);
            else
                chkAdded.setTextColor(theme.colorAccent);
            txtTitle.setTextColor(theme.colorPrimary);
        }

        @Override
        public void onClick(View v) {
            // Both clickable views carry the row position, set as a tag in setData.
            int pos = Integer.parseInt(v.getTag().toString());
            switch (v.getId()) {
                case R.id.imgTools1:
                    if (iRecorderTagRecycleAdapter != null) {
                        TagCategoryTO cat = null;
                        TagTO tag = null;
                        // The ids stay 0 when the item is null. In category mode tagId is always
                        // 0, which lets the callback tell that a category row was used.
                        long catId = 0, tagId = 0;
                        if (isCatSection) {
                            cat = categories.get(pos);
                            if(cat != null)
                                catId = cat.getId();
                        } else {
                            tag = tags.get(pos);
                            if (tag != null) {
                                tagId = tag.getId();
                                catId = tag.getCategoryId();
                            }
                        }
                        iRecorderTagRecycleAdapter.onMoreMenuSelect(pos, catId, tagId, v);
                    }
                    break;

                case R.id.relativeRoot:
                    // isTagClickable returns true, so row 0 opens the add dialog for the current
                    // mode.
                    if (pos == 0 && isTagClickable()) {
                        if (isCatSection)
                            addCategoryItem();
                        else
                            addCategoryTagItem(lastCategorySelectedId);

                    } else {
                        if (iRecorderTagRecycleAdapter != null) {
                            if (isCatSection) {
                                // Switches to tag mode before reporting the choice, so any later
                                // count, inflate or bind uses the tag list.
                                isCatSection = false;
                                TagCategoryTO catTO = categories.get(pos);
                                iRecorderTagRecycleAdapter.onCategorySelect(catTO.getId(),  catTO.getTitle());
                            } else {
                               // Tagging needs a non-null BroadcastService.voiceTO. Without one, a
                               // snackbar is shown and nothing changes.
                               if(BroadcastService.voiceTO == null) {
                                   Util.getInstance(context).showSnackBar(context, relativeRoot, context.getResources().getString(R.string.youNeedStartRecording), Snackbar.LENGTH_LONG);
                                   return;
                               }
                                TagTO tagTO = tags.get(pos);
                                if(tagTO == null)
                                    return;

                                // Works as a toggle: a title not yet added is added and reported
                                // as selected, otherwise it is removed and reported as unselected.
                                // The check mark is updated directly on this holder, with no
                                // rebind.
                                if(!addedTags.contains(tagTO.getTitle()) && isTagClickable())  {
                                    addedTags.add(tagTO.getTitle());
                                    iRecorderTagRecycleAdapter.onTagSelected(tagTO.getTitle());
                                    chkAdded.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    addedTags.remove(tagTO.getTitle());
                                    iRecorderTagRecycleAdapter.onTagUnSelected(tagTO.getTitle());
                                    chkAdded.setVisibility(View.INVISIBLE);
                                }

                            }
                        }
                    }
                    break;
            }
        }

        /**
         * Gate for the add and select paths. It returns true, so nothing is blocked.
         */
        private boolean isTagClickable()
        {
            return true;
        }
    }

    /**
     * Callbacks raised by the adapter. It only reports user choices and stores nothing except
     * addedTags.
     */
    public interface IRecorderTagRecycleAdapter {
        void onCategoryAdd(String categoryTitle);
        void onCategoryAddTag(long categoryId, String title);
        void onCategorySelect(long categoryId, String categoryTitle);
        void onMoreMenuSelect(int pos, long categoryId, long tagId, View v);
        void onTagSelected(String title);
        void onTagUnSelected(String title);

    }


}
