/*
 * Forwards to AppUtils.isNetworkAvailable, so it reports a connected active network exactly as
 * that method does.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;

public class NetworkChecker {

    public static boolean isConnected(Context context) {
        return AppUtils.isNetworkAvailable(context);
    }
}
