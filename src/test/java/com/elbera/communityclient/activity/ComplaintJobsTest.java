/*
 * Drives the complaint screens for an order and reads the result back from the fake server's
 * "complaints" array. complain picks a kind by its position in the list, types the text and
 * submits. It then waits for the screen to finish and looks up the stored complaint by order id.
 * The title stored is the text of the picked kind, not its index.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Complaints about an order's shop or its staff, stored with the order. */
@RunWith(RobolectricTestRunner.class)
public class ComplaintJobsTest {

    /**
     * Logs in as that phone number around each test.
     */
    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    /** Picks the complaint's kind and text and sends it; returns the stored complaint. */
    static JsonObject complain(Activity screen, int kind, String text, String orderId) throws Exception {
        // The kind's position in lv_complain chooses the stored title. For example, kind 1 is
        // stored as "商家参加了活动，但没有给优惠" on the shop screen and as "电话打不通" on the staff screen.
        TestHost.clickItem((ListView) screen.findViewById(R.id.lv_complain), kind);
        ((EditText) screen.findViewById(R.id.et_complain_content)).setText(text);
        TestHost.tap(screen, R.id.complain_commit);
        // The screen finishes only after a successful send, so the complaint is read only once it
        // is stored.
        TestHost.runUntil("the complaint stored", screen::isFinishing);
        return TestHost.stored("complaints", "order_id", orderId);
    }

    @Test
    public void takeAwayDetailsComplaintAboutTheShopIsStoredWithTheOrder() throws Exception {
        Activity details = TestHost.open(MarketOrderDetails.class, "order_id", "101");
        // The details page holds its content under the tv_shop tab, and it is loaded before the
        // complain button is tapped.
        TestHost.tap(details, R.id.tv_shop);
        TestHost.runUntil("the detail", () -> TestHost.texts(details.getWindow().getDecorView()).contains("老街饺子馆"));
        TestHost.tap(details, R.id.detail_bottom_complain);
        // The complain button only records the intent. The complaint screen is then launched by
        // hand with the order id that intent carries, which checks that the id is passed on.
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(ComplainShopActivity.class.getName(), next.getComponent().getClassName());
        Activity screen = TestHost.open(ComplainShopActivity.class, "order_id", next.getStringExtra("order_id"));
        JsonObject stored = complain(screen, 1, "满减没有减", "101");
        assertEquals("商家参加了活动，但没有给优惠", stored.get("title").getAsString());
        assertEquals("满减没有减", stored.get("content").getAsString());
    }

    @Test
    public void errandComplaintAboutTheStaffIsStoredWithTheOrder() throws Exception {
        Activity screen = TestHost.open(ComplainPeopleActivity.class, "order_id", "104");
        JsonObject stored = complain(screen, 1, "打了三次都没接", "104");
        assertEquals("电话打不通", stored.get("title").getAsString());
    }

    @Test
    public void aComplaintWithoutAKindOrTextIsNotSent() throws Exception {
        Activity screen = TestHost.open(ComplainShopActivity.class, "order_id", "101");
        ((EditText) screen.findViewById(R.id.et_complain_content)).setText("没送到");
        // Validation checks the kind before the text. With text but no kind, the message asks for
        // a kind. With a kind but empty text, it asks for the text. Neither attempt reaches the
        // server.
        TestHost.tap(screen, R.id.complain_commit);
        assertEquals("请选择投诉类型", ShadowToast.getTextOfLatestToast());
        TestHost.clickItem((ListView) screen.findViewById(R.id.lv_complain), 0);
        ((EditText) screen.findViewById(R.id.et_complain_content)).setText("");
        TestHost.tap(screen, R.id.complain_commit);
        assertEquals("请输入投诉内容", ShadowToast.getTextOfLatestToast());
        assertEquals(0, TestHost.server.data().getAsJsonArray("complaints").size());
    }
}
