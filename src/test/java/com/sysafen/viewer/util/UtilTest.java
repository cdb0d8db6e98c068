/*
 * Robolectric tests for the static PathUtil.getPath and for Config.isNetworkConnected. A hand-made
 * provider under the authority media answers every query with one row holding a path. The shadowed
 * ConnectivityManager is switched from a connected network to none.
 */
package com.sysafen.viewer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pathIsKnownForFileUrisAndContentWithAPathColumn() throws Exception {
        // The %20 escape comes back decoded as a space.
        assertEquals("/sdcard/a b.txt", PathUtil.getPath(app, Uri.parse("file:///sdcard/a%20b.txt")));
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // _data is the column name of MediaStore.MediaColumns.DATA, which getPath reads
                // for content Uris.
                MatrixCursor cursor = new MatrixCursor(new String[] {"_data"});
                cursor.addRow(new Object[] {"/sdcard/b.md"});
                return cursor;
            }

            // The remaining abstract methods must exist, but query never reaches them.
            public boolean onCreate() { return true; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String selection, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        });
        assertEquals("/sdcard/b.md", PathUtil.getPath(app, Uri.parse("content://media/files/7")));
        // No provider is registered for this authority, and getPath returns null.
        assertNull(PathUtil.getPath(app, Uri.parse("content://unknown/files/9")));
    }

    @Test
    public void networkIsConnectedOnlyWithAnActiveNetwork() {
        // Robolectric's default connectivity reports a connected active network.
        assertTrue(Config.isNetworkConnected(app));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network info, the helper reads the device as offline.
        assertFalse(Config.isNetworkConnected(app));
    }
}
