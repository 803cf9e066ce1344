/*
 * Stands in for the platform media scanner in Robolectric tests that enable it through @Config
 * shadows. Each scanned path is handed straight back to the listener with a file Uri,
 * synchronously, so callers that build on the scan result receive file Uris.
 */
package com.briroto.minnie.mouse.photoeditor;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The device's media scanner under Robolectric: it answers a scan with the file's Uri, as the
 * platform scanner answers with the new media entry (Robolectric's own records the path only).
 * Use with {@code @Config(shadows = MediaScannerShadow.class)}.
 */
@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // mimeTypes is never read. Without a listener nothing is reported; otherwise each path
        // gets exactly one callback, in array order.
        if (callback == null) {
            return;
        }
        for (String path : paths) {
            callback.onScanCompleted(path, Uri.fromFile(new File(path)));
        }
    }
}
