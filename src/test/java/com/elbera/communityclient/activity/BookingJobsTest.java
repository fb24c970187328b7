/*
 * Robolectric tests that drive the table-booking and queue-number screens against the server
 * replacement, logged in as one member. Each test taps through the real screens and dialogs:
 * picking values on wheels, submitting, following the screens the app opens, then checking both
 * the shown texts and the rows the server stored. The private helpers string together the repeated
 * steps: picking a date and party size, spinning a number wheel, cancelling with a reason, and
 * deleting. Several assertions count stored rows, so they depend on the rows the server holds when
 * each test starts.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.widget.WheelView;
import com.google.gson.JsonArray;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** Table bookings and queue numbers: booking or taking one at a shop, the member's lists, cancelling with a reason, deleting. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /**
     * Starts the server, logs this member in before each test, and stops everything after it.
     */
    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    @Before
    public void setUp() throws Exception {
        // Goes through the splash to MainActivity first, so each test starts from a launched app.
        TestHost.launchMain();
    }

    private static JsonArray bookings() {
        // The server's stored bookings. The tests count on two being there at the start, so a new
        // booking lands at index 2, and a delete brings the count back to 2.
        return TestHost.server.data().getAsJsonArray("dingzuos");
    }

    /** Cancels from the details screen, choosing the reason among those the server lists. */
    private static void cancelFor(final Activity detail, String reason) throws InterruptedException {
        // On a booking that can still be cancelled, this button opens the cancel dialog.
        TestHost.tap(detail, R.id.cancle_btn);
        final Dialog cancel = ShadowDialog.getLatestDialog();
        final GridView reasons = cancel.findViewById(R.id.gridview);
        // The reasons come from the server, so the grid stays empty until its reply is handled on
        // the main looper.
        TestHost.runUntil("the reasons", () -> reasons.getAdapter().getCount() > 0);
        TestHost.clickItem(reasons, reason);
        TestHost.tap(cancel.findViewById(R.id.sure_btn));
        // After the cancel, the same button turns into "删除订单", which marks that the reply has been
        // applied.
        TestHost.runUntil("the cancel", () -> TestHost.texts(detail).contains("删除订单"));
    }

    /** Deletes from the details screen, confirming. */
    private static void delete(Activity detail) throws InterruptedException {
        TestHost.tap(detail, R.id.cancle_btn);
        // On a cancelled order the button asks for confirmation, and the positive button deletes.
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        // The details screen finishes once the server has confirmed the delete.
        TestHost.runUntil("the delete", detail::isFinishing);
    }

    private static void todayForTwo(Activity book) throws InterruptedException {
        // Takes the date dialog's default choice unchanged.
        TestHost.tap(book, R.id.choose_data_ll);
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn));
        TestHost.tap(book, R.id.choose_number_ll);
        // The number wheel's row index is the party size less one: row 1 is two people, and row 3
        // shows "4人" below.
        pickNumber(1);
    }

    /** Spins the open number dialog's wheel to the row and confirms it. */
    private static void pickNumber(int row) throws InterruptedException {
        // TestHost.spin scrolls 40dp for each row and then lifts the finger, so the wheel settles
        // on that row.
        TestHost.spin((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview), row);
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn));
    }

    /** Books the day after tomorrow at 18:00 for four, in the hall, as 张三 13911112222: the booking's details show what was stored. */
    @Test
    public void bookingATableThenCancellingAndDeletingIt() throws Exception {
        Activity book = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), DingZuoActivity.class).putExtra("shop_id", "1"));
        TestHost.tap(book, R.id.choose_data_ll);
        Dialog date = ShadowDialog.getLatestDialog();
        // Row 2 of the day wheel is two days on, and row 18 of the hour wheel is 18:00.
        TestHost.spin((WheelView) date.findViewById(R.id.data_wv), 2);
        TestHost.spin((WheelView) date.findViewById(R.id.hour_wv), 18);
        TestHost.tap(date.findViewById(R.id.sure_btn));
        Calendar day = Calendar.getInstance();   // the dialog's clock, two days on
        // 2 * 24 * 3600 * 1000 = 172,800,000 ms, which still fits in an int before it is added to
        // the long.
        day.setTimeInMillis(day.getTimeInMillis() + 2 * 24 * 3600 * 1000);
        assertEquals(new SimpleDateFormat("MM月dd日 EEE 18:00", Locale.CHINA).format(day.getTime()), TestHost.text(book, R.id.data_tv));
        // Only the hour and minute are set, so seconds and milliseconds stay from the current
        // clock. The check below drops them.
        day.set(Calendar.HOUR_OF_DAY, 18);
        day.set(Calendar.MINUTE, 0);
        TestHost.tap(book, R.id.choose_number_ll);
        pickNumber(3);
        // After this tap the booking is stored with is_baoxiang "0" and shown as 大厅.
        TestHost.tap(book, R.id.choose_room_tb);
        ((EditText) book.findViewById(R.id.contact_et)).setText("张三");
        ((EditText) book.findViewById(R.id.mobile_et)).setText("13911112222");
        TestHost.tap(book, R.id.zhanzuo_btn);

        // Waits for the screen that the submit starts, then launches it: the new booking's
        // details.
        final Activity detail = TestHost.follow(book);
        TestHost.runUntil("the booking", () -> TestHost.texts(detail).contains("张三"));
        assertTrue(TestHost.texts(detail).containsAll(List.of("待确认", "老街饺子馆", "4人 大厅", "13911112222", "取消订座")));
        assertTrue(TestHost.texts(detail).toString().contains(" 18:00"));
        // The third row is the booking just made, after the two already stored.
        JsonObject stored = bookings().get(2).getAsJsonObject();
        assertEquals("0", stored.get("is_baoxiang").getAsString());
        // yuyue_time is checked in seconds, cut to the minute: for example, 125,000 ms gives 2
        // minutes, which is 120 seconds.
        assertEquals(day.getTimeInMillis() / 60000 * 60, stored.get("yuyue_time").getAsLong());

        cancelFor(detail, "订错了");
        // -1 is the stored status of a cancelled booking. The reason chosen in the dialog is
        // stored alongside it.
        assertEquals("-1", stored.get("order_status").getAsString());
        assertEquals("订错了", stored.get("reason").getAsString());

        delete(detail);
        // Back to the two bookings the test started with.
        assertEquals(2, bookings().size());
    }

    /** The bookings tab lists the member's bookings, newest first; one opens its details. */
    @Test
    public void theBookingsTabListsTheMembersBookings() throws Exception {
        Activity book = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), BookActivity.class));
        // Switches the screen to its bookings tab. The list fills once the server replies.
        TestHost.tap(book, R.id.dingzuo_btn);
        final ListView list = book.findViewById(R.id.dingzuo_lv);
        TestHost.runUntil("the bookings", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Newest first: the cancelled laundry booking comes before the waiting dumpling-shop one.
        assertTrue(TestHost.rows(list).get(0).containsAll(List.of("洁净洗衣店", "已取消")));
        assertTrue(TestHost.rows(list).get(1).containsAll(List.of("老街饺子馆", "待确认")));
        TestHost.clickItem(list, "老街饺子馆");
        final Activity detail = TestHost.follow(book);
        // The details show the stored booking, four people in a private room, once loaded.
        TestHost.runUntil("the booking", () -> TestHost.texts(detail).contains("4人 包厢"));
        assertTrue(TestHost.texts(detail).contains("取消订座"));
    }

    /** A booking without a name, or without a phone, is stopped with a tip and nothing is stored. */
    @Test
    public void aBookingWithoutANameOrPhoneIsStopped() throws Exception {
        Activity book = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), DingZuoActivity.class).putExtra("shop_id", "1"));
        todayForTwo(book);
        ((EditText) book.findViewById(R.id.mobile_et)).setText("13911112222");
        TestHost.tap(book, R.id.zhanzuo_btn);
        // The name is checked before the phone, so this tip appears even though a phone is filled
        // in.
        assertEquals("请填写您的姓名！", ShadowToast.getTextOfLatestToast());
        ((EditText) book.findViewById(R.id.mobile_et)).setText("");
        ((EditText) book.findViewById(R.id.contact_et)).setText("张三");
        TestHost.tap(book, R.id.zhanzuo_btn);
        assertEquals("请填写您的联系方式！", ShadowToast.getTextOfLatestToast());
        TestHost.runUntil("a moment", () -> true);
        // Neither attempt reached the server, so the count is still the starting two.
        assertEquals(2, bookings().size());
    }

    /** A shop whose booking isn't open (no 订 mark) refuses the booking. */
    @Test
    public void aShopWithoutBookingRefusesIt() throws Exception {
        Activity book = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), DingZuoActivity.class).putExtra("shop_id", "2"));
        todayForTwo(book);
        ((EditText) book.findViewById(R.id.contact_et)).setText("张三");
        ((EditText) book.findViewById(R.id.mobile_et)).setText("13911112222");
        TestHost.tap(book, R.id.zhanzuo_btn);
        // Shop 2 has booking switched off, so the refusal comes back from the server as a toast
        // after the request.
        TestHost.runUntil("the refusal", () -> "该商家暂未开通此服务".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, bookings().size());
    }

    private static JsonArray numbers() {
        // The server's stored queue numbers. Three are there at the start, so a new one lands at
        // index 3.
        return TestHost.server.data().getAsJsonArray("paiduis");
    }

    /** Three people as 张三 13911112222: the number is one more than the shop's last (3), with one table waiting before it. */
    @Test
    public void takingANumberThenCancellingIt() throws Exception {
        Activity take = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), PaiHaoActivity.class).putExtra("shop_id", "4"));
        TestHost.tap(take, R.id.paidui_number);
        // Records the shown count, to prove below that a cancelled dialog leaves it as it was.
        String before = TestHost.text(take, R.id.paidui_number);
        TestHost.spin((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheelview), 5);
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancle_btn));   // a number scrolled to, then cancelled, isn't taken
        assertEquals(before, TestHost.text(take, R.id.paidui_number));
        TestHost.tap(take, R.id.paidui_number);
        // Row 2 is three people.
        pickNumber(2);
        ((EditText) take.findViewById(R.id.contact_et)).setText("张三");
        ((EditText) take.findViewById(R.id.mobile_et)).setText("13911112222");
        TestHost.tap(take, R.id.paidui_btn);

        final Activity detail = TestHost.follow(take);
        // A4 is one more than the shop's last number, 3. 1桌 is the one table waiting before it.
        TestHost.runUntil("the number", () -> TestHost.texts(detail).contains("A4"));
        assertTrue(TestHost.texts(detail).containsAll(List.of("排队中", "洁净洗衣店", "10分钟", "1桌", "小桌(1-4人)", "取消排队")));
        JsonObject stored = numbers().get(3).getAsJsonObject();
        // The fourth stored row is the number just taken.
        assertEquals("3", stored.get("paidui_number").getAsString());

        cancelFor(detail, "等待时间太长");
        assertEquals("-1", stored.get("order_status").getAsString());
        assertEquals("等待时间太长", stored.get("reason").getAsString());
    }

    /** The queue tab lists the member's numbers; a cancelled one opens and is deleted. */
    @Test
    public void theQueueTabListsTheMembersNumbersAndOneIsDeleted() throws Exception {
        Activity book = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), BookActivity.class));
        final ListView list = book.findViewById(R.id.paidui_lv);
        // The queue list is the tab that shows first, so no tab tap is needed before waiting for
        // its single row.
        TestHost.runUntil("the numbers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertTrue(TestHost.rows(list).get(0).containsAll(List.of("洁净洗衣店", "已取消")));
        TestHost.clickItem(list, "洁净洗衣店");
        final Activity detail = TestHost.follow(book);
        // A cancelled number shows "删除订单" instead of a cancel button, so delete() confirms the
        // deletion.
        TestHost.runUntil("the number", () -> TestHost.texts(detail).contains("删除订单"));
        delete(detail);
        // The deleted number leaves two of the three starting rows.
        assertEquals(2, numbers().size());
    }

    /** A shop's booking entry opens the member's waiting booking there; its queue entry, with none waiting, a new number. */
    @Test
    public void aShopsEntriesOpenTheWaitingBookingOrANewNumber() throws Exception {
        Activity bookingShop = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class)
                .putExtra("shop_id", "1").putExtra("title", "老街饺子馆"));
        // The entries are shown only after the shop details load, so tapping earlier would fail
        // TestHost.tap's visibility check.
        TestHost.runUntil("the shop's entries", () -> bookingShop.findViewById(R.id.dingzuo_ll).isShown());
        TestHost.tap(bookingShop, R.id.dingzuo_ll);
        Activity booking = TestHost.follow(bookingShop);
        // Shop 1 already has this member's waiting booking 1, so its entry opens that booking's
        // details instead of a new booking.
        assertEquals("1", booking.getIntent().getStringExtra("dingzuo_id"));
        assertTrue(booking instanceof DingZuoDetailActivity);
        Activity queueShop = TestHost.launch(new Intent(RuntimeEnvironment.getApplication(), ShopDetailsActivity.class)
                .putExtra("shop_id", "4").putExtra("title", "洁净洗衣店"));
        TestHost.runUntil("the shop's entries", () -> queueShop.findViewById(R.id.paihao_ll).isShown());
        TestHost.tap(queueShop, R.id.paihao_ll);
        // The member has no number waiting at shop 4, so its queue entry opens the screen for
        // taking a new number.
        assertTrue(TestHost.follow(queueShop) instanceof PaiHaoActivity);
    }
}
