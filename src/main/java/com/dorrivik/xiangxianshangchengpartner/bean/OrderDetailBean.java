/*
 * Order detail response as parsed by Gson: settlement and paid amounts, shop and group leader
 * names, order number, order and receipt times, next to the shared error fields.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：订单详情返回的数据
 */
public class OrderDetailBean extends BaseBean {

    /**
     * Amounts and times arrive as strings and are kept as given, with no parsing or formatting
     * here.
     */
    private String money;      //结算金额
    private String shopname;   //商家名称
    private String groupname;  //团长名称
    private String orderid;    //订单编号
    private String paymoney;   //实付金额
    private String adtime;     //下单时间
    private String finishtime; //收货时间

    public String getMoney() {
        return money;
    }

    public String getShopname() {
        return shopname;
    }

    public String getGroupname() {
        return groupname;
    }

    public String getOrderid() {
        return orderid;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public String getAdtime() {
        return adtime;
    }

    public String getFinishtime() {
        return finishtime;
    }
}
