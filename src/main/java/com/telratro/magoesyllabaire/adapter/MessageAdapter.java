package com.telratro.magoesyllabaire.adapter;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.auther.CircleTransform;
import com.telratro.magoesyllabaire.model.Message;

import java.util.List;

/**
 * Chat list that picks a sent or received bubble layout by comparing the sender's email with the
 * user's email.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private List<Message> messageList;
    public final static int SENDER = 0;
    public final static int RECIPIENT = 1;
    Context mContext;
    /**
     * Set whenever a holder is created, so it reflects only the last holder made, not any given
     * row.
     */
    Boolean estEditeur;

    public MessageAdapter(Context context, List<Message> myDataset) {
        messageList = myDataset;
        mContext = context;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mTextView;
        public TextView mDateView;
        public ImageView mImgView;

        public ViewHolder(LinearLayout v) {
            super(v);
            mTextView = (TextView) v.findViewById(R.id.text_sms);
            mDateView = (TextView) v.findViewById(R.id.date_sms);
            mImgView = (ImageView) v.findViewById(R.id.img_sms);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public MessageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
        // create a new view
        LinearLayout v;
        ViewHolder vh;
        // Any view type other than RECIPIENT falls to the sent layout, SENDER included.
        switch (viewType){
            case RECIPIENT:
                // create a new view
                v = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_item_receive, parent, false);
                vh = new ViewHolder(v);
                estEditeur = false;
                return vh;
            default:
                v = (LinearLayout) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.chat_item_send, parent, false);
                vh = new ViewHolder(v);
                estEditeur = true;
                return vh;
        }
    }

    /**
     * After the removal, the rows from pos onward shift up one place, so they are marked changed
     * so that positions captured at bind time stay right.
     */
    public void remove(int pos) {
        messageList.remove(pos);
        notifyItemRemoved(pos);
        notifyItemRangeChanged(pos, messageList.size());
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(MessageAdapter.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.mTextView.setText(
                    Html.fromHtml(messageList.get(position).getMessage(), Html.FROM_HTML_MODE_LEGACY)
            );
        } else {
            holder.mTextView.setText(Html.fromHtml(messageList.get(position).getMessage()));
        }
        // LinkMovementMethod lets links in the HTML message be tapped and opened.
        holder.mTextView.setMovementMethod(LinkMovementMethod.getInstance());
        holder.mDateView.setText(Html.fromHtml(messageList.get(position).getDateEdition()));
        // Only the received layout gets a profile image; sent bubbles never load one.
        if(holder.getItemViewType() == RECIPIENT){
            Glide.with(mContext).load(messageList.get(position).getSrcImgProfilEditeur())
                    .crossFade()
                    .thumbnail(0.5f)
                    .placeholder(R.drawable.profile_icon_90)
                    .bitmapTransform(new CircleTransform(mContext))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.mImgView);
        }
    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return messageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        Message message = messageList.get(position);
        // Throws if the sender email is null; two equal emails mean the current user wrote the
        // message.
        if (message.getSenderEmail().equals(message.getUserEmail())) {
            return SENDER;
        } else {
            return RECIPIENT;
        }
    }
}
