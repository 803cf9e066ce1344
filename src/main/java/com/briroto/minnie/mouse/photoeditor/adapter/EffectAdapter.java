/*
 * Lists filter presets by title in a RecyclerView and marks the checked one. The Preset list is
 * shared with the caller. A tap hands the position to the listener, which is expected to update
 * the checked flags. The adapter then rebinds every row, so the marker moves from the old row to
 * the new one. Binding only reads title and checked, so the listener must change the flags before
 * that redraw.
 */
package com.briroto.minnie.mouse.photoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.options.Preset;

import java.util.ArrayList;

/**
 * Filter entries by title; the checked one shows its marker. After a tap the listener runs first
 * (it moves the checked flag), then the list is redrawn.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ViewHolder> {

    private Context context;
    /**
     * Shared with the caller by reference; the checked flags in it are the only selection state.
     */
    private ArrayList<Preset> items;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public EffectAdapter(Context context, ArrayList<Preset> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_effect, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Preset item = items.get(position);
        holder.name.setText(item.title);
        // Set in both directions because rows are recycled; otherwise a row that once showed the
        // marker would keep it.
        holder.check.setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        View check;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_name);
            check = itemView.findViewById(R.id.item_check);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
            // Runs even without a listener and rebinds every row, since the adapter cannot tell
            // which row lost its check; for example, a tap on row 3 after row 1 redraws both.
            notifyDataSetChanged();
        }
    }
}
