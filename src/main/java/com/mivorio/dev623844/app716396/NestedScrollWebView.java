/*
 * A WebView that takes part in nested scrolling as a child, passing every NestedScrollingChild
 * call to a NestedScrollingChildHelper made in initView. onTouchEvent drives the exchange. A down
 * starts a vertical nested scroll, and each move first offers its delta to the parent, then
 * scrolls the page by what is left and passes any remainder back to the parent. An up, a cancel or
 * a pointer change stops it. Start, stop and the parent check all use the touch type, so they
 * refer to the same nested scroll.
 */
package com.mivorio.dev623844.app716396;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    
	public static final String TAG = NestedScrollWebView.class.getSimpleName(); 
	/**
	 * Created in initView, which each constructor calls after super.
	 */
	private NestedScrollingChildHelper childHelper;
	/**
	 * Finger y from the previous event, adjusted for window shifts, used to work out each move's
	 * delta.
	 */
	private int lastY;
	/**
	 * Out-arrays reused on every move. Index 1 holds the vertical amount the parent consumed, or
	 * how far the view shifted in the window.
	 */
	private final int[] scrollConsumed = new int[2];
	private final int[] scrollOffset = new int[2];
	/**
	 * Total vertical shift of this view in the window during the current gesture. It is reset on
	 * each down.
	 */
	private int nestedOffsetY;

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

 
    private void initView() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed,
            int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        // The same type used by start and stop below.
        return childHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = false;
		// This copy gets the nested-scroll shifts applied and is handed to WebView on moves.
		final MotionEvent ev = MotionEvent.obtain(event); 

        final int action = event.getActionMasked();

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // Read before the offset below, so lastY and deltaY are measured in the raw view
        // coordinates.
        final int y = (int) event.getY();
        // Shifts the event and its copy by everything the parent has consumed so far in this gesture.
        event.offsetLocation(0, nestedOffsetY);
        ev.offsetLocation(0, nestedOffsetY);

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                lastY = y;
                // start NestedScroll on the vertical axis
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                handled = super.onTouchEvent(event);
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Positive when the finger moves up, so the content should scroll down. For
                // example, lastY 500 and y 480 give 20.
                int deltaY = lastY - y;
                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // Only the part the parent left over is applied to the page.
                    deltaY -= scrollConsumed[1];
                    ev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                int oldY = getScrollY();
                // Taking away the window shift measures the next delta from where the finger now
                // sits in the moved view.
                lastY = y - scrollOffset[1];
                // The page scroll is clamped only at the top. For example, oldY 10 and deltaY -30
                // give newScrollY 0, dyConsumed -10 and dyUnconsumed -20, and that remainder is
                // offered to the parent below.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;
                // NestedScroll
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    // If the parent moved the view again, lastY and the copy follow that shift
                    // too.
                    lastY -= scrollOffset[1];
                    ev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                // WebView scrolls itself from the adjusted copy, not from the raw event.
                handled = super.onTouchEvent(ev);
                // recycle ev because we create this obj
                ev.recycle();
                break;
            }

            // A pointer change ends the nested scroll just as up and cancel do, and the raw event
            // then goes to WebView.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                handled = super.onTouchEvent(event);
                break;
        }	

		// Actions not matched above are not passed to WebView and return false.
		return handled;
		
	}


    // implement NestedScrollingChild interface method
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }


    // implement NestedScrollingChild interface method
    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    // implement NestedScrollingChild interface method
    @Override
    public void stopNestedScroll() {
    	childHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
