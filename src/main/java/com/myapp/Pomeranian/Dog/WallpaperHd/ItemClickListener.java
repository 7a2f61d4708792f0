package com.myapp.Pomeranian.Dog.WallpaperHd;

/**
 * Told when a cell of the photo index is tapped.
 */
public interface ItemClickListener {
    void openPhotoContent(int position);
}
