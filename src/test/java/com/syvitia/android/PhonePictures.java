/*
 * Serves as the MediaStore provider in tests. show keeps the paths in a static array and registers
 * this class under MediaStore's authority. Every query then answers one DATA column with one row
 * per path, whatever the URI, projection, selection or order.
 */
package com.syvitia.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/** The phone's pictures (MediaStore) as the device lists them: the paths a test gives. */
public class PhonePictures extends ContentProvider {

	private static String[] paths = new String[0];

	/** From now on the phone lists these pictures, and only these. */
	public static void show(String... pictures) {
		// The array is kept as given; with no arguments the phone lists no pictures.
		paths = pictures;
		Robolectric.setupContentProvider(PhonePictures.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
		for (String path : paths) {
			cursor.addRow(new Object[] {path});
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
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
