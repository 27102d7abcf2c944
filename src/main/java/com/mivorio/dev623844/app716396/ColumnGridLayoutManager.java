/*
 * Adjusts a GridLayoutManager's span count so each column's width comes close to a target width,
 * but only when GridSettings asks for a fixed column width. The view is held through a weak
 * reference that is set on attach and cleared on detach. If the view is attached and already
 * measured, computeSpanCount picks the count at once; otherwise a one-shot global layout listener
 * retries after layout. Every chosen count goes through setSpanCount, which keeps the spanCount
 * field in step with the superclass.
 */
package com.mivorio.dev623844.app716396;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

	/**
	 * Holds the last count passed to setSpanCount; each new search starts from it.
	 */
	protected int spanCount;

    protected WeakReference<RecyclerView> recyclerView
            = new WeakReference<RecyclerView>(null);

    public ColumnGridLayoutManager(Context context, int columns) {
        super(context, columns);
    }

    /**
     * Returns the input unchanged when no view is attached or GridSettings doesn't ask for a fixed
     * width. It also returns the input when the view is still unmeasured, in which case it first
     * registers a SpanCountUpdater to try again after layout.
     */
    protected final int computeSpanCount(int spanCount) {
        RecyclerView recyclerView = this.recyclerView.get();
        if (recyclerView != null) {
        	if ( recyclerView.getWidth() == 0 ) {
    	        // We need to wait for the global layout to get a non-zero width.
    	        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
    	                new SpanCountUpdater(recyclerView));
        	} else {
	            // Compute the spanCount that gives a column width closest to that returned
	            // by GridSettings.getColumnWidth.
	            Context context = recyclerView.getContext();
	            if ( GridSettings.useFixedColumnWidth( context ) ) {
	            	// tweak the spanCount to more nearly resemble the width set by GridSettings.getColumnWidth()

		            int width = recyclerView.getWidth();
		
		            // Target width per column.
		            int expectedColumnWidth = GridSettings.getColumnWidth( context );
		            int bestSpanCount = spanCount;
		            int bestWidthDiff = Integer.MAX_VALUE;
		
		            // Try up to nine span counts, starting at spanCount.
		            int maxAdditional = 9;
		
		            // Stop as soon as the difference starts growing again.
		            int lastDiff = Integer.MAX_VALUE;
		            // The search only counts upward from spanCount, so the result is never below
		            // it. Example: width 1080, target 200 and spanCount 2 give diffs 340, 160, 70
		            // and 16, then 20, which is not better and is larger than 16, so the loop
		            // stops and picks 5.
		            for (int i = 0; i < maxAdditional; ++i) {
		                int columnWidth = width / (spanCount + i);
		                int widthDiff = Math.abs(columnWidth - expectedColumnWidth);
		                if (widthDiff < bestWidthDiff) {
		                    bestSpanCount = spanCount + i;
		                    bestWidthDiff = widthDiff;
		                } else if (widthDiff > lastDiff) {
		                    break;
		                }
		                lastDiff = widthDiff;
		            }
		            spanCount = bestSpanCount;
	            }
        	}
        }

        return spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = new WeakReference<>(view);
        // Starts from the stored spanCount, so after a reattach the search goes upward from the
        // previous result.
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    protected final class SpanCountUpdater
    implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountUpdater(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        public final void onGlobalLayout() {

            // The listener is removed before recomputing so it fires only once, even if
            // computeSpanCount registers a new one. removeOnGlobalLayoutListener exists only from
            // Jelly Bean on, so older releases use the earlier method name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
            else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager layoutManager =
            		(GridLayoutManager) this.recyclerView.getLayoutManager();
            layoutManager.setSpanCount(
                    ColumnGridLayoutManager.this.computeSpanCount(ColumnGridLayoutManager.this.spanCount));
        }
    }
}
