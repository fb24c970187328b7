/*
 * Shows article categories as swipeable tabs, one NewsFragment per category. initData posts an
 * empty JSON object to the category endpoint. On a zero error code the response items become
 * parallel title and fragment lists, and the pager gets a fresh adapter over them. The page for
 * the category id passed in the intent is then selected and the tab bar is linked to the pager.
 * The "cat_id" extra only picks the starting tab.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.fragment.NewsFragment;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsActivty extends BaseActivity {
    NewsFragment nsFragment;
    NewsFragment ntFragment;
    NewsFragment neFragment;
    NewsFragment ns2Fragment;
    NewsFragment ns3Fragment;
    NewsFragment nfFragment;
    NewsFragment nf1Fragment;
    NewsFragment nf2Fragment;
    ImageView mBackIv;
    TextView mTitleTv;
    TabLayout mTabTl;
    ViewPager mNewsVp;
    FragmentAdapter fAdapter;
    /**
     * Parallel lists: index i in both belongs to category i, and the adapter holds these same list
     * objects.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    List<Data> items = new ArrayList<>();
    /**
     * May be null when the intent has no "cat_id" extra; then no category matches and the first
     * tab is shown.
     */
    String cate_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        cate_id = getIntent().getStringExtra("cat_id");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mTabTl = (TabLayout) findViewById(R.id.tab_title);
        mNewsVp = (ViewPager) findViewById(R.id.news_vp);
        mTitleTv.setText("社区头条");
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
        requestCate("client/v2/article/cate");
    }

    private void requestCate(String url) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        // An empty JSONObject serialises to {}, so the data part carries no filter.
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/v2/article/cate":
                try {
                    if (apiResponse.error.equals("0")) {
                        // A missing data block throws here and falls to the catch, which shows the
                        // generic error and logs to the crash file.
                        items = apiResponse.data.items;
                        // Cleared before refilling, so a repeated response replaces the tabs
                        // instead of appending duplicates.
                        titleList.clear();
                        fragmentList.clear();
                        // More than six categories scroll, while six or fewer share the bar width:
                        // seven items give MODE_SCROLLABLE, six give MODE_FIXED.
                        if (items.size() > 6) {
                            mTabTl.setTabMode(TabLayout.MODE_SCROLLABLE);
                        } else {
                            mTabTl.setTabMode(TabLayout.MODE_FIXED);
                        }
                        // Stays 0 when nothing matches. If several items carry the same id, the
                        // last one wins, since the loop does not break.
                        int current_pos = 0;
                        for (int i = 0; i < items.size(); i++) {
                            titleList.add(items.get(i).title);
                            nfFragment = new NewsFragment(items.get(i).cat_id);
                            fragmentList.add(nfFragment);
                            // A null cat_id in an item throws here and is handled by the catch
                            // below.
                            if (items.get(i).cat_id.equals(cate_id)) {
                                current_pos = i;

                            }
                        }
                        Log.e("@@@@@@@@@@", "fragmentList=" + fragmentList.size());

                        fAdapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList, titleList);
                        mNewsVp.setAdapter(fAdapter);
                        mNewsVp.setCurrentItem(current_pos);
                        // Called after the adapter is set, so the tabs are built from the
                        // adapter's page titles.
                        mTabTl.setupWithViewPager(mNewsVp);

                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
    }

    /**
     * Serves fragments straight from the given lists. getCount follows the fragment list, so both
     * lists must stay the same length.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        // fragment列表
        private List<Fragment> list_fragment;
        // tab名的列表
        private List<String> list_Title;

        public FragmentAdapter(FragmentManager fm, List<Fragment> list_fragment, List<String> list_Title) {
            super(fm);
            this.list_fragment = list_fragment;
            this.list_Title = list_Title;
        }

        @Override
        public Fragment getItem(int i) {
            return list_fragment.get(i);
        }

        @Override
        public int getCount() {
            return list_fragment.size();
        }

        //此方法用来显示tab上的名字
        @Override
        public CharSequence getPageTitle(int position) {

            // The modulo keeps the index inside the title list. With equal-length lists it returns
            // position unchanged; for example, position 2 of 5 gives 2.
            return list_Title.get(position % list_Title.size());
        }
    }
}
