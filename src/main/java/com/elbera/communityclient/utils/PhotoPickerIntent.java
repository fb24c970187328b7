package com.elbera.communityclient.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Opens the app's photo picker screen (activity.PhotoPickerActivity). It lets the user pick up to
 * MAX_COUNT photos and returns their file paths as a string array list under SELECTED_PHOTOS.
 */
public class PhotoPickerIntent extends Intent {
    private static final String PICKER_ACTIVITY = "com.elbera.communityclient.activity.PhotoPickerActivity";
    public static final String EXTRA_PHOTO_COUNT = "MAX_COUNT";
    public static final String KEY_SELECTED_PHOTOS = "SELECTED_PHOTOS";

    public PhotoPickerIntent(Context context) {
        super();
        // The picker is named by its class name in this app's package. Renaming or moving it
        // breaks this without a compile error.
        setClassName(context, PICKER_ACTIVITY);
    }

    /**
     * The most photos the user may pick.
     */
    public void setPhotoCount(int photoCount) {
        putExtra(EXTRA_PHOTO_COUNT, photoCount);
    }
}
