/*
 * Runs once when the app process starts, before any activity is created. It runs the CheckSign
 * signature check, stores a static reference to itself, and initializes the process-wide Universal
 * Image Loader singleton that screens later get with ImageLoader.getInstance(). Both
 * configurations it builds share one set of default display options and the same thread settings.
 * The second also gives the loader an unlimited disk cache rooted in a stickers cache folder.
 */
package com.km.photo.mixer;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.kptrxfm.photo.maker.R;
import com.util.CheckSign;

import java.io.File;

public class ApplicationController extends Application
{

    private static ApplicationController instance;


    public static final String TAG = "ApplicationController";


    /*
     * (non-Javadoc)
     *
     * @see android.app.Application#onCreate()
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        CheckSign.checkSignature(this);
        instance = this;



        StorageUtils.getOwnCacheDirectory(getApplicationContext(),"UniversalImageLoader/Cache");

        // These are the defaults for every displayImage call made without its own options. The
        // loader drawable shows while an image loads, results are cached in memory and on disk,
        // and images are scaled to the exact target size.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loader)
                .cacheInMemory()
                .cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Five worker threads run at Java thread priority 4, one below the normal 5 on the 1 to 10
        // scale. 10 * 1024 * 1024 bytes gives the LRU memory cache 10 MB.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPoolSize(5)
                .threadPriority(4)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build());

        // getOwnCacheDirectory returns a folder under the app's own cache for the stickers path,
        // and that folder becomes the unlimited disk cache root below.
        File cacheStickers = StorageUtils.getOwnCacheDirectory(getApplicationContext(),"/examplestudio/stickers/cache");


        // second configuration adds a disk cache in the stickers folder and replaces the first one
        ImageLoaderConfiguration config1 = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .threadPriority(4)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .memoryCache(new LruMemoryCache(10 * 1024 * 1024))
                .diskCache(new UnlimitedDiskCache(cacheStickers))
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .defaultDisplayImageOptions(options)
                .build();

        ImageLoader.getInstance().init(config1);
    }

    @Override
    public void onTerminate()
    {
        super.onTerminate();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
    }
}
