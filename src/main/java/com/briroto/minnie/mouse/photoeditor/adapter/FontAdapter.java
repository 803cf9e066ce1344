/*
 * Lists fonts for an AdapterView such as a Gallery, drawing each row's sample in its own typeface.
 * setFonts swaps the whole Badge list and redraws. getView reuses rows, loads the typeface named
 * by the badge from the assets and shows the check marker for the active badge. getFont gives the
 * tapped Badge back to the caller.
 */
package com.briroto.minnie.mouse.photoeditor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.options.Badge;

import java.util.ArrayList;

/**
 * Font choices for a Gallery: each Badge's name is a font file in the assets, shown as a sample in
 * that typeface; the active one shows its marker.
 */
public class FontAdapter extends BaseAdapter {

    private Context context;
    /**
     * Starts empty, so nothing is drawn before setFonts.
     */
    private ArrayList<Badge> fonts = new ArrayList<Badge>();

    public FontAdapter(Context context) {
        this.context = context;
    }

    public void setFonts(ArrayList<Badge> fonts) {
        this.fonts = fonts;
        notifyDataSetChanged();
    }

    public Badge getFont(int position) {
        return fonts.get(position);
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int position) {
        return fonts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_font, parent, false);
        }
        Badge font = fonts.get(position);
        TextView sample = (TextView) convertView.findViewById(R.id.item_name);
        // createFromAsset builds a new Typeface on every bind and throws if the named file is not
        // in the assets, so each name must be an asset path such as "fonts/a.ttf".
        sample.setTypeface(Typeface.createFromAsset(context.getAssets(), font.name));
        // Set on every call because the row may be recycled from an active font.
        convertView.findViewById(R.id.item_check).setVisibility(font.active ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
