package com.myapp.Pomeranian.Dog.WallpaperHd;

/**
 * Build-time switches of the app.
 */
public final class FeatureFlags {
    /** The app ships with the set-as-wallpaper action on. */
    public static boolean isWallpaperDisabled() {
        return false;
    }
}
