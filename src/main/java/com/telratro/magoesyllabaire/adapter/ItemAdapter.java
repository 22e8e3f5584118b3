/*
 * Binds DataModel entries to list_items rows. Each row shows an HTML title and description, a
 * round text badge or remote image, an optional read-only rating bar and an optional background
 * color. LABEL_ITEM_LEVL_3 selects the style: "Rating", "Numérotation", "Lettre" or an empty value
 * give a text badge, and an http or https address gives an image loaded by Glide. Each bind stores
 * the item and its adapter position in the holder. When the row is tapped, the holder passes them,
 * with the context, to ItemListener.onItemClick.
 */
package com.telratro.magoesyllabaire.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.DessertVh>
{
    private List<DataModel> items;
    protected ItemListener mListener;
    private Context context;

    public ItemAdapter(Context context, List<DataModel> items, ItemListener itemListener)
    {
        this.context    = context;
        this.items      = items;
        mListener       = itemListener;
    }

    @Override
    public DessertVh onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView   = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_items, parent, false);

        return new DessertVh(itemView);
    }

    @Override
    public void onBindViewHolder(final DessertVh holder, final int position)
    {
        final DataModel item = items.get(position);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.userItemNameTextView.setText(Html.fromHtml(item.LABEL_ITEM_LEVL_1, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.userItemNameTextView.setText(Html.fromHtml(item.LABEL_ITEM_LEVL_1));
        }

        // In rating rows, COLOR_ITEM is the score as text and must parse as a float. "4" shows
        // four stars, and because it has no leading "#", no background is set.
        if(item.LABEL_ITEM_LEVL_3.equals("Rating")) {
            holder.userItemScoreRatingBar.setRating(Float.parseFloat(item.COLOR_ITEM));
            holder.userItemScoreRatingBar.setEnabled(false);
            holder.userItemScoreRatingBar.setVisibility(View.VISIBLE);
        } else {
            holder.userItemScoreRatingBar.setVisibility(View.GONE);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.userItemDescr.setText(Html.fromHtml(item.LABEL_ITEM_LEVL_2, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.userItemDescr.setText(Html.fromHtml(item.LABEL_ITEM_LEVL_2));
        }

        // Badges count from 1: the item at position 2 shows "3".
        int itemNumber = position+1;
        ColorGenerator generator = ColorGenerator.MATERIAL;
        if(item.LABEL_ITEM_LEVL_3.equals("Numérotation") || item.LABEL_ITEM_LEVL_3.equals("Rating") || item.LABEL_ITEM_LEVL_3.equals("Lettre") || item.LABEL_ITEM_LEVL_3.equals("")) {
            String badgeText = "";
            // IS_CHECK_BOX here only selects the number badge, since this layout has no checkbox.
            // First-character badges need a non-empty title.
            if(item.LABEL_ITEM_LEVL_3.equals("Numérotation") || item.IS_CHECK_BOX || item.LABEL_ITEM_LEVL_3.equals("Rating")) {
                badgeText = "" + itemNumber;
            } else {
                badgeText = String.valueOf(item.LABEL_ITEM_LEVL_1.charAt(0));
            }
            // Each bind draws a fresh material palette color, so a badge may change color when its
            // row is rebound.
            int color = generator.getRandomColor();

            TextDrawable drawable1 = TextDrawable.builder().buildRound(badgeText, color);
            holder.userItemImageView.setImageDrawable(drawable1);
        } else {
            String url = item.LABEL_ITEM_LEVL_3;
            // Style values that are neither a badge style nor an http or https address load no
            // image in this bind.
            if(url.startsWith("http://") || url.startsWith("https://")){
                // The placeholder is the item's drawable id, or the header drawable when that id
                // is 0.
                int image = item.IMAGE_SRC_ITEM != 0 ? item.IMAGE_SRC_ITEM : R.drawable.header;
                // Loads a half-size thumbnail first, then the full image cropped to a circle; both
                // the source and the transformed result are cached on disk.
                Glide.with(context)
                        .load(item.LABEL_ITEM_LEVL_3)
                        .crossFade()
                        .thumbnail(0.5f)
                        .placeholder(image)
                        .bitmapTransform(new CircleTransform(context))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.userItemImageView);
            }
        }

        if(item.IS_CHECK_BOX) {
            // A background is applied only for values starting with "#", and such a value must be
            // a valid color string, such as "#3366CC".
            if(item.COLOR_ITEM.startsWith("#")) {
                holder.UserItemLinearLayout.setBackgroundColor(Color.parseColor(""+item.COLOR_ITEM));
            }
        } else {
            if(item.COLOR_ITEM.startsWith("#")) {
                holder.UserItemLinearLayout.setBackgroundColor(Color.parseColor(item.COLOR_ITEM));
            }
        }

        holder.item   = item;
        // The click handler reads this stored position, not the current adapter position.
        holder.position = holder.getAdapterPosition();
    }

    @Override
    public int getItemCount()
    {
        return (items == null) ? 0 : items.size();
    }

    /**
     * Single callback for a row tap; it receives the tapped view, the item, the stored position
     * and the adapter's context.
     */
    public interface ItemListener
    {
        void onItemClick(View view, DataModel datum, int itemPosition,Context mcontext);
    }

    public class DessertVh extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView userItemNameTextView;
        private TextView userItemDescr;
        private ImageView userItemImageView;
        private RatingBar userItemScoreRatingBar;
        private LinearLayout UserItemLinearLayout;
        DataModel item;
        int position;

        DessertVh(final View itemView)
        {
            super(itemView);
            itemView.setOnClickListener(this);
            UserItemLinearLayout = (LinearLayout) itemView.findViewById(R.id.UserItemLinearLayout);
            userItemNameTextView = (TextView) itemView.findViewById(R.id.userItemNameTextView);
            userItemDescr = (TextView) itemView.findViewById(R.id.userItemDescr);
            userItemImageView = (ImageView) itemView.findViewById(R.id.userItemImageView);
            userItemScoreRatingBar = (RatingBar) itemView.findViewById(R.id.userItemScoreRatingBar);
        }

        @Override
        public void onClick(View view)
        {
            // Taps are ignored when no listener was given.
            if (mListener != null) {
                mListener.onItemClick(view, item, position,context);
            }
        }
    }
}
