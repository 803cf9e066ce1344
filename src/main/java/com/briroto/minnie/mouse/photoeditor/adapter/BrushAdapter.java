/*
 * Shows brush thumbnails in a RecyclerView and reports taps by position. Each row inflates
 * item_brush. Binding passes that row's uri string to the Universal Image Loader instance given at
 * construction, which fills the row's ImageView. A tap goes from the ViewHolder to the one
 * listener set on the adapter, which maps the position back into the same uris list.
 */
package com.briroto.minnie.mouse.photoeditor.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.briroto.minnie.mouse.photoeditor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Brush thumbnails, each uri (e.g. "assets://brushthumb/b1.png") shown through the given image loader.
 */
public class BrushAdapter extends RecyclerView.Adapter<BrushAdapter.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, so a caller that changes this list must call a notify method itself
     * before the rows update.
     */
    private ArrayList<String> uris;
    private ImageLoader imageLoader;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BrushAdapter(Context context, ArrayList<String> uris, ImageLoader imageLoader) {
        this.context = context;
        this.uris = uris;
        this.imageLoader = imageLoader;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_brush, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind passes the current position's uri, so a recycled row is pointed at its new
        // picture.
        imageLoader.displayImage(uris.get(position), holder.image);
    }

    @Override
    public int getItemCount() {
        return uris.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.item_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or laid out, and the value is passed on as is.
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
