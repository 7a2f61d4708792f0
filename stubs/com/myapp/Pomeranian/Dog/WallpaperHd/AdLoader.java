package com.myapp.Pomeranian.Dog.WallpaperHd;

/**
 * Stand-in for the ad network, which is not rebuilt here: loading an ad does nothing.
 */
public final class AdLoader {
    public static void load() {
    }
}
