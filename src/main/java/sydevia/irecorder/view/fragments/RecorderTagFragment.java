/*
 * Shows tag categories from TagDA in a two-column grid and lets the user open a category to see
 * its tags, add categories and tags, delete either from a popup menu, and select or unselect tags
 * for the current recording. One RecorderTagRecycleAdapter holds all list state (categories, tags,
 * addedTags, lastCategorySelectedId). The fragment refills those lists after each database change
 * and then tells the RecyclerView to redraw. The adapter calls back into this fragment through the
 * IRecorderTagRecycleAdapter methods. onCreateView has to run first, because it sets up recycleTag
 * and the adapter that the callbacks use.
 */
package sydevia.irecorder.view.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sydevia.irecorder.BroadcastService;
import sydevia.irecorder.MainActivity;
import sydevia.irecorder.R;
import sydevia.irecorder.model.da.TagDA;
import sydevia.irecorder.model.to.TagCategoryTO;
import sydevia.irecorder.model.to.TagTO;
import sydevia.irecorder.util.Util;
import sydevia.irecorder.view.adapter.RecorderTagRecycleAdapter;

public class RecorderTagFragment extends Fragment implements RecorderTagRecycleAdapter.IRecorderTagRecycleAdapter {
    private View rootView = null;
    private RecyclerView recycleTag = null;
    private Util util = null;
    private GridLayoutManager gridLayoutManager = null;
    /**
     * Replaced by every backToCategorySection call, so any open category and its tag list are
     * dropped with the old instance.
     */
    private RecorderTagRecycleAdapter recorderTagRecycleAdapter = null;
    //region life cycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        util = Util.getInstance(getActivity());
        rootView = inflater.inflate(R.layout.recorder_tag_fragment, container, false);
        initViews();
        // Loading categories here makes the category grid the first screen shown.
        backToCategorySection();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setFragmentTheme();
        // The adapter is attached again only while no category is open. Setting it again makes the
        // RecyclerView rebind every visible item. An open tag list stays as it is.
        if (isOnCategorySection()) {
            recycleTag.setAdapter(recorderTagRecycleAdapter);
            recycleTag.invalidate();
        }
    }

    //endregion

    //region init
    private void initViews() {
        recycleTag = rootView.findViewById(R.id.recycleTag);
    }

    //endregion

    //region set ui
    public void setFragmentTheme() {
        rootView.setBackgroundColor(Color.WHITE);
        recycleTag.setBackgroundColor(Color.WHITE);
    }

    //endregion

    //region processing
    public void backToCategorySection() {
        // A new layout manager and adapter are built on each call instead of reusing the old ones.
        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        recorderTagRecycleAdapter = new RecorderTagRecycleAdapter(getActivity(), this);
        // initCategoryList runs before the database categories are appended, so anything it puts
        // in the list comes before them.
        recorderTagRecycleAdapter.initCategoryList();
        recorderTagRecycleAdapter.categories.addAll(TagDA.getInstance(getActivity()).selectTagCats());
        recycleTag.setLayoutManager(gridLayoutManager);
        recycleTag.setAdapter(recorderTagRecycleAdapter);
    }

    /**
     * Refreshes the categories from outside. It reuses the existing adapter when there is one, so
     * the RecyclerView does not need a new adapter.
     */
    public void updateCategoryRecycle() {
        // If the view has not been created yet, onCreateView loads the categories itself.
        if (recycleTag == null) return;
        if (recorderTagRecycleAdapter == null) {
            backToCategorySection();
        } else {
            recorderTagRecycleAdapter.initCategoryList();
            recorderTagRecycleAdapter.categories.addAll(TagDA.getInstance(getActivity()).selectTagCats());
            recycleTag.getAdapter().notifyDataSetChanged();
            recycleTag.invalidate();
        }
    }

    /**
     * Zero means no category is open. onCategorySelect sets this value to the chosen category's
     * id.
     */
    public boolean isOnCategorySection() {
        return recorderTagRecycleAdapter != null && recorderTagRecycleAdapter.lastCategorySelectedId == 0;
    }

    //endregion

    //region utilities
    private void updateAddedTagList(String[] tags) {
        // The contains check blocks duplicates. For example, paused entries "a;b" and "b;c" give
        // [a, b, c].
        for (String tag : tags) {
            if (!recorderTagRecycleAdapter.addedTags.contains(tag)) {
                recorderTagRecycleAdapter.addedTags.add(tag);
            }
        }
    }

    //endregion

    //region RecorderTagRecycleAdapter delegations
    @Override
    public void onCategoryAdd(String title) {
        // Titles that are null, empty or only whitespace are ignored.
        if (title == null || title.trim().length() < 1) return;

        TagCategoryTO insert = new TagCategoryTO();
        // The icon is saved as the drawable resource id in string form, and a new category starts
        // with no tags.
        insert.setIcon(String.valueOf(R.drawable.ic_create_new_folder));
        insert.setTitle(title);
        insert.setTags(null);
        TagDA.getInstance(getActivity()).insertCategory(insert);
        recorderTagRecycleAdapter.initCategoryList();
        recorderTagRecycleAdapter.categories.addAll(TagDA.getInstance(getActivity()).selectTagCats());
        recycleTag.getAdapter().notifyDataSetChanged();
        recycleTag.invalidate();
    }

    @Override
    public void onCategoryAddTag(long categoryId, String tagTitle) {
        // Ids of zero or less are rejected, as are blank tag titles.
        if (categoryId <= 0 || tagTitle == null || tagTitle.trim().length() <= 0) return;

        TagTO add = new TagTO();
        add.setTitle(tagTitle);
        add.setCategoryId(categoryId);

        TagCategoryTO category = new TagCategoryTO();
        category.setId(categoryId);
        List<TagTO> array = new ArrayList<>();
        array.add(add);
        category.setTags(array);
        // insertTag takes a category that wraps a one-element tag list instead of a single TagTO.
        TagDA.getInstance(getActivity()).insertTag(category);
        // Opening the category again reloads its tags so the new one appears. onCategorySelect
        // does not use the title.
        onCategorySelect(categoryId, "");
    }

    @Override
    public void onCategorySelect(long categoryId, String categoryTitle) {
        // A nonzero id means isOnCategorySection returns false, so onResume no longer re-attaches
        // the adapter.
        recorderTagRecycleAdapter.lastCategorySelectedId = categoryId;
        recorderTagRecycleAdapter.tags.clear();

        // A synthetic "ADD" item is placed at position 0, ahead of the stored tags.
        TagTO add = new TagTO();
        add.setTitle("ADD");
        add.setCategoryId(categoryId);
        recorderTagRecycleAdapter.tags.add(add);
        recorderTagRecycleAdapter.tags.addAll(TagDA.getInstance(getActivity()).selectTags(categoryId));

        // addedTags is rebuilt from scratch every time a category is opened.
        recorderTagRecycleAdapter.addedTags.clear();

        // Each paused recording in BroadcastService stores its tags as one semicolon-separated
        // string. Null or blank strings are skipped.
        if (BroadcastService.pausedVoiceTagMap.size() > 0) {
            for (long key : BroadcastService.pausedVoiceTagMap.keySet()) {
                String tags = BroadcastService.pausedVoiceTagMap.get(key);
                if (tags != null && tags.trim().length() != 0) {
                    updateAddedTagList(tags.split(";"));
                }
            }
        }

        if (BroadcastService.voiceTO != null && BroadcastService.voiceTO.getTags() != null && BroadcastService.voiceTO.getTags().trim().length() > 0) {
            // The current recording's tags are split on semicolons and appended after the paused
            // ones.
            recorderTagRecycleAdapter.addedTags.addAll(Arrays.asList(BroadcastService.voiceTO.getTags().split(";")));
        }
        // Setting the adapter again, rather than notifying it, rebinds the whole list with the new
        // tags.
        recycleTag.setAdapter(recorderTagRecycleAdapter);
    }

    @Override
    public void onMoreMenuSelect(final int position, final long categoryId, final long tagId
            , View cardMenuPopUp) {
        PopupMenu popupTag = new PopupMenu(getActivity(), cardMenuPopUp);
        popupTag.getMenuInflater().inflate(R.menu.tag_menu, popupTag.getMenu());
        popupTag.show();
        popupTag.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The menu click can come after the fragment's activity or view is gone, so it
                // returns early in that case.
                if (null == getActivity() || null == recycleTag || null == recycleTag.getAdapter())
                    return true;
                switch (item.getItemId()) {
                    case R.id.tag_del:
                        // A tagId of 0 means the card is a category, so the category is deleted.
                        // Otherwise only the tag with that id is deleted.
                        if (tagId == 0) {
                            TagDA.getInstance(getActivity()).delete(true, categoryId);
                            // The item is removed in place when the position is in range.
                            // Otherwise the list is reloaded from the database. For example,
                            // position 5 with 3 categories triggers a reload.
                            if (recorderTagRecycleAdapter.categories != null && recorderTagRecycleAdapter.categories.size() > position) {
                                recorderTagRecycleAdapter.categories.remove(position);
                            } else {
                                recorderTagRecycleAdapter.initCategoryList();
                                recorderTagRecycleAdapter.categories.addAll(TagDA.getInstance(getActivity()).selectTagCats());
                            }

                            recycleTag.getAdapter().notifyDataSetChanged();
                            recycleTag.invalidate();
                        } else {
                            TagDA.getInstance(getActivity()).delete(false, tagId);

                            // The fallback rebuilds the list the same way onCategorySelect does,
                            // with the "ADD" item first, so positions stay aligned.
                            if (recorderTagRecycleAdapter.tags != null && recorderTagRecycleAdapter.tags.size() > position) {
                                recorderTagRecycleAdapter.tags.remove(position);
                            } else {
                                recorderTagRecycleAdapter.tags.clear();
                                TagTO add = new TagTO();
                                add.setTitle("ADD");
                                add.setCategoryId(categoryId);
                                recorderTagRecycleAdapter.tags.add(add);
                                recorderTagRecycleAdapter.tags.addAll(TagDA.getInstance(getActivity()).selectTags(categoryId));
                            }

                            recycleTag.getAdapter().notifyDataSetChanged();
                            recycleTag.invalidate();
                        }
                        break;
                }
                return true;
            }
        });
    }

    @Override
    public void onTagSelected(String tag) {
        // Selection goes to the host MainActivity, which owns the recording's tags. Nothing
        // happens when the fragment is detached.
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).addVoiceTag(tag);
    }

    @Override
    public void onTagUnSelected(String tag) {
        // Unselecting follows the same path, removing the tag through MainActivity.
        if (getActivity() == null) return;
        ((MainActivity) getActivity()).removeVoiceTag(tag);
    }
    //endregion
}
