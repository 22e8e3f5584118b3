/*
 * Feeds a grid from GridViewDataModel entries whose maps give a label, an optional background
 * color and an image file path. getView inflates adapter_gridview for each new cell and keeps the
 * label, image and container views in a ViewHolder tag. It then fills those views from the entry
 * at each position. Images come from files on the device and are shown only if the file exists.
 */
package com.telratro.magoesyllabaire.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.model.GridViewDataModel;

import java.io.File;
import java.util.ArrayList;

public class GridViewAdapter_2 extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ArrayList<GridViewDataModel> mItems;
 
    public GridViewAdapter_2(Context context, ArrayList<GridViewDataModel> data)
    {
        mItems = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount()
    {
        return mItems.size();
    }
 
    public Object getItem(int position)
    {
        return mItems.get(position);
    }
 
    public long getItemId(int position)
    {
        return position;
    }
 
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_gridview, null);
            holder.itemLinearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinearLayout);
            holder.labelTextView = (TextView) convertView.findViewById(R.id.textView);
            holder.photoImageView = (ImageView) convertView.findViewById(R.id.photoView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
 
        if (mItems.get(position) != null)
        {
            // Concatenation with "" turns a missing key into the string "null", so an entry
            // without "label" counts as non-empty and its text view stays visible.
            String sImageUrl = "" + mItems.get(position).getHashMap().get("imgSrc");
            String sImageText = "" + mItems.get(position).getHashMap().get("label");

            // Only an empty label hides the text view; the else branch shows it again for a
            // recycled cell.
            if (sImageText.equals(""))
                holder.labelTextView.setVisibility(View.GONE);
            else {
                // a recycled view may have had its label hidden
                holder.labelTextView.setVisibility(View.VISIBLE);
                holder.labelTextView.setText(mItems.get(position).getHashMap().get("label"));
            }

            String mColor = "";
            // bgColor is optional; when present and non-empty, it must be a string that
            // Color.parseColor accepts, such as "#00FF00".
            if (mItems.get(position).getHashMap().containsKey("bgColor")) {
                mColor = "" + mItems.get(position).getHashMap().get("bgColor");
            }

            if(!mColor.equals("")) {
                holder.itemLinearLayout.setBackgroundColor(Color.parseColor(""+mColor));
            }

            // "imgSrc" is read as a file path; a missing file leaves the image view unchanged.
            File imgFile = new  File(""+sImageUrl);

            if(imgFile.exists()){
                // Uri.fromFile gives a file URI that the ImageView decodes directly.
                holder.photoImageView.setImageURI(Uri.fromFile(imgFile));
            }

        }
        return convertView;
    }
 
    private static class ViewHolder {
        LinearLayout itemLinearLayout;
        TextView labelTextView;
        ImageView photoImageView;
    }
}
