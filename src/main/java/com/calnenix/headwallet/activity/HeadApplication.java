/*
 * Application subclass exposing a bitmap, a view and an activity as public shared fields; onCreate
 * adds nothing beyond the superclass.
 */
package com.calnenix.headwallet.activity;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.view.View;

public class HeadApplication extends Application {
    //所有activity使用的全局变量
    public Bitmap windowCacheBitmap = null;
    public View windowView = null;
    public Activity context = null;

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
