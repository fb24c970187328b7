/*
 * Launches the app as a guest and drives the home tab: the function grid, banners, rotating
 * notices, nearby shops, check-in, the red packet, paging, and choosing a city or location. home
 * launches MainActivity and waits until the first shop row shows a given title. firstStore reads
 * that title from the list's first child view. next pops the intents main started, one per call.
 * Choosing a city or a point happens in a separately launched screen, and TestHost.reenter then
 * brings main back so it reloads its shops. tearDown restores the static Global fields those tests
 * change.
 */
package com.elbera.communityclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.activity.CityActivity;
import com.elbera.communityclient.activity.LocationActivity;
import com.elbera.communityclient.activity.LoginActivity;
import com.elbera.communityclient.activity.ShopDetailsActivity;
import com.elbera.communityclient.activity.ShopListActivity;
import com.elbera.communityclient.activity.WebActivity;
import com.elbera.communityclient.activity.WebFirstActivity;
import com.elbera.communityclient.utils.Global;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The home tab: its header entries, its nearby shops, and choosing the city and the point it uses. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();

    /**
     * Set by home in every test before use.
     */
    private Activity main;

    @After
    public void tearDown() {
        // Restores city 1 and clears home_titles, which outlive the test as static fields.
        Global.city_id = "1";
        Global.isBack = false;
        Global.home_titles = null;
    }

    private void home(String firstShop) throws Exception {
        main = TestHost.launchMain();
        // The first shop's title serves as the sign that the tab has finished loading for its city
        // and point.
        TestHost.runUntil("the home tab's shops", () -> firstShop.equals(firstStore()));
    }

    private String firstStore() {
        ListView stores = main.findViewById(R.id.store_lv);
        // Returns an empty string while no row is laid out, so the wait keeps polling instead of
        // throwing.
        return stores.getChildCount() == 0 ? "" : TestHost.texts(stores.getChildAt(0)).get(0);
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    static void click(AdapterView<?> list, int position) {
        // Builds a real row view from the adapter rather than passing null, and uses the position
        // as the id too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void homeEntriesOpenTheScreensTheirLinksName() throws Exception {
        home("钟楼快餐");
        List<String> texts = TestHost.texts(main.getWindow().getDecorView());
        // The header shows the first notice's text cut short with an ellipsis.
        assertTrue(texts.contains("本周六上午小区停水检修，请提前..."));
        click(main.findViewById(R.id.function_gridview), 0);
        Intent cate = next();
        assertEquals(ShopListActivity.class.getName(), cate.getComponent().getClassName());
        assertEquals("1", cate.getStringExtra("cate_id"));
        ViewPager banners = main.findViewById(R.id.cycle_pager);
        // Jumps without animation, so the tap that follows hits the settled page.
        banners.setCurrentItem(2, false);
        TestHost.tap(banners.getChildAt(0));
        Intent banner = next();
        assertEquals(ShopDetailsActivity.class.getName(), banner.getComponent().getClassName());
        assertEquals("1", banner.getStringExtra("shop_id"));
        click(main.findViewById(R.id.store_lv), 0);
        // The nearest shop on the list has id 3.
        assertEquals("3", next().getStringExtra("shop_id"));
        TestHost.tap(main, R.id.notice_tv);
        Intent notice = next();
        assertEquals(WebFirstActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("notice/water.html", notice.getStringExtra("url"));
        android.widget.TextView notices = main.findViewById(R.id.notice_tv);
        // The notice line rotates, and the wait is for the second notice.
        TestHost.runUntil("the second notice", () -> "物业费缴纳通知".equals(notices.getText().toString()));
        TestHost.tap(notices);
        android.webkit.WebView page = TestHost.launch(next()).findViewById(R.id.webView);
        // Launches the web screen from the intent, then reads the URL its WebView loaded and
        // fetches it directly, to check that the served page holds the fee text.
        assertTrue(new String(new java.net.URL(page.getUrl()).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8).contains("本年度物业费"));
    }

    @Test
    public void checkInAndRedPacketAskAGuestToLogInAndOpenTheirPagesForAMember() throws Exception {
        home("钟楼快餐");
        TestHost.tap(main, R.id.qiandao_tv);
        // As a guest, check-in leads to the login screen.
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        TestHost.login("13800000000");
        TestHost.tap(main, R.id.qiandao_tv);
        Intent qiandao = next();
        assertEquals(WebActivity.class.getName(), qiandao.getComponent().getClassName());
        assertEquals("member/qiandao.html", qiandao.getStringExtra("url"));
        // After login, the red packet entry is visible.
        assertEquals(View.VISIBLE, main.findViewById(R.id.qiang_iv).getVisibility());
        TestHost.tap(main, R.id.qiang_iv);
        assertEquals("hongbao/qiang.html", next().getStringExtra("url"));
    }

    @Test
    public void pullingUpAtTheEndLoadsTheNextPageOfShops() throws Exception {
        JsonArray shops = TestHost.server.data().getAsJsonArray("shops");
        // Adds eight copies of the shop at index 3, with ids 10 to 17 and lat rising from 34.30 to
        // 34.37 in steps of 0.01.
        for (int i = 0; i < 8; i++) {
            JsonObject copy = shops.get(3).getAsJsonObject().deepCopy();
            copy.addProperty("shop_id", String.valueOf(10 + i));
            copy.addProperty("title", "新店" + i);
            copy.addProperty("lat", String.valueOf(34.30 + i * 0.01));
            shops.add(copy);
        }
        home("钟楼快餐");
        final ListView stores = main.findViewById(R.id.store_lv);
        // The first page holds 10 rows.
        assertEquals(10, stores.getCount());
        ScrollView scroll = main.findViewById(R.id.scrollView);
        scroll.scrollTo(0, 100000);
        // The scroll view is taken to its bottom first, so pulling the refresh view up by 400 asks
        // for the next page.
        TestHost.pull(main.findViewById(R.id.refresh_top), -400);
        TestHost.runUntil("the second page", () -> stores.getCount() == 12);
        // The list grows from 10 to 12, and 新店7, added with the largest lat, is expected at index
        // 11.
        assertEquals("新店7", ((com.elbera.communityclient.model.Data) stores.getAdapter().getItem(11)).title);
    }

    @Test
    public void choosingACityShowsThatCitysShops() throws Exception {
        home("钟楼快餐");
        // CityActivity is launched directly with a plain intent, not through the home tab.
        final CityActivity city = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), CityActivity.class));
        click(city.findViewById(R.id.city_lv), 0);
        TestHost.runUntil("the city chosen", city::isFinishing);
        // City 1 is the default that tearDown restores.
        assertEquals("2", Global.city_id);
        TestHost.reenter(main);
        TestHost.runUntil("Beijing's shops", () -> "首都烤鸭店".equals(firstStore()));
    }

    @Test
    public void choosingAnAddressOrTheCurrentPointMovesTheHomeTabsPoint() throws Exception {
        TestHost.login("13800000000");
        home("钟楼快餐");
        TestHost.tap(main, R.id.address);
        final LocationActivity location = TestHost.launch(next());
        final ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) location.findViewById(R.id.location_lv)).getRefreshableView();
        // More than two rows means the member's addresses have loaded. Row 1 is then clicked.
        TestHost.runUntil("the member's addresses", () -> list.getAdapter().getCount() > 2);
        click(list, 1);
        assertTrue(location.isFinishing());
        TestHost.reenter(main);
        TestHost.runUntil("the shops near the address", () -> "邻里便利超市".equals(firstStore()));
        // The address label takes the chosen address's text.
        assertEquals("高新区科技路", ((TextView) main.findViewById(R.id.address)).getText().toString());
        TestHost.tap(main, R.id.address);
        final LocationActivity again = TestHost.launch(next());
        // Picking the current point returns the tab to the shops near the device.
        TestHost.tap(again, R.id.location_current_tv);
        TestHost.runUntil("the current point", again::isFinishing);
        TestHost.reenter(main);
        TestHost.runUntil("the shops near the device", () -> "钟楼快餐".equals(firstStore()));
    }

    @Test
    public void aCityNotServedIsRefusedAndTheCityKept() throws Exception {
        home("钟楼快餐");
        final CityActivity city = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), CityActivity.class));
        click(city.findViewById(R.id.city_lv), 2);   // 重庆, 023
        TestHost.runUntil("the refusal", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && TestHost.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("该城市暂未开通服务"));
        // The refusal keeps the chooser open, and Global.city_id stays "1".
        assertTrue(!city.isFinishing() && "1".equals(Global.city_id));
    }
}
