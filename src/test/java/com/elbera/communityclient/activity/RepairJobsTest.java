/*
 * Drives the repair flow against TestHost's server with the member logged in by the rule. nearby
 * walks from the home tab's tool to the repair categories, then the map, then the nearby list.
 * staff waits for that list's rows, and reviews opens a master page's review tab and returns the
 * tab's inner list. The settlement tests change stored order 107 and check that its list row, both
 * detail tabs and the orders tab show the same button and send the pay screen the same amount and
 * type. Other tests cover the bad-review tab, each row's own services under 更多 and the category
 * picker.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Repairs: from the home tab's tool to the map, the nearby masters, a master's page and reviews, ordering and paying. */
@RunWith(RobolectricTestRunner.class)
public class RepairJobsTest {

    /**
     * Logs this member in before each test.
     */
    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    /** The masters near the member for the repair service, from the home tab's 维修 tool and the service's map. */
    private static Activity nearby(int category, int service) throws Exception {
        Activity main = TestHost.launchMain();
        GridView tools = main.findViewById(R.id.tool_gv);
        TestHost.runUntil("the tools", () -> tools.getAdapter() != null && tools.getAdapter().getCount() > 1);
        // Tool 1 is the repair tool; category and service are positions in the repair list and its
        // inner grid.
        TestHost.clickItem(tools, 1);
        Activity repair = TestHost.follow(main);
        ListView list = repair.findViewById(R.id.list_view);
        TestHost.runUntil("the categories", () -> list.getAdapter() != null);
        // Each category row holds its own grid of services, so the grid comes from the adapter's
        // row view, not from the screen.
        TestHost.clickItem((GridView) list.getAdapter().getView(category, null, list).findViewById(R.id.house_list_grid), service);
        Activity map = TestHost.follow(repair);
        // The map counts the nearby masters; the seed has two, so the wait ends only after both
        // have loaded.
        TestHost.runUntil("the masters on the map", () -> TestHost.texts(map.getWindow().getDecorView()).contains("附近有2个服务人员"));
        return HouseJobsTest.next(map, R.id.title_right_search);
    }

    private static ListView staff(Activity near) throws InterruptedException {
        ListView staff = near.findViewById(R.id.choose_listview);
        // Waits until the list has at least one row, so the callers' adapters are filled.
        TestHost.runUntil("the masters", () -> staff.getAdapter().getCount() > 0);
        return staff;
    }

    /** The list of the page's reviews tab at the tab (0 all ... 3 bad). */
    private static ListView reviews(Activity page, int tab) {
        TestHost.tap(page, R.id.details_choose_eva);
        android.support.v4.view.ViewPager tabs = page.findViewById(R.id.shop_viewpager);
        tabs.setCurrentItem(tab);
        // Running the main looper lets the pager attach the fragment for the tab before its view
        // is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // instantiateItem gives back the fragment already added for that position, and getView is
        // its root view.
        View list = ((android.support.v4.app.Fragment) ((android.support.v4.app.FragmentPagerAdapter) tabs.getAdapter()).instantiateItem(tabs, tab)).getView();
        // The pull-to-refresh view wraps a ListView whose adapter also counts the header and
        // footer rows.
        return ((com.handmark.pulltorefresh.library.PullToRefreshListView) list.findViewById(R.id.list_view)).getRefreshableView();
    }

