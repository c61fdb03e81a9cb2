/*
 * Process-wide singleton holding a stack of activities: screens register through pushOneActivity,
 * and finishAllActivity finishes each registered one and then empties the stack.
 */
package com.dorrivik.xiangxianshangchengpartner.manager;

import android.app.Activity;

import java.util.Stack;

/**
 * Activity 堆栈管理
 */
public class MyActivityManager {
    private static MyActivityManager instance;
    private final Stack<Activity> activityStack = new Stack<>();

    private MyActivityManager() {
    }

    /**
     * synchronized so two threads asking first cannot each create an instance.
     */
    public static synchronized MyActivityManager getInstance() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    /**
     * 入栈
     */
    public void pushOneActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束栈内所有 Activity 并清空堆栈
     */
    public void finishAllActivity() {
        for (Activity activity : activityStack) {
            activity.finish();
        }
        activityStack.clear();
    }
}
