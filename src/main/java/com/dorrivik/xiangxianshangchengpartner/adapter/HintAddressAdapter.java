/*
 * Fills a list with AMap input tips for address search, one row per tip showing its name and its
 * district followed by its address. Count and items are read straight from the list given to the
 * constructor, and rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.dorrivik.xiangxianshangchengpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amap.api.services.help.Tip;
import com.dorrivik.xiangxianshangchengpartner.R;

import java.util.List;

/**
 * 选择地址：关键字的输入提示列表（名称，区域 + 地址）
 */
public class HintAddressAdapter extends ArrayAdapter<Tip> {
    private Context context;
    private List<Tip> tipList;
    private int layout_item = R.layout.item_hint_address;

    public HintAddressAdapter(Context context, List<Tip> tipList) {
        super(context, R.layout.item_hint_address, tipList);
        this.context = context;
        this.tipList = tipList;
    }

    @Override
    public int getCount() {
        return tipList.size();
    }

    @Override
    public Tip getItem(int position) {
        return tipList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position itself as the id.
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Tip tip = getItem(position);
        // Inflates a row only when no recycled view is offered; a recycled one brings its holder
        // in the tag, so findViewById runs once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout_item, parent, false);
            holder = new ViewHolder();
            holder.tv_name = convertView.findViewById(R.id.tv_name);
            holder.tv_address = convertView.findViewById(R.id.tv_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_name.setText(tip.getName());
        // Joined with no separator: district "A" and address "B" show as "AB", and a null part
        // prints as "null".
        holder.tv_address.setText(tip.getDistrict() + tip.getAddress());

        return convertView;
    }

    private class ViewHolder {
        TextView tv_name;
        TextView tv_address;
    }
}
