/*
 * Login response as parsed by Gson: account status, deposit state and amount, user id and service
 * phone, next to the shared error fields.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：登录返回的数据
 */
public class LoginBean extends BaseBean {

    /**
     * The codes arrive as strings, so they must be compared as text, such as "1".
     */
    private String status;   //账号状态：0审核中，1正常，2冻结
    private String isBond;   //是否已交保证金：1已交
    private String uid;      //用户id
    private String bond;     //保证金金额
    private String customer; //客服电话

    public String getStatus() {
        return status;
    }

    public String getIsBond() {
        return isBond;
    }

    public String getUid() {
        return uid;
    }

    public String getBond() {
        return bond;
    }

    public String getCustomer() {
        return customer;
    }
}
