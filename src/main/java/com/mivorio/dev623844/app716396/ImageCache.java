/*
 * Keeps a process-wide, memory-bounded cache of drawables decoded from assets. A hit returns at
 * once. A miss returns null, queues a decode on one background thread, stores the result and posts
 * the task's onLoaded to the main thread. The two getters differ only in the size cap they pass to
 * the decode.
 */
package com.mivorio.dev623844.app716396;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One cache of decoded assets per process. A miss returns null and decodes the asset off the main
 * thread; the load task then sets it on its view.
 */
public final class ImageCache {

	private static ImageCache instance;

	private final Resources resources;
	private final AssetManager assets;
	private final LruCache<String, BitmapDrawable> cache;
	/**
	 * With one thread, decodes run one at a time in the order they were requested.
	 */
	private final ExecutorService decoder = Executors.newSingleThreadExecutor();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageCache(Context context) {
		resources = context.getResources();
		assets = context.getAssets();
		// An eighth of the heap, counted in kilobytes.
		cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				// Each entry is counted in whole kilobytes plus one, so even a tiny bitmap uses
				// part of the budget; e.g. a 96000-byte bitmap costs 93 + 1 = 94.
				return value.getBitmap().getByteCount() / 1024 + 1;
			}
		};
	}

	public static synchronized ImageCache getInstance(Context context) {
		if (instance == null) {
			// The application context keeps the singleton from holding an activity; only the first
			// caller's context is ever used.
			instance = new ImageCache(context.getApplicationContext());
		}
		return instance;
	}

	public BitmapDrawable getDrawable(String path, ThumbnailLoadTask task) {
		return get(path, task, Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/** Full photos are downsampled so that neither side exceeds BitmapLimits. */
	public BitmapDrawable getBitmapDrawable(String path, PhotoLoadCallback callback) {
		return get(path, callback, BitmapLimits.maxWidth, BitmapLimits.maxHeight);
	}

	private BitmapDrawable get(final String path, final ThumbnailLoadTask task, final int maxWidth, final int maxHeight) {
		// The key is the path alone, so whichever decode of a path finished first, under whatever
		// limits, is what both getters return afterwards.
		BitmapDrawable cached = cache.get(path);
		if (cached != null) {
			return cached;
		}
		// Misses for one path that come before its decode finishes each queue another decode, and
		// each calls back only its own task.
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				final BitmapDrawable drawable = decode(path, maxWidth, maxHeight);
				// A failed decode caches nothing and never calls the task.
				if (drawable != null) {
					cache.put(path, drawable);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							task.onLoaded(drawable);
						}
					});
				}
			}
		});
		return null;
	}

	private BitmapDrawable decode(String path, int maxWidth, int maxHeight) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This pass fills only outWidth and outHeight; readBitmap then reopens the asset for
			// the real decode.
			options.inJustDecodeBounds = true;
			readBitmap(path, options);
			options.inSampleSize = 1;
			// Doubles the sample size until both scaled sides fit; e.g. 480 x 800 under 300 x 300
			// goes 1, 2, 4 and gives 120 x 200. Under Integer.MAX_VALUE limits it stays 1.
			while (options.outWidth / options.inSampleSize > maxWidth
					|| options.outHeight / options.inSampleSize > maxHeight) {
				options.inSampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			Bitmap bitmap = readBitmap(path, options);
			return bitmap != null ? new BitmapDrawable(resources, bitmap) : null;
		} catch (IOException e) {
			return null;
		}
	}

	private Bitmap readBitmap(String path, BitmapFactory.Options options) throws IOException {
		InputStream in = assets.open(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
