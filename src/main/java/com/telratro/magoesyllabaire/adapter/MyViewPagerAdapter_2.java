/*
 * Builds ViewPager pages from drawable resource ids, each inflated from welcome_slide1 with its
 * background set from a caller-supplied colour array at the same position. Pages are added in
 * instantiateItem, removed in destroyItem and matched by the view itself; image taps are forwarded
 * to the ItemListener with the page view and position.
 */
package com.telratro.magoesyllabaire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.telratro.magoesyllabaire.R;

import java.util.ArrayList;

public class MyViewPagerAdapter_2 extends PagerAdapter {
    /**
     * Raw colour ints, passed straight to setBackgroundColor rather than resolved as resources;
     * indexed by position, so it needs at least getCount() entries.
     */
    private int[] bg_color;
    /**
     * Drawable resource ids, one per page; its size sets the page count.
     */
    private ArrayList<Integer> IMAGES;
    private LayoutInflater layoutInflater;
    private Context context;
    private ItemListener mListener;

    public MyViewPagerAdapter_2(Context context, ArrayList<Integer> IMAGES, int[] bg_color, ItemListener mListener) {
        this.context = context;
        this.IMAGES = IMAGES;
        this.bg_color = bg_color;
        layoutInflater = LayoutInflater.from(context);
        this.mListener = mListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final View view = layoutInflater.inflate(R.layout.welcome_slide1, container, false);
        final RelativeLayout mRelativeLayout = view.findViewById(R.id.parent_relativeLayout);
        ImageView imageView = view.findViewById(R.id.image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reports the whole page view, not the clicked image
                if (mListener != null) mListener.onItemClick(view, position, context);
            }
        });
        // No fallback here: a position past the end of bg_color throws
        // ArrayIndexOutOfBoundsException.
        mRelativeLayout.setBackgroundColor(bg_color[position]);
        imageView.setImageResource(IMAGES.get(position));
        container.addView(view);
        return view;
    }

    @Override
    public int getCount() {
        return IMAGES.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page view is its own key, so identity comparison matches page to view.
        return view == object;
    }

    public interface ItemListener {
        void onItemClick(View view, int position, Context context);
    }
}
