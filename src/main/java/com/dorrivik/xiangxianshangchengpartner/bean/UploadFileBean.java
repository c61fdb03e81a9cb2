/*
 * Upload response as parsed by Gson: the shared error fields plus the address of the stored file.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：上传文件返回的数据
 */
public class UploadFileBean extends BaseBean {

    private String url; //文件地址

    public String getUrl() {
        return url;
    }
}
