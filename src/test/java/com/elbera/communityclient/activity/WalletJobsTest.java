/*
 * Checks the money screens reached from the mine tab: the balance page with its log and recharge,
 * the coin purchase screen, and red packets with code exchange. Each payment test drives the UI,
 * waits for the toast that ends the flow, then checks TestHost.server.data() and the member's
 * money to see whether anything was charged. Helpers open a screen with a chosen package and pay
 * way, or submit one exchange code, so each test only states its inputs and expected answers.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.dialog.PayBalanceDialog;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The mine tab's balance with its recharge and coin screens, and the red packets. */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {

    /**
     * A fresh TestHost rule for the same member per test, so each test sees the 100.00 starting
     * balance.
     */
    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    @Test
    public void balanceShowsTheMoneyLogAndARechargeStaysUnpaid() throws Exception {
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.self_page);
        TestHost.tap(main, R.id.money_ll);
        Activity balance = TestHost.follow(main);
        // The log is loaded asynchronously; six texts mean it is in, and the first two are the
        // first entry's title and amount.
        TestHost.runUntil("the money log", () -> TestHost.texts(balance.findViewById(R.id.listview)).size() == 6);
        assertEquals("100.00", TestHost.text(balance, R.id.balance));
        assertEquals(Arrays.asList("外卖订单支付", "-20.0"), TestHost.texts(balance.findViewById(R.id.listview)).subList(0, 2));
        TestHost.tap(balance, R.id.recharge_button);
        Activity recharge = TestHost.follow(balance);
        ListView packages = recharge.findViewById(R.id.recharge_listview);
        TestHost.runUntil("the packages", () -> packages.getCount() == 3);
        assertEquals("充100送15元红包一个", TestHost.texts(packages).get(1));
        // Package row 1 is the 100-yuan one; way row 0 is then picked and the payment submitted.
        shadowOf(packages).performItemClick(1);
        shadowOf((ListView) recharge.findViewById(R.id.recway_listview)).performItemClick(0);
        TestHost.tap(recharge, R.id.button);
        TestHost.runUntil("the payment's end", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed payment is still recorded, for 100.00 with status 0, and the balance stays
        // unchanged.
        JsonObject payment = TestHost.server.data().getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("100.00", payment.get("amount").getAsString());
        assertEquals("0", payment.get("status").getAsString());
        assertEquals("100.00", TestHost.member("13800000000").get("money").getAsString());
    }

    /** The coin screen as WebActivity opens it, the cells tapped in turn (none: the package shown selected) and paid by the way at that row. */
    private static CoinActivity payCoins(int payRow, int... packageRows) throws Exception {
        Activity main = TestHost.launchMain();
        Intent intent = new Intent(main, CoinActivity.class)
                .putExtra("coin", "30").putExtra("backurl", TestHost.server.baseUrl() + "coin.html");
        CoinActivity coin = TestHost.launch(intent);
        android.widget.GridView packages = coin.findViewById(R.id.gridview);
        // More than two cells means the packages have loaded.
        TestHost.runUntil("the coin packages", () -> packages.getCount() > 2);
        for (int row : packageRows) shadowOf(packages).performItemClick(row);
        shadowOf((ListView) coin.findViewById(R.id.pay_listview)).performItemClick(payRow);
        TestHost.tap(coin, R.id.order_pay_btn);
        return coin;
    }

    @Test
    public void coinsPaidFromTheBalanceTakeTheMoneyOnlyWithThePassword() throws Exception {
        // Package 1 paid by way row 2, the balance, which asks for the password.
        CoinActivity coin = payCoins(2, 1);
        TestHost.runUntil("the password dialog", () -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pay_balance_edit)).setText("654321");
        TestHost.tap(dialog.findViewById(R.id.pay_balance_pay));
        TestHost.runUntil("the wrong password's refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password takes no money.
        assertEquals("100.00", TestHost.member("13800000000").get("money").getAsString());
        ((EditText) dialog.findViewById(R.id.pay_balance_edit)).setText("123456");
        TestHost.tap(dialog.findViewById(R.id.pay_balance_pay));
        TestHost.runUntil("the paid coins", () -> "余额支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // 100.00 − 50.00 = 50.00, so package 1 costs 50.
        assertEquals("50.00", TestHost.member("13800000000").get("money").getAsString());
        // After payment the screen starts the next activity with backurl as its url extra.
        Intent back = shadowOf(coin).getNextStartedActivity();
        assertEquals(TestHost.server.baseUrl() + "coin.html", back.getStringExtra("url"));
    }

    @Test
    public void coinsOfThePackageShownSelectedByAlipayStayUnpaid() throws Exception {
        // No cell is tapped, so the preselected package is paid, and the payment records 10.00.
        payCoins(0);
        TestHost.runUntil("the payment's end", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject payment = TestHost.server.data().getAsJsonArray("payments").get(0).getAsJsonObject();
        assertEquals("10.00", payment.get("amount").getAsString());
        assertEquals("0", payment.get("status").getAsString());
        assertEquals("100.00", TestHost.member("13800000000").get("money").getAsString());
    }

    /** The custom cell tapped after a package and left empty charges nothing, not that package. */
    @Test
    public void anEmptyCustomAmountIsNotCharged() throws Exception {
        // Package 1 is tapped, then cell 2, the custom amount, left empty. Only the toast appears
        // and no payment is created.
        payCoins(0, 1, 2);
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestHost.server.data().getAsJsonArray("payments").size());
    }

    /** Opens the red packets from the mine tab and its exchange screen. */
    private static ExchangeActivity exchange(Activity[] redpaper) throws Exception {
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.self_page);
        TestHost.tap(main, R.id.hongbao_ll);
        redpaper[0] = TestHost.follow(main);
        // The title bar's title_tar view opens the exchange screen.
        TestHost.tap(redpaper[0].findViewById(R.id.title_tar));
        return (ExchangeActivity) TestHost.follow(redpaper[0]);
    }

    private static String exchangeCode(ExchangeActivity exchange, String sn) throws Exception {
        // Resetting the toasts first makes the wait below see this code's answer, not the previous
        // one.
        ShadowToast.reset();
        ((EditText) exchange.findViewById(R.id.exchange_input_code)).setText(sn);
        TestHost.tap(exchange, R.id.exchange_exchangebtn);
        TestHost.runUntil("the exchange's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void redPacketsListAndACodeAddsItsPacket() throws Exception {
        Activity[] redpaper = new Activity[1];
        ExchangeActivity exchange = exchange(redpaper);
        View list = redpaper[0].findViewById(R.id.listview);
        TestHost.runUntil("the red packets", () -> TestHost.texts(list).contains("外卖红包"));
        // The first packet's title, amount and minimum spend come first in the list texts.
        assertEquals(Arrays.asList("外卖红包", "￥4", "满20元可用"), TestHost.texts(list).subList(0, 3));
        assertEquals("兑换成功", exchangeCode(exchange, "HB2024SPRING"));
        // The new packet is appended after the two existing ones, at index 2, and belongs to uid
        // 1.
        JsonObject added = TestHost.server.data().getAsJsonArray("hongbaos").get(2).getAsJsonObject();
        assertEquals("春节红包", added.get("title").getAsString());
        assertEquals("1", added.get("uid").getAsString());
        RedpaperUseActivity rules = TestHost.launch(new Intent(exchange, RedpaperUseActivity.class));
        assertEquals("红包使用规则", TestHost.text(rules, R.id.title_name));
    }

    @Test
    public void anEmptyUnknownOrUsedCodeIsRefused() throws Exception {
        ExchangeActivity exchange = exchange(new Activity[1]);
        // A blank code, an unknown one and a used one are each refused with their own toast.
        assertEquals("兑换码为空!", exchangeCode(exchange, "  "));
        assertEquals("兑换码不存在", exchangeCode(exchange, "HB-NONE"));
        assertEquals("兑换码已被使用", exchangeCode(exchange, "HB2023OLD"));
        // None of the refused codes adds a packet, so two remain.
        assertEquals(2, TestHost.server.data().getAsJsonArray("hongbaos").size());
    }
}
