package com.bigkoo.convenientbanner.listener;

/**
 * Stand-in for ConvenientBanner's OnItemClickListener (ConvenientBanner is not served on Maven
 * Central): told the position of the page that was tapped.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
