/*
 * Holds app-wide state: it sets up the universal image loader once after injection, hands out the
 * private "orange" shared preferences, and keeps a list of activities so they can be finished
 * together. Activities appear in finishApp only if they were passed to addActivity.
 */
package com.orange.flower.application;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EApplication;

/**
 * share data
 */
@EApplication
public class MyApplication extends Application
{
    private SharedPreferences sp;
    private List<Activity> activityList = new ArrayList<>();

    @AfterInject
    public void init()
    {
        getSP();
        // Caps decoded images in memory at 400 by 800, uses three loader threads at priority
        // NORM_PRIORITY - 2 (5 - 2 = 3), a 50 MiB (52,428,800 byte) disk cache of at most 100
        // MD5-named files, and a 2 MiB memory cache.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
            getApplicationContext())
            .memoryCacheExtraOptions(400, 800)
            .threadPoolSize(3)
            .threadPriority(Thread.NORM_PRIORITY - 2)
            .denyCacheImageMultipleSizesInMemory()
            .diskCacheSize(50 * 1024 * 1024)
            .diskCacheFileCount(100)
            .memoryCacheSize(2 * 1024 * 1024)
            .writeDebugLogs()
            .discCacheFileNameGenerator(new Md5FileNameGenerator())
            .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Looks the preferences up again on each call and stores them in sp before returning them.
     */
    public SharedPreferences getSP()
    {
        sp = getSharedPreferences("orange", MODE_PRIVATE);
        return sp;
    }

    public void addActivity(Activity activity)
    {
        activityList.add(activity);
    }

    public void finishActivity(Activity activity)
    {
        activity.finish();
        activityList.remove(activity);
    }

    public void finishApp()
    {
        for (Activity activity : activityList)
        {
            activity.finish();
        }
    }
}
