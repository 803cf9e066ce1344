/*
 * Stand-in for SimpleCropView's load callback (com.isseiaoki.simplecropview.callback.LoadCallback),
 * with the two methods CropActivity implements.
 */
package com.isseiaoki.simplecropview.callback;

/**
 * Told whether CropImageView.startLoad could load the image.
 */
public interface LoadCallback {

    void onSuccess();

    void onError();
}