    @Test
    public void orderingFromANearbyMastersPageAfterReadingTheReviewsThenPayingTheDepositAndTheSettledDifference() throws Exception {
        Activity near = nearby(0, 0);
        ListView staff = staff(near);
        // The names are joined with a space in row order.
        assertEquals("张师傅 刘师傅", HouseJobsTest.names(staff));
        staff.getAdapter().getView(0, null, staff).findViewById(R.id.book_ll).performClick();
        Activity page = TestHost.follow(near);
        TestHost.runUntil("the master", () -> "服务210次".equals(((TextView) page.findViewById(R.id.details_service_number)).getText().toString()));
        ListView all = reviews(page, 0);
        // Three reviews plus whatever header and footer rows the pull-to-refresh list adds.
        TestHost.runUntil("the reviews", () -> all.getAdapter().getCount() == 3 + all.getHeaderViewsCount() + all.getFooterViewsCount());
        assertTrue(TestHost.texts(page.getWindow().getDecorView()).contains("全评(3)"));
        TestHost.tap(page, R.id.details_choose_service);
        ListView services = page.findViewById(R.id.list_view);
        TestHost.clickItem(services, 1);
        Activity confirm = TestHost.follow(page);
        assertEquals("电路维修 张师傅", ((TextView) confirm.findViewById(R.id.repair_title_tv)).getText() + " "
                + ((TextView) confirm.findViewById(R.id.repair_master_tv)).getText());
        // Confirms the order and returns the pay screen it opens.
        Activity pay = HouseJobsTest.order(confirm);
        JsonObject o = TestHost.lastOrder();
        // The deposit stored is 40 for service 32 from master 4, with from "weixiu".
        assertEquals("weixiu 32 4 40", String.join(" ", o.get("from").getAsString(), o.get("cate_id").getAsString(),
                o.get("staff_id").getAsString(), o.get("amount").getAsString()));
        HouseJobsTest.payByBalance(pay);
        assertTrue(TestHost.follow(pay) instanceof RepairOrderDetailsActivity);
        // The seeded 100.00 less the 40.00 deposit leaves 60.00.
        assertEquals("60.00", TestHost.server.data().getAsJsonArray("members").get(0).getAsJsonObject().get("money").getAsString());
        // o is the server's live record, so these edits are what the app reads next, and the last
        // wait sees the server's own change.
        o.addProperty("order_status", "5");   // the master settles it at 58.60
        o.getAsJsonObject("order").addProperty("jiesuan_price", "58.60");
        Activity settled = TestHost.open(RepairOrderDetailsActivity.class, "order_id", o.get("order_id").getAsString());
        TextView button = settled.findViewById(R.id.tv_common_btn);
        TestHost.runUntil("需补差价", () -> "需补差价".equals(button.getText().toString()));
        TestHost.tap(button);
        Activity difference = TestHost.follow(settled);
        // Settled 58.60 less the 40.00 deposit already paid leaves 18.60.
        assertEquals("￥18.60", TestHost.text(difference, R.id.tv_actual_price));
        HouseJobsTest.payByBalance(difference);
        Activity paid = TestHost.follow(difference);
        TextView confirmed = paid.findViewById(R.id.tv_common_btn);
        TestHost.runUntil("确认完成", () -> "确认完成".equals(confirmed.getText().toString()));
        // 60.00 less the 18.60 difference leaves 41.40.
        assertEquals("41.40", TestHost.member("13800000000").get("money").getAsString());
        assertTrue(TestHost.texts(paid).contains("您已补付差价"));
        TestHost.tap(paid, R.id.tv_shop);   // the details tab reads the order's service time
        TestHost.runUntil("the details tab", () -> TestHost.texts(paid).contains("￥58.60"));
        assertTrue(!org.robolectric.shadows.ShadowToast.showedToast("程序出现了异常"));
        assertTrue(TestHost.texts(paid).toString(), TestHost.texts(paid).contains("支付方式:money")
                && TestHost.texts(paid).stream().noneMatch(t -> t.endsWith(":null")));   // the address's contact rows
        TestHost.tap(paid, R.id.tv_detail_common_btn);
        // Confirming moves the stored order to status "8".
        TestHost.runUntil("the confirmed order", () -> "8".equals(o.get("order_status").getAsString()));
    }

