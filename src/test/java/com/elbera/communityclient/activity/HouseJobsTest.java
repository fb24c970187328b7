/*
 * Walks the housekeeping flow: categories, the staff map, the order form with staff, address and
 * time, and payment from the balance. The stored orders are checked on the fake server. mapOf,
 * order and payByBalance run in that order and follow each screen as it is started. order feeds
 * the address pick straight to the form. JsonObjects taken from the server's data reflect changes
 * the app makes later, so tests read them again after each step.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elbera.communityclient.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Housekeeping: categories, the staff map, ordering a service with address and time, and paying the deposit. */
@RunWith(RobolectricTestRunner.class)
public class HouseJobsTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    private static boolean shows(Activity a, String text) {
        // Searches every text under the window's decor view, not one view by id.
        return TestHost.texts(a.getWindow().getDecorView()).contains(text);
    }

    /** From the housekeeping categories, the service's map of staff near the member. */
    private static HouseMapActivity mapOf(int category, int service) throws Exception {
        Activity main = TestHost.launchMain();
        // Opens the housekeeping categories by routing "house" from the main screen.
        Utils.GoIntent(main, "house", "");
        Activity house = TestHost.follow(main);
        ListView list = house.findViewById(R.id.list_view);
        TestHost.runUntil("the categories", () -> list.getAdapter() != null);
        // Builds the category's row from the adapter, then clicks the service in the grid inside
        // it.
        View row = list.getAdapter().getView(category, null, list);
        TestHost.clickItem((GridView) row.findViewById(R.id.house_list_grid), service);
        HouseMapActivity map = (HouseMapActivity) TestHost.follow(house);
        // The map is ready once it reports two staff nearby.
        TestHost.runUntil("the staff count", () -> shows(map, "附近有2个服务人员"));
        return map;
    }

    /** Taps the view and follows to the screen it starts. */
    static Activity next(Activity from, int id) throws Exception {
        TestHost.tap(from, id);
        return TestHost.follow(from);
    }

    /** Picks the address the address list hands back and the first slot of tomorrow, then commits. */
    static Activity order(Activity confirm) throws Exception {
        TestHost.tap(confirm, R.id.confirm_order_address);
        Data addr = new Data();
        addr.addr_id = "1";
        addr.contact = "张三";
        addr.mobile = "13800000000";
        addr.addr = "雁塔区小寨路1号";
        addr.house = "3单元201";
        // The address list is bypassed: a Data address is returned as its RESULT_OK result, as if
        // a row had been picked.
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("address", addr));
        TestHost.tap(confirm, R.id.repair_time_tv);
        Dialog time = ShadowDialog.getLatestDialog();
        // Taps the second child of the day list's first child before choosing a slot.
        TestHost.tap(((ViewGroup) ((ViewGroup) time.findViewById(R.id.time_listview)).getChildAt(0)).getChildAt(1));
        GridView slots = time.findViewById(R.id.time_data);
        // Clicks the time_ll of a fresh view built for slot position 2, so its listener runs
        // without the view being shown.
        slots.getAdapter().getView(2, null, slots).findViewById(R.id.time_ll).performClick();
        TestHost.tap(confirm, R.id.repair_commit_btn);
        return TestHost.follow(confirm);
    }

    /** Pays the order on the pay screen from the balance with the member's password. */
    static void payByBalance(Activity pay) throws Exception {
        // Item 2 of the pay methods is the balance. The password dialog appears only after the pay
        // tap.
        TestHost.clickItem((ListView) pay.findViewById(R.id.order_pay_listview), 2);
        TestHost.tap(pay, R.id.order_pay_btn);
        TestHost.runUntil("the balance dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.pay_balance_edit) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pay_balance_edit)).setText("123456");
        TestHost.tap(dialog.findViewById(R.id.pay_balance_pay));
    }

    @Test
    public void orderingAServiceFromTheMapWithAChosenAuntThenPayingTheDeposit() throws Exception {
        Activity confirm = next(mapOf(0, 0), R.id.button);
        assertEquals("日常保洁", TestHost.text(confirm, R.id.repair_title_tv));
        Activity choose = next(confirm, R.id.repair_master_tv);
        ListView masters = ((PullToRefreshListView) choose.findViewById(R.id.choose_listview)).getRefreshableView();
        // The wait is for more than two staff rows, and row 1 is checked to be 李阿姨 before it is
        // picked.
        TestHost.runUntil("the aunts", () -> masters.getAdapter().getCount() > 2);
        assertTrue(TestHost.texts(masters.getAdapter().getView(1, null, masters)).contains("李阿姨"));
        TestHost.clickItem(masters, 1);
        // The chosen staff member appears on the form only after it resumes, so the resume is
        // called by hand.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(confirm);
        assertEquals("李阿姨  13900000002", TestHost.text(confirm, R.id.repair_master_tv));
        ((EditText) confirm.findViewById(R.id.repair_intro_et)).setText("厨房重点打扫");
        Activity pay = order(confirm);
        JsonObject o = TestHost.lastOrder();
        // The order stores category 11, staff 2 and address 1 with the request text and the 60
        // deposit.
        assertEquals("house 11 2 1 厨房重点打扫 60", String.join(" ", o.get("from").getAsString(), o.get("cate_id").getAsString(),
                o.get("staff_id").getAsString(), o.get("addr_id").getAsString(), o.get("intro").getAsString(), o.get("amount").getAsString()));
        assertEquals("￥60", TestHost.text(pay, R.id.tv_actual_price));
        payByBalance(pay);
        Activity details = TestHost.follow(pay);
        assertTrue(details instanceof HouseKeepOrderDetailsActivity);
        // o is the server's live object, so it shows the pay_status set by the payment made after
        // it was read.
        assertEquals("1", o.get("pay_status").getAsString());
        // Paying the 60 deposit from 100.00 leaves 40.00.
        assertEquals("40.00", TestHost.server.data().getAsJsonArray("members").get(0).getAsJsonObject().get("money").getAsString());
    }

    /** Order 106 (deposit 30.00) settled at 42.35: its 12.35 paid from the balance, the page then confirms it. */
    @Test
    public void theDifferenceIsPaidFromTheBalanceAndTheOrderThenConfirmed() throws Exception {
        JsonObject o = TestHost.stored("orders", "order_id", "106");
        // Status "5" with a settle price above the deposit makes the page ask for the difference:
        // 42.35 - 30.00 = 12.35.
        o.addProperty("order_status", "5");
        o.getAsJsonObject("order").addProperty("jiesuan_price", "42.35");
        Activity page = TestHost.open(HouseKeepOrderDetailsActivity.class, "order_id", "106");
        TextView button = page.findViewById(R.id.tv_common_btn);
        TestHost.runUntil("需补差价", () -> "需补差价".equals(button.getText().toString()));
        TestHost.tap(button);
        Activity pay = TestHost.follow(page);
        assertEquals("￥12.35", TestHost.text(pay, R.id.tv_actual_price));
        payByBalance(pay);
        Activity paid = TestHost.follow(pay);
        TextView confirm = paid.findViewById(R.id.tv_common_btn);
        TestHost.runUntil("确认完成", () -> "确认完成".equals(confirm.getText().toString()));
        // 100.00 - 12.35 = 87.65.
        assertEquals("87.65", TestHost.member("13800000000").get("money").getAsString());
        TestHost.tap(confirm);
        // Confirming sets the stored order to status "8", after which the button offers a review.
        TestHost.runUntil("the confirmed order", () -> "8".equals(o.get("order_status").getAsString()));
        TestHost.runUntil("the progress tab reloaded", () -> "去评价".equals(confirm.getText().toString()));
    }

    /** The names of the staff the list shows, in order. */
    static String names(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each name is read from a fresh row view built for every adapter position.
            out.append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.book_mastername)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void theServicePageShowsItsTitleBillingAndStartPrice() throws Exception {
        Activity main = TestHost.launchMain();
        // Routes "house/order" with service id 12 straight to the service page.
        Utils.GoIntent(main, "house/order", "12");
        Activity page = TestHost.follow(main);
        TestHost.runUntil("the service", () -> TestHost.text(page, R.id.content).length() > 0);
        assertEquals("深度保洁 计费方式：50元/小时 服务费用：200元起",
                TestHost.text(page, R.id.title) + " " + TestHost.text(page, R.id.pattern) + " " + TestHost.text(page, R.id.content));
    }

    @Test
    public void nearbyStaffComeNearestFirstAndByRatingWhenSorted() throws Exception {
        Activity near = next(mapOf(1, 0), R.id.title_right_search);
        ListView staff = near.findViewById(R.id.choose_listview);
        TestHost.runUntil("the staff", () -> staff.getAdapter().getCount() == 3);
        // By default staff are listed nearest first. Item 1 of the sort popup orders them by
        // rating, which reverses the order here.
        assertEquals("李阿姨 王阿姨 赵阿姨", names(staff));
        TestHost.tap(near, R.id.choose_sort_ll);
        ListView sorts = shadowOf(near.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_listview_right);
        sorts.getAdapter().getView(1, null, sorts).findViewById(R.id.right_ll).performClick();
        TestHost.runUntil("the staff by rating", () -> names(staff).equals("赵阿姨 王阿姨 李阿姨"));
    }

    @Test
    public void aStaffMembersPageTogglesTheMembersFavourite() throws Exception {
        com.google.gson.JsonArray collects = TestHost.server.data().getAsJsonArray("collects");
        // A favourite entry of type "2" for staff 1 is seeded so that the page opens already
        // followed.
        collects.add(com.google.gson.JsonParser.parseString("{\"uid\":\"1\",\"type\":\"2\",\"can_id\":\"1\"}"));
        Activity main = TestHost.launchMain();
        Activity page = TestHost.launch(new Intent(main, RepairMasterDetailActivity.class)
                .putExtra("staff_id", "1").putExtra("name", "王阿姨").putExtra("from", "house").putExtra("juli", ""));
        android.widget.ImageView follow = page.findViewById(R.id.title_right_refresh);
        TestHost.runUntil("the page and the favourite", () -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.mipmap.icon_has_attention
                && (TestHost.text(page, R.id.deteils_mastername) + " " + TestHost.text(page, R.id.details_service_number)).equals("王阿姨 服务120次"));
        // The first tap removes the seeded favourite from the array, and the second adds one back
        // for the same staff.
        TestHost.tap(follow);
        TestHost.runUntil("the favourite dropped", () -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.mipmap.icon_attention);
        assertEquals(0, collects.size());
        TestHost.tap(follow);
        TestHost.runUntil("the favourite again", () -> collects.size() == 1);
        assertEquals("1", collects.get(0).getAsJsonObject().get("can_id").getAsString());
    }

    @Test
    public void aDepositAboveTheBalanceIsRefused() throws Exception {
        // Service 1 of category 0 costs more than the balance, so payment is refused. The order
        // stays unpaid and the balance stays at 100.00.
        Activity pay = order(next(mapOf(0, 1), R.id.button));
        payByBalance(pay);
        TestHost.runUntil("the refusal", () -> "余额不足".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals("0", TestHost.lastOrder().get("pay_status").getAsString());
        assertEquals("100.00", TestHost.server.data().getAsJsonArray("members").get(0).getAsJsonObject().get("money").getAsString());
    }
}
