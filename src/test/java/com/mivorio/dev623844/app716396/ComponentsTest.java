/*
 * Tests single widgets under Robolectric: grid span choice, scrim insets, WebView nested
 * scrolling, recorded bitmap limits and the manifest's Glide module. Each test builds its view by
 * hand, lays it out or feeds it touch events, and checks what was recorded. BitmapLimits is
 * global, so it is put back after every test.
 */
package com.mivorio.dev623844.app716396;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.module.ManifestParser;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a fresh instance for each test, so these hold the limits as they stood just
	 * before that test.
	 */
	final int savedMaxWidth = BitmapLimits.maxWidth, savedMaxHeight = BitmapLimits.maxHeight;

	@After
	public void restoreLimits() {
		BitmapLimits.maxWidth = savedMaxWidth;
		BitmapLimits.maxHeight = savedMaxHeight;
	}

	/**
	 * EXACTLY specs force the given size, and laying out at the origin makes draw and touch use
	 * those bounds.
	 */
	static void layOut(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}

	/**
	 * The layout manager starts with 2 spans. After idling lets the first layout run, a list 1080
	 * px wide must have 1080 divided by the column width, rounded down; e.g. a 360 px column gives
	 * 3.
	 */
	@Test
	public void gridPicksSpanCountNearestColumnWidthAfterFirstLayout() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout content = new FrameLayout(activity);
		activity.setContentView(content);
		RecyclerView recycler = new RecyclerView(activity);
		ColumnGridLayoutManager manager = new ColumnGridLayoutManager(activity, 2);
		recycler.setLayoutManager(manager);
		content.addView(recycler, new FrameLayout.LayoutParams(1080, ViewGroup.LayoutParams.MATCH_PARENT));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(GridSettings.useFixedColumnWidth(activity));
		assertEquals(1080 / GridSettings.getColumnWidth(activity), manager.getSpanCount());
	}

	/**
	 * With a top inset of 10 and a bottom inset of 20 in a 100 x 100 view, red must cover exactly
	 * rows 0 to 10 and 80 to 100. Empty rectangles are not counted.
	 */
	@Test
	public void scrimIsDrawnInTheInsetsOnly() {
		ScrimInsetsFrameLayout layout = new ScrimInsetsFrameLayout(context,
				Robolectric.buildAttributeSet().addAttribute(R.attr.insetForeground, "#FFFF0000").build());
		layout.fitSystemWindows(new Rect(0, 10, 0, 20));
		layOut(layout, 100, 100);
		final List<String> red = new ArrayList<>();
		layout.draw(new Canvas() {
			@Override
			public void drawRect(Rect r, Paint paint) {
				if (paint.getColor() == Color.RED && !r.isEmpty()) red.add(r.toShortString());
			}
		});
		assertEquals("[[0,0][100,10], [0,80][100,100]]", red.toString());
	}

	/**
	 * The WebView starts 10 px down. A 30 px downward drag asks it to scroll up 30, of which only
	 * 10 fit before the top, so the parent is told -10 consumed and -20 unconsumed.
	 */
	@Test
	public void webViewReportsClampedScrollToNestedParent() {
		final int[] reported = new int[2];
		// The parent accepts every nested scroll and sums both parts, so one assertion checks
		// consumption and leftover together.
		FrameLayout parent = new FrameLayout(context) {
			@Override
			public boolean onStartNestedScroll(View child, View target, int axes) {
				return true;
			}

			@Override
			public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
				reported[0] += dyConsumed;
				reported[1] += dyUnconsumed;
			}
		};
		NestedScrollWebView web = new NestedScrollWebView(context, null);
		parent.addView(web);
		web.scrollTo(0, 10);
		long now = SystemClock.uptimeMillis();
		web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
		web.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 130, 0));
		assertArrayEquals(new int[] {-10, -20}, reported);
	}

	/** The WebView's own touch handling: records the y of each event that reaches it. */
	@Implements(WebView.class)
	public static class TouchRecordingWebView extends ShadowWebView {
		/**
		 * The list is static so the test can read what the shadow saw; the test clears it before
		 * each use.
		 */
		static final List<Float> touchYs = new ArrayList<>();

		@Implementation(methodName = "onTouchEvent")
		protected boolean recordTouch(MotionEvent event) {
			touchYs.add(event.getY());
			// Returning true reports every event as handled.
			return true;
		}
	}

	/**
	 * The bar takes the first 10 px of upward drag and moves the WebView up 10. Every later
	 * event's view y is therefore its screen y plus 10, and the WebView must still see screen
	 * values.
	 */
	@Test
	@Config(shadows = TouchRecordingWebView.class)
	public void webViewGetsParentOffsetOnEveryLaterMove() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout bar = new FrameLayout(activity) {
			int left = 10;

			@Override
			public boolean onStartNestedScroll(View child, View target, int axes) {
				return true;
			}

			@Override
			public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
				// Like a collapsing bar: takes the first 10 px of drag and moves the child up by them.
				consumed[1] = Math.min(dy, left);
				// left falls to 0 after the first move, so later pre-scrolls consume nothing and
				// move nothing.
				left -= consumed[1];
				target.offsetTopAndBottom(-consumed[1]);
			}
		};
		activity.setContentView(bar);
		NestedScrollWebView web = new NestedScrollWebView(activity, null);
		bar.addView(web);
		TouchRecordingWebView.touchYs.clear();
		long now = SystemClock.uptimeMillis();
		// On the screen the finger goes 100, 90, 80 and lifts at 80; the view is 10 px higher
		// after the first move, so the last three are all at 90 in it.
		web.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 100, 0));
		// This move is the 10 px the bar takes, and it shifts the view before the next event
		// arrives.
		web.onTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 50, 90, 0));
		web.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 50, 90, 0));
		web.onTouchEvent(MotionEvent.obtain(now, now + 30, MotionEvent.ACTION_UP, 50, 90, 0));
		// The last move and the lift, at one spot, reach the WebView alike.
		assertEquals(Arrays.asList(80f, 80f), TouchRecordingWebView.touchYs.subList(2, 4));
	}

	/**
	 * Returns a canvas that claims GPU acceleration and reports the given maximum bitmap sizes; it
	 * draws into a small real bitmap so draw calls succeed.
	 */
	static Canvas gpuCanvas(final int maxWidth, final int maxHeight) {
		return new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override public boolean isHardwareAccelerated() { return true; }
			@Override public int getMaximumBitmapWidth() { return maxWidth; }
			@Override public int getMaximumBitmapHeight() { return maxHeight; }
		};
	}

	/**
	 * The layout is drawn twice with different limits; only the first draw is kept, so 4096 x 8192
	 * stays and 16 x 32 is ignored.
	 */
	@Test
	public void firstAcceleratedDrawRecordsBitmapLimits() {
		FrameLayout parent = new FrameLayout(context);
		parent.addView(new MaxTextureSizeLinearLayout(context, null));
		layOut(parent, 100, 100);
		parent.draw(gpuCanvas(4096, 8192));
		parent.draw(gpuCanvas(16, 32));
		assertEquals(4096, BitmapLimits.maxWidth);
		assertEquals(8192, BitmapLimits.maxHeight);
	}

	/**
	 * ManifestParser reads the GlideModule declared in the manifest. A GlideBuilder that only
	 * records setDecodeFormat captures what the module asks for.
	 */
	@Test
	public void manifestGlideModuleAsksForArgb8888() {
		List<GlideModule> modules = new ManifestParser(context).parse();
		assertEquals(1, modules.size());
		final DecodeFormat[] format = new DecodeFormat[1];
		modules.get(0).applyOptions(context, new GlideBuilder(context) {
			@Override
			public GlideBuilder setDecodeFormat(DecodeFormat decodeFormat) {
				format[0] = decodeFormat;
				return this;
			}
		});
		assertTrue(modules.get(0) instanceof GlideConfiguration);
		assertEquals(DecodeFormat.PREFER_ARGB_8888, format[0]);
	}
}
