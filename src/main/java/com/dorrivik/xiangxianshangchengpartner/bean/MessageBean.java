/*
 * One page of the message list as parsed by Gson, with the total page count, plus an ArrayAdapter
 * that shows each message's title, content and time and a delete button. The adapter removes
 * nothing itself: a tap on delete only reports the row position to the DataListCallback given to
 * its constructor, and the caller decides what to do with it. Both nested classes are inner
 * classes, so the adapter is built from a bean instance, as in bean.new DataListAdapter(...).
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
 * 描述：消息列表返回的数据（一页）
 */
public class MessageBean extends BaseBean {

    /**
     * The page count is text and must be parsed before it is compared with a page number.
     */
    private String totalPage;   //总页数
    /**
     * Null when the response has no dataList field.
     */
    private ArrayList<DataListBean> dataList;

    public String getTotalPage() {
        return totalPage;
    }

    public ArrayList<DataListBean> getDataList() {
        return dataList;
    }

    public class DataListBean {

        private String id;       //消息id
        private String type;     //消息类型：0网页
        private String title;    //标题
        private String content;  //内容
        private String url;      //网页地址
        private String adtime;   //时间

        public String getId() {
            return id;
        }

        public String getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        public String getUrl() {
            return url;
        }

        public String getAdtime() {
            return adtime;
        }
    }

    /**
     * 消息列表的适配器，点击删除回调onDelete，整行点击由列表的OnItemClickListener处理
     */
    public class DataListAdapter extends ArrayAdapter {

        private Context context;
        private int layout_item;
        private ArrayList<DataListBean> dataListBeanArrayList;
        private DataListCallback callback;

        /**
         * The callback may be null; delete taps are then ignored.
         */
        public DataListAdapter(@NonNull Context context, int layout_item, ArrayList<DataListBean> dataListBeanArrayList, DataListCallback dataListCallback) {
            super(context, layout_item, dataListBeanArrayList);
            this.context = context;
            this.layout_item = layout_item;
            this.dataListBeanArrayList = dataListBeanArrayList;
            this.callback = dataListCallback;
        }

        @Override
        public int getCount() {
            // Count and items come from the list passed in, not a copy.
            return dataListBeanArrayList.size();
        }

        @Nullable
        @Override
        public DataListBean getItem(int position) {
            return dataListBeanArrayList.get(position);
        }

        /**
         * position is final so the delete listener below can capture it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            DataListBean dataListBean = getItem(position);

            ViewHolder viewHolder = null;
            // Inflates only when no recycled row is offered; otherwise the ViewHolder from the tag
            // is reused.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(layout_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_title = convertView.findViewById(R.id.tv_title);
                viewHolder.tv_content = convertView.findViewById(R.id.tv_content);
                viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
                viewHolder.tv_delete = convertView.findViewById(R.id.tv_delete);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each text is set or cleared on every call, so a recycled row never shows the
            // previous message's title, content or time.
            String title = dataListBean.getTitle();
            if (TextUtils.isEmpty(title)) {
                viewHolder.tv_title.setText("");
            } else {
                viewHolder.tv_title.setText(title);
            }

            String content = dataListBean.getContent();
            if (TextUtils.isEmpty(content)) {
                viewHolder.tv_content.setText("");
            } else {
                viewHolder.tv_content.setText(content);
            }

            String adtime = dataListBean.getAdtime();
            if (TextUtils.isEmpty(adtime)) {
                viewHolder.tv_time.setText("");
            } else {
                viewHolder.tv_time.setText(adtime);
            }

            // A new listener replaces the old one on every bind, so a recycled row reports its
            // current position: a row view that showed item 0 and now shows item 7 calls
            // onDelete(7).
            viewHolder.tv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.onDelete(position);
                }
            });

            return convertView;
        }

        private class ViewHolder {

            TextView tv_title;
            TextView tv_content;
            TextView tv_time;
            TextView tv_delete;
        }
    }

    /**
     * onDelete在点击删除时调用，参数为列表位置
     */
    public interface DataListCallback {

        /**
         * Gets only the adapter position; the message is at getItem(position) as long as the list
         * has not changed since the tap.
         */
        void onDelete(int position);

    }
}
