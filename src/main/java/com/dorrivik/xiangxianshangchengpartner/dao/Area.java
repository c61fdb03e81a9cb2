/*
 * One region record read by Gson from the bundled area list; records form a tree through fatherId,
 * with provinces under 0.
 */
package com.dorrivik.xiangxianshangchengpartner.dao;

/**
 * 行政区域（省、市、区县、街道），对应 res/raw/area.json 中的一条记录
 */
public class Area {
    private int infoId;//区域编号
    private String name;//区域名称
    private int fatherId;//上级区域编号，省为 0

    public int getInfoId() {
        return infoId;
    }

    public String getName() {
        return name;
    }

    public int getFatherId() {
        return fatherId;
    }
}
