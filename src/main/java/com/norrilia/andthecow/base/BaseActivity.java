/*
 * Gives each subclass a window with no title bar and a translucent status bar before the
 * subclass's own onCreate continues.
 */
package com.norrilia.andthecow.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.norrilia.andthecow.systemstatus.SystemStatus;

/**
 * activity包里各页面的基类:无标题栏、透明状态栏。
 * 子类在setContentView之后自己调用initData/initListener。
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, so subclasses must call super.onCreate before setting
        // their layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SystemStatus.setTranslucentStatus(this);
    }

    /** 加载数据 */
    protected void initData() {
    }

    /** 设置监听 */
    protected void initListener() {
    }
}
