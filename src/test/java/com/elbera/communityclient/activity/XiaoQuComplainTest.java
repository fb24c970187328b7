/*
 * Drives the complaint and repair form that the community home's nav grid opens, then checks the
 * records the fake server keeps in TestHost.server. form reaches the screen through
 * XiaoQuHomeTest. fill types the three text fields. records opens the record list from the form
 * and waits for an exact row count. act taps a button on the first record and waits until the
 * toast and a rebuilt adapter both show. The complaint test chains remind, cancel and delete in
 * that order, because each state offers the next button. The repair test shifts the default time
 * zone, and tearDown restores it.
 */
package com.elbera.communityclient.activity;

import static com.elbera.communityclient.activity.XiaoQuChooseTest.count;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.row;
import static com.elbera.communityclient.TestHost.shown;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.stored;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.text;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Complaints and repair reports to the property, with photos, and their records' remind, cancel and delete. */
@RunWith(RobolectricTestRunner.class)
public class XiaoQuComplainTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    @After
    public void tearDown() {
        // Passing null makes the JVM work out its default zone again, which undoes the shifted
        // zone set in the repair test. Without it, later tests in the same JVM would run at the
        // shifted hour.
        java.util.TimeZone.setDefault(null);
    }

    /** XiaoQuComplainActivity from the community's nav grid: type "1" complaints, "2" repairs. */
    private static Activity form(String kind) throws Exception {
        // Only "2" maps to grid position 2, and any other kind maps to 3. XiaoQuHomeTest confirms
        // that position 2 sends type "2" and position 3 sends type "1".
        return XiaoQuHomeTest.navigate(XiaoQuHomeTest.chosenHome(), "2".equals(kind) ? 2 : 3);
    }

    /**
     * content may be empty, which the no-text test uses to reach the content check.
     */
    private static void fill(Activity form, String content) {
        type(form, R.id.complain_name_et, "张三");
        type(form, R.id.complain_phone_et, "13800000000");
        type(form, R.id.complain_content_et, content);
    }

    /**
     * Both submitting tests call this after the form is finishing, and the tap on search_record
     * still starts the record list from it.
     */
    private static ListView records(Activity form, int rows) throws Exception {
        TestHost.tap(form, R.id.search_record);
        Activity records = TestHost.follow(form);
        final ListView list = XiaoQuChooseTest.list(records, R.id.complain_record_lv);
        // The wait is for an exact count, not just a non-empty list, so the new record must be
        // present. With one seeded record and one submitted, rows is 2.
        TestHost.runUntil(rows + " records", () -> count(list) == rows);
        return list;
    }

    /** Clicks a record's button and waits for the list to show the record's new state. */
    private static void act(final ListView list, int button, String toast, final int rows) throws Exception {
        // Clears the earlier toasts, such as the submit's, so that only this tap's toast can end
        // the wait.
        ShadowToast.reset();
        // Kept so the wait can tell that the list was rebuilt from a new answer, not just showing
        // the old rows.
        final android.widget.Adapter before = list.getAdapter();
        // Always acts on row 0, the newest record.
        TestHost.tap(shown(list, 0).findViewById(button));
        TestHost.runUntil(toast, () -> toast.equals(ShadowToast.getTextOfLatestToast()) && list.getAdapter() != before && count(list) == rows);
    }

    @Test
    public void aComplaintWithPhotosIsRemindedCancelledAndDeleted() throws Exception {
        Activity form = form("1");
        assertEquals("投诉建议", text(form, R.id.title_name));
        assertEquals("物业电话 :029-88880001", text(form, R.id.wuye_phone));
        XiaoQuChooseTest.pickPhotos(form, 2);
        fill(form, "夜里楼下施工太吵");
        TestHost.tap(form, R.id.title_right_name);
        TestHost.runUntil("the complaint stored", form::isFinishing);
        assertEquals("您的投诉或建议我们已经收到 会尽快处理", ShadowToast.getTextOfLatestToast());
        JsonObject stored = stored("xiaoqu_reports", "report_id", "2");
        assertEquals("夜里楼下施工太吵", stored.get("content").getAsString());
        assertEquals(2, stored.getAsJsonArray("_photos").size());
        ListView list = records(form, 2);
        assertTrue(TestHost.texts(row(list, 0)).containsAll(Arrays.asList("张三", "待处理", "夜里楼下施工太吵", "撤销", "提醒")));
        // Passing row 0 as the convertView makes the adapter refill a view that showed 提醒, so the
        // next two checks prove a recycled row hides it again. Adding the header count makes
        // position 1 the second data row.
        View handled = list.getAdapter().getView(1 + list.getHeaderViewsCount(), row(list, 0), list);   // the handled record in the pending one's recycled row
        assertFalse(TestHost.texts(handled).contains("提醒"));
        assertEquals(View.GONE, handled.findViewById(R.id.iv2).getVisibility());
        // Remind keeps both rows. The server's record then has a non-empty tixing value.
        act(list, R.id.button_2, "提醒成功", 2);
        assertFalse(stored.get("tixing").getAsString().isEmpty());
        // button_1 first cancels. After that, the same slot reads 删除, so the next tap on button_1
        // deletes the record and leaves one row.
        act(list, R.id.button_1, "撤销成功", 2);
        assertEquals("-1", stored.get("status").getAsString());
        assertTrue(TestHost.texts(row(list, 0)).containsAll(Arrays.asList("已撤销", "删除")));
        act(list, R.id.button_1, "删除成功", 1);
        assertNull(stored("xiaoqu_reports", "report_id", "2"));
    }

    /** At 15:00 on the member's clock, the next-day arrow opens tomorrow with its morning slots free. */
    @Test
    public void aRepairTakesATimeAndShowsInTheRepairRecords() throws Exception {
        // Sets the offset to 15 minus the UTC hour, so the local hour reads 15. For example, at 06
        // UTC the offset is +9, and at 20 UTC it is -5, which gives 15 in both cases. The range of
        // -8 to +15 stays within what ZoneOffset.ofHours accepts, and the minutes are left as they
        // are.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(java.time.ZoneOffset.ofHours(15 - java.time.LocalTime.now(java.time.ZoneOffset.UTC).getHour())));
        Activity form = form("2");
        fill(form, "卫生间下水道堵了");
        ReviewJobsTest.takePhoto(form);
        TestHost.tap(form, R.id.title_right_name);
        // Submitting without a time gives only the prompt toast, and the form stays open.
        assertEquals("请选择预约时间", ShadowToast.getTextOfLatestToast());
        TestHost.tap(form, R.id.yuyuetime);
        Dialog times = ShadowDialog.getLatestDialog();
        TestHost.tap(times.findViewById(R.id.time_back));   // tomorrow
        GridView slots = times.findViewById(R.id.time_data);
        // More than one child means tomorrow's slots have been laid out in the grid.
        TestHost.runUntil("tomorrow's slots", () -> slots.getChildCount() > 1);
        TestHost.tap(shown(slots, 1).findViewById(R.id.time_ll));   // 10:00-11:00
        // SimpleDateFormat uses the shifted default zone, the same one the form used, so adding 24
        // hours to now gives the date the form should show.
        String tomorrow = new java.text.SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis() + 24 * 3600 * 1000);
        assertEquals(tomorrow + " 10:00", text(form, R.id.yuyuetime_tv));
        TestHost.tap(form, R.id.title_right_name);
        TestHost.runUntil("the repair stored", form::isFinishing);
        JsonObject stored = stored("xiaoqu_baoxius", "baoxiu_id", "2");
        // The stored yuyue_date must equal the label's text character for character.
        assertEquals(text(form, R.id.yuyuetime_tv), stored.get("yuyue_date").getAsString());
        assertEquals(1, stored.getAsJsonArray("_photos").size());
        ListView list = records(form, 2);
        assertTrue(TestHost.texts(row(list, 0)).contains("卫生间下水道堵了"));
    }

    @Test
    public void aComplaintWithNoTextIsNotSent() throws Exception {
        Activity form = form("1");
        fill(form, "");
        TestHost.tap(form, R.id.title_right_name);
        assertEquals("请填写建议或投诉内容", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        // Only the seeded report remains, so the empty complaint never reached the server.
        assertEquals(1, TestHost.server.data().getAsJsonArray("xiaoqu_reports").size());
    }
}
