package com.elbera.communityclient.adapter;

import android.content.Context;

/**
 * Photos attached to an errand order, one image per grid cell: the same cells as PhotosAdapter.
 */
public class OrderPhotoAdapter extends PhotosAdapter {

    /**
     * Adds nothing to PhotosAdapter; photos are set through setPhotos.
     */
    public OrderPhotoAdapter(Context context) {
        super(context);
    }
}
