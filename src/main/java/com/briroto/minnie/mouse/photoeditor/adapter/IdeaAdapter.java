/*
 * Shows app entries as logo-and-name rows in a RecyclerView. The public constructor uses
 * item_idea. The protected one lets a subclass inflate another layout, which must hold the same
 * item_logo and item_name views because the ViewHolder looks them up by id. Glide loads each logo
 * string into its ImageView. Taps hand the adapter position to a single listener, which reads the
 * matching IdeaItem from the caller's list.
 */
package com.briroto.minnie.mouse.photoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.Idea.IdeaItem;
import com.briroto.minnie.mouse.photoeditor.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * The home screen's horizontal list of the maker's apps: each item shows the entry's logo and name.
 */
public class IdeaAdapter extends RecyclerView.Adapter<IdeaAdapter.ViewHolder> {

    private Context context;
    private ArrayList<IdeaItem> items;
    /**
     * The layout resource inflated for every row; it is fixed at construction.
     */
    private int itemLayout;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public IdeaAdapter(Context context, ArrayList<IdeaItem> items) {
        // Delegates so both constructors share the same setup and differ only in the row layout.
        this(context, items, R.layout.item_idea);
    }

    protected IdeaAdapter(Context context, ArrayList<IdeaItem> items, int itemLayout) {
        this.context = context;
        this.items = items;
        this.itemLayout = itemLayout;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        IdeaItem item = items.get(position);
        holder.name.setText(item.getName());
        // The logo string is handed to Glide as is, so it may be any address Glide can load; the
        // request runs asynchronously.
        Glide.with(context).load(item.getLogo()).into(holder.logo);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView logo;
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            logo = (ImageView) itemView.findViewById(R.id.item_logo);
            // findViewById returns null if the layout lacks these ids, and binding then fails with
            // a NullPointerException.
            name = (TextView) itemView.findViewById(R.id.item_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                // The position can be RecyclerView.NO_POSITION (-1) mid-layout and is passed on
                // unchecked.
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
