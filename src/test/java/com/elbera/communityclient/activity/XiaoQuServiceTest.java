/*
 * Goes from the community home's nav position 4 to its convenience services. It dials a service
 * from the list and from the service's page, each through a confirm dialog, then reports the
 * service. The report form checks the type before the content, and the stored report's fields are
 * compared. A second report screen is opened from the same page to show it starts without a type
 * selected.
 */
package com.elbera.communityclient.activity;

import static com.elbera.communityclient.activity.XiaoQuChooseTest.count;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.row;
import static com.elbera.communityclient.TestHost.shown;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.stored;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.text;
import static com.elbera.communityclient.activity.XiaoQuChooseTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Convenience services: the community's services, a service's page, dialling, reporting one. */
@RunWith(RobolectricTestRunner.class)
public class XiaoQuServiceTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    /** Taps the view, then 拨打 in the dialog it asks with; the dialler's intent. */
    private static Intent dial(Activity screen, View button) {
        // The view's click opens a confirm dialog instead of dialling at once.
        TestHost.tap(button);
        TestHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tip_positive));
        // The intent started by the dialog's positive button.
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void aServiceIsDialledAndReported() throws Exception {
        Activity services = XiaoQuHomeTest.navigate(XiaoQuHomeTest.chosenHome(), 4);
        final ListView list = XiaoQuChooseTest.list(services, R.id.convenienceserve_lv);
        TestHost.runUntil("the community's services", () -> count(list) == 2);
        // The whole row's texts are compared in order, so an extra or reordered label fails.
        assertEquals(Arrays.asList("顺心开锁", "地址:曲江花园南门", "使用次数:56次", "开锁"), TestHost.texts(row(list, 0)));
        // Row 1 is dialled to show the number follows the row, not row 0's.
        Intent dialler = dial(services, shown(list, 1).findViewById(R.id.call_phone));
        assertEquals(Intent.ACTION_DIAL, dialler.getAction());
        assertEquals("tel:029-88002222", dialler.getDataString());
        TestHost.tap(shown(list, 0).findViewById(R.id.server_ly));
        final Activity page = TestHost.follow(services);
        // The phone number appearing is the sign the page has loaded.
        TestHost.runUntil("the service's page", () -> "029-88001111".equals(text(page, R.id.phone_number)));
        assertEquals(Arrays.asList("顺心开锁", "56次使用", "24小时上门开锁换锁", "曲江花园南门"), Arrays.asList(text(page, R.id.server_name),
                text(page, R.id.use_count), text(page, R.id.server_intro), text(page, R.id.addr)));
        assertEquals("tel:029-88001111", dial(page, page.findViewById(R.id.call_phone_img)).getDataString());
        TestHost.tap(page, R.id.title_right_name);
        Activity report = TestHost.follow(page);
        final ListView reasons = report.findViewById(R.id.report_reason_lv);
        TestHost.runUntil("the report types", () -> reasons.getAdapter() != null && reasons.getAdapter().getCount() == 4);
        // The type is checked first, even with the content empty.
        TestHost.tap(report, R.id.commit_report);
        assertEquals("请选择个类别吧", ShadowToast.getTextOfLatestToast());
        TestHost.tap(shown(reasons, 2).findViewById(R.id.radio_button));
        TestHost.tap(report, R.id.commit_report);
        assertEquals("请填写举报内容", ShadowToast.getTextOfLatestToast());
        // No reports key exists yet, so neither rejected attempt reached the server.
        assertNull(TestHost.server.data().get("xiaoqu_bianmin_reports"));
        type(report, R.id.report_reason_et, "上门后加价");
        TestHost.tap(report, R.id.commit_report);
        TestHost.runUntil("the report stored", report::isFinishing);
        // It is the first report, so it gets id 1.
        JsonObject stored = stored("xiaoqu_bianmin_reports", "report_id", "1");
        // bianmin_id 1 is the service on row 0, and 服务态度差 is the type at index 2.
        assertEquals(Arrays.asList("1", "1", "服务态度差", "上门后加价"), Arrays.asList(stored.get("bianmin_id").getAsString(),
                stored.get("yezhu_id").getAsString(), stored.get("title").getAsString(), stored.get("content").getAsString()));
        TestHost.tap(page, R.id.title_right_name);
        Activity again = TestHost.follow(page);
        final ListView types = again.findViewById(R.id.report_reason_lv);
        TestHost.runUntil("the report types again", () -> types.getAdapter() != null && types.getAdapter().getCount() == 4);
        type(again, R.id.report_reason_et, "又加价");
        TestHost.tap(again, R.id.commit_report);
        // With text typed but no type chosen, the report is refused, so the earlier choice is not
        // carried over to a new screen.
        assertEquals("请选择个类别吧", ShadowToast.getTextOfLatestToast());
    }
}
