/*
 * One page of the order list as parsed by Gson, with the total page count and income, plus an
 * ArrayAdapter that shows each order's number, shop name, time and settlement amount. A tap on a
 * row's ll_order view reports its position to the DataListCallback given to the constructor, and
 * the adapter opens nothing itself. The adapter is an inner class, so it is built from a bean
 * instance, as in bean.new DataListAdapter(...).
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

import java.util.ArrayList;

/**
 * 描述：订单列表返回的数据（一页）
 */
public class OrderListBean extends BaseBean {

    /**
     * Kept as text from the response, with no parsing here.
     */
    private String totalPage;   //总页数
    private String income;      //收益
    private ArrayList<DataListBean> dataList;

    public String getTotalPage() {
        return totalPage;
    }

    public String getIncome() {
        return income;
    }

    public ArrayList<DataListBean> getDataList() {
        return dataList;
    }

    public class DataListBean {

        /**
         * The row shows orderid; id is not displayed.
         */
        private String id;        //订单id，详情页用
        private String orderid;   //订单编号
        private String shopname;  //商家名称
        private String adtime;    //下单时间
        private String money;     //结算金额

        public String getId() {
            return id;
        }

        public String getOrderid() {
            return orderid;
        }

        public String getShopname() {
            return shopname;
        }

        public String getAdtime() {
            return adtime;
        }

        public String getMoney() {
            return money;
        }
    }

    /**
     * 订单列表的适配器，点击整行回调onMore
     */
    public class DataListAdapter extends ArrayAdapter {

        private Context context;
        private int layout_item;
        private ArrayList<DataListBean> dataListBeanArrayList;
        private DataListCallback callback;

        /**
         * The callback may be null; row taps are then ignored.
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
            // Count and items come from the list passed in, not a copy, so its changes show after
            // notifyDataSetChanged.
            return dataListBeanArrayList.size();
        }

        @Nullable
        @Override
        public DataListBean getItem(int position) {
            return dataListBeanArrayList.get(position);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            DataListBean dataListBean = getItem(position);

            ViewHolder viewHolder = null;
            // Inflates only when no recycled row is offered; otherwise the ViewHolder from the tag
            // supplies the five views.
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(layout_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ll_order = convertView.findViewById(R.id.ll_order);
                viewHolder.tv_num = convertView.findViewById(R.id.tv_num);
                viewHolder.tv_name = convertView.findViewById(R.id.tv_name);
                viewHolder.tv_time = convertView.findViewById(R.id.tv_time);
                viewHolder.tv_money = convertView.findViewById(R.id.tv_money);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each of the four texts is set or cleared on every call, so a recycled row never
            // keeps the previous order's values.
            String orderid = dataListBean.getOrderid();
            if (TextUtils.isEmpty(orderid)) {
                viewHolder.tv_num.setText("");
            } else {
                viewHolder.tv_num.setText(orderid);
            }

            String shopname = dataListBean.getShopname();
            if (TextUtils.isEmpty(shopname)) {
                viewHolder.tv_name.setText("");
            } else {
                viewHolder.tv_name.setText(shopname);
            }

            String adtime = dataListBean.getAdtime();
            if (TextUtils.isEmpty(adtime)) {
                viewHolder.tv_time.setText("");
            } else {
                viewHolder.tv_time.setText(adtime);
            }

            String money = dataListBean.getMoney();
            if (TextUtils.isEmpty(money)) {
                viewHolder.tv_money.setText("");
            } else {
                viewHolder.tv_money.setText(money);
            }

            // The listener is replaced on every bind, so a recycled row reports its current
            // position: a row view moved from item 2 to item 9 calls onMore(9).
            viewHolder.ll_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) callback.onMore(position);
                }
            });

            return convertView;
        }

        private class ViewHolder {

            LinearLayout ll_order;
            TextView tv_num;
            TextView tv_name;
            TextView tv_time;
            TextView tv_money;
        }
    }

    /**
     * onMore在点击整行时调用，参数为列表位置
     */
    public interface DataListCallback {

        /**
         * Gets only the adapter position; the order is at getItem(position) while the list is
         * unchanged.
         */
        void onMore(int position);

    }
}
