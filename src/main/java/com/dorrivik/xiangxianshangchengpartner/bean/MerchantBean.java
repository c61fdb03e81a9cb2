/*
 * Holds one page of merchant records and turns them into list rows through a nested ArrayAdapter.
 * getView inflates or recycles a row and caches its views in a ViewHolder tag. It loads the shop
 * avatar with Glide as a circle crop and fills name, money and address. It also attaches click
 * listeners that report the row's position to a DataListCallback. The hosting screen implements
 * that callback to act on a tap of the row (onMore) or its button (onCall). The nested bean and
 * adapter are inner classes, so they are created from an outer MerchantBean instance.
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

public class MerchantBean extends BaseBean {

    /**
     * Page count held as text; callers parse it when paging.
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
        return "MerchantBean{" +
                "totalPage='" + totalPage + '\'' +
                ", dataList=" + dataList +
                '}';
    }

    /**
     * One merchant row. shopid and phone are stored but getView does not show them.
     */
    public class DataListBean{

        private String shopid;  //店铺id
        private String icon;    //头像
        private String name;   //昵称
        private String money;
        private String address;
        private String phone;   //电话

        public String getShopid() {
            return shopid;
        }

        public void setShopid(String shopid) {
            this.shopid = shopid;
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
                    "shopid='" + shopid + '\'' +
                    ", icon='" + icon + '\'' +
                    ", name='" + name + '\'' +
                    ", money='" + money + '\'' +
                    ", address='" + address + '\'' +
                    ", phone='" + phone + '\'' +
                    '}';
        }
    }

    /**
     * Reads its own copy of the list reference passed to super, so the list must not be null when
     * getCount runs. A null callback is allowed and makes both taps do nothing.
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
            // Throws IndexOutOfBoundsException for a position past the list end.
            return dataListBeanArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id equals the position, as ArrayAdapter defines it.
            return super.getItemId(position);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DataListBean dataListBean=getItem(position);

            // Only a missing convertView causes inflation and view lookup. Otherwise the holder
            // stored in the tag is reused, so each field filled below must be set on every bind to
            // clear earlier data.
            ViewHolder viewHolder=null;
            if (null==convertView){
                convertView = LayoutInflater.from(context).inflate(layout_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.ll_merchant=convertView.findViewById(R.id.ll_merchant);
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
            // Empty or null icons load the bundled default image. The cast requires context to be
            // an Activity, otherwise a ClassCastException is thrown.
            if (TextUtils.isEmpty(icon)){
                GlideUtils.getInstance().glideLoad((Activity) context,R.mipmap.default_image,viewHolder.iv_icon,new RequestOptions().circleCrop().autoClone());
            }else {
                // Values not starting with "http" are treated as paths on a fixed host and
                // prefixed, e.g. "/shop/1.jpg" becomes that host prefix plus "/shop/1.jpg". Values
                // starting with "https" also match "http" and pass unchanged.
                if (!icon.startsWith("http")){
                    icon="https://203.0.113.10"+icon;
                }
                GlideUtils.getInstance().glideLoad(context,icon,viewHolder.iv_icon,new RequestOptions().circleCrop().autoClone());
            }

            String name=dataListBean.getName();
            if (TextUtils.isEmpty(name)){
                viewHolder.tv_name.setText("");
            }else {
                viewHolder.tv_name.setText(name);
            }

            // Empty money clears the field instead of keeping the text from a previously bound
            // item.
            String money=dataListBean.getMoney();
            if (TextUtils.isEmpty(money)){
                viewHolder.tv_money.setText("");
            }else {
                viewHolder.tv_money.setText(money);
            }

            String address=dataListBean.getAddress();
            if (TextUtils.isEmpty(address)){
                viewHolder.tv_address.setText("");
            }else {
                viewHolder.tv_address.setText(address);
            }

            // Rebinding replaces the previous listener, so the position reported always matches
            // the item this recycled row now shows.
            viewHolder.ll_merchant.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback!=null)callback.onMore(position);
                }
            });

            // A separate button listener sends taps there to onCall rather than onMore.
            viewHolder.bt_submit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback!=null)callback.onCall(position);
                }
            });

            return convertView;
        }

        private class ViewHolder {

            LinearLayout ll_merchant;
            ImageView iv_icon;
            TextView tv_name;
            TextView tv_estate;
            TextView tv_address;
            TextView tv_money;
            Button bt_submit;
        }
    }

    /**
     * The hosting screen supplies this to the adapter: onMore for a tap on the row container,
     * onCall for a tap on the button, both with the row's index in the adapter's list.
     */
    public interface DataListCallback {

        void onMore(int position);
        void onCall(int position);

    }
}
