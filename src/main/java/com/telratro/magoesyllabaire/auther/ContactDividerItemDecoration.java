/*
 * Draws a divider under each row of a vertical RecyclerView and reserves space for it. The
 * constructor reads the theme's listDivider drawable once. getItemOffsets adds that drawable's
 * intrinsic height below every item. onDrawOver then paints the drawable into exactly that gap,
 * from the left padding plus a margin converted from dp, to the right padding. Both callbacks
 * return early when the theme has no divider or the orientation is not vertical, so the reserved
 * space and the drawing stay in step.
 */
package com.telratro.magoesyllabaire.auther;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider under each row of a vertical list, starting offset dp from the
 * left edge.
 */
public class ContactDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * A one-entry attribute array, so index 0 in the constructor's getDrawable call is
     * listDivider.
     */
    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;
    private int mOrientation;
    private Context context;
    private int margin;

    public ContactDividerItemDecoration(Context context, int orientation, int margin) {
        this.context = context;
        this.margin = margin;
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        // The drawable is read before recycle because a TypedArray must not be used once it is
        // recycled.
        a.recycle();
        mOrientation = orientation;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // seule la liste verticale est dessinee ; sans diviseur dans le theme, rien
        if (mDivider == null || mOrientation != LinearLayoutManager.VERTICAL) return;

        // margin is in dp and is converted on every draw: a margin of 16 at density 2 puts the
        // left edge 32 px past the padding.
        final int left = parent.getPaddingLeft() + dpToPx(margin);
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts below the child's bottom margin, in the gap that getItemOffsets
            // reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null || mOrientation != LinearLayoutManager.VERTICAL) return;
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }

    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}
