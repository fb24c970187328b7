package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for ConvenientBanner's CBViewHolderCreator (ConvenientBanner is not served on Maven
 * Central): makes a new Holder for each page.
 */
public interface CBViewHolderCreator<VH> {
    VH createHolder();
}
