/*
 * Opens the community home through the home tab's sixth tool, after choosing one of the member's
 * owner records. It also offers chosenHome and navigate to the other community tests. The first
 * open only leads to choosing: choose taps the title, picks a row, and lands back on MainActivity,
 * so chosenHome opens the tool a second time to load the home. Global's static flags carry across
 * tests in one JVM, so setUp clears them. The second test picks the record still under review and
 * expects a refusal and a return to the chooser.
 */
package com.elbera.communityclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.TestHost;
import com.elbera.communityclient.utils.Global;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** The community's home, reached from the home tab's tools, for the owner record chosen; its nav grid and notices. */
@RunWith(RobolectricTestRunner.class)
public class XiaoQuHomeTest {

    @Rule
    public final TestRule host = TestHost.rule("13800000000");

    @Before
    public void setUp() throws Exception {
        // These static flags would otherwise keep the chosen state from an earlier test and skip
        // the choosing step.
        Global.isChoose = false;
        Global.isManage = false;
        Global.choosename = false;
        Global.isXiaoQuWrong = false;
    }

    /** The launcher's start, then the home tab's tool "小区". */
    private static ActivityController<XiaoQuActivity> openFromHome(Activity main) throws Exception {
        final GridView tools = main.findViewById(R.id.tool_gv);
        // The wait requires exactly six tools, so index 5 exists before the label check and the
        // click.
        TestHost.runUntil("the home tools", () -> tools.getAdapter() != null && tools.getAdapter().getCount() == 6);
        assertTrue(TestHost.texts(XiaoQuChooseTest.row(tools, 5)).contains("小区"));
        tools.performItemClick(null, 5, 5);
        // Returns the controller of the activity the click started, so callers can get it or drive
        // its lifecycle.
        return TestHost.followController(main);
    }

    /** On the community's home, taps the title and picks the member's record at the row. */
    private static void choose(Activity xiaoqu, int row) throws Exception {
        TextView title = xiaoqu.findViewById(R.id.title_name);
        // The hint is the sign that no community has been chosen yet.
        assertEquals("选择小区", title.getHint().toString());
        TestHost.tap(title);
        Activity mine = TestHost.follow(xiaoqu);
        final ListView list = mine.findViewById(R.id.choose_xiaoqu_lv);
        TestHost.runUntil("the member's records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        TestHost.settle();   // the screen asks twice; the second answer replaces the rows
        TestHost.tap(TestHost.shown(list, row).findViewById(R.id.xiaoqu_item_ly));
        // Choosing a record returns to MainActivity rather than to the community home.
        assertEquals(MainActivity.class.getName(), shadowOf(mine).getNextStartedActivity().getComponent().getClassName());
    }

    /** The launcher's start, the member's record 曲江花园 chosen from the home tab's tool, and the community's home that then opens, loaded. */
    static Activity chosenHome() throws Exception {
        Activity main = TestHost.launchMain();
        // Row 1 is 曲江花园 and row 0 is the record still under review, which the second test uses.
        choose(openFromHome(main).get(), 1);
        final Activity xiaoqu = openFromHome(main).get();
        final ListView shops = xiaoqu.findViewById(R.id.shop_items_lv);
        // A non-null shop adapter marks the end of the home's loading.
        TestHost.runUntil("the community's home", () -> shops.getAdapter() != null);
        return xiaoqu;
    }

    /** The screen that the community home's nav grid opens at the position. */
    static Activity navigate(Activity xiaoqu, int position) throws Exception {
        ((GridView) xiaoqu.findViewById(R.id.gview)).performItemClick(null, position, position);
        // Returns the activity the grid click started, already running.
        return TestHost.follow(xiaoqu);
    }

    @Test
    public void theChosenCommunitysHomeOpensItsScreens() throws Exception {
        final Activity xiaoqu = chosenHome();
        final ListView shops = xiaoqu.findViewById(R.id.shop_items_lv);
        assertEquals("曲江花园", ((TextView) xiaoqu.findViewById(R.id.title_name)).getText().toString());
        // The home stores the property phone in Global.wuyephone, which the complaint form then
        // shows.
        assertEquals("029-88880001", Global.wuyephone);
        assertTrue(((com.elbera.communityclient.utils.CycleViewPager) xiaoqu.getFragmentManager()
                .findFragmentById(R.id.xiaoqu_home_cycle_viewpager)).isCycle());   // the banners are set
        assertEquals(2, shops.getAdapter().getCount());
        assertTrue(TestHost.texts(XiaoQuChooseTest.row(shops, 0)).contains("老街饺子馆"));    // the nearer of the city's take-away shops
        GridView nav = xiaoqu.findViewById(R.id.gview);
        // There are eight entries, one per grid position. Positions 2 and 3 open the same
        // complaint screen and differ only in the type extra.
        List<Class<?>> screens = Arrays.asList(XiaoQuNotifyActivity.class, XiaoQuPaymentActivity.class, XiaoQuComplainActivity.class,
                XiaoQuComplainActivity.class, ConvenienceServeActivity.class, RunActivity.class, WaimaiListActivity.class, XiaoQuNeighboursActivity.class);
        for (int i = 0; i < screens.size(); i++) {
            nav.performItemClick(null, i, i);
            // getNextStartedActivity consumes one intent per call, so each click's intent is read
            // before the next click.
            Intent next = shadowOf(xiaoqu).getNextStartedActivity();
            assertEquals(screens.get(i).getName(), next.getComponent().getClassName());
            // Position 2 sends "2", repairs, and position 3 sends "1", complaints.
            if (i == 2 || i == 3) assertEquals(i == 2 ? "2" : "1", next.getStringExtra("type"));
        }
        Activity notices = navigate(xiaoqu, 0);
        final ListView list = XiaoQuChooseTest.list(notices, R.id.notify_lv);
        TestHost.runUntil("the community's notices", () -> XiaoQuChooseTest.count(list) == 2);
        assertTrue(TestHost.texts(notices.getWindow().getDecorView()).containsAll(Arrays.asList("邻里节报名", "停水通知", "本周六8:00-12:00小区停水检修，请提前储水")));
    }

    @Test
    public void aCommunityStillBeingCheckedSendsBackToChoose() throws Exception {
        Activity main = TestHost.launchMain();
        choose(openFromHome(main).get(), 0);
        Activity xiaoqu = openFromHome(main).get();
        // The refusal toast comes first, and the flag that sends the member back to the chooser
        // follows.
        TestHost.runUntil("the refusal", () -> "您的小区正在认证中".equals(ShadowToast.getTextOfLatestToast()));
        TestHost.runUntil("the choice again", () -> Global.isXiaoQuWrong);
        assertEquals(ChooseXiaoquActivity.class.getName(), shadowOf(xiaoqu).getNextStartedActivity().getComponent().getClassName());
    }
}
