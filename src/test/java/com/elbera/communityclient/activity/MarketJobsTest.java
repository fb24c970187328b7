/*
 * Tests the market screens by driving them the way a user would and checking both what they show
 * and what the test server stores. setUp logs a member in before each test. Goods cells are looked
 * up by title through cell(). openMarket, pullUp and nextPage open the market's goods and page
 * through them. Goods go into the cart from a cell's add button. The cart's total and count are
 * then checked, and the order form leads to the order the server records. Each step waits on the
 * screen's state before going on, since the screens fill from asynchronous replies.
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

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The market: the list of markets, a market's goods and cart on to the order form, a product page. */
@RunWith(RobolectricTestRunner.class)
public class MarketJobsTest {

    @Rule
    public final TestRule host = TestHost.rule();

    /**
     * Runs after the host rule is in place, so every test here starts from the main screen with a
     * logged-in member.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.launchMain();
        TestHost.login("13800000000");
    }

    /** The cell of the goods grid with this title. */
    private static View cell(Activity market, String title) {
        // Each cell is built afresh by the adapter with no view to reuse, not taken from the
        // screen, so callers look a cell up again before every click rather than keeping one.
        GridView grid = market.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (TestHost.texts(cell).contains(title)) return cell;
        }
        // Fails with the grid's row texts, so a missing title shows what the grid held instead.
        throw new AssertionError("no " + title + " in " + WaimaiJobsTest.rows(grid));
    }

    @Test
    public void aMarketsGoodsGoOnToAnOrder() throws Exception {
        final Activity list = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), MarketListActivity.class));
        final ListView rows = ((PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
        // The market list holds three rows, and the market under test is the one at position 1.
        TestHost.runUntil("the markets", () -> WaimaiJobsTest.rows(rows).size() == 3);
        assertTrue(WaimaiJobsTest.rows(rows).get(1), WaimaiJobsTest.rows(rows).get(1).contains("邻里便利超市"));
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        final Activity market = TestHost.follow(list);
        TestHost.runUntil("the goods", () -> WaimaiJobsTest.rows(market.findViewById(R.id.grid_view)).size() == 3);
        final ViewGroup decor = (ViewGroup) market.getWindow().getDecorView();
        // Counted before the taps, so the wait below ends only when every layer an add button put
        // on the decor view has gone again.
        final int layers = decor.getChildCount();
        // Two colas and one bag of chips go in first: three items, two distinct goods.
        cell(market, "可乐").findViewById(R.id.body_add).performClick();
        cell(market, "可乐").findViewById(R.id.body_add).performClick();
        cell(market, "薯片").findViewById(R.id.body_add).performClick();
        TestHost.runUntil("the balls landed", () -> decor.getChildCount() == layers);   // each flying ball's layer leaves with it
        GridView grid = market.findViewById(R.id.grid_view);   // a cell of goods in the cart, reused for goods that aren't, shows no minus
        assertEquals(View.GONE, grid.getAdapter().getView(1, cell(market, "可乐"), grid).findViewById(R.id.body_sub).getVisibility());
        // The cart shows ¥14 for those three items.
        assertEquals("¥14", TestHost.text(market, R.id.shopcar_totalprice));
        // The order button is hidden at ¥14, and it is only tapped once the juice has been added.
        assertEquals(View.GONE, market.findViewById(R.id.order_statement).getVisibility());
        cell(market, "橙汁").findViewById(R.id.body_add).performClick();
        // Four items: two colas, the chips and the juice.
        assertEquals("4", TestHost.text(market, R.id.shopcar_msg));
        TestHost.tap(market, R.id.order_statement);
        final Activity form = TestHost.follow(market);
        TestHost.runUntil("the order form", () -> TestHost.text(form, R.id.order_pay_price).startsWith("¥"));
        // The total rises from ¥14 to ¥20 with one juice, so the juice is ¥6.
        assertEquals("¥20", TestHost.text(form, R.id.order_pay_price));   // the red packet needs more than 20
        TestHost.tap(form, R.id.btn_firm_order);
        TestHost.follow(form);
        JsonObject order = TestHost.lastOrder();
        assertEquals("20.00", order.get("amount").getAsString());
        // The order lists three products for four items, because the two colas make one line.
        assertEquals(3, order.getAsJsonArray("products").size());
        TestHost.reenter(market);   // back from the pay screen: the cart is empty and a second order works
        // The cart empties asynchronously after the return, so the count is waited for before the
        // total is read.
        TestHost.runUntil("the emptied cart", () -> TestHost.text(market, R.id.shopcar_msg).equals("0"));
        assertEquals("¥0", TestHost.text(market, R.id.shopcar_totalprice));
        assertEquals(View.GONE, cell(market, "橙汁").findViewById(R.id.body_number).getVisibility());
        // Eight colas make a fresh cart, and the order button must still lead to the next screen
        // after the first order.
        for (int i = 0; i < 8; i++) cell(market, "可乐").findViewById(R.id.body_add).performClick();
        TestHost.tap(market, R.id.order_statement);
        TestHost.follow(market);
    }

    /**
     * Opens the market with the same shop and category the list's second row leads to, then waits
     * until the grid holds the given number of goods.
     */
    private static Activity openMarket(int goods) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MarketDetailsActivity.class);
        intent.putExtra("shop_id", "2");
        intent.putExtra("cate_id", "20");
        intent.putExtra("title", "邻里便利超市");
        intent.putExtra("yysj_status", "1");
        final Activity market = TestHost.launch(intent);
        TestHost.runUntil("the goods", () -> WaimaiJobsTest.rows(market.findViewById(R.id.grid_view)).size() == goods);
        return market;
    }

    /** Scrolls the goods to their end and pulls up, for the next page. */
    private static void pullUp(Activity market) {
        com.handmark.pulltorefresh.library.PullToRefreshScrollView scroll = market.findViewById(R.id.scrollView);
        // Scrolls far past any real content height, so the view rests at its bottom and the pull
        // below counts as a pull-up.
        scroll.getRefreshableView().scrollTo(0, 100000);
        // The negative distance drags upward, which asks for the next page.
        TestHost.pull(scroll, -800);
    }

    /** Pulls up and waits until the grid holds that many goods. */
    private static void nextPage(Activity market, int goods) throws InterruptedException {
        pullUp(market);
        TestHost.runUntil(goods + " goods", () -> ((GridView) market.findViewById(R.id.grid_view)).getAdapter().getCount() == goods);
    }

    /** 25 goods page on by pull-ups: a page the server fails is asked for again, and an emptied cart starts over from page 1. */
    @Test
    public void aMarketsGoodsPageOnAfterAFailureAndAnEmptiedCart() throws Exception {
        // The market starts with three goods. Twenty-two copies of one product, each with its own
        // id from 2100 to 2121, bring it to 25, which pages as 10, 20 and 25.
        com.google.gson.JsonArray products = TestHost.server.data().getAsJsonArray("waimai_products");
        for (int i = 0; i < 22; i++) {
            // Each copy is deep, so changing its id leaves the stored original alone.
            JsonObject copy = TestHost.stored("waimai_products", "product_id", "2001").deepCopy();
            copy.addProperty("product_id", String.valueOf(2100 + i));
            products.add(copy);
        }
        Activity market = openMarket(10);
        nextPage(market, 20);
        // A bare string in place of a product object makes the server fail the request for page 3.
        products.add("a row the server fails on");   // page 3 fails: it is asked for again
        pullUp(market);
        TestHost.runUntil("the failure", () -> "网络异常请检查网网络".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // The bad row goes before the next pull-up, so the retry of page 3 succeeds and brings the
        // grid to 25.
        products.remove(products.size() - 1);
        nextPage(market, 25);
        // With one item in the cart, the bottom bar opens the cart's popup, and its clear button
        // empties the cart.
        cell(market, "可乐").findViewById(R.id.body_add).performClick();
        TestHost.tap(market, R.id.shop_order_bottom);
        TestHost.tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.order_clean));
        // Clearing the cart reloads the goods, and the grid falls back to the first page's ten.
        TestHost.runUntil("page 1 again", () -> ((GridView) market.findViewById(R.id.grid_view)).getAdapter().getCount() == 10);
        // Reaching 20 again shows that paging restarted from page 1 and did not carry on from page
        // 3.
        nextPage(market, 20);
    }

    @Test
    public void aSubCategoryPickedShowsItsGoodsAndTheMarketCanBeAFavourite() throws Exception {
        final Activity market = openMarket(3);
        // Each round either finds the popup showing or taps the category tab once more, so the
        // wait ends on the first tap that opens it.
        TestHost.runUntil("the categories' popup", () -> {   // the tab opens nothing until its categories have come: a user taps again
            android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) return true;
            TestHost.tap(market, R.id.text1);
            return false;
        });
        WaimaiJobsTest.pick(R.id.pop_listview_left, R.id.left_ll, "饮料");
        WaimaiJobsTest.pick(R.id.pop_listview_right, R.id.right_ll, "果汁");
        // Only one product falls in the picked sub-category.
        TestHost.runUntil("the juice alone", () -> WaimaiJobsTest.rows(market.findViewById(R.id.grid_view)).size() == 1);
        // cell() throws unless the one product left is the juice.
        cell(market, "橙汁");
        TestHost.tap(market, R.id.title_right_refresh);
        TestHost.runUntil("the favourite stored", () -> TestHost.server.data().getAsJsonArray("collects").size() == 1);
        // The stored favourite names shop 2, the shop id openMarket passed in.
        assertEquals("2", TestHost.server.data().getAsJsonArray("collects").get(0).getAsJsonObject().get("can_id").getAsString());
    }

    @Test
    public void aProductPageTakesItToTheOrderForm() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowGoodsActivity.class);
        intent.putExtra("product_id", "2003");
        final Activity product = TestHost.launch(intent);
        TestHost.runUntil("the product", () -> TestHost.text(product, R.id.shop_detail_name).equals("薯片"));
        // Product 2003 shows a stock of 5.
        assertEquals("库存:5", TestHost.text(product, R.id.shop_detail_sales_sku));
        TestHost.tap(product, R.id.shop_detail_add);
        TestHost.tap(product, R.id.shop_detail_add);
        // Two taps on the add button give ¥16.
        assertEquals("¥16", TestHost.text(product, R.id.shop_detail_totalprice));
        TestHost.tap(product, R.id.shop_detail_need);
        final Activity form = TestHost.follow(product);
        TestHost.runUntil("the order form", () -> TestHost.text(form, R.id.order_pay_price).startsWith("¥"));
        assertEquals("¥16", TestHost.text(form, R.id.order_pay_price));
        TestHost.tap(form, R.id.btn_firm_order);
        TestHost.follow(form);
        // The server records the amount with two decimals, as on the cart path.
        assertEquals("16.00", TestHost.lastOrder().get("amount").getAsString());
    }
}
