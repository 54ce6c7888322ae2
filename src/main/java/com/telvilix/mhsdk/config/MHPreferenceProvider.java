/*
 * Answers read-only queries about SDK preferences through an Android content provider, so other
 * components can read a preference by URI. query splits the URI path into a preference key and an
 * operation. It sends "get" to queryItem and "hasSet" to queryHasSet, and each of these returns a
 * one-row MatrixCursor whose single column is named after the key. Lookups go through
 * MHPreference.getItem, and any Throwable raised during dispatch is logged and turned into a null
 * cursor.
 */
package com.telvilix.mhsdk.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.telvilix.mhsdk.util.MxLog;

import java.util.Arrays;
import java.util.List;

@SuppressWarnings({"unused", "DanglingJavadoc"})
public class MHPreferenceProvider extends ContentProvider {

    // Computed once when the class is initialised, from the runtime channel. It must match the
    // authority the provider is registered under, or URIs built with it will not resolve.
    public static final String authority = MHAppRuntimeInfo.getChannel() + ".pref_provider";

    /**
     * URISyntax:
     *
     * 1. content://${authority}/${key_name}/get
     *
     * 2. content://${authority}/${key_name}/hasSet?considerDm={true|false}
     *
     * */

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MxLog.verbose(uri, Arrays.deepToString(projection), selection, Arrays.deepToString(selectionArgs), sortOrder);

        List<String> path = uri.getPathSegments();
        if (path.size() < 2) return null;
        String preferenceKey = path.get(0);
        String functionName = path.get(1);
        try {
            switch (functionName) {
                case "get":
                    return queryItem(preferenceKey);
                case "hasSet":
                    // Boolean.valueOf returns false for a missing parameter or any value other
                    // than "true" (case-insensitive), so considerDm defaults to false.
                    return queryHasSet(preferenceKey, Boolean.valueOf(uri.getQueryParameter("considerDm")));
                default:
                    return null;
            }
        } catch (Throwable e) {
            MxLog.error(null, e);
            return null;
        }
    }

    private Cursor queryItem(String preferenceKey) {
        MHPreference.MHItem item = MHPreference.getItem(preferenceKey);
        String keyName = preferenceKey;
        MatrixCursor cursor = new MatrixCursor(new String[]{keyName}, 1);
        // When no item exists for the key, the row is still added but holds null, so callers must
        // check the value rather than the row count.
        cursor.addRow(new Object[]{item == null ? null : item.get()});
        return cursor;
    }


    private Cursor queryHasSet(String preferenceKey, boolean considerDm) {
        MHPreference.MHItem item = MHPreference.getItem(preferenceKey);
        String keyName = preferenceKey;
        MatrixCursor cursor = new MatrixCursor(new String[]{keyName}, 1);
        // The second hasSet argument is fixed at false; only considerDm comes from the URI.
        cursor.addRow(new Object[]{item == null ? null : item.hasSet(considerDm, false)});
        return cursor;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


}
