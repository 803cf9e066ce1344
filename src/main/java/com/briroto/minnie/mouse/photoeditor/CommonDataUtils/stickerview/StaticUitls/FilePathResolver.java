/*
 * A single static lookup with no state. Callers must handle null, since only file and content Uris
 * are resolved.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri a gallery or camera hands back into a file path.
 */
public class FilePathResolver {

    /**
     * A file Uri gives its path; a content Uri gives the media store's data column. Null when the
     * Uri names no file.
     */
    public static String getPath(Context context, Uri uri) {
        // A file Uri already carries the path, so no query is needed.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Asks for only the DATA column. A provider without it gives index -1, and an empty
            // result fails moveToFirst; both end in null.
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                    if (column >= 0 && cursor.moveToFirst()) {
                        return cursor.getString(column);
                    }
                } finally {
                    // The finally block releases the cursor even on the early return.
                    cursor.close();
                }
            }
        }
        return null;
    }
}
