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

/**
 * Grid adapter whose items map a label, an image file path under "imgSrc" and an optional
 * "bgColor" value.
 */
public class GridViewAdapter_2 extends BaseAdapter
{
    private LayoutInflater mInflaterCatalogListItems;
    private ArrayList<GridViewDataModel> mFlowerData;
 
    public GridViewAdapter_2(Context context, ArrayList<GridViewDataModel> data)
    {
        mFlowerData = data;
        mInflaterCatalogListItems = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount()
    {
        return mFlowerData.size();
    }
 
    public Object getItem(int position)
    {
        return mFlowerData.get(position);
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
            convertView = mInflaterCatalogListItems.inflate(R.layout.adapter_gridview, null);
            holder.itemLinearLayout = (LinearLayout) convertView.findViewById(R.id.itemLinearLayout);
            holder.sFlowerName = (TextView) convertView.findViewById(R.id.textView);
            holder.sFlowerPhotoPath = (ImageView) convertView.findViewById(R.id.photoView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
 
        if (mFlowerData.get(position) != null)
        {
            String sImageUrl = "" + mFlowerData.get(position).getHashMap().get("imgSrc");
            // Concatenation turns a missing label into the text "null", so only an empty string
            // hides the label.
            String sImageText = "" + mFlowerData.get(position).getHashMap().get("label");

            if (sImageText.equals(""))
                holder.sFlowerName.setVisibility(View.GONE);
            else {
                // a recycled view may have had its label hidden
                holder.sFlowerName.setVisibility(View.VISIBLE);
                holder.sFlowerName.setText((CharSequence) mFlowerData.get(position).getHashMap().get("label"));
            }

            String mColor = "";
            if (mFlowerData.get(position).getHashMap().containsKey("bgColor")) {
                mColor = "" + mFlowerData.get(position).getHashMap().get("bgColor");
            }

            // Only a non-empty color is applied; a recycled view otherwise keeps its previous
            // background. The value must be a format Color.parseColor accepts or it throws.
            if(!mColor.equals("")) {
                holder.itemLinearLayout.setBackgroundColor(Color.parseColor(""+mColor));
            }

            File imgFile = new  File(""+sImageUrl);

            // A missing file leaves whatever image the recycled view last showed.
            if(imgFile.exists()){
                holder.sFlowerPhotoPath.setImageURI(Uri.fromFile(imgFile));
            }

        }
        return convertView;
    }
 
    private static class ViewHolder {
        LinearLayout itemLinearLayout;
        TextView sFlowerName;
        ImageView sFlowerPhotoPath;
    }
}
