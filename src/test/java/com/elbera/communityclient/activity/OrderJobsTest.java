/*
 * Drives the take-away checkout through Robolectric against TestHost's in-memory server. Each test
 * logs the member in and fills shop 1's cart through confirmDumplings. It then checks the form's
 * total, the record the confirm button stores under "orders", and the screen started next. Because
 * setUp empties "orders" first, order(0) is always the order the test made. payBy and
 * payFromBalance carry the same order on to the pay screen and the balance dialog, and money reads
 * the first member's balance so a test can compare it before and after paying.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.dialog.PayBalanceDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Confirming a take-away order from a shop's cart, and paying it. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Built without a phone number: setUp logs in itself, after the orders are reset.
     */
    @Rule
    public final TestRule host = TestHost.rule();

    /**
     * Order matters here: the orders list is replaced before login and before main launches, so
     * nothing those steps read sees earlier orders.
     */
    @Before
    public void setUp() throws Exception {
        TestHost.server.data().add("orders", new com.google.gson.JsonArray());   // the member's first order
        TestHost.login("13800000000");
        TestHost.launchMain();
    }

    /** Puts portions of dumplings (15.00 and 1.00 packing each) in shop 1's cart and goes on to the order form. */
    static Activity confirmDumplings(int portions) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaimaiDetailsActivity.class);
        intent.putExtra("shop_id", "1");
        intent.putExtra("title", "老街饺子馆");
        intent.putExtra("yysj_status", "1");
        final Activity shop = TestHost.launch(intent);
        // The add button is tapped only after the menu list has more than three rows, so the dish
        // row exists when it is looked up.
        TestHost.runUntil("the menu", () -> WaimaiJobsTest.rows(shop.findViewById(R.id.order_rightlist)).size() > 3);
        // One tap per portion; two portions come to 30.00 of food and 2.00 of packing.
        for (int i = 0; i < portions; i++) TestHost.tap(WaimaiJobsTest.menuRow(shop, "猪肉白菜饺子").findViewById(R.id.body_add));
        TestHost.tap(shop, R.id.order_settlement);
        final Activity form = TestHost.follow(shop);
        // The price label is filled when the server's quote arrives; waiting for the ¥ prefix
        // keeps the asserts from reading it empty.
        TestHost.runUntil("the order form", () -> TestHost.text(form, R.id.order_pay_price).startsWith("¥"));
        return form;
    }

    /**
     * Reads the server's store rather than the screen, so the asserts check what the app actually
     * sent.
     */
    private static JsonObject order(int i) {
        return TestHost.server.data().getAsJsonArray("orders").get(i).getAsJsonObject();
    }

    @Test
    public void confirmingStoresTheOrderWithItsNoteAndGoesOnToPay() throws Exception {
        final Activity form = confirmDumplings(2);
        // 30 less the first-order 3, less the red packet 4 (27 passes its minimum 20; no tier at 27), plus delivery 3 and packing 2
        assertEquals("¥28", TestHost.text(form, R.id.order_pay_price));
        // With an address on file the title joins its contact and phone with two spaces; the
        // no-address test sees a prompt there instead.
        assertEquals("张三  13800000000", TestHost.text(form, R.id.title));

        ListView tips = form.findViewById(R.id.order_tip);
        // Row 1 of the tip list opens the note screen; performItemClick needs the row view, its
        // position and its id.
        tips.performItemClick(tips.getChildAt(1), 1, 1);
        Activity note = TestHost.follow(form);
        ((EditText) note.findViewById(R.id.note_et)).setText("多放醋");
        TestHost.tap(note, R.id.note_commit_btn);
        // The form is resumed by hand so that what it reloads in onResume, the note among it, is
        // in place before confirming.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(form);

        TestHost.tap(form, R.id.btn_firm_order);
        Activity pay = TestHost.follow(form);
        assertEquals(OrderPayActivity.class, pay.getClass());
        JsonObject order = order(0);
        // The stored amount is the shown ¥28 written with two decimals.
        assertEquals("28.00", order.get("amount").getAsString());
        assertEquals("多放醋", order.get("note").getAsString());
        assertEquals("1", order.get("hongbao_id").getAsString());
        assertEquals("张三", order.get("contact").getAsString());
        assertEquals(2, order.getAsJsonArray("products").get(0).getAsJsonObject().get("product_number").getAsInt());
        assertEquals(order.get("order_id").getAsString(), pay.getIntent().getStringExtra("order_id"));
        // The red packet counted in the total is marked used (status "1") once the order is
        // stored.
        assertEquals("1", TestHost.server.data().getAsJsonArray("hongbaos").get(0).getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void confirmingWithoutAnAddressIsRefusedUnlessPickedUp() throws Exception {
        // An empty address list leaves the form with no delivery address.
        TestHost.server.data().add("addrs", new com.google.gson.JsonArray());
        TestHost.stored("waimai", "shop_id", "1").addProperty("is_ziti", "1");   // the shop offers pickup
        Activity form = confirmDumplings(2);
        assertEquals("请选择收货地址", TestHost.text(form, R.id.title));
        TestHost.tap(form, R.id.btn_firm_order);
        // The refusal stores no order and starts no screen.
        assertEquals("请先选择地址!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestHost.server.data().getAsJsonArray("orders").size());
        assertEquals(null, shadowOf(form).getNextStartedActivity());
        // After pickup is chosen the same button goes on, and the order is stored with pei_type
        // "3".
        TestHost.tap(form, R.id.confirm_pickup);
        TestHost.tap(form, R.id.btn_firm_order);
        assertEquals(OrderPayActivity.class, TestHost.follow(form).getClass());
        assertEquals("3", order(0).get("pei_type").getAsString());
    }

    /** Confirms two portions of dumplings (28.00 to pay) and picks the payment method at this row of the pay screen. */
    private static Activity payBy(int method) throws Exception {
        Activity form = confirmDumplings(2);
        TestHost.tap(form, R.id.btn_firm_order);
        Activity pay = TestHost.follow(form);
        // The pay screen uses a full-width yuan sign and two decimals, where the form showed ¥28.
        assertEquals("￥28.00", TestHost.text(pay, R.id.tv_actual_price));
        ListView methods = pay.findViewById(R.id.order_pay_listview);
        // method is a row of the pay list: the tests use 0 for Alipay, 1 for WeChat and 2 for the
        // balance.
        methods.performItemClick(methods.getChildAt(method), method, method);
        TestHost.tap(pay, R.id.order_pay_btn);
        return pay;
    }

    private static String money() {
        return TestHost.server.data().getAsJsonArray("members").get(0).getAsJsonObject().get("money").getAsString();
    }

    /** Types the password into the balance dialog once it shows, and pays. */
    private static void payFromBalance() throws Exception {
        // The dialog shows only after the pay tap's request returns, so it is waited for rather
        // than read at once.
        TestHost.runUntil("the balance dialog", () -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pay_balance_edit)).setText("123456");
        TestHost.tap(dialog.findViewById(R.id.pay_balance_pay));
    }

    @Test
    public void payingFromTheBalanceTakesTheAmountOffAndPaysTheOrder() throws Exception {
        final Activity pay = payBy(2);
        payFromBalance();
        Activity details = TestHost.follow(pay);
        assertEquals(MarketOrderDetails.class, details.getClass());
        assertEquals("余额支付成功", ShadowToast.getTextOfLatestToast());
        // 100.00 less the 28.00 order leaves 72.00.
        assertEquals("72.00", money());
        assertEquals("1", order(0).get("pay_status").getAsString());
        TestHost.runUntil("the progress tab's payment step", () -> TestHost.texts(details).contains("您的订单已支付"));
        org.junit.Assert.assertFalse(TestHost.texts(details).contains("请尽快付款"));
    }

    @Test
    public void aBalanceTooShortIsRefused() throws Exception {
        // Set below the 28.00 owed before paying, so the server must refuse.
        TestHost.server.data().getAsJsonArray("members").get(0).getAsJsonObject().addProperty("money", "20.00");
        payBy(2);
        payFromBalance();
        TestHost.runUntil("the refusal", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        // Neither the balance nor the order's pay status changes.
        assertEquals("20.00", money());
        assertEquals("0", order(0).get("pay_status").getAsString());
    }

    @Test
    public void alipayAndWechatLeaveTheOrderUnpaid() throws Exception {
        final Activity pay = payBy(0);
        // Alipay answers with a failure, yet a trade number is already stored on the order.
        TestHost.runUntil("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        final String alipayTrade = order(0).get("trade_no").getAsString();
        ListView methods = pay.findViewById(R.id.order_pay_listview);
        methods.performItemClick(methods.getChildAt(1), 1, 1);
        TestHost.tap(pay, R.id.order_pay_btn);
        // WeChat replaces trade_no, so waiting for it to change shows the second request reached
        // the server.
        TestHost.runUntil("a WeChat trade number", () -> !order(0).get("trade_no").getAsString().equals(alipayTrade));
        assertEquals("0", order(0).get("pay_status").getAsString());
        assertEquals("100.00", money());
        assertEquals(null, shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void theTierAndRedPacketCountOnlyWhenPayingOnLine() throws Exception {
        final Activity form = confirmDumplings(4);
        // 60 less the first-order 3 = 57, less the tier of 50 (10) = 47, less the red packet 4 = 43, plus delivery 3 and packing 4
        assertEquals("¥50", TestHost.text(form, R.id.order_pay_price));
        ListView ways = form.findViewById(R.id.order_pay_way);
        // getView builds a fresh row from the adapter and its radio button is clicked directly.
        ways.getAdapter().getView(1, null, ways).findViewById(R.id.payway_radio_btn).performClick();   // cash on delivery
        // Cash on delivery drops the tier and the red packet: 60 less the first-order 3 is 57,
        // plus delivery 3 and packing 4 gives 64.
        assertEquals("¥64", TestHost.text(form, R.id.order_pay_price));
        TestHost.tap(form, R.id.btn_firm_order);
        // Without online payment the form goes straight to the order details and skips the pay
        // screen.
        assertEquals(MarketOrderDetails.class, TestHost.follow(form).getClass());
        assertEquals("64.00", order(0).get("amount").getAsString());
        assertEquals("0", order(0).get("online_pay").getAsString());
        // The red packet stays unused ("0") because it was not counted.
        assertEquals("0", TestHost.server.data().getAsJsonArray("hongbaos").get(0).getAsJsonObject().get("status").getAsString());
    }
}
