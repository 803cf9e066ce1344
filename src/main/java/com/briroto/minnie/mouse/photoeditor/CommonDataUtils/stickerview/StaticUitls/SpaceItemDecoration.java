/*
 * Pads every RecyclerView item equally on all four sides with half the given spacing.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Gives every item half the spacing on each side, so neighbouring items are one full spacing
 * apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Integer halving drops an odd pixel: space 5 gives 2 per side, so items end up 4 apart.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
