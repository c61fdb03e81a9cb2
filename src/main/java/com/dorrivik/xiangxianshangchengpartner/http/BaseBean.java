/*
 * Shared error fields that every response bean inherits, filled by Gson from the top-level
 * errorCode and errorMsg of each reply.
 */
package com.dorrivik.xiangxianshangchengpartner.http;

/**
 * 描述：服务器返回数据的公共部分，每个接口的bean都继承它
 * errorCode为0表示成功，其他值表示失败，失败原因在errorMsg里
 */
public class BaseBean {

    private int errorCode;   //状态码，0为成功
    private String errorMsg; //失败信息

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
