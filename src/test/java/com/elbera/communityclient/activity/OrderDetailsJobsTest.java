/*
 * Drives each order kind's screens (take-away, errand, housekeeping, repair and group buy). They
 * are opened directly with an order_id extra or from the orders tab. The tests check both what the
 * screens show and the server's stored orders, member balance and order_logs. A detail screen's
 * progress fields are checked first; tapping tv_shop comes before the checks of its detail fields.
 * The helpers read server state: an order by id, member 1's money, and one order's log texts in
 * stored order.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.model.AllOrder;
import com.elbera.communityclient.server.CommunityServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** An order's progress and detail pages for each kind, and their cancel, confirm and urge buttons. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailsJobsTest {

    /**
     * The rule is given a phone number, so the orders and balance read here belong to that member
     * without a separate login.
     */
    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    static Activity open(Class<? extends Activity> screen, String orderId) {
        // Starts the screen directly, with the order's id as the "order_id" extra, skipping the
        // orders tab.
        return TestHost.open(screen, "order_id", orderId);
    }

    /** The order's page as the orders tab opens it from the order's row. */
    static Activity fromOrdersTab(String orderId) throws Exception {
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.order_page);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.all_listview)).getRefreshableView();
        // The tab must hold all ten orders before the search, or an order still loading would not
        // be found.
        TestHost.runUntil("the orders", () -> list.getAdapter().getCount() == 10);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            // Only AllOrder rows are compared, and the first row whose order_id matches is
            // clicked.
            if (row instanceof AllOrder && orderId.equals(((AllOrder) row).order_id)) {
                TestHost.clickItem(list, i);
                return TestHost.follow(main);
            }
        }
        // Reached only when no row carries the id, so a wrong id fails with that id named.
        throw new AssertionError("no row of order " + orderId);
    }

    static JsonObject order(String orderId) {
        return TestHost.stored("orders", "order_id", orderId);
    }

    static String money() {
        // Member uid "1"'s balance as the server stores it, for example "100.00".
        return TestHost.stored("members", "uid", "1").get("money").getAsString();
    }

    static List<String> logs(String orderId) {
        List<String> out = new ArrayList<>();
        for (JsonElement l : TestHost.server.data().getAsJsonArray("order_logs")) {
            JsonObject log = l.getAsJsonObject();
            // Keeps only this order's log texts, in the order the server holds them.
            if (log.get("order_id").getAsString().equals(orderId)) out.add(log.get("log").getAsString());
        }
        return out;
    }

    static void waitText(Activity screen, int id, String text) throws InterruptedException {
        TextView view = screen.findViewById(id);
        // Polls until the view shows exactly the text. The text also serves as the wait's label.
        TestHost.runUntil(text, () -> text.equals(view.getText().toString()));
    }

    @Test
    public void takeAwayProgressShowsTheStepsAndConfirmsTheOrder() throws Exception {
        Activity screen = open(MarketOrderDetails.class, "101");
        // Order 101 starts in 配送中, so the common button confirms receipt.
        waitText(screen, R.id.details_schedule_status, "配送中");
        String steps = String.join(" ", TestHost.rowLines((ListView) screen.findViewById(R.id.order_schedule_listview)));
        assertTrue(steps, steps.contains("您的订单已提交") && steps.contains("商家已接单"));
        TestHost.tap(screen, R.id.tv_common_btn);
        waitText(screen, R.id.details_schedule_status, "已完成");
        // Confirming stores order_status "8", and the same button then offers 去评价.
        assertEquals("8", order("101").get("order_status").getAsString());
        assertEquals("去评价", ((TextView) screen.findViewById(R.id.tv_common_btn)).getText().toString());
    }

    @Test
    public void takeAwayDetailShowsTheOrderAndUrgesIt() throws Exception {
        Activity screen = open(MarketOrderDetails.class, "101");
        TestHost.tap(screen, R.id.tv_shop);
        waitText(screen, R.id.details_shop_name, "老街饺子馆");
        // The detail view shows the order's total with its 合计 prefix.
        assertEquals("合计￥33.00", ((TextView) screen.findViewById(R.id.details_totalprice)).getText().toString());
        TestHost.tap(screen, R.id.detail_bottom_reminder);
        TestHost.runUntil("the urge", () -> "催单成功".equals(ShadowToast.getTextOfLatestToast()));
        // A successful urge both toasts 催单成功 and adds a log to order 101.
        assertTrue(logs("101").contains("您催了单"));
    }

    @Test
    public void errandProgressCancelsTheUnpaidOrder() throws Exception {
        Activity screen = fromOrdersTab("103");
        waitText(screen, R.id.details_schedule_status, "待付款");
        // Order 103 is unpaid. Cancelling moves it to 已取消 and stores order_status "-1".
        TestHost.tap(screen, R.id.run_details_exit_order);
        waitText(screen, R.id.details_schedule_status, "已取消");
        assertEquals("-1", order("103").get("order_status").getAsString());
        TestHost.tap(screen, R.id.tv_shop);
        waitText(screen, R.id.run_details_status, "已取消");
        // After cancelling the unpaid order, the balance must read 100.00.
        assertEquals("100.00", money());
    }

    /** Paying errand 103 from its progress tab, back from the pay screen, then from its details tab: each exit opens the errand. */
    @Test
    public void anErrandPaidFromItsPagesOpensAsAnErrand() throws Exception {
        Activity screen = fromOrdersTab("103");
        waitText(screen, R.id.details_schedule_status, "待付款");
        TestHost.tap(screen, R.id.tv_common_btn);
        Activity pay = TestHost.follow(screen);
        // Backing out of the pay screen must reopen the errand's own screen, not a generic order
        // page.
        TestHost.tap(pay, R.id.title_back);
        Activity again = TestHost.follow(pay);
        assertTrue(again instanceof RunOrderDetailsActivity);
        TestHost.tap(again, R.id.tv_shop);
        waitText(again, R.id.run_details_status, "待付款");
        TestHost.tap(again, R.id.tv_detail_common_btn);
        pay = TestHost.follow(again);
        // The balance payment is the one HouseJobsTest uses. The screen it leads to must again be
        // the errand's.
        HouseJobsTest.payByBalance(pay);
        assertTrue(TestHost.follow(pay) instanceof RunOrderDetailsActivity);
        // A paid order stores pay_status "1".
        assertEquals("1", order("103").get("pay_status").getAsString());
    }

    @Test
    public void houseKeepingCancelledAfterPayingGivesTheMoneyBack() throws Exception {
        Activity screen = open(HouseKeepOrderDetailsActivity.class, "106");
        waitText(screen, R.id.details_schedule_status, "待接单");
        TestHost.tap(screen, R.id.run_details_exit_order);
        waitText(screen, R.id.details_schedule_status, "已取消");
        TestHost.tap(screen, R.id.tv_shop);
        waitText(screen, R.id.details_status, "已取消");
        // Order 106 was paid. After it is cancelled, the balance reads 130.00, 30.00 above the
        // 100.00 the unpaid cancel leaves.
        assertEquals("130.00", money());
    }

    @Test
    public void repairProgressConfirmsTheFinishedWork() throws Exception {
        Activity screen = open(RepairOrderDetailsActivity.class, "107");
        // Order 107 waits for the member's confirmation, which the common button gives.
        waitText(screen, R.id.details_schedule_status, "待确认");
        TestHost.tap(screen, R.id.tv_common_btn);
        waitText(screen, R.id.details_schedule_status, "已完成");
        assertEquals("8", order("107").get("order_status").getAsString());
        TestHost.tap(screen, R.id.tv_shop);
        waitText(screen, R.id.tv_detail_common_btn, "去评价");
    }

    @Test
    public void groupBuyDetailShowsTheDealAndItsCoupon() throws Exception {
        Activity screen = open(GroupOrderDetailsActivity.class, "1002");
        // The deal's count text 1份 appears only once the reply is applied. The price and 去评价 are
        // checked after it.
        TestHost.runUntil("the deal", () -> TestHost.texts(screen.getWindow().getDecorView()).contains("1份"));
        List<String> texts = TestHost.texts(screen.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("￥15.00") && texts.contains("去评价"));
    }

    @Test
    public void ordersListConfirmButtonCompletesTheOrder() throws Exception {
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.order_page);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.all_listview)).getRefreshableView();
        TestHost.runUntil("the orders", () -> list.getAdapter().getCount() == 10);
        // Row 3 of the orders tab is order 101, whose button reads 确认完成.
        View row = list.getAdapter().getView(3, null, list);
        TextView button = row.findViewById(R.id.tv_comment_btn);
        assertEquals("确认完成", button.getText().toString());
        button.performClick();
        // The list is read again until row 3 shows 去评价, proving the row was refreshed after the
        // confirm.
        TestHost.runUntil("the confirmed order", () -> TestHost.rowLines(list).get(3).contains("去评价"));
        assertEquals("8", order("101").get("order_status").getAsString());
    }

    @Test
    public void houseKeepingListCancelButtonCancelsTheOrder() throws Exception {
        Activity screen = TestHost.open(HouseKeepOrderActivity.class);
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.list_view)).getRefreshableView();
        TestHost.runUntil("the open orders", () -> list.getAdapter().getCount() == 1);
        // The cancel button is taken from a freshly built view of row 0. The cancelled order must
        // drop out of this list of open orders.
        list.getAdapter().getView(0, null, list).findViewById(R.id.cancel_order_btn).performClick();
        TestHost.runUntil("the cancelled order gone", () -> list.getAdapter().getCount() == 0);
        assertEquals("-1", order("106").get("order_status").getAsString());
    }

    @Test
    public void aDoneOrderIsNotUrged() throws Exception {
        Activity screen = open(MarketOrderDetails.class, "102");
        TestHost.tap(screen, R.id.tv_shop);
        waitText(screen, R.id.details_shop_name, "邻里便利超市");
        // Counts order 102's logs before the tap, so the check below proves the refused urge added
        // none.
        int steps = logs("102").size();
        TestHost.tap(screen, R.id.detail_bottom_reminder);
        // The refusal toast is checked with no wait, right after the tap.
        assertEquals("当前状态不可催单", ShadowToast.getTextOfLatestToast());
        assertEquals(steps, logs("102").size());
    }

    @Test
    public void aTakeAwayOrderMadeInTheAppOpensWithItsDishesAndIsCancelled() throws Exception {
        // Builds the order form for two portions of dumplings through OrderJobsTest, then submits
        // it.
        Activity form = OrderJobsTest.confirmDumplings(2);
        TestHost.tap(form, R.id.btn_firm_order);
        TestHost.follow(form);
        // The id of the order just made is read from the server, so the test works whatever id it
        // gets.
        String id = TestHost.lastOrder().get("order_id").getAsString();
        Activity screen = open(MarketOrderDetails.class, id);
        waitText(screen, R.id.details_schedule_status, "待付款");
        // A new order has exactly one log, the submission.
        assertEquals(List.of("您的订单已提交"), logs(id));
        assertTrue(String.join(" ", TestHost.rowLines((ListView) screen.findViewById(R.id.order_schedule_listview))).contains("您的订单已提交"));
        TestHost.tap(screen, R.id.tv_shop);
        waitText(screen, R.id.details_shop_name, "老街饺子馆");
        assertEquals("合计￥26.00", TestHost.text(screen, R.id.details_totalprice));
        assertEquals(List.of("猪肉白菜饺子 x2 ¥15"), TestHost.rowLines((ListView) screen.findViewById(R.id.details_orderlist)));
        assertEquals("￥3.0 ￥2.0", TestHost.text(screen, R.id.tv_send_fee) + " " + TestHost.text(screen, R.id.tv_package_fee));
        // Cancelling from the detail view must show 已取消 there and store order_status "-1".
        TestHost.tap(screen, R.id.details_exit_order);
        waitText(screen, R.id.details_status, "已取消");
        assertEquals("-1", order(id).get("order_status").getAsString());
    }
}
