/*
 * Exercises the mine tab's favourites and message screens against the test server's JSON data.
 * Each test seeds or reads the server's arrays, drives the screens by item clicks, taps and left
 * swipes, and then checks the lists on screen and the arrays left on the server. setUp opens the
 * mine tab before every test, so each test starts from it. The swipeMenu helper reaches a row's
 * delete button the way a finger would. It depends on the row's child layout: the menu is the
 * second child, the button its first.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.model.Data;
import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The mine tab's favourites and messages. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /**
     * The rule is given a phone number, and no test logs in itself. The favourites and messages
     * read here belong to that member.
     */
    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    private Activity main;

    /**
     * Runs before each test, so every test begins on the mine tab of a freshly launched main
     * screen.
     */
    @Before
    public void setUp() throws Exception {
        main = TestHost.launchMain();
        TestHost.tap(main, R.id.self_page);
    }

    /** The member's favourites: two shops and a staff member. */
    private static void favourites() {
        // Seeds three rows: two of type "1" (can_id 1 and 2) and one of type "2" (can_id 1). The
        // favourites test expects two shop rows and one staff row, so type "1" rows land in the
        // shop list and type "2" rows in the staff list.
        JsonArray collects = stored("collects");
        collects.add(com.google.gson.JsonParser.parseString("{\"collect_id\": \"1\", \"uid\": \"1\", \"type\": \"1\", \"can_id\": \"1\", \"dateline\": \"1699000000\"}"));
        collects.add(com.google.gson.JsonParser.parseString("{\"collect_id\": \"2\", \"uid\": \"1\", \"type\": \"1\", \"can_id\": \"2\", \"dateline\": \"1699100000\"}"));
        collects.add(com.google.gson.JsonParser.parseString("{\"collect_id\": \"3\", \"uid\": \"1\", \"type\": \"2\", \"can_id\": \"1\", \"dateline\": \"1699200000\"}"));
    }

    /** The swipe menu's first button of the list's row, after a swipe to the left shows it. */
    private static void swipeMenu(ListView list, int row) {
        View item = TestHost.shown(list, row);
        // The row's vertical middle keeps both touch events on the same row. For example, a row
        // with top 0 and height 100 gives y = 50.
        float y = item.getTop() + item.getHeight() / 2f;
        // Down 10 px from the right edge at time 0 and up 10 px from the left edge at time 50 make
        // a drag across almost the whole width, which reveals the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        // After the swipe, the row's second child is taken as the menu and its first child as the
        // button to tap.
        TestHost.tap(((ViewGroup) ((ViewGroup) item).getChildAt(1)).getChildAt(0));
    }

    private static JsonArray stored(String key) {
        return TestHost.server.data().getAsJsonArray(key);
    }

    @Test
    public void favouritesListShopsAndStaffAndARemovalIsGoneFromBoth() throws Exception {
        favourites();
        // Row 1 of the mine tab's first list is the entry that opens the favourites screen.
        shadowOf((ListView) main.findViewById(R.id.first_lv)).performItemClick(1);
        FragmentActivity collection = (FragmentActivity) TestHost.follow(main);
        // The fragment manager's order decides the pages: index 0 is the shop list and index 1 the
        // staff list.
        Fragment shops = collection.getSupportFragmentManager().getFragments().get(0);
        Fragment staff = collection.getSupportFragmentManager().getFragments().get(1);
        ListView shopList = shops.getView().findViewById(R.id.listView);
        ListView staffList = staff.getView().findViewById(R.id.listView);
        // Both lists fill after server replies, so the test waits for both counts at once: two
        // shops and one staff member.
        TestHost.runUntil("the favourites", () -> shopList.getCount() == 2 && staffList.getCount() == 1);
        assertEquals("邻里便利超市", TestHost.texts(TestHost.shown(shopList, 0)).get(0));
        swipeMenu(shopList, 0);
        TestHost.runUntil("the removal", () -> shopList.getCount() == 1);
        // After the first shop is swiped away, 老街饺子馆 is the one left.
        assertEquals("老街饺子馆", TestHost.texts(shopList).get(0));
        // Tapping text3 is expected to bring up the staff page before its row is read.
        TestHost.tap(collection, R.id.text3);
        assertEquals("王阿姨", TestHost.texts(TestHost.shown(staffList, 0)).get(0));
        swipeMenu(staffList, 0);
        TestHost.runUntil("the staff's removal", () -> staffList.getCount() == 0);
        // Three favourites minus the two removals leave one row, and its can_id must be "1".
        assertEquals(1, stored("collects").size());
        assertEquals("1", stored("collects").get(0).getAsJsonObject().get("can_id").getAsString());
    }

    @Test
    public void messagesAreReadDeletedAndCleared() throws Exception {
        TestHost.tap(main, R.id.message_iv);
        Activity messages = TestHost.follow(main);
        ListView list = messages.findViewById(R.id.listView);
        // The member has two messages on the server. The list is empty until the reply arrives.
        TestHost.runUntil("the messages", () -> list.getCount() == 2);
        // The first text of each row gives the titles in list order.
        assertEquals(Arrays.asList("订单已送达", "欢迎加入社区"), Arrays.asList(TestHost.texts(TestHost.shown(list, 0)).get(0), TestHost.texts(TestHost.shown(list, 1)).get(0)));
        // Swiping row 1 deletes it. Both the list and the server's messages array must then hold
        // exactly one.
        swipeMenu(list, 1);
        TestHost.runUntil("the deletion", () -> list.getCount() == 1);
        assertEquals(1, stored("messages").size());
        // Clicking the remaining message must mark it read in two places: in the adapter's Data
        // item and in the server's stored message.
        shadowOf(list).performItemClick(0);
        TestHost.runUntil("the read message", () -> "1".equals(((Data) list.getItemAtPosition(0)).is_read));
        assertEquals("1", stored("messages").get(0).getAsJsonObject().get("is_read").getAsString());
        // The title bar's right button opens a dialog. Its positive button must empty both the
        // list and the server's messages.
        TestHost.tap(messages, R.id.title_right_search);
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positive));
        TestHost.runUntil("the cleared list", () -> list.getCount() == 0);
        assertEquals(0, stored("messages").size());
    }

    @Test
    public void aStaffRowReusedForAnotherShowsOnlyThatOnesTags() throws Exception {
        favourites();
        // A fourth favourite, a second staff member with can_id 2, gives the staff list two rows,
        // so a row view can be handed from one to the other.
        stored("collects").add(com.google.gson.JsonParser.parseString("{\"collect_id\": \"4\", \"uid\": \"1\", \"type\": \"2\", \"can_id\": \"2\", \"dateline\": \"1699300000\"}"));
        // Only staff 1 gets tags. Any tag seen on another staff member's row must come from the
        // reused view.
        TestHost.stored("staff", "staff_id", "1").add("tags", com.google.gson.JsonParser.parseString("[\"准时\", \"细致\"]"));
        shadowOf((ListView) main.findViewById(R.id.first_lv)).performItemClick(1);
        FragmentActivity collection = (FragmentActivity) TestHost.follow(main);
        ListView staff = collection.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.listView);
        TestHost.runUntil("the staff", () -> staff.getCount() == 2);
        // Builds the view for row 1, then passes it as convertView for row 0, the way a ListView
        // recycles rows. Row 0 must show 李阿姨 and none of row 1's tags.
        android.view.View reused = staff.getAdapter().getView(0, staff.getAdapter().getView(1, null, staff), staff);
        assertEquals("李阿姨", TestHost.texts(reused).get(0));
        assertFalse(TestHost.texts(reused).contains("准时"));
    }
}
