/*
 * Loads thumbnails of asset photos for the grid. load first checks an in-memory LRU cache keyed by
 * asset path. On a miss it queues a decode on one background thread, caches the result and posts
 * it to the callback on the main thread. One shared instance, built from the application context,
 * holds the assets and resources the decode needs.
 */
package com.myapp.Pomeranian.Dog.WallpaperHd;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Decodes the thumbnails of asset photos off the main thread and keeps them in memory.
 */
public final class ThumbnailCache {
    private static ThumbnailCache instance;

    private final AssetManager assets;
    private final Resources resources;
    /**
     * A single worker thread, so decodes run one at a time in the order they were queued.
     */
    private final Executor decoder = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Sized in bytes: an eighth of the memory the app may use. */
    private final LruCache<String, BitmapDrawable> cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, BitmapDrawable value) {
            // Each entry is counted by its bitmap's bytes, to match the byte-sized capacity; a
            // 200x200 ARGB_8888 bitmap costs 160000.
            return value.getBitmap().getByteCount();
        }
    };

    private ThumbnailCache(Context context) {
        assets = context.getAssets();
        resources = context.getResources();
    }

    public static synchronized ThumbnailCache getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance holds no activity.
            instance = new ThumbnailCache(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns the cached thumbnail at once; else null, and the callback gets it on the main
     * thread once it is decoded.
     */
    public BitmapDrawable load(final String assetPath, final ThumbnailCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);
        if (cached != null) {
            return cached;
        }
        // A second call for the same path before its decode finishes queues another decode, and
        // the later put replaces the earlier entry.
        decoder.execute(new Runnable() {
            @Override
            public void run() {
                try (InputStream is = assets.open(assetPath)) {
                    final BitmapDrawable drawable = new BitmapDrawable(resources, BitmapFactory.decodeStream(is));
                    cache.put(assetPath, drawable);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onThumbnailLoaded(drawable);
                        }
                    });
                } catch (IOException e) {
                    // For this path nothing is cached and the callback is never called.
                    e.printStackTrace();
                }
            }
        });
        // Null tells the caller to wait for the callback.
        return null;
    }
}
