/*
 * Shows notification entries in a RecyclerView, one row per ListNotificationModel, each inflated
 * from list_notification. ViewHolder.setData fills a row with the editor's full name, the message
 * subject rendered from HTML, the edition date and a circular profile picture loaded by Glide. A
 * tap on a row goes from ViewHolder.onClick to the ItemListener with the model last bound to that
 * row.
 */
package com.telratro.magoesyllabaire.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.auther.CircleTransform;
import com.telratro.magoesyllabaire.model.ListNotificationModel;

import java.util.ArrayList;

public class ListNotificationAdapter extends RecyclerView.Adapter<ListNotificationAdapter.ViewHolder> {

    Context mContext;
    /**
     * Held by reference, not copied; after changing this list the caller must notify the adapter,
     * since getItemCount and onBindViewHolder read it directly.
     */
    ArrayList<ListNotificationModel> mValues;
    /**
     * May be null; taps are then ignored.
     */
    protected ItemListener mListener;

    public ListNotificationAdapter(Context context, ArrayList<ListNotificationModel> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    /**
     * Not static, so it can reach the outer mContext for Glide and mListener for clicks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nomPrenomEditeurView;
        public TextView labelMessageView;
        public TextView dateEditionMessageView;
        public ImageView imageProfilEditeurView;
        public RelativeLayout R_contentNotification;
        /**
         * Null until the first setData; a recycled holder keeps the model of its latest bind, so
         * clicks report what is currently shown.
         */
        ListNotificationModel item;


        public ViewHolder(View v) {
            super(v);
            // The whole row view is the click target, not a single child view.
            v.setOnClickListener(this);

            imageProfilEditeurView = (ImageView) v.findViewById(R.id.imageProfilEditeurView);
            nomPrenomEditeurView = (TextView) v.findViewById(R.id.nomPrenomEditeurView);
            labelMessageView = (TextView) v.findViewById(R.id.labelMessageView);
            dateEditionMessageView = (TextView) v.findViewById(R.id.dateEditionMessageView);
            R_contentNotification = (RelativeLayout) v.findViewById(R.id.contentNotification);
        }

        public void setData(ListNotificationModel item) {
            this.item = item;
            // String concatenation turns a null name part into the text "null", e.g. a missing
            // first name gives "Dupont null".
            String nomEtPrenom = item.NOM_EDITEUR + " " +
                    item.PRENOM_EDITEUR;
            nomPrenomEditeurView.setText(nomEtPrenom);

            // The two-argument fromHtml exists from API 24 (N); older devices fall back to the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                labelMessageView.setText(Html.fromHtml(item.OBJET_MESSAGE, Html.FROM_HTML_MODE_LEGACY));
            } else {
                labelMessageView.setText(Html.fromHtml(item.OBJET_MESSAGE));
            }
            dateEditionMessageView.setText(item.DATE_EDITION);
            // A half-size thumbnail is shown first and the placeholder until loading ends;
            // DiskCacheStrategy.ALL keeps both source and circle-cropped results on disk.
            Glide.with(mContext).load(item.SRC_IMG_PROFIL_EDITEUR)
                    .crossFade()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.profile_icon_90)
                    .bitmapTransform(new CircleTransform(mContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageProfilEditeurView);

        }

        @Override
        public void onClick(View view) {
            if (mListener != null) mListener.onItemClick(item);
        }

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.
                from(mContext).
                inflate(R.layout.list_notification, parent, false);
        return new ViewHolder(v);
    }


    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        viewHolder.setData(mValues.get(position));
    }

    public interface ItemListener {
        void onItemClick(ListNotificationModel item);
    }
}
