/*
 * Registration response as parsed by Gson: the shared error fields plus the customer service
 * phone.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：注册返回的数据
 */
public class RegisterBean extends BaseBean {

    private String customer; //客服电话

    public String getCustomer() {
        return customer;
    }
}
