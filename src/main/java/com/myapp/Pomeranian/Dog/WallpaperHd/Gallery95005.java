/*
 * Shows a grid of photo thumbnails bundled as assets. Tapping a photo opens a detail screen, and a
 * long press offers a context menu to set it as wallpaper or to share it. A grid position is
 * mapped to an asset path under Gallery95005/gallery_0/. Setting a wallpaper runs from a
 * storage-permission check to either a chooser route or a direct WallpaperManager write. The
 * chooser route copies the asset into the public Pictures folder, resolves its MediaStore URI and
 * offers ACTION_ATTACH_DATA. selectedPosition carries the chosen photo across the asynchronous
 * permission request, and wallpaperSetPending links a direct write to the WALLPAPER_CHANGED
 * receiver that is registered in onCreate and unregistered in onDestroy.
 */
package com.myapp.Pomeranian.Dog.WallpaperHd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Gallery95005 extends AndromoActivity implements ItemClickListener {

    /**
     * Read once when the class loads. It is static so that the nested view holder can decide which
     * context-menu entries to offer.
     */
    private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    /**
     * Together with wallpaperEnabled, this decides whether the view holder registers a context
     * menu at all.
     */
    private static boolean shareEnabled = true;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter photoAdapter;
    /**
     * -1 means the variant has not been resolved yet; onCreate resolves it only in that case.
     */
    int contentVariant = -1;
    private static NavigationHelper navigationHelper = new NavigationHelper();
    /**
     * Saved before a permission request so that onRequestPermissionsResult can resume with the
     * same photo after the user answers.
     */
    private int selectedPosition;
    private int lastIndex = -1;
    /** Boolean indicating if we have been expecting a wallpaper update event. */
    private boolean wallpaperSetPending = false;
    /** Broadcast receiver for receiving update intent for wallpapers. */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangedReceiver();
    /** Permission request code used by the rationale dialog. */
    int permissionRequestCode;

    /**
     * Both values are computed in onCreate from the display size and fix the square thumbnail size
     * and the number of grid columns.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a GridLayoutManager plus spacing decoration in onCreate; 0 and any other value
     * give a single-column LinearLayoutManager.
     */
    private int layoutType = 1;

    // Copy the photo asset to the public pictures folder and return its file URI
    private Uri savePhotoToGallery(int position, boolean isWallpaper) {
        // Get the Uri for the source file asset (the asset path)
        String sourceAssetPath = getPhotoAssetPath(position);
        // Returns null when the position has no file name or the copy fails.
        if (!sourceAssetPath.equals("")) {
            // The asset path is parsed only so that its last segment can serve as the output file
            // name.
            Uri sourceAssetAbsolutePath = Uri.parse(sourceAssetPath);
            if (sourceAssetAbsolutePath != null) {
                // Determine the output filename and file extension
                String fileName = sourceAssetAbsolutePath.getLastPathSegment();
                // The extension keeps its dot, so "dog_01.jpg" gives ".jpg".
                String fileExt = fileName.substring(fileName.lastIndexOf("."));
                String filePrefix = fileName;
                // A wallpaper copy is named wallpaper.jpg, wallpaper1.jpg and so on, whatever the
                // asset is called; a plain save keeps the asset's own name.
                if (isWallpaper) {
                    // Do not retain original filename for wallpaper
                    filePrefix = "wallpaper";
                    if (fileName != null && !"".equals(fileName)) {
                        fileExt = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        fileExt = ".jpg";
                    }
                } else {
                    // Retain original filename where possible but ensure that we have a filename
                    if (fileName == null || "".equals(fileName)) {
                        filePrefix = "image";
                        fileExt = ".jpg";
                    }
                }

                // Construct the absolute path to the destination
                String sdCardDir;
                // From FROYO on, the public Pictures directory comes from the platform API. Older
                // builds assemble the same folder path by hand from the external storage root. In
                // both cases the folder is created when it is missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    File targetDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Pomeranian Dog Wallpaper Hd");
                    if (!targetDirectory.exists()) {
                        targetDirectory.mkdirs();
                    }

                    sdCardDir = targetDirectory.getAbsolutePath();
                } else {
                    File targetDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Pomeranian Dog Wallpaper Hd");
                    if (!targetDirectory.exists()) {
                        targetDirectory.mkdirs();
                    }

                    sdCardDir = targetDirectory.getAbsolutePath();
                }

                String outputPath = uniqueFilePath(sdCardDir, filePrefix, fileExt);
                Uri outputAbsolutePath = null;
                if (outputPath != null) {
                    outputAbsolutePath = Uri.parse(outputPath);
                }
                File outputFile = null;
                if (outputAbsolutePath != null) {
                    outputFile = new File(outputAbsolutePath.getPath());
                }

                if (outputFile != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();

                        // Copy the file
                        copyAssetToFile(assetManager.openFd(sourceAssetPath), outputFile);

                        // Notify the Android MediaScanner
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outputAbsolutePath);
                        // Asks the media scanner to index the new file. The scan runs
                        // asynchronously, which is why getMediaStoreUri also handles a file that
                        // has no MediaStore row yet.
                        sendBroadcast(scanIntent);
                    } catch (IOException e2) {
                        e2.printStackTrace();
                        // A failed copy returns null, so openSetWallpaperChooser shows its failure
                        // toast instead of going on.
                        return null;
                    }
                }

                return outputAbsolutePath;
            }
        }

        return null;
    }

    /**
     * Finds the MediaStore image row whose DATA column equals the file's absolute path and returns
     * its content URI with the _ID appended; id 42, for example, gives EXTERNAL_CONTENT_URI/42.
     * When there is no row but the file exists, it inserts a row holding only DATA and returns the
     * URI of that row; otherwise it returns null. The cursor is closed in finally on every path.
     */
    private static Uri getMediaStoreUri(Context context, File fileToFind) {
        String path = fileToFind.getAbsolutePath();

        Uri mainUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String idColumnName = MediaStore.MediaColumns._ID;
        String projection[] = {idColumnName};

        String dataColumnName = MediaStore.MediaColumns.DATA;
        String selection = dataColumnName + "=? ";
        String args[] = {path};

        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(mainUri, projection, selection, args, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                int idCol = cursor.getColumnIndex(idColumnName);
                int id = cursor.getInt(idCol);
                return Uri.withAppendedPath(mainUri, String.valueOf(id));
            } else if (fileToFind.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, path);
                return context.getContentResolver().insert(mainUri, values);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    private static String uniqueFilePath(String dirToSave, String prefix, String suffix) {
        String fileName = prefix + suffix;
        File fileToSave = new File(dirToSave, fileName);
        int index = 0;
        while (fileToSave.exists()) {
            index++;
            fileName = prefix + index + suffix;
            fileToSave = new File(dirToSave, fileName);
        }

        return "file://" + dirToSave + File.separator + fileName;
    }

    /**
     * Copies the asset stream into the file in 8 KB chunks. Both streams are closed in finally,
     * the input first; closing the buffered output also flushes its last chunk.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAsset, File outputFile) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            int length;
            byte buffer[] = new byte[8192];
            bis = new BufferedInputStream(sourceAsset.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(outputFile));
            while ((length = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so savePhotoToGallery skips the media scan and returns null.
            throw e;
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * The position indexes R.array.Gallery95005_photo_files, while the grid is built from
     * Gallery95005_photo_index_files, so the entries of the two arrays are taken to line up. An
     * empty entry gives "", which callers treat as no photo, and an entry "a.jpg" gives
     * Gallery95005/gallery_0/a.jpg.
     */
    private String getPhotoAssetPath(int position) {
        String path = "";

        String[] sourcePhotoFiles = getResources().getStringArray(R.array.Gallery95005_photo_files);
        if (!sourcePhotoFiles[position].equals("")) {
            path = "Gallery95005/gallery_0/" + sourcePhotoFiles[position];
        }

        return path;
    }

    private void setWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        boolean hasTargetSdkLevelMin = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
        // The chooser route is taken on GINGERBREAD and later, or whenever
        // WallpaperSupport.shouldUseChooser asks for it; the direct stream write below runs only
        // otherwise.
        if (hasTargetSdkLevelMin || WallpaperSupport.shouldUseChooser()) {
            openSetWallpaperChooser(position);
            return;
        }

        String sourceAssetPath = getPhotoAssetPath(position);
        if (sourceAssetPath != "") {
            try {
                // Set before the write so that the receiver shows its success toast when
                // ACTION_WALLPAPER_CHANGED arrives. It is reset on failure so that a later,
                // unrelated change does not produce that toast.
                wallpaperSetPending = true;
                InputStream is = getResources().getAssets().open(sourceAssetPath);
                try {
                    WallpaperManager wm = WallpaperManager.getInstance(this);
                    wm.setStream(is);
                } finally {
                    is.close();
                }

                getActivityTitleForAnalytics();
            } catch (IOException ioe) {
                wallpaperSetPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Saves a copy of the photo, looks up its MediaStore URI and lets the user pick an app to set
     * it with. When no app takes ACTION_ATTACH_DATA, it starts the fallback or writes the
     * wallpaper directly.
     */
    private void openSetWallpaperChooser(int position) {
        if (!wallpaperEnabled) {
            return;
        }

        String sourceAssetPath = getPhotoAssetPath(position);
        if (sourceAssetPath != "") {
            // wallpaperEnabled is always true past the guard above, so the copy gets the
            // "wallpaper" file-name prefix.
            Uri photoUri = savePhotoToGallery(position, wallpaperEnabled);
            if (photoUri == null) {
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                return;
            }
            Uri mediaStoreUri = getMediaStoreUri(this, new File(photoUri.getPath()));
            if (mediaStoreUri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(mediaStoreUri, "image/*");
                intent.putExtra("mimeType", "image/*");
                // Lets the chosen app access the content URI through the permissions carried by
                // the intent.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                    return;
                } catch (ActivityNotFoundException anfe) {
                    // No activity handles ACTION_ATTACH_DATA: use the fallback or set the wallpaper directly
                    if (WallpaperSupport.hasFallback()) {
                        WallpaperSupport.startFallback(this);
                        return;
                    }

                    try {
                        if (sourceAssetPath != "") {
                            try {
                                // Same direct WallpaperManager route as in setWallpaper, including
                                // the pending flag and the failure toast.
                                wallpaperSetPending = true;
                                InputStream is = getResources().getAssets().open(sourceAssetPath);
                                try {
                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                    wm.setStream(is);
                                } finally {
                                    is.close();
                                }

                                getActivityTitleForAnalytics();
                            } catch (IOException ioe) {
                                wallpaperSetPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        }

                        return;
                    } catch (NullPointerException npe) {
                        return;
                    }
                }
            }

            return;
        }

        return;
    }

    /**
     * Open the detail screen for the photo at the given position.
     */
    @Override
    public final void openPhotoContent(int position) {
        try {
            // The detail activity is loaded by name; if the class can't be found, the tap is
            // silently ignored.
            Class contentClass = Class.forName("com.myapp.Pomeranian.Dog.WallpaperHd.Gallery95005_Content");
            Intent intent = new Intent(this, contentClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the grid position under "index_position", and CLEAR_TOP
            // reuses an existing instance of it on the back stack.
            intent.putExtra("index_position", position);
            ActivityStarter.start(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery95005_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        String currentCategory = "material";
        // Passes the fixed category "material" to NavigationHelper, which decides whether Up
        // navigation is offered.
        return navigationHelper.canReachParent(this, currentCategory);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Handle the back button tap.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handle a context menu item selection event.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the adapter position (set in onCreateContextMenu), and the group id
        // selects the action. NO_POSITION goes to the superclass.
        int position = item.getItemId();
        if (position == RecyclerView.NO_POSITION) {
            return super.onContextItemSelected(item);
        }

        String sourceAssetPath = null;

        // The group ids match those added in PhotoViewHolder.onCreateContextMenu: 1 is wallpaper
        // and 3 is share. Group 2 is consumed with no action.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // Request code 2 is the value that onRequestPermissionsResult checks before it
                    // resumes setWallpaper.
                    permissionRequestCode = 2;
                    selectedPosition = position;
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // The rationale dialog appears only when the platform says one should be
                        // shown. Both buttons share the listener, but only the positive one
                        // requests the permission, so Cancel leaves the action dropped.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show a permission rationale before requesting access
                            String permissionRationale = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        ActivityCompat.requestPermissions(Gallery95005.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                }
                            };
                            new AlertDialog.Builder(this).setMessage(permissionRationale).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                        } else {
                            // Request permission immediately
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                    } else {
                        // The permission is already granted, so the wallpaper action runs at once
                        // for the stored position.
                        setWallpaper(selectedPosition);
                    }
                }

                return true;
            case 2:
                return true;
            case 3:
                if (shareEnabled) {
                    Intent shareIntent = null;
                    if (shareEnabled) {
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.setType("image/jpeg");

                        sourceAssetPath = getPhotoAssetPath(position);
                        if (sourceAssetPath != "") {
                            // The URI is the authority string followed by "/" and the asset path.
                            // A provider that strips the leading slash of the path, as
                            // FileAssetProvider does, gets back Gallery95005/gallery_0/<name>.
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://" + "com.myapp.Pomeranian.Dog.WallpaperHd.provider.FileAssetProvider/" + sourceAssetPath));

                            shareIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
                        }
                    }

                    // shareIntent stays null when the position has no file name, in which case
                    // nothing is started.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }

                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    /**
     * Handler for receiver update intents for the wallpaper
     */
    final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // The broadcast arrives for any wallpaper change. Only a change this activity is
            // waiting for shows the toast, and the flag is then cleared so that each request gives
            // at most one toast.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Called when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        IntentFilter wallpaperfilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver outlives the activity.
        registerReceiver(wallpaperChangeReceiver, wallpaperfilter);

        if (contentVariant == -1) {
            contentVariant = ConfigResolver.resolveContentVariant(this);
        }

        setToolbarTitle(R.string.Gallery95005_activity_title);

        recyclerView = findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            // Takes a third of the shorter side, rounds the column count up and then spreads the
            // width evenly. For example, 1080x1920 gives 360, then 3 columns of 360. A width of
            // 1000 with height 1800 gives 333, then 1000/333=3; because 3 < 3.003 the count
            // becomes 4, and the width becomes 1000/4=250.
            columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / columnWidth;
            if (columnCount < (double) display.getWidth() / columnWidth) {
                columnCount += 1;
            }
            columnWidth = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
	    // The column width becomes the adapter's thumbnail size, which each view holder applies as
	    // a square layout size.
	    photoAdapter = new PhotoAdapter(this, columnWidth, this);
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }


        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle a delayed ad load event.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        findViewById(R.id.contentAdLayout);
        AdLoader.load();
    }

    /**
     * Perform any final cleanup before an activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    /**
     * Handle an item selection event.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Dispatch incoming result for the request for permission.
     *
     * @param requestCode
     *         The request code passed in requestPermissions(android.app.Activity, String[], int)
     * @param permissions
     *         The requested permissions. Never null.
     * @param grantResults
     *         The grant results for the corresponding permissions which is either PERMISSION_GRANTED or PERMISSION_DENIED. Never null.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the wallpaper request made from the context menu; a denial or an empty result
        // array leaves the action dropped.
        if (requestCode == 2) {
            // Received required save file permissions - continue the action to save the file
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                setWallpaper(selectedPosition);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);

            return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sets the layout of this activity.
     */
    @Override
    protected void setContentView() {
        // This layout must provide R.id.recycler; onCreate skips all grid setup when that view is
        // absent.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds each entry of photo_index_files to a square thumbnail loaded through ThumbnailCache.
     * Clicks and context-menu requests are passed to the ItemClickListener and to the outer
     * activity's menu handling.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ItemClickListener clickListener;
	private ThumbnailCache imageLoader = null;
	String[] photoFiles;
        /**
         * The thumbnail list uses photo_index_files, while full-size copies and shares use
         * photo_files; a position is used to index both arrays.
         */
        int photoFilesArrayId = R.array.Gallery95005_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        private int thumbnailSize;

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;

            public PhotoViewHolder(View itemView, int columnWidth, ItemClickListener clickListener) {
                super(itemView);

                this.clickListener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu is registered only when at least one of its two actions is
                // enabled.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Makes each thumbnail a square with a side equal to the column width computed
                    // in onCreate.
                    LinearLayout.LayoutParams thumbnailLayoutParams = new LinearLayout.LayoutParams(columnWidth, columnWidth);
                    thumbnail.setLayoutParams(thumbnailLayoutParams);
                }
            }

            @Override
            public final void onClick(View v) {
                if (clickListener != null) {
                    clickListener.openPhotoContent(getAdapterPosition());
                }
            }
            
            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The adapter position is carried as the menu item id, and the group id picks the
                // action; both are read back in onContextItemSelected.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

	public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageLoader = ThumbnailCache.getInstance(context);
	    resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
	    this.thumbnailSize = thumbnailSize;
            this.clickListener = clickListener;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Uses the same folder prefix as getPhotoAssetPath, but the file name comes from the index
		// array.
		String photoFileName = "Gallery95005/gallery_0/" + photoFiles[position];

                PhotoViewHolder photoViewHolder = (PhotoViewHolder) holder;
                if (photoViewHolder != null) {
                    if (photoViewHolder.thumbnail != null) {
                        ThumbnailCallback callback = new ThumbnailCallback(photoViewHolder.thumbnail, photoFileName);

                        // Marks the view with the path it is waiting for; the tag is cleared below
                        // when the cache returns the drawable at once.
                        photoViewHolder.thumbnail.setTag(photoFileName);

                        // A non-null result is applied immediately; otherwise the image is left to
                        // the callback that was created above with the same view and path.
                        BitmapDrawable thumbnail = imageLoader.load(photoFileName, callback);
                        if (thumbnail != null) {
                            // Drawable is immediately available
                            photoViewHolder.thumbnail.setImageDrawable(thumbnail);
                            photoViewHolder.thumbnail.setTag(null);
                        }
                    }
                }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflates a fresh index_grid_entry cell, and the holder sizes the thumbnail and
                // wires up click and menu handling.
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
                return new PhotoViewHolder(v, thumbnailSize, clickListener);
        }
    }
}
