/*
 * Walks from the home tab to a shop's discount screen, types an amount and checks the price, the
 * pay intent and the stored order. setUp launches the main screen before each test, and discountOf
 * uses it as the start. discountOf waits at each step for data loaded from the fake server before
 * it taps. confirm follows the screen that the confirm button starts, and the order it checks is
 * the last one in the server's "orders".
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Paying a shop with its discount, and the member's discount orders. */
@RunWith(RobolectricTestRunner.class)
public class DiscountJobsTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    /**
     * Main screen launched fresh for each test. It is the only way into the shops and the orders
     * tab.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        main = TestHost.launchMain();
    }

    /** The discount screen of the home tab's shop at the position, once its rule has come. */
    private ShopDiscountActivity discountOf(int position) throws Exception {
        final ListView stores = main.findViewById(R.id.store_lv);
        // The home tab's shop list is filled by a request, so clicks wait until all four shops
        // have come.
        TestHost.runUntil("the home tab's shops", () -> stores.getCount() == 4);
        stores.performItemClick(stores.getAdapter().getView(position, null, stores), position, position);
        final ShopDetailsActivity shop = (ShopDetailsActivity) TestHost.follow(main);
        // The discount entry is only shown once the shop's page has loaded.
        TestHost.runUntil("the shop's page", () -> shop.findViewById(R.id.detail_order_youhui).isShown());
        TestHost.tap(shop, R.id.detail_order_youhui);
        final ShopDiscountActivity discount = (ShopDiscountActivity) TestHost.follow(shop);
        final TextView rule = discount.findViewById(R.id.tv_discount_info);
        // An empty rule text means the discount has not yet come from the server, and prices typed
        // before then would not take it into account.
        TestHost.runUntil("the shop's rule", () -> rule.getText().length() > 0);
        return discount;
    }

    /** Confirms the discount screen's amount and follows it to the payment screen, once the order is stored. */
    private static Intent confirm(ShopDiscountActivity discount) throws Exception {
        TestHost.tap(discount, R.id.confirm_btn);
        // The confirm tap only starts the payment screen after the order is stored, so following
        // it also waits for the order.
        return TestHost.follow(discount).getIntent();
    }

    @Test
    public void aStepDiscountIsTakenOffTheAmountAndTheOrderGoesOnToPayment() throws Exception {
        ShopDiscountActivity discount = discountOf(2);
        assertEquals("每满100减10，最多减30", TestHost.text(discount, R.id.tv_discount_info));
        ((EditText) discount.findViewById(R.id.et_input_money)).setText("250");
        // The discount taken off 250 is 25, and the stored order keeps it as "order_youhui".
        assertEquals("¥225.00", TestHost.text(discount, R.id.tv_actual_price));
        Intent pay = confirm(discount);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("maidan", pay.getStringExtra("type"));
        assertEquals("225.00", pay.getStringExtra("amount"));
        JsonObject order = TestHost.lastOrder();
        assertEquals(order.get("order_id").getAsString(), pay.getStringExtra("order_id"));
        assertEquals("225.00", order.get("amount").getAsString());
        assertEquals("25.00", order.get("order_youhui").getAsString());
    }

    @Test
    public void aRateDiscountSparesThePartThatTakesNone() throws Exception {
        ShopDiscountActivity discount = discountOf(1);
        ((EditText) discount.findViewById(R.id.et_input_money)).setText("200");
        // Typing 200 gives 180, so the rate takes 20 off the full amount.
        assertEquals("¥180.00", TestHost.text(discount, R.id.tv_actual_price));
        TestHost.tap(discount, R.id.ll_add);
        android.app.Dialog spared = ShadowDialog.getLatestDialog();
        ((EditText) spared.findViewById(R.id.discount_content_et)).setText("50");
        TestHost.tap(spared.findViewById(R.id.discount_negative_tv));
        // With 50 spared, the rate applies only to the other 150, which gives 135. Adding the 50
        // back gives 185, and the discount stored is 15.
        assertEquals("¥185.00", TestHost.text(discount, R.id.tv_actual_price));
        assertEquals("185.00", confirm(discount).getStringExtra("amount"));
        assertEquals("185.00", TestHost.lastOrder().get("amount").getAsString());
        assertEquals("15.00", TestHost.lastOrder().get("order_youhui").getAsString());
    }

    @Test
    public void anEmptyAmountIsRefusedBeforeAnyOrder() throws Exception {
        // The count of orders taken before any tap shows that the refused confirm stored nothing.
        int orders = TestHost.server.data().getAsJsonArray("orders").size();
        ShopDiscountActivity discount = discountOf(2);
        TestHost.tap(discount, R.id.confirm_btn);
        // An empty amount shows a dialog asking for the amount, and no order is created or screen
        // started.
        assertTrue(TestHost.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请输入消费金额"));
        TestHost.runUntil("a while", () -> true);
        assertEquals(orders, TestHost.server.data().getAsJsonArray("orders").size());
        assertEquals(null, shadowOf(discount).getNextStartedActivity());
    }

    @Test
    public void theMembersDiscountOrdersListAndOpenTheirDetails() throws Exception {
        TestHost.tap(main, R.id.order_page);
        ListView cates = main.findViewById(R.id.lv_category_one);
        // Item 1 of the orders tab's first category list opens the member's discount orders.
        cates.performItemClick(cates.getAdapter().getView(1, null, cates), 1, 1);
        final Activity orders = TestHost.follow(main);
        final ListView list = ((PullToRefreshListView) orders.findViewById(R.id.list_view)).getRefreshableView();
        // Waits for one order's amount to show, then checks the shop name, status and other amount
        // among all the list's texts.
        TestHost.runUntil("the discount orders", () -> TestHost.texts(list).contains("￥90.00"));
        assertTrue(TestHost.texts(list).containsAll(java.util.Arrays.asList("洁净洗衣店", "已完成", "￥100.00")));
        // Taps the first shown child, which opens the details of order 108.
        list.performItemClick(list.getChildAt(0), 0, 0);
        final Activity detail = TestHost.follow(orders);
        TestHost.runUntil("the order's details", () -> TestHost.text(detail, R.id.tv_detail_discount).length() > 0);
        assertEquals("108", TestHost.text(detail, R.id.tv_detail_order_num));
        assertEquals("￥10.00", TestHost.text(detail, R.id.tv_detail_discount));
        assertEquals("长乐路66号", TestHost.text(detail, R.id.tv_shop_addr));
    }
}
