/*
 * A pager page that shows one image with a title and an HTML caption. newInstance packs the file
 * name, the texts and the starting caption visibility into the arguments and sets a class-wide
 * image cache. onCreate reads these back. onCreateView inflates the layout, asks the cache for the
 * drawable and shows the caption panel only when there is text. Caption visibility survives
 * recreation through the saved-state bundle and can be changed later with updateCaption.
 */
package com.mivorio.dev623844.app716396;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewerFragment extends Fragment {

	/**
	 * Read by PhotoViewPager to reach this page's image. It is null before onCreateView and after
	 * onDestroyView.
	 */
	PhotoView photoView = null;
	String fileName;
	
	private boolean captionToggleEnabled = !AppUtils.isContextMenuDisabled();
	private boolean longPressEnabled = true;
	private String title = "";
	private String caption = "";
	private boolean hasText;
	private boolean captionVisible = true;
	private boolean captionAnimating = false;

	/**
	 * Static, so every instance uses the cache passed to the most recent newInstance call.
	 */
	private static ImageCache imageLoader = null;

	static PhotoViewerFragment newInstance(String fileName, String title, String caption, boolean initialCaptionVisible, ImageCache imageLoader) {
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString("filename", fileName);
		args.putString("title", title);
		args.putString("caption", caption);
		// The saved-state flag uses this same key, so the argument and the saved value share one
		// name.
		args.putBoolean("initial_caption_visibiliity", initialCaptionVisible);
		fragment.setArguments(args);
		PhotoViewerFragment.imageLoader = imageLoader;
		return fragment;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fragment uses a placeholder file name and empty texts.
		fileName = getArguments() != null ? getArguments().getString("filename") : "missing.png"; 
		title = getArguments() != null ? getArguments().getString("title") : "";
		caption = getArguments() != null ? getArguments().getString("caption") : "";
		this.captionVisible = getArguments() != null ? getArguments().getBoolean("initial_caption_visibiliity") : true;
		if(savedInstanceState!=null) {
			// A saved value overrides the argument, so a caption hidden through updateCaption
			// stays hidden after recreation.
			this.captionVisible = savedInstanceState.getBoolean("initial_caption_visibiliity", this.captionVisible);
		}
		// A non-empty title or a non-empty caption is enough for the caption panel to be shown.
		this.hasText = !title.equals("") || !caption.equals("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A null inflater gives a null view, and every setup step below is skipped.
		final View rootView = inflater!=null?inflater.inflate(R.layout.fragment_photo_viewer, container, false):null;
		if(rootView!=null) {
			// set the photo
			photoView = rootView.findViewById(R.id.photo);
			photoView.setBackgroundDrawable(null);
			photoView.setImageDrawable(null);
			photoView.setOnMatrixChangeListener(new OnMatrixChangedListener() {

				@Override
				public void onMatrixChanged() {
					if (photoView != null) {
						// The pager may take over edge drags only at scale 1. When the image is
						// zoomed, drags stay with the image.
						photoView.setAllowParentInterceptOnEdge(photoView.getScale() == 1.0f);
					}
				}
			});

			// load the photo for real
			PhotoLoadCallback loadCallback = new PhotoLoadCallback(photoView,fileName);
			photoView.setTag(fileName); // cleared once the drawable is set
			BitmapDrawable image = null;
			if (imageLoader != null) {
				// When no drawable comes back at once, the view stays empty and tagged with the
				// file name. loadCallback holds the view and the name for the later result.
				image = imageLoader.getBitmapDrawable(fileName, loadCallback);
			}
			if (image != null) {
				photoView.setImageDrawable(image);
				photoView.setTag(null);
			}		

			// long press listener
			if(captionToggleEnabled || longPressEnabled) {
				// The context menu is registered on the root view, and a long press on the photo
				// opens it.
				this.registerForContextMenu(rootView);
				photoView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						getActivity().openContextMenu(v);
						return true;
					}					
				});
			}
		
			// set the texts
			TextView titleView = rootView.findViewById(R.id.title);
			if(titleView!=null)
				titleView.setText(title);
			TextView captionView = rootView.findViewById(R.id.caption); 
			if(captionView!=null)
				captionView.setText(Html.fromHtml(caption));
			
			// set caption visibility
			if(savedInstanceState!=null) {
				// Repeats onCreate's restore, so the saved flag overrides the current field.
				this.captionVisible = savedInstanceState.getBoolean("initial_caption_visibiliity", this.captionVisible);
			}
			SlidingPanel sp = rootView.findViewById(R.id.textHolder);
			if(sp!=null)
				sp.setPanelShown(this.captionVisible && this.hasText, false);
		}
		return rootView;
	}
	
	
	
	/**
	 * Stores the flag even when there is no view, so a later onCreateView uses it unless saved
	 * state overrides it. When a view exists, the panel changes at once, still only if there is
	 * text.
	 */
	public final void updateCaption(boolean captionVisible, boolean animated) {
		this.captionVisible = captionVisible;
		final View v = getView();
		if (v != null) {
			captionAnimating = false;
			SlidingPanel sp = v.findViewById(R.id.textHolder);
			if(sp!=null)
				sp.setPanelShown(captionVisible && hasText, animated);
		}
	}

	@Override
	public void onDestroyView() {
		// Drops the drawable and the view reference so the image is not held once the view is
		// gone. The matrix listener checks for this null.
		if(photoView!=null) {
			photoView.setImageDrawable(null);
			photoView.setBackgroundDrawable(null);
			photoView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(outState!=null) {
			// Saved under the argument key that onCreate and onCreateView read back.
			outState.putBoolean("initial_caption_visibiliity", this.captionVisible);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}


}
