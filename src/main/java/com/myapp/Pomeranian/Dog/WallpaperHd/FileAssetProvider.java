/*
 * Serves files packed in the app's assets through a content provider, using the URI path without
 * its leading slash as the asset path. Both open methods open that asset through the AssetManager
 * stored in onCreate, and they turn any IOException into a FileNotFoundException with a localized
 * message. The query method answers with a one-row cursor giving name, MIME type and, when it can
 * be read, size. Writes have no effect: delete and update report zero rows, insert returns null,
 * and every URI is reported as image/jpeg.
 */
package com.myapp.Pomeranian.Dog.WallpaperHd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
    /**
     * Set once in onCreate and then read by both open methods and by query, so they need onCreate
     * to have run first.
     */
    private AssetManager assetManager;

    /**
     * Puts the failing URI into the string resource as its format argument, so the open methods
     * give one message for both of their failure branches.
     */
    private static String getOpenErrorMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The type is fixed and does not depend on the asset's actual contents.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // Drops the leading "/" so that a URI path such as /Gallery95005/gallery_0/a.jpg becomes
        // the asset path Gallery95005/gallery_0/a.jpg.
        String assetPath = uri.getPath().substring(1);
        AssetFileDescriptor afd = null;

        if (assetPath != null) {
            try {
                afd = assetManager.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        return afd;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
        // mimeTypeFilter and opts are ignored, so this works the same way as openAssetFile.
        String assetPath = uri.getPath().substring(1);
        AssetFileDescriptor afd = null;

        if (assetPath != null) {
            try {
                afd = assetManager.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(getOpenErrorMessage(uri));
            }
        } else {
            throw new FileNotFoundException(getOpenErrorMessage(uri));
        }

        return afd;
    }

    /**
     * Returns the display name, MIME type, data path and (when known) size of the asset.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String assetPath = uri.getPath().substring(1);
        // Stays 0 when the asset can't be opened, and that picks the cursor shape without a SIZE
        // column below.
        long fileSize = 0;

        if (assetPath != null) {
            try {
                // The descriptor is opened only to read its length and is closed right away; a
                // failure to close is ignored.
                AssetFileDescriptor afd = assetManager.openFd(assetPath);
                if (afd != null) {
                    fileSize = afd.getLength();
                    try {
                        afd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }

        MatrixCursor matrixCursor = null;
        // For example, a 204800-byte asset gives the columns name, size, MIME type and data with
        // size 204800, while a missing asset gives only name, MIME type and data. DATA holds the
        // last path segment, not a filesystem path.
        if (fileSize == 0) {
            matrixCursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA });
            matrixCursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        } else {
            matrixCursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA });
            matrixCursor.addRow(new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }

        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
