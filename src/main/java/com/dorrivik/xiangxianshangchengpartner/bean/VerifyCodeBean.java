/*
 * Holds the verification code returned when an SMS code is sent; getCode gives null until the
 * private field is set, since the class has no setter.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：发送短信验证码返回的数据
 */
public class VerifyCodeBean extends BaseBean {

    private String code; //验证码

    public String getCode() {
        return code;
    }
}
