/*
 * Holds one page of group-leader records and binds them into list rows through a nested
 * ArrayAdapter. getView inflates or recycles a row and caches seven views in a ViewHolder tag. It
 * then loads the avatar with Glide as a circle crop and fills name, neighbourhood, address and
 * money. Finally it wires the row container and the button to a DataListCallback, passing the
 * row's position. The callback lets the hosting screen decide what a tap on the row (onMore) or
 * the button (onCall) does. DataListBean and DataListAdapter are inner classes, so they are
 * created through an outer LeaderBean instance.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.bumptech.glide.request.RequestOptions;
import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;
import com.dorrivik.xiangxianshangchengpartner.util.GlideUtils;

import java.util.ArrayList;

public class LeaderBean extends BaseBean {

    /**
     * Page count kept as text; paging code parses it itself.
     */
    private String totalPage;
    private ArrayList<DataListBean> dataList;

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public ArrayList<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<DataListBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public String toString() {
        return "LeaderBean{" +
                "totalPage='" + totalPage + '\'' +
                ", dataList=" + dataList +
                '}';
    }

    /**
     * One leader row. groupid and phone are stored here but getView does not display them.
     */
    public class DataListBean{

        private String groupid;  //会员id
        private String icon;    //头像
        private String name;   //昵称
        private String address;
        private String phone;   //电话
        private String neighbour;
        private String money;

        public String getGroupid() {
            return groupid;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getNeighbour() {
            return neighbour;
        }

        public void setNeighbour(String neighbour) {
            this.neighbour = neighbour;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        @Override
        public String toString() {
            return "DataListBean{" +
                    "groupid='" + groupid + '\'' +
                    ", icon='" + icon + '\'' +
                    ", name='" + name + '\'' +
                    ", money='" + money + '\'' +
                    ", neighbour='" + neighbour + '\'' +
                    ", address='" + address + '\'' +
                    ", phone='" + phone + '\'' +
                    '}';
        }
    }

    /**
     * Keeps its own reference to the list passed to super, and getCount and getItem read it, so
     * the list must not be null. The callback may be null, in which case taps on the row or button
     * do nothing.
     */
    public class DataListAdapter extends ArrayAdapter {

        private Context context;
        private int layout_item;
        private ArrayList<DataListBean> dataListBeanArrayList;
        private DataListCallback callback;

        public DataListAdapter(@NonNull Context context, int layout_item, ArrayList<DataListBean> dataListBeanArrayList, DataListCallback dataListCallback) {
            super(context, layout_item,dataListBeanArrayList);
            this.context=context;
            this.layout_item=layout_item;
            this.dataListBeanArrayList=dataListBeanArrayList;
            this.callback=dataListCallback;
        }

        @Override
        public int getCount() {
            return dataListBeanArrayList.size();
        }

        @Nullable
        @Override
        public DataListBean getItem(int position) {
            // Positions outside the list throw instead of returning null.
            return dataListBeanArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // ArrayAdapter uses the position as the id.
            return super.getItemId(position);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DataListBean dataListBean=getItem(position);

            // Inflate and cache only when no row view is offered for reuse. Reused rows take their
            // holder from the tag, and every shown view is reassigned below so no value from a
            // previous item remains.
            ViewHolder viewHolder=null;
            if (null==convertView){
                convertView = LayoutInflater.from(context).inflate(layout_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ll_leader=convertView.findViewById(R.id.ll_leader);
                viewHolder.iv_icon=convertView.findViewById(R.id.iv_icon);
                viewHolder.tv_name=convertView.findViewById(R.id.tv_name);
                viewHolder.tv_estate=convertView.findViewById(R.id.tv_estate);
                viewHolder.tv_address=convertView.findViewById(R.id.tv_address);
                viewHolder.tv_money=convertView.findViewById(R.id.tv_money);
                viewHolder.bt_submit=convertView.findViewById(R.id.bt_submit);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }

            String icon=dataListBean.getIcon();
            // An empty or null icon falls back to the bundled default image. This branch casts
            // context to Activity, so the adapter must be built with an Activity context or it
            // throws ClassCastException.
            if (TextUtils.isEmpty(icon)){
                GlideUtils.getInstance().glideLoad((Activity) context,R.mipmap.default_image,viewHolder.iv_icon,new RequestOptions().circleCrop().autoClone());
            }else {
                // Relative paths get a fixed host prefix, so an icon "/img/a.png" becomes that
                // prefix followed by "/img/a.png". Anything already starting with "http", which
                // includes "https", loads as is.
                if (!icon.startsWith("http")){
                    icon="https://203.0.113.10"+icon;
                }
                // circleCrop renders the avatar round, matching the default image branch above.
                GlideUtils.getInstance().glideLoad(context,icon,viewHolder.iv_icon,new RequestOptions().circleCrop().autoClone());
            }

            String name=dataListBean.getName();
            if (TextUtils.isEmpty(name)){
                viewHolder.tv_name.setText("");
            }else {
                viewHolder.tv_name.setText(name);
            }

            String money=dataListBean.getMoney();
            if (TextUtils.isEmpty(money)){
                viewHolder.tv_money.setText("");
            }else {
                viewHolder.tv_money.setText(money);
            }

            // The neighbour value is shown in the tv_estate view; empty clears it so recycled rows
            // hold no old text.
            String neighbour=dataListBean.getNeighbour();
            if (TextUtils.isEmpty(neighbour)){
                viewHolder.tv_estate.setText("");
            }else {
                viewHolder.tv_estate.setText(neighbour);
            }

            String address=dataListBean.getAddress();
            if (TextUtils.isEmpty(address)){
                viewHolder.tv_address.setText("");
            }else {
                viewHolder.tv_address.setText(address);
            }

            // The listener is replaced on every bind, so a recycled row reports the position it
            // now shows, not the one it was first inflated for.
            viewHolder.ll_leader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the index is passed, not the item, so the receiver must resolve it
                    // against the same list.
                    if (callback!=null)callback.onMore(position);
                }
            });

            viewHolder.bt_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button gets its own listener, so a tap on it goes to onCall.
                    if (callback!=null)callback.onCall(position);
                }
            });

            return convertView;
        }

        private class ViewHolder {

            LinearLayout ll_leader;
            ImageView iv_icon;
            TextView tv_name;
            TextView tv_estate;
            TextView tv_address;
            TextView tv_money;
            Button bt_submit;
        }
    }

    /**
     * Implemented by the hosting screen: onMore fires on a tap of the row container and onCall on
     * a tap of the button, each with the row's adapter index.
     */
    public interface DataListCallback {

        void onMore(int position);
        void onCall(int position);

    }
}
