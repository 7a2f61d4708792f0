package com.myapp.Pomeranian.Dog.WallpaperHd;

import android.app.Activity;
import android.content.Intent;

/**
 * How the wallpaper is set: through the "set as" chooser, or else the system's wallpaper picker.
 */
public final class WallpaperSupport {
    public static boolean shouldUseChooser() {
        return true;
    }

    /** The system's wallpaper picker, where an activity takes it. */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER).resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    public static void startFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
