/*
 * Holds one page of bill data and binds its entries into list rows. The page data is a page count,
 * the withdrawable, income and expense totals, and a list of entries. The nested DataListAdapter
 * is an ArrayAdapter over a DataListBean list: getCount and getItem read that list directly. Its
 * getView inflates or recycles a row, caches three TextViews in a ViewHolder tag, then fills the
 * title, time and signed amount from one entry. Both nested classes are inner (non-static), so
 * they are created through an outer BillBean instance, e.g. bill.new DataListAdapter(...). Every
 * value is a String, so server numbers pass through unparsed.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dorrivik.xiangxianshangchengpartner.R;
import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

import java.util.ArrayList;

public class BillBean extends BaseBean {

    /**
     * Page count as sent by the server; it stays text, so paging code must parse it before
     * comparing.
     */
    private String totalPage;
    private String withdrawal;//可提现
    private String income;   //收益
    private String expend;   //支出
    /**
     * DataListAdapter takes its own list argument and never reads this field, so setting it alone
     * does not change any adapter.
     */
    private ArrayList<DataListBean> dataList;

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getWithdrawal() {
        return withdrawal;
    }

    public void setWithdrawal(String withdrawal) {
        this.withdrawal = withdrawal;
    }

    public String getIncome() {
        return income;
    }

    public void setIncome(String income) {
        this.income = income;
    }

    public String getExpend() {
        return expend;
    }

    public void setExpend(String expend) {
        this.expend = expend;
    }

    public ArrayList<DataListBean> getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList<DataListBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public String toString() {
        return "BillBean{" +
                "totalPage='" + totalPage + '\'' +
                ", withdrawal='" + withdrawal + '\'' +
                ", income='" + income + '\'' +
                ", expend='" + expend + '\'' +
                ", dataList=" + dataList +
                '}';
    }

    /**
     * One bill entry. In DataListAdapter.getView, type selects the row title and addOrSub selects
     * the sign and colour of money.
     */
    public class DataListBean{

        private String id;
        private String type;
        private String orderid; //订单ID
        private String adtime;   //时间
        private String money;
        /**
         * Only "0" marks a credit; any other value, including null or empty, is shown as a debit.
         */
        private String addOrSub;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getOrderid() {
            return orderid;
        }

        public void setOrderid(String orderid) {
            this.orderid = orderid;
        }

        public String getAdtime() {
            return adtime;
        }

        public void setAdtime(String adtime) {
            this.adtime = adtime;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getAddOrSub() {
            return addOrSub;
        }

        public void setAddOrSub(String addOrSub) {
            this.addOrSub = addOrSub;
        }

        @Override
        public String toString() {
            return "DataListBean{" +
                    "id='" + id + '\'' +
                    ", type='" + type + '\'' +
                    ", orderid='" + orderid + '\'' +
                    ", adtime='" + adtime + '\'' +
                    ", money='" + money + '\'' +
                    ", addOrSub='" + addOrSub + '\'' +
                    '}';
        }
    }

    /**
     * Raw ArrayAdapter. The same list is passed to super and also kept here, and getCount and
     * getItem read the kept reference. That list must not be null, since getCount calls size() on
     * it.
     */
    public class DataListAdapter extends ArrayAdapter {

        private Context context;
        private int layout_item;
        private ArrayList<DataListBean> dataListBeanArrayList;

        public DataListAdapter(@NonNull Context context, int layout_item, ArrayList<DataListBean> dataListBeanArrayList) {
            super(context, layout_item,dataListBeanArrayList);
            this.context=context;
            this.layout_item=layout_item;
            this.dataListBeanArrayList=dataListBeanArrayList;
        }

        @Override
        public int getCount() {
            return dataListBeanArrayList.size();
        }

        @Nullable
        @Override
        public DataListBean getItem(int position) {
            // A position outside the list throws IndexOutOfBoundsException rather than returning
            // null.
            return dataListBeanArrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // ArrayAdapter uses the position itself as the id.
            return super.getItemId(position);
        }

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            DataListBean dataListBean=getItem(position);

            // A row is inflated and its views cached in the tag only when convertView is null;
            // otherwise the cached holder is reused. Because rows are reused, every field below
            // must be overwritten.
            ViewHolder viewHolder=null;
            if (null==convertView){
                // attachToRoot is false because the ListView adds the row itself; parent is passed
                // only so the row gets proper layout params.
                convertView = LayoutInflater.from(context).inflate(layout_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.tv_title=convertView.findViewById(R.id.tv_title);
                viewHolder.tv_time=convertView.findViewById(R.id.tv_time);
                viewHolder.tv_money=convertView.findViewById(R.id.tv_money);

                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }

            // Maps the type code to a fixed title: "0" order income, "1" platform deduction, "2"
            // withdrawal. Any other or empty code clears the title, so a recycled row shows no
            // stale text.
            String type=dataListBean.getType();
            if (!TextUtils.isEmpty(type)){
                switch (type){
                    case "0":
                        viewHolder.tv_title.setText("订单收益");
                        break;
                    case "1":
                        viewHolder.tv_title.setText("平台扣除");
                        break;
                    case "2":
                        viewHolder.tv_title.setText("提现");
                        break;
                    default:
                        viewHolder.tv_title.setText("");
                        break;
                }
            } else {
                viewHolder.tv_title.setText("");
            }

            String adtime=dataListBean.getAdtime();
            if (!TextUtils.isEmpty(adtime)){
                viewHolder.tv_time.setText(adtime);
            }else {
                viewHolder.tv_time.setText("");
            }

            // Example: money "12.50" with addOrSub "0" shows "+ 12.50" in appColor. With addOrSub
            // "1", empty or null it shows "- 12.50" in orange.
            String money=dataListBean.getMoney();
            if (!TextUtils.isEmpty(money)){
                String addOrSub=dataListBean.getAddOrSub();
                if (!TextUtils.isEmpty(addOrSub)&&"0".equals(addOrSub)){
                    viewHolder.tv_money.setTextColor(context.getResources().getColor(R.color.appColor));
                    viewHolder.tv_money.setText("+ "+ money);
                }else {
                    viewHolder.tv_money.setTextColor(context.getResources().getColor(R.color.orange));
                    viewHolder.tv_money.setText("- "+money);
                }
            }else {
                // Only the text is cleared here; the colour stays whatever this recycled row last
                // had.
                viewHolder.tv_money.setText("");
            }

            return convertView;
        }

        /**
         * Caches the row's three TextViews so findViewById runs once per inflated row, not on
         * every bind.
         */
        private class ViewHolder {

            TextView tv_title;
            TextView tv_time;
            TextView tv_money;
        }
    }
}
