package com.km.photo.mixer;

import android.app.Application;

import com.c.a.a.a.b.b;
import com.c.a.b.a.d;
import com.c.a.c.e;
import com.kptrxfm.photo.maker.R;
import com.util.CheckSign;

import java.io.File;

/**
 * Process-wide Application object. onCreate runs before any activity is created, so everything set
 * up here is ready when the first screen starts.
 */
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
        // The static instance is set only after the signature check returns, so it stays null if
        // that call throws.
        instance = this;



        e.a(getApplicationContext(),"UniversalImageLoader/Cache");

        com.c.a.b.c_2 options = new com.c.a.b.c_2.a()
                .a(R.drawable.loader)
                .a()
                .b()
                .a(d.EXACTLY)
                .c();

        // The constructor argument 10 * 1024 * 1024 used in both configurations is 10,485,760.
        com.c.a.b.d_2.a().a(new com.c.a.b.e_2.a(getApplicationContext())
                .a(5)
                .b(4)
                .a()
                .a(new com.c.a.a.b.a.d())
                .a(new com.c.a.a.b.a.b(10 * 1024 * 1024))
                .a(new com.c.a.a.a.b.b())
                .a(options)
                .b());

        File cacheStickers = e.a(getApplicationContext(),"/examplestudio/stickers/cache");


        // second configuration adds a disk cache in the stickers folder and replaces the first one
        com.c.a.b.e_2 config1 = new com.c.a.b.e_2.a(getApplicationContext())
                .b(4)
                .a(5)
                .a()
                .a(new com.c.a.a.b.a.d())
                .a(new com.c.a.a.b.a.b(10 * 1024 * 1024))
                .a(new com.c.a.a.a.a.b(cacheStickers))
                .a(new b())
                .a(options)
                .b();

        com.c.a.b.d_2.a().a(config1);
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
