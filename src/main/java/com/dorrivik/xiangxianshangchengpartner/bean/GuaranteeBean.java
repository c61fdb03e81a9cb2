/*
 * Response of the deposit order request as parsed by Gson: the shared error fields plus the new
 * order's id.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：保证金订单返回的数据
 */
public class GuaranteeBean extends BaseBean {

    private String orderId; //订单号

    public String getOrderId() {
        return orderId;
    }
}
