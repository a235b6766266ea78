/*
 * getPath first asks filePath for a real path and falls back to copying only for content: Uris.
 * filePath tries, in order, the file: scheme, the external storage, downloads and media document
 * providers, and finally the _data column of any other content Uri. getDataColumn runs the
 * one-column query each branch needs and turns every failure into null.
 */
package net.obmevia.utility;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Resolves a file: or content: Uri to a local file path. A content: Uri whose provider gives no path
 * is copied into the app's cache under its display name; null when it cannot be read.
 */
public class AndroidContentFileUtils {

	public static String getPath(Context ctx, Uri uri) {
		String path = filePath(ctx, uri);
		// A file: Uri never reaches the copy, and for any other unhandled scheme filePath returns
		// null, which is returned here unchanged.
		return path != null || !"content".equalsIgnoreCase(uri.getScheme()) ? path : copyToCache(ctx, uri);
	}

	private static String copyToCache(Context ctx, Uri uri) {
		String name = getDataColumn(ctx, OpenableColumns.DISPLAY_NAME, uri, null, null);
		try {
			// getName() keeps only the last part of the display name, so the copy is written
			// directly in the cache directory; a second file with the same name overwrites the
			// first.
			File f = new File(ctx.getCacheDir(), new File(name != null ? name : uri.getLastPathSegment()).getName());
			try (InputStream in = ctx.getContentResolver().openInputStream(uri);
					OutputStream out = new FileOutputStream(f)) {
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) != -1;)
					out.write(buf, 0, n);
			}
			return f.getAbsolutePath();
		} catch (Exception e) {
			return null;
		}
	}

	private static String filePath(Context ctx, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme()))
			return uri.getPath();
		if (!"content".equalsIgnoreCase(uri.getScheme()))
			return null;
		if (DocumentsContract.isDocumentUri(ctx, uri)) {
			String docId = DocumentsContract.getDocumentId(uri);
			String authority = uri.getAuthority();
			if ("com.android.externalstorage.documents".equals(authority)) {
				// A limit of 2 splits only at the first colon, so "primary:a:b" gives "a:b"; only
				// the primary volume is resolved.
				String[] split = docId.split(":", 2);
				if ("primary".equalsIgnoreCase(split[0]) && split.length > 1)
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(authority)) {
				// A raw: id already holds the path after its 4-character prefix.
				if (docId.startsWith("raw:"))
					return docId.substring(4);
				try {
					return getDataColumn(ctx, MediaStore.MediaColumns.DATA, ContentUris.withAppendedId(
							Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId)), null, null);
				} catch (NumberFormatException e) {
					// A non-numeric id without the raw: prefix gives null rather than a lookup.
					return null;
				}
			}
			if ("com.android.providers.media.documents".equals(authority)) {
				String[] split = docId.split(":", 2);
				Uri contentUri = null;
				if ("image".equals(split[0]))
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				else if ("video".equals(split[0]))
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				else if ("audio".equals(split[0]))
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				if (contentUri == null || split.length < 2)
					return null;
				// The id after the colon is passed as a selection argument against _id in the
				// chosen media table.
				return getDataColumn(ctx, MediaStore.MediaColumns.DATA, contentUri, "_id=?", new String[]{split[1]});
			}
			return null;
		}
		return getDataColumn(ctx, MediaStore.MediaColumns.DATA, uri, null, null);
	}

	private static String getDataColumn(Context ctx, String column, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		try {
			cursor = ctx.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst())
				return cursor.getString(0);
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return null;
	}
}
