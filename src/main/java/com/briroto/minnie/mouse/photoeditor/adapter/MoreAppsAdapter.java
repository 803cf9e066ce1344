/*
 * Reuses IdeaAdapter's binding and click handling, with the item_more_app row layout, for a grid
 * of app entries.
 */
package com.briroto.minnie.mouse.photoeditor.adapter;

import android.content.Context;

import com.briroto.minnie.mouse.photoeditor.Idea.IdeaItem;
import com.briroto.minnie.mouse.photoeditor.R;

import java.util.ArrayList;

/**
 * The exit screen's three-column grid of the maker's apps: the home list's items in grid cells.
 */
public class MoreAppsAdapter extends IdeaAdapter {

    /**
     * Adds no methods, so any listener of this type is also accepted by the inherited
     * setOnItemClickListener.
     */
    public interface OnItemClickListener extends IdeaAdapter.OnItemClickListener {
    }

    public MoreAppsAdapter(Context context, ArrayList<IdeaItem> items) {
        super(context, items, R.layout.item_more_app);
    }
}