    /** The button of order 107's row in the repair orders once it shows, settled at the price. */
    private static View settledRow(String price, String button) throws Exception {
        // Sets the settled price inside order 107's nested order record before the list is opened,
        // so the list reads it.
        TestHost.stored("orders", "order_id", "107").getAsJsonObject("order").addProperty("jiesuan_price", price);
        Activity orders = TestHost.open(RepairOrderActivity.class);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) orders.findViewById(R.id.list_view)).getRefreshableView();
        // The last drawn row is taken as order 107's; the wait ends once it shows the expected
        // button text.
        TestHost.runUntil("order 107's " + button, () -> list.getChildCount() > 0 && TestHost.texts(list.getChildAt(list.getChildCount() - 1)).contains(button));
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.pay_btn);
    }

    /** Taps the button and gives the amount and type it sends the pay screen. */
    private static String due(View pay) {
        TestHost.tap(pay);
        // getNextStartedActivity takes the intent off the queue, so each call sees only the start
        // from its own tap.
        Intent intent = shadowOf((Activity) pay.getContext()).getNextStartedActivity();
        return intent.getStringExtra("amount") + " " + intent.getStringExtra("type");
    }

    /** The buttons of order 107 once they show the text: on its progress tab, its details tab and its row on the orders tab. */
    private static View[] pageButtons(String button) throws Exception {
        // Two detail screens are opened, because tapping the details tab on the second would leave
        // the first one's progress button hidden.
        Activity page = TestHost.open(RepairOrderDetailsActivity.class, "order_id", "107");
        TextView progress = page.findViewById(R.id.tv_common_btn);
        TestHost.runUntil("the progress tab's " + button, () -> button.equals(progress.getText().toString()));
        Activity details = TestHost.open(RepairOrderDetailsActivity.class, "order_id", "107");
        TestHost.tap(details, R.id.tv_shop);
        TextView detail = details.findViewById(R.id.tv_detail_common_btn);
        TestHost.runUntil("the details tab's " + button, () -> button.equals(detail.getText().toString()));
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.order_page);
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.all_listview)).getRefreshableView();
        TestHost.runUntil("the orders", () -> TestHost.rowLines(list).stream().anyMatch(row -> row.startsWith("水电维修")));
        // The second first-page answer redraws the rows, so the row is read only after it arrives.
        TestHost.settle();   // the tab asks for its first page twice (onCreate and onResume); the second answer redraws the rows
        java.util.List<String> rows = TestHost.rowLines(list);
        String repair = rows.stream().filter(row -> row.startsWith("水电维修")).findFirst().get();
        assertTrue(repair, repair.endsWith(button));
        // shown turns the row's index into its drawn view, whose pay button is returned.
        return new View[] {progress, detail, TestHost.shown(list, rows.indexOf(repair)).findViewById(R.id.pay_btn)};
    }

    /** Order 107 (deposit 50.00) settled at 70.20 asks for 20.20 more as a repair on its list, its pages and the orders tab; settled at 40.00 each confirms it. */
    @Test
    public void aRepairSettledAboveItsDepositAsksForTheDifferenceAndBelowItIsConfirmed() throws Exception {
        // 70.20 settled less the 50.00 deposit asks for 20.20, sent with type "weixiu".
        assertEquals("20.20 weixiu", due(settledRow("70.20", "需补差价")));
        for (View pay : pageButtons("需补差价")) assertEquals("20.20 weixiu", due(pay));
        // 40.00 is below the deposit, so the row and both tabs offer confirming instead of paying.
        View confirm = settledRow("40.00", "确认完成");
        pageButtons("确认完成");
        // The list row's confirm button sets stored order 107 to status "8".
        TestHost.tap(confirm);
        TestHost.runUntil("the confirmed order", () -> "8".equals(TestHost.stored("orders", "order_id", "107").get("order_status").getAsString()));
    }

    @Test
    public void theBadReviewsTabListsOnlyTheBadReviews() throws Exception {
        Activity main = TestHost.launchMain();
        // Opens master 4's page directly with the extras the page reads.
        Activity page = TestHost.launch(new android.content.Intent(main, RepairMasterDetailActivity.class)
                .putExtra("staff_id", "4").putExtra("name", "张师傅").putExtra("from", "weixiu").putExtra("juli", ""));
        TestHost.runUntil("the master", () -> ((TextView) page.findViewById(R.id.details_service_number)).getText().length() > 0);
        ListView bad = reviews(page, 3);
        // Tab 3 holds a single review besides the list's header and footer rows.
        TestHost.runUntil("the bad reviews", () -> bad.getAdapter().getCount() == 1 + bad.getHeaderViewsCount() + bad.getFooterViewsCount());
        assertEquals("没修好", ((TextView) bad.getAdapter().getView(bad.getHeaderViewsCount(), null, bad).findViewById(R.id.man_evaluate_content)).getText().toString());
        assertTrue(TestHost.texts(page.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("好评(1)", "中评(1)", "差评(1)")));
    }

    /** Gives the stored master count services, 水管维修 and 电路维修 in turn. */
    private static void services(String name, int count) {
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        // Alternates ids 31 and 32; count 5 gives 31, 32, 31, 32, 31.
        for (int i = 0; i < count; i++) ids.add(i % 2 == 0 ? "31" : "32");
        // Replaces cate_ids on the stored master with the same name.
        TestHost.stored("staff", "name", name).add("cate_ids", ids);
    }

    /** 更多 on each master's row opens that row's own services: five for the first, nine for the row drawn after it. */
    @Test
    public void moreOpensEachMastersOwnServices() throws Exception {
        services("张师傅", 5);
        services("刘师傅", 9);
        ListView staff = staff(nearby(0, 0));
        TestHost.runUntil("both rows", () -> staff.getChildCount() == 2);
        // Both rows are opened before either is read, so each row's count has to come from its own
        // master: 5 and 9.
        TestHost.tap(staff.getChildAt(0).findViewById(R.id.book_more));
        TestHost.tap(staff.getChildAt(1).findViewById(R.id.book_more));
        assertEquals(5, TestHost.texts(staff.getChildAt(0).findViewById(R.id.book_layout)).size());
        assertEquals(9, TestHost.texts(staff.getChildAt(1).findViewById(R.id.book_layout)).size());
    }

    @Test
    public void theCategoryPickerNarrowsTheNearbyMastersToTheService() throws Exception {
        Activity near = nearby(1, 0);
        ListView staff = staff(near);
        // Lets the pending requests finish before the picker opens.
        TestHost.settle();
        TestHost.tap(near, R.id.choose_type_ll);
        View popup = shadowOf(near.getApplication()).getLatestPopupWindow().getContentView();
        ListView left = popup.findViewById(R.id.pop_listview_left);
        TestHost.runUntil("the categories", () -> left.getAdapter().getCount() > 2);
        // Left row 2 is the category whose first service, on the right, is 洗衣机维修.
        left.getAdapter().getView(2, null, left).findViewById(R.id.left_ll).performClick();
        ListView right = popup.findViewById(R.id.pop_listview_right);
        assertEquals("洗衣机维修", ((TextView) right.getAdapter().getView(0, null, right).findViewById(R.id.right_item_name)).getText().toString());
        right.getAdapter().getView(0, null, right).findViewById(R.id.right_ll).performClick();
        // Only one master offers that service, so the list narrows to that master alone.
        TestHost.runUntil("the masters of the service", () -> HouseJobsTest.names(staff).equals("刘师傅"));
    }
}
