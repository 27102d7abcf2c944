/*
 * Shows a grid of photo thumbnails read from app assets. Tapping a cell opens the photo in a
 * separate content activity, and a long press offers to share the photo or set it as wallpaper.
 * The context menu encodes the action as the group id and the grid position as the item id, and
 * onContextItemSelected decodes them. Setting a wallpaper may first need the storage permission,
 * so the position is kept in pendingItemId for onRequestPermissionsResult to resume. The
 * wallpaperPending flag is shared with a broadcast receiver that confirms a wallpaper change only
 * when this activity started it.
 */
package com.mivorio.dev623844.app716396;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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

public class Gallery117622 extends MivorioActivity {

	private static ParentChecker parentChecker = new ParentChecker();

	/**
	 * Grid position waiting on the storage permission. onRequestPermissionsResult reads it, so it
	 * must be stored before the request is made.
	 */
	private int pendingItemId;
	/**
	 * Set just before a direct WallpaperManager write, and cleared by the receiver or on failure.
	 * The success toast therefore appears only for wallpapers this activity wrote, not for changes
	 * made elsewhere.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy. The two calls must stay paired,
	 * because unregistering a receiver that was never registered throws.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();

	int selectedIndex = -1;
	private int defaultIndex = -1;

	/**
	 * Read once per instance. When false, the wallpaper menu item is not added and setAsWallpaper
	 * does nothing.
	 */
	private boolean wallpaperEnabled = !AppUtils.isWallpaperDisabled();
	private boolean shareEnabled = true;

	/**
	 * Side in pixels of each square thumbnail. It is computed in onCreate before the adapter
	 * creates any holder, and every holder reads it.
	 */
	private int thumbSize = 0;
	private int columnCount = 0;

