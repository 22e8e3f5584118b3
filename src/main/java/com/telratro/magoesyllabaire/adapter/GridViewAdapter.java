/*
 * Feeds a grid from a list of GridViewDataModel entries; each cell shows the "label" text and the
 * drawable whose id is in "imgSrc" of the entry's map. getView inflates adapter_gridview once per
 * new cell and keeps its views in a ViewHolder tag. It then refills those views for each position
 * the grid reuses the cell for.
 */
package com.telratro.magoesyllabaire.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telratro.magoesyllabaire.R;
import com.telratro.magoesyllabaire.model.GridViewDataModel;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    private ArrayList<GridViewDataModel> mData = new ArrayList<>();
 
    public GridViewAdapter(Context context, ArrayList<GridViewDataModel> data)
    {
        this.mData = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
 
    public int getCount()
    {
        return mData.size();
    }
 
    public Object getItem(int position)
    {
        return mData.get(position);
    }
 
    /**
     * Uses the position as the id, so ids are not stable across changes to the list.
     */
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
            holder.labelView = (TextView) convertView.findViewById(R.id.textView);
            holder.imageView = (ImageView) convertView.findViewById(R.id.photoView);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
 
        // A null entry leaves the cell's views as they were.
        if (mData.get(position) != null)
        {
            // "imgSrc" must hold an integer resource id. Concatenation turns it into a string,
            // which parseInt reads back; a non-numeric value throws NumberFormatException.
            String imgSrc = "" + mData.get(position).getHashMap().get("imgSrc");
            holder.labelView.setText(mData.get(position).getHashMap().get("label"));
            holder.imageView.setImageResource(Integer.parseInt(imgSrc));

        }
        return convertView;
    }
 
    private static class ViewHolder {
        TextView labelView;
        ImageView imageView;
    }
}
