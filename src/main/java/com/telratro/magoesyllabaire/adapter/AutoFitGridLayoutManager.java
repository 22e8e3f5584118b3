package com.telratro.magoesyllabaire.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid whose number of columns follows the width of the list: as many columns of columnWidth
 * pixels as the usable width holds, at least one.
 */
public class AutoFitGridLayoutManager extends GridLayoutManager {
    private int columnWidth;
    private int lastWidth = -1;

    public AutoFitGridLayoutManager(Context context, int columnWidth) {
        super(context, 1);
        this.columnWidth = columnWidth;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int width = getWidth();
        // le nombre de colonnes n'est recalcule que si la largeur a change
        if (width > 0 && columnWidth > 0 && width != lastWidth) {
            int totalSpace = width - getPaddingRight() - getPaddingLeft();
            setSpanCount(Math.max(1, totalSpace / columnWidth));
            lastWidth = width;
        }
        super.onLayoutChildren(recycler, state);
    }
}
