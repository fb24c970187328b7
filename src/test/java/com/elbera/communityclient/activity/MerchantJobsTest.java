/*
 * Checks the merchant tab, the shop lists opened from the home grid's categories, and a shop's
 * page with the screens it opens, all against the test server's shop data. Lists are read through
 * their adapters' Data titles and compared in exact order. Sort, type and area choices are made by
 * tapping a header and then clicking rows of the most recent popup window. Each pick therefore has
 * to follow the tap that opens its popup. The static Global.cate_id is cleared after every test,
 * so a category picked in one test does not carry into the next.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Global;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The merchant tab and lists with their server-side filters, a shop's page and what it opens. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {

    /**
     * The rule has no phone number. The tests that need a member call TestHost.login before
     * opening a shop.
     */
    @Rule
    public final TestRule host = TestHost.rule();

    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = TestHost.launchMain();
    }

    @After
    public void tearDown() {
        // cate_id is static and outlives the activity, so it is reset after each test whether the
        // test passed or not.
        Global.cate_id = null;
    }

    /**
     * Walks the adapter, not the list's children, so rows off screen count too. Items that are not
     * Data are skipped, and an empty adapter gives an empty list.
     */
    static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Data) out.add(((Data) item).title);
        }
        return out;
    }

    /** Clicks the row of the latest popup's list as a finger would: the row's clickable part. */
    static void pick(int listId, int position) {
        // Only the latest popup is searched, so a pick always targets the popup the most recent
        // tap opened. Both right-hand and left-hand picks rely on this.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(listId);
        // The row view is built through the adapter with no convertView, so the pick does not
        // depend on what the popup's list has laid out.
        View row = list.getAdapter().getView(position, null, list);
        // If no view in the row has a click listener, clickable returns null and this call throws.
        clickable(row).performClick();
    }

    /**
     * Depth-first search. The view itself is checked first, then each child in index order, and
     * the first view with a click listener wins.
     */
    private static View clickable(View view) {
        if (view.hasOnClickListeners()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = clickable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private Activity fromHomeGrid(int position) throws Exception {
        final GridView grid = main.findViewById(R.id.function_gridview);
        // The grid fills after a server reply. Clicking before all six categories are there could
        // hit the wrong position.
        TestHost.runUntil("the home tab's categories", () -> grid.getCount() == 6);
        // performItemClick gets a freshly built view for the position, and the position is also
        // passed as the row id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return TestHost.follow(main);
    }

    private static ListView list(Activity screen) {
        // The screens wrap their list in a pull-to-refresh view, and the titles are read from the
        // ListView inside it.
        return ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
    }

    private static void showsShops(final ListView list, String... titles) throws Exception {
        // The wait succeeds only on the exact titles in the exact order, and the failure message
        // names the titles expected.
        TestHost.runUntil("the shops " + Arrays.toString(titles), () -> titles(list).equals(Arrays.asList(titles)));
    }

    /** Opens the merchant tab and waits for its shops, nearest first. */
    private ListView merchantTab() throws Exception {
        TestHost.tap(main, R.id.found_iv);
        ListView list = list(main);
        // These four titles, in this order, are the starting point that the sort and filter tests
        // change.
        showsShops(list, "钟楼快餐", "洁净洗衣店", "老街饺子馆", "邻里便利超市");
        return list;
    }

    @Test
    public void merchantTabSortsAndFiltersOnTheServer() throws Exception {
        ListView list = merchantTab();
        TestHost.tap(main, R.id.home_screen);
        // Right row 1 of the sort popup reorders the list, moving 钟楼快餐 from first to last.
        pick(R.id.pop_listview_right, 1);
        showsShops(list, "洁净洗衣店", "老街饺子馆", "邻里便利超市", "钟楼快餐");
        TestHost.tap(main, R.id.home_type);
        // Left row 2 of the type popup keeps a single shop.
        pick(R.id.pop_listview_left, 2);
        showsShops(list, "邻里便利超市");
        opens(main, list, "邻里便利超市");
    }

    @Test
    public void anAreaWithNoDistrictsAfterADistrictListsItsShopAndOpensIt() throws Exception {
        ListView list = merchantTab();
        TestHost.tap(main, R.id.home_sort);
        // Left row 1 followed by right row 0 narrows the list to 钟楼快餐.
        pick(R.id.pop_listview_left, 1);
        pick(R.id.pop_listview_right, 0);
        showsShops(list, "钟楼快餐");
        TestHost.tap(main, R.id.home_sort);
        // Picking left row 2 with no right-hand pick after it must replace the earlier choice and
        // list only 洁净洗衣店.
        pick(R.id.pop_listview_left, 2);
        showsShops(list, "洁净洗衣店");
        opens(main, list, "洁净洗衣店");
    }

    /** Taps the list's row of the shop and sees that shop's page open. */
    private static void opens(Activity screen, ListView list, String shop) throws Exception {
        TestHost.clickItem(list, shop);
        // The shop page is identified by the "title" extra of the intent that opened it.
        assertEquals(shop, TestHost.follow(screen).getIntent().getStringExtra("title"));
    }

    /** Opens the list of a home category, picks an entry of its area picker, sees the list narrow and opens its first shop. */
    private void narrows(int category, int picker, int left, int right, String[] before, String... after) throws Exception {
        // The category is a position in the home grid. follow returns the list screen that the
        // click starts.
        Activity shops = fromHomeGrid(category);
        ListView list = list(shops);
        showsShops(list, before);
        TestHost.tap(shops, picker);
        pick(R.id.pop_listview_left, left);
        pick(R.id.pop_listview_right, right);
        showsShops(list, after);
        // Opens the first title of the narrowed list, so after[0] must name a shop that list
        // shows.
        opens(shops, list, after[0]);
    }

    @Test
    public void merchantListOfAHomeCategoryNarrowsToTheDistrictChosen() throws Exception {
        // Grid position 5 lists two shops. Left row 1 with right row 0 of the home_sort picker
        // keeps only 钟楼快餐.
        narrows(5, R.id.home_sort, 1, 0, new String[]{"钟楼快餐", "老街饺子馆"}, "钟楼快餐");
    }

    @Test
    public void shopListOfAHomeCategoryNarrowsToTheDistanceChosen() throws Exception {
        // Grid position 0 also lists two shops, but here the picker is home_sort_txt. Left row 0
        // with right row 1 keeps 钟楼快餐.
        narrows(0, R.id.home_sort_txt, 0, 1, new String[]{"钟楼快餐", "老街饺子馆"}, "钟楼快餐");
    }

    @Test
    public void shopListOfAHomeCategorySortsByTheOrderChosen() throws Exception {
        Activity shops = fromHomeGrid(0);
        ListView list = list(shops);
        showsShops(list, "钟楼快餐", "老街饺子馆");
        TestHost.tap(shops, R.id.home_screen_txt);
        // The popup's right list is read before any pick, to check each order row's label and
        // icon.
        ListView orders = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview_right);
        // Only rows 1 and 2 are checked. Row 1 must read 离我最近 with the distance icon, and row 2
        // 好评优先 with the comment icon.
        for (int row = 1; row <= 2; row++) {   // each order with its own icon
            View shown = orders.getAdapter().getView(row, null, orders);
            assertEquals(List.of("离我最近", "好评优先").get(row - 1), TestHost.texts(shown).get(0));
            // The icon is identified by the resource id its drawable was created from.
            assertEquals(row == 1 ? R.mipmap.shop_juli_selected : R.mipmap.shop_comment_selected,
                    shadowOf(((android.widget.ImageView) shown.findViewById(R.id.right_pic)).getDrawable()).getCreatedFromResId());
        }
        pick(R.id.pop_listview_right, 2);   // 好评优先
        // Ordering by rating reverses the two shops' starting order.
        showsShops(list, "老街饺子馆", "钟楼快餐");
    }

    private ShopDetailsActivity shopFromHome(int position) throws Exception {
        final ListView stores = main.findViewById(R.id.store_lv);
        // The home tab's shop list fills after a reply, so the test waits for all four shops
        // before clicking a position.
        TestHost.runUntil("the home tab's shops", () -> stores.getCount() == 4);
        stores.performItemClick(stores.getAdapter().getView(position, null, stores), position, position);
        return (ShopDetailsActivity) TestHost.follow(main);
    }

    @Test
    public void shopPageShowsTheShopAndOpensItsCommentsMapAlbumAndBooking() throws Exception {
        TestHost.login("13800000000");
        final ShopDetailsActivity shop = shopFromHome(2);
        // The address shows up only once the shop's reply has been applied, so the other texts are
        // checked after it.
        TestHost.runUntil("the shop's page", () -> TestHost.texts(shop).contains("小寨东路12号"));
        assertTrue(TestHost.texts(shop).containsAll(Arrays.asList("4.5分", "(2)", "每满100减10，最多减30", "本店铺3公里内送外卖", "饺子皮薄馅大")));
        TestHost.tap(shop, R.id.tv_all_comment);
        // Each button's intent is taken with getNextStartedActivity, which removes it, and handed
        // to TestHost.launch. The next tap's intent is then the next one read.
        final AllShopCommentActivity comments = TestHost.launch(shadowOf(shop).getNextStartedActivity());
        TestHost.runUntil("all comments", () -> TestHost.texts(comments).containsAll(Arrays.asList("饺子皮薄馅大", "味道不错，等位有点久", "4.5分")));
        TestHost.tap(shop, R.id.tv_shop_addr);
        ShopMapActivity map = TestHost.launch(shadowOf(shop).getNextStartedActivity());
        // The map screen receives the latitude as a string extra.
        assertEquals("34.2240", map.getIntent().getStringExtra("lat"));
        assertTrue(TestHost.texts(map).contains("商家地址"));
        TestHost.tap(shop, R.id.iv_shop_banner);
        final Activity album = TestHost.launch(shadowOf(shop).getNextStartedActivity());
        TestHost.tap(album, R.id.text3);
        android.support.v4.view.ViewPager pages = album.findViewById(R.id.shop_viewpager);
        // After the text3 tap, the dishes page is reached through the pager's adapter at the
        // current item, and its view is read.
        final View dishes = ((android.support.v4.app.FragmentPagerAdapter) pages.getAdapter()).getItem(pages.getCurrentItem()).getView();
        TestHost.runUntil("the dishes", () -> TestHost.texts(dishes).equals(Arrays.asList("三鲜饺子", "酸汤水饺")));
        TestHost.tap(shop, R.id.dingzuo_ll);
        // The booking screen starts only after a reply. peekNextStartedActivity waits without
        // removing the intent that is read next.
        TestHost.runUntil("the open booking", () -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent booking = shadowOf(shop).getNextStartedActivity();
        assertEquals(DingZuoDetailActivity.class.getName(), booking.getComponent().getClassName());
        // The booking intent carries dingzuo_id "1".
        assertEquals("1", booking.getStringExtra("dingzuo_id"));
    }

    @Test
    public void favouriteGoesOnAndOffForAMemberAndAsksAGuestToLogIn() throws Exception {
        // Opened before any login, so the favourite tap must send the guest to the login screen.
        final ShopDetailsActivity guest = shopFromHome(2);
        TestHost.tap(guest, R.id.iv_attention);
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        TestHost.login("13800000000");
        final ShopDetailsActivity shop = shopFromHome(2);
        final com.google.gson.JsonArray collects = TestHost.server.data().getAsJsonArray("collects");
        // Waits until the page has loaded before the first tap, so the tap acts on a page that has
        // its data.
        TestHost.runUntil("the favourite status", () -> TestHost.texts(shop.getWindow().getDecorView()).contains("小寨东路12号"));
        TestHost.tap(shop, R.id.iv_attention);
        // One tap adds exactly one favourite on the server, for can_id "1".
        TestHost.runUntil("the favourite stored", () -> collects.size() == 1);
        assertEquals("1", collects.get(0).getAsJsonObject().get("can_id").getAsString());
        final android.widget.ImageView icon = shop.findViewById(R.id.iv_attention);
        // The icon changes only after the server replies. A second tap before that could act on
        // the old state.
        TestHost.runUntil("the reply", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.mipmap.icon_has_attention);
        TestHost.tap(shop, R.id.iv_attention);
        // A second tap removes the favourite, leaving the server's collects empty.
        TestHost.runUntil("the favourite removed", () -> collects.size() == 0);
    }

    @Test
    public void queueingOpensANewTicketWhereTheShopQueuesAndNoneIsOpen() throws Exception {
        TestHost.login("13800000000");
        final ShopDetailsActivity shop = shopFromHome(1);
        TestHost.runUntil("the shop's page", () -> TestHost.texts(shop).contains("长乐路66号"));
        // This shop's booking row is hidden, while its queue row is tapped next.
        assertEquals(View.GONE, shop.findViewById(R.id.dingzuo_ll).getVisibility());
        TestHost.tap(shop, R.id.paihao_ll);
        TestHost.runUntil("the queue screen", () -> shadowOf(shop).peekNextStartedActivity() != null);
        Intent queue = shadowOf(shop).getNextStartedActivity();
        assertEquals(PaiHaoActivity.class.getName(), queue.getComponent().getClassName());
        // The queue screen gets the shop's id, "4", as a string extra.
        assertEquals("4", queue.getStringExtra("shop_id"));
    }

    @Test
    public void aShopWithMoreCouponsThanThePageShowsOpensThemAllFromItsCouponRow() throws Exception {
        final ListView stores = main.findViewById(R.id.store_lv);
        TestHost.runUntil("the home tab's shops", () -> stores.getCount() == 4);
        TestHost.clickItem(stores, "钟楼快餐");
        final ShopDetailsActivity shop = (ShopDetailsActivity) TestHost.follow(main);
        final ListView row = shop.findViewById(R.id.quan_list);
        // The page's coupon row shows a single entry. The coupon screen it opens later lists
        // three.
        TestHost.runUntil("the coupon row", () -> row.getAdapter().getCount() == 1);
        assertTrue(row.isShown());
        // A row's texts joined as a list string: coupon name, then sales.
        assertEquals("[现金抵用券, 已售77]", TestHost.rows(row).get(0).toString());
        TestHost.clickItem(row, "现金抵用券");
        Activity cash = TestHost.follow(shop);
        final ListView coupons = ((com.handmark.pulltorefresh.library.PullToRefreshListView) cash.findViewById(R.id.group_cash_listview)).getRefreshableView();
        TestHost.runUntil("the shop's coupons", () -> !titles(coupons).isEmpty());
        // The coupon screen lists the shop's three coupons in this exact order.
        assertEquals(List.of("30元代金券", "20元代金券", "10元代金券"), titles(coupons));
    }

    @Test
    public void shopPageListsItsGroupBuysAndCashCoupons() throws Exception {
        final ShopDetailsActivity shop = shopFromHome(2);
        final ListView deals = shop.findViewById(R.id.tuan_shop_list), coupons = shop.findViewById(R.id.quan_shop_list);
        TestHost.runUntil("the shop's group buys", () -> deals.getAdapter().getCount() == 2);
        // On failure, the message prints every row's lines. The second group buy must start with
        // its name and price.
        assertTrue(TestHost.rowLines(deals).toString(), TestHost.rowLines(deals).get(1).startsWith("四人家庭套餐 ¥88"));
        TestHost.clickItem(coupons, "50元代金券");
        Intent coupon = shadowOf(shop).getNextStartedActivity();
        assertEquals(GroupDetailsActivity.class.getName(), coupon.getComponent().getClassName());
        // A cash coupon opens GroupDetailsActivity too, carrying its own id as tuan_id "3".
        assertEquals("3", coupon.getStringExtra("tuan_id"));
    }
}
