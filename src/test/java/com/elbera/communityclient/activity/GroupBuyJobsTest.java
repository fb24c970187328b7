/*
 * Drives the group-buy screens end to end against TestHost's server data: browsing shops and
 * deals, choosing a count, paying, refunding, cancelling and following a shop. Each test either
 * starts at GrouponActivity and follows the started activities one by one, or opens a later screen
 * directly with the intent extras that screen reads. Loads are asynchronous, so every read of
 * loaded content sits behind a TestHost.runUntil poll. Outcomes are checked both on screen and in
 * TestHost.server.data(), whose members, orders, tuans and collects arrays the server updates as
 * the app calls it.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.dialog.PayBalanceDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Group buys: the list, a shop's deals, a deal, buying and paying, the orders, the tickets. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyJobsTest {

    /**
     * Each test instance gets a TestHost rule built from this member phone number; member() and
     * lastOrder() read the same server data the app talks to.
     */
    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts with the main activity already up even when
        // it then launches another screen directly.
        TestHost.launchMain();
    }

    /**
     * The pull-to-refresh widgets wrap a plain ListView; rows, clicks and adapters are all taken
     * from that inner list.
     */
    private static ListView list(Activity a, int id) {
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /**
     * Always the first entry of the server's members array, the one whose money field the balance
     * assertions check.
     */
    private static JsonObject member() {
        return TestHost.server.data().getAsJsonArray("members").get(0).getAsJsonObject();
    }

    /** From the group-buy list to a deal, bought twice, paid from the balance: the paid order's tickets show. */
    @Test
    public void buyingADealTwiceAndPayingFromTheBalance() throws Exception {
        final Activity groupon = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), GrouponActivity.class));
        final ListView shops = list(groupon, R.id.groupon_listview);
        // The shops arrive asynchronously; more than two rows means the data is in, since an empty
        // row shows at each end of the list.
        TestHost.runUntil("the city's group-buy shops", () -> TestHost.rows(shops).size() > 2);
        // Four rows: an empty row, the two shops, then another empty row.
        assertEquals("[[], [钟楼快餐, 0.0分, ¥18, 快餐, 576m], [老街饺子馆, 0.0分, ¥35, 中餐, 4.7km], []]", TestHost.rows(shops).toString());
        TestHost.clickItem(shops, "老街饺子馆");

        final Activity goods = TestHost.follow(groupon);
        final ListView deals = list(goods, R.id.group_listview);
        TestHost.runUntil("the shop's deals", () -> TestHost.rows(deals).size() > 2);
        TestHost.clickItem(deals, "双人饺子套餐");

        final Activity detail = TestHost.follow(goods);
        TestHost.runUntil("the deal", () -> TestHost.texts(detail).contains("¥30"));
        TestHost.tap(detail, R.id.detail_buy);

        Activity commit = TestHost.follow(detail);
        // One tap raises the count from 1 to 2, so the total is 2 × ¥30 = ¥60.0.
        TestHost.tap(commit, R.id.order_add);
        assertEquals("¥60.0", ((TextView) commit.findViewById(R.id.order_totalprice)).getText().toString());
        TestHost.tap(commit, R.id.order_commit_btn);

        Activity pay = TestHost.follow(commit);
        // The pay screen repeats the ¥60.0 total but prints it with the full-width ￥ sign.
        assertEquals("￥60.0", ((TextView) pay.findViewById(R.id.tv_actual_price)).getText().toString());
        // The balance way must be selected before paying; otherwise the default way is used, as
        // the refusal test below shows.
        TestHost.clickItem((ListView) pay.findViewById(R.id.order_pay_listview), "余额");
        TestHost.tap(pay, R.id.order_pay_btn);
        TestHost.runUntil("the balance dialog", () -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pay_balance_edit)).setText("123456");
        // The password is typed into the dialog before its pay button is tapped.
        TestHost.tap(dialog.findViewById(R.id.pay_balance_pay));

        final Activity order = TestHost.follow(pay);
        TestHost.runUntil("the paid order", () -> TestHost.texts(order).contains("2份"));
        // 100.00 minus the 60.00 order leaves 40.00.
        assertEquals("40.00", member().get("money").getAsString());
        // A paid order has status 5 and one ticket in quan for each unit bought, so two here.
        assertEquals("5", TestHost.lastOrder().get("order_status").getAsString());
        assertEquals(2, TestHost.lastOrder().getAsJsonArray("quan").size());
        assertTrue(TestHost.texts(order).contains("未使用"));
    }

    /** The open group orders, one opened and refunded: the money comes back and the order is cancelled. */
    @Test
    public void refundingAPaidOrderFromTheGroupOrders() throws Exception {
        Activity orders = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), GroupOrderActivity.class));
        final ListView open = ((PullToRefreshListView) orders.findViewById(R.id.list_view)).getRefreshableView();
        TestHost.runUntil("the open group orders", () -> TestHost.rows(open).size() > 0);
        // The first open order carries the shop, the count, the price, the unused state and the
        // refund link in one row.
        assertTrue(TestHost.rows(open).get(0).containsAll(List.of("老街饺子馆", "2份", "￥45", "待使用", "申请退款")));
        TestHost.clickItem(open, "老街饺子馆");

        final Activity detail = TestHost.follow(orders);
        TestHost.runUntil("the order", () -> TestHost.texts(detail).contains("申请退款"));
        assertTrue(TestHost.texts(detail).containsAll(List.of("券码01:", "2023110001   x1", "券码02:", "未使用")));
        // The ticket's QR image must already be set once the page shows.
        assertTrue(((android.widget.ImageView) detail.findViewById(R.id.detail_qr)).getDrawable() != null);
        // On this page the title bar's right button requests the refund.
        TestHost.tap(detail, R.id.title_right_btn);
        TestHost.runUntil("the refund", () -> "申请退款成功".equals(ShadowToast.getTextOfLatestToast()));
        // After the refund the balance reads 190.00, against the 100.00 the other tests start
        // with.
        assertEquals("190.00", member().get("money").getAsString());
        JsonObject order = TestHost.server.data().getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals("-1", order.get("order_status").getAsString());
        // The ticket states are polled again because the page shows 已退款 only some time after the
        // toast.
        TestHost.runUntil("the refunded tickets", () -> TestHost.texts(detail).contains("已退款"));
    }

    /** A shop's cash coupons, one opened, its shop followed and unfollowed; then the member's tickets, one shown as a QR code. */
    @Test
    public void cashCouponsAndTheMembersTickets() throws Exception {
        // CashActivity lists one shop's coupons, identified by these extras rather than by a pick
        // from the group-buy list.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CashActivity.class)
                .putExtra("title", "老街饺子馆").putExtra("shop_id", "1").putExtra("lat", "34.2240").putExtra("lng", "108.9520");
        Activity cash = TestHost.launch(intent);
        final ListView coupons = list(cash, R.id.group_cash_listview);
        TestHost.runUntil("the shop's cash coupons", () -> TestHost.rows(coupons).size() > 2);
        // Exactly three rows: the two empty end rows around a single coupon.
        assertEquals(3, TestHost.rows(coupons).size());
        TestHost.clickItem(coupons, "50元代金券");
        // Cast so the test can read collect_status, which stays null until the follow state has
        // loaded.
        final GroupDetailsActivity detail = (GroupDetailsActivity) TestHost.follow(cash);
        TestHost.runUntil("the coupon and whether its shop is followed", () -> detail.collect_status != null);
        assertTrue(TestHost.texts(detail).contains("¥45"));
        assertTrue(TestHost.texts(detail).contains("团购详情-现金券"));
        // The first tap follows the shop, adding one collects entry whose can_id is the shop id 1.
        TestHost.tap(detail, R.id.title_right_refresh);
        TestHost.runUntil("the follow", () -> TestHost.server.data().getAsJsonArray("collects").size() == 1);
        assertEquals("1", TestHost.server.data().getAsJsonArray("collects").get(0).getAsJsonObject().get("can_id").getAsString());
        // Waiting for the success toast before tapping again ensures the second tap works on the
        // followed state and unfollows.
        TestHost.runUntil("the follow's answer", () -> "success".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.tap(detail, R.id.title_right_refresh);
        TestHost.runUntil("the unfollow", () -> TestHost.server.data().getAsJsonArray("collects").size() == 0);

        Activity wait = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), WaitUseActivity.class));
        final ListView tickets = list(wait, R.id.list_view);
        // The wait needs more than three rows, that is, at least two tickets between the empty end
        // rows.
        TestHost.runUntil("the unused tickets", () -> TestHost.rows(tickets).size() > 3);
        // Row 1 is the first ticket, after the empty top row.
        assertEquals("[50元代金券, 密码：2023110001, 有效期至：2030-01-01, ￥45, x1]", TestHost.rows(tickets).get(1).toString());
        // The adapter builds a fresh view for row 1 and its QR view is clicked directly, because
        // the click listener sits on that view, not on the row.
        tickets.getAdapter().getView(1, null, tickets).findViewById(R.id.ticket_qr).performClick();
        Activity ticket = TestHost.follow(wait);
        assertTrue(TestHost.texts(ticket).contains("密码:2023110001"));
        final android.widget.ImageView code = ticket.findViewById(R.id.iv_second_code);
        // The QR image is drawn off the main thread, so the drawable is polled rather than read at
        // once.
        TestHost.runUntil("the ticket's QR code, loaded off the main thread", () -> code.getDrawable() != null);
    }

    /** The count stops at the deal's limit (max_buy 5) with a tip; the order holds that count. */
    @Test
    public void aCountPastTheLimitIsRefused() throws Exception {
        // stock_type 0 leaves stock out of the cap, so only max_buy 5 limits the count.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCommitOrderActivity.class)
                .putExtra("tuan_id", "1").putExtra("shop_id", "1").putExtra("price", "30").putExtra("title", "双人饺子套餐")
                .putExtra("max_buy", "5").putExtra("stock_num", "0").putExtra("stock_type", "0");
        Activity commit = TestHost.launch(intent);
        // The count starts at 1: four taps reach 5, and the fifth is refused with the tip toast.
        for (int i = 0; i < 5; i++) TestHost.tap(commit, R.id.order_add);
        assertEquals("不能再加啦", ShadowToast.getTextOfLatestToast());
        assertEquals("5", ((TextView) commit.findViewById(R.id.order_number)).getText().toString());
        TestHost.tap(commit, R.id.order_commit_btn);
        TestHost.follow(commit);
        // 5 units × 30 = 150.00, the amount stored on the new order.
        assertEquals("150.00", TestHost.lastOrder().get("amount").getAsString());
    }

    /** A stocked deal with no limit (max_buy 0) goes up to its stock: 10元代金券 with 3 left takes 3. */
    @Test
    public void aStockedDealWithNoLimitTakesUpToItsStock() throws Exception {
        Activity commit = TestHost.open(GroupCommitOrderActivity.class, "tuan_id", "6", "shop_id", "3", "price", "9",
                "title", "10元代金券", "max_buy", "0", "stock_num", "3", "stock_type", "1");
        // With max_buy 0 the stock of 3 is the cap: two taps take the count from 1 to 3, and the
        // third changes nothing.
        for (int i = 0; i < 3; i++) TestHost.tap(commit, R.id.order_add);
        // 3 × ¥9 = ¥27.0, with count and total joined in one string so a single assertion checks
        // both.
        assertEquals("3 ¥27.0", TestHost.text(commit, R.id.order_number) + " " + TestHost.text(commit, R.id.order_totalprice));
    }

    /**
     * Opens the order form for the given deal with max_buy 4 and 3 in stock, taps add the given
     * number of times and submits. The caller then follows to the pay screen or waits for a
     * refusal. With adds 1 the count is 2.
     */
    private static Activity commit(String tuanId, String price, int adds) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupCommitOrderActivity.class)
                .putExtra("tuan_id", tuanId).putExtra("shop_id", "1").putExtra("price", price).putExtra("title", "")
                .putExtra("max_buy", "4").putExtra("stock_num", "3").putExtra("stock_type", "1");
        Activity commit = TestHost.launch(intent);
        for (int i = 0; i < adds; i++) TestHost.tap(commit, R.id.order_add);
        TestHost.tap(commit, R.id.order_commit_btn);
        return commit;
    }

    /** Alipay (its stand-in) leaves the order unpaid; the balance refuses a wrong password, then a short balance; nothing moves. */
    @Test
    public void aPaymentLeavesTheOrderUnpaidWhenAlipayOrTheBalanceRefuses() throws Exception {
        // Two units of the 88 deal make 176, more than the 100.00 balance.
        Activity pay = TestHost.follow(commit("2", "88", 1));
        // No way is picked, so the first row is used and the payment ends with the failure toast.
        TestHost.tap(pay, R.id.order_pay_btn);
        TestHost.runUntil("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.clickItem((ListView) pay.findViewById(R.id.order_pay_listview), "余额");
        TestHost.tap(pay, R.id.order_pay_btn);
        TestHost.runUntil("the balance dialog", () -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText password = dialog.findViewById(R.id.pay_balance_edit);
        password.setText("654321");
        TestHost.tap(dialog.findViewById(R.id.pay_balance_pay));
        TestHost.runUntil("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        password.setText("123456");
        TestHost.tap(dialog.findViewById(R.id.pay_balance_pay));
        // With the right password the balance is still refused, because 176 exceeds 100.00.
        TestHost.runUntil("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // Neither refusal moves money, and the order stays unpaid with pay_status 0.
        assertEquals("100.00", member().get("money").getAsString());
        assertEquals("0", TestHost.lastOrder().get("pay_status").getAsString());
    }

    /** A count the app allowed is refused by the server when the stock has since run short. */
    @Test
    public void anOrderPastTheStockLeftIsRefused() throws Exception {
        // tuans index 1 is lowered to a stock of 1 on the server, while the app still allows a
        // count of 2 from its own extras.
        TestHost.server.data().getAsJsonArray("tuans").get(1).getAsJsonObject().addProperty("stock_num", "1");
        int orders = TestHost.server.data().getAsJsonArray("orders").size();
        Activity commit = commit("2", "88", 1);
        TestHost.runUntil("the refusal", () -> "购买数量超出限制".equals(ShadowToast.getTextOfLatestToast()));
        // A refused order starts no pay screen, and the orders array keeps its earlier size.
        assertEquals(null, shadowOf(commit).getNextStartedActivity());
        assertEquals(orders, TestHost.server.data().getAsJsonArray("orders").size());
    }

    /** The group-buy list once it shows the city's shops. */
    private static GrouponActivity grouponWithShops() throws Exception {
        final GrouponActivity groupon = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), GrouponActivity.class));
        final ListView shops = list(groupon, R.id.groupon_listview);
        // Four rows means both shops are loaded, between the empty end rows.
        TestHost.runUntil("the city's group-buy shops", () -> TestHost.rows(shops).size() == 4);
        return groupon;
    }

    /** The "near" picker's 1km range leaves only the shops within 1km. */
    @Test
    public void theRangePickerFiltersTheShopsByDistance() throws Exception {
        final GrouponActivity groupon = grouponWithShops();
        final ListView shops = list(groupon, R.id.groupon_listview);
        // The range popup lists the city's areas, so the tap waits until mCateItems has loaded.
        TestHost.runUntil("the city's areas", () -> !groupon.mCateItems.isEmpty());   // the range popup lists them
        TestHost.tap(groupon, R.id.groupon_near);
        // Row 1 of the popup's right list is the 1km range, and the click goes to its right_ll
        // view.
        groupon.mRightLv.getAdapter().getView(1, null, groupon.mRightLv).findViewById(R.id.right_ll).performClick();
        // Three rows leave one shop between the empty rows: the one 576m away.
        TestHost.runUntil("the shops within 1km", () -> TestHost.rows(shops).size() == 3);
        assertEquals("[钟楼快餐, 0.0分, ¥18, 快餐, 576m]", TestHost.rows(shops).get(1).toString());
        assertEquals("1km", ((TextView) groupon.findViewById(R.id.groupon_near_txt)).getText().toString());
    }

    /** The category tab's popup of the server's categories: 美食, then 快餐, leaves the fast-food shop. */
    @Test
    public void theCategoryPickerFiltersTheShopsByCategory() throws Exception {
        final GrouponActivity groupon = grouponWithShops();
        final ListView shops = list(groupon, R.id.groupon_listview);
        // The category popup is filled from mTypeItems, so the tab is tapped only once they have
        // loaded.
        TestHost.runUntil("the categories", () -> !groupon.mTypeItems.isEmpty());   // the category popup lists them
        TestHost.tap(groupon, R.id.groupon_type);
        // The popup is found as the application's latest popup window, not through the activity's
        // views.
        ListView left = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview_left);
        assertEquals(List.of("全部", "美食", "超市", "生活服务"), TestHost.rowLines(left));
        MerchantJobsTest.pick(R.id.pop_listview_left, TestHost.rowLines(left).indexOf("美食"));
        // After 美食 is picked on the left, row 1 on the right is 快餐.
        MerchantJobsTest.pick(R.id.pop_listview_right, 1);
        TestHost.runUntil("the fast-food shops", () -> TestHost.rows(shops).size() == 3);
        assertEquals("[钟楼快餐, 0.0分, ¥18, 快餐, 576m]", TestHost.rows(shops).get(1).toString());
        assertEquals("快餐", ((TextView) groupon.findViewById(R.id.groupon_type_txt)).getText().toString());
    }

    /** A deal past its last day shows as expired, with no buy button. */
    @Test
    public void anExpiredDealCannotBeBought() throws Exception {
        // Deal 4 is opened directly as a group deal; its last day has already passed.
        final Activity detail = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class)
                .putExtra("tuan_id", "4").putExtra("type", "group"));
        TestHost.runUntil("the deal", () -> TestHost.texts(detail).contains("快餐单人餐"));
        // An expired deal hides the buy button and shows the status image instead.
        assertEquals(android.view.View.GONE, detail.findViewById(R.id.detail_buy).getVisibility());
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.iv_tuan_status).getVisibility());
    }

    /** An unpaid order cancelled on its page gives the count it took back to the deal's stock. */
    @Test
    public void cancellingAnUnpaidOrderGivesTheStockBack() throws Exception {
        TestHost.follow(commit("2", "88", 1));
        // Buying 2 of deal 2 took its stock from 3 down to 1.
        JsonObject deal = TestHost.stored("tuans", "tuan_id", "2"), order = TestHost.lastOrder();
        assertEquals("1", deal.get("stock_num").getAsString());
        Activity detail = TestHost.open(GroupOrderDetailsActivity.class, "order_id", order.get("order_id").getAsString());
        TestHost.runUntil("the order's page", () -> TestHost.texts(detail).contains("取消订单"));
        // On an unpaid order's page the title bar's right button cancels the order.
        TestHost.tap(detail, R.id.title_right_btn);
        // The poll reads order_status through the order object taken before the cancel, until it
        // reads -1.
        TestHost.runUntil("the cancel", () -> "-1".equals(order.get("order_status").getAsString()));
        // The 2 units come back: 1 + 2 = 3.
        assertEquals("3", deal.get("stock_num").getAsString());
    }
}
