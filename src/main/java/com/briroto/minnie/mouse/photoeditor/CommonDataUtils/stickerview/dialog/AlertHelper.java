/*
 * Builds and shows AlertDialogs over an activity, each using the context that
 * AppUtils.getDialogContext returns for it. Buttons either just close the dialog or act on the
 * activity: finishing it, opening its store page through ShareUtils, or opening its settings
 * screen.
 */
package com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import com.briroto.minnie.mouse.photoeditor.R;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.briroto.minnie.mouse.photoeditor.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

/**
 * The app's message dialogs.
 */
public class AlertHelper {

    public void showMessage(Activity activity, String message) {
        // This dialog is cancelable, and the activity stays open after OK.
        showMessage(activity, message, true, false);
    }

    /**
     * With cancelable false only OK closes the dialog; with finishOnOk, OK also closes the
     * activity.
     */
    public void showMessage(final Activity activity, String message, boolean cancelable, final boolean finishOnOk) {
        new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finishOnOk) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }

    public void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * An update notice: OK opens the app's store page. Type 2 (a required update) can only be
     * closed that way; type 1 can also be cancelled.
     */
    public void showNotice(final Activity activity, int type, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setCancelable(type != 2)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog also closes on this tap, as AlertDialog buttons do, while the
                        // store page opens over the activity.
                        ShareUtils.rateApp(activity);
                    }
                });
        // A required notice gets no Cancel button and ignores Back and outside taps, leaving OK as
        // its only way out.
        if (type != 2) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    /** Shown once storage permission can no longer be asked for: OK opens the app's settings. */
    public void showPermissionDialog(final Activity activity) {
        new AlertDialog.Builder(AppUtils.getDialogContext(activity))
                .setTitle(R.string.app_name)
                .setMessage("Storage permission is needed to open and save pictures. Please allow it in the app settings.")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The "package" URI names this app, so the settings screen opens on its
                        // own details page, where the permission can be granted.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
