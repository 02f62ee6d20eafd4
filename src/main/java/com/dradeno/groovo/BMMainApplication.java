/*
 * Sets up the process-wide application object. On creation it starts crash reporting, Facebook
 * event logging and Audience Network ads, logs the build version, then calls initAppManager to
 * create the app's manager singletons. initAppManager creates the managers in a fixed order on the
 * calling thread. It then hands token refresh and cache setup to a new thread and schedules
 * filter, resource-cleanup and sticker-pack work on BMDispatcher with a delay argument of 4000.
 * The constructor stores the instance so that getContext can return it statically.
 */
package com.dradeno.groovo;

import android.app.Application;
import android.content.Context;
import android.glmediakit.utils.DisplayUtil;
import android.glmediakit.utils.TextureUtil;
import android.groovo.videoeditor.VideoEditor;

import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.gallery.BMGalleryManager;
import com.dradeno.groovo.manager.BMAnalyticsManager;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.manager.BMAppleMusicManager;
import com.dradeno.groovo.manager.BMDradenoManager;
import com.dradeno.groovo.manager.BMEncryptionManager;
import com.dradeno.groovo.manager.BMFilterManager;
import com.dradeno.groovo.manager.BMGroovoVideoManager;
import com.dradeno.groovo.manager.BMInAppManager;
import com.dradeno.groovo.manager.BMResourceManager;
import com.dradeno.groovo.manager.BMStickerManager;
import com.dradeno.groovo.utils.BMDispatcher;
import com.dradeno.groovo.utils.Log;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.appevents.AppEventsLogger;
import com.github.lorronix.apngview.ApngImageLoader;
import com.github.lorronix.apngview.BMCache;
import com.github.lorronix.apngview.assist.ApngImageDownloader;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.fabric.sdk.android.Fabric;

public class BMMainApplication extends Application {
    public static final String TAG = "BMMainApplication";
    /**
     * Assigned in the constructor, so any code that reads it through getContext sees null until
     * the framework has built this application object.
     */
    private static BMMainApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        // Passing disabled(false) keeps Crashlytics reporting switched on for this process.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        AppEventsLogger.activateApp(this);

        AudienceNetworkAds.initialize(this);

        AudienceNetworkAds.isInAdsProcess(this);

        Log.i(TAG, "build version: " + getResources().getString(R.string.app_version));

        initAppManager(getApplicationContext());
    }

    public void initAppManager(Context context) {
        // A null context skips every manager and loader setup below without raising an error.
        if (context != null) {
            BMAnalyticsManager.getInstance(context);
            BMAppManager.getInstance(context);
            BMEncryptionManager.getInstance(context);
            BMDradenoManager.getInstance(context).setDebugMode(false);

            BMGalleryManager.getInstance(context);
            BMInAppManager.getInstance(context);

            DisplayUtil.initialize(getApplicationContext());
            TextureUtil.initialize();

            VideoEditor.initApngImageLoader(getApplicationContext());

            BMResourceManager.getInstnace(context).init();

            BMGroovoVideoManager.getInstance(context);

            initApngImageLoader(context);

            // Runs on its own thread, so the token refresh and cache init are not ordered against
            // the delayed dispatcher task below or against later main-thread work.
            new Thread(new Runnable() {
                public void run() {
                    BMAppleMusicManager.getInstance().refreshToken();
                    BMCache.getInstance().initCache(context);
                }
            }).start();


            // The BMResourceManager and BMDradenoManager calls in this task use the no-argument
            // getInstance and come after the context-taking calls made earlier in this method.
            BMDispatcher.runOnBack(() -> {

                BMFilterManager.getInstance(context);

                BMResourceManager.getInstance().removeTrash();

                BMResult result = BMDradenoManager.getInstance().getSticker();
                BMStickerManager.getInstance().updateStickerPacks(result.datas);

                BMStickerManager.getInstance().downloadStickerPacks();

            }, 4000);
        }
    }

    public void initApngImageLoader(Context context) {
        ApngImageLoader imageLoader = ApngImageLoader.getInstance();
        getDefaultApngComponentImageLoaderConfiguration(context, 1);
        getDefaultCommonImageLoaderConfiguration(context, 1);
        imageLoader.init(context);
    }

    /**
     * With scale 1 this gives a 4 MiB LRU memory cache, a 100 MiB disk cache capped at 100 * 2 * 1
     * = 200 files, an APNG downloader, and default display options that cache images both in
     * memory and on disk.
     */
    private ImageLoaderConfiguration getDefaultApngComponentImageLoaderConfiguration(Context context, int scale) {
        ImageLoaderConfiguration config;
        DisplayImageOptions renderOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(4 * 1024 * 1024 * scale))
                .memoryCacheSize(4 * 1024 * 1024 * scale)
                .diskCacheSize(100 * 1024 * 1024 * scale)
                .diskCacheFileCount(100 * 2 * scale)
                .imageDownloader(new ApngImageDownloader(context))
                .defaultDisplayImageOptions(renderOptions)
                .build();
        return config;
    }

    /**
     * With scale 1 the LruMemoryCache is built with 16 MiB while memoryCacheSize is set to 8 MiB,
     * and the disk cache allows 100 MiB and 100 * 2 * 1 * 100 = 20000 files.
     */
    private ImageLoaderConfiguration getDefaultCommonImageLoaderConfiguration(Context context, int scale) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCache(new LruMemoryCache(1024 * 1024 * 16 * scale))
                .memoryCacheSize(1024 * 1024 * 8 * scale)
                .diskCacheSize(100 * 1024 * 1024 * scale)
                .diskCacheFileCount(100 * 2 * scale * 100)
                .build();
        return config;
    }

    public BMMainApplication() {
        instance = this;
    }

    /**
     * Returns the application as a Context for code that has no Context of its own.
     */
    public static Context getContext() {
        return instance;
    }
}
