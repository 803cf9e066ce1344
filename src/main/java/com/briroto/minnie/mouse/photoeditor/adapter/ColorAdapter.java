/*
 * Feeds colour swatches to an AdapterView such as a Gallery from a list of Option objects.
 * setColors swaps the whole list and redraws. getView reuses rows: it parses each option's label
 * as the swatch background colour and shows the check marker only for the enabled option. getColor
 * lets the click handler read back the Option at a tapped position.
 */
package com.briroto.minnie.mouse.photoeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.options.Option;

import java.util.ArrayList;

/**
 * Colour choices for a Gallery: each Option's label is a colour string (e.g. "#FF0000") shown as a
 * swatch; the enabled one shows its marker.
 */
public class ColorAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so getCount returns 0 and the view draws nothing until setColors is called.
     */
    private ArrayList<Option> colors = new ArrayList<Option>();

    public ColorAdapter(Context context) {
        this.context = context;
    }

    public void setColors(ArrayList<Option> colors) {
        // The list is stored, not copied, so later edits by the caller show only after another
        // notifyDataSetChanged.
        this.colors = colors;
        notifyDataSetChanged();
    }

    public Option getColor(int position) {
        return colors.get(position);
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int position) {
        return colors.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row keeps its old swatch and marker, so both are set below on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_color, parent, false);
        }
        Option color = colors.get(position);
        // Color.parseColor throws IllegalArgumentException for a label it cannot read, so every
        // label must be a colour string.
        convertView.findViewById(R.id.item_swatch).setBackgroundColor(Color.parseColor(color.label));
        convertView.findViewById(R.id.item_check).setVisibility(color.enabled ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
