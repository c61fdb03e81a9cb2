/*
 * Holds the custom push-message broadcast permission name as a string constant inside a nested
 * permission class.
 */
package com.dorrivik.xiangxianshangchengpartner;

public final class Manifest {
  public static final class permission {
    /**
     * 自定义用于极光推送的消息广播权限
     */
    public static final String JPUSH_MESSAGE = "com.dorrivik.xiangxianshangchengpartner.permission.JPUSH_MESSAGE";
  }
}
