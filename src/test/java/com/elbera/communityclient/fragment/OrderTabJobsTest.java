package com.elbera.communityclient.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.activity.MarketOrderDetails;
import com.elbera.communityclient.activity.OrderStatusActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The orders tab: all orders, the lists of one kind by state, and the mine tab's lists by state. */
@RunWith(RobolectricTestRunner.class)
public class OrderTabJobsTest {

    /**
     * Every test here acts as this member.
     */
    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    static ListView list(Activity screen, int id) {
        // The pull-to-refresh view wraps a ListView, and the rows and adapter live on that inner
        // list.
        return ((PullToRefreshListView) screen.findViewById(id)).getRefreshableView();
    }

    @Test
    public void ordersTabListsTheMembersOrdersNewestFirstAndOpensOne() throws Exception {
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.order_page);
        ListView list = list(main, R.id.all_listview);
        // Ten is one page of orders.
        TestHost.runUntil("the orders", () -> list.getAdapter().getCount() == 10);
        List<String> rows = TestHost.rowLines(list);
        assertTrue(rows.get(0), rows.get(0).startsWith("日常保洁") && rows.get(0).contains("取消订单"));
        assertTrue(rows.get(3), rows.get(3).contains("老街饺子馆") && rows.get(3).contains("2份") && rows.get(3).contains("确认完成"));
        assertTrue(rows.get(6), rows.get(6).contains("洁净洗衣店") && rows.get(7).contains("去评价"));
        TestHost.clickItem(list, 3);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MarketOrderDetails.class.getName(), next.getComponent().getClassName());
        // Row 3 is order 101.
        assertEquals("101", next.getStringExtra("order_id"));
    }

    /** Scrolls the list to its end and drags it up, as a finger does to load more. */
    static void pullUp(PullToRefreshListView pull) {
        ListView list = pull.getRefreshableView();
        // The list must be showing its last row, and laid out, before the drag counts as a pull at
        // the end.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        // The drag starts 10 px above the bottom edge, in the middle of the width.
        float x = pull.getWidth() / 2f, y = pull.getHeight() - 10;
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Sixty moves of 10 px each take the finger 600 px up before it lifts.
        for (int step = 1; step <= 60; step++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + step, MotionEvent.ACTION_MOVE, x, y - 10 * step, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 61, MotionEvent.ACTION_UP, x, y - 600, 0));
    }

    @Test
    @Config(qualifiers = "h3000dp")
    public void ordersTabShowsTenOrdersAPageAndTheNextOnPullUpAndEachOnceOnComingBack() throws Exception {
        com.google.gson.JsonArray orders = TestHost.server.data().getAsJsonArray("orders");
        // Three copies of order 102 get ids 201 to 203. Each dateline is a second older than the
        // last, so they sort to the end. The ten stored orders plus these three make thirteen.
        for (int i = 1; i <= 3; i++) {
            com.google.gson.JsonObject made = TestHost.stored("orders", "order_id", "102").deepCopy();
            made.addProperty("order_id", "20" + i);
            made.addProperty("dateline", String.valueOf(1600000000 - i));
            orders.add(made);
        }
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.order_page);
        PullToRefreshListView pull = main.findViewById(R.id.all_listview);
        ListView list = pull.getRefreshableView();
        TestHost.runUntil("the first page", () -> list.getAdapter().getCount() == 10);
        pullUp(pull);
        TestHost.runUntil("the second page", () -> list.getAdapter().getCount() == 13);
        // 203 is the oldest copy, so it comes last.
        assertEquals("203", ((com.elbera.communityclient.model.AllOrder) list.getAdapter().getItem(12)).order_id);
        TestHost.clickItem(list, 3);
        // The order's page is closed, so the test comes back to the tab.
        TestHost.follow(main).finish();
        TestHost.stored("orders", "order_id", "101").addProperty("order_status", "8");   // done while away
        TestHost.reenter(main);
        TestHost.settle();
        List<String> rows = TestHost.rowLines(list);
        // Coming back reloads from the first page. That gives ten rows, not the thirteen loaded
        // before, and none of them twice.
        assertEquals(rows.toString(), 10, rows.size());
        // The status set while away shows as an order waiting for review.
        assertTrue(rows.get(3), rows.get(3).contains("老街饺子馆") && rows.get(3).contains("去评价"));
        pullUp(pull);
        // Loading more still works after the reload.
        TestHost.runUntil("the second page again", () -> list.getAdapter().getCount() == 13);
    }

    @Test
    public void aKindsTabsSplitItsOpenAndItsClosedOrders() throws Exception {
        Activity main = TestHost.launchMain();
        TestHost.tap(main, R.id.order_page);
        TestHost.tap(main, R.id.tv_category);
        // Row 2 of the kind list is take-away.
        TestHost.clickItem((ListView) main.findViewById(R.id.lv_category_one), 2);
        Activity kind = TestHost.follow(main);
        ListView open = list(kind, R.id.list_view);
        TestHost.runUntil("the open take-away orders", () -> open.getAdapter().getCount() > 0);
        // Only one take-away order is open.
        assertEquals(1, open.getAdapter().getCount());
        assertTrue(TestHost.rowLines(open).get(0).contains("配送中"));
        TestHost.tap(kind, R.id.order_complete);
        TestHost.runUntil("the done take-away orders", () -> TestHost.texts(kind.getWindow().getDecorView()).contains("邻里便利超市"));
    }

    @Test
    public void mineTabsToReviewListShowsTheDoneOrdersNotReviewed() throws Exception {
        // The "status" extra "evaluate" opens the list of orders waiting for review.
        Activity screen = TestHost.open(OrderStatusActivity.class, "status", "evaluate");
        ListView list = list(screen, R.id.order_listview);
        TestHost.runUntil("the orders to review", () -> list.getAdapter().getCount() > 0);
        List<String> rows = TestHost.rowLines(list);
        // Four done orders have not been reviewed yet.
        assertEquals(4, rows.size());
        assertTrue(rows.toString(), rows.get(0).contains("邻里便利超市") && rows.get(1).contains("洁净洗衣店") && rows.get(2).contains("擦玻璃") && rows.get(3).contains("钟楼快餐"));
    }
}
