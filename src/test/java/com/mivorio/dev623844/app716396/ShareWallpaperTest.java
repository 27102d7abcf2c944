/*
 * Drives share and set-as-wallpaper from the index screen's context menu and from the viewer's
 * menu, opening the screens through GalleryScreensTest. A share is a chooser whose ACTION_SEND
 * target carries a FileAssetProvider URI for an asset under PHOTOS, and the bytes read back
 * through the resolver must equal the asset. Set-as copies the photo into a public Pictures
 * folder, registers the copy with HostMediaStore and offers ACTION_ATTACH_DATA. When nothing takes
 * that, HostWallpaperManager receives the stream and broadcasts the change, and the app must toast
 * only for its own request. A denied or declined permission must leave no file and no intent.
 */
package com.mivorio.dev623844.app716396;

import android.Manifest;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.OpenableColumns;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareWallpaperTest.HostWallpaperManager.class)
public class ShareWallpaperTest {

    /**
     * Serves both as the asset folder and as the path after the provider authority, e.g. PROVIDER
     * + PHOTOS + "ember.jpg".
     */
    private static final String PHOTOS = "Gallery117622/gallery_716396_623844_117622/";
    private static final String PROVIDER = "content://com.mivorio.dev623844.app716396.provider.FileAssetProvider/";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The tests expect the first copy here as wallpaper.jpg and the next as wallpaper1.jpg, not an
     * overwrite.
     */
    private final File wallpapers = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Satanic Wallpaper");

