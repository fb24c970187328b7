/*
 * Measures a ListView against a very large AT_MOST height, so a scrolling parent gets the full
 * height of every row.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌在 ScrollView 里的 ListView: 高度量到全部行的总高.
 */
public class ListViewForScrollView extends ListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 以最大高度测量, 让所有行都排出来, 不再自己滚动
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // The width spec from the parent passes through unchanged; only the height limit is
        // replaced.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
