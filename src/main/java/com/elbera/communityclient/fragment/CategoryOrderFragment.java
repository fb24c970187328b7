/*
 * Shows two fixed, non-scrolling lists of three order categories each. A tap opens the order list
 * screen for that category: group, discount and market in the first list, and housekeeping, repair
 * and run in the second. Each list is built from an icon array and a title array indexed by row
 * position, and its click switch uses the same positions. Taps that Utils.isFastDoubleClick
 * reports as too quick are ignored.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.DiscountOrderActivity;
import com.elbera.communityclient.activity.GroupOrderActivity;
import com.elbera.communityclient.activity.HouseKeepOrderActivity;
import com.elbera.communityclient.activity.MarketOrderActivity;
import com.elbera.communityclient.activity.RepairOrderActivity;
import com.elbera.communityclient.activity.RunOrderActivity;
import com.elbera.communityclient.adapter.CategoryAdapter;
import com.elbera.communityclient.adapter.CategoryTwoAdapter;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollListView;

public class CategoryOrderFragment extends BaseFragment {

    private NoScrollListView mListView;
    private CategoryAdapter adapter;
    /**
     * icons and titles are parallel arrays: row k shows icons[k] with titles[k], and row k opens
     * the screen in switch case k. Reordering one array means reordering the other and the switch
     * cases too.
     */
    private int[] icons = {R.mipmap.order_group, R.mipmap.order_youhui, R.mipmap.order_market};
    private String[] titles = {"团购", "优惠", "外送"};
    private NoScrollListView mListViewTwo;
    /**
     * Parallel to titleTwo and to the cases of the second click switch, in the same way as icons
     * and titles.
     */
    private int[] iconTwo = {R.mipmap.order_housework, R.mipmap.order_repair, R.mipmap.order_run};
    private String[] titleTwo = {"家政", "维修", "跑腿"};
    private CategoryTwoAdapter adapterTwo;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category_order, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        mListView = (NoScrollListView) view.findViewById(R.id.lv_category_one);
        // The adapter gets both arrays, so they must be the same length.
        adapter = new CategoryAdapter(getActivity(), icons, titles);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Drops a tap that follows the previous one too quickly, so one double tap cannot
                // open the same screen twice.
                if (!Utils.isFastDoubleClick()) {
                    Intent i1;
                    // Positions 0 to 2 match the three array entries. Any other position matches
                    // no case and does nothing.
                    switch (i) {
                        case 0:
                            i1 = new Intent();
                            i1.setClass(getContext(), GroupOrderActivity.class);
                            startActivity(i1);
                            break;
                        case 1:
                            i1 = new Intent();
                            i1.setClass(getActivity(), DiscountOrderActivity.class);
                            startActivity(i1);
                            break;
                        case 2:
                            i1 = new Intent();
                            i1.setClass(getContext(), MarketOrderActivity.class);
                            startActivity(i1);
                            break;
                    }

                }
            }
        });

        mListViewTwo = (NoScrollListView) view.findViewById(R.id.lv_category_two);
        // Built the same way as the first list, from the iconTwo and titleTwo arrays.
        adapterTwo = new CategoryTwoAdapter(getActivity(), iconTwo, titleTwo);
        mListViewTwo.setAdapter(adapterTwo);
        mListViewTwo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!Utils.isFastDoubleClick()) {
                    Intent i1;
                    // Case k opens the screen for titleTwo[k]; for example, position 2 shows the
                    // third title and opens RunOrderActivity.
                    switch (i) {
                        case 0:
                            i1 = new Intent();
                            i1.setClass(getContext(), HouseKeepOrderActivity.class);
                            startActivity(i1);
                            break;
                        case 1:
                            i1 = new Intent();
                            i1.setClass(getContext(), RepairOrderActivity.class);
                            startActivity(i1);
                            break;
                        case 2:
                            i1 = new Intent();
                            i1.setClass(getContext(), RunOrderActivity.class);
                            startActivity(i1);
                            break;
                    }

                }
            }
        });
    }


}