	/**
	 * Fixed at the grid value, so the linear branch in onCreate is never taken.
	 */
	final private int layoutMode = 1;
	final private int LAYOUT_MODE_LINEAR = 0;
	final private int LAYOUT_MODE_GRID = 1;
	ThumbnailAdapter adapter;
	/**
	 * Request code used when the rationale dialog asks for permission. It is set to 2, matching
	 * the case handled in onRequestPermissionsResult.
	 */
	int permissionRequestCode;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery117622_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}

	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// Every system wallpaper change is delivered here. WallpaperSetReceiver filters them by
		// wallpaperPending.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperChangeReceiver, intentFilter);

		// -1 means no selection has been made yet, so the starting index comes from PhotoIndex.
		if (selectedIndex == -1) {
			selectedIndex = PhotoIndex.getInitialIndex(this);
		}

		setToolbarTitle(R.string.Gallery117622_activity_title);

		recyclerView = this.findViewById(R.id.recycler);
		if (recyclerView != null) {
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			// Square thumbnails, at least three per row, filling the full width
			thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Rounds the column count up. For a 1000x1600 display, thumbSize starts at min(333,
			// 533)=333, and 1000/333 gives 3. Since 3 < 3.003, the count becomes 4, and thumbSize
			// is recomputed as 1000/4=250 so the columns fill the width exactly. For 1080x1920 the
			// division is exact, giving 3 columns of 360.
			columnCount = display.getWidth() / thumbSize;
			if (columnCount < (double) display.getWidth() / (double) thumbSize) {
				columnCount++;
			}
			thumbSize = display.getWidth() / columnCount;

			// The item count comes from a fixed resource array, so adapter changes never need to
			// resize the RecyclerView itself.
			recyclerView.setHasFixedSize(true);

			switch (layoutMode) {
				case LAYOUT_MODE_GRID: {
					layoutManager = new GridLayoutManager(this, columnCount);
					break;
				}
				case LAYOUT_MODE_LINEAR:
				default:
					layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);

			adapter = new ThumbnailAdapter(this);

			if (layoutMode == LAYOUT_MODE_GRID) {
				// Spacing is added only for the grid layout.
				recyclerView.addItemDecoration(new GridSpacingDecoration(this));
			}
			recyclerView.setAdapter(adapter);
		}

		final LinearLayout contentAdLayout = findViewById(R.id.contentAdLayout);

		AdLoader.load(this, contentAdLayout);
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return parentChecker.isParentReachable(this, "material");
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	/**
	 * Supplies one cell per entry of the thumbnail file array. The array is read once when the
	 * adapter is built, so getItemCount and onBindViewHolder index the same list. Holders read
	 * thumbSize, wallpaperEnabled and shareEnabled from the enclosing activity.
	 */
	public final class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbnailHolder> {

		private ImageCache imageCache = null;

		private final LayoutInflater inflater;
		
		int arrayResId = R.array.Gallery117622_photo_index_files;
		
		Resources resources = getResources();

		String[] photoFiles = resources.getStringArray(arrayResId);

		private Context context;

		public ThumbnailAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			imageCache = ImageCache.getInstance(context);
		}

		@Override
		public ThumbnailHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
	        return new ThumbnailHolder (view);
		}

		@Override
		public int getItemCount() {
			return photoFiles.length;
		}

		@Override
		public void onBindViewHolder(ThumbnailHolder holder, int position) {
			if (holder != null && holder.thumbnail != null) {
				// Thumbnails use the same asset folder as getPhotoPath but a different file array.
				// Thumbnail names and full-size names are matched only by position.
				String photoThumbFilePath = "Gallery117622/gallery_716396_623844_117622/" + photoFiles[position];
				ThumbnailLoadTask task = new ThumbnailLoadTask(holder.thumbnail, photoThumbFilePath);
				// The tag records the path this view is waiting for. If the cache returns a
				// drawable at once, it is applied directly and the tag is cleared.
				holder.thumbnail.setTag(photoThumbFilePath);
				BitmapDrawable image = imageCache.getDrawable(photoThumbFilePath, task);
				if (image != null) {
					holder.thumbnail.setImageDrawable(image);
					holder.thumbnail.setTag(null);
				}
			}
		}
		
		public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
				View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			public ThumbnailHolder(View itemView) {
				super(itemView);
				itemView.setOnClickListener(this);
				// No context menu is attached when both actions are disabled, so a long press then
				// does nothing.
				if (wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces each cell to the square size computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
				}
			}

			@Override
			public void onClick(View v) {
				// The position is taken at click time rather than bind time, so it reflects the
				// holder's current place in the list.
				final int position = getAdapterPosition();
				
				try {
					// The content activity is resolved by name. If that class is absent, the click
					// does nothing.
					final Class<?> galleryActivityClass = Class.forName("com.mivorio.dev623844.app716396.Gallery117622_Content");
					final Intent galleryActivityIntent = new Intent(Gallery117622.this, galleryActivityClass);
					galleryActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The receiving activity gets the grid position under the key index_position.
					galleryActivityIntent.putExtra("index_position", position);
					ActivityLauncher.start(Gallery117622.this, galleryActivityIntent);
				} catch (ClassNotFoundException e) {
					//  Can ignore this
				}
			}
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				// Item ids carry the grid position and group ids carry the action (1 for
				// wallpaper, 3 for share). onContextItemSelected decodes both.
				final int position = getAdapterPosition();
				
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled) {
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}
	    }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id is the grid position set in onCreateContextMenu. NO_POSITION (-1) means the
		// holder had no position, and the item is passed to the superclass.
		final int itemId = item.getItemId();
		boolean handled;
		if (itemId != RecyclerView.NO_POSITION) {
			switch (item.getGroupId()) {
				case 1:
					if (wallpaperEnabled) {
						permissionRequestCode = 2;
						// Stored before any permission request, so the result callback knows which
						// photo to use.
						pendingItemId = itemId;
						if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							// When the user has declined before, a dialog explains the need first.
							// Only its OK button triggers the request; Cancel does nothing.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								final String explanation = getString(R.string.file_save_permission_request);
								final DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
									@Override
									public final void onClick(DialogInterface dialog, int which) {
										switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												ActivityCompat.requestPermissions(Gallery117622.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
												break;
											default:
												break;
										}
									}
								};
								new android.support.v7.app.AlertDialog.Builder(this).setMessage(explanation).setPositiveButton(android.R.string.ok, handler).setNegativeButton(android.R.string.cancel, handler).create().show();
							} else {
								ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
								// handle through onRequestPermissionsResult
							}
						} else {
							// The permission is already held, so the wallpaper is set at once.
							setAsWallpaper(pendingItemId);
						}
					}
					handled = true;
					break;
				// onCreateContextMenu never adds group 2; such an item is consumed without action.
				case 2:
					handled = true;
					break;
				case 3:
					if (shareEnabled) {
						Intent shareIntent = null;
						if (shareEnabled) {
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/jpeg");
							
							// An empty path means the full-size array entry for this position is
							// blank, and then no share chooser is shown.
							String photoPath = getPhotoPath(itemId);
							
							if (photoPath != "") {
								// The stream is a content URI with the asset path appended to the
								// provider authority, so the receiving app reads the photo through
								// that provider.
								shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev623844.app716396.provider.FileAssetProvider/" + photoPath));
								
								shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						}
						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Copies the asset into a Pictures subfolder, then finds that file's MediaStore row or inserts
	 * one. The resulting content URI is offered through a chooser to apps that accept ATTACH_DATA.
	 * If no app can take it, WallpaperSupport's fallback is shown or, failing that, the asset is
	 * streamed to WallpaperManager directly. The other branch, for older platforms without attach
	 * support, always writes the asset straight to WallpaperManager.
	 */
	private void setAsWallpaper(int position) {

		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.isAttachDataSupported()) {
				if (wallpaperEnabled) {
					Uri result = null;
					String photoFilePath = getPhotoPath(position);
					if (photoFilePath != "") {
						result = copyToPictures(position, wallpaperEnabled);
						Intent intent = null;
						File file = new File(result.getPath());
						String absPath = file.getAbsolutePath();
						// Looks for an existing MediaStore row whose _data column equals the
						// copied file's absolute path. This reuses a row the media scanner may
						// already have added instead of inserting another.
						Cursor cursor = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[]{Images.Media._ID}, "_data=? ",new String[]{absPath}, null);
						
						Uri contentUri;
						
						if (cursor != null && cursor.moveToFirst()) {
							int columnIndex = cursor.getColumnIndex(Images.Media._ID);
							int id = cursor.getInt(columnIndex);
							contentUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
						} else if (file.exists()) {
							ContentValues values = new ContentValues();
							values.put(Images.Media.DATA, absPath);
							contentUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);
						} else {
							contentUri = null;
						}
						if (cursor != null) cursor.close();
						if (contentUri != null) {
							intent = new Intent(Intent.ACTION_ATTACH_DATA);
							intent.setDataAndType(contentUri, "image/*");
							intent.putExtra("mimeType", "image/*");

							intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							
							getActivityTitleForAnalytics();
							
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									// No app handles the chooser: fall back to setting the wallpaper directly
									if (WallpaperSupport.canShowFallback()) {
										WallpaperSupport.showFallback(this);
									} else {
										try {
											if (photoFilePath != "") {
												try {
													wallpaperPending = true;
													// Try-with-resources closes the asset stream even
													// when setStream throws.
													try (InputStream photoFileStream = getResources().getAssets().open(photoFilePath)) {
														WallpaperManager wallMgr = WallpaperManager.getInstance(this);
														wallMgr.setStream(photoFileStream);
													}
													
													getActivityTitleForAnalytics();
												} catch (IOException e1) {
													wallpaperPending = false;
													Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
												}
											}
										} catch (NullPointerException e1) {
										}
									}
								}
						}
					}
				}
			} else {
				String photoFilePath = getPhotoPath(position);
				if (photoFilePath != "") {
					try {
						wallpaperPending = true;
						try (InputStream photoFileStream = getResources().getAssets().open(photoFilePath)) {
							WallpaperManager wallMgr = WallpaperManager.getInstance(this);
							wallMgr.setStream(photoFileStream);
						}
						getActivityTitleForAnalytics();
					} catch (IOException e1) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}	
			}
		}
	}

	private Uri copyToPictures(int position, boolean wallpaperEnabled) {

		Uri result = null;
		String photoFilePath = getPhotoPath(position);
		if (photoFilePath != "") {
			Uri uri = Uri.parse(photoFilePath);
			if (uri != null) {

				String originalName = uri.getLastPathSegment();
				String originalNameExt = originalName.substring(originalName.lastIndexOf("."));
				String name;
				String ext;
				if (wallpaperEnabled) {
					if (originalName != null && !"".equals(originalName)) {
						ext = originalName.substring(originalName.lastIndexOf("."));
						name = "wallpaper"; 
					} else {
						name = "wallpaper";
						ext = ".jpg";
					}
				} else {
					if (originalName != null && !"".equals(originalName)) {
						name = originalName;
						ext = originalNameExt;
					} else {
						name = "image";
						ext = ".jpg";
					}
				}

				File dir = null;
				// getExternalStoragePublicDirectory is used from API 8 (FROYO). Older devices
				// build the Pictures path by hand under the external storage root.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Satanic Wallpaper");
				} else {
					dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Satanic Wallpaper");
				}

				// If the folder cannot be created, opening the destination in copyAssetToFile
				// throws, and the catch below reports it.
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String dest = dir.getAbsolutePath();
				if (dest != null) {
					dest = uniqueFilePath(dest, name, ext);
				}

				File destFile = null;
				if (dest != null) {
					result = Uri.parse(dest);
					if (result != null) {
						destFile = new File(result.getPath());
					}
				}

				if (destFile != null) {
					try {
						// AssetManager.openFd works only for assets stored uncompressed. Other
						// assets throw here, and a failed copy is deleted and reported.
						copyAssetToFile(getResources().getAssets().openFd(photoFilePath), destFile);
						// Asks the media scanner to index the new file, so it appears in galleries
						// and the MediaStore query in setAsWallpaper can find it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
					} catch (IOException e) {
						e.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return result;
	}

	private static String uniqueFilePath(String dir, String prefix, String extension) {
		String nameSoFar = null;
		int nbr = 0;
		nameSoFar = prefix + extension;
		File file = new File(dir, nameSoFar);
		while (file.exists()) {
			nbr++;
			nameSoFar = prefix + nbr + extension;
			file = new File(dir, nameSoFar);
		}
		nameSoFar = "file://" + dir + File.separator + nameSoFar;
		return nameSoFar;
	}

	/**
	 * Streams the asset into dest in 8 KB chunks until read returns -1. Both streams are closed in
	 * finally, and closing the buffered output flushes it. A failure there is rethrown too, so the
	 * caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor wallpaper, File dest) throws IOException {
		BufferedOutputStream out = null;
		BufferedInputStream in = null;
		try {
			final byte[] buf = new byte[8192];
			in = new BufferedInputStream(wallpaper.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dest));
			while (true) {
				int size = in.read(buf);
				if (size == -1) {
					break;
				}
				out.write(buf, 0, size);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Maps a grid position to a full-size asset path through the photo files array, returning an
	 * empty string for a blank entry. The position must lie within that array. Adapter positions
	 * index the thumbnail array, so the two arrays must have matching lengths and order.
	 */
	private String getPhotoPath(int position) {
		String result = "";
		
		String[] photoFiles = getResources().getStringArray(R.array.Gallery117622_photo_files);
		
		String photoFile = photoFiles[position];
		
		if (!"".equals(photoFile)) {
			result = "Gallery117622/gallery_716396_623844_117622/" + photoFile;
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// An empty grantResults array means the request was interrupted. In that case, as
				// with a denial, the wallpaper is not set and nothing is shown.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(pendingItemId);
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	/**
	 * Receives every system wallpaper change while the activity exists, but reports success only
	 * when wallpaperPending is set. It then clears the flag, so one write yields one toast.
	 */
	final private class WallpaperSetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}

	}

}
