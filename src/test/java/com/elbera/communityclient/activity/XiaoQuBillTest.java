/*
 * Tests property bills as the logged-in member whose number the rule is given. Row and text
 * helpers come from XiaoQuChooseTest, and navigation to the bill list from XiaoQuHomeTest. money
 * and payStatus read the member's balance and a bill's state back from the server's data. payment
 * opens the payment screen directly with the extras the detail screen would pass. payFromBalance
 * chooses the balance radio, commits, types the password and returns the toast that answers it.
 * The first test pays bill 2 end to end. The second checks that a short balance, a wrong password
 * or the Alipay path leaves the balance and both bills unchanged.
 */
package com.elbera.communityclient.activity;

import static com.elbera.communityclient.activity.XiaoQuChooseTest.count;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.row;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.stored;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.dialog.PayBalanceDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Property bills: the owner record's bills, a bill's details, paying it from the balance; short balances, wrong passwords and the payment services. */
@RunWith(RobolectricTestRunner.class)
public class XiaoQuBillTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    private static String money() {
        // The balance is compared as text, for example "100.00" before paying and "31.50" after.
        return TestHost.member("13800000000").get("money").getAsString();
    }

    private static String payStatus(String billId) {
        // Finds the stored bill whose bill_id matches and returns its pay_status as text.
        return stored("xiaoqu_bills", "bill_id", billId).get("pay_status").getAsString();
    }

    /** BillPaymentActivity as BillDatailsActivity opens it for an unpaid bill. */
    private static Activity payment(int billId, String total) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillPaymentActivity.class)
                .putExtra("bill_id", billId).putExtra("bill_rate", total);
        // setup runs create, start and resume, so the screen is ready to tap.
        return Robolectric.buildActivity(BillPaymentActivity.class, intent).setup().get();
    }

    /** Pays from the balance: the radio, the button, then the password in the dialog; the dialog's latest toast. */
    private static String payFromBalance(Activity pay, String password) throws Exception {
        TestHost.tap(pay, R.id.radio3);
        TestHost.tap(pay, R.id.commit);
        TestHost.runUntil("the password dialog", () -> ShadowDialog.getLatestDialog() instanceof PayBalanceDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pay_balance_edit)).setText(password);
        // Clearing toasts right before the pay tap keeps an earlier toast from ending the wait.
        ShadowToast.reset();
        TestHost.tap(dialog.findViewById(R.id.pay_balance_pay));
        TestHost.runUntil("the payment's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void paysABillFromTheBalance() throws Exception {
        Activity bills = XiaoQuHomeTest.navigate(XiaoQuHomeTest.chosenHome(), 1);
        final ListView list = XiaoQuChooseTest.list(bills, R.id.bill_lv);
        TestHost.runUntil("the bills", () -> count(list) == 3);
        assertEquals(Arrays.asList("2026年12月账单", "¥425.00", "未缴费"), TestHost.texts(row(list, 0)));
        assertEquals(Arrays.asList("2026年11月账单", "¥68.50", "未缴费"), TestHost.texts(row(list, 1)));
        // Each row reads title, amount and status; only the third row's status is checked.
        assertEquals("已缴费", TestHost.texts(row(list, 2)).get(2));
        // ListView positions count header rows, so the header count is added to reach data row 2.
        list.performItemClick(null, 2 + list.getHeaderViewsCount(), 0);
        final Activity paid = TestHost.follow(bills);
        TestHost.runUntil("the paid bill's details", () -> "120.00元".equals(text(paid, R.id.wuye_rate)));
        // A paid bill's details must not show the pay control.
        assertFalse("a paid bill offers no 去缴费", paid.findViewById(R.id.commit_bill).isShown());
        list.performItemClick(null, 1 + list.getHeaderViewsCount(), 0);
        final Activity detail = TestHost.follow(bills);
        TestHost.runUntil("the bill's details", () -> "68.50".equals(text(detail, R.id.rate)));
        assertEquals("曲江花园3栋2单元301", text(detail, R.id.payment_name));
        assertEquals("10.50元", text(detail, R.id.water_rate));
        TestHost.tap(detail, R.id.commit_bill);
        Activity pay = TestHost.follow(detail);
        // The amount shown comes from the bill_rate extra the detail screen passed, formatted with
        // a currency sign.
        assertEquals("¥ 68.50", text(pay, R.id.bill_rate));
        assertEquals("余额支付成功", payFromBalance(pay, "123456"));
        assertTrue(pay.isFinishing());
        assertEquals(XiaoQuPaymentActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        // 100.00 − 68.50 = 31.50 is left after paying bill 2.
        assertEquals("31.50", money());
        // pay_status "1" marks bill 2 as paid.
        assertEquals("1", payStatus("2"));
    }

    @Test
    public void aShortBalanceOrAWrongPasswordOrAPaymentServicePaysNothing() throws Exception {
        // Bill 3's 425.00 is more than the 100.00 balance, so the balance check refuses it.
        assertEquals("余额不足", payFromBalance(payment(3, "425.00"), "123456"));
        // Bill 2 is within the balance, so here only the wrong password refuses it.
        assertEquals("支付密码错误", payFromBalance(payment(2, "68.50"), "000000"));
        Activity pay = payment(2, "68.50");
        ShadowToast.reset();
        TestHost.tap(pay, R.id.radio1);   // Alipay, whose stand-in answers unpaid
        TestHost.tap(pay, R.id.commit);
        TestHost.runUntil("Alipay's answer", () -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("100.00", money());
        assertEquals("0", payStatus("2"));
        // The balance and both bills' pay_status must be unchanged after all three attempts.
        assertEquals("0", payStatus("3"));
    }
}
