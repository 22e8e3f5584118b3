/*
 * Builds ViewPager pages from a list of DataModel, each inflated from welcome_slide1. A page shows
 * the level-1 label as an HTML heading with its id highlighted, the level-2 label as description,
 * a background colour picked by position from Constantes.BG_COLOR, and an image read from the
 * local file path in the level-3 label. instantiateItem adds the page to the container and returns
 * the view itself as the page key, which isViewFromObject compares and destroyItem removes. Taps
 * on the image go to the ItemListener.
 */
package com.telratro.magoesyllabaire.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.auther.Constantes;
import com.telratro.magoesyllabaire.model.DataModel;

import java.io.File;
import java.util.ArrayList;

public class MyViewPagerAdapter extends PagerAdapter {
    private ArrayList<DataModel> IMAGES;
    private LayoutInflater layoutInflater;
    private Context context;
    private ItemListener mListener;

    public MyViewPagerAdapter(Context context, ArrayList<DataModel> IMAGES, ItemListener mListener) {
        this.context = context;
        this.IMAGES = IMAGES;
        layoutInflater = LayoutInflater.from(context);
        this.mListener = mListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = layoutInflater.inflate(R.layout.welcome_slide1, container, false);
        final RelativeLayout mRelativeLayout = view.findViewById(R.id.parent_relativeLayout);
        ImageView imageView = view.findViewById(R.id.image);
        // position is final and captured, so each page's listener reports its own index.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reports the whole page view, not the clicked image
                if (mListener != null) mListener.onItemClick(view, position, context);
            }
        });
        TextView titleTextView = view.findViewById(R.id.titleTextView);
        // replaceAll treats the id as a regular expression and wraps every match in a yellow span;
        // e.g. label "A1 Lettres" with id "A1" gives "<h1 ><span style=\"color:yellow;\">A1</span>
        // Lettres</h1>".
        String mTitle = "<h1 >" + IMAGES.get(position).LABEL_ITEM_LEVL_1
                .replaceAll(IMAGES.get(position).ID_ITEM_LEVL_1,
                        "<span style=\"color:yellow;\">" + IMAGES.get(position).ID_ITEM_LEVL_1 + "</span>")
                + "</h1>";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            titleTextView.setText(Html.fromHtml(mTitle, Html.FROM_HTML_MODE_LEGACY));
        } else {
            titleTextView.setText(Html.fromHtml(mTitle));
        }
        TextView descTextView = view.findViewById(R.id.descTextView);
        descTextView.setText(IMAGES.get(position).LABEL_ITEM_LEVL_2);
        // Positions beyond the colour table fall back to its first entry; with three colours,
        // position 4 uses index 0.
        int colorIndex = (position < Constantes.BG_COLOR.length) ? position : 0;
        mRelativeLayout.setBackgroundColor(ContextCompat.getColor(context, Constantes.BG_COLOR[colorIndex]));
        // Concatenating with "" yields a String even when the field is null (the text "null"), so
        // the File constructor gets a value.
        String filePath = "" + IMAGES.get(position).LABEL_ITEM_LEVL_3;
        File file = new File("" + filePath);
        // When no file exists at that path the ImageView keeps whatever the layout gives it.
        if (file.exists()) {
            imageView.setImageURI(Uri.fromFile(file));
        }
        // PagerAdapter expects instantiateItem to add the page to the container itself.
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
        // Identity comparison works because the key returned by instantiateItem is the page view.
        return view == object;
    }

    public interface ItemListener {
        void onItemClick(View view, int position, Context context);
    }
}