    /** The host's MediaStore, which Robolectric's own refuses _data inserts into. */
    public static class HostMediaStore extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_id"});
            // Selection is ignored and args[0] is taken as the _data path, giving either one row
            // with its id or an empty cursor.
            if (paths.contains(args[0])) {
                cursor.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            }
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A repeated path is appended again, but query still answers with its first index.
            paths.add(values.getAsString("_data"));
            return ContentUris.withAppendedId(uri, paths.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The host's wallpaper service: it takes the stream and announces the change, as Android does. */
    @Implements(WallpaperManager.class)
    public static class HostWallpaperManager {
        /**
         * Static, so it outlives a test; setUp clears it.
         */
        static byte[] wallpaper;

        @Implementation
        protected static WallpaperManager getInstance(Context context) {
            // Shadow.newInstanceOf builds the manager without running its constructor, so the
            // context argument is unused.
            return Shadow.newInstanceOf(WallpaperManager.class);
        }

        @Implementation
        protected void setStream(InputStream data) throws IOException {
            wallpaper = read(data);
            // Sent from the application so that the app's receiver sees it exactly as it sees the
            // test's own broadcasts.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(HostMediaStore.class, "media");
        HostWallpaperManager.wallpaper = null;
    }

    /**
     * Reads to end of stream in 4 KB chunks and closes it, for both assets and provider streams.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private byte[] asset(String name) throws IOException {
        return read(app.getAssets().open(PHOTOS + name));
    }

    /**
     * RoboMenuItem's id is the photo position; in these tests group 3 means share and group 1
     * means set as wallpaper.
     */
    private static MenuItem contextItem(int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        return item;
    }

    /** The chooser's target intent. */
    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real intent in EXTRA_INTENT.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private void assertSharesPhoto(Intent chooser, String name) throws IOException {
        Intent send = chosen(chooser);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Uri.parse(PROVIDER + PHOTOS + name), stream);
        // Opening the URI through the resolver proves the provider streams exactly the asset's
        // bytes.
        assertArrayEquals(asset(name), read(app.getContentResolver().openInputStream(stream)));
    }

    @Test
    public void sharesFromIndexMenuAndViewerActionAndMenu() throws IOException {
        Gallery117622 index = GalleryScreensTest.openIndex();
        // Position 1 gives ember.jpg, as viewer 1 does at 329; position 0 is crimson.jpg and 2 is
        // midnight.jpg.
        index.onContextItemSelected(contextItem(3, 1));
        assertSharesPhoto(shadowOf(index).getNextStartedActivity(), "ember.jpg");

        Gallery117622_Content viewer = GalleryScreensTest.viewer(2).get();
        shadowOf(viewer).clickMenuItem(R.id.share);
        assertSharesPhoto(shadowOf(viewer).getNextStartedActivity(), "midnight.jpg");
        // The viewer shares its own photo: position 0 here still yields midnight.jpg.
        viewer.onContextItemSelected(contextItem(3, 0));
        assertSharesPhoto(shadowOf(viewer).getNextStartedActivity(), "midnight.jpg");
    }

    @Test
    public void providerDescribesAssetAndRefusesMissingOne() throws IOException {
        Uri photo = Uri.parse(PROVIDER + PHOTOS + "ash.jpg");
        assertEquals("image/jpeg", app.getContentResolver().getType(photo));
        Cursor cursor = app.getContentResolver().query(photo, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("ash.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // SIZE must equal the asset's byte length.
        assertEquals(asset("ash.jpg").length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));

        Uri missing = Uri.parse(PROVIDER + PHOTOS + "missing.jpg");
        cursor = app.getContentResolver().query(missing, null, null, null, null);
        // A missing asset's cursor has no SIZE column at all.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        try {
            app.getContentResolver().openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open " + missing, e.getMessage());
        }
    }

    @Test
    public void grantedWallpaperIsCopiedAndOfferedToSetAsChooser() throws IOException {
        // Granted up front, so no request or rationale comes between the click and the copy.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery117622 index = GalleryScreensTest.openIndex();
        index.onContextItemSelected(contextItem(1, 0));
        assertArrayEquals(asset("crimson.jpg"), read(new FileInputStream(new File(wallpapers, "wallpaper.jpg"))));
        Intent attach = chosen(shadowOf(index).getNextStartedActivity());
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // Id 1, since this is HostMediaStore's first insert in this test.
        assertEquals("content://media/external/images/media/1", attach.getData().toString());

        Gallery117622_Content viewer = GalleryScreensTest.viewer(1).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        assertArrayEquals(asset("ember.jpg"), read(new FileInputStream(new File(wallpapers, "wallpaper1.jpg"))));
        attach = chosen(shadowOf(viewer).getNextStartedActivity());
        // Second insert, so id 2.
        assertEquals("content://media/external/images/media/2", attach.getData().toString());
    }

    @Test
    public void deniedOrDeclinedPermissionSetsNothing() {
        Gallery117622_Content viewer = GalleryScreensTest.viewer(0).get();
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        // The viewer's set-as request uses request code 2, which the denial below answers.
        assertEquals(2, shadowOf(viewer).getLastRequestedPermission().requestCode);
        // Discards one started intent, if any, so the next assert sees only what follows the
        // denial.
        shadowOf(viewer).getNextStartedActivity();
        viewer.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(new File(wallpapers, "wallpaper.jpg").exists());

        // With a rationale due, the index shows an AlertDialog before asking; its negative button
        // means no permission request is ever made.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        Gallery117622 index = GalleryScreensTest.openIndex();
        index.onContextItemSelected(contextItem(1, 0));
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(index).getLastRequestedPermission());
        assertNull(shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void receiverToastsOnlyForSetThisScreenStarted() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Gallery117622_Content viewer = GalleryScreensTest.viewer(2).get();
        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        GalleryScreensTest.idle();
        // A change the app did not request gives no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // No app takes the set-as chooser, so the wallpaper is set directly.
        shadowOf(app).checkActivities(true);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);
        GalleryScreensTest.idle();
        // The shadow captured the viewed photo's bytes, midnight.jpg for viewer 2.
        assertArrayEquals(asset("midnight.jpg"), HostWallpaperManager.wallpaper);
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());

        app.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        GalleryScreensTest.idle();
        // Another change after the set still leaves one toast, so the receiver answers only the
        // change its own set caused.
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
