/*
 * Fills a list with AMap POI items, one row per item showing its title and snippet. Count and
 * items are read straight from the list given to the constructor, so the rows reflect the caller's
 * list, and rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.dorrivik.xiangxianshangchengpartner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.dorrivik.xiangxianshangchengpartner.R;

import java.util.List;

/**
 * 选择地址：逆地理编码得到的 POI 列表（名称、地址）
 */
public class PoiAdapter extends ArrayAdapter<PoiItem> {
    private Context context;
    private List<PoiItem> poiItemList;
    private int layout_item = R.layout.item_poi;

    public PoiAdapter(Context context, List<PoiItem> poiItemList) {
        super(context, R.layout.item_poi, poiItemList);
        this.context = context;
        this.poiItemList = poiItemList;
    }

    @Override
    public int getCount() {
        return poiItemList.size();
    }

    @Override
    public PoiItem getItem(int position) {
        return poiItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ArrayAdapter returns the position itself as the id.
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        PoiItem poiItem = getItem(position);
        // A new row is inflated only when no recycled view is offered; otherwise the holder in its
        // tag gives the two TextViews without another findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layout_item, parent, false);
            holder = new ViewHolder();
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_snippet = convertView.findViewById(R.id.tv_snippet);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both texts are set on every call, so a recycled row never keeps the previous item's
        // title or snippet.
        holder.tv_title.setText(poiItem.getTitle());
        holder.tv_snippet.setText(poiItem.getSnippet());

        return convertView;
    }

    private class ViewHolder {
        TextView tv_title;
        TextView tv_snippet;
    }
}
