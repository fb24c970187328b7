/*
 * Flattens sections into one row sequence in which section i takes getCountForSection(i) + 1 rows,
 * the first being its header. getCount, getItem, getItemId and getView are final and built on two
 * scans, getSectionForPosition and getPositionInSectionForPosition. Both scans walk the sections
 * from the start on each call.
 */
package com.elbera.communityclient.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 分组列表的 adapter: each section is one header row followed by its item rows (an empty section
 * still has its header). Subclasses give the sections; this class maps list positions to
 * (section, position in section) and back for the ListView and PinnedHeaderListView.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public final int getCount() {
        int count = 0;
        // Every section adds one row for its header, so sections of 2 and 0 items give 4 rows.
        for (int i = 0; i < getSectionCount(); i++) {
            count += getCountForSection(i) + 1;
        }
        return count;
    }

    @Override
    public final Object getItem(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        // Header rows have no item, so they give null here and -1 as the id.
        return inSection < 0 ? null : getItem(section, inSection);
    }

    @Override
    public final long getItemId(int position) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        return inSection < 0 ? -1 : getItemId(section, inSection);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        int inSection = getPositionInSectionForPosition(position);
        if (inSection < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, inSection, convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        // Two view types let the ListView recycle header views and item views separately, so a
        // convertView is only offered back to the same kind of row.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes ListView ask isEnabled for each row, which is how header rows are turned
        // off.
        return false;
    }

    /** 组头不可点 */
    @Override
    public boolean isEnabled(int position) {
        return !isSectionHeader(position);
    }

    public boolean isSectionHeader(int position) {
        return getPositionInSectionForPosition(position) < 0;
    }

    /** 列表第 position 行属于第几组 */
    public int getSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            // With sections of 2 and 0 items, section 0 spans rows 0..2 and section 1 is row 3, so
            // row 3 maps to section 1.
            if (position < end) {
                return i;
            }
            start = end;
        }
        // Positions past the end fall back to section 0.
        return 0;
    }

    /** 列表第 position 行在组内的序号; 组头返回 -1 */
    public int getPositionInSectionForPosition(int position) {
        int start = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int end = start + getCountForSection(i) + 1;
            if (position < end) {
                // Subtracting the header row makes the header -1 and the first item 0; for
                // example, row 2 gives 2 - 0 - 1 = 1.
                return position - start - 1;
            }
            start = end;
        }
        // Out-of-range positions come back as -1 and so read as headers.
        return -1;
    }
}
