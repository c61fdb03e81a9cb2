/*
 * Response of the agreement request as parsed by Gson: the shared errorCode and errorMsg plus the
 * url of the agreement page.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：服务条文（协议）返回的数据
 */
public class AgreementBean extends BaseBean {

    private String url; //条文网页地址

    public String getUrl() {
        return url;
    }
}
