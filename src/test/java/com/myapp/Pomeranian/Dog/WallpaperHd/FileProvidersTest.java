/*
 * Checks the two content providers the manifest registers, reached through the app's own
 * ContentResolver as another app would use them. The asset provider is tested with a file that is
 * not in the assets. The support FileProvider is tested by reading back a file written under
 * external storage.
 */
package com.myapp.Pomeranian.Dog.WallpaperHd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two providers that the manifest registers, as another app reaches them. */
@RunWith(RobolectricTestRunner.class)
public class FileProvidersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMissingAssetIsNotFoundAndItsRowHasNoSize() throws Exception {
        // A path under the gallery's asset folder that names no asset.
        Uri missing = Uri.parse("content://com.myapp.Pomeranian.Dog.WallpaperHd.provider.FileAssetProvider/Gallery95005/gallery_0/missing.jpg");
        try {
            app.getContentResolver().openInputStream(missing);
            // This is reached only if opening the stream does not throw.
            fail();
        } catch (FileNotFoundException e) {
            // The message is the unable_to_open_file string formatted with the full URI.
            assertEquals(app.getString(R.string.unable_to_open_file, missing), e.getMessage());
        }
        // A query for the same missing file still returns a row.
        try (Cursor row = app.getContentResolver().query(missing, null, null, null, null)) {
            // The row leaves out the size column, because no size is known for the missing file.
            assertFalse(Arrays.asList(row.getColumnNames()).contains(OpenableColumns.SIZE));
            row.moveToFirst();
            // The display name is the URI's last path segment.
            assertEquals("missing.jpg", row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        }
    }

    @Test
    public void fileProviderWrapperOpensASavedCopy() throws Exception {
        // Pictures under external storage, as on Android; Robolectric puts the public folder apart.
        File dir = new File(Environment.getExternalStorageDirectory(), "Pictures/Pomeranian Dog Wallpaper Hd");
        // Creates the parent folders so the write below can succeed.
        dir.mkdirs();
        File copy = new File(dir, "wallpaper.jpg");
        Files.write(copy.toPath(), new byte[] {1, 2, 3});

        // The authority must match the FileProvider the manifest registers, and the file must lie
        // under a path it shares, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(app, "com.myapp.Pomeranian.Dog.WallpaperHd.fileprovider", copy);
        try (InputStream is = app.getContentResolver().openInputStream(uri)) {
            // The three bytes written above come back unchanged.
            assertArrayEquals(new byte[] {1, 2, 3}, is.readAllBytes());
        }
    }
}
