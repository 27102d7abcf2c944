/*
 * Tests the index grid and the photo viewer as whole screens under Robolectric, using the app's
 * own manifest, assets and strings. Helpers open the launcher activity or the viewer at a given
 * position and reach a page's fragment through the pager adapter. They also let the single decoder
 * thread and the main looper run, so thumbnail and photo loads finish before the assertions.
 */
package com.mivorio.dev623844.app716396;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GalleryScreensTest {

    /** Lets the image decoder's thread and the main looper run until done holds. */
    static void idleUntil(Callable<Boolean> done) throws Exception {
        // Up to 300 rounds of 10 ms, about 3 s. The sleep lets ImageCache's thread decode, and
        // idling runs the onLoaded it posted. The final check fails the test if the load never
        // arrives.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.call());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Gallery117622 openIndex() {
        // Asking the package manager for the launch intent also proves which activity the manifest
        // makes the entry point.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.mivorio.dev623844.app716396");
        assertEquals(Gallery117622.class.getName(), launch.getComponent().getClassName());
        // setup takes the activity through create and resume and makes its window visible.
        return Robolectric.buildActivity(Gallery117622.class, launch).setup().get();
    }

    static ActivityController<Gallery117622_Content> viewer(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery117622_Content.class);
        // index_position is the extra that PhotoIndex reads for the starting page; the controller
        // is returned so a test can recreate the activity.
        return Robolectric.buildActivity(Gallery117622_Content.class, intent.putExtra("index_position", position)).setup();
    }

    static PhotoViewerFragment page(Gallery117622_Content viewer, int position) {
        // Only pages the ViewPager has created are present: the current page and, by default, one
        // neighbour on each side.
        return (PhotoViewerFragment) viewer.pagerAdapter.fragmentRefs.get(position).get();
    }

    static int panelVisibility(Gallery117622_Content viewer, int position) {
        return page(viewer, position).getView().findViewById(R.id.textHolder).getVisibility();
    }

    /**
     * The index shows the app title with no Up arrow, four items and a square thumbnail whose tag
     * ThumbnailLoadTask cleared once it loaded. The ad slot sits below the grid.
     */
    @Test
    public void launcherOpensIndexWithTitleGridOfThumbnailsAndAdSlot() throws Exception {
        Gallery117622 index = openIndex();
        assertEquals("Satanic Wallpaper", index.getSupportActionBar().getTitle());
        assertEquals(0, index.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        RecyclerView grid = index.findViewById(R.id.recycler);
        assertEquals(4, grid.getAdapter().getItemCount());
        // The thumbnail loads asynchronously, so the test waits for its drawable before checking
        // the tag.
        final ImageView thumbnail = grid.getChildAt(1).findViewById(R.id.thumbnail);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return thumbnail.getDrawable() != null;
            }
        });
        assertNull(thumbnail.getTag());
        assertEquals(thumbnail.getWidth(), thumbnail.getHeight());

        View adSlot = index.findViewById(R.id.contentAdLayout);
        assertTrue(adSlot.getTop() >= grid.getBottom());
    }

    /**
     * Clicking the third cell must start the viewer. Building that exact intent shows that
     * position 2 reaches the pager and its page.
     */
    @Test
    public void tappingThumbnailOpensViewerAtThatPhoto() {
        Gallery117622 index = openIndex();
        RecyclerView grid = index.findViewById(R.id.recycler);
        grid.getChildAt(2).performClick();

        Intent next = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery117622_Content.class.getName(), next.getComponent().getClassName());
        Gallery117622_Content viewer = Robolectric.buildActivity(Gallery117622_Content.class, next).setup().get();
        assertEquals(2, viewer.pager.getCurrentItem());
        assertEquals("Midnight", ((TextView) page(viewer, 2).getView().findViewById(R.id.title)).getText().toString());
    }

    /**
     * Checks the first two pages' title and caption, then waits for page 1's photo and double-taps
     * its centre, expecting the scale to go from 1 to 2.
     */
    @Test
    public void swipingShowsEachPageTextsAndThePhotoZooms() throws Exception {
        Gallery117622_Content viewer = viewer(0).get();
        View first = page(viewer, 0).getView();
        assertEquals("Crimson", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("A field of deep red.", ((TextView) first.findViewById(R.id.caption)).getText().toString());

        swipeLeft(viewer.pager);
        assertEquals(1, viewer.pager.getCurrentItem());
        View second = page(viewer, 1).getView();
        assertEquals("Ember", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("Glowing orange embers.", ((TextView) second.findViewById(R.id.caption)).getText().toString());

        final PhotoView photo = page(viewer, 1).photoView;
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return photo.getDrawable() != null;
            }
        });
        assertEquals(1f, photo.getScale(), 0.001f);
        long t = SystemClock.uptimeMillis();
        float x = photo.getWidth() / 2f, y = photo.getHeight() / 2f;
        // Two down-up pairs 100 ms apart at one spot form a double tap for PhotoView's gesture
        // handling.
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, x, y, 0));
        photo.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 150, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(2f, photo.getScale(), 0.001f);
    }

    /**
     * Drags left from 20 px inside the right edge, 250 px in ten 25 px steps over 110 ms. It then
     * advances the looper one second so the page settles.
     */
    private static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 20, y, 0));
        for (int i = 1; i <= 10; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 20 - i * 25, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, pager.getWidth() - 270, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * Drives ImageCache directly. The full-photo limit is shrunk to 300 x 300 and two callbacks
     * are queued for one path. Only the one whose view's tag names that path gets the image.
     */
    @Test
    public void photoIsDecodedWithinBitmapLimitsAndSetOnlyWhileTagMatches() throws Exception {
        // The singleton is reset so this test starts with an empty cache; otherwise an earlier
        // decode of this path, under other limits, would be a hit.
        Field instance = ImageCache.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        int maxWidth = BitmapLimits.maxWidth, maxHeight = BitmapLimits.maxHeight;
        BitmapLimits.maxWidth = BitmapLimits.maxHeight = 300;
        try {
            String path = "Gallery117622/gallery_716396_623844_117622/ash.jpg";
            final PhotoView moved = new PhotoView(RuntimeEnvironment.getApplication());
            final PhotoView view = new PhotoView(RuntimeEnvironment.getApplication());
            moved.setTag("Gallery117622/gallery_716396_623844_117622/ember.jpg");
            view.setTag(path);
            ImageCache cache = ImageCache.getInstance(view.getContext());
            // Both calls miss because decoding is asynchronous; each queues its own decode, and
            // both tasks are called later on the main looper.
            assertNull(cache.getBitmapDrawable(path, new PhotoLoadCallback(moved, path)));
            assertNull(cache.getBitmapDrawable(path, new PhotoLoadCallback(view, path)));
            idleUntil(new Callable<Boolean>() {
                public Boolean call() {
                    return view.getDrawable() != null;
                }
            });
            // moved's tag names ember.jpg, so its task ignores the ash.jpg result.
            assertNull(moved.getDrawable());
            assertNull(view.getTag());
            // 480 x 800 halved until both sides fit
            Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
            // From 480 x 800, sample 2 leaves 240 x 400 with the height still over 300; sample 4
            // gives 120 x 200.
            assertEquals(120, bitmap.getWidth());
            assertEquals(200, bitmap.getHeight());
            // A third request now hits the cache and returns the same bitmap at once, without
            // waiting for a callback.
            assertSame(bitmap, cache.getBitmapDrawable(path, new PhotoLoadCallback(view, path)).getBitmap());
        } finally {
            // The limits are global, so they are put back even when an assertion fails; the reset
            // cache stays in place.
            BitmapLimits.maxWidth = maxWidth;
            BitmapLimits.maxHeight = maxHeight;
        }
    }

    /**
     * The captions item toggles the text panel. The hidden state survives a recreate, and showing
     * the panel again applies to the neighbouring page too.
     */
    @Test
    public void captionsItemHidesAndShowsPanelAndSurvivesRecreation() {
        ActivityController<Gallery117622_Content> controller = viewer(0);
        assertEquals(View.VISIBLE, panelVisibility(controller.get(), 0));

        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, panelVisibility(controller.get(), 0));

        // recreate rebuilds the activity and its pages, so the hidden state must outlive that.
        controller.recreate();
        assertEquals(View.GONE, panelVisibility(controller.get(), 0));

        shadowOf(controller.get()).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, panelVisibility(controller.get(), 0));
        assertEquals(View.VISIBLE, panelVisibility(controller.get(), 1));
    }

    /**
     * Page 3 has neither title nor caption, so its panel stays gone through a hide and a show,
     * while page 2's panel reappears.
     */
    @Test
    public void photoWithoutTitleOrCaptionNeverShowsPanel() {
        Gallery117622_Content viewer = viewer(3).get();
        assertEquals(View.GONE, panelVisibility(viewer, 3));
        shadowOf(viewer).clickMenuItem(R.id.captions);
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.GONE, panelVisibility(viewer, 3));
        assertEquals(View.VISIBLE, panelVisibility(viewer, 2));
    }

    /**
     * The viewer shows Up; pressing it starts the index with CLEAR_TOP and finishes the viewer, as
     * MivorioActivity.onOptionsItemSelected does.
     */
    @Test
    public void upFromViewerReturnsToIndex() {
        Gallery117622_Content viewer = viewer(1).get();
        assertNotNull(viewer.getSupportActionBar());
        assertEquals(ActionBar.DISPLAY_HOME_AS_UP, viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery117622.class.getName(), up.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(viewer.isFinishing());
    }
}
