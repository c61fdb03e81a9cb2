/*
 * Carries the home screen's account summary as plain String fields. These cover identity (icon,
 * username, location), balance and earnings figures, order and commission values, an invite code,
 * a QR image URL and two display flags. Only getters, setters and a toString are defined; no value
 * is parsed or checked, so empty or null server values reach callers unchanged.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * Extends BaseBean, but toString below prints only the fields declared here, not inherited ones.
 */
public class HomeBean extends BaseBean {

    /**
     * Kept as text rather than a boolean; callers decide which values mean there is a new message.
     */
    private String newMsg;         //有新消息
    private String icon;
    private String username;
    private String locationDetail;
    private String groupleader;   //组长
    /**
     * Money values here and in todayIncome, groupMoney and shopMoney are Strings, so any
     * arithmetic or comparison needs explicit parsing by the caller.
     */
    private String wallet;   //余额

    private String myshop;      //店铺
    private String allOrder;    //总订单
    private String todayIncome;   //今日收益
    private String groupMoney;    //团提点

    private String shopMoney;    //商家提点
    private String customer;   //分销商
    private String WXCodeUrl;   //小程序二维码
    /**
     * Stored and returned exactly as received; nothing here checks its format or length.
     */
    private String inviteCode;

    /**
     * Both promotion flags are Strings too, so a caller must compare against the server's exact
     * values rather than test truth.
     */
    private String popularizeshop;   //店铺是否显示推广注册
    private String popularizegroup;   //组长是否显示推广注册

    public String getNewMsg() {
        return newMsg;
    }

    public void setNewMsg(String newMsg) {
        this.newMsg = newMsg;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public void setLocationDetail(String locationDetail) {
        this.locationDetail = locationDetail;
    }

    public String getGroupleader() {
        return groupleader;
    }

    public void setGroupleader(String groupleader) {
        this.groupleader = groupleader;
    }

    public String getWallet() {
        return wallet;
    }

    public void setWallet(String wallet) {
        this.wallet = wallet;
    }

    public String getMyshop() {
        return myshop;
    }

    public void setMyshop(String myshop) {
        this.myshop = myshop;
    }

    public String getAllOrder() {
        return allOrder;
    }

    public void setAllOrder(String allOrder) {
        this.allOrder = allOrder;
    }

    public String getTodayIncome() {
        return todayIncome;
    }

    public void setTodayIncome(String todayIncome) {
        this.todayIncome = todayIncome;
    }

    public String getGroupMoney() {
        return groupMoney;
    }

    public void setGroupMoney(String groupMoney) {
        this.groupMoney = groupMoney;
    }

    public String getShopMoney() {
        return shopMoney;
    }

    public void setShopMoney(String shopMoney) {
        this.shopMoney = shopMoney;
    }

    public String getCustomer() {
        return customer;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public String getWXCodeUrl() {
        return WXCodeUrl;
    }

    public void setWXCodeUrl(String WXCodeUrl) {
        this.WXCodeUrl = WXCodeUrl;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getPopularizeshop() {
        return popularizeshop;
    }

    public void setPopularizeshop(String popularizeshop) {
        this.popularizeshop = popularizeshop;
    }

    public String getPopularizegroup() {
        return popularizegroup;
    }

    public void setPopularizegroup(String popularizegroup) {
        this.popularizegroup = popularizegroup;
    }

    /**
     * Prints all sixteen declared fields in declaration order, quoting each value, so a null field
     * appears as 'null'.
     */
    @Override
    public String toString() {
        return "HomeBean{" +
                "newMsg='" + newMsg + '\'' +
                ", icon='" + icon + '\'' +
                ", username='" + username + '\'' +
                ", locationDetail='" + locationDetail + '\'' +
                ", groupleader='" + groupleader + '\'' +
                ", wallet='" + wallet + '\'' +
                ", myshop='" + myshop + '\'' +
                ", allOrder='" + allOrder + '\'' +
                ", todayIncome='" + todayIncome + '\'' +
                ", groupMoney='" + groupMoney + '\'' +
                ", shopMoney='" + shopMoney + '\'' +
                ", customer='" + customer + '\'' +
                ", WXCodeUrl='" + WXCodeUrl + '\'' +
                ", inviteCode='" + inviteCode + '\'' +
                ", popularizeshop='" + popularizeshop + '\'' +
                ", popularizegroup='" + popularizegroup + '\'' +
                '}';
    }
}
