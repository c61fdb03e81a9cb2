/*
 * Shows a list of Area records as rows that display each area's name. It inflates the given row
 * layout and keeps the row's TextView in a holder stored as the view tag, so recycled rows reuse
 * it. The count and the items are read from the same list that is also passed to ArrayAdapter.
 */
package com.dorrivik.xiangxianshangchengpartner.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.dao.Area;

import java.util.ArrayList;

public class AreaAdapter extends ArrayAdapter {
    private Context context;
    private ArrayList<Area> areaArrayList;
    private int layout_item;

    public AreaAdapter(Context context, int layout, ArrayList<Area> areaList) {
        super(context, layout, areaList);
        this.context = context;
        this.layout_item = layout;
        this.areaArrayList = areaList;
    }

    @Override
    public int getCount() {
        return areaArrayList.size();
    }

    @Override
    public Area getItem(int position) {
        return areaArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter's default uses the position as the id.
        return super.getItemId(position);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Area area = getItem(position);
        // On a row's first use, inflate it without attaching it and store the holder in the tag,
        // so recycled rows skip findViewById.
        if (convertView==null){
            convertView = LayoutInflater.from(context).inflate(layout_item, parent,false);
            holder = new ViewHolder();
            holder.tv_area = convertView.findViewById(R.id.tv_area);
            convertView.setTag(holder);
        }else {
            holder= (ViewHolder) convertView.getTag();
        }

        String areaName = area.getName();
        if (!TextUtils.isEmpty(areaName)){
            holder.tv_area.setText(areaName);
        } else {
            // An empty name still resets the text, or a recycled row would keep showing the
            // previous area's name.
            holder.tv_area.setText("");
        }

        return convertView;
    }

    private class ViewHolder {
        TextView tv_area;
    }
}
