package com.myapp.Pomeranian.Dog.WallpaperHd;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Picks the content variant from the device's configuration: its screen size class.
 */
public final class ConfigResolver {
    public static int resolveContentVariant(Context context) {
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }
}
