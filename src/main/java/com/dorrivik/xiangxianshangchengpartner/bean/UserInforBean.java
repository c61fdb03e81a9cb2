/*
 * Profile response as parsed by Gson: name, phone, avatar, address with its coordinates, email, ID
 * card number, three ID photos and two promotion flags, next to the shared error fields. Every
 * field is a string, including the coordinates and flags.
 */
package com.dorrivik.xiangxianshangchengpartner.bean;

import com.dorrivik.xiangxianshangchengpartner.http.BaseBean;

/**
 * 描述：个人信息返回的数据
 */
public class UserInforBean extends BaseBean {

    private String icon;            //头像
    private String username;        //姓名
    private String phone;           //手机号
    private String locationDetail;  //详细地址
    /**
     * Coordinates are text and must be parsed to numbers before any map use.
     */
    private String lon;             //经度
    private String lat;             //纬度
    private String email;           //邮箱
    private String idCardno;        //身份证号
    private String image1;          //身份证正面
    private String image2;          //身份证反面
    private String image3;          //手持身份证
    /**
     * Flags are text, so check for "1" as a string, not a number.
     */
    private String popularizeshop;  //商家推广权利：1有
    private String popularizegroup; //团长推广权利：1有

    public String getIcon() {
        return icon;
    }

    public String getUsername() {
        return username;
    }

    public String getPhone() {
        return phone;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getLon() {
        return lon;
    }

    public String getLat() {
        return lat;
    }

    public String getEmail() {
        return email;
    }

    public String getIdCardno() {
        return idCardno;
    }

    public String getImage1() {
        return image1;
    }

    public String getImage2() {
        return image2;
    }

    public String getImage3() {
        return image3;
    }

    public String getPopularizeshop() {
        return popularizeshop;
    }

    public String getPopularizegroup() {
        return popularizegroup;
    }
}
