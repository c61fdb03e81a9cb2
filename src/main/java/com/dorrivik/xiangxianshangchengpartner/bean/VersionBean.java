/*
 * Version update response as parsed by Gson: version number and name, update notes and download
 * link, next to the shared error fields.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：版本更新返回的数据
 */
public class VersionBean extends BaseBean {

    private String number;  //版本号
    private String version; //版本名称
    private String content; //更新描述
    private String url;     //App下载链接

    public String getNumber() {
        return number;
    }

    public String getVersion() {
        return version;
    }

    public String getContent() {
        return content;
    }

    public String getUrl() {
        return url;
    }
}
