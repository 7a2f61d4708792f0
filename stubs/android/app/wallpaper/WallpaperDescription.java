package android.app.wallpaper;

/**
 * Stand-in for a class of Android 16 that Robolectric's WallpaperManager shadow names and that
 * android-all 15 lacks; without it WallpaperManager.getInstance fails in the host. Empty.
 */
public final class WallpaperDescription {
}
