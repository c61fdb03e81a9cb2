/*
 * Base for activities. onCreate applies an immersive status bar and pushes the activity onto
 * MyActivityManager's stack. Subclasses call initView themselves after setting the content view
 * and binding views, as WithdrawActivity does. initView runs eight hooks in a fixed order.
 */
package com.dorrivik.xiangxianshangchengpartner.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrivik.xiangxianshangchengpartner.manager.MyActivityManager;
import com.dorrivik.xiangxianshangchengpartner.util.WindowUtils;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉侵式状态栏
        WindowUtils.immersiveStatusBar(this);
        //设计一个堆栈，专门用来管理Activity
        MyActivityManager.getInstance().pushOneActivity(this);
    }

    /**
     * Because getData runs before setListener, fields filled in getData do not trigger listeners,
     * so subclasses must update any dependent state by hand.
     */
    protected void initView() {
        this.findView();//给布局对象赋值
        this.addView();//动态添加布局
        this.getData();//获取数据
        this.setAdapter();//设置适配器
        this.setListener();//设置监听器
        this.registerReceiver();
        this.startService();
        this.reGetData();
    }


    protected abstract void findView();//给布局对象赋值

    protected abstract void addView();

    protected abstract void getData();//获取数据

    protected abstract void setAdapter();//设置适配器

    protected abstract void setListener();//设置监听器

    protected abstract void registerReceiver();

    protected abstract void startService();

    protected abstract void reGetData();
}
