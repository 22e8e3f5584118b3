/*
 * Binds a list of DataModel entries to item_dessert_2 rows. Each row has an HTML title and
 * description, a round badge or remote image, an optional read-only rating bar, an optional
 * checkbox and an optional background color. LABEL_ITEM_LEVL_3 selects the row style: "Rating",
 * "Numérotation", "Lettre" or an empty value give a text badge, and an http or https address gives
 * an image loaded by Glide. The holder keeps the item and position from the last bind and passes
 * them to the ItemListener when the row or its checkbox is tapped. A row tap on an item with
 * ENABLE_CHECK_BOX also flips the checkbox.
 */
package com.telratro.magoesyllabaire.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.amulyakhare.textdrawable.util.ColorGenerator;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.auther.CircleTransform;
import com.telratro.magoesyllabaire.model.DataModel;

import java.util.List;

public class DessertAdapter_2 extends RecyclerView.Adapter<DessertAdapter_2.DessertVh> {

    private List<DataModel> desserts;
    protected ItemListener mListener;
    private Context context;

    public DessertAdapter_2(Context context, List<DataModel> desserts, ItemListener itemListener) {
        this.context = context;
        this.desserts = desserts;
        mListener = itemListener;
    }

    @Override
    public DessertVh onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dessert_2, parent, false);

        return new DessertVh(itemView);
    }

    @Override
    public void onBindViewHolder(DessertVh holder, int position) {
        DataModel item = desserts.get(position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.mName.setText(Html.fromHtml(item.LABEL_ITEM_LEVL_1, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.mName.setText(Html.fromHtml(item.LABEL_ITEM_LEVL_1));
        }

        // For rating rows, COLOR_ITEM holds the score, not a color, and must parse as a float.
        // "3.5" shows three and a half stars, and because it has no leading "#", no background is
        // set below.
        if(item.LABEL_ITEM_LEVL_3.equals("Rating")) {
            holder.showrating.setRating(Float.parseFloat(item.COLOR_ITEM));
            holder.showrating.setEnabled(false);
            holder.showrating.setVisibility(View.VISIBLE);
        } else {
            holder.showrating.setVisibility(View.GONE);
        }

        // Holders are reused, so visibility, checked state and enabled state are reset from the
        // item on every bind.
        if(item.IS_CHECK_BOX) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(item.SET_CHECKED_CHECK_BOX);
            holder.checkBox.setEnabled(item.ENABLE_CHECK_BOX);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.mDescription.setText(Html.fromHtml(item.LABEL_ITEM_LEVL_2, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.mDescription.setText(Html.fromHtml(item.LABEL_ITEM_LEVL_2));
        }

        // Badges count from 1: the item at position 0 shows "1".
        int itemNumber = position+1;
        ColorGenerator generator = ColorGenerator.MATERIAL;
        if(item.LABEL_ITEM_LEVL_3.equals("Numérotation") || item.LABEL_ITEM_LEVL_3.equals("Rating") || item.LABEL_ITEM_LEVL_3.equals("Lettre") || item.LABEL_ITEM_LEVL_3.equals("")) {
            String badgeText = "";
            // Numbered styles and checkbox items show the row number. The rest ("Lettre", or an
            // empty style without a checkbox) show the first character of the title, so that title
            // must not be empty.
            if(item.LABEL_ITEM_LEVL_3.equals("Numérotation") || item.IS_CHECK_BOX || item.LABEL_ITEM_LEVL_3.equals("Rating")) {
                badgeText = "" + itemNumber;
            } else {
                badgeText = String.valueOf(item.LABEL_ITEM_LEVL_1.charAt(0));
            }
            // A fresh color is drawn from the material palette on each bind, so the same row can
            // change color when it is rebound.
            int color = generator.getRandomColor();

            TextDrawable badge = TextDrawable.builder().buildRound(badgeText, color);
            // A recycled holder may still be loading an address image that would replace the badge.
            Glide.clear(holder.mFirstLetter);
            holder.mFirstLetter.setImageDrawable(badge);
        } else {
            String url = item.LABEL_ITEM_LEVL_3;
            // Only http and https addresses are loaded; any other style value sets no image in
            // this bind.
            if(url.startsWith("http://") || url.startsWith("https://")){
                // The placeholder is the item's drawable id, or the header drawable when that id
                // is 0.
                int image = item.IMAGE_SRC_ITEM != 0 ? item.IMAGE_SRC_ITEM : R.drawable.header;
                Glide.with(context)
                        .load(item.LABEL_ITEM_LEVL_3)
                        .crossFade()
                        .thumbnail(0.5f)
                        .placeholder(image)
                        .bitmapTransform(new CircleTransform(context))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.mFirstLetter);
            }
        }

        // The background is only set for values starting with "#"; otherwise the row has none, not
        // the recycled row's previous color.
        holder.itemsLayout.setBackground(null);
        if(item.IS_CHECK_BOX) {
            generator.getRandomColor();
            // Once COLOR_ITEM starts with "#", it must be a color string that Color.parseColor
            // accepts, such as "#FF0000".
            if(item.COLOR_ITEM.startsWith("#")) {
                holder.itemsLayout.setBackgroundColor(Color.parseColor(item.COLOR_ITEM));
            }
        } else {
            if(item.COLOR_ITEM.startsWith("#")) {
                holder.itemsLayout.setBackgroundColor(Color.parseColor(item.COLOR_ITEM));
            }
        }

        holder.item = item;
        // Stored for the checkbox and row callbacks, which read these two fields instead of asking
        // the adapter.
        holder.position = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount() {
        return (desserts == null) ? 0 : desserts.size();
    }

    /**
     * onItemClick fires on row taps; onCheckBoxClick fires only on direct taps on the checkbox.
     */
    public interface ItemListener {
        void onItemClick(View view, DataModel datum, int itemPosition,Context mcontext);
        void onCheckBoxClick(View v, DataModel datum, int itemPosition,Context mcontext);
    }

    public class DessertVh extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView mName;
        private TextView mDescription;
        private ImageView mFirstLetter;
        private RatingBar showrating;
        private LinearLayout itemsLayout;
        private CheckBox checkBox;
        DataModel item;
        int position;

        DessertVh(final View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemsLayout = (LinearLayout) itemView.findViewById(R.id.itemsLayout);
            mName = (TextView) itemView.findViewById(R.id.txt_name);
            mDescription = (TextView) itemView.findViewById(R.id.txt_desc);
            mFirstLetter = (ImageView) itemView.findViewById(R.id.txt_firstletter);
            showrating = (RatingBar) itemView.findViewById(R.id.ratingBar);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

            // Passes the row view, not the checkbox, as the view argument.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onCheckBoxClick(itemView, item, position,context);
                    }
                }
            });

        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onItemClick(view, item, position,context);

                // setChecked changes the state without a click, so a row tap does not also trigger
                // onCheckBoxClick. The flip happens only when a listener is set.
                if(item.ENABLE_CHECK_BOX) {
                    if(checkBox.isChecked()) {
                        checkBox.setChecked(false);
                    } else {
                        checkBox.setChecked(true);
                    }
                }
            }
        }
    }
}
