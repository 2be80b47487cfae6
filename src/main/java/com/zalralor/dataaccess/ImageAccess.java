package com.zalralor.dataaccess;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Strings;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Fetches images in a background thread and keeps them in memory by url.
 */
public class ImageAccess
{
    public static final String TAG = ImageAccess.class.getName();

    private static final ImageAccess shared = new ImageAccess();

    private final Map<String, Bitmap> images = new ConcurrentHashMap<String, Bitmap>();

    public static ImageAccess get()
    {
        return shared;
    }

    public static ImageAccess newInstance()
    {
        return new ImageAccess();
    }

    public void put(String url, boolean useCache, Runnable done)
    {
        put(Collections.singletonList(url), useCache, done);
    }

    /**
     * Fetches each image, then runs done on the background thread. An image that cannot be had is
     * only logged; getImage then returns null for it.
     * @param useCache Whether an image already held is kept rather than fetched again
     */
    public void put(final List<String> urls, final boolean useCache, final Runnable done)
    {
        new Thread(Strings.build(TAG, "->", urls.size()))
        {
            @Override
            public void run()
            {
                for (String url : urls)
                {
                    if (useCache && images.containsKey(url))
                        continue;
                    try
                    {
                        byte[] data = HttpClient.get().getBinary(url);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        if (bitmap != null)
                            images.put(url, bitmap);
                    }
                    catch (Exception e)
                    {
                        Log.e(TAG, Strings.build("Cannot fetch image ", url), e);
                    }
                }
                if (done != null)
                    done.run();
            }
        }.start();
    }

    public Bitmap getImage(String url)
    {
        return images.get(url);
    }
}
