/*
 * Shows a swipeable full-screen viewer for photos bundled as app assets, with one page per entry
 * of a string-array resource, plus a captions toggle, sharing and set-as-wallpaper. The pager
 * adapter builds a fragment for each entry and keeps weak references to live fragments, so the
 * activity can push the caption state to pages already on screen. Setting the wallpaper first
 * makes sure write-storage permission is held. It then copies the asset into the public Pictures
 * folder, registers the copy in the media store and offers an attach-data chooser, falling back to
 * writing the asset through WallpaperManager. wallpaperPending is set before a direct wallpaper
 * write and cleared by the wallpaper-changed receiver, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.mivorio.dev623844.app716396;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery117622_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private static final int WRITE = 2;
    /**
     * Static, so one checker is shared by every instance of this activity; isParentReachable
     * delegates to it.
     */
    private static MivorioActivity.ParentChecker parentChecker = new MivorioActivity.ParentChecker();
    PhotoPagerAdapter pagerAdapter;
    int selectedIndex = -1;
    PhotoViewPager pager;
    private int permissionRequestCode;
    /**
     * Never changed in this class, so onCreate always reads the index_position extra.
     */
    private boolean indexFromIntent = true;
    /**
     * Read once when the activity is constructed; gates the wallpaper menu items and every entry
     * into setAsWallpaper.
     */
    private boolean wallpaperEnabled = !AppUtils.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperChangeReceiver =
            new WallpaperChangedReceiver();
    /**
     * Set just before a direct WallpaperManager write and cleared on IOException or when the
     * wallpaper-changed broadcast arrives, so only a change this activity started produces the
     * success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * This initial value is replaced in onCreate, either from saved state (defaulting to visible)
     * or from captionsEnabled.
     */
    private boolean captionsVisible = captionsEnabled;
    private ImageCache imageCache = null;

    private Uri copyToPictures(int position, boolean isWallpaper) {
        String assetPath = getPhotoPath(position);
        if (assetPath == "") return null;

        Uri assetUri = Uri.parse(assetPath);
        if (assetUri == null) return null;

        String assetFileName = assetUri.getLastPathSegment();

        // The extension keeps its dot; for example, "sea.png" gives ".png".
        String fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
        String fileName;
        if (isWallpaper) {
            if (assetFileName != null && !"".equals(assetFileName)) {
                fileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
            } else {
                fileExtension = ".jpg";
            }
            fileName = "wallpaper";
        } else {
            if (assetFileName != null && !"".equals(assetFileName)) {
                fileName = assetFileName;
            } else {
                fileExtension = ".jpg";
                fileName = "image";
            }
        }

        String basePath;
        // API 8 and above use the platform's public Pictures directory; older releases build the
        // same path by hand under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            basePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Satanic Wallpaper";
        } else {
            basePath = Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Satanic Wallpaper";
        }

        File folder = new File(basePath);
        // Creates any missing parent folders; if this fails, opening the output stream later
        // throws an IOException, which the catch below handles.
        if (!folder.exists()) {
            folder.mkdirs();
        }

        basePath = folder.getAbsolutePath();

        String finalUri = null;
        if (basePath != null) {
            finalUri = uniqueFilePath(basePath, fileName, fileExtension);
        }
        File finalFile = null;
        if (finalUri != null) {
            Uri finalUriValue = Uri.parse(finalUri);
            if (finalUriValue != null) {
                finalFile = new File(finalUriValue.getPath());
            }
        }

        Uri uri = null;
        if (finalUri != null) {
            uri = Uri.parse(finalUri);
        }

        if (finalFile != null) {
            try {
                AssetFileDescriptor fd = getResources().getAssets().openFd(assetPath);
                copyAssetToFile(fd, finalFile);
                // Asks the media scanner to index the new file, so galleries and the media-store
                // lookup in setAsWallpaper can find it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            } catch (IOException e) {
                e.printStackTrace();
                // Deletes the partial copy, so uniqueFilePath does not skip over its name next
                // time.
                finalFile.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return uri;
    }

    private static String uniqueFilePath(String basePath, String baseName, String fileExtension) {
        String tryName = baseName + fileExtension;
        File tryFile = new File(basePath, tryName);
        int i = 0;
        while (tryFile.exists()) {
            i++;
            tryName = baseName + i + fileExtension;
            tryFile = new File(basePath, tryName);
        }

        return "file://" + basePath + File.separator + tryName;
    }

    /**
     * If write permission is already held, sets the current page as wallpaper straight away.
     * Otherwise it requests the permission, first showing a rationale dialog when the platform
     * says one is due. The wallpaper is then set later from onRequestPermissionsResult.
     */
    private void requestStoragePermissionAndSetWallpaper() {

        // Stored in a field so the dialog listener, which runs later, requests with the same code.
        permissionRequestCode = WRITE;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int whichButton) {
                        switch (whichButton) {
                            case Dialog.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery117622_Content.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Gallery117622_Content.this.permissionRequestCode);
                                break;
                            case Dialog.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                AlertDialog alert = new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create();
                // Cancel only dismisses the dialog; no request is made, so no result callback
                // follows.
                alert.show();

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        WRITE);

                // WRITE is an
                // app-defined int constant. The callback method gets the
                // result of the request.
            }
        } else {
            // Permission already granted, so no callback will come and the wallpaper is set here.
            setAsWallpaper(pager.getCurrentItem());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // For WRITE results the pager's current item is read again at this point, so a page the
        // user swiped to in the meantime is the one used. An empty result array (cancelled
        // request) sets nothing.
        switch (requestCode) {
            case WRITE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setAsWallpaper(pager.getCurrentItem());

                }
                return;
            }

            default:
                // Any other permission results we aren't expecting... pass to super
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Ignores out-of-range positions, such as position+1 past the last page during onPageScrolled.
     * Calling instantiateItem returns the fragment the adapter already holds for that position, or
     * creates one, and refreshes its weak reference in fragmentRefs.
     */
    private void updatePageFragment(int position, boolean captionsVisible, boolean isUserAction) {
        if (position >= 0 && position < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);

            if (fragment != null) {
                fragment.updateCaption(captionsVisible, isUserAction);
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery117622_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps both unpinned detail styles for their pinned counterparts; any other style is returned
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int overridesResource = super.getDetailOverridesResId();
        if (overridesResource == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            overridesResource = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (overridesResource == R.style.DetailOverrides_UnpinnedNoImage) {
            overridesResource = R.style.DetailOverrides_PinnedNoImage;
        }
        return overridesResource;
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
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = pager.getCurrentItem();
        // With no valid page (-1), the base class handles the item.
        if (pos == GridView.INVALID_POSITION) {
            return super.onContextItemSelected(item);
        }

        // Group ids match those added in onCreateContextMenu: 1 is wallpaper and 3 is share; group
        // 2 falls through to return true with no action.
        switch (item.getGroupId()) {
            case 1: // wallpaper context menu
                if (wallpaperEnabled) {
                    requestStoragePermissionAndSetWallpaper();
                }
                return true;
            case 2:
                break;
            case 3: // share context menu
                if (shareEnabled) {
                    Intent intent = createShareIntent(pos);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery117622_activity_title);

        // A saved bundle without the key falls back to captions visible.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabled;
        }

        imageCache = ImageCache.getInstance(this);

        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(wallpaperChangeReceiver, wallpaperFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

        pager = findViewById(R.id.pager);

        // Converts 16dp to pixels; for example, 32px at a density of 2.0.
        int defaultPageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        pager.setPageMargin(defaultPageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // Opens at the caller's index_position without animation; a missing extra or -1 leaves the
        // pager on its first page.
        if (indexFromIntent) {
            Bundle params = getIntent().getExtras();
            int position = -1;
            if (params != null) {
                position = params.getInt("index_position", -1);
            }
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

    }

    /**
     * Group ids 1 and 3 are the values onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        if (shareEnabled) {
            // Added in code rather than in the menu resource, so it appears as an always-shown
            // toolbar action whenever sharing is enabled.
            MenuItem shareItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.share:
                startActivity(createShareIntent(pager.getCurrentItem()));
                break;
            case R.id.captions:
                // Flips the flag, then updates the current page as a user action and every other
                // still-live page without that flag; pages created later pick up captionsVisible
                // through getItem.
                captionsVisible = !captionsVisible;
                int currentPosition = pager.getCurrentItem();
                updatePageFragment(currentPosition, captionsVisible, true);
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    // Returns null for a page that was never instantiated, and a cleared reference
                    // returns a null fragment, so both cases are skipped.
                    WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        fragment = fragmentRef.get();
                    }
                    if (i != currentPosition && fragment != null) {
                        ((PhotoViewerFragment) fragment).updateCaption(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                requestStoragePermissionAndSetWallpaper();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the caption flag before super restores view and fragment state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // The key must match the one read in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * During a swipe, both the page leaving and the page coming in (position+1) are kept in step
     * with the caption state.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        updatePageFragment(position, captionsVisible, false);
        updatePageFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {

        // Drops the pager's cached image view on every page change before syncing the new page's
        // caption.
        pager.cachedImageView = null;

        updatePageFragment(position, captionsVisible, false);
    }

    /**
     * Returns null when sharing is off or the index has no asset. Otherwise it returns a chooser
     * wrapping an ACTION_SEND whose stream is a content Uri made of the app's FileAssetProvider
     * authority followed by the asset path, so the provider serves the file straight from assets.
     */
    private Intent createShareIntent(int index) {
        if (!shareEnabled) {
            return null;
        }

        Intent shareIntent = null;
        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            // The MIME type is fixed to JPEG whatever the asset's extension.
            shareIntent.setType("image/jpeg");

            String assetPath = getPhotoPath(index);
            if (assetPath != "") {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623844.app716396.provider.FileAssetProvider/" + assetPath));
            } else {
                shareIntent = null;
            }
        }
        if (shareIntent != null) {
            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
        }
        return shareIntent;
    }

    /**
     * Streams the asset to the file in 8 KB chunks until read returns -1. The input is closed
     * before the output in finally; closing the buffered output flushes its last bytes, and an
     * IOException from either close is rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File outputFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int readLength;
            while ((readLength = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readLength);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) inputStream.close();
                if (outputStream != null) outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps a page index to its asset path under the gallery folder, returning "" for an index out
     * of range or a blank array entry; callers treat "" as no photo.
     */
    private String getPhotoPath(int position) {

        String assetPath;

        String[] photoFiles = getResources().getStringArray(R.array.Gallery117622_photo_files);
        if (position >= 0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
            assetPath = "Gallery117622/gallery_716396_623844_117622/" + photoFiles[position];
        } else {
            return "";
        }

        return assetPath;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * On API 9 and above, or when WallpaperSupport reports attach-data support, it copies the
     * asset to Pictures, finds or creates its media-store row and launches an ACTION_ATTACH_DATA
     * chooser. If no app handles that chooser, it shows WallpaperSupport's fallback when
     * available, or else writes the asset through WallpaperManager. On other devices it writes
     * through WallpaperManager directly.
     */
    private void setAsWallpaper(int position) {
        if (!wallpaperEnabled) return;

        Uri uri = null;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperSupport.isAttachDataSupported()) {
            if (!wallpaperEnabled) return;

            String assetPath = getPhotoPath(position);
            if (assetPath == "") return;

            Uri fileUri = copyToPictures(position, wallpaperEnabled);
            File file = new File(fileUri.getPath());
            final String path = file.getAbsolutePath();

            // Reuse the media store entry for the copied file, or register a new one
            final Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{path}, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int imageId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
            } else if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                // A new row is inserted only when the copy actually exists on disk.
                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
            // The cursor is closed whichever branch ran.
            if (cursor != null) cursor.close();

            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                intent.setDataAndType(uri, "image/*");
                intent.putExtra("mimeType", "image/*");
                Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK starts the chooser in its own task.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivityTitleForAnalytics();

                try {
                    startActivity(chooser);
                } catch (ActivityNotFoundException e) {
                    if (WallpaperSupport.canShowFallback()) {
                        WallpaperSupport.showFallback(this);
                    } else {

                        try {
                            if (assetPath == "") return;

                            try {
                                // Set before writing, so the wallpaper-changed broadcast triggers
                                // the success toast.
                                wallpaperPending = true;
                                try (InputStream is = getResources().getAssets().open(assetPath)) {
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    manager.setStream(is);
                                }
                                getActivityTitleForAnalytics();
                            } catch (IOException e2) {
                                // Cleared on failure, so a later wallpaper change made elsewhere
                                // shows no toast.
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                            }
                        } catch (NullPointerException e3) {

                        }
                    }
                }
            }
        } else {
            if (!wallpaperEnabled) return;

            String assetPath = getPhotoPath(position);
            if (assetPath == "") return;

            try {
                wallpaperPending = true;
                try (InputStream is = getResources().getAssets().open(assetPath)) {
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    manager.setStream(is);
                }
                getActivityTitleForAnalytics();
            } catch (IOException e) {
                wallpaperPending = false;
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the success toast only for a change this activity started, then resets the flag so it
     * toasts once per write.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * The page count is the length of the photo-file array, read again on each call. The title and
     * caption arrays are indexed in parallel with it, so they need at least as many entries.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Maps each position to a weak reference to the last fragment instantiated there; being
         * weak, it lets destroyed pages be collected, and destroyItem clears the reference but
         * keeps the map entry.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
            if (fragmentRef != null) {
                fragmentRef.clear();
            }
        }

        @Override
        public final int getCount() {
            return getResources().getStringArray(R.array.Gallery117622_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;

            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery117622_photo_files);
                String[] titleArray = resources.getStringArray(R.array.Gallery117622_photo_titles);
                String[] captionArray = resources.getStringArray(R.array.Gallery117622_photo_captions);
                if (photoFiles != null && titleArray != null && captionArray != null) {
                    // Each new fragment takes the current caption state and the shared image
                    // cache.
                    fragment = PhotoViewerFragment.newInstance("Gallery117622/gallery_716396_623844_117622/" + photoFiles[position], titleArray[position],
                            captionArray[position], captionsVisible, imageCache);
                }
            }

            return fragment;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            Object result = super.instantiateItem(container, position);
            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                // Clears any older reference for this position before storing the new one.
                WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
                if (fragmentRef != null) {
                    fragmentRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return result;
        }
    }
}
