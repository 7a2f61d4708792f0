/*
 * Shows one full-size photo. onCreate reads the "index_position" extra, looks that index up in the
 * Gallery95005_photo_files array and decodes the named asset into the photo view. The other
 * overrides fill in the AndromoActivity base, which lays out the screen and turns on Up when
 * NavigationHelper finds a parent in activity_000_classes.
 */
package com.myapp.Pomeranian.Dog.WallpaperHd;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Photo detail screen: shows the photo at the "index_position" that the photo index hands on.
 */
public class Gallery95005_Content extends AndromoActivity {
    private static NavigationHelper navigationHelper = new NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This must run first: the base onCreate calls setContentView(), so R.id.photo exists only
        // after it returns.
        super.onCreate(savedInstanceState);

        // The position defaults to 0 when the extra is absent, and it must index into the
        // photo_files array.
        int position = getIntent().getIntExtra("index_position", 0);
        String[] sourcePhotoFiles = getResources().getStringArray(R.array.Gallery95005_photo_files);
        try (InputStream is = getAssets().open("Gallery95005/gallery_0/" + sourcePhotoFiles[position])) {
            ((ImageView) findViewById(R.id.photo)).setImageDrawable(Drawable.createFromStream(is, null));
        } catch (IOException e) {
            // On a read failure the trace is printed and the photo view is left without an image.
            e.printStackTrace();
        }
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_content_main);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery95005_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Content";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // True when NavigationHelper finds a class named in activity_000_classes other than this
        // one.
        return navigationHelper.canReachParent(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
}
