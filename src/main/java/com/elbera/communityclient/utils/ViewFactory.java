package com.elbera.communityclient.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Builds the banner pages.
 */
public class ViewFactory {

    /**
     * An image view filling its page, loading the picture at url.
     */
    public static ImageView getImageView(Context context, String url) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // CENTER_CROP fills the whole page at any aspect ratio; the picture's edges are cut off
        // instead of leaving empty bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Utils.displayImage(url, imageView);
        return imageView;
    }
}
