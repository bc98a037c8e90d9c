package com.TelnoFen.node;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;

import com.baidu.mapapi.SDKInitializer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.jpush.android.api.JPushInterface;

/**
 * Static access to the application context and its resources. The statics are set when the
 * application is created, so they are ready before any activity class loads.
 * A static getResources()/getColor(int) cannot sit on an Application subclass (they would hide
 * Context's instance methods), so the Application itself is the nested class App.
 */
public class AppData {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    public static Resources getResources() {
        return context.getResources();
    }

    public static int getColor(int colorRes) {
        return context.getResources().getColor(colorRes);
    }

    public static float getDimens(int dimenRes) {
        return context.getResources().getDimension(dimenRes);
    }

    /**
     * The application named in the manifest.
     */
    public static class App extends Application {

        @Override
        public void onCreate() {
            super.onCreate();
            context = getApplicationContext();
            // 图片加载
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
            // 推送和地图
            JPushInterface.init(this);
            SDKInitializer.initialize(this);
        }
    }
}
