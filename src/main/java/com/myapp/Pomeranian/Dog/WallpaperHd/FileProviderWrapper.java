package com.myapp.Pomeranian.Dog.WallpaperHd;

import android.support.v4.content.FileProvider;

/**
 * Behaves exactly as FileProvider; no method is overridden.
 */
public class FileProviderWrapper extends FileProvider {
    // No additional override is required.
}
