/*
 * Shows a list of DataModel contacts in a RecyclerView and narrows it by a text query. The
 * constructor stores the caller's list as both the full list and the shown list. getFilter builds
 * a new filtered list on the filter thread, and publishResults swaps it in; after that,
 * getItemCount and onBindViewHolder read only the shown list. Each row binds two HTML labels, a
 * circular image loaded by Glide and an optional checkbox, and passes row taps and checkbox taps
 * to the ContactsAdapterListener given at construction.
 */
package com.telratro.magoesyllabaire.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.auther.CircleTransform;
import com.telratro.magoesyllabaire.model.DataModel;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.MyViewHolder> implements Filterable {
    /**
     * Receives the row taps and checkbox taps from every holder this adapter creates.
     */
    private ContactsAdapterListener listener;
    private List<DataModel> contactList;
    /**
     * The list the rows show. It starts as the same object as contactList and is replaced by each
     * filter result, so adapter positions index into this list, not into contactList.
     */
    private List<DataModel> contactListFiltered;
    /**
     * Size of the most recent filter result; because it is static, one value is shared by all
     * ContactsAdapter instances.
     */
    private static int nbrItem = 0;
    private Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder  {
        public TextView name, email;
        public ImageView thumbnail;
        private CheckBox checkBox;
        /**
         * Set on each bind to the row's item and position, so the checkbox callback reports the
         * item last bound to this holder.
         */
        DataModel contact;
        int position;

        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            email = (TextView) view.findViewById(R.id.phone);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail_1);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkBox);

            // Reports the tap with the bound contact, the position stored at bind time and the
            // adapter's context.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onCheckBoxClick(itemView, contact, position,context);
                    }
                }
            });

            // Row taps look the item up by the holder's current adapter position, so a row tapped
            // after the list changed gets the item now shown there.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // send selected contact in callback, unless the row has no position yet
                    if (getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onContactSelected(contactListFiltered.get(getAdapterPosition()));
                }
            });
        }
    }

    /**
     * Callbacks the host implements: a row tap passes only the contact, while a checkbox tap also
     * passes the row view, the stored position and the context.
     */
    public interface ContactsAdapterListener {
        void onContactSelected(DataModel contact);
        void onCheckBoxClick(View v, DataModel model, int position,Context mcontext);
    }

    public ContactsAdapter(Context context, List<DataModel> contactList, ContactsAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.contactList = contactList;
        this.contactListFiltered = contactList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_row_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.contact = contactListFiltered.get(position);
        final DataModel contact = contactListFiltered.get(position);
        // Android N and later take a mode flag, and older versions only have the one-argument
        // form, so both paths render the same markup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.name.setText(Html.fromHtml(contact.LABEL_ITEM_LEVL_1, Html.FROM_HTML_MODE_LEGACY));
            holder.email.setText(Html.fromHtml(contact.LABEL_ITEM_LEVL_2, Html.FROM_HTML_MODE_LEGACY));
        } else {
            holder.name.setText(Html.fromHtml(contact.LABEL_ITEM_LEVL_1));
            holder.email.setText(Html.fromHtml(contact.LABEL_ITEM_LEVL_2));
        }

        // Placeholder shown while LABEL_ITEM_LEVL_3 loads: the item's own drawable id, or the
        // default profile icon when that id is 0.
        int image = holder.contact.IMAGE_SRC_ITEM != 0 ? holder.contact.IMAGE_SRC_ITEM : R.drawable.profile_icon_90;
        // Loads LABEL_ITEM_LEVL_3 as the image source, first at half size as a thumbnail, then
        // cropped to a circle; both the source and the transformed result are cached on disk.
        Glide.with(context)
                .load(holder.contact.LABEL_ITEM_LEVL_3)
                .crossFade()
                .thumbnail(0.5f)
                .placeholder(image)
                .bitmapTransform(new CircleTransform(context))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbnail);

        holder.position =   holder.getAdapterPosition();

        // Holders are reused, so the checkbox's visibility, enabled state and checked state are
        // set from the item on every bind.
        if(contact.IS_CHECK_BOX) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setEnabled(contact.ENABLE_CHECK_BOX);
            holder.checkBox.setChecked(contact.SET_CHECKED_CHECK_BOX);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return contactListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // charSequence is the query; an empty query restores the full list object itself
                // rather than a copy.
                String charString = charSequence.toString();
                List<DataModel> resultList;
                if (charString.isEmpty()) {
                    resultList = contactList;
                } else {
                    List<DataModel> filteredList = new ArrayList<>();
                    // The name match ignores case, but the second label must contain the query
                    // exactly as typed. For the query "ann", a row named "Anna" matches, while a
                    // second label "ANN" does not.
                    for (DataModel row : contactList) {

                        // match on name or phone number
                        if (row.LABEL_ITEM_LEVL_1.toLowerCase().contains(charString.toLowerCase()) || row.LABEL_ITEM_LEVL_2.contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }

                    // Built here on the filter worker thread; only publishResults, on the UI
                    // thread, makes it the displayed list.
                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                nbrItem = resultList.size();

                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; it replaces the shown list and redraws all rows, since no
                // per-item change is computed.
                contactListFiltered = (ArrayList<DataModel>) filterResults.values;
                ContactsAdapter.this.notifyDataSetChanged();
            }
        };
    }
}
