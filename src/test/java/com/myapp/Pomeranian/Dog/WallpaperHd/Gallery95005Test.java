/*
 * Drives the photo index screen, and what follows from it, under Robolectric. startIndex builds
 * the index and waits for its thumbnails, which are decoded off the main thread. Helpers reach a
 * cell, its thumbnail, its long-press menu and the raw asset bytes to compare against. Each test
 * checks one path: grid layout, the thumbnail callback's recycling check, the detail screen and
 * Up, saving a photo as wallpaper with its permission steps and fallbacks, and sharing through the
 * asset provider. LegacyMediaStore, registered before every test, lets saved copies be looked up
 * by their _data path.
 */
package com.myapp.Pomeranian.Dog.WallpaperHd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The photo index as the app builds it, on a 1080x1920 screen, and what its cells lead to. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Gallery95005Test {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same photo list the content screen indexes, in the order that positions refer to.
     */
    private final String[] photos = app.getResources().getStringArray(R.array.Gallery95005_photo_files);

    /**
     * Polls up to 100 rounds, about two seconds in all. Each round idles the main looper so posted
     * thumbnail callbacks run, and the loop stops once the last cell shows a drawable. If none
     * arrives, it returns anyway and later assertions fail.
     */
    private static Gallery95005 startIndex() throws InterruptedException {
        Gallery95005 index = Robolectric.buildActivity(Gallery95005.class).setup().get();
        // Thumbnails are decoded off the main thread and handed back through its looper.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (thumbnail(index, index.photoAdapter.getItemCount() - 1).getDrawable() != null) {
                break;
            }
            Thread.sleep(20);
        }
        return index;
    }

    private static View cell(Gallery95005 index, int position) {
        // The position must have a bound view holder, that is, be laid out on screen;
        // findViewHolderForAdapterPosition returns null otherwise.
        return index.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    private static ImageView thumbnail(Gallery95005 index, int position) {
        return cell(index, position).findViewById(R.id.thumbnail);
    }

    /** The menu that a long press on the cell shows. */
    private static ContextMenuBuilder contextMenu(Gallery95005 index, int position) {
        // Builds the menu the way a long press would, by asking the cell's view to fill a fresh
        // context menu.
        ContextMenuBuilder menu = new ContextMenuBuilder(index);
        cell(index, position).createContextMenu(menu);
        return menu;
    }

    private static MenuItem wallpaperEntry(Gallery95005 index, int position) {
        // Item 0 is the set-as-wallpaper entry, as longPressOffersWallpaperAndShare checks.
        return contextMenu(index, position).getItem(0);
    }

    private byte[] photo(int position) throws IOException {
        // The same asset path the content screen opens, so the bytes are the photo exactly as
        // shipped.
        try (InputStream is = app.getAssets().open("Gallery95005/gallery_0/" + photos[position])) {
            return is.readAllBytes();
        }
    }

    private int photoColour(int position) throws IOException {
        byte[] bytes = photo(position);
        // The top-left pixel of the decoded asset serves as a fingerprint to match against what a
        // view or the wallpaper shows.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length).getPixel(0, 0);
    }

    private static File savedCopy(String name) {
        // Where the tests expect a saved copy: the app's named folder under the public Pictures
        // directory.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Pomeranian Dog Wallpaper Hd/" + name);
    }

    /**
     * The system's MediaStore as it is for an app on legacy storage, which names its own files in
     * _data; Robolectric's FakeMediaProvider refuses any _data.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * An in-memory database, created fresh with each provider instance.
         */
        private final SQLiteDatabase images = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Only _id and _data columns; _id, as INTEGER PRIMARY KEY, takes the row id that
            // insert returns.
            images.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The URI is ignored, and projection, selection and arguments go straight to the one
            // table, so "_id=?" works as the wallpaper test uses it.
            return images.query("images", projection, selection, selectionArgs, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the given URI, so its last path segment is the _id a later
            // query selects by.
            return ContentUris.withAppendedId(uri, images.insert("images", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void setUpMediaStore() {
        // Registered before each test under the media store's authority, so the app's inserts and
        // queries reach this provider.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    private void grantStorage() {
        // Tests that skip this call reach the permission-request path instead.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * All photos fit on one screen, so the child count equals the photo count, and each thumbnail
     * must show its asset's first pixel.
     */
    @Test
    public void indexShowsEachPhotoInATitledGrid() throws Exception {
        Gallery95005 index = startIndex();

        assertEquals(app.getString(R.string.Gallery95005_activity_title), index.getSupportActionBar().getTitle());
        assertEquals(photos.length, index.recyclerView.getChildCount());
        for (int i = 0; i < photos.length; i++) {
            Bitmap shown = ((BitmapDrawable) thumbnail(index, i).getDrawable()).getBitmap();
            assertEquals(photoColour(i), shown.getPixel(0, 0));
        }
    }

    @Test
    public void aLateThumbnailSkipsAViewRecycledForAnotherPhoto() {
        // The tag names the path the view is now bound to, here photo 1; only a callback for that
        // same path may set the image.
        ImageView recycled = new ImageView(app);
        recycled.setTag("Gallery95005/gallery_0/" + photos[1]);
        BitmapDrawable late = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        new ThumbnailCallback(recycled, "Gallery95005/gallery_0/" + photos[0]).onThumbnailLoaded(late);
        // A late callback for photo 0 leaves the view empty.
        assertNull(recycled.getDrawable());
        new ThumbnailCallback(recycled, "Gallery95005/gallery_0/" + photos[1]).onThumbnailLoaded(late);
        assertEquals(late, recycled.getDrawable());
    }

    @Test
    public void columnCountAndWidthComeFromTheDisplay() throws Exception {
        Gallery95005 index = startIndex();
        // 1080 px at xxhdpi gives 3 columns of 360 px each.
        assertEquals(3, ((GridLayoutManager) index.layoutManager).getSpanCount());
        assertEquals(360, thumbnail(index, 0).getLayoutParams().width);

        // 1000dp at mdpi is 1000 px, giving 4 columns of 250 px. The new qualifiers apply to the
        // index built next.
        RuntimeEnvironment.setQualifiers("w1000dp-h1600dp-mdpi");
        index = startIndex();
        assertEquals(4, ((GridLayoutManager) index.layoutManager).getSpanCount());
        assertEquals(250, thumbnail(index, 0).getLayoutParams().width);
    }

    @Test
    public void longPressOffersWallpaperAndShare() throws Exception {
        ContextMenuBuilder menu = contextMenu(startIndex(), 1);

        assertEquals(app.getString(R.string.photo_context_menu_title), menu.getHeaderTitle());
        // Two entries: wallpaper in group 1, then share in group 3 with item id 1.
        assertEquals(2, menu.size());
        assertEquals(app.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle());
        assertEquals(1, menu.getItem(0).getGroupId());
        assertEquals(app.getString(R.string.photo_context_menu_share), menu.getItem(1).getTitle());
        assertEquals(3, menu.getItem(1).getGroupId());
        assertEquals(1, menu.getItem(1).getItemId());
    }

    @Test
    public void tapOpensThePhotoAndUpReturnsToTheIndex() throws Exception {
        Gallery95005 index = startIndex();
        // A tap should start the content screen with the tapped position as index_position.
        cell(index, 1).performClick();

        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery95005_Content.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("index_position", -1));
        Gallery95005_Content content = Robolectric.buildActivity(Gallery95005_Content.class, opened).setup().get();
        ImageView photo = content.findViewById(R.id.photo);
        assertEquals(photoColour(1), ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(0, 0));

        // Up goes through AndromoActivity.onOptionsItemSelected, which starts the index and
        // finishes the content screen.
        assertTrue(shadowOf(content).clickMenuItem(android.R.id.home));
        assertEquals(Gallery95005.class.getName(), shadowOf(content).getNextStartedActivity().getComponent().getClassName());
        assertTrue(content.isFinishing());
    }

    @Test
    public void upShowsOnlyWhereAParentCanBeReached() throws Exception {
        Intent open = new Intent(app, Gallery95005_Content.class).putExtra("index_position", 0);
        ActionBar detailBar = Robolectric.buildActivity(Gallery95005_Content.class, open).setup().get().getSupportActionBar();
        // The detail screen shows Up because NavigationHelper finds a parent class for it.
        assertTrue((detailBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        // The index is the app's first screen: the only parent it names is itself.
        assertEquals(0, startIndex().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Test
    public void setAsWallpaperSavesThePhotoAndOpensTheSetAsChooser() throws Exception {
        grantStorage();
        Gallery95005 index = startIndex();
        // Calls the context-menu handler directly with photo 1's wallpaper entry.
        index.onContextItemSelected(wallpaperEntry(index, 1));

        // The first copy takes the plain name wallpaper.jpg.
        File saved = savedCopy("wallpaper.jpg");
        assertArrayEquals(photo(1), Files.readAllBytes(saved.toPath()));
        // The first broadcast should ask the media scanner to index the saved file.
        Intent scan = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(saved.getPath(), scan.getData().getPath());

        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.set_as_chooser_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Both read and write grants must be set on the attach intent.
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        assertEquals(grants, attach.getFlags() & grants);
        // The attach data is a media store URI whose last segment is the row id, and that row's
        // _data must be the saved file's absolute path.
        String[] id = {attach.getData().getLastPathSegment()};
        try (Cursor row = app.getContentResolver().query(attach.getData(), new String[] {MediaStore.MediaColumns.DATA}, "_id=?", id, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(saved.getAbsolutePath(), row.getString(0));
        }
    }

    @Test
    public void eachSavedCopyGetsTheNextFreeName() throws Exception {
        grantStorage();
        Gallery95005 index = startIndex();
        index.onContextItemSelected(wallpaperEntry(index, 0));
        index.onContextItemSelected(wallpaperEntry(index, 2));

        assertArrayEquals(photo(0), Files.readAllBytes(savedCopy("wallpaper.jpg").toPath()));
        assertArrayEquals(photo(2), Files.readAllBytes(savedCopy("wallpaper1.jpg").toPath()));
    }

    @Test
    public void withoutStorageAccessItAsksAndADenialDoesNothing() throws Exception {
        Gallery95005 index = startIndex();
        // Without the storage grant, the wallpaper entry requests WRITE_EXTERNAL_STORAGE with
        // request code 2 instead of saving.
        index.onContextItemSelected(wallpaperEntry(index, 0));

        PermissionsRequest request = shadowOf(index).getLastRequestedPermission();
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started ACTION_REQUEST_PERMISSIONS
        // intent; reading it here removes it, so the next check sees only later starts.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(index).getNextStartedActivity().getAction());
        // A denial must start nothing more and leave no file.
        index.onRequestPermissionsResult(2, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(index).getNextStartedActivity());
        assertFalse(savedCopy("wallpaper.jpg").exists());
    }

    @Test
    public void aRationaleComesBeforeTheRequestWhereTheSystemWantsOne() throws Exception {
        // The system now asks for a rationale for the storage permission.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery95005 index = startIndex();
        index.onContextItemSelected(wallpaperEntry(index, 0));

        // No request goes out until the dialog is answered.
        assertNull(shadowOf(index).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click's effect is posted to the main looper, so idling runs it before the
        // request is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
    }

    @Test
    public void withNoSetAsChooserTheWallpaperIsSetAndItsChangeToastedOnce() throws Exception {
        grantStorage();
        // With activity checking on, a started intent must resolve to a registered activity; none
        // is registered for set-as here, and the test expects the app to set the wallpaper itself.
        shadowOf(app).checkActivities(true);
        Gallery95005 index = startIndex();
        index.onContextItemSelected(wallpaperEntry(index, 2));

        // The system wallpaper must now carry photo 2's first pixel.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertEquals(photoColour(2), wallpaper.getPixel(0, 0));
        // No toast yet: it waits for the wallpaper-changed broadcast.
        assertNull(ShadowToast.getLatestToast());
        // Two change broadcasts, each delivered by idling the looper, must still yield just one
        // toast.
        for (int i = 0; i < 2; i++) {
            app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoSetAsChooserTheSystemPickerTakesOverWhereThereIsOne() throws Exception {
        grantStorage();
        shadowOf(app).checkActivities(true);
        ComponentName picker = new ComponentName("com.android.wallpaper", "Picker");
        // Registers a picker activity with an ACTION_SET_WALLPAPER filter. The default category is
        // needed for an implicit intent to match it, and with it WallpaperSupport.hasFallback
        // turns true.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        Gallery95005 index = startIndex();
        index.onContextItemSelected(wallpaperEntry(index, 0));

        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(index).getNextStartedActivity().getAction());
        // The picker is started instead, and no wallpaper is set directly.
        assertNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    @Test
    public void shareSendsAPhotoThatAnotherAppCanRead() throws Exception {
        Gallery95005 index = startIndex();
        // Item 1 of the long-press menu is share.
        index.onContextItemSelected(contextMenu(index, 2).getItem(1));

        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(app.getString(R.string.share_using), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream points at the asset provider, with the asset path after the authority.
        assertEquals("content://com.myapp.Pomeranian.Dog.WallpaperHd.provider.FileAssetProvider/Gallery95005/gallery_0/" + photos[2], stream.toString());

        // The app's own resolver plays the receiving app.
        ContentResolver other = app.getContentResolver();
        assertEquals("image/jpeg", other.getType(stream));
        try (InputStream is = other.openInputStream(stream)) {
            assertArrayEquals(photo(2), is.readAllBytes());
        }
        try (InputStream is = other.openTypedAssetFileDescriptor(stream, "image/*", null).createInputStream()) {
            assertArrayEquals(photo(2), is.readAllBytes());
        }
        // The row reports the file name, its byte length, the JPEG type and, under _data, the bare
        // file name.
        try (Cursor row = other.query(stream, null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(photos[2], row.getString(row.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(photo(2).length, row.getLong(row.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", row.getString(row.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals(photos[2], row.getString(row.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        // The provider is read-only: insert returns null, update and delete change no rows, and
        // reading still works afterwards.
        assertNull(other.insert(stream, null));
        assertEquals(0, other.update(stream, null, null, null));
        assertEquals(0, other.delete(stream, null, null));
        assertNotNull(other.openInputStream(stream));
    }
}
