/*
 * Builds a four-tab evaluation screen: four title texts with counts, a ViewPager of four list
 * pages, and an underline image under the selected title. initView finds the views and ties each
 * title to a page index. initData then fills titles, counts and pages from Global.count. Title
 * taps and page swipes both go through the ViewPager, whose page-change listener keeps the title
 * color and the underline in step with the current page.
 */
package com.elbera.communityclient.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.PagerAdapter;
import com.elbera.communityclient.model.Count;
import com.elbera.communityclient.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class CommonEvaluateFragment extends BaseFragment {
    ViewPager mViewPager;
    PagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titleList = new ArrayList<String>();
    /**
     * Titles for tabs 0 to 3, in page order; they must stay in the same order as the underline
     * images and the fragments list.
     */
    TextView allText, prePayText, preSendText, preText;
    ImageView all_text_bottom, prepay_text_bottom, presend_text_bottom, pre_text_bottom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_man_evaluate, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        allText = (TextView) view.findViewById(R.id.text1);
        prePayText = (TextView) view.findViewById(R.id.text2);
        preSendText = (TextView) view.findViewById(R.id.text3);
        preText = (TextView) view.findViewById(R.id.text4);
        all_text_bottom = (ImageView) view.findViewById(R.id.all_text_bottom);
        prepay_text_bottom = (ImageView) view.findViewById(R.id.prepay_text_bottom);
        presend_text_bottom = (ImageView) view.findViewById(R.id.presend_text_bottom);
        pre_text_bottom = (ImageView) view.findViewById(R.id.pre_text_bottom);
        mViewPager = (ViewPager) view.findViewById(R.id.shop_viewpager);
        // The indexes passed here are page positions in the ViewPager and must match the order
        // pages are added in setTitle.
        allText.setOnClickListener(new OnTitleClickListener(0));
        prePayText.setOnClickListener(new OnTitleClickListener(1));
        preSendText.setOnClickListener(new OnTitleClickListener(2));
        preText.setOnClickListener(new OnTitleClickListener(3));
    }

    @Override
    public void initData() {
        // Reads shared counts from Global.count, so that object must be set before initData runs.
        setTitle(Global.count);
    }

    /**
     * Appends to titleList and fragments instead of replacing them, so it should run only once per
     * view. The count fields i, a, b and c appear in the four titles, e.g. the first title ends in
     * "(12)" when i is 12.
     */
    public void setTitle(Count count) {
        titleList.add("全评");
        titleList.add("好评");
        titleList.add("中评");
        titleList.add("差评");
        allText.setText("全评" + "(" + count.i + ")");
        prePayText.setText("好评" + "(" + count.a + ")");
        preSendText.setText("中评" + "(" + count.b + ")");
        preText.setText("差评" + "(" + count.c + ")");

        // Each page is a ManEvaluateListFragment built with an index from 0 to 3, added in the
        // same order as the titles.
        ManEvaluateListFragment ManEvaluateListFragment1 = new ManEvaluateListFragment(getActivity(), 0);
        fragments.add(ManEvaluateListFragment1);
        ManEvaluateListFragment ManEvaluateListFragment2 = new ManEvaluateListFragment(getActivity(), 1);
        fragments.add(ManEvaluateListFragment2);
        ManEvaluateListFragment ManEvaluateListFragment3 = new ManEvaluateListFragment(getActivity(), 2);
        fragments.add(ManEvaluateListFragment3);
        ManEvaluateListFragment ManEvaluateListFragment4 = new ManEvaluateListFragment(getActivity(), 3);
        fragments.add(ManEvaluateListFragment4);

        pagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments, titleList);
        mViewPager.setAdapter(pagerAdapter);
        // With four pages, a limit of 4 keeps every page alive when the user switches tabs.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(position);
                setTabTitleColor(position);
            }
        });
        // The adapter already starts at item 0, so this call fires no onPageSelected; the title
        // color and underline for page 0 are therefore set by the next two calls.
        mViewPager.setCurrentItem(0);
        setTabTitleColor(0);
        show(0);
    }

    /**
     * 设置导航颜色
     *
     * @param index
     */
    private void setTabTitleColor(int index) {
        // Only the title at index gets the theme color; every other title is set to black.
        TextView[] textViews = new TextView[]{allText, prePayText, preSendText, preText};
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setTextColor(getResources().getColor(index == i ? R.color.themecolor : R.color.black));
        }
    }

    /**
     * 设置导航线的显示
     *
     * @param index
     */
    private void show(int index) {
        // Only the underline under index is visible. INVISIBLE keeps each underline's space in the
        // layout, and an index outside 0 to 3 hides all four.
        all_text_bottom.setVisibility((index == 0) ? View.VISIBLE : View.INVISIBLE);
        prepay_text_bottom.setVisibility((index == 1) ? View.VISIBLE : View.INVISIBLE);
        presend_text_bottom.setVisibility((index == 2) ? View.VISIBLE : View.INVISIBLE);
        pre_text_bottom.setVisibility((index == 3) ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Moving the pager from a title tap fires onPageSelected, which then updates the title colors
     * and the underline.
     */
    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }
    }

}
