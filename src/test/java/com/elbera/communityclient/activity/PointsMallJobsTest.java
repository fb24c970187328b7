/*
 * Tests the points log and the points mall against the test server, with the rule logging a member
 * in and setUp opening the main screen. Mall orders are checked as the server stores them: index 0
 * is the order the data starts with, and index 1 is the one a test places. pickAddress must be
 * called right after tapping an address field, because it answers the picker request that tap
 * started. exchange opens the direct exchange screen for a stored product and submits it. The
 * tests check the member's points, balance and the products' stock on the server after ordering,
 * paying, confirming and cancelling.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.dialog.PayBalanceDialog;
import com.elbera.communityclient.model.Data;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The points log and the points mall: the cart's order, a direct exchange, and the mall's orders. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallJobsTest {

    /**
     * The host rule is given a mobile here, and the tests rely on that member being logged in from
     * the start.
     */
    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = TestHost.launchMain();
    }

    private static JsonObject mallOrder(int index) {
        return TestHost.server.data().getAsJsonArray("mall_orders").get(index).getAsJsonObject();
    }

    /** What the address picker hands back, for an address the member's address book holds. */
    private static void pickAddress(Activity from) {
        // The address is added to the server's address book under id 7, the same id handed back
        // below, and replaces any address list the data held.
        JsonObject stored = new JsonObject();
        for (String[] f : new String[][]{{"addr_id", "7"}, {"uid", "1"}, {"contact", "张三"}, {"addr", "雁塔区小寨路1号"}, {"house", "3号楼2单元"}}) {
            stored.addProperty(f[0], f[1]);
        }
        com.google.gson.JsonArray book = new com.google.gson.JsonArray();
        book.add(stored);
        TestHost.server.data().add("addrs", book);
        Data address = new Data();
        address.addr_id = "7";
        address.contact = "张三";
        address.mobile = "13800000000";
        address.addr = "雁塔区小寨路1号";
        address.house = "3号楼2单元";
        // The most recently started screen is taken to be the address picker, and it is answered
        // with the chosen address.
        Intent picker = shadowOf(from).getNextStartedActivity();
        shadowOf(from).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("address", address));
    }

    @Test
    public void pointsLogLeadsToTheMall() throws Exception {
        TestHost.tap(main, R.id.self_page);
        TestHost.tap(main, R.id.point_ll);
        Activity points = TestHost.follow(main);
        // The member starts with 500 points.
        TestHost.runUntil("the points log", () -> TestHost.text(points, R.id.integral).equals("500"));
        // The log's newest entry comes first: its title, then its signed points.
        assertEquals(Arrays.asList("消费送积分", "+480"), TestHost.texts(points.findViewById(R.id.listview)).subList(0, 2));
        TestHost.tap(points, R.id.integral_button);
        Activity mall = TestHost.follow(points);
        TestHost.runUntil("the mall's products", () -> ((GridView) mall.findViewById(R.id.mall_goods_gv)).getCount() == 3);
        assertTrue(TestHost.texts(mall.findViewById(R.id.mall_title_gv)).contains("数码配件"));
    }

    @Test
    public void aCartOrderTakesThePointsAndIsPaidFromTheBalance() throws Exception {
        TestHost.tap(main, R.id.self_page);
        // The mall is the fourth row of the mine tab's first list.
        shadowOf((ListView) main.findViewById(R.id.first_lv)).performItemClick(3);
        Activity mall = TestHost.follow(main);
        GridView goods = mall.findViewById(R.id.mall_goods_gv);
        TestHost.runUntil("the mall's products", () -> goods.getCount() == 3);
        // One each of the first two products makes up the cart.
        TestHost.tap(TestHost.shown(goods, 0).findViewById(R.id.found_add_iv));
        TestHost.tap(TestHost.shown(goods, 1).findViewById(R.id.found_add_iv));
        TestHost.tap(mall, R.id.found_shopcar_iv);
        Activity commit = TestHost.follow(mall);
        // The cart costs 400 points and ¥9.9 in cash.
        assertEquals("400积分 + ¥9.9", TestHost.text(commit, R.id.found_total_tv));
        TestHost.tap(commit, R.id.confirm_order_address);
        pickAddress(commit);
        TestHost.tap(commit, R.id.found_commit_btn);
        Activity pay = TestHost.follow(commit);
        // Committing takes the points at once, 500 less 400, while the order stays unpaid.
        assertEquals("100", TestHost.member("13800000000").get("jifen").getAsString());
        assertEquals("0", mallOrder(1).get("pay_status").getAsString());
        TestHost.tap(pay, R.id.money_pay_layout);
        TestHost.tap(pay, R.id.confirm_pay_btn);
        TestHost.runUntil("the password dialog", () -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pay_balance_edit)).setText("123456");
        TestHost.tap(dialog.findViewById(R.id.pay_balance_pay));
        Activity detail = TestHost.follow(pay);
        // Paying from the balance takes ¥9.9 off 100.00, leaving 90.10, and marks the order paid.
        assertEquals("90.10", TestHost.member("13800000000").get("money").getAsString());
        assertEquals("1", mallOrder(1).get("pay_status").getAsString());
        TestHost.runUntil("the order's detail", () -> TestHost.texts(detail.findViewById(R.id.order_detail_lv)).contains("不锈钢保温杯"));
        assertEquals("张三", TestHost.text(detail, R.id.order_contact_tv));
    }

    /** A cart kept from an earlier run, with a product of a category not opened now: the order takes the whole cart. */
    @Test
    public void aCartKeptFromAnEarlierRunIsOrderedWhole() throws Exception {
        // A saved cart maps product ids to quantities: one of product 1 and one of product 3, two
        // items worth 900 points.
        com.elbera.communityclient.model.FoundGoods kept = new com.elbera.communityclient.model.FoundGoods();
        kept.maps = new java.util.HashMap<>();
        kept.maps.put("1", 1);
        kept.maps.put("3", 1);
        kept.number = 2;
        kept.jifen = 900;
        com.elbera.communityclient.model.FoundNumberCache.getInstance().saveAccount(kept, FoundActivity.KEY);
        // Raising the member to 1000 points covers the 900 the kept cart needs.
        TestHost.member("13800000000").addProperty("jifen", "1000");
        Activity found = TestHost.open(FoundActivity.class, "cate_id", "1");
        TestHost.runUntil("the category's products", () -> TestHost.texts(found).contains("环保购物袋"));
        TestHost.tap(found, R.id.found_commit_btn);
        Activity commit = TestHost.follow(found);
        TestHost.tap(commit, R.id.confirm_order_address);
        pickAddress(commit);
        TestHost.tap(commit, R.id.found_commit_btn);
        TestHost.follow(commit);
        // The order carries the whole kept cart, both products and all 900 points, though only
        // category 1 was opened.
        assertEquals("900", mallOrder(1).get("jifen").getAsString());
        assertEquals(2, mallOrder(1).getAsJsonArray("product_list").size());
    }

    /** IntegralExchangeActivity as a product's page would open it (nothing in the app opens it), number times the add button. */
    private IntegralExchangeActivity exchange(String productId, int number) throws Exception {
        JsonObject stored = null;
        // Finds the stored product with the given id, and its JSON is turned into the Data the
        // screen expects in its extras.
        for (com.google.gson.JsonElement p : TestHost.server.data().getAsJsonArray("mall_products")) {
            if (p.getAsJsonObject().get("product_id").getAsString().equals(productId)) stored = p.getAsJsonObject();
        }
        Data product = new com.google.gson.Gson().fromJson(stored, Data.class);
        IntegralExchangeActivity exchange = TestHost.launch(new Intent(main, IntegralExchangeActivity.class).putExtra("record_data", product));
        // The add button is tapped number times before the address is picked and the exchange
        // committed.
        for (int i = 0; i < number; i++) TestHost.tap(exchange, R.id.iv_record_add);
        TestHost.tap(exchange, R.id.confirm_order_address);
        pickAddress(exchange);
        TestHost.tap(exchange, R.id.bt_commit);
        return exchange;
    }

    @Test
    public void anExchangeTakesThePointsAndShowsInTheRecords() throws Exception {
        IntegralExchangeActivity exchange = exchange("1", 2);
        // Two taps on product 1 need 200 points.
        assertEquals("200", TestHost.text(exchange, R.id.tv_need_product_points));
        Activity records = TestHost.follow(exchange);
        // The points drop from 500 to 300, and the product's stock from 20 to 18.
        assertEquals("300", TestHost.member("13800000000").get("jifen").getAsString());
        assertEquals("18", TestHost.server.data().getAsJsonArray("mall_products").get(0).getAsJsonObject().get("sku").getAsString());
        View list = records.findViewById(R.id.record_listview);
        TestHost.runUntil("the records", () -> TestHost.texts(list).contains("-200积分"));
        assertEquals("环保购物袋", TestHost.texts(list).get(0));
        // An unknown token makes the server refuse the records request, and the screen must still
        // close its loading dialog.
        com.elbera.communityclient.utils.SharedPreferencesUtil.saveData(main, "token", "expired");   // refused: the loading dialog closes
        TestHost.open(RecordActivity.class);
        TestHost.runUntil("the refusal", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anExchangeShortOfPointsIsRefused() throws Exception {
        exchange("3", 1);
        TestHost.runUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null
                && TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("积分不足"));
        // The refusal changes nothing: the points stay at 500 and no order is added to the one the
        // data starts with.
        assertEquals("500", TestHost.member("13800000000").get("jifen").getAsString());
        assertEquals(1, TestHost.server.data().getAsJsonArray("mall_orders").size());
    }

    @Test
    public void theMallsOrdersAreConfirmedAndCancelledWithThePointsBack() throws Exception {
        exchange("1", 1);
        // One of product 1 takes 100 points, leaving 400.
        TestHost.runUntil("the exchange", () -> "400".equals(TestHost.member("13800000000").get("jifen").getAsString()));
        Intent toMall = new Intent(main, MallActivity.class);
        Activity mall = TestHost.launch(toMall);
        TestHost.tap(mall, R.id.found_order_ll);
        Activity orders = TestHost.follow(mall);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) orders.findViewById(R.id.found_order_lv)).getRefreshableView();
        // Four rows: the two orders plus the list's header and footer.
        TestHost.runUntil("the mall's orders", () -> list.getCount() == 4);
        assertEquals("订单已发货", ((TextView) TestHost.shown(list, 1).findViewById(R.id.order_status_tv)).getText().toString());
        // Row 1 holds the shipped order, the one the data starts with; confirming it sets that
        // order's status to 8.
        TestHost.tap(TestHost.shown(list, 1).findViewById(R.id.order_right_btn));
        TestHost.runUntil("the receipt", () -> "已确认收货".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8", mallOrder(0).get("order_status").getAsString());
        // Row 0 holds the new exchange, and cancelling it after the confirm dialog returns the 100
        // points and the product's stock to 20.
        TestHost.tap(TestHost.shown(list, 0).findViewById(R.id.order_right_btn));
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        TestHost.runUntil("the cancel", () -> "订单已取消！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("-1", mallOrder(1).get("order_status").getAsString());
        assertEquals("500", TestHost.member("13800000000").get("jifen").getAsString());
        assertEquals("20", TestHost.server.data().getAsJsonArray("mall_products").get(0).getAsJsonObject().get("sku").getAsString());
    }

    @Test
    public void aCategoryListsItsProductsAndAProductItsDetail() throws Exception {
        Activity mall = TestHost.launch(new Intent(main, MallActivity.class));
        GridView cates = mall.findViewById(R.id.mall_title_gv);
        TestHost.runUntil("the mall's categories", () -> cates.getCount() > 2);
        shadowOf(cates).performItemClick(1);
        Activity found = TestHost.follow(mall);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) found.findViewById(R.id.found_lv)).getRefreshableView();
        TestHost.runUntil("the category's products", () -> TestHost.texts(list).contains("数据线"));
        assertEquals(3, list.getCount());                // one product, the header and the footer
        // Position 1 is the first product, just past the header.
        shadowOf(list).performItemClick(1);
        Activity detail = TestHost.follow(found);
        TestHost.runUntil("the product's detail", () -> "数据线".equals(TestHost.text(detail, R.id.found_name_tv)));
        // The detail shows the product's price of 800 points.
        assertEquals("800", TestHost.text(detail, R.id.found_point_tv));
        IntegralUseActivity rules = TestHost.launch(new Intent(main, IntegralUseActivity.class));
        assertEquals("积分使用规则", TestHost.text(rules, R.id.title_name));
    }
}
