/*
 * Response of the agreement list request, parsed by Gson into a list of title and url pairs,
 * together with an ArrayAdapter that shows each entry's title as one row. The adapter is an inner
 * class, so it is built from an instance of the bean, as in bean.new DataListAdapter(context,
 * layout, bean.getDataList()). The layout it inflates must contain a tv_title view.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

import java.util.ArrayList;

/**
 * 描述：协议条款列表返回的数据
 */
public class AgreementListBean extends BaseBean {

    /**
     * Null when the response has no dataList field, since Gson leaves absent fields unset.
     */
    private ArrayList<DataListBean> dataList;

    public ArrayList<DataListBean> getDataList() {
        return dataList;
    }

    public class DataListBean {

        private String title;   //协议名称
        private String url;     //协议网页地址

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * 协议列表的适配器，点击由列表的OnItemClickListener处理
     */
    public class DataListAdapter extends ArrayAdapter {

        private Context context;
        private int layout_item;
        private ArrayList<DataListBean> dataListBeanArrayList;

        public DataListAdapter(@NonNull Context context, int layout_item, ArrayList<DataListBean> dataListBeanArrayList) {
            super(context, layout_item, dataListBeanArrayList);
            this.context = context;
            this.layout_item = layout_item;
            this.dataListBeanArrayList = dataListBeanArrayList;
        }

        @Override
        public int getCount() {
            // Reads the list passed in, not a copy, so items added to it show after
            // notifyDataSetChanged.
            return dataListBeanArrayList.size();
        }

        @Nullable
        @Override
        public DataListBean getItem(int position) {
            return dataListBeanArrayList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DataListBean dataListBean = getItem(position);

            ViewHolder viewHolder = null;
            // Inflates only when no recycled row is offered; a recycled row brings its ViewHolder
            // in the tag.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(layout_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String title = dataListBean.getTitle();
            // An empty or null title clears the text instead of skipping it, so a recycled row
            // never keeps an older title.
            if (TextUtils.isEmpty(title)) {
                viewHolder.tv_title.setText("");
            } else {
                viewHolder.tv_title.setText(title);
            }

            return convertView;
        }

        private class ViewHolder {

            TextView tv_title;
        }
    }
}
