/*
 * Gets a file path for a Uri in two ways. The static method reads the path straight from a file
 * Uri, or from the provider's DATA column for a content Uri. The instance method copies the
 * content into the cache directory and returns the copy's path. Both read provider columns through
 * column(), which queries the Uri and takes the first row.
 */
package com.sysafen.viewer.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;

/**
 * Turns a Uri that another app hands over into a file system path.
 */
public class PathUtil {

    private final Context context;

    public PathUtil(Context context) {
        this.context = context;
    }

    /**
     * The path of a file:// Uri, or the path column of a content:// Uri; null when none is known.
     */
    public static String getPath(Context context, Uri uri) throws URISyntaxException {
        if (ContentResolver.SCHEME_FILE.equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
            return column(context, uri, MediaStore.MediaColumns.DATA);
        }
        // Any other scheme, or no scheme at all, gives null.
        return null;
    }

    /**
     * Copies the Uri's content into a file in the app's cache and gives that file's path, or null
     * when the content can't be read.
     */
    public String getPath(Uri uri) {
        String name = column(context, uri, OpenableColumns.DISPLAY_NAME);
        // getName() keeps only the last part of the display name, so the copy always lands
        // directly in the cache directory. A file there with the same name is overwritten.
        File file = new File(context.getCacheDir(), new File(name != null ? name : uri.getLastPathSegment()).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    private static String column(Context context, Uri uri, String column) {
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // Only the first row is read; a null cursor or an empty result falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndex gives -1 when the provider has no such column.
                int index = cursor.getColumnIndex(column);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        }
        return null;
    }
}
