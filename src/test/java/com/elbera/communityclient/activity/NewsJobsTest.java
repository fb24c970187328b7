/*
 * Tests the news screen and the web screens, which load pages the test server serves over real
 * URLs. page() fetches whatever URL a web view was told to load, so the tests check the served
 * HTML rather than the view's rendering. One test goes from a home tool to a news category, an
 * article page and sharing, then re-creates the news screen. The other loads pages directly and
 * follows in-app links through each web view's client.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.utils.Global;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The news screen and the web pages the app opens, as the server replacement serves them. */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();

    /**
     * Set by setUp and used as the starting screen for the news test.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = TestHost.launchMain();
    }

    private static Intent intent(Class<?> screen, String url) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
    }

    /** The page the web view was told to load, as the server serves it. */
    private static String page(WebView web) throws Exception {
        // new URL needs an absolute address, so this read works only when the web view holds a
        // full URL and not a bare path.
        try (InputStream in = new URL(web.getUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void newsOpensOnTheCategoryAskedForAndAnArticleOpensItsPage() throws Exception {
        GridView tools = main.findViewById(R.id.tool_gv);
        // The home tab shows six tools, and the news screen is reached through the one at index 4.
        TestHost.runUntil("the home tab's tools", () -> tools.getCount() == 6);
        tools.performItemClick(tools.getAdapter().getView(4, null, tools), 4, 4);
        final NewsActivty news = (NewsActivty) TestHost.follow(main);
        final TabLayout tabs = news.findViewById(R.id.tab_title);
        TestHost.runUntil("the categories", () -> tabs.getTabCount() == 2);
        // The screen opens on the category it was asked for, checked by the selected tab's title.
        assertEquals("生活资讯", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
        ViewPager pager = news.findViewById(R.id.news_vp);
        // The fragment at pager position 1 must already have a view here, or getView() would
        // return null.
        final ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView().findViewById(R.id.news_lv);
        TestHost.runUntil("the category's articles", () -> list.getCount() == 2);
        assertEquals("周边美食推荐", TestHost.texts(list.getChildAt(0)).get(0));
        list.performItemClick(list.getChildAt(0), 0, 0);
        WebActivity web = (WebActivity) TestHost.follow(news);
        WebView view = web.findViewById(R.id.webView);
        // The article opens at the detail page for article 3, built on Api.URL.
        assertEquals(Api.URL + "article/detail.html?article_id=3", view.getUrl());
        String html = page(view);
        assertTrue(html.contains("<title>周边美食推荐</title>"));
        assertTrue(html.contains("老街饺子馆的三鲜饺子"));
        TestHost.tap(web, R.id.title_right_search);
        WebShareActivity share = (WebShareActivity) TestHost.follow(web);
        // Opening the share screen leaves the page's title and URL in Global.share.
        assertEquals("周边美食推荐", Global.share.share_title);
        assertEquals(view.getUrl(), Global.share.share_url);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        TestHost.tap(web, R.id.title_back);
        assertTrue(web.isFinishing());

        // The two restored tabs must list their own categories' articles, two and one, so their
        // counts add up to 3.
        TestHost.controller(news).recreate();   // the system re-creates the screen: each restored tab lists its own category
        java.util.List<ListView> restored = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment tab : ((NewsActivty) TestHost.controller(news).get()).getSupportFragmentManager().getFragments()) {
            if (tab instanceof com.elbera.communityclient.fragment.NewsFragment) restored.add((ListView) tab.getView().findViewById(R.id.news_lv));
        }
        TestHost.runUntil("the restored tabs' articles", () -> restored.size() == 2 && restored.get(0).getCount() + restored.get(1).getCount() == 3);
    }

    @Test
    public void webScreensLoadTheServedPageAndOpenInAppLinksAsScreens() throws Exception {
        // Only a path is passed here, yet page() reads an absolute URL, so the screen puts the
        // base address in front.
        WebFirstActivity first = TestHost.launch(intent(WebFirstActivity.class, "notice/water.html"));
        WebView view = first.findViewById(R.id.webView);
        assertTrue(page(view).contains("本周六上午8点至12点小区停水检修"));
        // Handing a shop detail link to the web view's client starts the shop screen with the shop
        // id taken from the link's query.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, Api.URL + "shop/detail.html?shop_id=4");
        Intent shop = shadowOf(first).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals("4", shop.getStringExtra("shop_id"));
        WebSecondActivity second = TestHost.launch(intent(WebSecondActivity.class, Api.URL + "member/qiandao.html"));
        WebView secondView = second.findViewById(R.id.webView);
        assertTrue(page(secondView).contains("每天签到可得5积分"));
        shadowOf(secondView).getWebViewClient().shouldOverrideUrlLoading(secondView, Api.URL + "notice/water.html");   // a link followed shows the close arrow
        TestHost.tap(second, R.id.back_iv);
        assertTrue(second.isFinishing());
    }
}
