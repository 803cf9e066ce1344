/*
 * Builds a tab row and a sticker grid from intent extras. onCreate collects folder paths into
 * folders, makes one tab per folder tagged with its index, and shows the first folder. Tab taps
 * call showFolder, which refills stickers and then refreshes the adapter and the tab colours.
 * stickers is the one list the adapter reads and the grid click indexes, so it changes only inside
 * showFolder and is always followed by notifyDataSetChanged. A receiver registered in onCreate and
 * removed in onDestroy closes the screen on request.
 */
package com.briroto.minnie.mouse.photoeditor.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.LogUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.briroto.minnie.mouse.photoeditor.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stickers unzipped into the app folder by Edit_photo. The folders come from the extras "c1" to
 * "c20" (paths under ShareUtils.appFolderPath, "NO/NO/NO" for none) when "c" is given, otherwise
 * from "sticker_type" ("kid"). A row of folder names switches the grid below to that folder's
 * files; a pick opens StikerEdit, whose ACTION_LIST broadcast closes this screen.
 */
public class StickerList extends AdBaseActivity {

    /**
     * These paths are relative to ShareUtils.appFolderPath, like the c extras, and their tabs show
     * as hair_style, caps and tshirt.
     */
    private static final String[] KID_FOLDERS = {"sticker/kids/hair_style/", "sticker/kids/caps/",
            "sticker/kids/tshirt/"};

    /**
     * Relative folder paths in tab order; a tab's tag is its index in this list.
     */
    ArrayList<String> folders = new ArrayList<String>();
    /**
     * Plain files of the shown folder, sorted by path; grid position n is stickers.get(n).
     */
    ArrayList<File> stickers = new ArrayList<File>();
    LinearLayout folderLayout;
    GridView stickerGrid;
    /**
     * Holds no data of its own and reads stickers directly.
     */
    StickerGridAdapter gridAdapter = new StickerGridAdapter();

    BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits deliveries to ACTION_LIST; only an intent that also
            // carries a FINISHLIST extra, whatever its value, closes the screen.
            if (intent.getAction().equals("ACTION_LIST")) {
                Bundle bundle = intent.getExtras();
                if (bundle != null && bundle.containsKey("FINISHLIST")) {
                    finish();
                }
            }
        }
    };

    View.OnClickListener folderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showInterstitialAd();
            // onCreate set the tag to the folder's index, so it unboxes to a valid position in
            // folders.
            showFolder((Integer) view.getTag());
        }
    };

    /**
     * Lists the files of folders[index] into the grid and marks its name in the row.
     */
    private void showFolder(int index) {
        stickers.clear();
        // listFiles gives null when the path is missing or is not a folder, and the grid is then
        // shown empty.
        File[] files = new File(ShareUtils.appFolderPath + folders.get(index)).listFiles();
        if (files != null) {
            // File compares by path name, so files are in alphabetical order within the folder,
            // e.g. 10.png before 2.png.
            Arrays.sort(files);
            for (File file : files) {
                // Subfolders are skipped; only plain files become stickers.
                if (file.isFile())
                    stickers.add(file);
            }
        }
        // This must follow the refill, because the grid keeps its old count and positions until it
        // is told.
        gridAdapter.notifyDataSetChanged();
        // Tabs were added in folders order, so child i belongs to folders.get(i), and only the
        // shown one gets the marker colour.
        for (int i = 0; i < folderLayout.getChildCount(); i++) {
            TextView tab = (TextView) folderLayout.getChildAt(i);
            tab.setTextColor(getResources().getColor(i == index ? R.color.list_marker : R.color.list_text));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);

        // Ads start only when the stored ads flag is set, and it is true by default.
        if (AppUtils.isAdEnabled(getHostActivity())) {
            setupBannerAd(R.id.adLayout);
            maybeShowInterstitial();
        }

        // A failed registration is only logged; the screen then cannot be closed by broadcast.
        try {
            registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        Intent intent = getIntent();
        // Only the presence of c is checked; its value is never read.
        if (intent.hasExtra("c")) {
            // c1 to c20 are read in order, and missing ones and the NO/NO/NO marker are skipped,
            // so setting c1 and c3 gives two tabs with no gap.
            for (int i = 1; i <= 20; i++) {
                String folder = intent.getStringExtra("c" + i);
                if (folder != null && !folder.equals("NO/NO/NO"))
                    folders.add(folder);
            }
        } else if ("kid".equals(intent.getStringExtra("sticker_type"))) {
            Collections.addAll(folders, KID_FOLDERS);
        }

        folderLayout = (LinearLayout) findViewById(R.id.sticker_folders);
        for (int i = 0; i < folders.size(); i++) {
            TextView tab = (TextView) LayoutInflater.from(this).inflate(R.layout.item_folder, folderLayout, false);
            // File drops the trailing slash, so sticker/kids/caps/ shows as caps.
            tab.setText(new File(folders.get(i)).getName());
            tab.setTag(i);
            tab.setOnClickListener(folderClickListener);
            folderLayout.addView(tab);
        }

        stickerGrid = (GridView) findViewById(R.id.sticker_grid);
        stickerGrid.setAdapter(gridAdapter);
        stickerGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent editIntent = new Intent(getApplicationContext(), StikerEdit.class);
                // The editor gets a full path, not one relative to the app folder.
                editIntent.putExtra("sticker_path", stickers.get(position).getAbsolutePath());
                startActivity(editIntent);
            }
        });

        // With no folders there are no tabs and the grid stays empty; folders.get(0) would fail
        // otherwise.
        if (folders.size() > 0)
            showFolder(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that never got registered throws, and that case is logged
            // here.
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * The current folder's sticker files.
     */
    private class StickerGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Read live from stickers, so the count matches only after notifyDataSetChanged.
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, and they change whenever another folder is shown.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused, and only its image is replaced.
            if (convertView == null) {
                convertView = LayoutInflater.from(StickerList.this).inflate(R.layout.item_emoji, parent, false);
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.item_image);
            // Glide decodes the file off the main thread, and loading into a reused ImageView
            // replaces that view's earlier request.
            Glide.with(StickerList.this).load(stickers.get(position)).into(image);
            return convertView;
        }
    }
}
