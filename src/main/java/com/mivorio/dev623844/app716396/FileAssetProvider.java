/*
 * Serves files packaged in the app's assets through content URIs, using a URI's path without its
 * leading slash as the asset name. Both descriptor-opening methods work the same way: they call
 * openFd on the AssetManager captured in onCreate and turn any IOException into a
 * FileNotFoundException with a localized message. query returns a one-row cursor describing the
 * asset, and getType always reports image/jpeg. Insert, update and delete change nothing.
 */
package com.mivorio.dev623844.app716396;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    /**
     * Fills the unable_to_open_file string resource with the URI, read through the application
     * singleton, so that instance must already exist.
     */
    private static String buildErrorMessage(Uri imageUri) {
    	return MivorioApplication.getInstance().getString(
        		R.string.unable_to_open_file, imageUri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }

    @Override
    public String getType(Uri uri) { return "image/jpeg"; }

    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }

    @Override
    public boolean onCreate() {
        this.assetManager = getContext().getAssets();

        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri imageUri, String mode) throws FileNotFoundException {
        // For a URI path such as /photos/a.jpg this yields the asset name photos/a.jpg.
        String fileName = imageUri.getPath().substring(1);
        if ( fileName == null ) {
            throw new FileNotFoundException(buildErrorMessage(imageUri));
        }

        try {

            return this.assetManager.openFd( fileName );
        }
        catch (IOException ex) {
            // intentionally empty
        }

        throw new FileNotFoundException(buildErrorMessage(imageUri));
    }

    @Override
    public ParcelFileDescriptor openFile(Uri imageUri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri imageUri, String mode, Bundle opts) throws FileNotFoundException {
        String fileName = imageUri.getPath().substring(1);
        if ( fileName == null ) {
            throw new FileNotFoundException(buildErrorMessage(imageUri));
        }

        try {

            return this.assetManager.openFd( fileName );
        }
        catch (IOException ex) {
            // intentionally empty
        }

        throw new FileNotFoundException(buildErrorMessage(imageUri));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String fileName = uri.getPath().substring(1);
        long fileSize = 0;

        if ( fileName != null ) {
	        try {
	
	            // Opens the descriptor only to read its length and closes it right away; any
	            // failure leaves fileSize at 0.
	            AssetFileDescriptor fd = this.assetManager.openFd( fileName );
	
	            if ( fd != null ) {
		            fileSize = fd.getLength();
		            fd.close();
	            }
	        }
	        catch (IOException ex) {
	            // intentionally empty
	        }
        }

        // A size of 0, whether from a failed open or an empty asset, drops the SIZE column, so the
        // row added below must then hold three values in this same order.
        String[] columns = fileSize == 0
            ? new String[] {
                OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA
            }
            : new String[] {
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA
            };

        MatrixCursor matrixCursor = new MatrixCursor(columns);

        if ( fileSize == 0 ) {
            // The last path segment serves as both display name and DATA value; for /photos/a.jpg
            // both are a.jpg.
            matrixCursor.addRow(new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() });
        }
        else {
            matrixCursor.addRow(new Object[] { uri.getLastPathSegment(), fileSize, "image/jpeg", uri.getLastPathSegment() });
        }

        return matrixCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
