/*
 * A ViewPager whose pages are PhotoViewerFragment instances. It hands out the current page's
 * PhotoView and treats an IllegalArgumentException from the base intercept check as no
 * interception.
 */
package com.mivorio.dev623844.app716396;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.WeakReference;

public class PhotoViewPager extends ViewPager {
	
	/**
	 * Held weakly so the pager does not keep a destroyed page's view alive. It is set on the first
	 * lookup that succeeds.
	 */
	WeakReference<PhotoView> cachedImageView = null;

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PhotoViewPager(Context context) {
		super(context);
	}
	
	public PhotoView getCurrentImageView() {
		if(cachedImageView==null) {
			// The cast requires the adapter's items to be PhotoViewerFragment. A null photoView
			// leaves the cache empty, so the next call tries again.
			PhotoView photoView = ((PhotoViewerFragment)getAdapter().instantiateItem(this, this.getCurrentItem())).photoView;
			if(photoView!=null)
				cachedImageView = new WeakReference<PhotoView>(photoView);
		}
		return cachedImageView!=null?cachedImageView.get():null;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The touch then goes on to the child instead of being taken by the pager.
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			return false;
		}
	}

}
